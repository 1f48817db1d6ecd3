/*
 * Callback interface that receives an integer code and a message string.
 */
package com.app.recordradiotune.listeners;

public interface RecordableListener {
	void problem(int code, String problemmessage);  // problem recording
}
