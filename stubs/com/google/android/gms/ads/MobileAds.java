package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK entry point: there is no ad service here, so it only records the app id.
 */
public class MobileAds {

    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
