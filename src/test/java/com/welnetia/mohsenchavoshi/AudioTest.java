/*
 * Drives the main screen's audio rows under Robolectric, launching through AppHost against a local
 * HTTP service that serves Bell and Chime, each file holding its title's bytes. Tests tap a row's
 * views, then read toasts, icons, dialogs, the shadow media player, files under Statistics.ROOT
 * and MainActivity.db. Results that arrive later are awaited with AppHost.waitFor, which keeps the
 * looper running meanwhile.
 */
package com.welnetia.mohsenchavoshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executors;

import audioservice.AudioWebService;

/** The audio rows: play, download, delete, share and set, run from the launcher against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Rule
    public AppHost.Service service = new AppHost.Service();

    private static void tap(MainActivity main, int position, int viewId) {
        AppHost.row(main, position).findViewById(viewId).performClick();
    }

    /**
     * getActiveNetworkInfo returns null from now on while the local server keeps serving, so only
     * a check made through ConnectivityManager sees the device offline.
     */
    private static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Returns a string resource's text, which tests compare against the latest toast.
     */
    private static String toast(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Where a downloaded audio is expected: its id names the file, so Bell, id 1, lands at
     * ROOT/1.mp3.
     */
    private static File file(int id) {
        return new File(Statistics.ROOT + "/" + id + ".mp3");
    }

    /**
     * The row is tapped first to open the panel that holds the download button. The wait ends as
     * soon as the latest toast is dl_finished, so another toast must be the latest beforehand.
     */
    private static void download(MainActivity main, int position) {
        tap(main, position, R.id.lay_adapter_container);
        tap(main, position, R.id.mDownload);
        AppHost.waitFor(() -> toast(R.string.dl_finished).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void offlineStartReadsTheDatabaseWhenFilesWereDownloaded() throws Exception {
        AppHost.launch();
        // The first launch filled the database; the second runs with the service stopped and one
        // audio's file written straight to disk, and still lists both titles.
        service.stop();
        Files.write(file(1).toPath(), "Bell".getBytes());
        assertEquals(Arrays.asList("Bell", "Chime"), AppHost.titles(AppHost.launch().get()));
    }

    @Test
    public void offlineStartWithoutFilesShowsRetryAndAsksAgain() throws Exception {
        // Stopping the service before launch makes the first request fail, showing the retry
        // layout and the connection toast.
        service.stop();
        MainActivity main = AppHost.launch().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_retry).getVisibility());
        assertEquals(toast(R.string.connection), ShadowToast.getTextOfLatestToast());
        // No retry is tapped: once the service is back the app is expected to ask again by itself,
        // filling MainActivity.audios first and the rows after.
        service.start();
        AppHost.waitFor(() -> MainActivity.audios.size() == 2);
        AppHost.waitFor(() -> AppHost.titles(main).size() == 2);
        assertEquals(View.GONE, main.findViewById(R.id.lay_retry).getVisibility());
    }

    @Test
    public void aStalledServiceFailsWithinSecondsAndIsAskedAgain() throws Exception {
        service.stop();
        // A socket bound on the service's port that never accepts leaves connections waiting in
        // its backlog of 50, so the launch returns only if the request gives up within
        // AppHost.waitFor's 15 seconds.
        try (ServerSocket stalled = new ServerSocket(AudioWebService.PORT, 50, InetAddress.getLoopbackAddress())) {
            MainActivity main = AppHost.launch().get();
            assertEquals(View.VISIBLE, main.findViewById(R.id.lay_retry).getVisibility());
        }
        // The try block closed the socket first, freeing the port for the service.
        service.start();
        AppHost.waitFor(() -> MainActivity.audios.size() == 2);
    }

    @Test
    public void tappingARowOpensItsSetupPanelAndTheOtherCloses() {
        MainActivity main = AppHost.launch().get();
        tap(main, 0, R.id.lay_adapter_container);
        assertEquals(View.VISIBLE, AppHost.row(main, 0).findViewById(R.id.lay_setup_container).getVisibility());
        assertEquals("Bell", ((TextView) AppHost.row(main, 0).findViewById(R.id.mText_desc_setup)).getText().toString());
        // Opening row 1 closes row 0's panel, and tapping row 1's open panel closes it again.
        tap(main, 1, R.id.lay_adapter_container);
        assertEquals(View.GONE, AppHost.row(main, 0).findViewById(R.id.lay_setup_container).getVisibility());
        assertEquals(View.VISIBLE, AppHost.row(main, 0).findViewById(R.id.lay_adapter_container).getVisibility());
        tap(main, 1, R.id.lay_setup_container);
        assertEquals(View.GONE, AppHost.row(main, 1).findViewById(R.id.lay_setup_container).getVisibility());
        assertEquals(View.VISIBLE, AppHost.row(main, 1).findViewById(R.id.lay_adapter_container).getVisibility());
    }

    @Test
    public void playShowsSpinnerThenCountsDownPausesResumesAndEnds() {
        MainActivity main = AppHost.launch().get();
        for (Audio audio : MainActivity.audios) {
            // Each audio's URL gets a 5000 ms length and a 500 ms preparation delay, so the
            // spinner shows until preparation ends.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAudio()), new ShadowMediaPlayer.MediaInfo(5000, 500));
        }
        tap(main, 0, R.id.mPlayPause);
        assertEquals(View.VISIBLE, AppHost.row(main, 0).findViewById(R.id.mProgressbar).getVisibility());
        // 1600 ms covers the 500 ms preparation, after which the button shows the pause icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(R.drawable.pause_big, AppHost.icon(main, 0, R.id.mPlayPause));
        TextView left = AppHost.row(main, 0).findViewById(R.id.mText_CurrentDuration);
        String before = left.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One more second lowers the fifth character by one: a text such as 00:03 must now read
        // 00:02; replace changes every copy of that character.
        assertEquals(before.replace(before.charAt(4), (char) (before.charAt(4) - 1)), left.getText().toString());
        tap(main, 0, R.id.mPlayPause);
        assertFalse(main.mPlayer.isPlaying());
        assertEquals(R.drawable.play_big, AppHost.icon(main, 0, R.id.mPlayPause));
        tap(main, 0, R.id.mPlayPause);
        assertTrue(main.mPlayer.isPlaying());
        // Starting row 1 releases row 0's player, leaving it in END, and a new player takes its
        // place.
        MediaPlayer first = main.mPlayer;
        tap(main, 1, R.id.mPlayPause);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // After its 500 ms preparation the new player streams row 1's URL while row 0 is back to
        // the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(DataSource.toDataSource(MainActivity.audios.get(1).getAudio()), shadowOf(main.mPlayer).getDataSource());
        assertTrue(main.mPlayer.isPlaying());
        assertEquals(R.drawable.play_big, AppHost.icon(main, 0, R.id.mPlayPause));
        // 5000 ms more run row 1's audio to its end, which restores its play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(R.drawable.play_big, AppHost.icon(main, 1, R.id.mPlayPause));
    }

    @Test
    public void playOfflineWithoutFileOnlyWarnsAndLaterTapsDoNotCrash() {
        MainActivity main = AppHost.launch().get();
        offline();
        // Offline with no file on disk, a tap only warns and creates no player; the later taps on
        // both rows must not throw.
        tap(main, 0, R.id.mPlayPause);
        assertEquals(toast(R.string.stream_connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(main.mPlayer);
        tap(main, 0, R.id.mPlayPause);
        tap(main, 1, R.id.mPlayPause);
        assertNull(main.mPlayer);
    }

    @Test
    public void downloadSavesTheFileMarksItAndWarnsTheSecondTime() throws Exception {
        MainActivity main = AppHost.launch().get();
        download(main, 0);
        // The served file holds its title's bytes, so the saved file reads Bell.
        assertEquals("Bell", new String(Files.readAllBytes(file(1).toPath())));
        assertTrue(MainActivity.db.getDownloadedList().get(0).getId() == 1);
        assertEquals(R.drawable.downloaded, AppHost.icon(main, 0, R.id.mDownload));
        tap(main, 0, R.id.mDownload);
        assertEquals(toast(R.string.dl_warning), ShadowToast.getTextOfLatestToast());
        // With Chime.mp3 gone from the served folder, downloading row 1 must fail, leaving one
        // mark and the warning toast.
        new File(service.folder.getRoot(), "Chime.mp3").delete();
        tap(main, 1, R.id.lay_adapter_container);
        tap(main, 1, R.id.mDownload);
        // No dl_finished toast comes on failure, so the test waits for the progress dialog to
        // close instead.
        AppHost.waitFor(() -> !DownloadAudioTask.mProgressDialog.isShowing());
        assertEquals(1, MainActivity.db.getDownloadedList().size());
        assertEquals(toast(R.string.dl_warning), ShadowToast.getTextOfLatestToast());
        service.stop();
        // A server on the same port answers every /files/ request without a length, so the
        // download must also work on a chunked body.
        HttpServer chunked = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), AudioWebService.PORT), 0);
        chunked.createContext("/files/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // no length: chunked transfer
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("Chime".getBytes());
            }
        });
        chunked.setExecutor(Executors.newCachedThreadPool());
        chunked.start();
        download(main, 1);
        // The usual service is started again so the rule's after() finds a running server to stop.
        chunked.stop(0);
        service.start();
        assertEquals("Chime", new String(Files.readAllBytes(file(2).toPath())));
        file(2).delete();
        // With the file deleted and the network off, the download button answers with the
        // connection warning instead of downloading.
        offline();
        tap(main, 1, R.id.lay_adapter_container);
        tap(main, 1, R.id.mDownload);
        assertEquals(toast(R.string.check_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndItsMark() {
        MainActivity main = AppHost.launch().get();
        tap(main, 1, R.id.lay_adapter_container);
        tap(main, 1, R.id.mDelete);
        // Row 1 has no downloaded file, so delete only shows the error toast.
        assertEquals(toast(R.string.delete_error), ShadowToast.getTextOfLatestToast());
        // download leaves row 0's panel open, so its delete button is tapped directly.
        download(main, 0);
        tap(main, 0, R.id.mDelete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mText_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(file(1).exists());
        tap(main, 0, R.id.mDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.mText_ok).performClick();
        assertFalse(file(1).exists());
        assertEquals(toast(R.string.delete_file), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.db.getDownloadedList().isEmpty());
        // Idling runs posted work before the row's download icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.download, AppHost.icon(main, 0, R.id.mDownload));
    }

    /** The media store's provider, which the host has: it keeps the rows that are inserted. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Inserts are kept in order, so the i-th insert, counting from 0, answers with id i + 1
         * appended to the URI.
         */
        final java.util.List<ContentValues> rows = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, "" + rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // Maps an id back to its row: id 1 reads the MIME type of rows.get(0).
            return rows.get(Integer.parseInt(uri.getLastPathSegment()) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The write-settings grant, which the system's settings screen switches. */
    private static void writeSettings(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void setAsksForAccessThenSetsRingtoneAlarmAndNotification() {
        // Registered under the media store's authority, so the app's media store inserts land in
        // media.rows.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ActivityController<MainActivity> first = AppHost.launch();
        tap(first.get(), 0, R.id.lay_adapter_container);
        tap(first.get(), 0, R.id.mSetup);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(first.get()).getLastRequestedPermission().requestedPermissions[0]);
        AppHost.answer(first.get(), Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // With the write-settings op errored, the next tap opens the system's write-settings
        // screen.
        writeSettings(AppOpsManager.MODE_ERRORED);
        tap(first.get(), 0, R.id.mSetup);
        Intent settings = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Coming back with the op allowed, the activity finishes and starts a new MainActivity,
        // which open sets up and waits on.
        shadowOf(first.get()).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(first.get().isFinishing());
        MainActivity main = AppHost.open(shadowOf(first.get()).getNextStartedActivity()).get();
        tap(main, 0, R.id.lay_adapter_container);
        tap(main, 0, R.id.mSetup);
        // The choice dialog may appear after the tap returns, so the test waits until the latest
        // dialog has the ringtone choice.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mText_ringtone) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each row pairs a choice's view, the RingtoneManager type it sets and its toast; flags
        // holds the matching media store column in the same order.
        int[][] choices = {
                {R.id.mText_ringtone, RingtoneManager.TYPE_RINGTONE, R.string.set_ringtone},
                {R.id.mText_alarm, RingtoneManager.TYPE_ALARM, R.string.set_alarm},
                {R.id.mText_notification, RingtoneManager.TYPE_NOTIFICATION, R.string.set_notification}};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION};
        for (int i = 0; i < choices.length; i++) {
            dialog.findViewById(choices[i][0]).performClick();
            assertEquals(file(1).getAbsolutePath(), media.rows.get(i).getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(media.rows.get(i).getAsBoolean(flags[i]));
            // The default for the type must be the content URI for the file's path plus the
            // inserted id: the ringtone, clicked first, gets /1, the notification /3.
            assertEquals(Uri.parse(MediaStore.Audio.Media.getContentUriForPath(file(1).getPath()) + "/" + (i + 1)),
                    RingtoneManager.getActualDefaultRingtoneUri(main, choices[i][1]));
            assertEquals(toast(choices[i][2]), ShadowToast.getTextOfLatestToast());
        }
        dialog.findViewById(R.id.mText_quit).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareAudioDownloadsFirstThenSharesTheFile() {
        MainActivity main = AppHost.launch().get();
        AudioManager.shareAudio(MainActivity.audios.get(0));
        // Both the file and the started chooser are awaited, since sharing is expected to download
        // the file first.
        AppHost.waitFor(() -> file(1).exists() && shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("file:///" + file(1).getPath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
