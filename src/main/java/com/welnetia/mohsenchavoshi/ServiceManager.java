/*
 * Runs as a sticky background service that checks the audio web service once a day. It posts a
 * notification when more audios are listed than a stored count. Each start command sets the
 * service URL, then replaces the timer, and the timer task hands the URL to WebServiceManager
 * along with this service. notifyIfNewAudios compares a parsed response against the count in
 * shared preferences. onDestroy cancels the timer.
 */
package com.welnetia.mohsenchavoshi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceManager extends Service {

    String TAG = "ServiceManager";
    public String PREFS_NAME = "UpdateCheck";
    public String PREFS_UPDATE = "ChangeFlag";
    public SharedPreferences mPrefs;
    Timer timer;
    /**
     * In seconds: 60 × 60 × 24 = 86400, multiplied by 1000 below to give the daily period of
     * 86,400,000 ms.
     */
    long intervalTime = 60 * 60 * 24;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mPrefs = getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A sticky restart runs in a new process, where the splash has not published the URL.
        Statistics.URL_GET_AUDIOS = getString(R.string.WS_URL);
        startService();
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }

    private void startService() {
        // Each start command replaces the previous timer, so only one daily check runs.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // The first check runs at once (delay 0) on the timer's own thread, not the main thread.
        timer.scheduleAtFixedRate(new UpdateCheckTask(), 0, intervalTime * 1000);
    }

    public void notifyIfNewAudios(String response) {
        // With no stored value the count is 0, so any response listing at least one audio triggers
        // the notification.
        int storedCount = mPrefs.getInt(PREFS_UPDATE, 0);
        ArrayList<Audio> audios = JsonParser.jsonToAudios(response);
        if (audios.size() > storedCount) {
            generateNotification();
        }
    }

    private void generateNotification() {
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        final Notification notification = new Notification(icon, "new audios!", when);
        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.activity_notification);
        contentView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        contentView.setTextViewText(R.id.title, "فایل های صوتی جدید!");
        contentView.setTextViewText(R.id.text, "برای شنیدن فایل های صوتی جدید کلیک کنید!");
        notification.contentView = contentView;
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        notification.contentIntent = contentIntent;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // With the fixed id 1, a later notification replaces an earlier one still shown;
        // auto-cancel removes it when tapped, which opens MainActivity.
        mNotificationManager.notify(1, notification);
    }

    private class UpdateCheckTask extends TimerTask {

        @Override
        public void run() {
            new WebServiceManager(ServiceManager.this).execute(Statistics.URL_GET_AUDIOS);
        }
    }
}
