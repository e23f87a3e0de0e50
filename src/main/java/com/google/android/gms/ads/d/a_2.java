/*
 * Holds seven int constants with consecutive values in a nested static class; the file reads none
 * of them and has no methods.
 */
package com.google.android.gms.ads.d;

public final class a_2 {

    public static final class a_3 {
        public static final int s1 = 2131361972;
        public static final int s2 = 2131361973;
        public static final int s3 = 2131361974;
        public static final int s4 = 2131361975;
        public static final int s5 = 2131361976;
        public static final int s6 = 2131361977;
        public static final int s7 = 2131361978;
    }
}
