/*
 * Reuses the user list screen to pick which user a small home-screen widget shows. initContent
 * sets the list layout, reads the widget id from the launch extras into the inherited widgetId
 * field, then loads users and builds views through inherited methods. updateWidget stores the
 * picked user for that widget id and then refreshes the small widgets through WidgetHelper.
 */
package com.fenteza.biorhythms.lite.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.core.WidgetHelper;
import com.fenteza.biorhythms.lite.ui.view.SmallWidgetProvider;

/**
 * Activity that used for setup small widget
 */
public class SmallWidgetSetupActivity extends ListUsersActivity {


    /* (non-Javadoc)
     * @see com.fenteza.biorhythms.lite.ui.activity.ListUsersActivity#initContent()
     */
    @Override
	public void initContent() {
		setContentView(R.layout.list_users_layout);
		setTitle(R.string.users_list_title);
        applyThemeBackground();
		
        Bundle activityArguments = null;
        if (getIntent() != null) {
            activityArguments = getIntent().getExtras();
        }      
		
        if (activityArguments != null) {
			// With extras present but no id key, widgetId becomes INVALID_APPWIDGET_ID; without
			// extras it keeps its prior value.
			widgetId = activityArguments.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Log.i("ListUsersActivity", "ListUsersActivity" + " widgetId=" + widgetId);
		}

		loadUsers();
		initViews();
	}


	/* (non-Javadoc)
	 * @see com.fenteza.biorhythms.lite.ui.activity.ListUsersActivity#updateWidget(android.content.Context, int)
	 */
	@Override
	protected void updateWidget(Context context, int widgetId) {
	    // The picked user becomes the widget's stored user before the update.
		WidgetHelper.saveUser(context, widgetId, currentUser);
	    
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());
		int[] allWidgetIds = WidgetHelper.getWidgetIds(context, SmallWidgetProvider.class);
		// The id passed here is the field this.widgetId, together with the ids of every
		// SmallWidgetProvider widget.
		WidgetHelper.updateWidgetByClass(getBaseContext(), appWidgetManager, currentUser, this.widgetId, allWidgetIds, true, SmallWidgetProvider.class);
	}
}
