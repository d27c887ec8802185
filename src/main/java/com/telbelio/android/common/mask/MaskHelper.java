/*
 * Keeps one loading overlay per activity. mask finds the activity behind the context, then builds
 * the overlay once, adds it to the activity's content and reuses it on later calls, where only the
 * text and visibility change. unmask just hides it.
 */
package com.telbelio.android.common.mask;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbelio.android.common.manager.ActivityMgr;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A modal loading overlay over an activity's content, one per activity. It takes every touch while
 * shown. Contexts that are not an activity get no mask.
 */
public class MaskHelper {

	/**
	 * Weak keys let an activity that is no longer referenced drop out of the map together with its
	 * overlay.
	 */
	private static final Map<Activity, LinearLayout> MASKS = new WeakHashMap<Activity, LinearLayout>();

	public static void mask(Context context) {
		mask(context, null);
	}

	public static void mask(Context context, String text) {
		Activity act = ActivityMgr.getActivity(context);
		if (act == null) {
			return;
		}
		LinearLayout mask = MASKS.get(act);
		if (mask == null) {
			mask = new LinearLayout(act);
			mask.setOrientation(LinearLayout.VERTICAL);
			mask.setGravity(Gravity.CENTER);
			mask.setBackgroundColor(0x66000000);
			// A clickable overlay consumes the touches, so the views beneath it get none.
			mask.setClickable(true);
			mask.addView(new ProgressBar(act));
			TextView textView = new TextView(act);
			textView.setTextColor(0xFFFFFFFF);
			mask.addView(textView);
			act.addContentView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			MASKS.put(act, mask);
		}
		// Child 1 is the text view, because the progress bar was added first.
		TextView textView = (TextView) mask.getChildAt(1);
		textView.setText(text);
		textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		// Brought to the front so that content views added after the mask stay beneath it.
		mask.bringToFront();
		mask.setVisibility(View.VISIBLE);
	}

	public static void unmask(Context context) {
		// A context without an activity gives a null key, so no mask is found and nothing happens.
		LinearLayout mask = MASKS.get(ActivityMgr.getActivity(context));
		if (mask != null) {
			mask.setVisibility(View.GONE);
		}
	}
}
