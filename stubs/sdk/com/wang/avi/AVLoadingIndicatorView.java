/*
 * Replacement for the AVLoadingIndicatorView library, which no registry serves here: a loading
 * spinner that can be hidden. It draws one look only, the platform's spinner, whatever indicator
 * is named.
 */
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setIndicator(String indicatorName) {
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
