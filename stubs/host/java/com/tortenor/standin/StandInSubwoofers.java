package com.tortenor.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.tortenor.devicelibrary.advertising.GattUuids;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the maker's BLE subwoofers, which a host has none of. Under Robolectric's Bluetooth
 * shadows each stand-in advertises the scan record the app's DeviceParser/DbxHelper read (marker 'O' 1,
 * model byte, error mask, paired count, serial, build, name), serves the GATT services and
 * characteristics the app's features read, keeps every byte the app writes (per characteristic UUID,
 * readable through {@link Subwoofer#get(UUID)}) and answers in the app's byte formats. Every GATT
 * answer is posted to the main looper, as a phone's Bluetooth stack delivers them on its own thread.
 *
 * <p>Hooks for other behaviour (firmware bootloader mode, room-EQ measurement): a per-UUID
 * {@link WriteHandler} ({@link Subwoofer#onWrite}) that decides the GATT status of a write and may
 * change other values or send notifications ({@link Subwoofer#notifyValue}); extra characteristics and
 * services ({@link Subwoofer#addCharacteristic}); a replacement advertisement
 * ({@link Subwoofer#setAdvertisement}); {@link Subwoofer#lose()} / {@link Subwoofer#comeBack()}.
 */
public final class StandInSubwoofers {

    /** Custom characteristics (READ|WRITE|NOTIFY) live in this service; 0x2A00 in 0x1800, 0x2A25/0x2A26 in 0x180A. */
    public static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Decides what a write does. Returns the GATT status the app receives (0 = success). */
    public interface WriteHandler {
        int onWrite(Subwoofer device, UUID uuid, byte[] value);
    }

    private static final Map<String, Subwoofer> devices = new LinkedHashMap<>();
    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private StandInSubwoofers() {
    }

    /**
     * Puts two stand-in subwoofers in range: the conditions the app's discoverer checks (Bluetooth on,
     * ACCESS_COARSE_LOCATION granted, location mode on) and their advertisements in the LE scanner.
     */
    public static List<Subwoofer> install() {
        devices.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(adapter()).setEnabled(true);
        List<Subwoofer> result = new ArrayList<>();
        result.add(add("EC:66:D1:00:00:01", "Living Room", 1, 12345, 112));
        result.add(add("B0:67:2F:00:00:02", "Cinema", 2, 23456, 112));
        return result;
    }

    /** Adds one more stand-in in range. model is the type byte (1, 2, 3 or 5). */
    public static Subwoofer add(String address, String name, int model, long serial, int build) {
        Subwoofer sub = new Subwoofer(address, name, model, serial, build);
        devices.put(address, sub);
        sub.comeBack();
        return sub;
    }

    public static Subwoofer get(String address) {
        return devices.get(address);
    }

    public static List<Subwoofer> all() {
        return new ArrayList<>(devices.values());
    }

    static BluetoothAdapter adapter() {
        Context app = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static BluetoothLeScanner scanner() {
        return adapter().getBluetoothLeScanner();
    }

    /** One subwoofer: its advertisement fields, its stored characteristic bytes and its GATT link. */
    public static final class Subwoofer {
        public final String address;
        private String name;
        private int model;
        private long serial;
        private int build;
        private byte errorMask;
        private byte pairedCount;
        private int rssi = -55;
        private byte[] advertisement;
        private boolean inRange;
        private boolean lossPending;

        private final Map<UUID, byte[]> values = new LinkedHashMap<>();
        private final Map<UUID, UUID> serviceOf = new LinkedHashMap<>();
        private final Map<UUID, WriteHandler> writeHandlers = new HashMap<>();
        private final Set<UUID> notifying = new HashSet<>();
        private final List<Map.Entry<UUID, byte[]>> writeLog = new ArrayList<>();

        private BluetoothDevice device;
        private ScanResult scanResult;
        private BluetoothGatt gatt;
        private BluetoothGattCallback appCallback;

        Subwoofer(String address, String name, int model, long serial, int build) {
            this.address = address;
            this.name = name;
            this.model = model;
            this.serial = serial;
            this.build = build;
            UUID settings = GattUuids.settingsServiceUuid;
            addCharacteristic(GENERIC_ACCESS, GattUuids.deviceNameUuid, name.getBytes(StandardCharsets.UTF_8));
            addCharacteristic(DEVICE_INFORMATION, GattUuids.serialNumberUuid,
                    String.format("%07d", serial).getBytes(StandardCharsets.UTF_8));
            addCharacteristic(DEVICE_INFORMATION, GattUuids.firmwareRevisionUuid,
                    ("1." + build).getBytes(StandardCharsets.UTF_8));
            // DSP: slope 24 dB, trims 0, phase 0 (uint16 LE), low-pass on at 80 Hz
            addCharacteristic(settings, GattUuids.slopeUuid, new byte[]{24});
            addCharacteristic(settings, GattUuids.rcaTrimUuid, new byte[]{0});
            addCharacteristic(settings, GattUuids.xlrTrimUuid, new byte[]{0});
            addCharacteristic(settings, GattUuids.phaseUuid, new byte[]{0, 0});
            addCharacteristic(settings, GattUuids.lowPassEnabledUuid, new byte[]{1});
            addCharacteristic(settings, GattUuids.lowPassFrequencyUuid, new byte[]{80});
            // inputs: XLR STEREO (2) | RCA STEREO (8)
            addCharacteristic(settings, GattUuids.inputModeUuid, new byte[]{0x0A});
            // active EQ: level, RCA and XLR presets (4 = Flat)
            addCharacteristic(settings, GattUuids.LEVEL, new byte[]{0});
            addCharacteristic(settings, GattUuids.RCA_ACTIVE_EQ, new byte[]{4});
            addCharacteristic(settings, GattUuids.XLR_ACTIVE_EQ, new byte[]{4});
            for (UUID gain : new UUID[]{GattUuids.GAIN_20HZ, GattUuids.GAIN_28HZ, GattUuids.GAIN_40HZ,
                    GattUuids.GAIN_56HZ, GattUuids.GAIN_80HZ}) {
                addCharacteristic(settings, gain, new byte[]{0});
            }
            // power: auto-on index 1 (ON), auto-off off, sleep mode off
            addCharacteristic(settings, GattUuids.characteristicAutoOn, new byte[]{1});
            addCharacteristic(settings, GattUuids.characteristicAutoOff, new byte[]{0});
            addCharacteristic(settings, GattUuids.characteristicSleepMode, new byte[]{0});
            // room EQ flags and write-only controls
            addCharacteristic(settings, GattUuids.characteristicRoomEqEnabled, new byte[]{0});
            addCharacteristic(settings, GattUuids.characteristicRoomEqConfigured, new byte[]{0});
            addCharacteristic(settings, GattUuids.characteristicMeasurementMode, new byte[]{0});
            addCharacteristic(settings, GattUuids.characteristicRoomEqGain, new byte[]{0, 0, 0, 0});
            addCharacteristic(settings, GattUuids.characteristicRoomEqCoefficients, new byte[0]);
            addCharacteristic(settings, GattUuids.characteristicRoomEqReset, new byte[]{0});
            // filter ("in use with"): playing-with flag, filter id, upload status (1 = accepted)
            addCharacteristic(settings, GattUuids.playingWithUuid, new byte[]{0});
            addCharacteristic(settings, GattUuids.activeFilterUuid, new byte[]{0});
            addCharacteristic(settings, GattUuids.filterStatusUuid, new byte[]{1});
            addCharacteristic(settings, GattUuids.filterCoefficientsUuid, new byte[0]);
            addCharacteristic(settings, GattUuids.factoryResetUuid, new byte[]{0});

            // a name write is also the advertised name; a reset clears the room-EQ flags
            onWrite(GattUuids.deviceNameUuid, new WriteHandler() {
                @Override
                public int onWrite(Subwoofer d, UUID uuid, byte[] value) {
                    d.store(uuid, value);
                    d.name = new String(value, StandardCharsets.UTF_8);
                    return 0;
                }
            });
            onWrite(GattUuids.characteristicRoomEqReset, new WriteHandler() {
                @Override
                public int onWrite(Subwoofer d, UUID uuid, byte[] value) {
                    d.store(uuid, value);
                    d.store(GattUuids.characteristicRoomEqConfigured, new byte[]{0});
                    d.store(GattUuids.characteristicRoomEqEnabled, new byte[]{0});
                    return 0;
                }
            });
        }

        // ---- stored state ----

        /** The bytes the subwoofer holds for a characteristic (a copy), or null. */
        public byte[] get(UUID uuid) {
            byte[] v = values.get(uuid);
            return v == null ? null : v.clone();
        }

        /** Sets what the subwoofer holds, without telling the app. */
        public void store(UUID uuid, byte[] value) {
            values.put(uuid, value.clone());
        }

        /** Every value written to a characteristic, in order (e.g. the packets of an upload). */
        public List<byte[]> writesTo(UUID uuid) {
            List<byte[]> result = new ArrayList<>();
            for (Map.Entry<UUID, byte[]> entry : writeLog) {
                if (entry.getKey().equals(uuid)) {
                    result.add(entry.getValue().clone());
                }
            }
            return result;
        }

        /** Adds (or replaces) a characteristic in the given service, served from the next connection on. */
        public void addCharacteristic(UUID service, UUID uuid, byte[] initial) {
            serviceOf.put(uuid, service);
            values.put(uuid, initial.clone());
        }

        /** Replaces what a write to uuid does (default: store the bytes, status 0). */
        public void onWrite(UUID uuid, WriteHandler handler) {
            writeHandlers.put(uuid, handler);
        }

        /** Whether the app subscribed to notifications of uuid. */
        public boolean isNotifying(UUID uuid) {
            return notifying.contains(uuid);
        }

        /** Stores a value and, while connected, notifies the app of it. */
        public void notifyValue(final UUID uuid, byte[] value) {
            store(uuid, value);
            if (gatt == null || !shadowOf(gatt).isConnected()) {
                return;
            }
            final BluetoothGattCharacteristic c = find(uuid);
            if (c == null) {
                return;
            }
            final byte[] bytes = value.clone();
            main().post(new Runnable() {
                @Override
                public void run() {
                    c.setValue(bytes);
                    appCallback.onCharacteristicChanged(gatt, c, bytes);
                }
            });
        }

        public String getName() {
            return name;
        }

        public int getModel() {
            return model;
        }

        public long getSerial() {
            return serial;
        }

        public int getRssi() {
            return rssi;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public boolean isConnected() {
            return gatt != null && shadowOf(gatt).isConnected();
        }

        // ---- advertisement ----

        /**
         * The scan record as the app reads it: flags, manufacturer data ('O' 1, model, -, error mask,
         * paired count, -, serial uint32 BE, build int16 BE), then the local name in 20 bytes.
         */
        public byte[] scanRecord() {
            if (advertisement != null) {
                return advertisement.clone();
            }
            byte[] r = new byte[40];
            r[0] = 2;
            r[1] = 0x01;
            r[2] = 0x06;
            r[3] = 14;
            r[4] = (byte) 0xFF;
            r[5] = 'O';
            r[6] = 1;
            r[7] = (byte) model;
            r[9] = errorMask;
            r[10] = pairedCount;
            r[12] = (byte) (serial >> 24);
            r[13] = (byte) (serial >> 16);
            r[14] = (byte) (serial >> 8);
            r[15] = (byte) serial;
            r[16] = (byte) (build >> 8);
            r[17] = (byte) build;
            r[18] = 21;
            r[19] = 0x09;
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(n, 0, r, 20, Math.min(20, n.length));
            return r;
        }

        /** Advertises these bytes instead of the built record (e.g. a bootloader record); null restores it. */
        public void setAdvertisement(byte[] bytes) {
            advertisement = bytes == null ? null : bytes.clone();
            readvertise();
        }

        public void setErrorMask(int mask) {
            errorMask = (byte) mask;
            readvertise();
        }

        public void setPairedCount(int count) {
            pairedCount = (byte) count;
            readvertise();
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
            if (gatt != null) {
                shadowOf(gatt).setRssi(rssi);
            }
            readvertise();
        }

        /** Comes into range (again): advertises and accepts connections. */
        public void comeBack() {
            inRange = true;
            if (device == null) {
                device = adapter().getRemoteDevice(address);
                shadowOf(device).setGattConnectionInterceptor(
                        new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
                            @Override
                            public void onNewGattConnection(BluetoothGatt newGatt) {
                                connected(newGatt);
                            }
                        });
            }
            shadowOf(device).setName(name);
            readvertise();
        }

        /** Goes out of range: stops advertising and, if connected, drops the link (status 8, timeout). */
        public void lose() {
            inRange = false;
            removeScanResult();
            if (gatt != null && shadowOf(gatt).isConnected()) {
                lossPending = true;
                shadowOf(gatt).notifyDisconnection(address);
            }
        }

        private void readvertise() {
            if (!inRange) {
                return;
            }
            removeScanResult();
            ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                    ReflectionHelpers.ClassParameter.from(byte[].class, scanRecord()));
            scanResult = new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos());
            shadowOf(scanner()).addScanResult(scanResult);
            final ScanResult delivered = scanResult;
            for (final ScanCallback callback : new ArrayList<>(shadowOf(scanner()).getScanCallbacks())) {
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, delivered);
                    }
                });
            }
        }

        private void removeScanResult() {
            if (scanResult != null) {
                Set<ScanResult> results = ReflectionHelpers.getField(shadowOf(scanner()), "scanResults");
                results.remove(scanResult);
                scanResult = null;
            }
        }

        // ---- GATT ----

        private void connected(final BluetoothGatt newGatt) {
            gatt = newGatt;
            final ShadowBluetoothGatt shadow = shadowOf(newGatt);
            appCallback = shadow.getGattCallback();
            shadow.setGattCallback(new Relay());
            shadow.setRssi(rssi);
            for (BluetoothGattService service : buildServices()) {
                shadow.addDiscoverableService(service);
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
            main().post(new Runnable() {
                @Override
                public void run() {
                    if (inRange) {
                        shadow.notifyConnection(address);
                    } else {
                        // the link cannot be made: the stack gives up with status 133
                        appCallback.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                    }
                }
            });
        }

        private List<BluetoothGattService> buildServices() {
            Map<UUID, BluetoothGattService> services = new LinkedHashMap<>();
            for (Map.Entry<UUID, UUID> entry : serviceOf.entrySet()) {
                BluetoothGattService service = services.get(entry.getValue());
                if (service == null) {
                    service = new BluetoothGattService(entry.getValue(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                    services.put(entry.getValue(), service);
                }
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(entry.getKey(),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                c.setValue(values.get(entry.getKey()).clone());
                service.addCharacteristic(c);
            }
            return new ArrayList<>(services.values());
        }

        private BluetoothGattCharacteristic find(UUID uuid) {
            for (BluetoothGattService service : gatt.getServices()) {
                BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
                if (c != null) {
                    return c;
                }
            }
            return null;
        }

        private int applyWrite(UUID uuid, byte[] value) {
            writeLog.add(new java.util.AbstractMap.SimpleEntry<>(uuid, value.clone()));
            WriteHandler handler = writeHandlers.get(uuid);
            if (handler != null) {
                return handler.onWrite(this, uuid, value);
            }
            store(uuid, value);
            return 0;
        }

        /**
         * Sits between the shadow gatt and the app's callback: applies reads and writes to the stored
         * values and posts each answer to the main looper.
         */
        private final class Relay extends BluetoothGattCallback {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
                final int reported = (newState == BluetoothProfile.STATE_DISCONNECTED && lossPending) ? 8 : status;
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    lossPending = false;
                    notifying.clear();
                }
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        appCallback.onConnectionStateChange(g, reported, newState);
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, final int status) {
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        appCallback.onServicesDiscovered(g, status);
                    }
                });
            }

            @Override
            public void onCharacteristicRead(final BluetoothGatt g, final BluetoothGattCharacteristic c,
                                             byte[] value, final int status) {
                final byte[] held = values.get(c.getUuid());
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        c.setValue(held.clone());
                        appCallback.onCharacteristicRead(g, c, held.clone(), status);
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, int status) {
                final int result = applyWrite(c.getUuid(), c.getValue());
                if (result != 0) {
                    // a refused write leaves the subwoofer's value, which the characteristic now shows
                    c.setValue(values.get(c.getUuid()).clone());
                }
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        appCallback.onCharacteristicWrite(g, c, result);
                    }
                });
            }

            @Override
            public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
                if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    notifying.add(d.getCharacteristic().getUuid());
                } else {
                    notifying.remove(d.getCharacteristic().getUuid());
                }
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        appCallback.onDescriptorWrite(g, d, status);
                    }
                });
            }

            @Override
            public void onMtuChanged(final BluetoothGatt g, final int mtu, final int status) {
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        appCallback.onMtuChanged(g, mtu, status);
                    }
                });
            }

            @Override
            public void onReadRemoteRssi(final BluetoothGatt g, final int value, final int status) {
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        appCallback.onReadRemoteRssi(g, value, status);
                    }
                });
            }
        }
    }

    /** Removes every stand-in (e.g. between tests). */
    public static void clear() {
        for (Subwoofer sub : all()) {
            sub.lose();
        }
        devices.clear();
    }
}
