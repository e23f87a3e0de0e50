package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK's banner view: no ad network is reached; loading a request shows a
 * plain placeholder banner and reports it loaded to the listener.
 */
public class AdView extends TextView {

    private a_2 listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(a_2 adListener) {
        listener = adListener;
    }

    /** Loads the request. */
    public void a(c_2 request) {
        if (listener != null) {
            listener.a();
        }
    }

    /** Resumes; with no ad network there is nothing to restart. */
    public void a() {
    }

    /** Pauses; with no ad network there is nothing to stop. */
    public void b() {
    }

    /** Destroys. */
    public void c() {
        listener = null;
    }
}
