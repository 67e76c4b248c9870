package com.tortenor.devicelibrary.dbx.bootloader;

import com.tortenor.devicelibrary.firmware.FirmwareRow;

import java.util.Locale;

/**
 * Byte helpers of the bootloader host: hex text of a reply, the packet checksum and the row
 * checksum that a verify row reply is compared with.
 */
public final class ByteUtils {

    /**
     * Checksum type 1 of the .cyacd header: CRC-16, any other type: the two's complement sum.
     */
    private static final int CRC_CHECKSUM = 1;

    private ByteUtils() {
    }

    /**
     * Upper-case hex, two characters a byte, e.g. {0x01, 0xAB} gives "01AB".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
            }
        }
        return builder.toString();
    }

    /**
     * The 16-bit checksum of the first count bytes of a packet, written low byte first.
     */
    public static int checksum(int checksumType, int count, byte[] packet) {
        if (checksumType == CRC_CHECKSUM) {
            int crc = 0xFFFF;
            for (int n = 0; n < count; n++) {
                int value = packet[n] & 0xFF;
                for (int i = 0; i < 8; i++, value >>= 1) {
                    if (((crc & 0x0001) ^ (value & 0x0001)) != 0) {
                        crc = (crc >> 1) ^ 0x8408;
                    } else {
                        crc >>= 1;
                    }
                }
            }
            crc = ~crc & 0xFFFF;
            return ((crc << 8) | (crc >> 8)) & 0xFFFF;
        }
        int sum = 0;
        for (int n = 0; n < count; n++) {
            sum += packet[n] & 0xFF;
        }
        return (1 + ~sum) & 0xFFFF;
    }

    public static long checksumLong(int checksumType, int count, byte[] packet) {
        return checksum(checksumType, count, packet);
    }

    /**
     * The checksum a device answers to verify row: the row's file checksum plus its array id, row
     * number and data length bytes, as two hex characters.
     */
    public static String rowChecksumString(FirmwareRow row) {
        int rowLow = Integer.parseInt(row.address.substring(0, 2), 16);
        int rowHigh = Integer.parseInt(row.address.substring(2, 4), 16);
        int sum = row.checksum + row.arrayId + rowLow + rowHigh
                + (row.dataLength & 0xFF) + ((row.dataLength >> 8) & 0xFF);
        return String.format(Locale.ROOT, "%02X", sum & 0xFF);
    }
}
