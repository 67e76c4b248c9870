/*
 * Holds one Bluetooth LE device as BLEDiscoverer stores it, with its latest RSSI, raw scan record
 * bytes and last-seen time. It has a legacy constructor, which copies the record and swaps in an
 * empty array for null, and a ScanResult constructor, which takes the platform bytes and leaves
 * the record null when the result has none. Equality and hash come from the BluetoothDevice alone.
 */
package com.tortenor.devicelibrary.discovery;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.util.Arrays;

public class BLEDiscovery extends Device {

    private final BLEDiscoverer discoverer;
    private long lastSeen;
    private int rssi;
    private byte[] scanRecordBytes;
    private final BluetoothDevice device;
    private ScanResult scanResult;

    public BLEDiscovery(BluetoothDevice device, int rssi, byte[] scanRecordBytes, BLEDiscoverer discoverer) {
        this.discoverer = discoverer;
        this.device = device;
        this.rssi = rssi;
        // A null record becomes an empty array, so later comparisons and copies have an array to
        // work on.
        this.scanRecordBytes = (scanRecordBytes == null) ? new byte[0] : Arrays.copyOf(scanRecordBytes, (scanRecordBytes).length);
    }

    public BLEDiscovery(ScanResult scanResult, BLEDiscoverer discoverer, long lastSeen) {
        this.discoverer = discoverer;
        this.scanResult = scanResult;
        this.device = scanResult.getDevice();
        this.rssi = scanResult.getRssi();
        this.lastSeen = lastSeen;
        ScanRecord scanRecord = scanResult.getScanRecord();
        if (scanRecord != null) {
            this.scanRecordBytes = scanRecord.getBytes();
        }
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * Arrays.equals treats two nulls as equal, so a stored null record matches a new null record.
     */
    public boolean hasScanRecord(byte[] scanRecordBytes) {
        return Arrays.equals(this.scanRecordBytes, scanRecordBytes);
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Copies the given array, which must not be null.
     */
    public void setScanRecord(byte[] scanRecordBytes) {
        this.scanRecordBytes = Arrays.copyOf(scanRecordBytes, scanRecordBytes.length);
    }

    /**
     * Returns a copy, so callers cannot change the stored bytes.
     */
    public byte[] getScanRecord() {
        if (this.scanRecordBytes == null)
            return null;
        return Arrays.copyOf(this.scanRecordBytes,this.scanRecordBytes.length);
    }

    public BLEDiscoverer getDiscoverer() {
        return discoverer;
    }

    long getLastSeen() {
        return lastSeen;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof BLEDiscovery))
            return false;
        BLEDiscovery other = (BLEDiscovery) o;
        // RSSI, record and timestamps are ignored, so two discoveries of one device are equal.
        return this.device.equals(other.device);
    }

    public String getAddress() {
        return this.device.getAddress();
    }

    public String getName() {
        return this.device.getName();
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    @Override
    public String toString() {
        return String.format("{ Name: %s, Mac: %s, Bond State: %s, Bytes: %s }",
                this.device.getName(), this.device.getAddress(),
                this.device.getBondState(), Arrays.toString(this.scanRecordBytes));
    }
}
