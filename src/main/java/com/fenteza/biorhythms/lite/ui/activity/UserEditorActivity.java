package com.fenteza.biorhythms.lite.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.core.WidgetHelper;
import com.fenteza.biorhythms.lite.ui.view.SmallWidgetProvider;
import com.fenteza.biorhythms.lite.ui.view.WidgetProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

/**
 * Display new user creation interface
 */
public class UserEditorActivity extends BaseActivity implements DatePicker.OnClickListener, DatePicker.OnDateChangedListener {
    // Id of the widget that started the editor
    private int widgetId = -1;

    // Ids representation for all applied widgets
    private int[] widgetIds;

    // Editor type: 0 edits a given user, 1 adds a new user, 2 replaces the stored user entry
    private int editorType = 0;

    // Whether the editor was started from a widget
    private boolean fromWidget;

    // Date picker, to select birthday
    private DatePicker birthdayPicker;

    // Field to customize user name
    private EditText usernameText;

    // CheckBox activates precision scenario for biorhythms lines
    private CheckBox precisionCheck;

    // Current user, that represents birthday
    private UserInfo user;

    // Accept user changes
    Button acceptButton;

    // Cancel editing
    Button cancelButton;
    
    
    /**
     * Filter viable symbols in EditText username field
     */
    public class UsernameFilter implements InputFilter {

        /**
         * Define regular expression for allowed in name symbols:
         * word characters and spaces.
         * @return words definition pattern
         */
        private String allowedPattern() {
            // \w also matches the underscore, so the filter rejects "_" separately.
            return "[\\w ]*";
        }

    	/* (non-Javadoc)
    	 * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int, android.text.Spanned, int, int)
    	 */
    	@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    		// The check runs on the existing text followed by the new input, not on the exact text
    		// after insertion. Returning "" drops the whole input, and returning null accepts it
    		// unchanged.
    		String resultText = dest.toString() + source.toString();

    		// Saved names use "_" in place of spaces, so a typed underscore could not be told
    		// apart from a space.
    		if (resultText.contains("_")) {
    			return "";
    		}

    		return Pattern.matches(allowedPattern(), resultText) ? null : "";
		}
    }

    /**
     * Save current user data
     */
    private void saveUser() {
        String text = usernameText.getText().toString();
        text = text.trim();
        // Spaces are stored as underscores. For example, " Ann Lee " becomes "Ann_Lee", which is
        // the key checked against the stored list.
        text = text.replaceAll(" ", "_");
        SharedPreferences users = getSharedPreferences("user_list", MODE_PRIVATE);

        // Not allow empty and double names; an edited user may keep its own name
        if (text.equals("")) {
            usernameText.setError(Html.fromHtml(getString(R.string.empty_user_err_str)));
            return;
        }
        else if ((editorType == 1 || !text.equals(user.name)) &&
                users.contains(text)) {
            usernameText.setError(Html.fromHtml(getString(R.string.exist_user_err_str)));
            return;
        }

        // Clearing focus applies a value still being typed, so onDateChanged updates the birth
        // date before it is saved.
        birthdayPicker.clearFocus();

        if (user == null) {
            user = UserStorage.createNewUser(getBaseContext());
        }

        // Every save resets the period to start seven days before today. For example, 10 May gives
        // 3 May.
        Calendar endDate = GregorianCalendar.getInstance();
        endDate.add(GregorianCalendar.DATE, -7);

        user.currentDay = endDate.get(GregorianCalendar .DATE);
        user.currentMonth = endDate.get(GregorianCalendar .MONTH);
        user.currentYear = endDate.get(GregorianCalendar .YEAR);

        user.usePrecision = precisionCheck.isChecked();

        // Remove the entry stored under the old name
        if (editorType == 2) {
            // The entry must be removed under the old name before the new name overwrites
            // user.name below.
            UserStorage.removeUser(getBaseContext(), user.name);
        }

        // Save new or updated user
        user.name = text;
        // If saving fails, the editor closes without setting a result, updating widgets or marking
        // settings as changed.
        if (UserStorage.saveUser(getBaseContext(), user) == false) {
            finish();
            return;
        }

        // Widgets are updated only when the editor was opened from a widget. Both the regular and
        // the small widgets are refreshed.
        if (fromWidget) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getBaseContext());

			WidgetHelper.saveUser(getBaseContext(), widgetId, user);
            // Update current and other widgets with changed by user data
			WidgetHelper.updateWidgetByClass(getBaseContext(), appWidgetManager, user, widgetId, widgetIds, true, WidgetProvider.class);

			// Update small widget
			WidgetHelper.updateProviderWidgets(getBaseContext(), SmallWidgetProvider.class);
        }

        Intent intent = new Intent();
        intent.putExtra("com.fenteza.biorhythms.lite.CURRENT_USER", user);
        setResult(RESULT_OK, intent);

        // This flag records that stored user data changed after a successful save.
        UserStorage.setUserSettingsChanged(this, true);
        finish();

    }

    /**
     * Closes the editor without changes
     */
    private void cancel() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /*
     * (non-Javadoc)
     * @see com.fenteza.biorhythms.lite.ui.activity.BaseActivity#initContent()
     */
   @Override
   public void initContent() {
       // Setup main content view
        setContentView(R.layout.add_new_layout);

        applyThemeBackground();
        
        // Obtain arguments data
        Bundle activityArguments = null;
        if (getIntent() != null) {
            activityArguments = getIntent().getExtras();
        }

        // Obtain current widget parameters, if their were invoked from widget
        if (activityArguments != null) {
            fromWidget = activityArguments.getBoolean("com.fenteza.biorhythms.lite.ADDNEW_IS_START_FROM_WIDGET", false);
			user = (UserInfo)activityArguments.getSerializable("com.fenteza.biorhythms.lite.CURRENT_USER");
			widgetId = activityArguments.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			widgetIds = activityArguments.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            editorType = activityArguments.getInt("com.fenteza.biorhythms.lite.EDITOR_TYPE", 0);

            // Editing needs a user
            if (user == null && editorType == 0) {
                cancel();
                // finish() does not end this method, so return here to skip setting up the views.
                return;
            }
        }

        // Obtain content items
        birthdayPicker = (DatePicker)findViewById(R.id.birthday_datePicker);

        birthdayPicker.setCalendarViewShown(false);

        // Obtain other views
        usernameText = (EditText)findViewById(R.id.username_text);
        // The filter also applies to text set later through setText, so a stored name with
        // underscores would be rejected.
        precisionCheck = (CheckBox)findViewById(R.id.use_precision_check);

        // Setup input filter to avoid for use bad characters
        usernameText.setFilters(new InputFilter [] { new UsernameFilter() });

        // Fill fields from the user or prepare a new one
        if (user != null) {
            usernameText.setText(user.getDisplayName());
             precisionCheck.setChecked(user.usePrecision);
        }
        else {
            setTitle(getString(R.string.user_editor_title_add));
            if (user == null) {
                user = new UserInfo();
                Calendar nowDate = GregorianCalendar.getInstance();
                user.birthYear = nowDate.get(GregorianCalendar.YEAR);
                user.birthMonth = nowDate.get(GregorianCalendar.MONTH);
                user.birthDay = nowDate.get(GregorianCalendar.DAY_OF_MONTH);
            }
        }

        // Obtain control buttons
        acceptButton = (Button)findViewById(R.id.accept_button);
        cancelButton = (Button)findViewById(R.id.cancel_button);

        // The picker starts at the user's birth date, which is today for a new user. This
        // activity, set as listener, writes changes straight into the user.
        birthdayPicker.init(user.birthYear, user.birthMonth, user.birthDay, this);

        // Set buttons click events handlers
        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept_button:
                saveUser();
                break;
            case R.id.cancel_button:
                cancel();
                break;
    
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.DatePicker.OnDateChangedListener#onDateChanged(android.widget.DatePicker, int, int, int)
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month is zero-based, as supplied by the DatePicker.
        user.birthDay = dayOfMonth;
        user.birthMonth = monthOfYear;
        user.birthYear = year;
    }
}
