/*
 * Stand-in for the Pandora ad SDK's banner view, which no registry serves here. There is no ad
 * network, so it shows nothing.
 */
package com.pandora.Banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ad extends FrameLayout {

    public ad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
