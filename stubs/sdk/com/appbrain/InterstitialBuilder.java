/*
 * Stand-in for the AppBrain SDK's InterstitialBuilder, which no registry serves here. There is no
 * ad network: preload fetches nothing, and show only logs that it was asked.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class InterstitialBuilder {

    private AdId adId;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        this.adId = adId;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        return this;
    }

    public boolean show(Context context) {
        Log.i("InterstitialBuilder", "show asked for " + adId);
        return false;
    }
}
