/*
 * Stand-in for the Pandora ad SDK, which no registry serves here. There is no ad network: the
 * ready checks answer false, and each display call only logs that it was asked.
 */
package com.pandora;

import android.app.Activity;
import android.util.Log;

public class Pandora {

    static String TAG = "Pandora";
    private static Pandora instance;

    public static Pandora create(Activity activity, String identity) {
        instance = new Pandora();
        return instance;
    }

    public static Pandora get() {
        return instance;
    }

    public Pandora active_end_splash() {
        return this;
    }

    public Pandora active_middle_splash() {
        return this;
    }

    public Pandora active_app_list() {
        return this;
    }

    public Pandora active_banner() {
        return this;
    }

    public boolean is_Banner_Code_Ready() {
        return false;
    }

    public boolean is_ApplistStatus_Ready() {
        return false;
    }

    public boolean get_ApplistStatus() {
        return false;
    }

    public boolean is_SpacialApplist_Ready() {
        return false;
    }

    public boolean get_spacialApplist() {
        return false;
    }

    public void displayAppList() {
        Log.i(TAG, "displayAppList asked");
    }

    public void displayEndSplash() {
        Log.i(TAG, "displayEndSplash asked");
    }
}
