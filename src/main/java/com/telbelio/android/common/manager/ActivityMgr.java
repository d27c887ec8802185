package com.telbelio.android.common.manager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stack of open activities.
 */
public class ActivityMgr {

	private static ActivityMgr instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityMgr getInstance() {
		if (instance == null) {
			instance = new ActivityMgr();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.remove(activity);
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			removeActivity(activity);
			activity.finish();
		}
	}

	/**
	 * @return the last added activity that is not finishing, or null
	 */
	public Activity currentActivity() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
		}
		return null;
	}

	/**
	 * Finishes every activity in the stack.
	 */
	public void AppExit() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * @return the activity the context is or wraps, or null
	 */
	public static Activity getActivity(Context context) {
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) (context instanceof Activity ? context : null);
	}
}
