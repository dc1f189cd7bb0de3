package com.welnetia.mohsenchavoshi;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The constructor sets type, which chooses the callback: ACTIVITY reports to mainActivity and
 * SERVICE to service. Only the matching field is set.
 */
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
        // Only the first URL is requested.
        String urlString = urls[0];
        String resultToDisplay = "";

        resultToDisplay = sendHttpRequest(urlString);

        return resultToDisplay;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);


        // The result is "" whenever the request threw or returned a non-success status.
        if (type == ACTIVITY) {
            mainActivity.getActivityResult(hasError(result), result);
        } else {
            service.refreshView(result);
        }
    }

    private String sendHttpRequest(String urlString) {
        String resultToDisplay = "";
        try {
            OkHttpClient client;

             client = new OkHttpClient.Builder()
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
            // A non-success status is thrown here so it goes to the catch and the result stays "".
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            resultToDisplay = response.body().string();
        } catch (Exception e) {
            String error = e.getMessage();
        }

        return resultToDisplay;
    }

    private boolean hasError(String resultToDisplay) {
        boolean error = false;

        try {
            if (resultToDisplay.equals("")) {
                error = false;
            } else {
                error = true;
            }
        } catch (Exception ex) {
            String s = ex.getMessage();
        }

        return error;
    }
}
