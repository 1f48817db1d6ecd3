package com.app.recordradiotune.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MediaButtonIntentReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();
		
		final String intentAction = intent.getAction();
        // Other actions return here without aborting the broadcast.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }
        // Intents with no key event also return before abortBroadcast.
        final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        
        final int action = event.getAction();
        
        // toggle play/pause on key down, only while the radio service is running
        if (action == KeyEvent.ACTION_DOWN && RadioPlayerService.getInstance() != null) {
    		Intent svcIntent = new Intent(context, RadioPlayerService.class);
    	    svcIntent.setAction(RadioPlayerService.ACTION_TOGGLE);
	    	context.startService( svcIntent );
	    	// Only a press handled here is kept from lower-priority receivers; any other goes on
	    	// to them.
	    	abortBroadcast();
        }
    }}
