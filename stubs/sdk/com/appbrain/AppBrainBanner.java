/*
 * Stand-in for the AppBrain SDK's banner view, which no registry serves here. There is no ad
 * network, so it requests nothing and tells its listener nothing.
 */
package com.appbrain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppBrainBanner extends FrameLayout {

    public AppBrainBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerListener(BannerListener bannerListener) {
    }
}
