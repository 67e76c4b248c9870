/*
 * Drives discovery end to end under Robolectric and checks which advertisements the DeviceManager
 * turns into Devices and what the BLEDiscoverer reports. Each test installs its subwoofers first
 * and then starts a LibraryRig, whose start() runs the manager and idles the main looper. The
 * first test plants two records that must be rejected and checks the features of the accepted
 * ones. The second test reads the discoverer's error codes. The third follows a subwoofer into its
 * bootloader and back, then checks which devices the manager drops and which it keeps.
 */
package com.tortenor.devicelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.tortenor.devicelibrary.components.AcknowledgedControl;
import com.tortenor.devicelibrary.components.ByteTransfer;
import com.tortenor.devicelibrary.components.ChannelMapping;
import com.tortenor.devicelibrary.components.CountProvider;
import com.tortenor.devicelibrary.components.CrossoverControl;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.components.DspSettings;
import com.tortenor.devicelibrary.components.IdentityInfo;
import com.tortenor.devicelibrary.components.IntReader;
import com.tortenor.devicelibrary.components.KeyedSettings;
import com.tortenor.devicelibrary.components.LevelControl;
import com.tortenor.devicelibrary.components.LevelSource;
import com.tortenor.devicelibrary.components.ObservableDevice;
import com.tortenor.devicelibrary.components.PresetMapper;
import com.tortenor.devicelibrary.components.ToggleControl;
import com.tortenor.devicelibrary.discovery.DiscovererStage;
import com.tortenor.devicelibrary.firmware.OtaMacReader;
import com.tortenor.standin.StandInBootloader;
import com.tortenor.standin.StandInFirmwareMode;
import com.tortenor.standin.StandInSubwoofers;
import com.tortenor.standin.StandInSubwoofers.Subwoofer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Discovery: scan records of the stand-ins become Devices with all their features. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DiscoveryTest {

    @Test
    public void scanRecordsBecomeDevicesWithFeatures() {
        // install() returns the subwoofers it sets up, and subs.get(0) is taken to be the one
        // advertised as "Living Room", since its address is compared with that device's mac.
        List<Subwoofer> subs = StandInSubwoofers.install();
        // same marker but an address outside the maker's OUIs, and a record without the marker
        StandInSubwoofers.add("11:22:33:44:55:66", "Elsewhere", 1, 999, 112);
        Subwoofer noMarker = StandInSubwoofers.add("EC:66:D1:00:00:09", "Plain", 1, 998, 112);
        // Byte 5 of the record is overwritten and the edited array is passed back through
        // setAdvertisement, so this subwoofer advertises a record that lacks the marker.
        byte[] record = noMarker.scanRecord();
        record[5] = 'X';
        noMarker.setAdvertisement(record);

        LibraryRig rig = new LibraryRig().start();

        assertEquals(DiscovererStage.STARTED, rig.discoverer.getStage());
        // 2 here means both extra advertisers were rejected, and the listener heard about each
        // accepted device exactly once.
        assertEquals(2, rig.manager.getDevices().length);
        assertEquals(2, rig.added.size());

        Device first = rig.byName("Living Room");
        assertNotNull(first);
        // The identifier's "mac" value is the advertised address, which ties each Device back to
        // the subwoofer that sent it.
        assertEquals(subs.get(0).address, first.getIdentifier().getValue("mac"));
        DeviceIdentity identity = first.getImplementation(DeviceIdentity.class);
        assertEquals("0012345", identity.getSerialNumber());
        assertEquals("1", identity.getModelName());
        // Every listed interface must be attached to a discovered subwoofer, and the simple name
        // is the failure message, so a failure names the interface that is missing.
        for (Class<? extends ObservableDevice> type : Arrays.asList(KeyedSettings.class, LevelSource.class,
                DriverInfo.class, IdentityInfo.class, CountProvider.class, AcknowledgedControl.class,
                LevelControl.class, PresetMapper.class, ChannelMapping.class, CrossoverControl.class,
                DspSettings.class, ByteTransfer.class, IntReader.class, ToggleControl.class)) {
            assertTrue(type.getSimpleName(), first.hasImplementation(type));
        }
        // The build number 112 appears again in SettingsTest as the end of the firmware version
        // "1.112".
        assertEquals(112, first.getImplementation(DriverInfo.class).getBuildNumber());

        Device second = rig.byName("Cinema");
        assertNotNull(second);
        assertEquals("2", second.getImplementation(DeviceIdentity.class).getModelName());
        assertEquals("0023456", second.getImplementation(DeviceIdentity.class).getSerialNumber());
        // Neither rejected advertiser can be found by name, which confirms which two were dropped.
        assertNull(rig.byName("Elsewhere"));
        assertNull(rig.byName("Plain"));
        // every feature knows the device it belongs to (the registry the firmware driver is built on)
        assertEquals(first, ((com.tortenor.devicelibrary.feature.DeviceFeature)
                first.getImplementation(DriverInfo.class)).getRegistry());
    }

    @Test
    public void discovererReportsMissingPermissionAndBluetoothOff() {
        // No permission is granted before this start, so discovery stops at ERROR.
        LibraryRig rig = new LibraryRig().start();
        // no location permission granted: error 300, nothing found
        assertEquals(DiscovererStage.ERROR, rig.discoverer.getStage());
        assertEquals(300, rig.discoverer.getError().getCode());
        assertEquals(0, rig.manager.getDevices().length);

        // permission granted but Bluetooth off: error 200
        StandInSubwoofers.install();
        // The adapter is taken from the same Bluetooth system service the rig used and switched
        // off through its Robolectric shadow, so the discoverer finds it disabled.
        shadowOf(((BluetoothManager) rig.app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        // Stop and then start makes the manager run discovery again, and the new error is only
        // there after idle lets the main looper run.
        rig.manager.stop();
        rig.manager.start();
        LibraryRig.idle();
        assertEquals(200, rig.discoverer.getError().getCode());
        assertEquals(0, rig.manager.getDevices().length);
    }

    @Test
    public void aSubwooferLearningTheAddressOfAKnownBootloaderKeepsTheBootloaderKnown() {
        List<Subwoofer> subs = StandInSubwoofers.install();
        // The bootloader advertises under its own address, separate from the subwoofer's, and the
        // subwoofer is later expected to report that address as its ota_mac.
        StandInFirmwareMode mode = StandInFirmwareMode.inBootloader(subs.get(0), "EC:66:D1:00:0A:01",
                new StandInBootloader(0x0E34119EL, 0, 0x0020, 0x03FF), 113);
        LibraryRig rig = new LibraryRig().start();
        assertNotNull(rig.byName(StandInFirmwareMode.BOOTLOADER_NAME));
        // back in normal mode while its bootloader's advertisement is still known
        subs.get(0).comeBack();
        LibraryRig.idle();
        Device sub = rig.byName("Living Room");
        assertNotNull(sub);
        // The 3 devices are the still-known bootloader and both subwoofers.
        assertEquals(3, rig.manager.getDevices().length);

        // an update starts: the subwoofer tells its bootloader address, and restarts into it
        assertNotNull(LibraryRig.ready(sub.getImplementation(KeyedSettings.class), KeyedSettings.class));
        sub.getImplementation(OtaMacReader.class).enterOtaMode();
        LibraryRig.idle();
        // The subwoofer has stored the bootloader's address as its "ota_mac" identifier value,
        // which links the two devices for the checks that follow.
        assertEquals(mode.bootloaderDevice.address, sub.getIdentifier().getValue("ota_mac"));
        // only the restarted subwoofer left (and was reported); its bootloader is still known
        assertEquals(Arrays.asList(sub), rig.removed);
        assertNotNull("bootloader device dropped", rig.byName(StandInFirmwareMode.BOOTLOADER_NAME));
        assertEquals(2, rig.manager.getDevices().length);
    }
}
