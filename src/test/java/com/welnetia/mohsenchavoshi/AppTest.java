/*
 * Drives the app under Robolectric from its launcher, through AppHost, against a local HTTP
 * service that the rule starts for each test with the two audios Bell and Chime. Each test checks
 * what a user or the system would see: toasts, dialogs, started intents, view visibility, the
 * player's state, notifications and live timer threads. Calls that show nothing on screen are
 * checked through ShadowLog lines, and the daily check service is built directly with Robolectric.
 */
package com.welnetia.mohsenchavoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

/** The denied storage prompt, toolbar, banners, Back and the daily check, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Before each test this writes Bell.mp3 and Chime.mp3 into a new temporary folder and serves
     * it; afterwards it stops the server and deletes the folder, so every test starts from the
     * same list.
     */
    @Rule
    public AppHost.Service service = new AppHost.Service();

    /** Taps the toolbar button that shows this word. */
    private static void tapButton(MainActivity main, String word) {
        // findViewsWithText searches the whole decor view, toolbar included, for text containing
        // the word; the first match is clicked, and with no match get(0) throws and fails the
        // test.
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Matches by prefix, so a line that adds detail after the expected message still counts.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void deniedStorageClosesTheAppAndAsksAgainWhereARationaleApplies() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // The first prompt is taken and denied inside startSplash; with no rationale the splash
        // shows a toast and finishes without a dialog.
        ActivityController<Activity_Splash> splash = AppHost.startSplash(false);
        assertEquals("برنامه دسترسی لازم را ندارد.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.get().isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once the package manager reports that a rationale applies to storage, a denial is
        // expected to open a dialog instead of closing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        splash = AppHost.startSplash(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // startSplash already took the first prompt off the started-activity queue, so the next
        // one is the repeated request for the same permission.
        Intent prompt = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        assertEquals(storage, prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);
    }

    @Test
    public void shareAndPrivacyButtonsStartTheirIntents() {
        MainActivity main = AppHost.launch().get();
        tapButton(main, "اشتراک");
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text must match exactly: the share_message string, a blank line, the store link and
        // one more blank line.
        assertEquals(main.getString(R.string.share_message) + "\n\n"
                        + "https://play.google.com/store/apps/details?id=com.welnetia.mohsenchavoshi\n\n",
                share.getStringExtra(Intent.EXTRA_TEXT));
        tapButton(main, "حریم خصوصی");
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(main.getString(R.string.privacy_link)), privacy.getData());
    }

    @Test
    public void bannerFallsBackToAppBrainAndTheAdAndAppsButtonsAskTheirSdks() {
        MainActivity main = AppHost.launch().get();
        // After launch the first banner is expected to be gone and the second banner with its logo
        // visible, while the last banner view stays gone.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.appbrain).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ads_logo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pandora_banner).getVisibility());
        tapButton(main, "تبلیغ");
        assertTrue(logged("InterstitialBuilder", "show asked"));
        tapButton(main, "برنامه ها");
        assertTrue(logged("Pandora", "displayAppList"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.GONE, main.findViewById(R.id.apps).getVisibility());
    }

    @Test
    public void backAsksForTheEndSplashStopsThePlayerAndCloses() {
        MainActivity main = AppHost.launch().get();
        // The shadow player prepares only data sources with registered media info; this gives the
        // first audio a 5000 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MainActivity.audios.get(0).getAudio()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        AppHost.row(main, 0).findViewById(R.id.mPlayPause).performClick();
        AppHost.waitFor(() -> main.mPlayer.isPlaying());
        main.onBackPressed();
        assertTrue(logged("Pandora", "displayEndSplash"));
        // STOPPED rather than END means Back stops the player without releasing it.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(main.mPlayer).getState());
        assertTrue(main.isFinishing());
    }

    private static long timers() {
        // Counts live threads with java.util.Timer's default name prefix across the whole JVM, so
        // tests compare against a baseline instead of zero.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void dailyCheckRestartedWithoutTheSplashNotifiesAndKeepsOneTimerUntilDestroyed() {
        Statistics.URL_GET_AUDIOS = null; // a sticky restart in a new process, before any splash
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        long timers = timers();
        ServiceController<ServiceManager> daily = Robolectric.buildService(ServiceManager.class).create().startCommand(0, 1);
        // No launch in this test recorded a list size, so the two served audios are expected to
        // bring one notification.
        AppHost.waitFor(() -> shadowOf(notifications).size() == 1);
        daily.startCommand(0, 2);
        // A second start command must not add a timer: the count settles at the baseline plus one.
        AppHost.waitFor(() -> timers() == timers + 1);
        daily.destroy();
        AppHost.waitFor(() -> timers() == timers);
    }

    @Test
    public void dailyCheckNotifiesOnlyWhenTheListGrew() throws Exception {
        AppHost.launch();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceManager.class.getName(), started.getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(ServiceManager.class, started).create().startCommand(0, 1);
        // Nothing signals that no notification will come, so the test lets one second of real time
        // pass with the looper running before counting.
        long end = System.currentTimeMillis() + 1000;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, shadowOf(notifications).size());
        // Drum makes three served audios against the two the launch recorded, so this check must
        // notify once.
        service.add("Drum");
        Robolectric.buildService(ServiceManager.class, started).create().startCommand(0, 1);
        AppHost.waitFor(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(R.layout.activity_notification, notification.contentView.getLayoutId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
