/*
 * A container that, on each touch-down, grows a translucent circle from the touch point to the
 * view's diagonal over 300 ms and draws it over its children, while the touch handling itself
 * stays with FrameLayout.
 */
package com.telbelio.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 可点击的容器，按下时从触点扩散一个半透明圆。
 */
public class ClickDiffusionView extends FrameLayout {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float x, y, radius;

	public ClickDiffusionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		paint.setColor(0x33000000);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = event.getX();
			y = event.getY();
			ValueAnimator anim = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
			anim.setDuration(300);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The radius drops to 0 on the last frame, so the circle vanishes instead of
					// staying at full size; a new press restarts it from the new point.
					radius = animation.getAnimatedFraction() < 1 ? (Float) animation.getAnimatedValue() : 0;
					invalidate();
				}
			});
			anim.start();
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so that it lies on top of them.
		if (radius > 0) {
			canvas.drawCircle(x, y, radius, paint);
		}
	}
}
