package com.tortenor.db_subwoofers.firmware;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.tortenor.metadata.ConfigNode;
import com.tortenor.metadata.MetadataRepository;
import com.tortenor.db_subwoofers.AppRig;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.core.views.SubwooferListActivity;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.MetadataLoadTask;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;
import com.tortenor.devicelibrary.firmware.FirmwareDriverService;
import com.tortenor.standin.MetadataServer;
import com.tortenor.standin.StandInBootloader;
import com.tortenor.standin.StandInDownloads;
import com.tortenor.standin.StandInFirmwareMode;
import com.tortenor.standin.StandInSubwoofers;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The app as SubCore joins it, with the stand-ins a firmware update needs: subwoofers in range, a
 * bootloader behind the first one, the metadata and firmware server with a newer firmware.
 */
final class FirmwareRig {
    static final long SILICON_ID = 0x0E34119EL;
    static final String OTA_ADDRESS = "EC:66:D1:00:0A:01";

    final Application app = RuntimeEnvironment.getApplication();
    final File folder;
    final MetadataServer server;
    final List<StandInSubwoofers.Subwoofer> subs;
    final StandInBootloader bootloader = new StandInBootloader(SILICON_ID, 0, 0x0020, 0x03FF);
    StandInFirmwareMode firmwareMode;
    final FirmwareDriverService driverService;
    private ActivityController<? extends Activity> hostController;

    /** firmwareFile: the .cyacd resource served as the new firmware (null: none served). */
    FirmwareRig(String firmwareFile) throws IOException {
        if (System.getenv("FIRMWARE_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
            if (timber.log.Timber.treeCount() == 0) {
                timber.log.Timber.plant(new timber.log.Timber.DebugTree());
            }
        }
        // a fresh process: the app's singletons cleared and SubCore started again
        AppRig.freshStart();
        AnalyticsManager.getInstance().setCollectionEnabled(true);
        folder = Files.createTempDirectory("firmware-server").toFile();
        String metadata = read(app.getAssets().open("device_metadata.json"))
                .replaceAll("\"latestFirmwareVersion\"\\s*:\\s*\"112\"", "\"latestFirmwareVersion\": \"113\"")
                .replace("Version 1.112", "Version 1.113")
                .replaceAll("\"firmwareDownloadURL\"\\s*:\\s*\"\"",
                        "\"firmwareDownloadURL\": \"\\${BASE}/subwoofer_update.cyacd\"");
        write(new File(folder, "db_metadata.json"), metadata.getBytes(StandardCharsets.UTF_8));
        if (firmwareFile != null) {
            write(new File(folder, "subwoofer_update.cyacd"),
                    read(getClass().getResourceAsStream("/firmware/" + firmwareFile)).getBytes(StandardCharsets.UTF_8));
        }
        server = MetadataServer.start(folder);
        server.useFor(app);
        loadMetadata();
        subs = StandInSubwoofers.install();
        battery(80);
        // the system's part of binding: the update service the screens bind to
        driverService = Robolectric.buildService(FirmwareDriverService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FirmwareDriverService.class), driverService.onBind(null));
    }

    /** The phone's battery level, as the system's sticky battery broadcast reports it. */
    void battery(int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The first subwoofer gets its bootloader (normal mode, update through OTA_CONTROL). */
    FirmwareRig withUpdatableFirst() {
        firmwareMode = StandInFirmwareMode.attach(subs.get(0), OTA_ADDRESS, bootloader, 113);
        return this;
    }

    /** The first subwoofer sits in bootloader mode, as an interrupted update leaves it. */
    FirmwareRig withFirstInBootloader() {
        firmwareMode = StandInFirmwareMode.inBootloader(subs.get(0), OTA_ADDRESS, bootloader, 113);
        return this;
    }

    void close() {
        server.close();
        StandInSubwoofers.clear();
    }

    DeviceManager manager() {
        return DiscoveryHelper.getInstance().getEnvironment();
    }

    /** Starts discovery as the device list does and waits until a device with this address is found. */
    Device discover(final String key, final String address) {
        manager().start();
        waitUntil(() -> find(key, address) != null, "device " + address + " found");
        return find(key, address);
    }

    Device find(String key, String address) {
        for (Device device : manager().getDevices()) {
            if (address.equals(device.getIdentifier().getValue(key)) && device.hasImplementation(DeviceIdentity.class)) {
                return device;
            }
        }
        return null;
    }

    /** An activity to start screens from (the device list's place). */
    Activity host() {
        if (hostController == null) {
            hostController = Robolectric.buildActivity(Activity.class).setup();
        }
        return hostController.get();
    }

    /** The app's device list, opened as the launch screen opens it, laid out on a phone-sized screen. */
    ActivityController<SubwooferListActivity> openList() {
        ActivityController<SubwooferListActivity> list = Robolectric.buildActivity(SubwooferListActivity.class).setup();
        hostController = list;
        idle();
        return list;
    }

    /** The list's row (or cell) holding a view with this text, laid out first; null if none. */
    View listItem(String text) {
        RecyclerView recycler = host().findViewById(R.id.subwoofer_list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 360, 2000);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (hasText(recycler.getChildAt(i), text)) {
                return recycler.getChildAt(i);
            }
        }
        return null;
    }

    /** The list's recovery cell (after the guides cell), once a subwoofer in bootloader mode is found. */
    View recoveryCell() {
        RecyclerView recycler = host().findViewById(R.id.subwoofer_list);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 360, 2000);
        RecyclerView.ViewHolder second = recycler.findViewHolderForAdapterPosition(1);
        if (second != null && second.itemView.findViewById(R.id.button_firmware) == null) {
            return second.itemView;
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds and shows the activity the app last started (as the system would): the screen it was
     * started from is paused and stopped beneath it.
     */
    <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        Intent intent = shadowOf(host()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected a start of " + type.getSimpleName() + " but got " + intent);
        }
        hostController.pause().stop();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The started screen has finished: as on a phone, the screen beneath it is resumed. */
    void finished(ActivityController<? extends Activity> top) {
        top.pause();
        hostController.restart().resume();
        top.stop().destroy();
        idle();
    }

    void pref(String key, String value) {
        SharedPreferencesHelper.init(app).put(key, value, String.class);
    }

    void runDownloads() {
        try {
            StandInDownloads.runPending(app);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper (its clock included) and the app's worker threads run until cond holds. */
    static void waitUntil(BooleanSupplier cond, String what) {
        for (int i = 0; i < 600; i++) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for: " + what);
    }

    /** The device metadata read from the stand-in server, as the app's loader reads it. */
    private void loadMetadata() {
        final DeviceMetadata metadata = DeviceMetadata.getInstance(app);
        // the load SubCore started (from the default address) ends first, then this one replaces it
        waitUntil(() -> ReflectionHelpers.getField(metadata, "models") != null, "first metadata load");
        final AtomicReference<List<ConfigNode>> loaded = new AtomicReference<>();
        new MetadataLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new MetadataLoadTask.Params(app, MetadataLoadTask.MetadataSource.DEVICE, "1.3.2.49",
                        new MetadataLoadTask.Callback() {
                            @Override
                            public void onMetadataLoaded(List<ConfigNode> bundled) {
                            }
                        }, new MetadataRepository.Listener() {
                            @Override
                            public void onFetchComplete(MetadataRepository repository, boolean updateApplied) {
                                loaded.set(repository.getPackages());
                            }

                            @Override
                            public void onFetchError(MetadataRepository repository, Error reason) {
                                throw reason;
                            }
                        }));
        waitUntil(() -> loaded.get() != null, "metadata from the server");
        metadata.setModels(new ArrayList<>(loaded.get()));
    }

    /** The lines of a .cyacd test resource. */
    static List<String> lines(String resource) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : read(FirmwareRig.class.getResourceAsStream("/firmware/" + resource)).split("\n")) {
            if (!line.trim().isEmpty()) {
                result.add(line.trim());
            }
        }
        return result;
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The names of the analytics events logged so far. */
    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (com.google.firebase.analytics.FirebaseAnalytics.Event event : AppRig.analytics().events) {
            names.add(event.name);
        }
        return names;
    }

    static void write(File file, byte[] bytes) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
