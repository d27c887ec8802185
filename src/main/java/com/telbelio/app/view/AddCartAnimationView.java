/*
 * Draws one orange dot that, once startAnima is called, moves over 800 ms from the bottom-left
 * corner to the top-right along a parabola, redrawing each frame; an fx of -1 marks the dot as
 * hidden.
 */
package com.telbelio.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加入购物车动画：一个圆点沿抛物线从左下角飞到右上角。
 */
public class AddCartAnimationView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float fx = -1, fy;

	public AddCartAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xFFFF6600);
	}

	public void startAnima() {
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
		anim.setDuration(800);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = animation.getAnimatedFraction();
				// At t 0.5 on a 200x100 view the dot sits at (100, 25); on the final frame fx
				// becomes -1, so onDraw stops drawing it.
				fx = t < 1 ? getWidth() * t : -1;
				fy = getHeight() * (1 - t) * (1 - t);
				invalidate();
			}
		});
		anim.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (fx >= 0) {
			canvas.drawCircle(fx, fy, 12 * getResources().getDisplayMetrics().density, paint);
		}
	}
}
