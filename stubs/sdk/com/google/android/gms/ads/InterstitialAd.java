/*
 * Stand-in for Google Mobile Ads' InterstitialAd, which no registry serves here. There is no ad
 * network: nothing loads, isLoaded answers false, and show only logs that it was asked.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.i("InterstitialAd", "show asked");
    }
}
