/*
 * Process-wide list of activities kept in one lazily created instance. Screens add themselves, and
 * exit() finishes every one not already finishing, then empties the list so a later exit starts
 * fresh.
 */
package com.torvalia.venture.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegister {

	private static ActivityRegister instance;
	private List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Synchronized so two concurrent first calls cannot create two instances.
	 */
	public static synchronized ActivityRegister getInstance() {
		if (instance == null) {
			instance = new ActivityRegister();
		}
		return instance;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	/** 关闭所有已注册的界面 */
	public void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
