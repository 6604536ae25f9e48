/*
 * Runs initialize() right after Application.onCreate; by default it does nothing.
 */
package com.dalvitec.support.app;

import android.app.Application;

/**
 * 应用基类：启动时调用 initialize()，子类在其中做初始化。
 */
public class YiApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
	}

	protected void initialize() {
	}
}
