/*
 * Runs once per process before any activity or service: keeps a static reference to itself, fixes
 * the storage folder path and File that launchApp later creates, and initializes the MobileAds and
 * AppBrain SDKs.
 */
package com.welnetia.mohsenchavoshi;

import android.app.Application;
import android.os.Environment;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.MobileAds;

import java.io.File;

public class ApplicationContexts extends Application {

    public static ApplicationContexts GlobalContext = null;
    public static File mFile;
    public static String mPath;

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalContext = this;
        ApplicationContexts.mPath = Environment.getExternalStorageDirectory() + "/.myDir1";
        ApplicationContexts.mFile = new File(ApplicationContexts.mPath);
        MobileAds.initialize(this, getResources().getString(R.string.admob_appid));
        AppBrain.init(this);
    }

}
