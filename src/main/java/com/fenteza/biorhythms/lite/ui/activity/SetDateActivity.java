package com.fenteza.biorhythms.lite.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserInfo;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Displays date picker and manages date choosing scenario
 * Uses DatePicker from Android API.
 */
public class SetDateActivity extends BaseActivity implements DatePicker.OnClickListener, DatePicker.OnDateChangedListener {
    // Object, that provides date to string conversion
    private DateFormat dateFormat;

    // Date picker widget
    private DatePicker datePicker;

    // Accept current date and close picker
    private Button acceptButton;

    // Cancel activity and does not accepting date changes
    private Button cancelButton;

    // Displays date, chosen by user
    private TextView titleView;

    // Selected date variables
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    // Start date variables
    private int startYear;
    private int startMonth;
    private int startDay;

    // User whose displayed date is chosen
    private UserInfo user = null;

    /**
     * Store updating date string at text view
     * @param year
     * @param month
     * @param day
     */
    private void updateDate(int year, int month, int day) {
        // The current time of day is kept; only the date fields are replaced. The month is
        // zero-based, as the DatePicker supplies it.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);

        showDate(calendar.getTime());
    }

    /**
     * Shows the formatted date in the title view
     * @param date
     */
    private void showDate(Date date) {
        // The title view is null until initContent looks it up.
        if (titleView != null) {

            String dateText = dateFormat.format (date) ;
            titleView.setText("" + dateText);
        }
    }

    // Clears focus from every child of the date picker
    private void clearPickerFocus() {
                // Clearing focus applies any value still being typed into a picker field, so
                // onDateChanged has fired before the selected date is read.
                for(int i=0; i < datePicker.getChildCount(); i++) {

                    View childView = datePicker.getChildAt(i);
                    childView.clearFocus();
        }
    }

    /**
     * Returns the chosen date to the caller; if it differs from the start date,
     * the user's displayed period is moved to begin seven days before it
     */
    private void saveDate() {
        // This must run first so that a value still being edited is included in the selected
        // fields.
        clearPickerFocus();

        Calendar startDate = Calendar.getInstance();
        Calendar resultDate = Calendar.getInstance();
        // clear() zeroes the time fields. Without it, the two instances could differ by
        // milliseconds and compareTo would never report equal dates.
        startDate.clear();
        resultDate.clear();

        resultDate.set(selectedYear, selectedMonth, selectedDay);
        startDate.set(startYear, startMonth, startDay);

        boolean datesEquals = resultDate.compareTo(startDate) == 0;

        // The period start is set seven days before the chosen date. For example, 3 March gives 24
        // February in a non-leap year.
        resultDate.add(Calendar.DATE, -7);
        if (user != null && datesEquals == false) {

            // Period starts seven days before the date set by user
            user.currentDay = resultDate.get(Calendar.DATE);
            user.currentMonth = resultDate.get(Calendar.MONTH);
            user.currentYear = resultDate.get(Calendar.YEAR);

            // The start plus this offset gives back the chosen date, the same sum initContent uses
            // to work out the shown date.
            user.forecastDays = 7;
        }

        Intent intent = new Intent();
        // The user is always returned. The flag tells the caller whether the start date was moved.
        intent.putExtra("com.fenteza.biorhythms.lite.CURRENT_USER", user);
        intent.putExtra("com.fenteza.biorhythms.lite.DATES_EQUAL_VALUE", datesEquals);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Closes the picker without changes
     */
    private void cancel() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /* (non-Javadoc)
     * @see com.fenteza.biorhythms.lite.ui.activity.BaseActivity#initContent()
     */
    @Override
    public void initContent() {
        setContentView(R.layout.date_picker_dialog);
        applyThemeBackground();
        
        Bundle activityArguments = null;
        if (getIntent() != null) {
            activityArguments = getIntent().getExtras();
        }


        if (activityArguments != null) {
            user = (UserInfo)activityArguments.getSerializable("com.fenteza.biorhythms.lite.CURRENT_USER");
            // If extras are passed, they must include the user. If there are no extras at all, a
            // new user starting today is used instead.
            if (user == null) {
                // User is mandatory when arguments are passed.
                // Close activity if were not receive it
                cancel();
                // finish() does not end this method, so return here to skip setting up the views.
                return;
            }
        }

        dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
        datePicker = (DatePicker)findViewById(R.id.calcDatePicker);

        datePicker.setCalendarViewShown(false);

        if (user == null) {
            user = new UserInfo();
            Calendar nowDate = GregorianCalendar.getInstance();
            user.currentYear = nowDate.get(GregorianCalendar.YEAR);
            user.currentMonth = nowDate.get(GregorianCalendar.MONTH);
            user.currentDay = nowDate.get(GregorianCalendar.DAY_OF_MONTH);
        }

        Calendar currentCalendar = Calendar.getInstance();

        // Time fields are cleared so only the date takes part in the later comparison in saveDate.
        currentCalendar.clear();

        currentCalendar.set(user.currentYear, user.currentMonth, user.currentDay);
        // The shown date is the period start plus forecastDays. For example, 24 February plus 7 gives
        // 3 March.
        currentCalendar.add(Calendar.DATE, user.forecastDays);

        // Selected and start dates begin equal, so accepting without a change reports equal dates
        // and leaves the user's period as it was.
        selectedYear = startYear = currentCalendar.get(Calendar.YEAR);
        selectedMonth = startMonth = currentCalendar.get(Calendar.MONTH);
        selectedDay = startDay = currentCalendar.get(Calendar.DATE);

        // Passing this as the listener keeps the selected fields in step with the picker.
        datePicker.init(selectedYear, selectedMonth, selectedDay, this);
        acceptButton = (Button)findViewById(R.id.accept_button);
        cancelButton = (Button)findViewById(R.id.cancel_button);

        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.title);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        updateDate(selectedYear, selectedMonth, selectedDay);
    }

    /* (non-Javadoc)
     * @see android.widget.DatePicker.OnClickListener
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.accept_button:
                saveDate();
                break;
            case R.id.cancel_button:
                cancel();
                break;
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.DatePicker.OnDateChangedListener
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, matching the Calendar.MONTH values stored elsewhere.
        selectedDay = dayOfMonth;
        selectedMonth = monthOfYear;
        selectedYear = year;

        updateDate(year, monthOfYear, dayOfMonth);
    }
}
