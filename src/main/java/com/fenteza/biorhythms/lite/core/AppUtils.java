/*
 * Static helpers for the screens: dp-to-pixel conversion, locale date strings, list entries built
 * from the Theme and MenuItem2 enums, and a few flags kept in one private SharedPreferences file.
 * The first-run, rate-count and rate-enabled helpers all read and write that same file, so a value
 * saved by one is what the matching getter returns. The market and share helpers start other apps
 * and catch the failure when no app can handle the intent.
 */
package com.fenteza.biorhythms.lite.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.fenteza.biorhythms.lite.model.ThemedUser;
import com.fenteza.biorhythms.lite.model.UserBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils implements DateFormats{

    /**
     * Every preference helper here opens this file with MODE_PRIVATE, so they all share one
     * key-value store.
     */
    private static final String SETTINGS_NAME = "settings";
    private static final String FIRST_RUN_KEY = "first_run";
    private static final String RATE_COUNT_KEY = "rate_count";
    private static final String RATE_ENABLED_KEY = "rate_enabled";
    /**
     * Added before the int cast in dpToPxInt so a positive value rounds to the nearest pixel
     * instead of being cut. Being public and non-final, a change here affects every later call.
     */
    public static float pixelOffset = 0.5f;

    public static float dpToPx(float dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // At density 1.5, 10 dp gives 15 px; 3 dp gives 4.5 px, which dpToPxInt makes 5.
        float px = dp * (displayMetrics.density);
        return px;
    }

    /**
     * A negative dp still truncates toward zero after the offset: -4.5 + 0.5 gives -4.
     */
    public static int dpToPxInt(int dp, Context context) {
        return (int) (dpToPx(dp, context) + pixelOffset);
    }

    /**
     * Builds the same single item that allThemeItems builds for each theme.
     */
    public static ThemedUser toThemeItem(Theme theme) {
        ThemedUser item = new ThemedUser();
        item.setTheme(theme);
        return item;
    }

    /**
     * A new formatter is made on each call; digits follow the default locale.
     */
    public static String formatDotDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * One ThemedUser per Theme constant, in the enum's declaration order.
     */
    public static List<UserBase> allThemeItems() {
        Theme[] themes = Theme.values();
        List<UserBase> result = new ArrayList<>();
        for (Theme theme: themes) {
            ThemedUser themeItem = new ThemedUser();
            themeItem.setTheme(theme);
            result.add(themeItem);
        }
        return result;
    }

    public static void saveRateCount(long messageCount, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(RATE_COUNT_KEY, messageCount);
        // commit writes synchronously, so a getRateCount call right after sees the new value. Any
        // earlier count is overwritten.
        editor.commit();
    }

    public static void openMarketPage(Context context, String packageName) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // Needed when context is not an Activity, because starting an activity from such a
            // context requires a new task.
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void shareText(Context context, String shareSubject, String shareText) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        try {
            // A chooser is shown even when only one app can take the text. If no app handles it,
            // the exception is ignored.
            context.startActivity(Intent.createChooser(sendIntent, "Share"));
        } catch (ActivityNotFoundException ex) {

        }
    }

    public static void saveRateEnabled(boolean enabled, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS_NAME, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(RATE_ENABLED_KEY, enabled);
        editor.commit();
    }

    /**
     * Returns true only on the first call for the stored file, writing false so every later call
     * returns false.
     */
    public static boolean consumeFirstRun(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS_NAME, context.MODE_PRIVATE);
        boolean firstRun = sharedPreferences.getBoolean(FIRST_RUN_KEY, true);

        if(firstRun) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(FIRST_RUN_KEY, false);
            editor.commit();
        }
        return firstRun;
    }

    public static long getRateCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS_NAME, context.MODE_PRIVATE);
        // Returns 0 until saveRateCount has stored a value.
        return sharedPreferences.getLong(RATE_COUNT_KEY, 0);
    }

    public static String formatDayMonthYear(Date date) {
        // MMM gives the month abbreviation in the default locale's language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        return dateFormat.format(date);
    }


    public static List<UserBase> allMenuItems() {
        // Called before values() so the getTitle calls below read titles after they are reloaded.
        MenuItem2.reloadTitles();

        MenuItem2[] menuItems = MenuItem2.values();
        List<UserBase> result = new ArrayList<>();
        for (MenuItem2 menuItem: menuItems) {
            UserBase item = new UserBase();
            // The index is the enum ordinal, so reordering MenuItem2 constants changes the indexes
            // in the list.
            item.setIndex(menuItem.ordinal());
            item.setName(menuItem.getTitle());
            item.setIconRes(menuItem.getIconRes());
            result.add(item);
        }
        return result;
    }

    public static boolean isRateEnabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS_NAME, context.MODE_PRIVATE);
        // A missing key is first stored as true, so the first call returns true and rating stays
        // on until saveRateEnabled(false) is called.
        if(!sharedPreferences.contains(RATE_ENABLED_KEY)) {
            saveRateEnabled(true, context);
        }
        return sharedPreferences.getBoolean(RATE_ENABLED_KEY, false);
    }
}
