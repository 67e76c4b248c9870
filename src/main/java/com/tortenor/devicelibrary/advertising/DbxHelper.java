/*
 * Reads fixed-offset fields from a raw byte array: a device type at byte 7, a serial number at
 * bytes 12 to 15, a revision at bytes 16 and 17, and a name through DeviceParser.readString.
 * isSupportedDevice combines the type and revision readers, and getInputGain and
 * hasSymmetricTrimRange take the same type and revision pair.
 */
package com.tortenor.devicelibrary.advertising;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;
import com.tortenor.devicelibrary.discovery.DeviceParser;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

public class DbxHelper extends DeviceParser {
    private static final Logger logger = LoggerFactory.getLogger(DbxHelper.class);

    static public String extractLocalName(byte[] data) {
        try {
            return DeviceParser.readString(data, 20, 20);
        } catch (UnsupportedEncodingException e) {
            logger.error("DBxHelper extractLocalNameToString error: %s", e.getMessage());
        }

        return "";
    }

    /**
     * Passes through only 1, 2, 3 and 5. Anything else yields 0, including 4, zero, negative bytes
     * and an index past the end.
     */
    private int getValidByte(byte[] input, int index) {
        int output = 0;
        if (input.length > index) {
            if (input[index] > 0 && input[index] <= 5 && input[index] != 4)
                output = input[index];
        }

        return output;
    }

    private int getDeviceType(byte[] input) {
        return getValidByte(input, 7);
    }

    public boolean getInputGain(int type, int revision) {
        // Each threshold is one above the matching one in hasSymmetricTrimRange. For example,
        // type 1 at revision 102 passes only that check.
        return type == 1 && revision >= 103 || type == 2 && revision >= 88 || type == 3 && revision >= 90 || (type == 5 && revision >= 28);
    }

    public boolean isModel(byte[] input, int index) {
        return getValidByte(input, index) != 0;
    }

    /**
     * Types other than 1, 2, 3 and 5 never qualify. For example, type 2 passes at revision 87 and
     * fails at 86.
     */
    public boolean hasSymmetricTrimRange(int type, int revision) {
        return type == 1 && revision >= 102 || type == 2 && revision >= 87 || type == 3 && revision >= 89 || (type == 5 && revision >= 27);
    }

    public boolean isDbxModel(byte[] input) {
        return isModel(input, 7);
    }

    /**
     * Reads bytes 12 to 15 as an unsigned big-endian number, zero-padded to seven digits, so 00 00
     * 30 39 gives 0012345. The result is null when the array has 15 bytes or fewer.
     */
    public String getSerialNumber(byte[] data) {
        String serialNumber = null;
        if (data.length > 15) {
            byte[] serial = Arrays.copyOfRange(data, 12, 16);
            serialNumber = String.format(Locale.getDefault(), "%07d", new BigInteger(1, serial));
        }

        return serialNumber;
    }

    public byte[] getManufacturerData(byte[] data){
        // Arrays.copyOfRange pads with zeros, so a shorter array still yields 11 bytes.
        return Arrays.copyOfRange(data,0,11);
    }

    public int getDeviceMode(byte[] data) {
        int currentRevision = 0;
        if (data != null && data.length > 17) {
            byte[] version = Arrays.copyOfRange(data, 16, 18);
            // Reads a signed big-endian short: 00 5A gives 90, and a first byte of 0x80 or more
            // gives a negative value. Null or short input leaves 0.
            currentRevision = ByteBuffer.wrap(version).getShort();
        }


        return currentRevision;
    }

    // Only device types 1, 2 and 3 below their minimum revision are rejected
    public boolean isSupportedDevice(byte[] data) {
        int deviceType = getDeviceType(data);
        int revision = getDeviceMode(data);
        return !(deviceType == 1 && revision < 90 || deviceType == 2 && revision < 83 || deviceType == 3 && revision < 84);
    }
}
