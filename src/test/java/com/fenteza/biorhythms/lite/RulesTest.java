/*
 * Checks the calculation and storage rules directly, without starting screens. The covered rules
 * are day differences, age, rhythm values and critical days, cycle percentages, prediction notes,
 * the stored user string, sorting, theme storage, previous and next user stepping, and widget user
 * state. Dates are built through BiorhythmCalc.makeDate with zero-based months. The Robolectric
 * runner supplies the context that storage and prediction text need.
 */
package com.fenteza.biorhythms.lite;

import android.content.Context;
import android.os.Bundle;

import com.fenteza.biorhythms.lite.core.BiorhythmCalc;
import com.fenteza.biorhythms.lite.core.Theme;
import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.core.ViewSettings;
import com.fenteza.biorhythms.lite.core.WidgetHelper;
import com.fenteza.biorhythms.lite.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.fenteza.biorhythms.lite.AppTestSupport.*;
import static org.junit.Assert.*;

/** The rules the jobs rest on: rhythm arithmetic, prediction notes, stored formats, stepping. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static Calendar date(int day, int month, int year) {
        return BiorhythmCalc.makeDate(day, month, year);
    }

    @Test
    public void daysBetweenKeepsOrCoversTheSign() {
        // Month index 2 is March and 1 is February. 2020 is a leap year, so the gap is 29 days,
        // and it is positive when the later date comes first.
        assertEquals(29, BiorhythmCalc.daysBetween(date(1, 2, 2020), date(1, 1, 2020), false));
        assertEquals(-29, BiorhythmCalc.daysBetween(date(1, 1, 2020), date(1, 2, 2020), false));
        // With the flag set to true the absolute gap is returned, whatever the order.
        assertEquals(29, BiorhythmCalc.daysBetween(date(1, 1, 2020), date(1, 2, 2020), true));
    }

    /**
     * Month 0 is January and 2 is March: from 1 January 2001 to 15 March 2011 is ten full years
     * plus 0.2.
     */
    @Test
    public void ageAddsTheShareOfTheYearSinceTheLastBirthday() {
        // 73 of 365 days after the birthday, and 184 of 365 before it
        assertEquals(10.2f, BiorhythmCalc.ageInYears(date(1, 0, 2001), date(15, 2, 2011)), 0.0001f);
        // Birth on 1 July 2000, day 1 January 2010: nine full years, with the last birthday on 1
        // July 2009.
        assertEquals(9f + 184f / 365f, BiorhythmCalc.ageInYears(date(1, 6, 2000), date(1, 0, 2010)), 0.0001f);
    }

    @Test
    public void computeRhythmMarksCrossingsPeaksAndDayOfCycle() {
        // whole-day physical period 23: the curve falls through zero at day 11.5
        ViewSettings crossing = BiorhythmCalc.computeRhythm(11, 1, false);
        assertTrue(crossing.critical);
        assertFalse(crossing.rising);
        assertEquals(11, crossing.dayOfCycle);
        // At the crossing the value is zero, which the percent scale puts at 50.
        assertEquals(50f, crossing.percent, 0.01f);

        ViewSettings high = BiorhythmCalc.computeRhythm(4, 1, false);
        assertFalse(high.critical);
        assertTrue(high.positive);
        assertTrue(high.rising);
        // Percent maps the value range −1..1 onto 0..100, so a value of 0.9 gives 95.
        assertEquals((high.value + 1) * 50, high.percent, 0.0001f);
        assertTrue(high.percent > 90);
    }

    @Test
    public void cyclePercentReadsTheTableAtTheHundredthOfTheCycle() {
        // 30 days, period 23: 30 hundredths into the second cycle
        assertEquals(36f, BiorhythmCalc.cyclePercentAt(date(1, 0, 2020), date(31, 0, 2020), 23f), 0f);
        // Zero days in reads 100.
        assertEquals(100f, BiorhythmCalc.cyclePercentAt(date(1, 0, 2020), date(1, 0, 2020), 23f), 0f);
    }

    private static ViewSettings rhythm(float percent, boolean critical) {
        ViewSettings settings = new ViewSettings();
        settings.percent = percent;
        // Keeps value consistent with percent: 95 gives 0.9 and 20 gives −0.6. Positive means
        // above 50.
        settings.value = percent / 50 - 1;
        settings.positive = percent > 50;
        settings.critical = critical;
        return settings;
    }

    @Test
    public void predictionTakesTheSignTextAndTripleNotesReplaceSingleOnes() {
        Context context = context();
        String triple = BiorhythmCalc.buildPredictionHtml(context, 100, "Ann", date(1, 0, 2020), 70,
                rhythm(95, false), rhythm(95, false), rhythm(95, false), rhythm(20, false), 3);
        // With three rhythms high, a triple note replaces the single maximum notes.
        assertTrue(triple.contains("High: physical, emotional, intellectual. Low: intuitive."));
        assertTrue(triple.contains("Triple maximum:"));
        assertFalse(triple.contains("Maximum:"));

        String single = BiorhythmCalc.buildPredictionHtml(context, 100, "Ann", date(1, 0, 2020), 50,
                rhythm(5, false), rhythm(40, true), rhythm(60, false), rhythm(95, false), 3);
        // A rhythm at 40 counts as low. The 5 and 95 rhythms get single minimum and maximum notes,
        // and the critical flag gets its own note.
        assertTrue(single.contains("High: intellectual, intuitive. Low: physical, emotional."));
        assertTrue(single.contains("Minimum: </font>physical rhythm"));
        assertTrue(single.contains("Maximum: </font>intuitive rhythm"));
        assertTrue(single.contains("Critical day: </font>emotional rhythm"));
        assertFalse(single.contains("Triple"));
    }

    @Test
    public void storedUserFormatRoundTripsAndBrokenEntriesAreSkipped() {
        UserInfo user = new UserInfo();
        user.name = "Ann";
        user.setBirthDate(5, 2, 1990);
        user.setCurrentDate(1, 0, 2020);
        user.showPhysical = user.showEmotional = user.showIntellectual = user.showIntuitive = true;
        UserStorage.saveUser(context(), user);

        // Stored under the user's name in the user_list preferences, as semicolon-separated birth
        // day, month and year, current day, month and year, then five booleans.
        assertEquals("5;2;1990;1;0;2020;false;true;true;true;true",
                context().getSharedPreferences("user_list", Context.MODE_PRIVATE).getString("Ann", ""));
        UserInfo loaded = UserStorage.loadUser(context(), "Ann");
        assertEquals(1990, loaded.birthYear);
        assertEquals(2, loaded.birthMonth);
        assertEquals(1, loaded.currentDay);

        context().getSharedPreferences("user_list", Context.MODE_PRIVATE).edit().putString("Bad", "1;2;3").commit();
        // An entry with too few fields and a name that is not stored both load as null.
        assertNull(UserStorage.loadUser(context(), "Bad"));
        assertNull(UserStorage.loadUser(context(), "Nobody"));
    }

    @Test
    public void usersSortByNameAndThemeIsStoredByName() {
        storeUser("bea", 1, 0, 2000);
        storeUser("Zed", 1, 0, 2000);
        storeUser("Amy", 1, 0, 2000);
        List<UserInfo> users = new ArrayList<>();
        UserStorage.loadAllUsers(context(), users);
        UserStorage.sortUsers(users);
        assertEquals("Amy", users.get(0).name);
        assertEquals("Zed", users.get(1).name);
        // The order is case-sensitive: uppercase names sort before lowercase ones, so bea comes
        // after Zed.
        assertEquals("bea", users.get(2).name);

        // With no stored theme, the dark one is returned.
        assertEquals(Theme.DARK, UserStorage.getCurrentTheme(context()));
        UserStorage.saveCurrentTheme(context(), Theme.LIGHT);
        assertEquals(Theme.LIGHT, UserStorage.getCurrentTheme(context()));
    }

    @Test
    public void previousAndNextWrapAroundAndWidgetsStepWithThem() {
        storeUser("Ann", 1, 0, 2000);
        storeUser("Bob", 1, 0, 2000);
        storeUser("Cy", 1, 0, 2000);
        UserInfo last = UserStorage.getLastUser(context());
        UserInfo next = UserStorage.getNextUser(context(), last);
        assertNotEquals(last.name, next.name);
        assertEquals(last.name, UserStorage.getPreviousUser(context(), next).name);
        UserInfo third = UserStorage.getNextUser(context(), next);
        // With three users, three steps forward come back to the starting user.
        assertEquals(last.name, UserStorage.getNextUser(context(), third).name);

        // a widget without a user gets the last one; an unknown command keeps it
        assertEquals(last.name, WidgetHelper.advanceUser(context(), 7, null).name);
        assertEquals(last.name, WidgetHelper.loadUser(context(), 7).name);
        assertEquals(next.name, WidgetHelper.advanceUser(context(), 7, "com.fenteza.biorhythms.lite.NEXT_BUTTON_PRESSED").name);
        // The full NEXT_BUTTON_PRESSED action moves the widget on to the next user; any other
        // command keeps the current one.
        assertEquals(next.name, WidgetHelper.advanceUser(context(), 7, "other").name);
        WidgetHelper.removeUser(context(), 7);
        // After removal the widget has no user again.
        assertNull(WidgetHelper.loadUser(context(), 7));
    }

    @Test
    public void widgetBundleCarriesTheUserWithPrecision() {
        UserInfo user = new UserInfo();
        user.name = "Ann";
        user.setBirthDate(5, 2, 1990);
        user.setCurrentDate(9, 10, 2026);
        user.forecastDays = 3;
        user.usePrecision = true;

        // The round trip must keep name, dates, forecast days and the precision flag, the fields
        // checked below.
        Bundle bundle = WidgetHelper.userToBundle(user);
        UserInfo back = WidgetHelper.userFromBundle(bundle);

        assertEquals("Ann", back.name);
        assertEquals(1990, back.birthYear);
        assertEquals(10, back.currentMonth);
        assertEquals(3, back.forecastDays);
        assertTrue(back.usePrecision);
    }
}
