/*
 * Stand-in for the AppBrain SDK's BannerListener, which no registry serves here.
 */
package com.appbrain;

public interface BannerListener {

    void onAdRequestDone(boolean filled);

    void onClick();
}
