/*
 * Exercises the main screen end to end through AppTestSupport. Users are stored first and the
 * launcher activity is started. Then buttons, graph taps, the date picker, the menus and the rate
 * and ad panels are driven while texts, bar values and stored state are checked. Each test first
 * clears the statically held current user, since MainApplication keeps it across tests in the same
 * process. Expected dates depend on today, so they are computed with the same formatter the screen
 * uses.
 */
package com.fenteza.biorhythms.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenteza.biorhythms.lite.core.AppUtils;
import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.model.UserInfo;
import com.fenteza.biorhythms.lite.ui.activity.CompareRhythmsActivity;
import com.fenteza.biorhythms.lite.ui.activity.InfoActivity;
import com.fenteza.biorhythms.lite.ui.activity.PreferencesActivity;
import com.fenteza.biorhythms.lite.ui.activity.SetDateActivity;
import com.fenteza.biorhythms.lite.ui.view.CustomAdView;
import com.fenteza.biorhythms.lite.ui.view.graph.RhythmsGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static com.fenteza.biorhythms.lite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void forgetCurrentUser() {
        MainApplication.setCurrentUser(null);
    }

    /**
     * Reads the graph view's private series list by reflection, so renaming that field fails here
     * with NoSuchFieldException.
     */
    private static int seriesCount(Activity main) throws Exception {
        Field series = RhythmsGraph.class.getDeclaredField("series");
        series.setAccessible(true);
        return ((List<?>) series.get(main.findViewById(R.id.graphview_layout))).size();
    }

    /**
     * Formats today shifted by offset days the way the date button shows it; today(-5) is five
     * days back.
     */
    private static String today(int offset) {
        Calendar day = GregorianCalendar.getInstance();
        day.add(Calendar.DATE, offset);
        return AppUtils.formatDayMonthYear(day.getTime());
    }

    private static void tapColumn(Activity main, int column) {
        View graph = main.findViewById(R.id.graphview_layout);
        // The graph is split into 15 equal columns and the touch lands in the middle of the chosen
        // one: for a 750 px wide graph, column 2 gives 50 × 2.5 = 125.
        float x = graph.getWidth() / 15f * (column + 0.5f);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, and the test relies on it alone to select the day.
        graph.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        settle();
    }

    @Test
    public void startShowsLastStoredUserWithBarsTextsAndChart() throws Exception {
        storeUser("Ann_Lee", 5, 1, 1990);
        Activity main = startApp();

        // The underscore in the stored name shows as a space, and birth month index 1 shows as 02.
        assertEquals("Ann Lee ( 05.02.1990 )", text(main, R.id.SelUser_button));
        // Expects the percent with two decimals, the raw value with four decimals in parentheses,
        // and an optional critical-day note.
        assertTrue(text(main, R.id.progressbar_0_text).matches("Physical: \\d+\\.\\d\\d% \\(-?\\d\\.\\d{4}\\)( critical day)?"));
        assertTrue(text(main, R.id.progressbar_3_text).startsWith("Intuitive: "));
        assertTrue(((ProgressBar) main.findViewById(R.id.progressbar_1)).getProgress() > 0);
        assertNotNull(((ImageView) main.findViewById(R.id.intel_light_img)).getDrawable());
        assertTrue(text(main, R.id.user_info_text).matches("Age: \\d+\\.\\d\\d years \\| Days lived: \\d+"));
        assertEquals(today(0), text(main, R.id.setDateButton));
        // the average bars and the four curves, 15 columns
        assertEquals(5, seriesCount(main));
        assertEquals(15, ((RhythmsGraph) main.findViewById(R.id.graphview_layout)).getRealPointsCnt());
    }

    @Test
    public void startWithoutUsersShowsDefaultPlaceholder() throws Exception {
        Activity main = startApp();

        assertEquals("Default ( " + AppUtils.formatDotDate(new java.util.Date()) + " )", text(main, R.id.SelUser_button));
        assertEquals(today(0), text(main, R.id.setDateButton));
        assertEquals(5, seriesCount(main));
        assertTrue(UserStorage.hasNoUsers(main));
    }

    @Test
    public void arrowsMoveTheWindowFifteenDaysAndSaveIt() throws Exception {
        storeUser("Bob", 1, 0, 1980);
        Activity main = startApp();

        // One press moves the selected day 15 days forward.
        click(main, R.id.MoveRight_button);
        assertEquals(today(15), text(main, R.id.setDateButton));
        Calendar start = GregorianCalendar.getInstance();
        // The stored current date is the window's first day, seven days before the selected one:
        // 15 − 7 = 8 days from today.
        start.add(Calendar.DATE, 15 - 7);
        UserInfo stored = UserStorage.loadUser(main, "Bob");
        assertEquals(start.get(Calendar.DAY_OF_MONTH), stored.currentDay);
        assertEquals(start.get(Calendar.MONTH), stored.currentMonth);

        click(main, R.id.MoveLeft_button);
        // Two presses back from +15 land at −15.
        click(main, R.id.MoveLeft_button);
        assertEquals(today(-15), text(main, R.id.setDateButton));
        assertEquals(5, seriesCount(main));
    }

    @Test
    public void moveBackStopsAtTheBirthDate() {
        Calendar birth = GregorianCalendar.getInstance();
        // Born ten days ago, so a 15-day step back would pass the birth date and is held at it
        // instead.
        birth.add(Calendar.DATE, -10);
        storeUser("Baby", birth.get(Calendar.DAY_OF_MONTH), birth.get(Calendar.MONTH), birth.get(Calendar.YEAR));
        Activity main = startApp();

        click(main, R.id.MoveLeft_button);

        assertEquals(AppUtils.formatDayMonthYear(birth.getTime()), text(main, R.id.setDateButton));
        // Days lived counts from birth to the selected day, so it is zero at the birth date.
        assertTrue(text(main, R.id.user_info_text).endsWith("Days lived: 0"));
    }

    @Test
    public void tapOnColumnSelectsThatDayAndRefreshReturnsToToday() throws Exception {
        storeUser("Cid", 3, 3, 1975);
        Activity main = startApp();
        String physicalToday = text(main, R.id.progressbar_0_text);

        tapColumn(main, 2);

        // the window starts 7 days before today, so column 2 is 5 days ago
        assertEquals(today(-5), text(main, R.id.setDateButton));
        assertNotEquals(physicalToday, text(main, R.id.progressbar_0_text));
        // The tapped column index is stored as the user's forecastDays.
        assertEquals(2, MainApplication.getCurrentUser().forecastDays);
        assertEquals(5, seriesCount(main));

        click(main, R.id.Refresh_button);
        assertEquals(today(0), text(main, R.id.setDateButton));
        // Refresh brings the bars back to exactly today's values.
        assertEquals(physicalToday, text(main, R.id.progressbar_0_text));
    }

    @Test
    public void dateTextOpensThePickerAndTheAcceptedDateIsSelected() {
        storeUser("Dee", 9, 8, 1988);
        Activity main = startApp();

        click(main, R.id.setDateButton);
        Activity picker = startNext(main);
        assertTrue(picker instanceof SetDateActivity);
        ((DatePicker) picker.findViewById(R.id.calcDatePicker)).updateDate(2030, 0, 20);
        click(picker, R.id.accept_button);
        // Accept finishes the picker before its result is handed back.
        assertTrue(picker.isFinishing());
        returnResult(main, picker);

        // Month 0 is January, the same date the picker was set to.
        Calendar picked = new GregorianCalendar(2030, 0, 20);
        assertEquals(AppUtils.formatDayMonthYear(picked.getTime()), text(main, R.id.setDateButton));
    }

    @Test
    public void pickerUnchangedOrCancelledKeepsTheDate() {
        storeUser("Eve", 9, 8, 1988);
        Activity main = startApp();
        tapColumn(main, 2);

        click(main, R.id.setDateButton);
        Activity picker = startNext(main);
        // Accepting without touching the picker keeps the day chosen by the tap, five days back.
        click(picker, R.id.accept_button);
        returnResult(main, picker);
        assertEquals(today(-5), text(main, R.id.setDateButton));

        click(main, R.id.setDateButton);
        picker = startNext(main);
        ((DatePicker) picker.findViewById(R.id.calcDatePicker)).updateDate(2031, 5, 1);
        // A changed date is dropped when the picker is cancelled.
        click(picker, R.id.cancel_button);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        returnResult(main, picker);
        assertEquals(today(-5), text(main, R.id.setDateButton));
    }

    @Test
    public void optionsMenuOpensHelpAndAbout() {
        Activity main = startApp();

        // Menu item ids 1 and 2 open the help and about screens.
        shadowOf(main).clickMenuItem(1);
        Activity help = startNext(main);
        assertTrue(help instanceof InfoActivity);
        // The help text names the 23-day physical period.
        assertTrue(text(help, R.id.algorithm_periods1_text).contains("23"));
        assertTrue(text(help, R.id.delete_user_text).length() > 0);

        shadowOf(main).clickMenuItem(2);
        Activity about = startNext(main);
        assertEquals("Version: 1.0", text(about, R.id.versionName_text));
        assertTrue(text(about, R.id.developers_text).startsWith("Developers"));
        // The privacy link goes out as an ACTION_VIEW intent whose data is the privacy_policy_link
        // string.
        click(about, R.id.privacyPolicyText);
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(about.getString(R.string.privacy_policy_link), link.getDataString());
    }

    @Test
    public void menuButtonOpensCompareAndSettings() {
        Activity main = startApp();
        assertTrue(openFromMenu(main, 1) instanceof CompareRhythmsActivity);
        assertTrue(openFromMenu(main, 2) instanceof PreferencesActivity);
    }

    private static void setLaunches(long count) {
        // Consumes the first run and stores count as the rate counter before the app is started.
        Context context = context();
        AppUtils.consumeFirstRun(context);
        AppUtils.saveRateCount(count, context);
    }

    @Test
    public void ratePanelShowsOnFifthLaunchAndCloseHidesIt() {
        setLaunches(3);
        // With the counter at 3, this start is treated as the fourth launch and the next one as
        // the fifth, the first to show the panel.
        Activity fourth = startApp();
        assertEquals(View.GONE, fourth.findViewById(R.id.rateView_Layout).getVisibility());

        Activity fifth = startApp();
        assertEquals(View.VISIBLE, fifth.findViewById(R.id.rateView_Layout).getVisibility());
        // Ads are switched off while the rate panel is shown.
        assertFalse(CustomAdView.getEnableAds());

        click(fifth, R.id.rateClose_button);
        assertEquals(View.GONE, fifth.findViewById(R.id.rateView_Layout).getVisibility());
        // Closing only hides the panel; rating stays enabled, unlike after OK.
        assertTrue(AppUtils.isRateEnabled(fifth));
    }

    @Test
    public void rateOkOpensStoreAndNeverTurnsThePanelOff() {
        setLaunches(4);
        Activity main = startApp();
        click(main, R.id.rateOk_button);

        // The store is opened through the application context, so the intent is read from the
        // application's shadow and not the activity's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.fenteza.biorhythms.lite", store.getDataString());
        assertFalse(AppUtils.isRateEnabled(main));
        assertEquals(View.GONE, main.findViewById(R.id.rateView_Layout).getVisibility());

        setLaunches(9);
        // Once OK has been pressed, the panel stays hidden even at a higher launch count.
        assertEquals(View.GONE, startApp().findViewById(R.id.rateView_Layout).getVisibility());
    }

    @Test
    public void adBannerShowsAndItsCloseButtonHidesAds() {
        Activity main = startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView_Layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.CloseAds_button).getVisibility());

        // Closing the banner also turns ads off globally through CustomAdView.
        click(main, R.id.CloseAds_button);

        assertEquals(View.GONE, main.findViewById(R.id.adView_Layout).getVisibility());
        assertFalse(CustomAdView.getEnableAds());
    }
}
