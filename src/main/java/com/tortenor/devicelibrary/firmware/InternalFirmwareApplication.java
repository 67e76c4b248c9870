/*
 * Builds bootloader command packets, writes them to the bootloader characteristic, and reports row
 * progress to its listener through onStageChanged. Every packet has the same frame: a fixed first
 * byte, a command byte, a two-byte little-endian payload length, the payload, a two-byte
 * little-endian checksum and a fixed last byte. The checksum comes from ByteUtils, given the
 * packet length minus three as the count. sendFirmwareRow keeps an offset into the current row
 * across calls, so a long row goes out as 133-byte data blocks closed by a program-row packet.
 * initFeature connects, turns on notifications and raises the MTU before reporting ready, and
 * supports() reflects that state.
 */
package com.tortenor.devicelibrary.firmware;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import com.shared.core.callback.ConnectionRequest;
import com.common.lib.errors.ConnectionError;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.ServiceUuids;
import com.tortenor.devicelibrary.dbx.bootloader.ByteUtils;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicListener;

import java.util.Objects;

/**
 * Firmware commander for BLE transport
 */
public class InternalFirmwareApplication extends AbstractGattFeature implements OtaCommander {

    private final Logger log = LoggerFactory.getLogger(InternalFirmwareApplication.class);

    /**
     * The driver that receives stage changes; sendFirmwareRow checks it for null before the
     * send_data and program_row updates.
     */
    private OtaListener listener;
    /**
     * Array id of the rows being sent. It is -1 until the first row; after that, a row with a
     * different id sets off a new flash-size request.
     */
    private int arrayId = -1;
    /**
     * Set only when the notification request succeeds in initFeature; supports() depends on it.
     */
    private boolean notificationsEnabled;
    /**
     * How far into the current row's data the earlier data blocks have reached.
     * sendEnterBootloader and each program-row reset it to zero.
     */
    private int offset;

    public InternalFirmwareApplication(DeviceIdentifier deviceIdentifier, BleCommunicator communicator) {
        super(deviceIdentifier, OtaCommander.class, communicator);
    }

    @Override
    public void setListener(OtaListener listener) {
        this.listener = listener;
    }

    @Override
    public void sendFirmwareRow(FirmwareRow row, String checksumType, ConnectionRequest<Integer> callback) {

        log.debug("%s Writing data for row: %s from position %d", getClass().getSimpleName(), row.address, offset);
        // Example: with dataLength 300 and offset 133, 167 bytes are left, which is still more
        // than one 133-byte block.
        int bytesLeftToSend = row.dataLength - offset;

        if (arrayId == -1) {
            arrayId = row.arrayId;
        }

        //Check if flash size required for this array id
        if (row.arrayId != arrayId) {
            arrayId = row.arrayId;
            log.debug("%s array id change in data getting new flash size", getClass().getSimpleName());
            byte[] data = new byte[1];
            data[0] = (byte) row.arrayId;
            sendGetFlashSize(data, checksumType, data.length, callback);
            listener.onStageChanged("get_flash_size");
        }
        //send the data for the current row as it fits in one packet
        else if (fitsInPacket(bytesLeftToSend)) {
            long upperAddress = Long.parseLong(row.address.substring(0, 2), 16);
            long lowerAddress = Long.parseLong(row.address.substring(2, 4), 16);

            // The last part is copied up to bytesLeftToSend bytes, stopping early if the data
            // array is shorter. Offset is then cleared, ready for the next row.
            byte[] rowData = new byte[bytesLeftToSend];
            int index = 0;
            while (index < bytesLeftToSend && offset < row.data.length) {
                rowData[index++] = row.data[offset++];
            }

            if (listener != null) {
                listener.onStageChanged("program_row");
            }
            offset = 0;
            sendProgramRow(upperAddress, lowerAddress, row.arrayId, rowData, checksumType, callback);
        } else {
            // A full 133-byte block goes out as send data; offset advances by what was copied, and
            // the row stays current.
            byte[] data = new byte[133];
            int index = 0;
            while (index < data.length && offset < row.data.length) {
                data[index++] = row.data[offset++];
            }
            if (listener != null) {
                listener.onStageChanged("send_data");
            }
            sendDataBlock(data, checksumType, callback);
        }
    }

    @Override
    public void onConnectionStateChanged(BluetoothGatt gatt, int status, int newState) {
        BluetoothDevice bluetoothDevice = gatt.getDevice();

        // A missing ota_mac value never matches, so the bond is removed only after a disconnect
        // from the OTA-mode address.
        String otaModeMacAddress = getDeviceType().getValue("ota_mac");
        boolean connectedToOtaMode = newState == BluetoothProfile.STATE_DISCONNECTED
                && bluetoothDevice != null
                && Objects.equals(otaModeMacAddress, bluetoothDevice.getAddress());

        if (connectedToOtaMode) {
            log.info("%s removing bond from ota device (%s) following disconnect", getClass().getSimpleName(), gatt.getDevice());
            gattConnection.unpair();
        }
    }

    @Override
    public void removeBond() {
        // Called from the driver's fail(); no connection state is checked here.
        gattConnection.unpair();
    }

    @Override
    public void sendVerifyRow(long addressUpper, long addressLower, int arrayId, String checksumType, ConnectionRequest<Integer> callback) {
        // Ten bytes: a four-byte header, the array id and two address bytes, a two-byte checksum
        // and the end byte. The count given to the checksum is 10 - 3 = 7, the bytes placed before
        // it.
        final int packetLength = 10;
        int payloadLength = 3;
        byte[] packet = new byte[packetLength];
        packet[0] = 1;
        // verify row command
        packet[1] = 58;
        packet[2] = (byte) payloadLength;
        packet[3] = (byte) (payloadLength >> 8);
        packet[4] = (byte) arrayId;
        packet[5] = (byte) addressUpper;
        packet[6] = (byte) addressLower;

        int checksumTypeValue = Integer.parseInt(checksumType, 16);
        int countOfBytes = packet.length - 3;
        int checksum = ByteUtils.checksum(checksumTypeValue, countOfBytes, packet);

        packet[7] = (byte) checksum;
        packet[8] = (byte) (checksum >> 8);
        packet[9] = 23;

        log.debug("%s Sending verify row command", getClass().getSimpleName());
        this.gattConnection.writeCharacteristic(
                ServiceUuids.serviceUuid,
                packet,
                callback);
    }

    private void sendProgramRow(long addressUpper, long addressLower, int arrayId, byte[] rowData, String checksumType, ConnectionRequest<Integer> callback) {
        // The packet is ten fixed bytes plus the row data. Example: 34 data bytes give a 44-byte
        // packet whose payload length is 37, written as 37 then 0.
        int packetLength = 10 + rowData.length;
        byte[] packet = new byte[packetLength];
        packet[0] = 1;
        // program row command
        packet[1] = 57;
        int payLoadLength = 3 + rowData.length;
        packet[2] = (byte) payLoadLength;
        packet[3] = (byte) (payLoadLength >> 8);

        packet[4] = (byte) arrayId;
        packet[5] = (byte) addressUpper;
        packet[6] = (byte) addressLower;
        System.arraycopy(rowData, 0, packet, 7, rowData.length);

        int checksumTypeValue = Integer.parseInt(checksumType, 16);
        int countOfBytes = packet.length - 3;
        int checksum = ByteUtils.checksum(checksumTypeValue, countOfBytes, packet);

        packet[packet.length - 3] = (byte) checksum;
        packet[packet.length - 2] = (byte) (checksum >> 8);
        packet[packet.length - 1] = 23;

        this.gattConnection.writeCharacteristic(
                ServiceUuids.serviceUuid,
                packet,
                callback);
    }

    private void sendDataBlock(byte[] data, String checksumType, ConnectionRequest<Integer> callback) {
        // A 133-byte block gives a 140-byte packet with payload length 133 (0x85, 0x00) and a
        // checksum count of 137.
        int packetLength = 7 + data.length;
        byte[] packet = new byte[packetLength];
        packet[0] = 1;
        // send data command
        packet[1] = 55;
        int payLoadLength = data.length;
        packet[2] = (byte) payLoadLength;
        packet[3] = (byte) (payLoadLength >> 8);

        System.arraycopy(data, 0, packet, 4, data.length);
        int checksumTypeValue = Integer.parseInt(checksumType, 16);
        int countOfBytes = packet.length - 3;
        int checksum = ByteUtils.checksum(checksumTypeValue, countOfBytes, packet);

        packet[packet.length - 3] = (byte) checksum;
        packet[packet.length - 2] = (byte) (checksum >> 8);
        packet[packet.length - 1] = 23;

        this.gattConnection.writeCharacteristic(
                ServiceUuids.serviceUuid,
                packet,
                callback);
    }

    /**
     * 133 is also the send-data block size, so anything up to one block goes straight into a
     * program-row.
     */
    private boolean fitsInPacket(int byteLength) {
        return byteLength <= 133;
    }

    @Override
    public void addCharacteristicListener(CharacteristicListener listener) {
        this.gattConnection.addCharacteristicListener(listener);
    }

    @Override
    public void sendEnterBootloader(String checksumType, ConnectionRequest<Integer> callback) {
        // Resetting offset makes row sending start from the beginning of a row after entering the
        // bootloader.
        offset = 0;
        byte[] packet = new byte[7];
        packet[0] = 1;
        // enter bootloader command
        packet[1] = 56;
        packet[2] = 0;
        packet[3] = 0;
        int checksumTypeValue = Integer.parseInt(checksumType, 16);
        int countOfBytes = packet.length - 3;
        // checksumLong is used here, but only its low two bytes are stored, just as with the int
        // form.
        long checksum = ByteUtils.checksumLong(checksumTypeValue, countOfBytes, packet);
        packet[4] = (byte) checksum;
        packet[5] = (byte) (checksum >> 8);
        packet[6] = 23;

        log.info("DBxInternalFirmwareApplication sending enter bootloader command");
        this.gattConnection.writeCharacteristic(
                ServiceUuids.serviceUuid,
                packet,
                callback);
    }

    @Override
    public void sendExitBootloader(String checksumType, ConnectionRequest<Integer> callback) {
        byte[] packet = new byte[7];
        packet[0] = 1;
        // exit bootloader command
        packet[1] = 59;
        packet[2] = 0;
        packet[3] = 0;

        int checksumTypeValue = Integer.parseInt(checksumType, 16);
        int countOfBytes = packet.length - 3;
        int checksum = ByteUtils.checksum(checksumTypeValue, countOfBytes, packet);

        packet[4] = (byte) checksum;
        packet[5] = (byte) (checksum >> 8);
        packet[6] = 23;

        log.info("DBxInternalFirmwareApplication sending exit bootloader command");
        // raiseExpectLoss() is called before the write is queued, not from its callback.
        raiseExpectLoss();
        this.gattConnection.writeCharacteristic(
                ServiceUuids.serviceUuid,
                packet,
                callback);
    }

    @Override
    public void sendGetFlashSize(byte[] array, String checksumType, int length, ConnectionRequest<Integer> callback) {
        // The payload is the first length bytes of array. The driver passes a one-byte array id,
        // which makes an 8-byte packet with a checksum count of 5.
        byte[] packet = new byte[7 + length];
        packet[0] = 1;
        // get flash size command
        packet[1] = 50;
        packet[2] = (byte) length;
        packet[3] = (byte) (length >> 8);
        int index = 4;
        for (int i = 0; i < length; i++) {
            packet[index] = array[i];
            index++;
        }

        int checksumTypeValue = Integer.parseInt(checksumType, 16);
        int countOfBytes = packet.length - 3;
        long checksum = ByteUtils.checksumLong(checksumTypeValue, countOfBytes, packet);

        packet[packet.length - 3] = (byte) checksum;
        packet[packet.length - 2] = (byte) (checksum >> 8);
        packet[packet.length - 1] = 23;

        log.debug("%s Sending get flash size command", getClass().getSimpleName());
        this.gattConnection.writeCharacteristic(
                ServiceUuids.serviceUuid,
                packet,
                callback);
    }

    @Override
    public void sendVerifyChecksum(String checksumType, ConnectionRequest<Integer> callback) {
        byte[] packet = new byte[7];
        packet[0] = 1;
        // verify checksum command
        packet[1] = 49;
        packet[2] = 0;
        packet[3] = 0;

        int checksumTypeValue = Integer.parseInt(checksumType, 16);
        int countOfBytes = packet.length - 3;
        int checksum = ByteUtils.checksum(checksumTypeValue, countOfBytes, packet);

        packet[4] = (byte) checksum;
        packet[5] = (byte) (checksum >> 8);
        packet[6] = 23;

        log.debug("%s Sending verify checksum command", getClass().getSimpleName());
        this.gattConnection.writeCharacteristic(
                ServiceUuids.serviceUuid,
                packet,
                callback);
    }

    @Override
    public boolean supports(Class<?> cls) {
        // Ignores cls and is true only while GATT is connected and notifications on the bootloader
        // characteristic are on.
        return this.gattConnection.isConnected() && notificationsEnabled;
    }

    @Override
    public void initFeature(final Class<?> cls) {
        log.debug("Preparing DBxInternalFirmwareApplication");

        // Only the represented feature is prepared; any other class is ignored.
        if (representedFeature.equals(cls)) {
            preparePending = true;
            gattConnection.connect(new ConnectionRequest<ConnectionError>() {
                @Override
                public void onResult(ConnectionError connectionError) {
                    if (connectionError == null) {
                        // Turn notifications on
                        log.debug("%s connected requesting notifications", getClass().getSimpleName());
                        gattConnection.requestNotification(ServiceUuids.serviceUuid, true, new ConnectionRequest<Integer>() {
                            @Override
                            public void onResult(Integer status) {
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    notificationsEnabled = true;
                                    // An MTU of 512 is requested on Lollipop and later, and
                                    // notifyReady runs whatever size comes back; on older versions
                                    // it runs right away.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        final int MAX_MTU_VALUE = 512;
                                        gattConnection.requestMtu(MAX_MTU_VALUE,
                                                new ConnectionRequest<Integer>() {
                                                    @Override
                                                    public void onResult(Integer mtuResult) {
                                                        log.debug("%s MTU request result received %d", InternalFirmwareApplication.this.getClass().getSimpleName(), mtuResult);
                                                        notifyReady(representedFeature);
                                                    }
                                                });
                                    } else {
                                        notifyReady(representedFeature);
                                    }
                                } else {
                                    // A failed notification request only logs, so notifyReady is
                                    // never called and supports() stays false.
                                    log.error("%s error requesting notifications for Bootloader characteristic { status: 0x%x }", InternalFirmwareApplication.this.getClass().getSimpleName(), status);
                                }
                            }
                        });
                    } else {
                        log.error("%s Prepare failed to connect to device ", InternalFirmwareApplication.this.getClass().getSimpleName());
                        // A failed connect calls triggerDiscoveryLost instead of reporting ready.
                        gattConnection.triggerDiscoveryLost();
                    }
                }
            });
        }
    }
}
