/*
 * A hand-drawn switch. performClick flips the checked field through setChecked, which redraws and
 * notifies the listener, and onDraw paints a rounded track with the knob at one end.
 */
package com.telbelio.app.module.insurance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点按切换。无论用户切换还是 setChecked，状态改变都会通知监听者。
 */
public class SlideSwitchView extends View {

	public interface OnSwitchChangedListener {
		void onSwitchChange(SlideSwitchView switchView, boolean isChecked);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean checked;
	private OnSwitchChangedListener listener;

	public SlideSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnChangeListener(OnSwitchChangedListener listener) {
		this.listener = listener;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
		// Fires on every call, even when the value does not change.
		if (listener != null) {
			listener.onSwitchChange(this, checked);
		}
	}

	@Override
	public boolean performClick() {
		// The state flips before super.performClick, so click listeners already see the new value.
		setChecked(!checked);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dp = getResources().getDisplayMetrics().density;
		// Default size is 52 by 28 dp times density, e.g. 104 by 56 pixels at density 2, unless
		// the parent's spec fixes or limits it.
		setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec), resolveSize((int) (28 * dp), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(checked ? 0xFF45C01A : 0xFFCCCCCC);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(0xFFFFFFFF);
		// With height 56, r is 28: the track is fully rounded and the knob, radius 25, is centred
		// at x 28 or w - 28.
		canvas.drawCircle(checked ? w - r : r, r, r - 3, paint);
	}
}
