/*
 * Covers the secondary screens reached from the main screen: predictions and sharing, rhythm
 * comparison between two users, the settings screen with theme, refresh-on-startup and privacy
 * link, and closing screens through their header buttons. Each test starts from the launcher with
 * AppTestSupport, follows the intent the current activity queued, and hands results back to the
 * parent the way Android does. The current user is cleared before each test because
 * MainApplication holds it statically.
 */
package com.fenteza.biorhythms.lite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.fenteza.biorhythms.lite.core.Theme;
import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.ui.activity.CompareRhythmsActivity;
import com.fenteza.biorhythms.lite.ui.activity.PredictionsActivity;
import com.fenteza.biorhythms.lite.ui.activity.PreferencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.fenteza.biorhythms.lite.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void forgetCurrentUser() {
        MainApplication.setCurrentUser(null);
    }

    private static int backgroundColor(View view) {
        // Assumes the view's background is a plain ColorDrawable; any other drawable fails the
        // cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void predictionShowsTheSelectedDayAndShares() {
        storeUser("Ann_Lee", 4, 2, 1991);
        Activity main = startApp();
        click(main, R.id.GetPrediction_button);
        Activity prediction = startNext(main);
        assertTrue(prediction instanceof PredictionsActivity);

        String html = text(prediction, R.id.prediction_text);
        // The text begins with the heading line, then the user name with the underscore shown as a
        // space.
        assertTrue(html, html.trim().startsWith("Prediction for\nAnn Lee on"));
        assertTrue(html, html.matches("(?s).*Physical:\\s+(positive|negative) period, \\s*\\d+ day of cycle.*"));
        assertTrue(html, html.matches("(?s).*Intuitive:.*\\d+ days lived, Overall: [\\d.]+%.*"));
        assertTrue(html, html.contains("High: ") || html.contains("Low: "));

        click(prediction, R.id.share_button);
        Intent chooser = shadowOf(prediction).getNextStartedActivity();
        // Share opens a chooser whose EXTRA_INTENT carries the ACTION_SEND intent with the subject
        // and text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).trim().startsWith("Prediction for\nAnn Lee on"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("days lived"));
    }

    @Test
    public void shareTappedBeforeThePredictionIsReadySendsIt() throws Exception {
        storeUser("Ann_Lee", 4, 2, 1991);
        Activity main = startApp();
        click(main, R.id.GetPrediction_button);
        // The static lock is read by reflection. Holding its monitor keeps the prediction thread
        // from producing its text.
        Field lock = PredictionsActivity.class.getDeclaredField("lock");
        lock.setAccessible(true);
        // a slow device: the prediction thread has not computed yet when share is tapped
        Activity prediction;
        synchronized (lock.get(null)) {
            prediction = startNext(main);
            // Share must still send the full prediction while the background thread is held up.
            click(prediction, R.id.share_button);
            Intent send = shadowOf(prediction).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).trim().startsWith("Prediction for\nAnn Lee on"));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("days lived"));
        }
        // the released thread shows its text in this test, not in the next one's setup
        for (int i = 0; i < 50 && text(prediction, R.id.prediction_text).isEmpty(); i++) {
            // Allows up to 50 settle rounds, each with about 320 ms of sleeping, before the check
            // below.
            settle();
        }
        assertTrue(text(prediction, R.id.prediction_text).contains("days lived"));
    }

    @Test
    public void compareStartsWithCurrentUserTwiceAndFollowsPicks() {
        storeUser("Ann", 4, 2, 1991);
        storeUser("Cy", 20, 7, 1979);
        Activity main = startApp();
        // The button text starts with the current user's name followed by a space.
        String current = text(main, R.id.SelUser_button).split(" ")[0];
        Activity compare = openFromMenu(main, 1);
        assertTrue(compare instanceof CompareRhythmsActivity);
        View overall = compare.findViewById(R.id.progressbar_4);
        assertTrue(text(compare, R.id.FirstUser_button).startsWith(current + " ( "));
        assertTrue(text(compare, R.id.SecondUser_button).startsWith(current + " ( "));
        // Comparing a user with itself gives full compatibility.
        assertEquals("Overall compatibility: 100.0%", text(overall, R.id.text));

        click(compare, R.id.FirstUser_button);
        Activity users = startNext(compare);
        ListView listView = users.findViewById(R.id.users_list);
        // The list shows Ann at 0 and Cy at 1, so this picks whichever of them is not the current
        // user.
        int other = current.equals("Ann") ? 1 : 0;
        listView.performItemClick(listView.getChildAt(other), other, other);
        // Only the first user changes; the second stays the current one.
        returnResult(compare, users);

        assertFalse(text(compare, R.id.FirstUser_button).startsWith(current));
        assertTrue(text(compare, R.id.SecondUser_button).startsWith(current));
        assertTrue(text(compare.findViewById(R.id.progressbar_0), R.id.text).matches("Physical: [\\d.]+%"));
        float sum = 0;
        for (int id : new int[] {R.id.progressbar_0, R.id.progressbar_1, R.id.progressbar_2, R.id.progressbar_3}) {
            String label = text(compare.findViewById(id), R.id.text);
            // Takes the number between ": " and the trailing percent sign, so "Physical: 87.5%"
            // gives 87.5.
            sum += Float.parseFloat(label.substring(label.indexOf(": ") + 2, label.length() - 1));
        }
        // The overall label is the average of the four labels, printed through double
        // concatenation.
        assertEquals("Overall compatibility: " + (sum / 4.0) + "%", text(overall, R.id.text));
        assertTrue(sum < 400);
        // The overall bar shows the average truncated to an int, so 87.9 gives 87.
        assertEquals((int) (sum / 4), ((ProgressBar) overall.findViewById(R.id.progressbar)).getProgress());
    }

    @Test
    public void settingsThemeIsStoredAppliedAndMainRebuildsWithIt() {
        Activity main = startApp();
        int dark = backgroundColor(main.findViewById(R.id.main_layout));
        Activity settings = openFromMenu(main, 2);
        assertTrue(settings instanceof PreferencesActivity);
        assertEquals("Dark", text(settings, R.id.button));

        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(2);
        // Position 2 is the light theme, as the checks below show. Settling lets the spinner's
        // listener store and apply it.
        settle();

        assertEquals(Theme.LIGHT, UserStorage.getCurrentTheme(settings));
        assertEquals("Light", text(settings, R.id.button));
        // The settings screen is recoloured at once, and the header's parent carries the
        // background.
        int light = backgroundColor((View) settings.findViewById(R.id.header).getParent());
        assertNotEquals(dark, light);

        click(settings, R.id.cancel_button);
        // Cancel still returns to main, which rebuilds with the stored light theme.
        returnResult(main, settings);
        assertEquals(light, backgroundColor(main.findViewById(R.id.main_layout)));
    }

    @Test
    public void refreshOnStartupBoxIsStoredAndObeyed() {
        storeUser("Ann", 4, 2, 1991);
        Activity main = startApp();
        Activity settings = openFromMenu(main, 2);
        CheckBox box = settings.findViewById(R.id.refreshOnStartup);
        // Refresh on startup starts out checked, and one click stores it as off.
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(UserStorage.isRefreshOnStartup(settings));

        click(main, R.id.MoveRight_button);
        String moved = text(main, R.id.setDateButton);
        // With the box off, a fresh start keeps the moved date instead of going back to today.
        assertEquals(moved, text(startApp(), R.id.setDateButton));
    }

    @Test
    public void privacyLinkOpensFromSettings() {
        Activity settings = openFromMenu(startApp(), 2);
        click(settings, R.id.privacyPolicyText);
        Intent link = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(settings.getString(R.string.privacy_policy_link), link.getDataString());
    }

    @Test
    public void headerBackAndCancelCloseWithoutResult() {
        storeUser("Ann", 4, 2, 1991);
        Activity main = startApp();
        click(main, R.id.GetPrediction_button);
        Activity prediction = startNext(main);
        // The back button finishes without setting a result, so the code stays RESULT_CANCELED.
        click(prediction, R.id.back_button);
        assertTrue(prediction.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(prediction).getResultCode());

        Activity compare = openFromMenu(main, 1);
        click(compare, R.id.cancel_button);
        assertTrue(compare.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(compare).getResultCode());
    }
}
