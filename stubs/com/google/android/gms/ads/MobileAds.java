/*
 * initialize does nothing here, unlike the SDK, which sets up its ad service.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK entry point: there is no ad service here to set up.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
