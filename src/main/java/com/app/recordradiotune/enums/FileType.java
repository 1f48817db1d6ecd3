/*
 * Enumerates two file kinds, MEDIASTORE and FILE, with no extra data.
 */
package com.app.recordradiotune.enums;

public enum FileType {
    MEDIASTORE,FILE
}
