/*
 * Checks each feature interface of the first installed subwoofer against the bytes the subwoofer
 * stores for each GATT characteristic. setUp installs the subwoofers, starts a LibraryRig and
 * picks "Living Room". Each test then waits for an interface with ready(), calls its setters,
 * idles the main looper, and compares stored values, write lists, listener events and callbacks.
 * Write handlers that return a nonzero status make the subwoofer refuse a write, which lets tests
 * check error reporting and rollback. The last tests cover values carried in the advertisement,
 * RSSI polling, and removal when the link ends.
 */
package com.tortenor.devicelibrary;

import static com.tortenor.devicelibrary.LibraryRig.idle;
import static com.tortenor.devicelibrary.LibraryRig.ready;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.common.lib.errors.ConnectionError;
import com.shared.core.callback.ConnectionRequest;
import com.tortenor.devicelibrary.advertising.GattUuids;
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
import com.tortenor.devicelibrary.components.PresetMapper;
import com.tortenor.devicelibrary.components.ToggleControl;
import com.tortenor.devicelibrary.types.ChannelMode;
import com.tortenor.devicelibrary.types.ConnectorType;
import com.tortenor.devicelibrary.types.CrossoverFrequency;
import com.tortenor.devicelibrary.types.PowerLevel;
import com.tortenor.devicelibrary.types.SoundPreset;
import com.tortenor.standin.StandInSubwoofers;
import com.tortenor.standin.StandInSubwoofers.Subwoofer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every setting read and written through the app's interfaces against a stand-in subwoofer, with
 * the bytes the stand-in stores checked; refused writes and a lost device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {

    private Subwoofer sub;
    private LibraryRig rig;
    private Device device;

    @Before
    public void setUp() {
        // Only the first subwoofer is kept, and the second, "Cinema", stays installed so the
        // lost-device test can show it survives.
        sub = StandInSubwoofers.install().get(0);
        rig = new LibraryRig().start();
        device = rig.byName("Living Room");
        assertNotNull(device);
    }

    /**
     * Returns the value the subwoofer currently holds for a characteristic, whether written over
     * the link or placed there with store.
     */
    private byte[] stored(UUID uuid) {
        return sub.get(uuid);
    }

    /**
     * Records whether the callback ran and the error it got, and the tests read a null error as
     * success.
     */
    private static final class Result extends ConnectionRequest<ConnectionError> {
        boolean called;
        ConnectionError error;

        @Override
        public void onResult(ConnectionError error) {
            called = true;
            this.error = error;
        }
    }

    private static final class Events implements PropertyChangeListener {
        final List<PropertyChangeEvent> events = new ArrayList<>();

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            events.add(event);
        }

        /**
         * Returns the new value of the latest event, or null if none has arrived, and earlier
         * events stay in the list for tests that inspect them.
         */
        Object last() {
            return events.isEmpty() ? null : events.get(events.size() - 1).getNewValue();
        }
    }

    @Test
    public void nameAndRename() {
        DeviceIdentity identity = device.getImplementation(DeviceIdentity.class);
        assertEquals("Living Room", identity.getName());
        Events names = new Events();
        // The listener is added before the rename so the change must also arrive as a "name"
        // event, not only through the getter.
        identity.addPropertyListener("name", names);

        KeyedSettings rename = ready(device.getImplementation(KeyedSettings.class), KeyedSettings.class);
        assertNotNull(rename);
        // The connection is checked after ready() has delivered the interface, before the write is
        // sent.
        assertTrue(device.getImplementation(AcknowledgedControl.class).isConnected());
        Result result = new Result();
        rename.rename("Den", result);
        idle();

        assertTrue(result.called);
        assertNull(result.error);
        // The name characteristic holds exactly the UTF-8 bytes of the new name, with no length
        // prefix or terminator.
        assertArrayEquals("Den".getBytes(StandardCharsets.UTF_8), stored(GattUuids.deviceNameUuid));
        assertEquals("Den", identity.getName());
        assertEquals("Den", names.last());

        IdentityInfo info = ready(device.getImplementation(IdentityInfo.class), IdentityInfo.class);
        assertEquals("0012345", info.getSerialNumber());
        DriverInfo software = ready(device.getImplementation(DriverInfo.class), DriverInfo.class);
        // The version string ends in the build number 112 reported at discovery.
        assertEquals("1.112", software.getFirmwareVersion());
    }

    @Test
    public void refusedRenames() {
        KeyedSettings rename = ready(device.getImplementation(KeyedSettings.class), KeyedSettings.class);
        // empty or longer than 20 UTF-8 bytes: never written, callback never called
        assertFalse(rename.isValidName(""));
        // Eleven Ä characters take 2 UTF-8 bytes each, so 22 bytes, which is over the 20-byte
        // limit even though there are only 11 characters.
        assertFalse(rename.isValidName("ÄÄÄÄÄÄÄÄÄÄÄ"));
        Result bad = new Result();
        // This name is 26 ASCII bytes, so rename rejects it without writing and without calling
        // back.
        rename.rename("A name far too long for it", bad);
        idle();
        assertFalse(bad.called);
        // writesTo lists every write the subwoofer received on a characteristic, and an empty list
        // shows the rejected names never reached it.
        assertTrue(sub.writesTo(GattUuids.deviceNameUuid).isEmpty());

        // the subwoofer refuses the write: the caller gets the status, the name stays
        sub.onWrite(GattUuids.deviceNameUuid, new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(Subwoofer d, UUID uuid, byte[] value) {
                // Returning 3 refuses the write with that status, and it reaches the caller as the
                // ConnectionError code.
                return 3;
            }
        });
        Result refused = new Result();
        rename.rename("Den", refused);
        idle();
        assertTrue(refused.called);
        assertEquals(3, refused.error.getCode());
        // Both the stored bytes and the getter still hold the old name, so a refused write changes
        // neither.
        assertArrayEquals("Living Room".getBytes(StandardCharsets.UTF_8), stored(GattUuids.deviceNameUuid));
        assertEquals("Living Room", device.getImplementation(DeviceIdentity.class).getName());
    }

    @Test
    public void inputModeAndPresets() {
        ChannelMapping inputs = ready(device.getImplementation(ChannelMapping.class), ChannelMapping.class);
        assertEquals(ChannelMode.STEREO, inputs.getChannelMode(ConnectorType.RCA));
        assertEquals(ChannelMode.STEREO, inputs.getChannelMode(ConnectorType.XLR));
        // Only RCA is changed, but both connectors share one byte, so XLR's STEREO bits must be
        // kept: 2 | 4 = 6.
        inputs.setChannelMode(ConnectorType.RCA, ChannelMode.LFE);
        idle();
        // XLR STEREO (2) | RCA LFE (4)
        assertArrayEquals(new byte[]{6}, stored(GattUuids.inputModeUuid));

        // an invalid preset held by the subwoofer reads as Flat and is written back as 4
        sub.store(GattUuids.RCA_ACTIVE_EQ, new byte[]{9});
        PresetMapper presets = ready(device.getImplementation(PresetMapper.class), PresetMapper.class);
        // The extra idle lets the write-back of the corrected preset finish after delivery.
        idle();
        assertEquals(SoundPreset.Flat, presets.getPreset(ConnectorType.RCA));
        assertArrayEquals(new byte[]{4}, stored(GattUuids.RCA_ACTIVE_EQ));
        Events eq = new Events();
        presets.addPropertyListener("activeEQ", eq);
        presets.setPreset(SoundPreset.Music, ConnectorType.XLR);
        idle();
        // Music is stored as 2 in XLR's own characteristic, separate from RCA's.
        assertArrayEquals(new byte[]{2}, stored(GattUuids.XLR_ACTIVE_EQ));
        assertEquals(SoundPreset.Music, presets.getPreset(ConnectorType.XLR));
        assertEquals(SoundPreset.Music, eq.last());
    }

    @Test
    public void customEqGains() {
        // The gain is stored before ready() so the delivered feature shows the subwoofer's 3
        // rather than a default.
        sub.store(GattUuids.GAIN_56HZ, new byte[]{3});
        CrossoverControl gains = ready(device.getImplementation(CrossoverControl.class), CrossoverControl.class);
        assertEquals(3, gains.getGain(CrossoverFrequency.Frequency56HZ));
        // The range is -10 to 5, and the -5 set below lies inside it.
        assertEquals(-10, gains.getMinValue());
        assertEquals(5, gains.getMaxValue());
        gains.setGain((byte) -5, CrossoverFrequency.Frequency40HZ);
        idle();
        // -5 is written as one two's-complement byte, 0xFB.
        assertArrayEquals(new byte[]{-5}, stored(GattUuids.GAIN_40HZ));
        assertEquals(-5, gains.getGain(CrossoverFrequency.Frequency40HZ));
    }

    @Test
    public void trimSlopePhaseAndLowPass() {
        // The bytes 90, 0 are phase 90 in uint16 little-endian, the same layout the write below
        // uses.
        sub.store(GattUuids.phaseUuid, new byte[]{90, 0});
        DspSettings dsp = ready(device.getImplementation(DspSettings.class), DspSettings.class);
        // Slope 24, low-pass on and 80 are the values the subwoofer holds before any write.
        assertEquals(24, dsp.getSlope());
        assertEquals(90, dsp.getPhase());
        assertTrue(dsp.isLowPassEnabled());
        assertEquals(80, dsp.getLowPassFrequency());

        dsp.setTrim((byte) -3, ConnectorType.RCA);
        dsp.setTrim((byte) 4, ConnectorType.XLR);
        // Both slope and frequency are set twice before one idle, but only the first of each pair
        // takes effect: the stored and read-back values are 12 and 120, and each characteristic
        // got exactly one write.
        dsp.setSlope(12);
        dsp.setSlope(18);
        dsp.setPhase(270);
        dsp.setLowPassEnabled(false);
        dsp.setLowPassFrequency(120);
        dsp.setLowPassFrequency(200);
        idle();

        assertArrayEquals(new byte[]{-3}, stored(GattUuids.rcaTrimUuid));
        assertArrayEquals(new byte[]{4}, stored(GattUuids.xlrTrimUuid));
        assertEquals(-3, dsp.getTrim(ConnectorType.RCA));
        assertArrayEquals(new byte[]{12}, stored(GattUuids.slopeUuid));
        assertEquals(12, dsp.getSlope());
        // phase is uint16 little-endian: 270 = 0x010E
        assertArrayEquals(new byte[]{0x0E, 0x01}, stored(GattUuids.phaseUuid));
        assertArrayEquals(new byte[]{0}, stored(GattUuids.lowPassEnabledUuid));
        assertArrayEquals(new byte[]{120}, stored(GattUuids.lowPassFrequencyUuid));
        assertEquals(120, dsp.getLowPassFrequency());
        assertEquals(1, sub.writesTo(GattUuids.slopeUuid).size());
        assertEquals(1, sub.writesTo(GattUuids.lowPassFrequencyUuid).size());
    }

    @Test
    public void refusedDspWritesRollBack() {
        DspSettings dsp = ready(device.getImplementation(DspSettings.class), DspSettings.class);
        Events slope = new Events();
        Events trim = new Events();
        dsp.addPropertyListener("slope", slope);
        dsp.addPropertyListener("trim", trim);
        StandInSubwoofers.WriteHandler refuse = new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(Subwoofer d, UUID uuid, byte[] value) {
                return 3;
            }
        };
        // Both characteristics refuse with status 3, so the feature has to undo the values it set
        // locally.
        sub.onWrite(GattUuids.slopeUuid, refuse);
        sub.onWrite(GattUuids.rcaTrimUuid, refuse);
        dsp.setSlope(12);
        dsp.setTrim((byte) -6, ConnectorType.RCA);
        idle();
        // Slope stays 24 in the subwoofer and in the getter, and the last slope event reports 24
        // again, which is the rolled-back value.
        assertArrayEquals(new byte[]{24}, stored(GattUuids.slopeUuid));
        assertEquals(24, dsp.getSlope());
        assertEquals(24, slope.last());
        // the trim screen listens for indexed events (0 = RCA): the rollback must be one too
        assertArrayEquals(new byte[]{0}, stored(GattUuids.rcaTrimUuid));
        assertEquals(0, dsp.getTrim(ConnectorType.RCA));
        PropertyChangeEvent rollback = trim.events.get(trim.events.size() - 1);
        assertTrue(rollback instanceof IndexedPropertyChangeEvent);
        // Index 0 with new value 0 is the RCA trim returning to its earlier 0.
        assertEquals(0, ((IndexedPropertyChangeEvent) rollback).getIndex());
        assertEquals(0, rollback.getNewValue());
    }

    @Test
    public void filterUpload() {
        ByteTransfer filter = ready(device.getImplementation(ByteTransfer.class), ByteTransfer.class);
        assertEquals(0, filter.getActiveFilter());
        // Bytes 0 to 39 fit in one packet, so it has index 0, last flag 1 and length 40, and its
        // final byte at offset 3 + 39 = 42 is 39.
        byte[] coefficients = new byte[40];
        for (int i = 0; i < coefficients.length; i++) {
            coefficients[i] = (byte) i;
        }
        Result result = new Result();
        // Besides the coefficients, the upload stores 7 as the active filter and sets the
        // playing-with flag to 1.
        filter.sendFilterCoefficients(coefficients, 7, result);
        idle();

        assertTrue(result.called);
        assertNull(result.error);
        assertArrayEquals(new byte[]{7}, stored(GattUuids.activeFilterUuid));
        assertArrayEquals(new byte[]{1}, stored(GattUuids.playingWithUuid));
        assertEquals(7, filter.getActiveFilter());
        List<byte[]> packets = sub.writesTo(GattUuids.filterCoefficientsUuid);
        assertEquals(1, packets.size());
        // [index, last, length, payload]
        assertEquals(0, packets.get(0)[0]);
        assertEquals(1, packets.get(0)[1]);
        assertEquals(40, packets.get(0)[2]);
        assertEquals(39, packets.get(0)[42]);

        // Selecting filter 0, here with a null callback, clears playing-with back to 0.
        filter.setActiveFilter(0, null);
        idle();
        assertArrayEquals(new byte[]{0}, stored(GattUuids.playingWithUuid));
        assertEquals(0, filter.getActiveFilter());
    }

    @Test
    public void autoOnAndAutoOff() {
        LevelControl power = ready(device.getImplementation(LevelControl.class), LevelControl.class);
        // The feature starts at level ON and inactive.
        assertEquals(PowerLevel.ON, power.getLevel());
        assertFalse(power.isActive());
        Events autoOn = new Events();
        power.addPropertyListener("autoOn", autoOn);
        // HIGH is stored as 3 in auto-on, and setActive(true) stores 1 in auto-off.
        power.setAutoOnLevel(PowerLevel.HIGH);
        power.setActive(true);
        idle();
        assertArrayEquals(new byte[]{3}, stored(GattUuids.characteristicAutoOn));
        assertArrayEquals(new byte[]{1}, stored(GattUuids.characteristicAutoOff));
        assertEquals(PowerLevel.HIGH, autoOn.last());
        // Sleep-mode notifications are on by this point, which the next step relies on.
        assertTrue(sub.isNotifying(GattUuids.characteristicSleepMode));

        // the subwoofer going to sleep ends the link and the device is reported gone
        sub.notifyValue(GattUuids.characteristicSleepMode, new byte[]{1});
        idle();
        idle();
        assertFalse(sub.isConnected());
        assertTrue(rig.removed.contains(device));
    }

    @Test
    public void roomEqFlags() {
        // The flag is stored before ready() so the feature reports configured while enabled is
        // still false.
        sub.store(GattUuids.characteristicRoomEqConfigured, new byte[]{1});
        ToggleControl roomEq = ready(device.getImplementation(ToggleControl.class), ToggleControl.class);
        assertFalse(roomEq.isEnabled());
        assertTrue(roomEq.isConfigured());

        roomEq.setEnabled(true);
        Result measurement = new Result();
        // Three writes are queued before one idle, and each must end in its own stored value, with
        // both callbacks reporting success.
        roomEq.setMeasurementModeEnabled(true, measurement);
        Result gain = new Result();
        roomEq.setGain(-1.5f, gain);
        idle();
        assertArrayEquals(new byte[]{1}, stored(GattUuids.characteristicRoomEqEnabled));
        assertArrayEquals(new byte[]{1}, stored(GattUuids.characteristicMeasurementMode));
        assertTrue(measurement.called);
        assertNull(measurement.error);
        // Q8.24 big-endian: -1.5 -> FE 80 00 00
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0x80, 0, 0}, stored(GattUuids.characteristicRoomEqGain));
        assertTrue(gain.called);
        assertNull(gain.error);

        roomEq.reset();
        idle();
        // reset() is a one-shot write of 1 to its own characteristic.
        assertArrayEquals(new byte[]{1}, stored(GattUuids.characteristicRoomEqReset));
    }

    @Test
    public void advertisedValuesAndRssi() throws InterruptedException {
        // LevelSource and IntReader are read without waiting on ready(), and their values change
        // after the subwoofer's advertised values change and the looper is idled.
        LevelSource errors = device.getImplementation(LevelSource.class);
        IntReader paired = device.getImplementation(IntReader.class);
        assertEquals(0, errors.getErrorMask());
        Events errorEvents = new Events();
        errors.addPropertyListener("errorMask", errorEvents);

        sub.setErrorMask(4);
        sub.setPairedCount(2);
        idle();
        assertEquals(4, errors.getErrorMask());
        // The event carries a Byte, so it is compared with (byte) 4, because an Integer 4 would
        // not be equal to it.
        assertEquals((byte) 4, errorEvents.last());
        assertEquals(2, paired.getValue());

        CountProvider rssi = device.getImplementation(CountProvider.class);
        // -55 is the RSSI the subwoofer starts with.
        assertEquals(-55, rssi.getCount());
        ready(device.getImplementation(DspSettings.class), DspSettings.class);
        sub.setRssi(-70);
        Events rssiEvents = new Events();
        rssi.addPropertyListener("rssi", rssiEvents);
        // the feature polls readRemoteRssi from its own thread every 2.5 s
        for (int i = 0; i < 50 && rssi.getCount() != -70; i++) {
            // Sleeping gives the polling thread real time to run, and idling delivers on the main
            // looper what it posted. The loop stops early once -70 is seen.
            Thread.sleep(20);
            idle();
        }
        assertEquals(-70, rssi.getCount());
        assertEquals(-70, rssiEvents.last());
        rssi.removePropertyListener("rssi", rssiEvents);
    }

    @Test
    public void lostDeviceIsRemoved() {
        ready(device.getImplementation(DspSettings.class), DspSettings.class);
        assertTrue(sub.isConnected());
        // lose() ends the link without any sleep notification, and the device must still be
        // reported as removed.
        sub.lose();
        idle();
        idle();
        assertEquals(1, rig.removed.size());
        assertEquals(device, rig.removed.get(0));
        // One device is left of the two installed, and the name lookups show which one.
        assertEquals(1, rig.manager.getDevices().length);
        assertNull(rig.byName("Living Room"));
        assertNotNull(rig.byName("Cinema"));
    }
}
