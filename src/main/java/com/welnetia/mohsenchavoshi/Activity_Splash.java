/*
 * Shows the splash screen, makes sure storage writes are allowed, then fills in shared settings
 * and opens MainActivity. On API 22 and below it goes straight to launchApp; on API 23 and up it
 * first asks for WRITE_EXTERNAL_STORAGE, and onRequestPermissionsResult runs the same launch path
 * once the permission is granted. launchApp must finish before any DatabaseAdapter is built,
 * because it sets the static database name, storage root and service URL. MainActivity is opened
 * after two chained 3000 ms delays on the shared handler.
 */
package com.welnetia.mohsenchavoshi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.pandora.Pandora;

import java.io.File;

public class Activity_Splash extends Activity {

    /**
     * Set just before the launch path starts; the runnable in startMainActivity starts and
     * finishes through it, so it must be non-null by then.
     */
    Activity activity;
    Handler handler;
    String TAG = "SplashActivity";
    private static final int PERMISSION_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAdvertisement();
        setContentView(R.layout.activity_splash);

        // Up to API 22 permissions are granted at install time, so no runtime request is needed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            activity = this;
            launchApp();

            // The delayed call below and startMainActivity both post on this field.
            handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startMainActivity();
                }
            }, 3000);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The launch waits for the user's answer, which arrives in onRequestPermissionsResult.
            requestPermission();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array means the request was interrupted; then nothing is
                // launched and nothing further happens here.
                if (grantResults.length > 0) {

                    // Only one permission was requested, so index 0 holds its result.
                    boolean storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (storageAccepted) {
                        activity = this;
                        launchApp();
                        handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                startMainActivity();
                            }
                        }, 3000);
                    } else {

                        Toast.makeText(getApplicationContext(), "برنامه دسترسی لازم را ندارد.", Toast.LENGTH_LONG).show();
                        finishAffinity();

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale dialog appears only when the system says an
                            // explanation should be shown, typically after an earlier denial
                            // without "don't ask again"; its OK button repeats the request with
                            // the same code, so the answer comes back to this method.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("شما به این دسترسی برای استفاده از این برنامه لازم دارید ، لطفا این دسترسی را بدهید.",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            PERMISSION_REQUEST_CODE);
                                            }
                                        });
                            }
                        }

                    }
                }
                break;
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Publishes start-up settings into statics read elsewhere: the storage root from
     * ApplicationContexts, plus the web service URL and the database file name from string
     * resources. mkdir creates only the last folder, under the external storage root. Any
     * exception is logged and the launch continues.
     */
    private void launchApp() {
        try {
            String rootStr = ApplicationContexts.mPath;
            Statistics.ROOT = rootStr;
            File root = ApplicationContexts.mFile;
            if (!root.exists()) {
                root.mkdir();
            }
            Statistics.URL_GET_AUDIOS = getString(R.string.WS_URL);
            DatabaseAdapter.DATABASE_NAME = getString(R.string.db_name);
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
        }
    }


    /**
     * Adds a second 3000 ms wait on top of the one that called it, so MainActivity opens about
     * 6000 ms after launch; finishing the splash keeps it off the back stack.
     */
    private void startMainActivity() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }, 3000);
    }

    private void setAdvertisement() {
        Pandora.create(this, "identity").active_end_splash().active_middle_splash().active_app_list().active_banner();
    }
}
