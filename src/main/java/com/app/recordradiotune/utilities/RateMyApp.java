/*
 * Decides on each call whether to show a dialog asking the user to rate the app. State lives in
 * one SharedPreferences file holding a call counter, a rated flag and a show flag. rateMyAppDialog
 * returns early until the counter reaches the caller's threshold, then resets it and shows the
 * dialog. The positive button opens the store page and sets the rated flag, which ends every later
 * prompt.
 */
package com.app.recordradiotune.utilities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.app.recordradiotune.R;

public class RateMyApp {
    /**
     * Defaults to true when the flag was never written, so prompts are enabled from a fresh
     * install.
     */
    public static Boolean canShowRateMyApp(Context context) {
        return context.getSharedPreferences("RATEMYAPPKEY", Context.MODE_PRIVATE).getBoolean("CANSHOWRATEMYAPP", true);
    }

    /**
     * Counts calls since the dialog was last shown, not dialogs shown; it reads 0 when unset.
     */
    private static Integer getNumberOfTimesDialogShown(Context context) {
        return context.getSharedPreferences("RATEMYAPPKEY", Context.MODE_PRIVATE).getInt("NUMBEROFTIMESSHOWN", 0);
    }

    public static Boolean hasUserRatedMyApp(Context context) {
        return context.getSharedPreferences("RATEMYAPPKEY", Context.MODE_PRIVATE).getBoolean("RATEMYAPPSTATUS", false);
    }

    /**
     * commit() writes synchronously on the calling thread before returning.
     */
    private static void incNumberOfTimeDialogShown(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RATEMYAPPKEY", Context.MODE_PRIVATE).edit();
        editor.putInt("NUMBEROFTIMESSHOWN", getNumberOfTimesDialogShown(context) + 1);
        editor.commit();
    }

    /**
     * Shows the dialog once every noOfTimesToDisplay + 1 calls. With 3, three silent calls move
     * the counter 0→1, 1→2 and 2→3, and the fourth call sees 3, resets it to 0 and shows the
     * dialog. The context must be able to host a dialog.
     */
    public static void rateMyAppDialog(final Context context, int noOfTimesToDisplay) {
        if (!canShowRateMyApp(context)) {
            return;
        }
        if (hasUserRatedMyApp(context)) {
            return;
        }
        // A zero or negative threshold becomes 1, so the dialog appears on every second call.
        if (noOfTimesToDisplay <= 0) {
            noOfTimesToDisplay = 1;
        }
        if (getNumberOfTimesDialogShown(context) < noOfTimesToDisplay) {
            incNumberOfTimeDialogShown(context);
            return;
        }
        // The reset comes before the package lookup, so the cycle restarts from zero even when
        // that lookup fails and no dialog is shown.
        resetNumberOfTimeDialogShown(context);
        final String packagename = context.getPackageName();

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appinfo = null;
        try {
            appinfo = packageManager.getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        String appname = (String) (appinfo != null ? packageManager.getApplicationLabel(appinfo) : "???");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.RateMyApp__msg_text, appname));
        builder.setTitle(context.getString(R.string.RateMyApp__title, appname));

        builder.setPositiveButton(context.getString(R.string.alert_yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The market: scheme opens the store app; when no activity handles it, the web
                    // page for the same package id is tried instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packagename)));
                }
                // After this, hasUserRatedMyApp returns true and later calls to rateMyAppDialog
                // stop at the rated check.
                setUserRatedMyAppStatus(context, true);
            }
        });
        builder.setNeutralButton(R.string.RateMyApp__Remind_me_later_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Writes false, so the rated flag stays off and the counter cycle keeps prompting.
                setUserRatedMyAppStatus(context, false);
            }
        });
        builder.create().show();
    }

    private static void resetNumberOfTimeDialogShown(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RATEMYAPPKEY", Context.MODE_PRIVATE).edit();
        editor.putInt("NUMBEROFTIMESSHOWN", 0);
        editor.commit();
    }

    private static void setShowRateMyAppStatus(Context context, boolean status) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RATEMYAPPKEY", Context.MODE_PRIVATE).edit();
        editor.putBoolean("CANSHOWRATEMYAPP", status);
        editor.commit();
    }

    private static void setUserRatedMyAppStatus(Context context, boolean status) {
        SharedPreferences.Editor editor = context.getSharedPreferences("RATEMYAPPKEY", Context.MODE_PRIVATE).edit();
        editor.putBoolean("RATEMYAPPSTATUS", status);
        editor.commit();
    }
}
