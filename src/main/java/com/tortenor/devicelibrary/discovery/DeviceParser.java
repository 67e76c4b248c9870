package com.tortenor.devicelibrary.discovery;

import com.tortenor.devicelibrary.DeviceIdentifier;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class DeviceParser {
    /**
     * hasMacPrefix compares these case-insensitively against the first nine characters of an
     * address.
     */
    public final static String[] macPrefixes = {
        "EC:66:D1:", "B0:67:2F:"
    };

    /**
     * Reads a sequence of bytes into a string
     *
     * @param buffer The bytes which make up the string
     * @param offset The start of a string
     * @param length The length starting from the offset
     * @return The string decoded as UTF-8, cut at the first null character.
     * If the {@code buffer} has less than {@code offset + length} bytes then this
     * returns an empty string.
     * @throws UnsupportedEncodingException UTF-8 is not supported
     */
    public static String readString(byte[] buffer, int offset, int length) throws UnsupportedEncodingException {
        String deviceName = "";
        // A region past the end of the buffer gives an empty string rather than an exception; for
        // example, a 10-byte buffer with offset 4 and length 8 returns "".
        if (!(buffer.length < offset + length)) {
            deviceName = new String(buffer, offset, length, "UTF-8");
            if (deviceName.contains("\0")) {
                // Everything from the first null character onwards is dropped; for example,
                // "Ab\0\0" becomes "Ab".
                int nameEnd = deviceName.indexOf(0);
                deviceName = deviceName.substring(0, nameEnd);
            }
        }

        return deviceName;
    }

    /**
     * The result has a single entry, with name as the key and macAddress as the value.
     */
    public DeviceIdentifier createIdentifier(String name, String macAddress) {
        Map<String, String> properties = new HashMap<>();
        properties.put(name, macAddress);
        return new DeviceIdentifier(properties);
    }

    public boolean hasMacPrefix(String which, String[] whichPrefixes) {
        // Nine is the length of one prefix including its trailing colon, so shorter addresses
        // never match.
        if (which.length() < "EC:66:D1:".length()) { return false; }
        String before = which.substring(0, "EC:66:D1:".length());
        for (String prefix : whichPrefixes) {
            if (before.equalsIgnoreCase(prefix)) {
                return true;
            }
        }
        return false;
    }

    public boolean isModelInRange(byte[] advertPacket, int start, int startOfValue) {
        // The length check covers startOfValue only, so start must be below it for both reads to
        // stay in bounds.
        return advertPacket.length > startOfValue && advertPacket[start] == 'O' && advertPacket[startOfValue] == 1;
    }

    public boolean hasManufacturerData(byte[] advertPacket) {
        // Byte 5 must be 'O' and byte 6 must be 1, so packets shorter than seven bytes are
        // rejected.
        return isModelInRange(advertPacket, 5, 6);
    }
}
