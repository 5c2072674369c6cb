/*
 * Keeps every live screen of these subclasses in one static list, so a single finishAll call can
 * close them all.
 */
package com.meldarel.thirtys.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.meldarel.thirtys.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录、注册流程的页面，流程结束时 finishAll 关闭全部
 */
public class RegisterBaseActivity extends BaseActivity {

	private static List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	public void finishAll() {
		// A copy is iterated so the loop stays valid if the list changes while screens finish.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
