/*
 * Offers static helpers that hand work to the main looper and open a link. execute always posts
 * through a new Handler bound to the main looper. runOnUi checks the calling thread's looper first
 * and falls back to execute. openUrl starts an ACTION_VIEW activity for the parsed URI and catches
 * any exception.
 */
package com.fenteza.biorhythms.lite.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the UI thread and opens links.
 */
public class BackgroundExecutor {

    /**
     * Posts the task to the UI thread, so it runs after the work now in progress there. Callable
     * from any thread.
     */
    public static void execute(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Runs the task at once when called on the UI thread, otherwise posts it there.
     */
    public static void runOnUi(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            execute(task);
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            // The new-task flag set below lets a non-activity context, such as the application,
            // start the activity; Android refuses that start without it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // As in AppUtils.openMarketPage, a failure such as no browser is only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
