/*
 * Draws and refreshes the app's two home-screen widget kinds, a full widget and a small one. Each
 * widget's chosen user is kept in the "widget_settings" preferences under the widget id as key,
 * with the user name as value. Redraws go from updateProviderWidgets through getWidgetIds and
 * updateWidgetsOf, which loads or assigns a user per widget, to updateWidgetByClass. That method
 * hands off to updateFullWidget or updateSmallWidget, which build RemoteViews, attach click
 * intents from buildPendingIntent and bind four rhythms computed by BiorhythmCalc. Previous and
 * next taps come back as broadcasts whose action advanceUser matches, and scheduleDailyRefresh
 * sets a midnight alarm that broadcasts the date-refresh action.
 */
package com.fenteza.biorhythms.lite.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.ui.activity.ListUsersActivity;
import com.fenteza.biorhythms.lite.ui.activity.MainActivity;
import com.fenteza.biorhythms.lite.ui.activity.PredictionsActivity;
import com.fenteza.biorhythms.lite.ui.activity.UserEditorActivity;
import com.fenteza.biorhythms.lite.ui.view.SmallWidgetProvider;
import com.fenteza.biorhythms.lite.ui.view.WidgetProvider;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Set;

public class WidgetHelper {

    /**
     * Shorthand that sends IsStartFromWidget false and no user; the callers here use it only for
     * codes 4, 5 and 7, whose intents read neither.
     */
    private static PendingIntent buildPendingIntent(Context context, int buttonId, int widgetId, int[] widgetIds, int widgetType) {
        return buildPendingIntent(context, buttonId, widgetId, widgetIds, widgetType, false, null);
    }

    /**
     * Shorthand without a user; codes 2 and 3 read only the start flag.
     */
    private static PendingIntent buildPendingIntent(Context context, int buttonId, int widgetId, int[] widgetIds, int widgetType, boolean IsStartFromWidget) {
        return buildPendingIntent(context, buttonId, widgetId, widgetIds, widgetType, IsStartFromWidget, null);
    }

    /**
     * Maps a button code to a PendingIntent: 1, 2, 3 and 6 open activities, 4, 5 and 7 send
     * broadcasts to a widget provider, and any other code returns null. Every branch passes
     * widgetId as the request code with FLAG_UPDATE_CURRENT. Intents for different widgets
     * therefore stay separate, while a later call for the same widget and the same target reuses
     * the earlier PendingIntent and replaces its extras.
     */
    private static PendingIntent buildPendingIntent(Context context, int buttonId, int widgetId, int[] widgetIds, int widgetType, boolean IsStartFromWidget, UserInfo user) {
        Intent intent;
        switch (buttonId) {
            case 1://show biorhythms
                intent = new Intent().setClass(context, MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an instance already at the top of the task is
                // reused and receives this intent through onNewIntent instead of a new instance
                // being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                intent.putExtra("com.fenteza.biorhythms.lite.WIDGET_TYPE", widgetType);
                // The user goes in as a single extra, so its static type UserInfo must be
                // Serializable or Parcelable for this putExtra overload to compile.
                intent.putExtra("com.fenteza.biorhythms.lite.CURRENT_USER", user);
                return PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            case 2://show users list
                intent = new Intent().setClass(context, ListUsersActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                intent.putExtra("com.fenteza.biorhythms.lite.WIDGET_TYPE", widgetType);
                intent.putExtra("com.fenteza.biorhythms.lite.LISTUSERS_IS_START_FROM_WIDGET", IsStartFromWidget);
                return PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            case 3://add new user
                intent = new Intent().setClass(context, UserEditorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                intent.putExtra("com.fenteza.biorhythms.lite.WIDGET_TYPE", widgetType);
                intent.putExtra("com.fenteza.biorhythms.lite.EDITOR_TYPE", 1);
                intent.putExtra("com.fenteza.biorhythms.lite.ADDNEW_IS_START_FROM_WIDGET", IsStartFromWidget);
                return PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            case 4://show previous user
                // Previous and next always target WidgetProvider, whatever widgetType is;
                // advanceUser later compares the action string.
                intent = new Intent(context, WidgetProvider.class);
                intent.setAction("com.fenteza.biorhythms.lite.PREV_BUTTON_PRESSED");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                intent.putExtra("com.fenteza.biorhythms.lite.WIDGET_TYPE", widgetType);
                return PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            case 5://show next user
                intent = new Intent(context, WidgetProvider.class);
                intent.setAction("com.fenteza.biorhythms.lite.NEXT_BUTTON_PRESSED");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                intent.putExtra("com.fenteza.biorhythms.lite.WIDGET_TYPE", widgetType);
                return PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            case 6://show predictions
                intent = new Intent().setClass(context, PredictionsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                intent.putExtra("com.fenteza.biorhythms.lite.WIDGET_TYPE", widgetType);
                // userToBundle reads user's fields directly, so code 6 needs a non-null user.
                intent.putExtra("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_BUNDLE", userToBundle(user));
                return PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            case 7://update current date
                // The date refresh goes to the provider for widgetType, so type 2 reaches
                // SmallWidgetProvider and any other type reaches WidgetProvider.
                intent = new Intent(context, providerClass(widgetType));
                intent.setAction("com.fenteza.biorhythms.lite.REFRESH_DATE");
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
                intent.putExtra("com.fenteza.biorhythms.lite.WIDGET_TYPE", widgetType);
                return PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            default:
                return null;
        }
    }

    /**
     * The keys must match userFromBundle exactly. The field usePrecision travels under the
     * PRECISION_CALC key, so rename both sides together.
     */
    public static Bundle userToBundle(UserInfo user) {
        Bundle extras = new Bundle();
        // user is dereferenced for every field, so a null user throws here.
        extras.putString("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_NAME", user.name);
        extras.putInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_BIRTH_DAY", user.birthDay);
        extras.putInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_BIRTH_MONTH", user.birthMonth);
        extras.putInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_BIRTH_YEAR", user.birthYear);
        extras.putInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_START_DAY", user.currentDay);
        extras.putInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_START_MONTH", user.currentMonth);
        extras.putInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_START_YEAR", user.currentYear);
        extras.putInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_OFFSET_DAY", user.forecastDays);
        extras.putBoolean("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_PRECISION_CALC", user.usePrecision);
        return extras;
    }

    /**
     * Returns null when the widget has no entry. The stored value is split on spaces and only the
     * first token is looked up, so a value "Ann x" loads "Ann". An empty value splits to one empty
     * token, so index 0 always exists.
     */
    public static UserInfo loadUser(Context context, int widgetId) {
        SharedPreferences settings = context.getSharedPreferences("widget_settings", Context.MODE_PRIVATE);
        String widgetKey = Integer.toString(widgetId);
        if (!settings.contains(widgetKey))
            return null;
        String settingsData = settings.getString(widgetKey, "");
        UserInfo user = UserStorage.loadUser(context, settingsData.split(" ")[0]);
        if ((user != null) && (user.name != null))
            Log.i("GetWidgetSettings", "GetWidgetSettings : key= " + widgetKey + ", WidgetData= " + settingsData + ", UserName= " + user.name);
        return user;
    }

    /**
     * Moves a widget to the previous or next stored user, depending on the broadcast action, and
     * saves that choice. A null or empty command, or a widget with no stored user, falls back to
     * UserStorage.getLastUser. Any other non-empty action returns the current user without saving.
     * saveUser ignores a null user or an empty name, and in that case the old entry stays.
     */
    public static UserInfo advanceUser(Context context, int widgetId, String command) {
        final UserInfo user = loadUser(context, widgetId);
        UserInfo newUser = user;
        if ((user != null) && (!TextUtils.isEmpty(command))) {
            if (command.equals("com.fenteza.biorhythms.lite.PREV_BUTTON_PRESSED"))
                newUser = UserStorage.getPreviousUser(context, user);
            else if (command.equals("com.fenteza.biorhythms.lite.NEXT_BUTTON_PRESSED"))
                newUser = UserStorage.getNextUser(context, user);
            else
                return user;
        } else {
            newUser = UserStorage.getLastUser(context);
        }
        saveUser(context, widgetId, newUser);
        return newUser;
    }

    /**
     * Reads the same keys that userToBundle writes. An absent key yields getInt 0, getBoolean
     * false and getString null, so a partial bundle produces a user with those defaults instead of
     * failing.
     */
    public static UserInfo userFromBundle(Bundle extras) {
        UserInfo user = new UserInfo();
        user.name = extras.getString("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_NAME");
        user.birthDay = extras.getInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_BIRTH_DAY");
        user.birthMonth = extras.getInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_BIRTH_MONTH");
        user.birthYear = extras.getInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_BIRTH_YEAR");
        user.currentDay = extras.getInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_START_DAY");
        user.currentMonth = extras.getInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_START_MONTH");
        user.currentYear = extras.getInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_START_YEAR");
        user.forecastDays = extras.getInt("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_OFFSET_DAY");
        user.usePrecision = extras.getBoolean("com.fenteza.biorhythms.lite.EXTRA_SMALL_WIDGET_USER_PRECISION_CALC");
        return user;
    }

    /**
     * Type 2 maps to SmallWidgetProvider; 1 and every other value map to WidgetProvider. This
     * matches the widget-type extra put on each intent above.
     */
    public static Class<?> providerClass(int widgetType) {
        Class<?> cl;
        switch (widgetType) {
            case 1:
                cl = WidgetProvider.class;
                break;
            case 2:
                cl = SmallWidgetProvider.class;
                break;
            default:
                cl = WidgetProvider.class;
        }
        return cl;
    }

    /**
     * Zero days gives an empty string, so the widget shows no count. Any other value, negative
     * ones included, prints as the label, ": " and the number.
     */
    private static String daysLivedText(Context context, long days) {
        final StringBuilder daysLived = new StringBuilder();
        if (days != 0) {
            daysLived.append(context.getString(R.string.dayslived_str));
            daysLived.append(": ");
            daysLived.append(days);
        }
        return daysLived.toString();
    }

    /**
     * A null date yields an empty string. Otherwise the result is the label, a space and the date
     * in the default locale's SHORT style.
     */
    private static String birthdateText(Context context, Calendar birthDate) {
        final StringBuilder birthDateText = new StringBuilder();
        if (birthDate != null) {
            final DateFormat birthDateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
            birthDateText.append(context.getString(R.string.widget_birthdate_str));
            birthDateText.append(" ");
            birthDateText.append(birthDateFormat.format(birthDate.getTime()));
        }
        return birthDateText.toString();
    }

    /**
     * Takes the full month name in the default locale for the calendar's month, keeps its first
     * three characters and upper-cases them; "September" gives "SEP", and a name of three or fewer
     * characters stays whole. A null calendar means the current month.
     */
    private static String monthAbbreviation(Calendar calendar) {
        if (calendar == null)
            calendar = Calendar.getInstance();
        final StringBuilder dateTextBuffer = new StringBuilder();
        Locale locale = Locale.getDefault();
        if (locale == null)
            locale = Locale.ENGLISH;
        String monthAbbr = new DateFormatSymbols(locale).getMonths()[calendar.get(Calendar.MONTH)];
        dateTextBuffer.append(monthAbbr);
        monthAbbr = dateTextBuffer.length() > 3 ? dateTextBuffer.substring(0, 3) : dateTextBuffer.toString();
        return monthAbbr.toUpperCase() == null ? "" : monthAbbr.toUpperCase();
    }

    /**
     * Removes the stored user of every widget, so loadUser returns null for all of them until
     * saveUser runs again. The keys are copied into an array before the removals are queued, and
     * commit writes them synchronously.
     */
    static void clearUsers(Context context) {
        final SharedPreferences settings = context.getSharedPreferences("widget_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        final Set<String> keySet = settings.getAll().keySet();
        final Object[] keys = keySet.toArray();
        for (Object key : keys)
            editor.remove(key.toString());
        keySet.clear();
        editor.commit();
    }

    /**
     * The bar's maximum is 100 and the percent is cast to int, which truncates it: 73.9 shows as
     * 73. When no rhythm is computed, the bar and text are reset but the light image is left as it
     * was.
     */
    private static void bindRhythmBar(Context context, int rhythmIndex, RemoteViews remoteViews, int progressbarId, int textViewId, int lightId, int titleId, long daysLived, UserInfo user) {
        final StringBuilder valueBuffer = new StringBuilder();
        // The rhythm index 1 to 4 selects which rhythm this bar shows; a null result takes the
        // reset branch below.
        final ViewSettings rhythm = BiorhythmCalc.computeRhythm(daysLived, rhythmIndex, user.usePrecision);
        DecimalFormat df = BiorhythmCalc.twoDecimalFormat();
        if (rhythm != null) {
            //update the progress bar
            remoteViews.setProgressBar(progressbarId, 100, (int) rhythm.percent, false);
            valueBuffer.delete(0, valueBuffer.length());
            valueBuffer.append(context.getString(titleId));
            valueBuffer.append(": ");
            valueBuffer.append(df.format(rhythm.percent));
            valueBuffer.append("% (");
            valueBuffer.append(df.format(rhythm.value));
            valueBuffer.append(")");
            // On a critical day the text gains the critical-day label and the light switches on;
            // otherwise the light is set to off.
            if (rhythm.critical) {
                valueBuffer.append(" ");
                valueBuffer.append(context.getString(R.string.critical_day_str));
            }
            remoteViews.setTextViewText(textViewId, valueBuffer.toString());
            //update the light
            remoteViews.setImageViewResource(lightId, rhythm.critical ? R.drawable.light_on : R.drawable.light_off);
        } else {
            remoteViews.setProgressBar(progressbarId, 100, 0, false);
            remoteViews.setTextViewText(textViewId, "");
        }
    }

    private static void bindSmallRhythm(Context context, int rhythmIndex, RemoteViews remoteViews, int valueId, int warningId, int arrowId, long daysLived, UserInfo user) {
        // The small-widget version of bindRhythmBar: a percentage number, a warning icon only on
        // critical days and an arrow chosen by rhythm.rising. A null rhythm clears only the text,
        // so both icons keep whatever they showed before.
        final ViewSettings rhythm = BiorhythmCalc.computeRhythm(daysLived, rhythmIndex, user.usePrecision);
        if (rhythm != null) {
            // The value is scaled to a percentage with no decimals. For example, 0.456 gives
            // "46" and -0.3 gives "-30".
            String value = String.format("%2.0f", rhythm.value * 100.0F);
            remoteViews.setTextViewText(valueId, value);
            //update the warning icon
            if (rhythm.critical) {
                // Visibility is set before the image, so a warning that was hidden as GONE
                // reappears with its drawable.
                remoteViews.setViewVisibility(warningId, View.VISIBLE);
                remoteViews.setImageViewResource(warningId, R.drawable.small_widget_warning);
            } else {
                // GONE rather than INVISIBLE, so the hidden warning takes no space in the layout.
                remoteViews.setViewVisibility(warningId, View.GONE);
            }
            //update the arrow icon
            remoteViews.setImageViewResource(arrowId, rhythm.rising ? R.drawable.small_widget_arrow_up : R.drawable.small_widget_arrow_down);
        } else {
            remoteViews.setTextViewText(valueId, "");
        }
    }

    /**
     * Stores the user's name under the widget id; a null user or empty name leaves any existing
     * entry untouched. commit is synchronous, so a loadUser that follows sees the new value.
     */
    public static void saveUser(Context context, int widgetId, UserInfo user) {
        if ((user != null) && (!TextUtils.isEmpty(user.name))) {
            SharedPreferences settings = context.getSharedPreferences("widget_settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            String wId = Integer.toString(widgetId);
            editor.putString(wId, user.name);
            editor.commit();
        }
    }

    public static void updateSmallWidget(Context context, AppWidgetManager appWidgetManager, UserInfo currentUser, int widgetId, int[] widgetIds, boolean IsStartFromWidget) {

        Log.i("UpdateWidget", "Set PendingIntent : IsStartFromWidget= " + IsStartFromWidget);

        Calendar currentDate = GregorianCalendar.getInstance();
        final Calendar birthDate;
        final UserInfo daysLivedUser;

        // This one flag picks the branch below, the body tap target and whether any rhythm values
        // are drawn.
        boolean IsListEmpty = UserStorage.hasNoUsers(context);
        String birthdateText = "";
        long daysLivedLong = 0;
        // With a user, days lived counts from the birth date, and rewindUserWeek changes the
        // passed object in place, setting its current date seven days back with a seven-day
        // offset.
        if ((currentUser != null) && (!IsListEmpty)) {
            birthDate = BiorhythmCalc.makeDate(currentUser.birthDay, currentUser.birthMonth, currentUser.birthYear);
            daysLivedLong = BiorhythmCalc.daysSince(birthDate);
            daysLivedUser = rewindUserWeek(currentUser);
            Log.i("UpdateSmallWidget", "UpdateSmallWidget :" + "UserName= " + daysLivedUser.name + ", BirthdayText= " + birthdateText + ", DaysLived= " + daysLivedLong);
        } else if (IsListEmpty || (currentUser == null)) {
            clearUsers(context);
            daysLivedUser = UserStorage.createNewUser(context);
            Log.i("UpdateSmallWidget", "UpdateSmallWidget : IsListEmpty= " + IsListEmpty);
        } else {
            daysLivedUser = currentUser;
        }

        // A tap on the body opens predictions (code 6) for this user while users exist, and the
        // users list (code 2) otherwise. Both rhythm halves refresh the date; their intents are
        // identical, so they resolve to one PendingIntent.
        PendingIntent pendingIntentBiorhythms = buildPendingIntent(context, !IsListEmpty ? 6 : 2, widgetId, widgetIds, 2, IsStartFromWidget, daysLivedUser);
        PendingIntent pendingIntentTopRhythms = buildPendingIntent(context, 7, widgetId, widgetIds, 2);
        PendingIntent pendingIntentBottomRhythms = buildPendingIntent(context, 7, widgetId, widgetIds, 2);

        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.small_widget_layout);
        views.setOnClickPendingIntent(R.id.widget_main_layout, pendingIntentBiorhythms);
        views.setOnClickPendingIntent(R.id.rhythms_top_layout, pendingIntentTopRhythms);
        views.setOnClickPendingIntent(R.id.rhythms_bottom_layout, pendingIntentBottomRhythms);

        // getDisplayName is called without a check, so daysLivedUser must be non-null by this
        // point.
        views.setTextViewText(R.id.userName, daysLivedUser.getDisplayName());
        views.setTextViewText(R.id.currentDate, DateFormats.dateFormat.format(currentDate.getTime()));

        // Update rhythm values
        if ((daysLivedUser != null) && (!IsListEmpty)) {
            bindSmallRhythm(context, 1, views, R.id.physicalRhythmValue, R.id.physicalRhythmWarning, R.id.physicalRhythmArrow, daysLivedLong, daysLivedUser);
            bindSmallRhythm(context, 2, views, R.id.emotionalRhythmValue, R.id.emotionalRhythmWarning, R.id.emotionalRhythmArrow, daysLivedLong, daysLivedUser);
            bindSmallRhythm(context, 3, views, R.id.intellectualRhythmValue, R.id.intellectualRhythmWarning, R.id.intellectualRhythmArrow, daysLivedLong, daysLivedUser);
            bindSmallRhythm(context, 4, views, R.id.intuitiveRhythmValue, R.id.intuitiveRhythmWarning, R.id.intuitiveRhythmArrow, daysLivedLong, daysLivedUser);
        }

        Log.i("UpdateSmallWidget", "UpdateSmallWidget : Update RemoteViews, widgetId= " + widgetId + " UserName= " + daysLivedUser.name + " BirthdayText= " + birthdateText);

        // updateAppWidget replaces all of this widget's displayed state with these RemoteViews.
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    public static void updateWidgetByClass(Context context, AppWidgetManager appWidgetManager, UserInfo user, int widgetId, int[] widgetIds, boolean IsStartFromWidget, Class<?> providerClass) {
        // The provider class picks the drawing method; a class that is neither provider updates
        // nothing.
        if (providerClass.equals(WidgetProvider.class)) {
            updateFullWidget(context, appWidgetManager, user, widgetId, widgetIds, IsStartFromWidget);
        } else if (providerClass.equals(SmallWidgetProvider.class)) {
            updateSmallWidget(context, appWidgetManager, user, widgetId, widgetIds, IsStartFromWidget);
        }
    }

    public static void updateWidgetById(Context context, AppWidgetManager appWidgetManager, int[] widgetIds, int widgetId, Class<?> providerClass) {
        // A null command makes advanceUser take the last stored user and save it for this widget.
        // The widget is then redrawn with IsStartFromWidget true.
        UserInfo advancedUser = advanceUser(context, widgetId, null);
        updateWidgetByClass(context, appWidgetManager, advancedUser, widgetId, widgetIds, true, providerClass);
    }

    public static void updateWidgetsOf(Context context, AppWidgetManager appWidgetManager, int[] widgetIds, Class<?> providerClass) {
        // Ids come from AppWidgetManager for this provider, and the same array travels into each
        // widget's intents.
        int[] ids = getWidgetIds(context, providerClass);
        final int count = ids.length;
        Log.i("WidgetProvider: onUpdate()", " System N=" + count);

        for (int i = 0; i < count; i++) {
            int widgetId = ids[i];
            UserInfo user = loadUser(context, widgetId);
            // A widget with no stored user gets the last user, and that user is saved so later
            // loads find it.
            if (user == null) {
                user = UserStorage.getLastUser(context);
                saveUser(context, widgetId, user);
            }
            updateWidgetByClass(context, appWidgetManager, user, widgetId, ids, true, providerClass);
        }
    }

    /**
     * Finds the provider's placed widgets and the manager itself, then redraws each of those
     * widgets.
     */
    public static void updateProviderWidgets(Context context, Class<?> providerClass) {
        int[] widgetIds = getWidgetIds(context, providerClass);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        updateWidgetsOf(context, widgetManager, widgetIds, providerClass);
    }

    /**
     * Cancels any pending refresh alarm and then, if refresh is enabled, sets one for the next
     * local midnight. The new PendingIntent has the same component, action and request code 0 as
     * the cancelled one, so repeated calls leave at most one alarm per provider. RTC does not wake
     * the device, so the broadcast arrives at the next wake after midnight.
     */
    public static void scheduleDailyRefresh(Context context, boolean isRefreshDateEnabled, Class<? extends AppWidgetProvider> providerClass) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, providerClass);
        alarmIntent.setAction("com.fenteza.biorhythms.lite.REFRESH_DATE");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        am.cancel(pi);
        if (!isRefreshDateEnabled) {
            return;
        }
        // fire at the start of the next day
        final Calendar calendar = GregorianCalendar.getInstance();
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Clearing and then restoring only the date gives 00:00 today, and adding one day moves
        // it to the next midnight, also on a day that daylight saving time makes 23 or 25 hours.
        calendar.clear();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        // Example: late on a month's last day the cleared date is that day's midnight, and add
        // rolls over to 00:00 on the 1st of the next month, crossing into a new year where needed.
        calendar.add(Calendar.DATE, 1);

        am.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
    }

    // Starts the user's chart a week before today with a 7-day offset
    private static UserInfo rewindUserWeek(UserInfo user) {
        Calendar currentDate = GregorianCalendar.getInstance();
        // add rolls across month and year bounds; on the 3rd of a month the result falls in the
        // previous month.
        currentDate.add(Calendar.DAY_OF_MONTH, -7);
        // Calendar.MONTH is zero-based and passes through unchanged, so setCurrentDate receives a
        // month from 0 to 11.
        user.setCurrentDate(currentDate.get(Calendar.DAY_OF_MONTH), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.YEAR));
        user.forecastDays = 7;
        // Returns the same object it was given, already changed.
        return user;
    }

    /**
     * Removes only this widget's entry; loadUser then returns null for it until saveUser runs
     * again.
     */
    public static void removeUser(Context context, int widgetId) {
        SharedPreferences.Editor editor = context.getSharedPreferences("widget_settings", Context.MODE_PRIVATE).edit();
        editor.remove(Integer.toString(widgetId));
        editor.commit();
    }

    private static void updateFullWidget(Context context, AppWidgetManager appWidgetManager, UserInfo currentUser, int widgetId, int[] widgetIds, boolean IsStartFromWidget) {
        Log.i("UpdateWidget", "Set PendingIntent : IsStartFromWidget= " + IsStartFromWidget);
        Calendar current = GregorianCalendar.getInstance();
        final Calendar birthDate;
        final UserInfo daysLivedUser;

        boolean IsListEmpty = UserStorage.hasNoUsers(context);
        String birthdateText = "";
        String daysLived = "";
        long daysLivedLong = 0;
        // With a user, the passed object is rewound in place before the birth-date text and the
        // labelled days-lived count are built.
        if ((currentUser != null) && (!IsListEmpty)) {
            currentUser = rewindUserWeek(currentUser);
            birthDate = BiorhythmCalc.makeDate(currentUser.birthDay, currentUser.birthMonth, currentUser.birthYear);
            daysLivedLong = BiorhythmCalc.daysSince(birthDate);
            birthdateText = birthdateText(context, birthDate);
            daysLived = daysLivedText(context, daysLivedLong);
            daysLivedUser = rewindUserWeek(currentUser);
            Log.i("UpdateWidget", "UpdateWidget :" + "UserName= " + daysLivedUser.name + ", BirthdayText= " + birthdateText + ", DaysLived= " + daysLivedLong);
        } else if (IsListEmpty || (currentUser == null)) {
            clearUsers(context);
            daysLivedUser = UserStorage.createNewUser(context);
            Log.i("UpdateWidget", "UpdateWidget : IsListEmpty= " + IsListEmpty);
        } else {
            daysLivedUser = currentUser;
        }
        // The calendar strip shows today's day, month abbreviation and year, apart from the
        // rewound date on the user.
        String currentMonth = monthAbbreviation(current);
        final Configuration configuration = context.getResources().getConfiguration();
        final int layoutId;
        // The layout follows the current orientation; any orientation other than portrait or
        // landscape leaves layoutId at 0.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutId = R.layout.widget_layout;
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutId = R.layout.widget_layout_landscape;
        } else {
            layoutId = 0;
        }

        // The full widget wires six targets, all tagged widget type 1: the chart, the user list,
        // add user, previous, next and date refresh.
        PendingIntent pendingIntentBiorhythms = buildPendingIntent(context, 1, widgetId, widgetIds, 1, IsStartFromWidget, daysLivedUser);
        PendingIntent pendingIntentListUsers = buildPendingIntent(context, 2, widgetId, widgetIds, 1, IsStartFromWidget);
        PendingIntent pendingIntentAddNew = buildPendingIntent(context, 3, widgetId, widgetIds, 1, IsStartFromWidget);
        PendingIntent pendingIntentPrev = buildPendingIntent(context, 4, widgetId, widgetIds, 1);
        PendingIntent pendingIntentNext = buildPendingIntent(context, 5, widgetId, widgetIds, 1);
        PendingIntent pendingIntentDate = buildPendingIntent(context, 7, widgetId, widgetIds, 1);

        final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setOnClickPendingIntent(R.id.biorhythms_layout, pendingIntentBiorhythms);
        views.setOnClickPendingIntent(R.id.add_user_button, pendingIntentAddNew);
        views.setOnClickPendingIntent(R.id.user_layout, pendingIntentListUsers);
        views.setOnClickPendingIntent(R.id.prev_user_button, pendingIntentPrev);
        views.setOnClickPendingIntent(R.id.next_user_button, pendingIntentNext);
        views.setOnClickPendingIntent(R.id.calendar_layout, pendingIntentDate);
        // name is read without a check, so it must be non-null; underscores in it display as
        // spaces.
        views.setTextViewText(R.id.username_text, daysLivedUser.name.replaceAll("_", " "));
        views.setTextViewText(R.id.birthday_text, birthdateText);
        views.setTextViewText(R.id.daysleft_text, daysLived);
        // An Integer formatted with %s prints without padding or grouping, so day 7 shows as "7".
        views.setTextViewText(R.id.current_day_text, String.format(Locale.getDefault(), "%s", current.get(Calendar.DAY_OF_MONTH)));
        views.setTextViewText(R.id.current_month_text, currentMonth);
        views.setTextViewText(R.id.current_year_text, String.format(Locale.getDefault(), "%s", current.get(Calendar.YEAR)));

        // Update rhythm bars and texts
        if ((daysLivedUser != null) && (!IsListEmpty)) {
            bindRhythmBar(context, 1, views, R.id.progressbar_0, R.id.progressbar_0_text, R.id.physic_light_img, R.string.physical_rhtm_str, daysLivedLong, daysLivedUser);
            bindRhythmBar(context, 2, views, R.id.progressbar_1, R.id.progressbar_1_text, R.id.emotion_light_img, R.string.emotional_rhtm_str, daysLivedLong, daysLivedUser);
            bindRhythmBar(context, 3, views, R.id.progressbar_2, R.id.progressbar_2_text, R.id.intel_light_img, R.string.intellectual_rhtm_str, daysLivedLong, daysLivedUser);
            bindRhythmBar(context, 4, views, R.id.progressbar_3, R.id.progressbar_3_text, R.id.intuit_light_img, R.string.intuitive_rhtm_str, daysLivedLong, daysLivedUser);

        }
        Log.i("UpdateWidget", "UpdateWidget : Update RemoteViews, widgetId= " + widgetId + " UserName= " + daysLivedUser.name + " BirthdayText= " + birthdateText);

        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Returns every placed widget whose provider is the given class in this package. With none
     * placed the array is empty, so the update loops do nothing.
     */
    public static int[] getWidgetIds(Context context, Class<?> providerClass) {
        ComponentName thisWidget = new ComponentName(context.getPackageName(), providerClass.getName());
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        return appWidgetManager.getAppWidgetIds(thisWidget);
    }

}
