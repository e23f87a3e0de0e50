/*
 * Drives the app's activities under Robolectric for the tests. start resolves an intent's
 * component to an activity class, runs it through setup and settle, and records its controller in
 * a shared map. startNext and openFromMenu feed start the intent an activity asked for, and
 * returnResult later uses the recorded controller of the parent. settle lets work posted by
 * background threads reach the UI before assertions, so every helper that changes state ends with
 * it.
 */
package com.fenteza.biorhythms.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.core.UserStorage;
import com.fenteza.biorhythms.lite.model.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts screens the way the app and Android do and lets queued work finish.
 */
public class AppTestSupport {

    /**
     * Keyed by the activity instance that start returned, so returnResult only works for parents
     * that were started through start.
     */
    private static final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the UI thread's queue until the app's worker threads have handed their work over. */
    public static void settle() {
        // Eight rounds of idling plus a 40 ms sleep give other threads about 320 ms to post their
        // work. The last idle runs whatever they posted during the final sleep. Work slower than
        // that lands after settle returns.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Months are zero-based: storeUser(name, 5, 1, 1990) appears on the main screen as 05.02.1990.
     */
    public static UserInfo storeUser(String name, int day, int month, int year) {
        UserInfo user = UserStorage.createNewUser(context());
        user.name = name;
        user.setBirthDate(day, month, year);
        UserStorage.saveUser(context(), user);
        return user;
    }

    /** The launcher activity from the manifest, through its whole start. */
    public static Activity startApp() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(launch);
    }

    /** Starts the activity an intent names, as Android does for startActivity. */
    public static Activity start(Intent intent) {
        try {
            // The intent must name a component. A class that cannot be loaded fails the test
            // through AssertionError.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the given one asked for last. */
    public static Activity startNext(Activity from) {
        // Peeking leaves the intent queued, so a later returnResult can still take it with
        // getNextStartedActivityForResult.
        return start(shadowOf(from).peekNextStartedActivity());
    }

    /**
     * Hands a finished child's result back to the activity that started it, which Android stopped
     * while the child was shown and starts again after the result.
     */
    public static void returnResult(Activity parent, Activity child) {
        ActivityController<? extends Activity> controller = controllers.get(parent);
        // Pausing and stopping before the result, then starting and resuming after it, follows the
        // order Android uses, so the parent receives the result while it is stopped.
        controller.pause().stop();
        Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        controller.start().resume();
        settle();
    }

    /** Opens the menu button's dropdown and picks the row at position. */
    public static Activity openFromMenu(Activity main, int position) {
        // The menu button view holds both the button and the spinner. Clicking first and then
        // selecting lets the spinner's listener start the chosen screen, which startNext then
        // launches.
        View menu = main.findViewById(R.id.menuButton);
        menu.findViewById(R.id.componentButton).performClick();
        ((android.widget.Spinner) menu.findViewById(R.id.spinner)).setSelection(position);
        settle();
        return startNext(main);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public static String text(View root, int id) {
        // Throws ClassCastException when the id does not belong to a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
