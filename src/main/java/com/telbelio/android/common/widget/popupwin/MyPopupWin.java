/*
 * A PopupWindow set to be focusable, touchable and closed by outside touches, over a transparent
 * background. Every show method first picks an animation style, then sizes the window from the
 * screen size or the anchor's screen position, then shows it below an anchor or at the center of a
 * parent. Size is recomputed on each call. Codes other than the two constants leave the animation
 * style as it was.
 */
package com.telbelio.android.common.widget.popupwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.clw.android.common.R;
import com.telbelio.android.common.utils.DisplayUtils;

public class   MyPopupWin extends PopupWindow{

	private static final int ANIM_STYLE_SLIDEIN_UP = 1;
	private static final int ANIM_STYLE_SLIDEIN_DOWN = 2;

	public MyPopupWin(Context context) {
		super(context);

		// 设置外面可点击
		setOutsideTouchable(true);
		setTouchable(true);
		setFocusable(true);

		// 这个属性的作用之一：点back能关闭window
		ColorDrawable cd = new ColorDrawable(0x00000000); // 背景颜色
		setBackgroundDrawable(cd);

	}

	/**
	 * 紧贴着anchor下面
	 * 
	 * @param anchor
	 */
	public void showWithSlideInUp(View anchor) {
		showFullBellowAnchor(anchor, ANIM_STYLE_SLIDEIN_UP);
	}

	public void showWithSlideInDown(View anchor) {
		showFullBellowAnchor(anchor, ANIM_STYLE_SLIDEIN_DOWN);
	}
	
	private void showFullBellowAnchor(View anchor, int animStyle) {
		updateAnimStyle(animStyle);
		int[] size = DisplayUtils.getSizePx(anchor.getContext());
		setWidth(size[0]);

		int[] pos = new int[2];
		anchor.getLocationOnScreen(pos);

		// Height is the screen below the anchor: screen height 1920, anchor top 300 and anchor
		// height 100 give 1520.
		int h = size[1] - pos[1] - anchor.getHeight();
		setHeight(h);
		
		showAsDropDown(anchor);
	}

	/**
	 * The animation code comes in as a raw int, 1 or 2 for a slide style, since the constants are
	 * private; height is the anchor's top on screen, so an anchor at y 300 gives 300.
	 */
	public void showFullUpAnchor(View anchor, int animStyle) {
		updateAnimStyle(animStyle);
		setWidth(DisplayUtils.getSizePx(anchor.getContext())[0]);
		
		int[] pos = new int[2];
		anchor.getLocationOnScreen(pos);
		
		int h = pos[1];
		setHeight(h);

		showAsDropDown(anchor);
	}
	public void showFullWithSlideInUp(View parent) {
		showFull(parent,ANIM_STYLE_SLIDEIN_UP);
	}
	
	public void showFullWithSlideInDown(View parent) {
		showFull(parent, ANIM_STYLE_SLIDEIN_DOWN);
	}

	public void showHalfWithSlideInUp(View parent) {
		showHalfBottom(parent,ANIM_STYLE_SLIDEIN_UP, 0);
	}

	public void showHalfWithSlideInUp(View parent, int paddingBottom) {
		showHalfBottom(parent,ANIM_STYLE_SLIDEIN_UP, paddingBottom);
	}
	
	public void showHalfWithSlideInDown(View parent) {
		showHalfBottom(parent, ANIM_STYLE_SLIDEIN_DOWN, 0);
	}

	public void showFull(View parent) {
		// -1 falls to the default branch, keeping the current animation style.
		showFull(parent,-1);
	}
	
	private void showFull(View parent, int animStyle) {
		updateAnimStyle(animStyle);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void showHalfBottom(View parent, int animStyle, int paddingBottom) {
		
		updateAnimStyle(animStyle);
		
		int[] size = DisplayUtils.getSizePx(parent.getContext());
		
		setWidth(size[0]);
		// Half the screen height minus paddingBottom: 1920 with 100 gives 860; the y offset of 960
		// is counted from the centered position.
		setHeight(size[1] / 2 - paddingBottom);

		showAtLocation(parent, Gravity.CENTER, 0, size[1] / 2);
	}
	
	private void updateAnimStyle(int animStyle){
		switch (animStyle) {
		case ANIM_STYLE_SLIDEIN_UP:
			setAnimationStyle(R.style.common_widget_MyPopupWin_SlideInUp);
			break;
		case ANIM_STYLE_SLIDEIN_DOWN:
			setAnimationStyle(R.style.common_widget_MyPopupWin_SlideInDown);
			break;
		default:
			break;
		}

	}
}
