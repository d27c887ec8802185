/*
 * Expandable cart list that so far only holds state: references to station selector views, with
 * the shop and focus selectors readable through getters, a delete callback set from outside, and
 * an anchor view. Both constructors call initView, which sets up nothing, so no adapter or
 * listener is attached here.
 */
package com.telbelio.app.module.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.telbelio.android.common.develop.ICallback;
import com.telbelio.android.common.widget.list.NestExpandListView;
import com.telbelio.app.module.station.view.StationSelectorView;

/**
 * 购物车数据显示的listView
 */
public class MineCartListView extends NestExpandListView {

    private static final int WHAT_SET_CART_NUMBER = 1;
    private static final int WHAT_SET_CART_STATION = 2;

    private StationSelectorView focusStationSelector;
    private StationSelectorView selectStationSelector;
    private StationSelectorView shopStationSelector;

    public StationSelectorView getShopStationSelector() {
        return shopStationSelector;
    }

    public StationSelectorView getFocusStationSelector() {
        return focusStationSelector;
    }

    private ICallback deleteCallback;

   

    public void setDeleteCallback(ICallback delteCallback) {
        this.deleteCallback = delteCallback;
    }

    private View serviceItemViewAnchor;

    public MineCartListView(Context context) {
        super(context);
        initView();
    }

    public MineCartListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {

    }

    

}
