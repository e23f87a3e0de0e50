package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's listener: a() reports a loaded ad, a(int) a failed load.
 */
public class a_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }
}
