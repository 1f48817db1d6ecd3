package com.app.recordradiotune.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.recordradiotune.services.RadioPlayerService;

public class SleepTimeReceiver extends BroadcastReceiver {

    SharedPref sharedPref;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Clears the stored sleep timer once it has fired, before playback is stopped.
        sharedPref = new SharedPref(context);
        if (sharedPref.getIsSleepTimeOn()) {
            sharedPref.setSleepTime(false, 0L, 0);
        }

        // Trigger the service to STOP Player
        Intent player_intent = new Intent(context, RadioPlayerService.class);
        // The service's own STOP action, the one it checks for.
        player_intent.setAction(RadioPlayerService.ACTION_STOP);
        context.startService(player_intent);
    }
}
