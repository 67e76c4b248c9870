package com.tortenor.standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the bootloader of the subwoofer's chip (the Cypress bootloader host protocol that
 * the app speaks over the bootloader characteristic). It answers each packet it is sent from what
 * it was sent and keeps the rows it is given; the BLE side (StandInSubwoofers) hands it the written
 * bytes and notifies its replies.
 *
 * Packet: 01 cmd lenLo lenHi payload ckLo ckHi 17, ck = two's complement of the byte sum.
 * Replies: 01 status lenLo lenHi data ckLo ckHi 17.
 */
public class StandInBootloader {

    public static final int ENTER_BOOTLOADER = 0x38;
    public static final int GET_FLASH_SIZE = 0x32;
    public static final int SEND_DATA = 0x37;
    public static final int PROGRAM_ROW = 0x39;
    public static final int VERIFY_ROW = 0x3A;
    public static final int VERIFY_CHECKSUM = 0x31;
    public static final int EXIT_BOOTLOADER = 0x3B;

    public static final int ERR_LENGTH = 0x03;
    public static final int ERR_DATA = 0x04;
    public static final int ERR_CMD = 0x05;
    public static final int ERR_CHECKSUM = 0x08;
    public static final int ERR_ROW = 0x0A;

    /** Told after each row is programmed, with the number of rows held (e.g. to cut the power). */
    public interface RowListener {
        void onRowProgrammed(int rowsHeld);
    }

    /** Told when the device leaves the bootloader (EXIT_BOOTLOADER): it restarts in normal mode. */
    public interface ExitListener {
        void onExit(StandInBootloader bootloader);
    }

    private final long siliconId;
    private final int siliconRev;
    private final int firstRow;
    private final int lastRow;
    private final Map<Integer, byte[]> rows = new LinkedHashMap<>();
    private final List<Integer> commands = new ArrayList<>();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final Map<Integer, Integer> failWith = new LinkedHashMap<>();
    private ExitListener exitListener;
    private RowListener rowListener;
    private boolean entered;
    private int corruptRow = -1;

    public StandInBootloader(long siliconId, int siliconRev, int firstRow, int lastRow) {
        this.siliconId = siliconId;
        this.siliconRev = siliconRev;
        this.firstRow = firstRow;
        this.lastRow = lastRow;
    }

    public void setExitListener(ExitListener listener) {
        exitListener = listener;
    }

    public void setRowListener(RowListener listener) {
        rowListener = listener;
    }

    /** The next reply to this command carries the given status (a failing device). */
    public void failNext(int command, int status) {
        failWith.put(command, status);
    }

    /** Flash keeps a wrong first byte for this row, as a bad write would leave it. */
    public void corruptRow(int rowNumber) {
        corruptRow = rowNumber;
    }

    /** The rows written so far by row number (array 0), in the order they were first programmed. */
    public Map<Integer, byte[]> getRows() {
        return rows;
    }

    /** The command bytes received, in order. */
    public List<Integer> getCommands() {
        return commands;
    }

    /**
     * Takes one written packet and returns the reply to notify, or null when none is sent (exit).
     */
    public synchronized byte[] onWrite(byte[] packet) {
        if (packet.length < 7 || (packet[0] & 0xFF) != 0x01 || (packet[packet.length - 1] & 0xFF) != 0x17) {
            return reply(ERR_DATA);
        }
        int command = packet[1] & 0xFF;
        commands.add(command);
        int length = (packet[2] & 0xFF) | ((packet[3] & 0xFF) << 8);
        if (length != packet.length - 7) {
            return reply(ERR_LENGTH);
        }
        int checksum = (packet[4 + length] & 0xFF) | ((packet[5 + length] & 0xFF) << 8);
        if (checksum != sumChecksum(packet, 4 + length)) {
            return reply(ERR_CHECKSUM);
        }
        Integer failure = failWith.remove(command);
        if (failure != null) {
            return reply(failure);
        }
        if (!entered && command != ENTER_BOOTLOADER) {
            return reply(ERR_CMD);
        }
        byte[] payload = new byte[length];
        System.arraycopy(packet, 4, payload, 0, length);
        switch (command) {
            case ENTER_BOOTLOADER:
                entered = true;
                buffer.reset();
                return reply(0, (int) siliconId, (int) (siliconId >> 8), (int) (siliconId >> 16),
                        (int) (siliconId >> 24), siliconRev, 0x1E, 0x01, 0x01);
            case GET_FLASH_SIZE:
                if (length != 1) {
                    return reply(ERR_LENGTH);
                }
                return reply(0, firstRow, firstRow >> 8, lastRow, lastRow >> 8);
            case SEND_DATA:
                buffer.write(payload, 0, payload.length);
                return reply(0);
            case PROGRAM_ROW: {
                if (length < 3) {
                    return reply(ERR_LENGTH);
                }
                int row = (payload[1] & 0xFF) | ((payload[2] & 0xFF) << 8);
                if (row < firstRow || row > lastRow) {
                    buffer.reset();
                    return reply(ERR_ROW);
                }
                buffer.write(payload, 3, payload.length - 3);
                byte[] data = buffer.toByteArray();
                buffer.reset();
                if (row == corruptRow && data.length > 0) {
                    data[0] ^= 0x5A;
                }
                rows.put(row, data);
                if (rowListener != null) {
                    rowListener.onRowProgrammed(rows.size());
                }
                return reply(0);
            }
            case VERIFY_ROW: {
                int row = (payload[1] & 0xFF) | ((payload[2] & 0xFF) << 8);
                byte[] data = rows.get(row);
                if (data == null) {
                    return reply(ERR_ROW);
                }
                int sum = 0;
                for (byte b : data) {
                    sum += b & 0xFF;
                }
                return reply(0, -sum);
            }
            case VERIFY_CHECKSUM:
                return reply(0, isApplicationValid() ? 1 : 0);
            case EXIT_BOOTLOADER:
                entered = false;
                if (exitListener != null) {
                    exitListener.onExit(this);
                }
                return null;
            default:
                return reply(ERR_CMD);
        }
    }

    /**
     * The application is valid when the first byte of its last (metadata) row is the two's
     * complement of the sum of all bytes of the other rows.
     */
    public boolean isApplicationValid() {
        if (rows.isEmpty()) {
            return false;
        }
        int last = -1;
        for (int row : rows.keySet()) {
            last = Math.max(last, row);
        }
        int sum = 0;
        for (Map.Entry<Integer, byte[]> entry : rows.entrySet()) {
            if (entry.getKey() != last) {
                for (byte b : entry.getValue()) {
                    sum += b & 0xFF;
                }
            }
        }
        byte[] metadata = rows.get(last);
        return metadata.length > 0 && ((sum + (metadata[0] & 0xFF)) & 0xFF) == 0;
    }

    private static int sumChecksum(byte[] bytes, int count) {
        int sum = 0;
        for (int i = 0; i < count; i++) {
            sum += bytes[i] & 0xFF;
        }
        return (1 + ~sum) & 0xFFFF;
    }

    private static byte[] reply(int status, int... data) {
        byte[] out = new byte[7 + data.length];
        out[0] = 0x01;
        out[1] = (byte) status;
        out[2] = (byte) data.length;
        out[3] = (byte) (data.length >> 8);
        for (int i = 0; i < data.length; i++) {
            out[4 + i] = (byte) data[i];
        }
        int checksum = sumChecksum(out, 4 + data.length);
        out[4 + data.length] = (byte) checksum;
        out[5 + data.length] = (byte) (checksum >> 8);
        out[6 + data.length] = 0x17;
        return out;
    }
}
