package com.app.recordradiotune.listeners;

/**
 * An interface for Activities wanting to get a Notification message from the RecordStreamReceiver BroadCast Receiver
 * -  specifically for Stop Recording Stream
 * 
 */
public interface RecordStopNotificationListener {
	/**
	 * Called from RecordStreamReceiver.onReceive, so it runs on the main thread.
	 */
	void notificationStopRecording();
}
