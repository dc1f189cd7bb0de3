/*
 * Static helpers for audio files stored under Statistics.ROOT as "<id>.mp3", using the shared
 * MainActivity.mainActivity for context, toasts and dialogs. checkFileExist is the main entry
 * point. If the local file exists and is non-empty, it runs the action picked by flag right away
 * (1 share, 2 toast, 3 open the audio dialog). Otherwise, if a network is up, downloadProcess
 * hands the same flag to a DownloadAudioTask. setFlag runs the same three actions, but with a
 * download-finished toast for flag 2. Other helpers share, delete, or register a file as a system
 * ringtone, alarm or notification sound.
 */
package com.welnetia.mohsenchavoshi;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    static String TAG = "Utils";

    /**
     * Only appends the extension, so "Song" becomes "Song.mp3"; the other helpers here build paths
     * from audio ids instead.
     */
    public static String generateFileName(String fileTitle) {
        return fileTitle + ".mp3";
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why the null check
        // comes before isConnected.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void shareAudio(String filePath) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/mp3");
        share.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("file:///" + filePath));
        // Wrapping in a chooser lets the user pick the target app each time; this needs
        // MainActivity.mainActivity to be set.
        MainActivity.mainActivity.startActivity(Intent.createChooser(share, "Share Sound File"));
    }

    public static void deleteAudioFile(Audio audio) {
        File file = new File(Statistics.ROOT + "/" + audio.getId() + ".mp3");
        file.delete();
        // The toast is shown whatever delete returns.
        Toast.makeText(MainActivity.mainActivity, R.string.delete_file, Toast.LENGTH_SHORT).show();
    }

    /**
     * type is expected to be one of the RingtoneManager TYPE_ constants; any other value adds no
     * flag column but is still passed to setActualDefaultRingtoneUri.
     */
    public static boolean typeSaveAs(int type, Audio audioItem) {
        File f = new File(Statistics.ROOT + "/" + audioItem.getId() + ".mp3");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

        if (RingtoneManager.TYPE_RINGTONE == type) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_ALARM == type) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        } else if (RingtoneManager.TYPE_NOTIFICATION == type) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
        // Removing any existing MediaStore row with the same DATA path before inserting keeps a
        // single row per file when the same audio is set again.
        MainActivity.mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                new String[]{f.getAbsolutePath()});

        Uri newUri = MainActivity.mainActivity.getContentResolver().insert(uri, values);

        // The newly inserted row's content URI becomes the system default for this type.
        RingtoneManager.setActualDefaultRingtoneUri(MainActivity.mainActivity, type, newUri);

        return true;
    }

    public static void checkFileExist(Audio audio, int flag) {

        File file = new File(Statistics.ROOT + "/" + audio.getId() + ".mp3");

        // A zero-length file counts as missing, so an empty leftover file leads to a fresh
        // download rather than being shared or opened.
        if (file.exists() && file.length() != 0) {

            if (flag == 1) {
                shareAudio(Statistics.ROOT + "/" + audio.getId() + ".mp3");
            } else if (flag == 2) {
                Toast.makeText(MainActivity.mainActivity, R.string.dl_warning, Toast.LENGTH_SHORT).show();
            } else if (flag == 3) {
                MainActivity.mainActivity.dialogAudio(audio);
            }
        } else {
            // With no file and no network, only a connection warning is shown and the flag action
            // is dropped.
            if (isNetworkAvailable(MainActivity.mainActivity)) {
                downloadProcess(audio, flag);
            } else {
                Toast.makeText(MainActivity.mainActivity, R.string.check_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void downloadProcess(Audio audio, int flag) {
        // The task receives the thumbnail at index 0 and the id as a string at index 1.
        List<String> passing = new ArrayList<>();
        passing.add(audio.getThumbnail());
        passing.add(audio.getId() + "");

        DownloadAudioTask downloadAudioTask = new DownloadAudioTask(audio, flag);
        downloadAudioTask.execute(passing);
    }

    /**
     * flag holds one value, so at most one of these branches runs even though they are separate
     * ifs.
     */
    public static void setFlag(Audio audio, int flag) {
        if (flag == 1) {
            shareAudio(Statistics.ROOT + "/" + audio.getId() + ".mp3");
        }
        if (flag == 2) {
            Toast.makeText(MainActivity.mainActivity, R.string.dl_finished, Toast.LENGTH_SHORT).show();
        }
        if (flag == 3) {
            MainActivity.mainActivity.dialogAudio(audio);
        }
    }

    public static void checkDownloadStateLowerMenu(Audio audio, DatabaseAdapter db) {
        db.updateAudiosDownloadState();
    }

    /**
     * Clears the playing state on every item, e.g. before marking a single one as playing.
     */
    public static void disablePlaying(List<Audio> audios) {
        for (Audio a : audios) {
            a.setPlaying(false);
        }
    }
}
