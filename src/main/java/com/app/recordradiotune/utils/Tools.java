/*
 * Keeps a Context for the connectivity check and an optional listener that list items forward
 * clicks to. The static helpers convert between milliseconds, timer text and seek-bar percentages.
 * getProgressPercentage and getSeekFromPercentage undo each other up to integer rounding.
 */
package com.app.recordradiotune.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network check, list clicks and the time conversions of the player's seek bar.
 */
public class Tools {

    private final Context context;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onClick(int pos, String option);
    }

    public Tools(Context context) {
        this.context = context;
    }

    public Tools(Context context, onItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Needs the two-argument constructor; with the one-argument one the listener is null and this
     * call throws.
     */
    public void clickListener(int pos, String option) {
        listener.onClick(pos, option);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * "HH:mm" to milliseconds: "01:15" gives 4,500,000.
     */
    public long convertToMilliSeconds(String time) {
        String[] parts = time.split(":");
        return (Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1])) * 60 * 1000;
    }

    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // Avoids dividing by zero while the total duration is still unknown.
        if (totalDuration <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps precision: 30,000 of 120,000 gives 25.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * A duration text of "mm:ss" or "HH:mm:ss" in milliseconds.
     */
    public static long calculateTime(String duration) {
        long seconds = 0;
        for (String part : duration.trim().split(":")) {
            // Each part shifts the total by 60: "1:02:03" gives ((1·60)+2)·60+3 = 3,723 s,
            // returned as 3,723,000 ms.
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }

    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        // Hours are shown only when non-zero, and minutes are not padded: 3,723,000 gives
        // "1:2:03".
        String timer = hours > 0 ? hours + ":" : "";
        return timer + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }

    public static long getSeekFromPercentage(int percentage, long totalDuration) {
        // 25 percent of 120,000 gives 30,000.
        return totalDuration * percentage / 100;
    }
}
