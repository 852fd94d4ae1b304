/*
 * Base activity that offers subclasses the activity itself as a Context and the Application object
 * cast to MainApplication.
 */
package com.vallalia.yuepiao.ui;

import android.app.Activity;
import android.content.Context;

import com.vallalia.yuepiao.MainApplication;

/**
 * 页面基类
 */
public class BaseActivity extends Activity {

	private String mActivityName;

	public Context getContext() {
		return this;
	}

	public MainApplication getMainApplication() {
		// The cast throws ClassCastException if the running application object is not a
		// MainApplication.
		return (MainApplication) getApplication();
	}

	public void setActivityName(String name) {
		mActivityName = name;
	}
}
