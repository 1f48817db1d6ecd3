/*
 * Checked exception that only logs its message when created; getMessage() stays null because the
 * message never reaches Exception.
 */
package com.app.recordradiotune.exceptions;

import android.util.Log;

public class FileExistsException extends Exception {
    public FileExistsException(String message) {
        Log.e("FileExists","FileExistsException :-"+message);
    }
}
