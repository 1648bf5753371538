/*
 * Stand-in for the ad service's rewarded video ad: the calls the game makes on it. Nothing in the
 * app creates one.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

public interface RewardedVideoAd {

    void destroy(Context context);

    void pause(Context context);

    void resume(Context context);
}
