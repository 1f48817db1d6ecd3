/*
 * Fetches the feed at the URL passed as the first execute argument on a background thread, buffers
 * the whole body in memory and parses it into ItemRadio objects. onStart is called on the UI
 * thread before the download, and onEnd is called on the UI thread afterwards with the status and
 * the list. The list field is filled in doInBackground and handed to onEnd as the same object.
 */
package com.app.recordradiotune.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.app.recordradiotune.models.ItemRadio;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads a station feed: a JSON object whose Constant.JSON_ARRAY_NAME array holds the stations under
 * the Constant.RECENT_* keys. onEnd gets "1" and the stations, or "0" and an empty list.
 */
public class RadioTask extends AsyncTask<String, String, String> {

    private final RadioListListener listener;
    /**
     * Cleared on failure, so stations added before an error never reach onEnd.
     */
    private final ArrayList<ItemRadio> arrayList = new ArrayList<>();

    public interface RadioListListener {
        void onStart();

        void onEnd(String success, ArrayList<ItemRadio> itemRadio);
    }

    public RadioTask(RadioListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // strings[0] is the feed URL; a missing argument or bad URL throws and ends in the
            // catch with "0".
            HttpURLConnection connection = (HttpURLConnection) new URL(strings[0]).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // Reads until -1 (end of stream) and writes only the n bytes each read returned.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                // Runs in finally so the connection is released even when reading fails.
                connection.disconnect();
            }
            // The body is decoded as UTF-8 before parsing; a non-object body or a missing array
            // throws JSONException.
            JSONArray stations = new JSONObject(body.toString("UTF-8")).getJSONArray(Constant.JSON_ARRAY_NAME);
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                // getString throws if any station lacks one of the five keys, so one bad entry
                // fails the whole feed.
                arrayList.add(new ItemRadio(
                        station.getString(Constant.RECENT_RADIO_ID),
                        station.getString(Constant.RECENT_RADIO_NAME),
                        station.getString(Constant.RECENT_RADIO_IMAGE),
                        station.getString(Constant.RECENT_RADIO_URL),
                        station.getString(Constant.RECENT_CATEGORY_NAME)));
            }
            return "1";
        } catch (Exception e) {
            Log.e("RadioTask", "Feed not read: " + e);
            arrayList.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread after doInBackground has returned.
        listener.onEnd(s, arrayList);
        super.onPostExecute(s);
    }
}
