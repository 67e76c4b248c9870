/*
 * Reads a firmware image in a line-based hex text format, one row at a time. open resets the
 * counters and opens a reader in the platform's default charset. It then parses the first line as
 * a header, reversing its byte order and taking the checksum type, silicon revision and silicon id
 * from it. Each readNextRow call parses the next line into a FirmwareRow, keeps it as the current
 * row and advances the byte count behind getProgress. readNextRow returns null at end of file, on
 * a malformed line or on a read error, and after a read error the reader is also closed.
 */
package com.tortenor.devicelibrary.firmware;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * CyacdFile.class - Parses the CYACD files, and stores the required information for
 * firmware upgrades
 *
 */

public class CyacdFile {

    private static final int HEX_BASE = 16;

    private final Logger logger = LoggerFactory.getLogger(CyacdFile.class);


    private String filePath;
    private String siliconId;
    private String siliconRev;
    private String checksumType;
    /**
     * Last row returned by readNextRow. It keeps that row after a later call returns null.
     */
    private FirmwareRow currentRow;

    private int lineNumber;
    private long fileLength;
    private long bytesRead;

    private BufferedReader reader;

    private String reverseByteOrder(String str) {
        StringBuilder result = new StringBuilder();
        // Walks back two characters at a time; for example, "A1B2C3" becomes "C3B2A1". An odd
        // length throws at the final step.
        for (int i = str.length(); i > 0; i -= 2) {
            result.append(str.substring(i-2, i));
        }
        return result.toString();
    }

    private String readNextLine() throws IOException {
        String line = reader.readLine();
        // Counts the header too, so a successful open leaves it at 1, which readNextRow takes as
        // proof that the header was read.
        lineNumber++;

        return line;
    }

    private boolean processHeader() throws IOException {
        String header = reverseByteOrder(readNextLine());

        // After reversal, a header line "AABBCCDDEEFF" reads "FFEEDDCCBBAA". That gives checksum
        // type "FF", revision "EE" and silicon id "DDCCBBAA".
        if (header.length() >= 12) {
            checksumType = header.substring(0, 2);
            siliconRev = header.substring(2, 4);
            siliconId = header.substring(4, 12);
            logger.debug("%s Header successfully processed", getClass().getSimpleName());
            return true;
        } else {
            logger.error("%s Header not processed too short [%s]", getClass().getSimpleName(), header);
            return false;
        }
    }

    public boolean isOpen() {
        return reader != null;
    }

    public boolean open(File file) throws IOException {
        if (isOpen()) {
            // Reopening closes the previous reader first, and the line and byte counters are then
            // reset.
            reader.close();
        }

        filePath = file.getAbsolutePath();
        logger.debug("%s Read initialised: %s", getClass().getSimpleName(), filePath);

        lineNumber = 0;
        fileLength = file.length();
        bytesRead = 0;
        FileInputStream stream = new FileInputStream(file);
        InputStreamReader ir = new InputStreamReader(stream, Charset.defaultCharset());
        reader = new BufferedReader(ir);

        return processHeader();
    }

    public String getSiliconId() {
        return siliconId;
    }

    public String getSiliconRev() {
        return siliconRev;
    }

    public String getChecksumType() {
        return checksumType;
    }

    public FirmwareRow getCurrentRow() {
        return currentRow;
    }

    /**
     * Returns a rounded percentage of the rows read so far, e.g. 512 of 2048 bytes gives 25.0. Only
     * row characters count, not the header or line terminators, so the last row gives a little
     * under 100: FirmwareDriver reports 100 itself once every row is verified. A zero-length file
     * gives NaN, which rounds to 0.
     */
    public double getProgress() {
        return Math.round((((double) bytesRead / (double) fileLength) * 100));
    }

    public FirmwareRow readNextRow() {
        try {
            String line;

            while ((line = reader.readLine()) != null) {
                // Without a header, each line is only logged and skipped, so the call runs to end
                // of file and returns null.
                if (lineNumber == 0) {
                    logger.error("%s firmware row requested before header row { file: %s }", getClass().getSimpleName(), filePath);
                } else {
                    FirmwareRow row = new FirmwareRow();

                    StringBuilder builder = new StringBuilder(line);
                    // Drops the leading marker character. What remains holds the array id (2
                    // chars), the address (4), the data length (4), the data, and a two-character
                    // checksum at the end.
                    builder.deleteCharAt(0);

                    // For example, ":000100000401020304F0" gives array id 0, address "0001" after
                    // reversal, data length 4, data bytes 1, 2, 3 and 4, and checksum 0xF0, which
                    // is 240.
                    row.arrayId = Integer.parseInt(builder.substring(0, 2), HEX_BASE);
                    row.address = reverseByteOrder(builder.substring(2, 6));
                    row.dataLength = Integer.parseInt(builder.substring(6, 10), HEX_BASE);
                    row.checksum = Integer.parseInt(builder.substring(line.length() - 3, line.length() - 1), HEX_BASE);

                    String data = builder.substring(10, line.length() - 2);
                    byte[] dataBytes = new byte[row.dataLength];
                    // Only the first dataLength pairs are parsed, and any further characters are
                    // ignored. A short line or bad hex ends the rows below, as end of file does.
                    for (int i = 0, n = 0; i < row.dataLength; i++, n += 2) {
                        dataBytes[i] = (byte) Integer.parseInt(data.substring(n, n + 2), HEX_BASE);
                    }
                    row.data = dataBytes;

                    lineNumber++;
                    currentRow = row;

                    bytesRead += line.getBytes(Charset.defaultCharset()).length;
                    return currentRow;
                }
            }
        } catch (NumberFormatException | IndexOutOfBoundsException exception) {
            logger.error("%s Malformed flash data on line %d: %s", getClass().getSimpleName(), lineNumber, exception);
        } catch (IOException exception) {
            logger.error("%s Unable to read flash data from line %d: %s", getClass().getSimpleName(), lineNumber, exception);
            // After an IO error the reader is closed and nulled, so isOpen turns false.
            close();
            exception.printStackTrace();
        }
        return null;
    }

    public void close() {
        try {
            reader.close();
            // Nulled only after a successful close, so isOpen stays true if close throws.
            reader = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return String.format("CyacdFile: { filePath: %s, siliconId: %s, siliconRev: %s, checksumType: %s }", filePath, getSiliconId(), getSiliconRev(), getChecksumType());
    }
}
