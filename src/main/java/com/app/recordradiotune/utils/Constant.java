/*
 * Holds the app's fixed settings, endpoint URLs and preference and JSON key strings. It also holds
 * mutable static fields that act as shared playback state for the whole process. The endpoint
 * strings are built once at class load from two base URLs, so changing a system property later has
 * no effect on them.
 */
package com.app.recordradiotune.utils;

import com.app.recordradiotune.models.ItemRadio;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Static fields are never serialized, so implementing Serializable carries none of the shared
 * state below.
 */
public class Constant implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Other endpoints are built by appending file names to this, so it must end with a slash. The
     * setting recordradiotune.host_url (a system property) points it at another feed host.
     */
    public static final String HOST_URL = System.getProperty("recordradiotune.host_url", "https://radio-admin.example/");

    /**
     * The api.php that answers search and bad-station reports; the setting recordradiotune.api_url
     * points it at another host.
     */
    public static final String API_URL = System.getProperty("recordradiotune.api_url", "http://10.0.2.2/your_radio_app/services/api.php");

    /**
     * Feed paths are file names under HOST_URL, while the query endpoints below are query strings
     * on API_URL.
     */
    public static final String URL_CATEGORY_RADIO = HOST_URL + "allcountries.json";

    /**
     * Ends with "search=", so the caller appends the search term directly after it.
     */
    public static final String URL_RADIO_SEARCH = API_URL + "?search=";
    public static final String URL_DISCOVER_RADIO = HOST_URL + "discoverstations.json";
    public static final String URL_PRIVACY_POLICY = API_URL + "?get_privacy_policy";
    public static final String URL_PACKAGE_NAME = API_URL + "?get_package_name";

    /**
     * Starts with "&", so it fits only after a URL that already carries a "?" query, such as the
     * API endpoints above.
     */
    public static final String SECURITY_KEY = "&api_key=YOUR_API_KEY";

    public static final String RECENT_RADIO_ID = "id";
    public static final String RECENT_RADIO_NAME = "radio_name";
    public static final String RECENT_CATEGORY_NAME = "category_name";
    public static final String RECENT_RADIO_IMAGE = "radio_image";
    public static final String RECENT_RADIO_URL = "radio_url";
    public static final String JSON_ARRAY_NAME = "Json";
    public static final String JSON_FILE_EXTENSION = ".json";
    public static final String DEFAULT_APP_COUNTRYID = "recordradiotune";

    public static final String DEFAULT_APP_COUNTRYNAME = "World Wide";

    public static final String COUNTRYID = "COUNTRYID";
    public static final String COUNTRYNAME = "COUNTRYNAME";

    public static String metadata;

    public static final int DELAY_PROGRESS = 1000;
    public static final int DELAY_REFRESH_SHORT = 1000;
    public static final int DELAY_REFRESH_MEDIUM = 2000;
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;
    public static final int THEME_PRIMARY = 2;
    /**
     * Process-wide state that any code can read and write; none of it is persisted, so it resets
     * when the process restarts.
     */
    public static Boolean is_playing = false, radio_type = true, is_app_open = false;
    public static ArrayList<ItemRadio> item_radio = new ArrayList<>();
    public static int position = 0;
    public static SimpleExoPlayer simpleExoPlayer;
}
