/*
 * Enumerates menu entries, each pairing a title string resource with an icon drawable resource,
 * and caches the title text so getTitle needs no Context.
 */
package com.fenteza.biorhythms.lite.core;

import com.fenteza.biorhythms.lite.MainApplication;
import com.fenteza.biorhythms.lite.R;

public enum MenuItem2 {
    EMPTY(R.string.themes_empty_name_str, 0),
    COMPARE(R.string.compatibility_title, R.drawable.compare_users),
    SETTINGS(R.string.preferences_title, R.drawable.settings_icon);

    private int iconRes = -1;
    private int titleRes = -1;
    private String title = "";

    private MenuItem2(int aTitleRes, int aIconRes) {
        iconRes = aIconRes;
        titleRes = aTitleRes;
        // The title is resolved while the enum constants are built, so
        // MainApplication.getInstance() must already return the application when the enum is first
        // used.
        loadTitle();
    }

    /**
     * An index outside 0..2, negatives included, makes the array access throw, and the catch
     * returns EMPTY; for example, fromIndex(5) gives EMPTY.
     */
    public static MenuItem2 fromIndex(int aIndex) {
        try {
            return values()[aIndex];
        } catch (Exception e) {
            return EMPTY;
        }
    }

    /**
     * Re-reads every cached title from resources so that later getTitle calls return the current
     * strings.
     */
    public static void reloadTitles() {
        for (MenuItem2 item : MenuItem2.values()) {
            item.loadTitle();
        }
    }

    public void loadTitle() {
        this.title = MainApplication.getInstance().getString(titleRes);
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

}
