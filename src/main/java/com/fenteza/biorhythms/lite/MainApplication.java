/*
 * Application subclass that publishes itself through a static accessor once created, sets the
 * logging handler and starts the ads SDK with the app id from resources. It also keeps one
 * process-wide current user, read and written under a shared lock.
 */
package com.fenteza.biorhythms.lite;

import android.app.Application;

import logging.core.Logger;

import com.google.android.gms.ads.MobileAds;
import com.fenteza.biorhythms.lite.model.UserInfo;

public class MainApplication extends Application {
	
	/**
	 * Null until onCreate runs, so anything that calls getInstance, such as the Theme constants,
	 * must run after that.
	 */
	static private MainApplication instance;
	
	static private UserInfo currentUser;
	static private Object lock = new Object();

	public static MainApplication getInstance() {
		return instance;
	}

	public static void setCurrentUser(UserInfo userInfo) {
		synchronized (lock) {
			currentUser = userInfo;
		}
	}
	
	public static UserInfo getCurrentUser() {
		synchronized (lock) {
			return currentUser;
		}
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.setHandler(new Logger.LogHandler());
        MobileAds.initialize(this, getString(R.string.admob_app_id));
    }
}
