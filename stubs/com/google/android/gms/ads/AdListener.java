/*
 * Callbacks that do nothing unless a subclass overrides them.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener: onAdLoaded reports a loaded ad, onAdFailedToLoad a failed
 * load.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
