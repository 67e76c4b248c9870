/*
 * Checks text responses from a bootloader, in which each byte is two hex characters. Each check
 * reads the status byte at characters 2 to 4, where zero means success. isSuccessStatus logs a
 * distinct message for each nonzero code from 1 to 15 and a generic one for any other code.
 * verifyChecksumResponse also requires the first data byte to read "01", and verifyDeviceStatus
 * compares the reported silicon id and revision with expected strings. getResponseByte returns
 * that first data byte without any check.
 */
package com.tortenor.devicelibrary.firmware;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

/**
 * BootloaderResponseChecker.class -
 * Provides methods to check to help check that Bootloader responses are as expected
 */

public class BootloaderResponseChecker {

    private static final Logger logger = LoggerFactory.getLogger(BootloaderResponseChecker.class);

    /**
     * Responses are hex text with two characters per byte. This needs status 00 at chars 2-4 and
     * the first data byte "01" (a valid application) at chars 8-10, e.g. "0100010001" passes.
     */
    public boolean verifyChecksumResponse(String resp) {
        String expectedChecksum = "01";
        // Taken before the status is checked, so a response shorter than ten characters throws
        // instead of returning false.
        String checksum = resp.substring(8, 10);
        boolean successfulResponse = isSuccessStatus(resp, "verify_checksum");

        // Both conditions must hold. The log line reports each part, so a bad status can be told
        // apart from a wrong data byte.
        if (successfulResponse && expectedChecksum.equals(checksum)) {
            return true;
        } else {
            logger.error("Error in verify checksum response { expectedChecksum: %s, receivedChecksum: %s, successResponse: %b }", expectedChecksum, checksum, successfulResponse);
            return false;
        }
    }

    public boolean isSuccessStatus(String resp, String prefix) {
        // Two hex characters give 0 to 255; for example, "0A" is 10 and "0F" is 15. Non-hex text
        // throws NumberFormatException.
        int status = Integer.parseInt(resp.substring(2, 4), 16);
        switch (status) {
            case 0:
                return true;

            case 1:
                logger.error("Response from %s, error: in file", prefix);
                break;
            case 2:
                logger.error("Response from %s, error: end of file", prefix);
                break;
            case 3:
                logger.error("Response from %s, error: Amount of data outside expected range", prefix);
                break;
            case 4:
                logger.error("Response from %s, error: Data sent was not in proper form", prefix);
                break;
            case 5:
                logger.error("Response from %s, error: Command was not recognized", prefix);
                break;
            case 6:
                logger.error("Response from %s, error: The expected device did not match the detected", prefix);
                break;
            case 7:
                logger.error("Response from %s, error: The detected bootloader option is not supported", prefix);
                break;
            case 8:
                logger.error("Response from %s, error: The checksum did not match the expected value", prefix);
                break;
            case 9:
                logger.error("Response from %s, error: The flash array id is not valid", prefix);
                break;
            case 10:
                logger.error("Response from %s, error: The flash row number is not valid", prefix);
                break;
            case 11:
                logger.error("Response from %s, error: Bootloader error", prefix);
                break;
            case 12:
                logger.error("Response from %s, error: The application is not valid and cannot be set as active", prefix);
                break;
            case 13:
                logger.error("Response from %s, error: The application is currently marked active", prefix);
                break;
            case 14:
                logger.error("Response from %s, error: An unknown error occured", prefix);
                break;
            case 15:
                logger.error("Response from %s, error: abort", prefix);
                break;
            default:
                logger.error("Response from %s, error: other", prefix);
        }
        // Reached by every nonzero code, since each case only logs and breaks.
        return false;
    }

    public boolean verifyDeviceStatus(String resp, String siliconId, String siliconRev) {
        String statusCode = resp.substring(2, 4);
        // The silicon id spans four bytes (eight characters) and the revision one byte, so the
        // response needs at least 18 characters.
        String deviceId = resp.substring(8, 16);
        String deviceRev = resp.substring(16, 18);

        int status = Integer.parseInt(statusCode, 16);

        if (status == 0) {
            // Compared as text, so the expected strings must match the response's hex letter case
            // exactly.
            if (siliconId.equals(deviceId) && siliconRev.equals(deviceRev)) {
                return true;
            } else {
                logger.error("Unable to verify Silicon ID or Silicon Rev string. Expected: %s, %s, Actual: %s, %s", siliconId, siliconRev, deviceId, deviceRev);
                return false;
            }
        } else {
            logger.error("Unable to verify bootloader status error code: %d", status);
            return false;
        }
    }

    public String getResponseByte(String resp) {
        // Same position as the checksum byte. Neither the status nor the length is checked here.
        return resp.substring(8, 10);
    }
}
