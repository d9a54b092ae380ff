/*
 * Keeps one shared list of open activities: pushActivity adds each activity once after pruning the
 * ones already finishing, and exitApplication finishes every listed activity not yet finishing,
 * then empties the list.
 */
package com.evlerio.zyb.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 记录打开的界面，退出应用时逐个关闭（不结束进程）
 */
public class ActivityHelper {
	private static ActivityHelper activityHelper;
	private ArrayList<Activity> activities = new ArrayList<Activity>();

	private ActivityHelper() {
	}

	public static synchronized ActivityHelper getInstance() {
		if (activityHelper == null) {
			activityHelper = new ActivityHelper();
		}
		return activityHelper;
	}

	/**
	 * 记录一个界面，同时去掉已经关闭的界面
	 */
	public void pushActivity(Activity activity) {
		// Walks backwards so removing index i does not shift entries still waiting to be checked.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 关闭所有记录的界面
	 */
	public void exitApplication() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
