/*
 * Downloads one audio file in the background while a horizontal progress dialog is shown on
 * MainActivity. doInBackground takes a list whose first item is the URL and whose second is the
 * name passed to Utils.generateFileName. It saves the bytes under Statistics.ROOT and returns
 * whether it succeeded, and onPostExecute then records the download. The dialog is static, so it
 * holds the dialog of the most recently started task.
 */
package com.welnetia.mohsenchavoshi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DownloadAudioTask extends AsyncTask<List<String>, String, Boolean> {

    static String TAG = "DownloadAudioTask";
    Audio mAudio;
    /**
     * Passed on unchanged to Utils.setFlag after a successful download.
     */
    int mFlag = 0;
    /**
     * Built when the task object is created, so MainActivity.mainActivity and the database name
     * must already be set.
     */
    DatabaseAdapter db = new DatabaseAdapter(MainActivity.mainActivity);
    public static ProgressDialog mProgressDialog;

    public DownloadAudioTask(Audio mAudio, int mFlag) {
        this.mAudio = mAudio;
        this.mFlag = mFlag;
    }

    @Override
    protected void onPreExecute() {
        Log.e(TAG, "preExecute");
        super.onPreExecute();
        mProgressDialog = new ProgressDialog(MainActivity.mainActivity);
        setProgressDialog(mProgressDialog);
    }

    @Override
    protected Boolean doInBackground(List<String>... params) {
        try {
            URL mUrl = new URL(params[0].get(0));
            URLConnection conn = mUrl.openConnection();
            // The whole body is read into one array of this size. A server that reports no length
            // (-1, as with chunked transfer) gets its body read to the end instead.
            int contentLength = conn.getContentLength();
            // The URL is opened twice: this stream supplies the bytes that are saved, and the
            // second one is read only to count bytes for the progress bar.
            DataInputStream stream = new DataInputStream(mUrl.openStream());
            InputStream inputStream = new BufferedInputStream(mUrl.openStream(), 8192);
            byte[] buffer;
            if (contentLength < 0) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                for (int n; (n = stream.read(chunk)) != -1; ) body.write(chunk, 0, n);
                buffer = body.toByteArray();
            } else {
                buffer = new byte[contentLength];
                stream.readFully(buffer);
            }
            stream.close();

            String mPath = Statistics.ROOT + "/" + Utils.generateFileName(params[0].get(1));
            File mAudioFile = new File(mPath);
            // createNewFile does nothing if the file exists; the FileOutputStream below truncates
            // it either way.
            mAudioFile.createNewFile();

            DataOutputStream fos = new DataOutputStream(new FileOutputStream(mAudioFile));

            long total = 0;
            byte data[] = new byte[1024];
            int count;
            while ((count = inputStream.read(data)) != -1) {
                total += count;
                // Progress is the share of bytes counted so far, e.g. 1024 of 4096 bytes gives
                // "25"; it goes through publishProgress to onProgressUpdate on the UI thread.
                publishProgress("" + (int) ((total * 100) / contentLength));
            }
            inputStream.close();

            // The file is written only after the progress pass ends, from the buffer filled above.
            fos.write(buffer);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException ex) {
            Log.e(TAG, "" + ex.getMessage());
        } catch (IOException ex) {
            Log.e(TAG, "" + ex.getMessage());
        }
        // Reached only after an I/O failure; a malformed URL throws MalformedURLException, which
        // is an IOException, and also lands here.
        return false;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        mProgressDialog.setProgress(Integer.parseInt(progress[0]));
    }

    /**
     * Runs on the UI thread. It closes the dialog, then after a successful download marks the
     * audio downloaded in memory and in the database and passes mFlag to Utils.
     */
    @Override
    protected void onPostExecute(Boolean done) {
        Log.e(TAG, "postExecute");
        super.onPostExecute(done);
        mProgressDialog.dismiss();
        if (!done) return;
        mAudio.setDownload(true);
        db.update(true, mAudio.getId());
        Utils.setFlag(mAudio, mFlag);
        MainActivity.setDownloadedUI();
    }

    private void setProgressDialog(ProgressDialog mProgressDialog) {
        mProgressDialog.setMessage("درحال دانلود فایل صوتی");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }
}
