/*
 * Callback that receives raw scan record bytes.
 */
package com.tortenor.devicelibrary.discovery;

public interface ScanRecordListener {
    void onScanRecord(byte[] scanRecordBytes);
}
