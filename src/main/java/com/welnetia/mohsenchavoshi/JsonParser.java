package com.welnetia.mohsenchavoshi;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the web service's list: a JSON array of objects with id, title, audio and thumb.
 */
public class JsonParser {

    static String TAG = "JsonParser";

    /**
     * An empty or unreadable body gives an empty list, since a failed request hands over "".
     */
    public static ArrayList<Audio> jsonToAudios(String json) {
        ArrayList<Audio> audios = new ArrayList<>();
        try {
            JSONArray items = new JSONArray(json);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Audio audio = new Audio();
                audio.setId(item.getInt("id"));
                audio.setTitle(item.getString("title"));
                audio.setAudio(item.getString("audio"));
                audio.setThumbnail(item.getString("thumb"));
                audios.add(audio);
            }
        } catch (JSONException ex) {
            Log.e(TAG, "" + ex.getMessage());
        }
        return audios;
    }
}
