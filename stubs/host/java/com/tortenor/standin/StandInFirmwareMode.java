package com.tortenor.standin;

import android.os.Handler;
import android.os.Looper;

import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.advertising.ServiceUuids;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stands in for the firmware-update side of a subwoofer, which a host has none of. In normal mode
 * the subwoofer publishes the address of its bootloader in OTA_MAC; a 1 written to OTA_CONTROL
 * restarts it in bootloader mode: the normal advertisement stops and a bootloader advertisement
 * ('O' 1 and the model at 20..22, a short name at 5) comes from the OTA address, whose bootloader
 * characteristic answers the bootloader protocol ({@link StandInBootloader}) by notifications.
 * Leaving the bootloader restarts it in normal mode with the new build number.
 */
public final class StandInFirmwareMode {

    /** The service that holds the bootloader characteristic (found by its UUID alone). */
    public static final UUID BOOTLOADER_SERVICE = UUID.fromString("00060000-f8ce-11e4-abf4-0002a5d5c51b");
    public static final String BOOTLOADER_NAME = "DB OTA";

    private static final Handler main = new Handler(Looper.getMainLooper());

    public final StandInSubwoofers.Subwoofer normal;
    public final StandInSubwoofers.Subwoofer bootloaderDevice;
    public final StandInBootloader bootloader;
    private final int buildAfterUpdate;
    private boolean inBootloader;

    private StandInFirmwareMode(StandInSubwoofers.Subwoofer normal, String otaAddress, StandInBootloader bootloader,
                                int buildAfterUpdate) {
        this.normal = normal;
        this.bootloader = bootloader;
        this.buildAfterUpdate = buildAfterUpdate;
        bootloaderDevice = new StandInSubwoofers.Subwoofer(otaAddress, BOOTLOADER_NAME, normal.getModel(),
                normal.getSerial(), 0);
        bootloaderDevice.setAdvertisement(bootloaderRecord(normal.getModel()));
        bootloaderDevice.addCharacteristic(BOOTLOADER_SERVICE, ServiceUuids.serviceUuid, new byte[0]);
        bootloaderDevice.onWrite(ServiceUuids.serviceUuid, new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(StandInSubwoofers.Subwoofer device, UUID uuid, byte[] value) {
                byte[] reply = StandInFirmwareMode.this.bootloader.onWrite(value);
                if (reply != null) {
                    device.notifyValue(uuid, reply);
                }
                return 0;
            }
        });
        bootloader.setExitListener(new StandInBootloader.ExitListener() {
            @Override
            public void onExit(StandInBootloader b) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        leaveBootloader();
                    }
                });
            }
        });
        normal.addCharacteristic(GattUuids.settingsServiceUuid, GattUuids.OTA_MAC, macBytes(otaAddress));
        normal.addCharacteristic(GattUuids.settingsServiceUuid, GattUuids.OTA_CONTROL, new byte[]{0});
        normal.onWrite(GattUuids.OTA_CONTROL, new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(StandInSubwoofers.Subwoofer device, UUID uuid, byte[] value) {
                device.store(uuid, value);
                if (value.length > 0 && value[0] == 1) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            enterBootloader();
                        }
                    });
                }
                return 0;
            }
        });
    }

    /**
     * Gives a normal-mode subwoofer its OTA characteristics and a bootloader at otaAddress (which
     * must carry one of the maker's address prefixes).
     */
    public static StandInFirmwareMode attach(StandInSubwoofers.Subwoofer normal, String otaAddress,
                                             StandInBootloader bootloader, int buildAfterUpdate) {
        return new StandInFirmwareMode(normal, otaAddress, bootloader, buildAfterUpdate);
    }

    /** A subwoofer already in bootloader mode (left there by an interrupted update), in range. */
    public static StandInFirmwareMode inBootloader(StandInSubwoofers.Subwoofer normal, String otaAddress,
                                                   StandInBootloader bootloader, int buildAfterUpdate) {
        StandInFirmwareMode mode = new StandInFirmwareMode(normal, otaAddress, bootloader, buildAfterUpdate);
        normal.lose();
        mode.inBootloader = true;
        mode.bootloaderDevice.comeBack();
        return mode;
    }

    public boolean isInBootloader() {
        return inBootloader;
    }

    /** The restart into bootloader mode that a write of 1 to OTA_CONTROL causes. */
    void enterBootloader() {
        inBootloader = true;
        normal.lose();
        bootloaderDevice.comeBack();
    }

    /** The restart into normal mode after the bootloader is left: the new build, then the bootloader gone. */
    void leaveBootloader() {
        inBootloader = false;
        byte[] record = normal.scanRecord();
        record[16] = (byte) (buildAfterUpdate >> 8);
        record[17] = (byte) buildAfterUpdate;
        normal.store(GattUuids.firmwareRevisionUuid,
                ("1." + buildAfterUpdate).getBytes(StandardCharsets.UTF_8));
        normal.setAdvertisement(record);
        normal.comeBack();
        bootloaderDevice.lose();
    }

    private static byte[] bootloaderRecord(int model) {
        byte[] r = new byte[40];
        r[0] = 2;
        r[1] = 0x01;
        r[2] = 0x06;
        r[3] = 14;
        r[4] = 0x09;
        byte[] name = BOOTLOADER_NAME.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(name, 0, r, 5, name.length);
        r[18] = 5;
        r[19] = (byte) 0xFF;
        r[20] = 'O';
        r[21] = 1;
        r[22] = (byte) model;
        return r;
    }

    private static byte[] macBytes(String address) {
        String[] parts = address.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }
}
