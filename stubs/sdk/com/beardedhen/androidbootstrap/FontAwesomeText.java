// Stand-in for Android-Bootstrap's FontAwesomeText (icon font view): no icon font here, so it shows
// a text glyph for the star icons and the icon name for any other; startRotate spins it.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

public class FontAwesomeText extends TextView {

	public enum AnimationSpeed {
		SLOW(2000);

		final int millis;

		AnimationSpeed(int millis) {
			this.millis = millis;
		}
	}

	public FontAwesomeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIcon(getText().toString());
	}

	/** A layout names the icon as the view's text, e.g. android:text="fa-star". */
	public void setIcon(String faName) {
		if ("fa-star".equals(faName)) {
			setText("\u2605");
		} else if ("fa-star-o".equals(faName)) {
			setText("\u2606");
		} else if ("fa-star-half-o".equals(faName)) {
			setText("\u00BD");
		} else {
			setText(faName);
		}
	}

	public void startRotate(Context context, boolean clockwise, AnimationSpeed speed) {
		RotateAnimation rotate = new RotateAnimation(clockwise ? 0 : 360, clockwise ? 360 : 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(speed.millis);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}

	public void stopAnimation() {
		clearAnimation();
	}
}
