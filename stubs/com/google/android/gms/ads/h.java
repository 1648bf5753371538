/*
 * Stand-in for the ad service's interstitial ad, which can't be had here: nothing is fetched or
 * drawn. A load reports loaded on the main thread, or fails with a network error while the device
 * has no connection; showing a loaded ad reports opened, then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class h {

    private final Context context;
    private a_2 listener;
    private boolean loaded;

    public h(Context context) {
        this.context = context;
    }

    /** Sets the ad unit id; the stand-in serves every unit alike. */
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    if (listener != null) {
                        listener.a(2);
                    }
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }

    /** Tells whether an ad is loaded and not shown yet. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad, which the stand-in opens and closes at once. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.c();
            listener.d();
        }
    }
}
