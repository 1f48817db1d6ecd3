/*
 * Two-valued outcome, OK or ERROR, with no payload or behavior.
 */
package com.app.recordradiotune.enums;

public enum Result {
    OK,ERROR
}
