/*
 * Stores audio entries in one SQLite table keyed by id and maps rows to and from Audio objects.
 * The constructor reads the static DATABASE_NAME, so launchApp must set it first. The connection
 * is opened by a field initializer, which also runs onCreate on first use. Inserts replace an
 * existing row with the same id, and update pushes download flags back into MainActivity.audios.
 * Each adapter holds one connection, closed through closeDatabase.
 */
package com.welnetia.mohsenchavoshi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseAdapter extends SQLiteOpenHelper {

    String TAG = "DB", TABLE_NAME = "audios";
    /**
     * Set by launchApp from a string resource; SQLiteOpenHelper treats a null name as an in-memory
     * database.
     */
    static String DATABASE_NAME;
    /**
     * Raising this makes onUpgrade drop the table and recreate it empty.
     */
    static int DATABASE_VERSION = 1;
    String KEY_AUDIO_ID = "id";
    String KEY_AUDIO_TITLE = "title";
    String KEY_AUDIO_AUDIO = "audio";
    String KEY_AUDIO_THUMBNAIL = "thumb";
    String KEY_AUDIO_THUMBNAIL_CACHED = "cached_thumb";
    String KEY_AUDIO_DOWNLOAD = "download";

    String DATABASE_UPGRADE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * ON CONFLICT REPLACE makes a second insert with the same id delete the old row and keep the
     * new one, so addAudio works as insert-or-replace.
     */
    String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            KEY_AUDIO_ID + " INTEGER, " +
            KEY_AUDIO_TITLE + " TEXT," +
            KEY_AUDIO_AUDIO + " TEXT," +
            KEY_AUDIO_THUMBNAIL + " TEXT," +
            KEY_AUDIO_THUMBNAIL_CACHED + " TEXT," +
            KEY_AUDIO_DOWNLOAD + " INTEGER, " +
            "UNIQUE(" + KEY_AUDIO_ID + ") ON CONFLICT REPLACE )";

    /**
     * Opened as soon as the adapter is built, after the superclass constructor and after the
     * string fields above; moving this line above CREATE_TABLE would run onCreate with a null
     * statement on first install.
     */
    SQLiteDatabase db = this.getWritableDatabase();

    public DatabaseAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Log.e(TAG, "Creating database...");
            db.execSQL(CREATE_TABLE);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Every row is lost on upgrade; onCreate then rebuilds the table.
        db.execSQL(DATABASE_UPGRADE);
        onCreate(db);
    }

    /**
     * Returns the connection opened at construction; it does not reopen one after closeDatabase.
     */
    public SQLiteDatabase openDatabase() {
        return db;
    }

    public void closeDatabase() {
        if (db != null) db.close();
    }

    /**
     * Each item is inserted on its own; a failure is logged for that item and the rest are still
     * inserted.
     */
    public void addAudiosArray(ArrayList<Audio> audioArrayList) {
        Log.e(TAG, "add items: " + audioArrayList.size());
        for (Audio audio : audioArrayList) {
            addAudio(audio);
            Log.e(TAG, "db > " + audio.getId());
        }
    }

    public void addAudio(Audio audio) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_AUDIO_ID, audio.getId());
            values.put(KEY_AUDIO_TITLE, audio.getTitle());
            values.put(KEY_AUDIO_AUDIO, audio.getAudio());
            values.put(KEY_AUDIO_THUMBNAIL, audio.getThumbnail());
            values.put(KEY_AUDIO_THUMBNAIL_CACHED, audio.getCachedThumbnail());
            values.put(KEY_AUDIO_DOWNLOAD, audio.isDownload() ? 1 : 0);
            db.insert(TABLE_NAME, null, values);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public ArrayList<Audio> getAllAudios() {
        ArrayList<Audio> audioList = new ArrayList<>();
        try {
            // Any failure, including a closed connection, is logged, and the rows read so far are
            // returned, possibly none.
            Cursor audioCursor = db.query(TABLE_NAME, new String[]{"*"}, null, null, null, null, null);
            while (audioCursor.moveToNext()) {

                int id = audioCursor.getInt(audioCursor.getColumnIndex(KEY_AUDIO_ID));
                String title = audioCursor.getString(audioCursor.getColumnIndex(KEY_AUDIO_TITLE));
                String thumbnail = audioCursor.getString(audioCursor.getColumnIndex(KEY_AUDIO_THUMBNAIL));
                String cachedThumbnail = audioCursor.getString(audioCursor.getColumnIndex(KEY_AUDIO_THUMBNAIL_CACHED));
                String audio = audioCursor.getString(audioCursor.getColumnIndex(KEY_AUDIO_AUDIO));
                // Only the stored value 1 counts as downloaded; addAudio writes 1 or 0.
                boolean download = audioCursor.getInt(audioCursor.getColumnIndex(KEY_AUDIO_DOWNLOAD)) == 1;

                Audio audioObj = new Audio();
                audioObj.setId(id);
                audioObj.setTitle(title);
                audioObj.setAudio(audio);
                audioObj.setThumbnail(thumbnail);
                audioObj.setCachedThumbnail(cachedThumbnail);
                audioObj.setDownload(download);

                audioList.add(audioObj);
            }
            audioCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return audioList;
    }

    public void update(boolean state, int id) {
        try {
            // Fetches the connection again, since the one from construction may have been closed
            // by closeDatabase.
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_AUDIO_DOWNLOAD, state ? 1 : 0);
            // The id is an int, so concatenating it into the where clause yields plain digits,
            // e.g. "id = 12".
            db.update(TABLE_NAME, values, KEY_AUDIO_ID + " = " + id, null);
            updateAudiosDownloadState();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    public ArrayList<Audio> getDownloadedList() {
        ArrayList<Audio> downloadedList = new ArrayList<>();
        try {
            Cursor audioCursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_AUDIO_DOWNLOAD + " = 1", null);
            while (audioCursor.moveToNext()) {

                int id = audioCursor.getInt(audioCursor.getColumnIndex(KEY_AUDIO_ID));
                String title = audioCursor.getString(audioCursor.getColumnIndex(KEY_AUDIO_TITLE));
                String thumbnail = audioCursor.getString(audioCursor.getColumnIndex(KEY_AUDIO_THUMBNAIL));
                String cachedThumbnail = audioCursor.getString(audioCursor.getColumnIndex(KEY_AUDIO_THUMBNAIL_CACHED));
                String audio = audioCursor.getString(audioCursor.getColumnIndex(KEY_AUDIO_AUDIO));
                boolean download = audioCursor.getInt(audioCursor.getColumnIndex(KEY_AUDIO_DOWNLOAD)) == 1;

                Audio audioObj = new Audio();
                audioObj.setId(id);
                audioObj.setTitle(title);
                audioObj.setAudio(audio);
                audioObj.setThumbnail(thumbnail);
                audioObj.setCachedThumbnail(cachedThumbnail);
                audioObj.setDownload(download);

                downloadedList.add(audioObj);
            }
            audioCursor.close();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
        return downloadedList;
    }

    /**
     * Rewrites the download flag of every entry in MainActivity.audios from the database. Example:
     * the list holds ids 1, 2 and 3, and rows 2 and 9 are marked downloaded; afterwards only 2 is
     * true, and 9 is ignored since it is not in the list.
     */
    public void updateAudiosDownloadState() {
        ArrayList<Audio> downloadedList = getDownloadedList();
        for (Audio audio : MainActivity.audios) {
            audio.setDownload(false);
        }
        for (Audio audio : MainActivity.audios) {
            for (Audio downloadedAudio : downloadedList) {
                if (audio.getId() == downloadedAudio.getId()) {
                    audio.setDownload(true);
                }
            }
        }
    }
}
