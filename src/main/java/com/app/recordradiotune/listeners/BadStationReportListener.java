/*
 * Callback interface whose single method receives a boolean success flag.
 */
package com.app.recordradiotune.listeners;

public interface BadStationReportListener {
	void BadStationReportedResult(boolean success);
}
