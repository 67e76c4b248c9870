/*
 * Tests the room EQ part of ToggleControl against a subwoofer with a StandInRoom attached. setUp
 * builds a manager with only the main implementation factory and a BLE discoverer, starts it,
 * finds the device named like the first installed subwoofer, and waits for its ToggleControl. One
 * test sends coefficients, rebuilds them from the numbered packets the subwoofer received, and
 * checks the configured flag after an accepted and a refused upload. The other writes several
 * gains and checks their signed 8.24 fixed-point bytes.
 */
package com.tortenor.devicelibrary.crossover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.lib.errors.ConnectionError;
import com.device.feature.callback.FeatureCallback;
import com.shared.core.callback.ConnectionRequest;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.components.ToggleControl;
import com.tortenor.devicelibrary.discovery.BLEDiscoverer;
import com.tortenor.devicelibrary.implementation.DbxImplementationFactory;
import com.tortenor.standin.StandInRoom;
import com.tortenor.standin.StandInSubwoofers;
import com.tortenor.standin.StandInSubwoofers.Subwoofer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Room EQ on the subwoofer through ToggleControl (RoomEq) against a stand-in: the coefficient
 * upload in numbered packets confirmed by the configured flag, and the gain's fixed-point bytes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomEqTest {

    private Subwoofer sub;
    private StandInRoom room;
    private ToggleControl control;

    private static void idle() {
        // Unlike LibraryRig.idle, this advances the clock by 20 ms on each of 20 passes, 400 ms in
        // all, so delayed tasks due in that window also run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Before
    public void setUp() {
        sub = StandInSubwoofers.install().get(0);
        room = StandInRoom.install(sub, 45, 9, 1);
        Application app = RuntimeEnvironment.getApplication();
        DeviceManager manager = new DeviceManager();
        // Only the main factory is added here, not the firmware one that LibraryRig also
        // registers.
        manager.addFactory(new DbxImplementationFactory(app, new Handler()));
        manager.addDiscoverer(new BLEDiscoverer(app,
                ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()));
        manager.start();
        idle();
        Device device = null;
        // The loop keeps the last matching device, whereas LibraryRig.byName returns the first.
        for (Device d : manager.getDevices()) {
            DeviceIdentity identity = d.getImplementation(DeviceIdentity.class);
            if (identity != null && sub.getName().equals(identity.getName())) {
                device = d;
            }
        }
        assertNotNull(device);
        // The one-element array holds the ToggleControl the callback delivers, and it is read only
        // after idle.
        final ToggleControl[] ready = new ToggleControl[1];
        device.getImplementation(ToggleControl.class).registerTypeListener(ToggleControl.class,
                new FeatureCallback<ToggleControl, Class<ToggleControl>>() {
                    @Override
                    public void onComplete(ToggleControl value, Class<ToggleControl> type) {
                        ready[0] = value;
                    }
                });
        idle();
        control = ready[0];
        assertNotNull(control);
    }

    private static final class Result extends ConnectionRequest<ConnectionError> {
        boolean called;
        ConnectionError error;

        @Override
        public void onResult(ConnectionError error) {
            called = true;
            this.error = error;
        }
    }

    @Test
    public void coefficientsGoInNumberedPacketsAndTheSubwooferConfirms() {
        // The values are i × 7 mod 256, which are all different for these 200 positions because 7
        // is odd, so a misplaced packet would show in the comparison.
        byte[] data = new byte[200];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        Result result = new Result();
        control.sendCoefficients(data, result);
        idle();
        assertTrue(result.called);
        assertNull(result.error);
        assertTrue(control.isConfigured());

        // [number, final flag, length] + payload, all full but the last; together the data (the
        // write queue may send them in another order: the numbers tell)
        List<byte[]> packets = sub.writesTo(GattUuids.characteristicRoomEqCoefficients);
        packets.sort((a, b) -> Integer.compare(a[0], b[0]));
        // The payload size is read from the first packet's length byte and masked to 0 to 255.
        int size = packets.get(0)[2] & 0xff;
        assertTrue(packets.size() > 1);
        // This is the ceiling of 200 / size: a size of 17, for example, gives 12 packets, and the
        // last one carries 200 − 11 × 17 = 13 bytes.
        assertEquals((data.length + size - 1) / size, packets.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int n = 0; n < packets.size(); n++) {
            byte[] packet = packets.get(n);
            boolean last = n == packets.size() - 1;
            assertEquals(n, packet[0]);
            assertEquals(last ? 1 : 0, packet[1]);
            assertEquals(last ? data.length - n * size : size, packet[2] & 0xff);
            // The length byte must also equal the actual payload after the 3-byte header.
            assertEquals(packet.length - 3, packet[2] & 0xff);
            joined.write(packet, 3, packet.length - 3);
        }
        assertArrayEquals(data, joined.toByteArray());
        // The room keeps the coefficients it assembled, and they must equal the input.
        assertArrayEquals(data, room.getCoefficients());

        // coefficients the subwoofer does not take (not whole filters): an error, not configured
        Result refused = new Result();
        // This upload follows an accepted one, so isConfigured going false shows that the refusal
        // clears the flag.
        control.sendCoefficients(new byte[30], refused);
        idle();
        assertTrue(refused.called);
        assertNotNull(refused.error);
        assertFalse(control.isConfigured());
    }

    @Test
    public void gainIsWrittenAsSigned8_24FixedPointClampedTo16() {
        // 1.0 × 2^24 = 0x01000000, and 0.1 × 2^24 = 1677721.6, kept as 1677721 = 0x00199999. 20 is
        // clamped to 16 and written as 0x10000000, and every value is sent most significant byte
        // first.
        float[] gains = {1.0f, -1.5f, 0.1f, 20f};
        byte[][] expected = {
                {0x01, 0x00, 0x00, 0x00},
                {(byte) 0xFE, (byte) 0x80, 0x00, 0x00},
                {0x00, 0x19, (byte) 0x99, (byte) 0x99},
                {0x10, 0x00, 0x00, 0x00}};
        for (int i = 0; i < gains.length; i++) {
            Result result = new Result();
            control.setGain(gains[i], result);
            idle();
            assertTrue(result.called);
            assertNull(result.error);
            assertArrayEquals(expected[i], sub.get(GattUuids.characteristicRoomEqGain));
        }
    }
}
