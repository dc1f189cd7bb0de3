/*
 * Stand-in for the AppBrain SDK's AppBrain, which no registry serves here. There is no ad
 * network: init only logs that it was asked.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {

    public static void init(Context context) {
        Log.i("AppBrain", "init asked");
    }
}
