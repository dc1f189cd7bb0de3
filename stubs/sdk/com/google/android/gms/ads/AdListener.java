/*
 * Stand-in for Google Mobile Ads' AdListener, which no registry serves here: the callbacks that
 * the app overrides, each doing nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
