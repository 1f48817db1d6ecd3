/*
 * Passes any broadcast it receives on to the stop-recording listener that MainActivity currently
 * exposes. It does not inspect the intent's action or extras.
 */
package com.app.recordradiotune.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.recordradiotune.activities.MainActivity;
import com.app.recordradiotune.listeners.RecordStopNotificationListener;

public class RecordStreamReceiver extends BroadcastReceiver {
	private static final String TAG = "RecordStreamReceiver";
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e(TAG,"Now in..RecordStreamReceiver (class) MAIN");
        
        RecordStopNotificationListener nl = MainActivity.getRecordStopNotificationListenerInstance();

        // When no listener is available the broadcast is simply dropped.
        if (nl!=null) {
			nl.notificationStopRecording();
		}
    }
}
