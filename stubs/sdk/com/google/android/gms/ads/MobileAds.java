/*
 * Stand-in for Google Mobile Ads' MobileAds, which no registry serves here. There is no ad
 * network: initialize only logs that it was asked.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialize asked for " + appId);
    }
}
