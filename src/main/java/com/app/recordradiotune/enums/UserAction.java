/*
 * Four playback actions: next, previous, pause and play, without data.
 */
package com.app.recordradiotune.enums;

public enum UserAction {
    PlayNext,PlayPrevious,Pause,Play
}
