/*
 * Adds a back button on the left of the base action bar, which calls onReturnClick and by default
 * finishes. It also offers an optional right-hand button whose clicks go to onConfirmClick. The
 * right container is captured from the base hook during super.onCreate, so the createRight and
 * createConfirm methods work only after that. The setRightText and showRightImg helpers use views
 * that createRight() inflates, so they need createRight() to have built its default view first.
 */
package com.telbelio.app.activity;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbelio.app.R;

public class BaseActionBarReturnAct extends BaseActionBarAct{
	
	protected View actionBarLeftView;
	protected View actionBarRightView;
	private TextView rightText;
	private ImageView rightImg;
	/**
	 * Assigned in onCustRightViewCreate during super.onCreate; every right-view builder adds its
	 * view to it.
	 */
	protected LinearLayout parent;

	@Override
	protected void onCustLeftViewCreate(LinearLayout parent) {
		super.onCustLeftViewCreate(parent);
		// The guard keeps a second hook call from adding a second back button.
		if(actionBarLeftView==null){
			actionBarLeftView=myInflater.inflate(R.layout.com_actionbar_return, null);
			actionBarLeftView.setClickable(true);
			actionBarLeftView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onReturnClick(v);
				}
			});
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layout.gravity=Gravity.CENTER;
			parent.addView(actionBarLeftView,layout);
		}
	}
	
	/**
	 *点击返回按钮
	 */
	protected void onReturnClick(View v) {
		// Goes through BaseActionBarAct.finish, so the activity is also removed from ActivityMgr.
		finish();
	}

	@Override
	protected void onCustRightViewCreate(LinearLayout parent) {
		// Only remembers the container; nothing appears on the right until one of the create
		// methods runs.
		this.parent=parent;
	}
	
	
	/**
	 * Shows an icon only; the (text, id) overload shows icon and text, and the String overload
	 * shows text only.
	 */
	protected View createRightView(int id) {
		createRight();
		setRightText(id);
		return actionBarRightView;
	}
	
	protected View createRightView(String text,int id) {
		createRight();
		setRightText(id,text);
		return actionBarRightView;
	}
	
	protected View createRightView(String text) {
		createRight();
		setRightText(text);
		return actionBarRightView;
	}
	
	/**
	 * A null view falls back to the default right view. Otherwise the given view replaces whatever
	 * the container held, and it becomes actionBarRightView. After that, createRight() returns
	 * this custom view instead of inflating the default one.
	 */
	protected View createRight(View view) {
		if(view==null){
			view=createRight();
		}else{
			// These hide the default view's text and icon if that view was built earlier; the null
			// checks cover the case where it never was.
			hideRightImg();
			hideRightText();
			actionBarRightView=view;
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
			layout.gravity=Gravity.CENTER_VERTICAL;
			parent.removeAllViews();
			parent.addView(actionBarRightView,layout);
		}
		return view;
	}
	
	protected View createRight() {
		// Inflated once; later calls return the same view. removeAllViews first clears anything
		// already in the container.
		if(actionBarRightView==null){
			actionBarRightView=myInflater.inflate(R.layout.actionbar_right_view, null);
			rightText=(TextView) actionBarRightView.findViewById(R.id.actionbar_right_text);
			rightImg=(ImageView) actionBarRightView.findViewById(R.id.actionbar_right_img);
			actionBarRightView.setClickable(true);
			actionBarRightView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onConfirmClick(v);
				}
			});
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			parent.removeAllViews();
			parent.addView(actionBarRightView,layout);
			
		}
		return actionBarRightView;
	}
	
	protected View createConfirmView() {
		// Shares actionBarRightView with createRight, so whichever runs first decides the right
		// view. This one does not clear the container before adding.
		if(actionBarRightView==null){
			actionBarRightView=myInflater.inflate(R.layout.com_actionbar_confirm, null);
			actionBarRightView.setClickable(true);
			actionBarRightView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onConfirmClick(v);
				}
			});
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			parent.addView(actionBarRightView,layout);
		}
		return actionBarRightView;
	}
	
	/**
	 * Does nothing by default; subclasses override it to handle right-button clicks.
	 */
	protected void onConfirmClick(View v) {
		
	}
	
	/**
	 * Does the same as setRightText(int, String); only the argument order differs.
	 */
	protected void setRightText(String text,int id) {
		rightImg.setImageResource(id);
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.VISIBLE);
	}
	
	
	protected void setRightText(int id) {
		rightImg.setImageResource(id);
		rightText.setVisibility(View.GONE);
		rightImg.setVisibility(View.VISIBLE);
	}
	
	protected void setRightText(Bitmap bitmap) {
		rightImg.setImageBitmap(bitmap);
		rightText.setVisibility(View.GONE);
		rightImg.setVisibility(View.VISIBLE);
	}
	
	
	protected void setRightText(int id,String text) {
		rightImg.setImageResource(id);
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.VISIBLE);
	}
	
	protected void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
		rightImg.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps whatever image was last set and hides the text.
	 */
	protected void showRightImg() {
		rightText.setVisibility(View.GONE);
		rightImg.setVisibility(View.VISIBLE);
	}
	
	private void hideRightImg() {
		// Null until createRight() has inflated the right view.
		if (rightImg != null) {
			rightImg.setVisibility(View.GONE);
		}
	}
	private void hideRightText() {
		if (rightText != null) {
			rightText.setVisibility(View.GONE);
		}
	}
}
