/*
 * Two-value choice of connection kind, with no data or behaviour of its own.
 */
package com.app.recordradiotune.utilities;

public enum RecordStreamConnectionType {
    HTTPURLCONNECTION,
    SOCKET
}
