/*
 * Brings the local database up to date with an audio list from the web service. cacheAudios reads
 * the stored rows and keeps only entries not yet stored with their file on disk. It gives each of
 * those a path under Statistics.ROOT, and once the counter reaches the list size it writes them
 * all in one pass. The list, counter and context are static, so a second call overwrites the state
 * of the first. The remaining methods route menu actions to Utils or MainActivity.
 */
package com.welnetia.mohsenchavoshi;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class AudioManager {

    static String TAG = "AudioManager";
    static ArrayList<Audio> newAudios;
    static int currentIndex, cacheQueueSize;
    /**
     * Kept so updateAudios can open the database after the loop; set on each public cacheAudios
     * call.
     */
    static Context mContext;

    public static void cacheAudios(Context context, ArrayList<Audio> wsAudios) {
        mContext = context;
        DatabaseAdapter db = new DatabaseAdapter(context);
        try {
            db.openDatabase();
            ArrayList<Audio> dbAudios = db.getAllAudios();
            db.closeDatabase();
            newAudios = filterNewAudios(dbAudios, wsAudios);
            Log.e(TAG, "new list: " + newAudios.size());
            cacheAudios(newAudios);
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
            db.closeDatabase();
        }
    }

    private static void cacheAudios(ArrayList<Audio> newAudios) {
        cacheQueueSize = newAudios.size();
        Log.e(TAG, "cache list: " + newAudios.size());
        currentIndex = 0;
        for (Audio mAudio : newAudios) {
            cacheProcess(mAudio);
        }
    }

    public static void cacheProcess(Audio mAudio) {
        // The stored path is always ROOT/<id>.mp3, the same name that filterNewAudios and
        // deleteAudio check.
        mAudio.setCachedThumbnail(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");
        currentIndex++;
        Log.e(TAG, currentIndex + " > " + cacheQueueSize);
        // With an empty list this is never reached, so nothing is written.
        if (currentIndex == cacheQueueSize) {
            Log.e(TAG, "end of list " + currentIndex);
            updateAudios();
        }
    }

    private static void updateAudios() {
        DatabaseAdapter db = new DatabaseAdapter(mContext);
        try {
            db.openDatabase();
            db.addAudiosArray(newAudios);
            Log.e(TAG, "/ data base SIZE ->: " + db.getAllAudios().size());
            db.closeDatabase();
            Log.e(TAG, "updateAudios (has been added to db!) :> " + newAudios.size());
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
            db.closeDatabase();
        }
    }

    private static ArrayList<Audio> filterNewAudios(ArrayList<Audio> dbAudios, ArrayList<Audio> wsAudios) {
        ArrayList<Audio> temp = new ArrayList<>();
        Log.e(TAG, "db: " + dbAudios.size());
        Log.e(TAG, "ws: " + wsAudios.size());
        for (Audio wa : wsAudios) {
            boolean found = false;
            String cachePath = "";
            for (Audio da : dbAudios) {
                // An entry counts as known only when the id matches and its file exists. Example:
                // the database holds ids 5 and 6, only 5.mp3 exists, and the service sends 5, 6
                // and 7; the result is [6, 7], and entry 5 takes the stored path.
                if (wa.getId() == da.getId() && new File(Statistics.ROOT + "/" + da.getId() + ".mp3").exists()) {
                    found = true;
                    cachePath = da.getCachedThumbnail();
                    break;
                }
            }
            if (!found) {
                temp.add(wa);
            } else {
                // Known entries are changed in place, so the caller's service list also gets their
                // stored paths.
                wa.setCachedThumbnail(cachePath);
            }
        }
        return temp;
    }

    public static void deleteAudio(Audio mAudio) {
        File mFile = new File(Statistics.ROOT + "/" + mAudio.getId() + ".mp3");
        if (!mFile.exists()) {
            Toast.makeText(MainActivity.mainActivity, R.string.delete_error, Toast.LENGTH_SHORT).show();
        } else {
            MainActivity.mainActivity.dialogDelete(mAudio, MainActivity.mHolder.mDownload, MainActivity.mDownloadMenu);
        }
    }

    public static void shareAudio(Audio mAudio) {
        Utils.checkFileExist(mAudio, 1);
    }

    public static void downloadMenuAudio(Audio mAudio) {
        Utils.checkFileExist(mAudio, 2);
    }

    public static void setupAudio(Audio mAudio) {
        Utils.checkFileExist(mAudio, 3);
    }
}
