/*
 * Stand-in for the ad service's listener base class: a() loaded, a(int) failed to load, b() left
 * the app, c() opened, d() closed. The app overrides what it needs.
 */
package com.google.android.gms.ads;

public abstract class a_2 {

    public void a() {
    }

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
