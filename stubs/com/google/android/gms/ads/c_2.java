/*
 * Stand-in for the ad service's ad request and its builder; the stand-in ad needs nothing from it.
 */
package com.google.android.gms.ads;

public final class c_2 {

    private c_2() {
    }

    public static final class a_2 {

        /** Adds a test device. */
        public a_2 b(String deviceId) {
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2();
        }
    }
}
