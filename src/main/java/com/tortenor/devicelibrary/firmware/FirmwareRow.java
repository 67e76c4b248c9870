package com.tortenor.devicelibrary.firmware;

/**
 * FirmwareRow.class - contains a single row of firmware data
 *
 */

public class FirmwareRow {

    public int arrayId;
    /**
     * Hex text with its byte pairs swapped by CyacdFile.
     */
    public String address;
    /**
     * Number of bytes in data.
     */
    public int dataLength;
    public int checksum;
    public byte[] data;
}
