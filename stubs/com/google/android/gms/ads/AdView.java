/*
 * Banner view reaching no network: loadAd reports success at once and never fails, unlike the
 * SDK's asynchronous load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK's banner view: no ad network is reached; loading a request shows a
 * plain placeholder banner and reports it loaded to the listener.
 */
public class AdView extends TextView {

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /** With no ad network there is nothing to restart. */
    public void resume() {
    }

    /** With no ad network there is nothing to stop. */
    public void pause() {
    }

    public void destroy() {
        listener = null;
    }
}
