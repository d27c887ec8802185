/*
 * A ListView that builds its own adapter, feeds it PinySimpleData items and listens to its own
 * scrolling. On each scroll it writes the first visible data item's sort letter into an external
 * top bar. Where the next item starts a new letter, it moves the bar up by its top margin so the
 * next group seems to push it out. A side bar, once set, maps a touched letter to a position and
 * jumps there. setTopBar must come before any scroll with data, as that path uses topBar
 * unchecked.
 */
package com.telbelio.android.common.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.clw.android.common.R;

import java.util.List;

/**
 * 拼音排序的list
 */
public class PinyListView extends ListView implements AbsListView.OnScrollListener {

    
    private PinListTopBarView topBar;


    private PinyListAdapter  myAdapter;
    
    private PinyListSideBarView sideBar;
    
    /**
     * Stores the listener and hands it to the adapter; myAdapter already exists because both
     * constructors run initView.
     */
    public void setGridItemClickListener(
            AdapterView.OnItemClickListener gridItemClickListener) {
        this.gridItemClickListener = gridItemClickListener;
        myAdapter.setGridItemClickListener(gridItemClickListener);
    }

    private AdapterView.OnItemClickListener gridItemClickListener;
    
    public PinyListView(Context context) {
        super(context);
        initView();
    }

    public PinyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    /**
     * Registers this view as its own scroll listener, so a later outside call to
     * setOnScrollListener would replace it and stop top bar updates.
     */
    private void initView() {
        myAdapter = new PinyListAdapter(getContext());
        setAdapter(myAdapter);
        
        setOnScrollListener(this);
    }

    public void setDatas(List<PinySimpleData> datas) {
        myAdapter.setDatas(datas);
    }
    

    public void setTopBar(PinListTopBarView topBar) {
        this.topBar = topBar;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
        
        // The callback's arguments are ignored; positions are read again from the list itself.
        updateTopoBar();
        
    }

    /**
     * 根据第一个可见项更新顶部字母栏的位置和文字
     */
    private void updateTopoBar() {
        // With no items the bar keeps its last text and margin.
        if (myAdapter.getCount() > 0) {
            
            
            // List positions count the header views first; the adapter's do not.
            int firstPos = Math.max(0, getFirstVisiblePosition() - getHeaderViewsCount());
            PinySimpleData data = (PinySimpleData) myAdapter.getItem(firstPos);
            
            // The last item has no next one.
            PinySimpleData nextData = firstPos + 1 < myAdapter.getCount() ? (PinySimpleData) myAdapter.getItem(firstPos+1) : null;
            
            // The cast needs the top bar's parent to use margin layout params.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topBar.getLayoutParams();
            int headerCount = getHeaderViewsCount();
			// Skips the header views still on screen so that the first data row is measured, not a header.
			View firstView = getChildAt(Math.max(0, headerCount - getFirstVisiblePosition()));
            if (firstView != null) {
                int bottom = firstView.getBottom();
                int topBarH = topBar.getHeight();
                if (bottom < topBarH) {

                    
                    // The bar is pushed out only where the letter changes, never under the last
                    // item. Bottom 30 and bar height 48 give topMargin -18.
                    if (nextData != null && !nextData.getSortLetters().equals(data.getSortLetters())){
                        /**
                         * 已经到了边界，要推出去
                         */
                        params.topMargin = bottom - topBarH;
                        topBar.setLayoutParams(params);
                    } 
                    
                } else {
                    // Once the first data row's bottom is at or below the bar height, the margin
                    // returns to 0; when the letter stays the same and the row is shorter, the
                    // margin is left as it was.
                    params.topMargin = 0;
                    topBar.setLayoutParams(params);
                }
           }
            
            // The top bar layout must contain this text view, which is looked up again on each
            // scroll.
            TextView textView = (TextView) topBar.findViewById(R.id.com_widget_pinylist_topbar_text);
            textView.setText(data.getSortLetters());
            
        }
    }

    public void setSideBar(PinyListSideBarView sideBar) {
        this.sideBar = sideBar;
        this.sideBar.setOnTouchingLetterChangedListener(   new PinyListSideBarView.OnTouchingLetterChangedListener() {
            
            @Override
            public void onTouchingLetterChanged(String s) {
                
                // The first character of the touched letter is the section key; -1 means no item
                // has that letter, so the list does not move.
                int position = myAdapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    setSelection(position);
                }                
            }
        });
    }
    
    public void setCarSharp(int sharp) {
        myAdapter.setCarSharp(sharp);
    }
    
}
