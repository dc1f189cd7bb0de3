/*
 * An AsyncTask that fetches a URL's body with OkHttp on a background thread and delivers the text
 * on the UI thread. The constructor used sets type and fills only one owner field. ACTIVITY
 * results go to MainActivity.getActivityResult along with a non-empty flag. SERVICE results go raw
 * to ServiceManager.notifyIfNewAudios. Any failure is reported as an empty string, never as null.
 */
package com.welnetia.mohsenchavoshi;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebServiceManager extends AsyncTask<String, Void, String> {
    String TAG = "WebServiceManager";
    MainActivity mainActivity;
    ServiceManager service;
    int type;
    final int ACTIVITY = 1, SERVICE = 2;

    public WebServiceManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        type = ACTIVITY;
    }

    public WebServiceManager(ServiceManager service) {
        this.service = service;
        type = SERVICE;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL passed to execute is fetched.
        return sendHttpRequest(urls[0]);
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);


        // type picks the owner that was set in the constructor; the other field stays null.
        if (type == ACTIVITY) {
            mainActivity.getActivityResult(hasResult(result), result);
        } else {
            service.notifyIfNewAudios(result);
        }
    }

    private String sendHttpRequest(String urlString) {
        String resultToDisplay = "";
        try {
            // A new client is built for each request, with 10-second connect, read and write
            // timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000, TimeUnit.MILLISECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(urlString)
                    .addHeader("Connection", "close")
                    .build();
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // The response is closed before throwing so its connection is released; the throw
                // is caught below, so a non-2xx status yields "".
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            resultToDisplay = response.body().string();
        } catch (Exception e) {
        }

        return resultToDisplay;
    }

    private boolean hasResult(String resultToDisplay) {
        boolean result = false;

        try {
            // An empty body means no result; sendHttpRequest never returns null, so the catch only
            // matters for a null argument.
            if (resultToDisplay.equals("")) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception ex) {
        }

        return result;
    }
}
