package com.app.recordradiotune.listeners;

import android.net.Uri;

import java.io.File;

/**
 * An interface for getting a result when sharing a recording
 *
 */
public interface ShareRecordingListener {
	/**
	 * Overloaded so a recording can be shared as a File or a Uri.
	 */
	void ShareRecording(File file);
	void ShareRecording(Uri uri);
}
