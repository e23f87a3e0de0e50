/*
 * App-widget receiver for the larger widget, which adds previous and next buttons to the
 * per-instance user display. Like the small provider, it leaves rendering, stored users and daily
 * scheduling to WidgetHelper. It redraws all instances on update or date change in a background
 * thread, and handles user changes and deletions per id. Button presses are handled inline: the id
 * and action go to WidgetHelper.advanceUser, and the user it returns is drawn at once on the
 * receiving thread.
 */
package com.fenteza.biorhythms.lite.ui.view;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenteza.biorhythms.lite.core.WidgetHelper;

import logging.core.Logger;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WidgetProvider extends AppWidgetProvider {
	
	public WidgetProvider() {
		super();
	}

	/**
	 * Each id is drawn with the user loaded for it; this is the same call and arguments as the
	 * small provider, but tagged with this class.
	 */
	private void refreshWidgets(Context context,
			AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			final int wId = appWidgetIds[i];
			WidgetHelper.updateWidgetByClass(
					context, appWidgetManager, WidgetHelper.loadUser(context, wId), wId, appWidgetIds,
					true, this.getClass());
		}
	}

	/**
	 * Runs the redraw and then the scheduling, in that order, on one new thread; the caller
	 * returns immediately.
	 */
	private void startRefreshThread(final Context context, final boolean refresh,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		Thread thRefresh = new Thread(new Runnable() {
			public void run() {
				refreshWidgets(context, appWidgetManager, appWidgetIds);
				WidgetHelper.scheduleDailyRefresh(
						context, refresh, WidgetProvider.class);
			}
		});
		thRefresh.start();
	}

	private void updateWidgetsAsync(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		Thread thRefresh = new Thread(new Runnable() {
			public void run() {
				WidgetHelper.updateWidgetsOf(
						context, appWidgetManager, appWidgetIds,
						WidgetProvider.class);
				WidgetHelper.scheduleDailyRefresh(context, true, WidgetProvider.class);
			}
		});
		thRefresh.start();
	}

	@Override
	public void onDisabled(Context context) {
		Logger.log("WidgetProvider: onDisabled()");
		WidgetHelper.scheduleDailyRefresh(context, false,
				this.getClass());
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		final String action = intent.getAction();
		Logger.log("WidgetProvider ACTION: %s", action);

		ComponentName thisAppWidget = new ComponentName(
				context.getPackageName(), WidgetProvider.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

		// Assigned only in the PREV and NEXT branches, which reach the shared update below. Every
		// other branch returns first, which keeps this variable definitely assigned there.
		int appWidgetId;

		if ("com.fenteza.biorhythms.lite.PREV_BUTTON_PRESSED".equals(action)) {
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			Logger.log("PREV Button process: wId= %s", appWidgetId);
		} else if ("com.fenteza.biorhythms.lite.NEXT_BUTTON_PRESSED".equals(action)) {
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			Logger.log("NEXT Button process: wId= %s", appWidgetId);
		} else if ("com.fenteza.biorhythms.lite.REFRESH_DATE".equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
			// MONTH is zero-based in Calendar, so the logged month is one less than the calendar
			// month.
			Logger.log("Tools.REFRESH_DATE, Current date= " + GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH)+ "." + GregorianCalendar.getInstance().get(Calendar.MONTH) + "." + GregorianCalendar.getInstance().get(Calendar.YEAR));
			// Scheduling is first called with false, then again from the thread after the redraw
			// with the intent's value, which is true by default.
			WidgetHelper.scheduleDailyRefresh(context, false, this.getClass());
			this.startRefreshThread(context, intent.getBooleanExtra("com.fenteza.biorhythms.lite.DO_REFRESH_ALARM", true), appWidgetManager, appWidgetIds);
			return;
		} else if ("com.fenteza.biorhythms.lite.LISTUSERS_USER_CHANGED".equals(action)) {
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			WidgetHelper.updateWidgetById(context, appWidgetManager,
					appWidgetIds, appWidgetId, this.getClass());
			return;
		}else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			Logger.log("Delete widget N%s", appWidgetId);
			WidgetHelper.removeUser(context, appWidgetId);
			return;
		}else {
			return;
		}

		// Reached only for PREV and NEXT; this runs synchronously on the receiver thread, unlike
		// the bulk refreshes.
		WidgetHelper.updateWidgetByClass(context,
				appWidgetManager, WidgetHelper.advanceUser(context, appWidgetId, action), appWidgetId, appWidgetIds, true,
				this.getClass());
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Logger.log("WidgetProvider: onUpdate()");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		this.updateWidgetsAsync(context, appWidgetManager, appWidgetIds);
	}
}
