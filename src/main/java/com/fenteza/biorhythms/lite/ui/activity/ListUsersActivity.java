/*
 * Lists stored users in sorted order and returns the tapped one to the caller, or binds it to a
 * home-screen widget when the screen was opened for one. The widget id, ids and type arrive as
 * extras, are kept in fields for the item click, and are forwarded to the editor. Add and edit
 * both open UserEditorActivity under request code 2; an OK result reloads the list in place and
 * sets userAdded, which the cancel button reports back. Delete arrives through the adapter
 * callback and removes the user from the list, from storage and from both widget providers.
 */
package com.fenteza.biorhythms.lite.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.core.WidgetHelper;
import com.fenteza.biorhythms.lite.ui.adapter.UsersListAdapter;
import com.fenteza.biorhythms.lite.ui.view.SmallWidgetProvider;
import com.fenteza.biorhythms.lite.ui.view.WidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class ListUsersActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        UsersListAdapter.UserActionListener {
    private ListView listView = null;
    private UsersListAdapter adapter = null;
    /**
     * This is the same list object the adapter holds. loadUsers refills it in place, so the
     * adapter keeps seeing current data.
     */
    private List<UserInfo> users = null;

    private ImageView addButton;
    private Button cancelButton;

    /**
     * Read from the extras and forwarded to the editor unchanged.
     */
    protected boolean startedFromWidget = false;
    protected int widgetType = -1;
    protected int widgetId = -1;
    protected int[] ids = null;
    /**
     * The user picked in onItemClick; updateWidget saves and draws this one.
     */
    protected UserInfo currentUser = null;

    @Override
    public void initContent() {
        setContentView(R.layout.list_users_layout);
        setTitle(R.string.users_list_title);
        applyThemeBackground();

        Bundle bundle = null;
        if (getIntent() != null)
            bundle = getIntent().getExtras();
        // Without extras, every widget field keeps its default, so tapping a row only returns the
        // user.
        if (bundle != null) {
            startedFromWidget = bundle.getBoolean(
                    "com.fenteza.biorhythms.lite.LISTUSERS_IS_START_FROM_WIDGET", false);
            // With extras present but no widget id this stays -1, so no widget is updated.
            widgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            ids = bundle.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            widgetType = bundle.getInt("com.fenteza.biorhythms.lite.WIDGET_TYPE", -1);
            Log.i("ListUsersActivity", "ListUsersActivity IsStartFromWidget= "
                    + startedFromWidget + " WidgetId=" + widgetId);
        }

        loadUsers();

        initViews();
    }

    /**
     * Saves the pick for the given widget, then redraws through the provider class that widgetType
     * maps to. The save uses the parameter while the redraw uses the widgetId field; the only
     * caller passes the field, so the two match.
     */
    protected void updateWidget(Context context, int widgetId) {
        // The picked user becomes the widget's stored user before the update.
        WidgetHelper.saveUser(context, widgetId, currentUser);
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(getBaseContext());
        final Class<?> provider = WidgetHelper.providerClass(widgetType);
        WidgetHelper.updateWidgetByClass(getBaseContext(), appWidgetManager,
                currentUser, this.widgetId, this.ids, true, provider);
    }

    @Override
    public void onEditUser(UserInfo user){
        //clicked Edit Button

        if (user != null) {
            Intent newActivity = new Intent(getApplicationContext(), UserEditorActivity.class);
            newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            newActivity.putExtra("com.fenteza.biorhythms.lite.ADDNEW_IS_START_FROM_WIDGET", startedFromWidget);

            newActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            newActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

            // editor type 2: edit an existing user
            newActivity.putExtra("com.fenteza.biorhythms.lite.EDITOR_TYPE", 2);
            newActivity.putExtra("com.fenteza.biorhythms.lite.CURRENT_USER", user);

            // Uses the same request code as adding, so onActivityResult handles an edit and an add
            // alike.
            startActivityForResult(newActivity, 2);
        }
    }

    void initViews() {
        listView = (ListView) findViewById(R.id.users_list);
        listView.setItemsCanFocus(false);

        addButton = (ImageView) findViewById(R.id.AddUser_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        // The adapter keeps a reference to users, not a copy, which is why loadUsers refills that
        // list instead of replacing it.
        adapter = new UsersListAdapter(this, users);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(this);

        addButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The edit and delete icons on each row report back through onEditUser and onDeleteUser.
        adapter.setListener(this);
    }

    @Override
    public void onDeleteUser(UserInfo user) {
        if (user != null)
            users.remove(user);
        UserStorage.removeUser(getApplicationContext(), user.name);
        WidgetHelper.updateProviderWidgets(getApplicationContext(), WidgetProvider.class);
        WidgetHelper.updateProviderWidgets(getApplicationContext(), SmallWidgetProvider.class);
        adapter.notifyDataSetChanged();
        UserStorage.setUserSettingsChanged(getApplicationContext(), true);
    }

    /**
     * Clears the list or creates it, fills it from storage and sorts it. The first call runs
     * before the adapter exists, which is why creating the list is needed.
     */
    protected void loadUsers() {
        if (users != null)
            users.clear();
        else
            users = new ArrayList<UserInfo>();
        UserStorage.loadAllUsers(this, users);
        UserStorage.sortUsers(users);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 2 covers both adding and editing, and any OK result counts as a change.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                userAdded = true;
                loadUsers();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * True after any OK return from the editor; the cancel button then answers RESULT_OK.
     */
    boolean userAdded = false;

    @Override
    public void onClick(View v) {
        Intent newActivity;
        switch (v.getId()) {
            case R.id.AddUser_button:
                newActivity = new Intent(this, UserEditorActivity.class);
                newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // editor type 1: add a new user
                newActivity.putExtra("com.fenteza.biorhythms.lite.EDITOR_TYPE", 1);

                startActivityForResult(newActivity, 2);
                break;
            case R.id.cancel_button:
                Intent intents =  new Intent();
                // The result intent has no extras; only the code tells the caller that something
                // changed.
                setResult(userAdded ? RESULT_OK : RESULT_CANCELED, intents);
                finish();
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        Log.i("ListUsersActivity", "onItemClick IsStartFromWidget= "
                + startedFromWidget + " WidgetId= " + widgetId);
        // The position indexes users directly, because the adapter shows that same list.
        currentUser = this.users.get(position);
        // A value of -1 means no widget id came in, so no widget is touched.
        if (widgetId != -1) {
            updateWidget(this, widgetId);
        }
        Log.i("ListUsersActivity", "onItemClick WidgetId= " + widgetId + " UserName=" + currentUser.name);
        Intent intent = new Intent();
        // A widget configure launch returns the user as a bundle plus the widget id. Any other
        // launch returns the user object under the CURRENT_USER key that the comparison screen
        // reads.
        if (getIntent() != null && AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent().getAction())) {
            intent.putExtra("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_BUNDLE", WidgetHelper.userToBundle(currentUser));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        } else {
            intent.putExtra("com.fenteza.biorhythms.lite.CURRENT_USER", currentUser);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
