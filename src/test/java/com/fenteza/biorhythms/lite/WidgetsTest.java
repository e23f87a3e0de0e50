/*
 * Robolectric tests of the two home-screen widgets, run through ShadowAppWidgetManager, which
 * turns each widget's RemoteViews into a real view tree that can be read by id. The helpers create
 * a widget and let its update run (addWidget), click a widget view and collect any activity it
 * starts (tap), send the broadcasts the system sends when a widget is removed (removeWidget), and
 * pick a row by its shown name (pickInList). The tests check what each widget shows, the daily
 * alarm, every tap target, the small widget's setup activity, and that removal forgets the user
 * that WidgetHelper stored for the widget id.
 */
package com.fenteza.biorhythms.lite;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenteza.biorhythms.lite.core.BiorhythmCalc;
import com.fenteza.biorhythms.lite.core.DateFormats;
import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.core.WidgetHelper;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.ui.activity.ListUsersActivity;
import com.fenteza.biorhythms.lite.ui.activity.MainActivity;
import com.fenteza.biorhythms.lite.ui.activity.PredictionsActivity;
import com.fenteza.biorhythms.lite.ui.activity.SmallWidgetSetupActivity;
import com.fenteza.biorhythms.lite.ui.activity.UserEditorActivity;
import com.fenteza.biorhythms.lite.ui.view.SmallWidgetProvider;
import com.fenteza.biorhythms.lite.ui.view.WidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static com.fenteza.biorhythms.lite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Before
    public void forgetCurrentUser() {
        // The current user is static on MainApplication, so it is reset before each test to keep
        // one test's pick out of the next.
        MainApplication.setCurrentUser(null);
    }

    private static ShadowAppWidgetManager host() {
        // The shadow of the app's AppWidgetManager acts as the widget host: it creates widgets and
        // renders their views.
        return shadowOf(AppWidgetManager.getInstance(context()));
    }

    private static int addWidget(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
        int id = host().createWidget(provider, layout);
        // The provider's update runs on creation, and settle comes before any view is read.
        settle();
        return id;
    }

    private static View widget(int id) {
        return host().getViewFor(id);
    }

    /** Taps a view of the widget; its PendingIntent goes out as the host sends it. */
    private static Intent tap(int id, int viewId) {
        widget(id).findViewById(viewId).performClick();
        settle();
        // getNextStartedActivity removes the intent from Robolectric's queue and returns null when
        // the tap started no activity, as with the prev and next buttons.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ShadowAlarmManager alarms() {
        // The shadow records scheduled alarms, so the tests can see the widget's daily refresh
        // being set and cancelled.
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** What the system sends when the user removes a widget, the last one also disabling. */
    private static void removeWidget(Class<?> provider, int id, boolean last) {
        // An explicit component sends each broadcast only to that provider, as the system does.
        ComponentName component = new ComponentName(context(), provider);
        context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(component).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // DISABLED is sent only when the last instance of the provider goes; the small widget test
        // removes without it.
        if (last) {
            context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(component));
        }
        settle();
    }

    /**
     * Rows are found by shown name, not by position, because which user a widget shows first is
     * not fixed by the tests; an absent name fails with an AssertionError.
     */
    private static Activity pickInList(Activity list, String name) {
        ListView listView = list.findViewById(R.id.users_list);
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (text(listView.getChildAt(i), R.id.UserName_text).equals(name)) {
                listView.performItemClick(listView.getChildAt(i), i, i);
                settle();
                return list;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void fullWidgetShowsLastUserTodayAndBarsAndSetsTheDailyAlarm() {
        storeUser("Ann_Lee", 4, 2, 1991);
        // With only one stored user, the last user is Ann_Lee, and the new widget shows that user.
        UserInfo last = UserStorage.getLastUser(context());
        int id = addWidget(WidgetProvider.class, R.layout.widget_layout);
        View view = widget(id);

        // The shown name is the display form, while the key checked at the end of the test keeps
        // its underscore.
        assertEquals(last.getDisplayName(), text(view, R.id.username_text));
        assertTrue(text(view, R.id.birthday_text).startsWith("Born: "));
        assertEquals("Days lived: " + BiorhythmCalc.daysSince(last.getBirthDate()), text(view, R.id.daysleft_text));
        Calendar today = GregorianCalendar.getInstance();
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), text(view, R.id.current_day_text));
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(view, R.id.current_year_text));
        // Only the length is checked, because the month abbreviation depends on the locale.
        assertEquals(3, text(view, R.id.current_month_text).length());
        // The pattern takes, for example, "Intellectual: 45.2% (-0.10) critical day" or
        // "Intellectual: 100% (1.00)": a signed value with one digit before the point and two
        // after, and an optional suffix.
        assertTrue(text(view, R.id.progressbar_2_text).matches("Intellectual: [\\d.]+% \\(-?\\d\\.\\d\\d\\)( critical day)?"));
        assertNotNull(((ImageView) view.findViewById(R.id.intuit_light_img)).getDrawable());
        assertEquals("Ann_Lee", WidgetHelper.loadUser(context(), id).name);

        // Tomorrow is rebuilt through makeDate from its day, month (zero-based) and year only, so
        // the expected trigger time depends on tomorrow's date and not on the time the test runs.
        Calendar midnight = GregorianCalendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight = BiorhythmCalc.makeDate(midnight.get(Calendar.DATE), midnight.get(Calendar.MONTH), midnight.get(Calendar.YEAR));
        assertEquals(midnight.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void fullWidgetChartAreaOpensMainWithItsUser() {
        // Two users are stored, so the test reads which one the widget shows instead of assuming
        // it.
        storeUser("Ann", 4, 2, 1991);
        storeUser("Bob", 1, 1, 1981);
        int id = addWidget(WidgetProvider.class, R.layout.widget_layout);
        String shown = text(widget(id), R.id.username_text);

        Intent intent = tap(id, R.id.biorhythms_layout);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        Activity main = start(intent);
        // The button text starts with the name, then " ( ", as in "Ann ( 04.03.1991 )", so main
        // opened with the widget's user.
        assertTrue(text(main, R.id.SelUser_button).startsWith(shown + " ( "));
    }

    @Test
    public void fullWidgetPrevNextStepThroughUsers() {
        // Three users are stored so that prev after next is not just another next: with three, a
        // second next would reach a third name, not the first.
        storeUser("Ann", 4, 2, 1991);
        storeUser("Bob", 1, 1, 1981);
        storeUser("Cy", 1, 1, 1971);
        int id = addWidget(WidgetProvider.class, R.layout.widget_layout);
        String first = text(widget(id), R.id.username_text);

        tap(id, R.id.next_user_button);
        String second = text(widget(id), R.id.username_text);
        assertNotEquals(first, second);
        // Stepping also stores the new user for this widget id, not only the label.
        assertEquals(second, WidgetHelper.loadUser(context(), id).name);

        tap(id, R.id.prev_user_button);
        assertEquals(first, text(widget(id), R.id.username_text));
    }

    @Test
    public void fullWidgetUserAreaPickBecomesTheWidgetsUser() {
        storeUser("Ann", 4, 2, 1991);
        storeUser("Bob", 1, 1, 1981);
        int id = addWidget(WidgetProvider.class, R.layout.widget_layout);
        // The pick is the user the widget is not showing, so a change can be seen.
        String other = text(widget(id), R.id.username_text).equals("Ann") ? "Bob" : "Ann";

        Activity list = start(tap(id, R.id.user_layout));
        assertTrue(list instanceof ListUsersActivity);
        pickInList(list, other);

        assertEquals(other, text(widget(id), R.id.username_text));
        assertEquals(other, WidgetHelper.loadUser(context(), id).name);
        // A date change redraws the widget, which must keep the picked user instead of going back
        // to the last user.
        context().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        settle();
        assertEquals(other, text(widget(id), R.id.username_text));
    }

    @Test
    public void fullWidgetAddMakesTheNewUserTheWidgetsUser() {
        storeUser("Ann", 4, 2, 1991);
        int id = addWidget(WidgetProvider.class, R.layout.widget_layout);

        Activity editor = start(tap(id, R.id.add_user_button));
        assertTrue(editor instanceof UserEditorActivity);
        ((EditText) editor.findViewById(R.id.username_text)).setText("Zoe Ray");
        // No result is handed back here, so the widget's new user comes from the editor's accept
        // alone.
        click(editor, R.id.accept_button);

        assertEquals("Zoe Ray", text(widget(id), R.id.username_text));
        // The widget keeps the storage key, with the underscore, while it shows the name with a
        // space.
        assertEquals("Zoe_Ray", WidgetHelper.loadUser(context(), id).name);
    }

    @Test
    public void fullWidgetCalendarRefreshesAndRemovingTheLastCancelsTheAlarm() {
        storeUser("Ann", 4, 2, 1991);
        int id = addWidget(WidgetProvider.class, R.layout.widget_layout);

        // The calendar tap redraws today's date and leaves exactly one alarm, so refreshing adds
        // no second one.
        tap(id, R.id.calendar_layout);
        assertEquals(String.valueOf(GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH)), text(widget(id), R.id.current_day_text));
        assertEquals(1, alarms().getScheduledAlarms().size());

        // Removing the last full widget sends DELETED and then DISABLED; the user stored for the
        // id is forgotten and the alarm is cancelled.
        removeWidget(WidgetProvider.class, id, true);
        assertNull(WidgetHelper.loadUser(context(), id));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void smallWidgetShowsValuesAndOpensPredictions() {
        storeUser("Ann_Lee", 4, 2, 1991);
        int id = addWidget(SmallWidgetProvider.class, R.layout.small_widget_layout);
        View view = widget(id);

        // The small widget also shows the key "Ann_Lee" with a space.
        assertEquals("Ann Lee", text(view, R.id.userName));
        assertEquals(DateFormats.dateFormat.format(new java.util.Date()), text(view, R.id.currentDate));
        UserInfo user = UserStorage.loadUser(context(), "Ann_Lee");
        long days = BiorhythmCalc.daysSince(user.getBirthDate());
        // Each row pairs the rhythm number passed to computeRhythm with that rhythm's value,
        // warning and arrow views.
        int[][] ids = {
                {1, R.id.physicalRhythmValue, R.id.physicalRhythmWarning, R.id.physicalRhythmArrow},
                {4, R.id.intuitiveRhythmValue, R.id.intuitiveRhythmWarning, R.id.intuitiveRhythmArrow}};
        for (int[] rhythm : ids) {
            com.fenteza.biorhythms.lite.core.ViewSettings expected = BiorhythmCalc.computeRhythm(days, rhythm[0], false);
            // "%2.0f" rounds to a whole percent and pads it to two characters: a value of 0.437
            // gives "44", 0.05 gives " 5", and -0.5 gives "-50".
            assertEquals(String.format("%2.0f", expected.value * 100.0F), text(view, rhythm[1]));
            // The warning is GONE on other days, not INVISIBLE, so it takes up no space.
            assertEquals(expected.critical ? View.VISIBLE : View.GONE, view.findViewById(rhythm[2]).getVisibility());
            assertNotNull(((ImageView) view.findViewById(rhythm[3])).getDrawable());
        }

        // The small widget's whole layout is one tap target that opens the predictions screen, and
        // that screen names the user in its text.
        Intent intent = tap(id, R.id.widget_main_layout);
        Activity prediction = start(intent);
        assertTrue(prediction instanceof PredictionsActivity);
        assertTrue(text(prediction, R.id.prediction_text).contains("Ann Lee"));
    }

    @Test
    public void smallWidgetSetupPicksItsUserAndRemovalForgetsIt() {
        storeUser("Ann", 4, 2, 1991);
        storeUser("Bob", 1, 1, 1981);
        int id = addWidget(SmallWidgetProvider.class, R.layout.small_widget_layout);
        String other = text(widget(id), R.id.userName).equals("Ann") ? "Bob" : "Ann";

        // The configure intent is built as a launcher would build it, with the new widget's id as
        // an extra.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(context(), SmallWidgetSetupActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity setup = start(configure);
        pickInList(setup, other);

        // The setup must finish with RESULT_OK and give back the same widget id; Android drops a
        // widget whose configure activity does not return RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals(id, shadowOf(setup).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(other, text(widget(id), R.id.userName));
        assertEquals(other, WidgetHelper.loadUser(context(), id).name);

        // This removal sends only DELETED, and the user stored for the id is still forgotten.
        removeWidget(SmallWidgetProvider.class, id, false);
        assertNull(WidgetHelper.loadUser(context(), id));
    }
}
