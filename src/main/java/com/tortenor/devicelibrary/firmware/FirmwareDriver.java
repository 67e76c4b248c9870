/*
 * Runs a firmware update over BLE as a chain of bootloader commands, each one sent in response to
 * a characteristic notification. applyFirmware opens the file and then takes one of two paths. If
 * the device already exposes OtaCommander, the write starts at once. Otherwise OtaFeature is first
 * asked to switch the device into OTA mode, and a later connect() starts the write. Each reply is
 * read against the shared stage string, which this driver and the commander (through
 * onStageChanged) both advance, and the reply picks the next command. A final connect() that finds
 * DriverInfo ends the update, and every failure goes through fail().
 */
package com.tortenor.devicelibrary.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.shared.core.callback.ConnectionRequest;
import com.device.feature.callback.FeatureCallback;
import com.common.lib.errors.ConnectionError;
import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.advertising.ServiceUuids;
import com.tortenor.devicelibrary.dbx.bootloader.ByteUtils;
import com.tortenor.devicelibrary.discovery.BLEDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.discovery.DiscovererStage;
import com.tortenor.devicelibrary.drivers.DetachedDriver;
import com.tortenor.devicelibrary.drivers.ErrorCategory;
import com.tortenor.devicelibrary.gatt.callback.CharacteristicListener;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Firmware driver implementation for updating over BLE.
 */
public class FirmwareDriver extends DetachedDriver implements OtaListener, CharacteristicListener {

    /**
     * The handler moves through the file with readNextRow and uses getCurrentRow for the row in
     * flight; it is closed after the last row is verified.
     */
    private final CyacdFile firmwareFile;
    /**
     * Judges each reply hex string together with the current stage, and also pulls out the silicon
     * check, the row checksum byte and the image checksum result.
     */
    private final BootloaderResponseChecker responseChecker;
    private final DeviceManager deviceManager;
    /**
     * Started while the device is expected to reboot (into OTA mode, or out of the bootloader) and
     * stopped by startFirmwareWrite or connect(); its callback fails the update if the stage has
     * not moved on.
     */
    private final RebootWatcher rebootWatcher;

    private final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Shared by the command writes. A non-zero status fails the update with COMMAND_SEND_FAILURE,
     * while a zero status does nothing, because the next step is taken from the notification that
     * follows.
     */
    private final ConnectionRequest<Integer> writeCallback = new ConnectionRequest<Integer>() {
        @Override
        public void onResult(Integer status) {
            if (status != 0) {
                log.error("DBxFirmwareDriver Error received during firmware write, raising failure {status: %d, stage: %s}", status, stage);
                fail(ErrorCategory.COMMAND_SEND_FAILURE.severity);
            }
        }
    };
    /**
     * Empty means no update is running: onDeviceRemoved and onDiscovererStateChanged ignore events
     * while it is empty, and the reboot callback and the failed silicon check set it back to
     * empty.
     */
    private String stage;
    /**
     * Guards startFirmwareWrite so a repeated connect() does not send enter bootloader twice;
     * fail() and a good exit-bootloader reply clear it.
     */
    private boolean started;
    /**
     * Stays null until startFirmwareWrite fetches it, which is why fail() checks it before
     * removing the bond.
     */
    private OtaCommander application;
    /**
     * Hex text read from the file in applyFirmware and passed with every command, so it must be
     * set before any packet is built.
     */
    private String checksumType;

    /**
     * @param device device to interact with
     * @param file   firmware file contents
     */
    public FirmwareDriver(Device device, CyacdFile file, BootloaderResponseChecker parser, Handler handler) {
        super();
        this.device = device;
        this.firmwareFile = file;
        this.responseChecker = parser;
        stage = "";
        deviceManager = device.getManager();
        // The callback fails only if the stage is still exit_bootloader or enter_ota_mode, meaning
        // connect() has not yet moved it to finishing or into the write.
        rebootWatcher = new RebootWatcher(handler, new Runnable() {
            @Override
            public void run() {
                if (stage.equals("exit_bootloader") || stage.equalsIgnoreCase("enter_ota_mode")) {
                    log.error("DBxFirmwareDriver Error no device updated call received, raising failure { stage: %s}", stage);
                    // Clearing the stage before failing makes later device-removed and discoverer
                    // events be ignored.
                    stage = "";
                    fail(ErrorCategory.MODE_SWITCH.severity);
                }
            }
        });
    }

    /**
     * Resetting started lets a later connect() begin the write again, and the commander is told to
     * remove the bond before the failure is reported.
     */
    private void fail(int severity) {
        started = false;
        if (application != null) {
            application.removeBond();
        }
        finish(new ConnectionError("FirmwareDriver", severity, null));
    }

    /**
     * True when discovery is stopped or stopping, or when the device has no mac value; the
     * verify-checksum step then finishes at once instead of waiting for the device to return.
     */
    private boolean shouldReconnect() {
        return isDiscoveryStopped() || !hasMacAddress();
    }

    private boolean isDiscoveryStopped() {
        Discoverer discoverer = DiscoveryHelper.getInstance().getTransport();
        DiscovererStage discoveryState = discoverer.getStage();
        log.debug("isDiscoveryStopped {state: %s, error: %s }", discoveryState, discoverer.getError());
        return discoveryState == DiscovererStage.STOPPED || discoveryState == DiscovererStage.STOPPING;
    }

    private boolean hasMacAddress() {
        return device.getIdentifier().getValue("mac") != null;
    }

    /**
     * Stops the reboot watcher and the device manager, fetches the commander, and sends enter
     * bootloader only inside the commander's onComplete callback. The same callback adds this
     * driver as characteristic listener, so no reply can arrive before that.
     */
    private void startFirmwareWrite() {
        if (!started) {
            rebootWatcher.stop();
            deviceManager.stop();
            started = true;
            log.info("DBxFirmwareDriver Firmware update device updated with FirmwareApplication feature {stage: %s, device: %s}", stage, device.getIdentifier());
            application = device.getImplementation(OtaCommander.class);
            // fail() clears started, so a later connect() can try the write again.
            if (application == null) {
                log.error("FirmwareApplication was null when attempting to start firmware write, raising failure");
                failGeneral();
                return;
            }
            application.setListener(this);
            log.debug("DBxFirmwareDriver Firmware update preparing FirmwareApplication feature");
            application.registerTypeListener(OtaCommander.class, new FeatureCallback<OtaCommander, Class<OtaCommander>>() {
                @Override
                public void onComplete(OtaCommander feature, Class<OtaCommander> featureClass) {
                    log.info("DBxFirmwareDriver Firmware update putting device into bootloader");
                    // The stage is set before the listener is added, so the first reply is matched
                    // to enter_bootloader.
                    onStageChanged("enter_bootloader");
                    feature.addCharacteristicListener(FirmwareDriver.this);
                    feature.sendEnterBootloader(checksumType, writeCallback);
                }
            });
        }
    }

    /**
     * Used when the device does not yet expose OtaCommander. It sets the stage to enter_ota_mode,
     * starts the reboot watcher and the device manager, then asks OtaFeature to enter OTA mode
     * once it reports ready; the write starts later from connect().
     */
    private void startOtaMode() {
        OtaFeature otaFeature = device.getImplementation(OtaFeature.class);
        if (otaFeature == null) {
            log.error("DBxFirmwareDriver Firmware update unable to start %s feature not found", OtaFeature.class);
            fail(ErrorCategory.MODE_SWITCH.severity);
            return;
        }
        onStageChanged("enter_ota_mode");
        rebootWatcher.start();
        deviceManager.start();
        otaFeature.registerTypeListener(OtaFeature.class, new FeatureCallback<OtaFeature, Class<OtaFeature>>() {
            @Override
            public void onComplete(OtaFeature feature, Class<OtaFeature> featureClass) {
                log.info("DBxFirmwareDriver Firmware update putting device into ota");
                feature.enterOtaMode();
            }
        });
    }

    private void failGeneral() {
        fail(ErrorCategory.GENERAL.severity);
    }

    @Override
    public void connect() {
        // Two cases. If the commander is present (first time, or after the OTA-mode reboot), the
        // write starts. If instead the device came back after exit bootloader with DriverInfo, the
        // stage becomes finishing, the watcher is stopped, and the update finishes without error
        // once DriverInfo is ready.
        if (device.hasImplementation(OtaCommander.class)) {
            startFirmwareWrite();
        } else if (getStage().equals("exit_bootloader") && device.hasImplementation(DriverInfo.class)) {
            log.info("DBxFirmwareDriver Firmware update device updated with Firmware feature {stage: %s}", stage);
            stage = "finishing";
            rebootWatcher.stop();
            device.getImplementation(DriverInfo.class).registerTypeListener(DriverInfo.class, new FeatureCallback<DriverInfo, Class<DriverInfo>>() {
                @Override
                public void onComplete(DriverInfo feature, Class<DriverInfo> driverInfoClass) {
                    finish((ConnectionError) null);
                }
            });
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only notifications from the bootloader characteristic are handled, and only while this
        // driver has not finished: a retry's new driver gets the same replies. The hex string has
        // its spaces stripped before the parser sees it.
        if (!isFinished() && ServiceUuids.serviceUuid.equals(characteristic.getUuid())) {
            String byteHexString = ByteUtils.toHexString(characteristic.getValue());
            byteHexString = byteHexString.trim().replace(" ", "");

            // The stage is passed along because what counts as a good reply depends on which
            // command was sent.
            boolean replyOk = responseChecker.isSuccessStatus(byteHexString, this.stage);

            if (!replyOk && (!this.stage.equals("enter_bootloader") || !this.stage.equals("verify_checksum"))) {
                log.error("DBxFirmwareDriver Firmware update error response { stage: %s, response: %s}", this.stage, byteHexString);
                fail(ErrorCategory.COMMAND_FAILURE.severity);
                return;
            }

            // Maps the stage text to an index for the switch below. Any other stage, such as
            // enter_ota_mode, finishing or empty, gives -1 and only logs a warning.
            int index;
            switch (this.stage) {
                case "enter_bootloader":
                    index = 0;
                    break;
                case "get_flash_size":
                    index = 1;
                    break;
                case "send_data":
                    index = 2;
                    break;
                case "program_row":
                    index = 3;
                    break;
                case "verify_row":
                    index = 4;
                    break;
                case "verify_checksum":
                    index = 5;
                    break;
                case "exit_bootloader":
                    index = 6;
                    break;
                default:
                    index = -1;
                    break;
            }
            switch (index) {
                case 0:
                    // The first reply is compared with the silicon id and revision from the file.
                    // A mismatch sends exit bootloader without a callback, clears the stage and
                    // fails with MODE_SWITCH.
                    boolean headerVerified = responseChecker.verifyDeviceStatus(byteHexString, firmwareFile.getSiliconId(), firmwareFile.getSiliconRev());

                    if (headerVerified) {
                        // Request the flash size for the array of the first row
                        log.info("DBxFirmwareDriver Firmware update enter bootloader response silicon header verified");
                        // The first row is read here, so later cases work from getCurrentRow. Only
                        // its array id goes into the flash-size request, as a single byte.
                        FirmwareRow row = firmwareFile.readNextRow();
                        byte[] data = new byte[1];
                        data[0] = (byte) row.arrayId;
                        application.sendGetFlashSize(data, checksumType, 1, writeCallback);
                        this.stage = "get_flash_size";
                        return;
                    } else {
                        log.error("DBxFirmwareDriver Firmware update enter bootloader response could not be verified raising failure {response: %s }", byteHexString);
                        application.sendExitBootloader(checksumType, null);
                        this.stage = "";
                        fail(ErrorCategory.MODE_SWITCH.severity);
                        return;
                    }
                case 1:
                    if (!replyOk) {
                        return;
                    }

                    // With the flash size known, the current row is sent, or its first block if it
                    // is longer than one packet. The commander sets the next stage to send_data,
                    // program_row or get_flash_size.
                    FirmwareRow row = firmwareFile.getCurrentRow();
                    application.sendFirmwareRow(row, checksumType, writeCallback);
                    break;
                case 2:
                    if (!replyOk) {
                        return;
                    }

                    // After a data block is accepted the same row is sent again; the commander
                    // keeps its own offset, so this sends the next part. Example: a 300-byte row
                    // goes out as 133, then 133, then a program-row carrying the last 34.
                    row = firmwareFile.getCurrentRow();
                    application.sendFirmwareRow(row, checksumType, writeCallback);
                    break;
                case 3:
                    if (!replyOk) {
                        return;
                    }

                    // Once a program-row is accepted, the device is asked to verify that row at
                    // the same address.
                    row = firmwareFile.getCurrentRow();

                    long upperAddress;
                    long lowerAddress;
                    // The first four hex digits of the row address give two bytes. Example:
                    // address "01A0" gives upper 0x01 = 1 and lower 0xA0 = 160.
                    upperAddress = Long.parseLong(row.address.substring(0, 2), 16);
                    lowerAddress = Long.parseLong(row.address.substring(2, 4), 16);
                    application.sendVerifyRow(upperAddress, lowerAddress, row.arrayId, checksumType, writeCallback);
                    this.stage = "verify_row";
                    break;
                case 4:
                    if (!replyOk) {
                        return;
                    }

                    // The device's reply byte must equal the checksum computed from the file's
                    // row, compared as hex text ignoring case; a mismatch fails the update.
                    String fileRowChecksum = ByteUtils.rowChecksumString(firmwareFile.getCurrentRow());
                    String byteResponse = responseChecker.getResponseByte(byteHexString);

                    boolean receivedChecksumMatchesFileChecksum = fileRowChecksum.equalsIgnoreCase(byteResponse);
                    if (receivedChecksumMatchesFileChecksum) {
                        // Progress is taken before readNextRow advances the file.
                        int progress = (int) firmwareFile.getProgress();
                        // A null next row means every row has been programmed and verified: the
                        // whole file, 100. At that point the whole-image checksum is requested and
                        // the file is closed.
                        row = firmwareFile.readNextRow();
                        setProgress(row == null ? 100 : progress);
                        if (row == null) {
                            log.info("DBxFirmwareDriver Firmware update all firmware rows sent moving to verify checksum stage");
                            application.sendVerifyChecksum(checksumType, writeCallback);
                            this.stage = "verify_checksum";
                            firmwareFile.close();
                            return;
                        }
                        // Another row follows; the commander starts it at its offset, which the
                        // previous program-row reset to zero.
                        application.sendFirmwareRow(row, checksumType, writeCallback);
                        break;
                    } else {
                        log.error("DBxFirmwareDriver received row checksum did not match expected value { stage: %s, receivedChecksum: %s fileRowChecksum: %s }", this.stage, byteResponse, fileRowChecksum);
                        fail(ErrorCategory.COMMAND_FAILURE.severity);
                        return;
                    }
                case 5:
                    // Restarts the device manager that startFirmwareWrite stopped, before the
                    // image checksum reply is judged.
                    deviceManager.start();
                    boolean verifyCheckumResponse = responseChecker.verifyChecksumResponse(byteHexString);
                    if (verifyCheckumResponse) {
                        application.sendExitBootloader(checksumType, null);
                        this.stage = "exit_bootloader";
                    } else {
                        log.error("DBxFirmwareDriver invalid response from device { stage: %s, firmware: %s }", this.stage, firmwareFile);
                        fail(ErrorCategory.COMMAND_FAILURE.severity);
                        return;
                    }

                    // If discovery cannot bring the device back, the update ends here without
                    // error. Otherwise the reboot watcher runs, and connect() finishes once
                    // DriverInfo appears.
                    if (shouldReconnect()) {
                        log.info("DBxFirmwareDriver Firmware update, discovery not running, cannot connect to normal mode device { stage: %s }", this.stage);
                        finish((ConnectionError) null);
                    } else {
                        rebootWatcher.start();
                    }
                    break;
                case 6:
                    // Only a good reply clears started; completion still waits for connect() or
                    // the watcher.
                    if (replyOk) {
                        started = false;
                        log.debug("DBxFirmwareDriver Firmware update Exit bootloader response verified");
                    }
                    break;
                default:
                    log.warn("DBxFirmwareDriver Firmware update no action taken for notification {characteristic: %s, stage: %s, response: %s}", characteristic.getUuid(), stage, byteHexString);
            }
        }
    }

    @Override
    public void onStarted(DeviceManager connection) {

    }

    @Override
    public void onDiscovererStateChanged(DeviceManager connection, Discoverer discoverer) {
        ConnectionError error = discoverer.getError();
        // Only a BLE discoverer error with code 200 during an update fails it, with DEVICE_LOST;
        // any other discoverer change is ignored.
        if (discoverer instanceof BLEDiscoverer
                && error != null
                && error.getCode() == 200
                && !stage.isEmpty()) {
            log.error("DBxFirmwareDriver Firmware update unable to complete bluetooth has been toggled off, raising error {stage: %s}", stage);
            fail(ErrorCategory.DEVICE_LOST.severity);
        }
    }

    @Override
    public void applyFirmware(String firmwareFileLocation) {
        try {
            firmwareFile.open(new File(firmwareFileLocation));
            checksumType = firmwareFile.getChecksumType();
        } catch (IOException ex) {
            log.error("DBxFirmwareDriver An error occurred reading firmware file %s", ex.toString());
            failGeneral();
            return;
        }
        log.info("DBxFirmwareDriver Firmware update applying firmware { firmwareFile: %s} ", firmwareFile);
        // markStarted() runs before either start path, and the start path depends on whether the
        // device already exposes OtaCommander.
        markStarted();
        if (device.hasImplementation(OtaCommander.class)) {
            startFirmwareWrite();
        } else {
            startOtaMode();
        }
    }

    public final String getStage() {
        return stage;
    }

    @Override
    public void onStopped(DeviceManager connection) {
    }

    @Override
    public void onDeviceRemoved(DeviceManager connection, Device device) {
        // Only this driver's device counts, only during an update, and only if the driver has not
        // already finished, so a loss is never reported twice.
        if (this.device.equals(device)
                && !stage.isEmpty()
                && !isFinished()) {
            log.error("DBxFirmwareDriver Firmware update unable to complete device lost at unexpected stage, raising error {stage: %s, applicationComplete: %b }", stage, isFinished());
            fail(ErrorCategory.DEVICE_LOST.severity);
        }
    }

    @Override
    public void onStageChanged(String stage) {
        this.stage = stage;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "DBxFirmwareDriver { stage: %s, progress: %d, started: %b, completed: %b device: %s }",
                stage, progress, isUpdateStarted(), isFinished(), device.getIdentifier());
    }
}
