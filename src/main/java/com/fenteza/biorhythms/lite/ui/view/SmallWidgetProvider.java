/*
 * App-widget receiver that redraws every widget instance of this class with the user stored for
 * it, on updates, on date changes and on a custom refresh broadcast. Rendering, user storage and
 * scheduling are left to WidgetHelper. This class picks the ids and the branch, and runs the bulk
 * refreshes on new threads, so the broadcast returns before they finish. The daily schedule is
 * called with false on disable and before each date refresh, and with true or the intent's value
 * after a refresh.
 */
package com.fenteza.biorhythms.lite.ui.view;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenteza.biorhythms.lite.core.WidgetHelper;

import logging.core.Logger;

import java.util.GregorianCalendar;

public class SmallWidgetProvider extends AppWidgetProvider {

	public SmallWidgetProvider() {
		super();
	}

	/**
	 * Each id is rendered with the user loaded for that id, while the full id array is passed
	 * along too.
	 */
	private void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			int wId = appWidgetIds[i];
			WidgetHelper.updateWidgetByClass(context, appWidgetManager, WidgetHelper.loadUser(context, wId), wId, appWidgetIds, true, this.getClass());
		}
	}

	private void startRefreshThread(final Context context, final boolean refresh, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		Thread thRefresh = new Thread(new Runnable() {
			public void run() {
				refreshWidgets(context, appWidgetManager, appWidgetIds);
				WidgetHelper.scheduleDailyRefresh(context, refresh,SmallWidgetProvider.class);
			}
		});
		thRefresh.start();
	}

	private void updateWidgetsAsync(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		Thread thRefresh = new Thread(new Runnable() {
			public void run() {
				WidgetHelper.updateWidgetsOf(context, appWidgetManager, appWidgetIds, SmallWidgetProvider.class);
				WidgetHelper.scheduleDailyRefresh(context, true,SmallWidgetProvider.class);
			}
		});
		thRefresh.start();
	}

	@Override
	public void onDisabled(Context context) {
		Logger.log("SmallWidgetProvider: onDisabled()");
		WidgetHelper.scheduleDailyRefresh(context, false,this.getClass());
	}

	/**
	 * super.onReceive first sends the standard widget broadcasts on to onUpdate, onDisabled and
	 * the other callbacks; the checks below then handle the custom actions.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		final String action = intent.getAction();
		Logger.log("SmallWidgetProvider ACTION: " + action);

		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), SmallWidgetProvider.class.getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Ids come fresh from the manager for this provider class, so every branch sees all
		// current instances, not only those named in the intent.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);

		if ("com.fenteza.biorhythms.lite.REFRESH_DATE".equals(action) || Intent.ACTION_DATE_CHANGED.equals(action)) {
			// Calendar.MONTH is zero-based, so a March date logs month 2.
			Logger.log("Tools.REFRESH_DATE, Current date= " + GregorianCalendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) + "." + GregorianCalendar.getInstance().get(java.util.Calendar.MONTH) + "." + GregorianCalendar.getInstance().get(java.util.Calendar.YEAR));
			WidgetHelper.scheduleDailyRefresh(context, false,this.getClass());
			// The extra defaults to true when absent, so an intent without it schedules the same
			// way onUpdate does.
			this.startRefreshThread(context, intent.getBooleanExtra("com.fenteza.biorhythms.lite.DO_REFRESH_ALARM", true), appWidgetManager, appWidgetIds);
			return;
		}
		if ("com.fenteza.biorhythms.lite.LISTUSERS_USER_CHANGED".equals(action)) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			WidgetHelper.updateWidgetById(context, appWidgetManager, appWidgetIds, appWidgetId, this.getClass());
			return;
		}
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Logger.log("Delete widget N%s", appWidgetId);
			WidgetHelper.removeUser(context, appWidgetId);
			return;
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Logger.log("SmallWidgetProvider: onUpdate()");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		this.updateWidgetsAsync(context, appWidgetManager, appWidgetIds);
	}
}
