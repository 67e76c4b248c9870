/*
 * Shows the proximity check that comes before a firmware update. A ProximityViewModel tracks the
 * legacy devices the device manager reports and calls back here with signal readings and when a
 * device comes close enough. onCreate() takes the device manager, implementation factory and BLE
 * transport from DiscoveryHelper, and onCreateView() builds the view model with them. onStart()
 * begins monitoring, registers as listener and starts discovery one second later, and onStop()
 * reverses these. Reaching the threshold switches the container to FirmwareFragment for that
 * device, and losing the last tracked device tells the activity it is disconnected.
 */
package com.tortenor.db_subwoofers.firmware.views;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import timber.log.Timber;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.DeviceFilter;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.views.BaseActivity;
import com.tortenor.db_subwoofers.common.views.BaseFragment;
import com.tortenor.db_subwoofers.firmware.FirmwareProximityCallback;
import com.tortenor.db_subwoofers.firmware.AppResources.Animations;
import com.tortenor.db_subwoofers.firmware.AppResources.Ids;
import com.tortenor.db_subwoofers.firmware.AppResources.Layouts;
import com.tortenor.db_subwoofers.firmware.AppResources.Strings;
import com.tortenor.db_subwoofers.firmware.databinding.DebugRssiBinding;
import com.tortenor.db_subwoofers.firmware.viewModels.ProximityViewModel;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.discovery.BLEDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;
import com.tortenor.devicelibrary.feature.DeviceImplementation;
import com.tortenor.devicelibrary.implementation.DbxImplementationFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FirmwareProximityFragment extends BaseFragment implements FirmwareProximityCallback, DeviceManager.DeviceManagerListener {
    /**
     * Gap between registering the listener in onStart() and starting discovery: 1 second, so 1000
     * ms.
     */
    private static final long DISCOVERY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Set only when the RSSI debug preference is on; while null, onRssiUpdate does nothing.
     */
    protected TextView rssiView;
    private ProximityViewModel presenter;
    private DeviceManager deviceManager;
    /**
     * Null when DiscoveryHelper's implementation is not a DbxImplementationFactory;
     * deviceConnection likewise stays null for a non-BLE transport.
     */
    private DbxImplementationFactory implementationUpdater;
    private BLEDiscoverer deviceConnection;
    /**
     * Created in onStart() and used in onStop() to cancel a discovery start that has not run yet.
     */
    private Handler discoveryHandler;

    /**
     * onCreateView() and onThresholdReached() read the "isRecovery" argument back; a missing value
     * reads as false.
     */
    public static FirmwareProximityFragment newInstance(DeviceIdentifier deviceIdentifier, boolean isRecovery) {
        FirmwareProximityFragment fragment = new FirmwareProximityFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", new DeviceIdentifierParcel(deviceIdentifier));
        arguments.putBoolean("isRecovery", isRecovery);
        fragment.setArguments(arguments);
        return fragment;
    }

    private boolean isProximityDevice(Device device) {
        // Only devices DeviceFilter treats as legacy are tracked for proximity.
        return DeviceFilter.isLegacyDevice(device);
    }

    private void startImplementationThread() {
        // A thread is started on each call, and the factory, when present, gets both the thread
        // and a handler on its looper for its updates.
        HandlerThread implementationUpdaterThread = new HandlerThread("implementation_updates");
        implementationUpdaterThread.start();
        if (this.implementationUpdater != null) {
            this.implementationUpdater.setHandlers(implementationUpdaterThread, new Handler(implementationUpdaterThread.getLooper()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        DebugRssiBinding view = DataBindingUtil.inflate(inflater, Layouts.fragment_firmware_proximity, container, false);
        SharedPreferencesHelper sharedPreferences = SharedPreferencesHelper.init(getContext());
        DeviceMetadata metadata = DeviceMetadata.getInstance(getContext());
        boolean isRecovery = getArguments().getBoolean("isRecovery");
        startImplementationThread();
        // In recovery the title is a fixed string; otherwise it formats the device name, or an
        // empty name when none is known. The view model gets its own single-thread scheduler and
        // this fragment as callback, and it relies on fields filled in onCreate(), which runs
        // before onCreateView().
        this.presenter = new ProximityViewModel(isRecovery ? getString(Strings.SUB_001_06) : String.format(getString(Strings.FMW_001_01), new Object[]{metadata.getNameOrDefault(device, "")}), device, this, sharedPreferences, Executors.newSingleThreadScheduledExecutor(), metadata, isRecovery, this.deviceManager, this.deviceConnection, getContext());
        view.setDebugState(this.presenter);
        view.getRoot().findViewById(Ids.toolbar_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirmwareProximityFragment.this.getActivity().onBackPressed();
            }
        });
        // The debug line stays hidden unless this preference is true.
        if (sharedPreferences.get("com.tortenor.sub.PREFERENCE_KEY_DISPLAY_RSSI", Boolean.class).booleanValue()) {
            this.rssiView = view.debugRssiText;
            this.rssiView.setVisibility(View.VISIBLE);
        }
        return view.getRoot();
    }

    @Override
    public void onRssiUpdate(final int rssi, final int threshold) {
        if (this.rssiView != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // For example rssi -60 and threshold -55 display as "Current RSSI: -60
                    // Threshold: -55".
                    FirmwareProximityFragment.this.rssiView.setText(String.format("Current RSSI: %s Threshold: %s", new Object[]{Integer.valueOf(rssi), Integer.valueOf(threshold)}));
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiscoveryHelper discoveryHelper = DiscoveryHelper.getInstance();
        this.deviceManager = discoveryHelper.getEnvironment();
        DeviceImplementation implementation = discoveryHelper.getImplementation();
        if (implementation instanceof DbxImplementationFactory) {
            this.implementationUpdater = (DbxImplementationFactory) implementation;
        }
        Discoverer discoverer = discoveryHelper.getTransport();
        if (discoverer instanceof BLEDiscoverer) {
            this.deviceConnection = (BLEDiscoverer) discoverer;
        }
    }

    @Override
    public void onThresholdReached(Device device) {
        boolean isRecovery = getArguments().getBoolean("isRecovery");
        // The new FirmwareFragment uses the identifier of the device that reached the threshold,
        // with the same recovery flag; the transaction is not added to the back stack.
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(Animations.slide_in_from_right, Animations.slide_out_left, Animations.slide_in_from_left, Animations.slide_out_right).replace(Ids.single_fragment_container, FirmwareFragment.newInstance(device.getIdentifier(), isRecovery)).commit();
    }

    @Override
    public void onStarted(DeviceManager deviceManager) {
    }

    @Override
    public void onDeviceAdded(DeviceManager deviceManager, Device device) {
        if (isProximityDevice(device)) {
            // Devices that are not legacy are never passed to the view model.
            this.presenter.addFirmware(device);
        }
    }

    @Override
    public void onDiscovererStateChanged(DeviceManager deviceManager, Discoverer discoverer) {
    }

    @Override
    public void onStopped(DeviceManager deviceManager) {
    }

    @Override
    public void onDeviceRemoved(DeviceManager deviceManager, Device device) {
        this.presenter.removeFirmware(device);
        // Only when no tracked device remains does the activity hear about it; a fragment no
        // longer attached to an activity skips the notice.
        if (!this.presenter.hasFirmware()) {
            BaseActivity currentActivity = (BaseActivity) getActivity();
            if (currentActivity != null) {
                currentActivity.onDisconnected();
                Timber.d("Device lost during firmware proximity check and no more devices remain, broadcasting device lost");
            }
        }
    }

    @Override
    public void onDeviceUpdated(DeviceManager deviceManager, Device device) {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes what onStart() starts: monitoring stops, the listener is removed and discovery stops.
        this.discoveryHandler.removeCallbacksAndMessages(null);
        this.presenter.stopMonitoring();
        this.deviceManager.removeListener(this);
        this.deviceManager.stop();
    }

    @Override
    public void onActivityCreated(Bundle outState) {
        super.onActivityCreated(outState);
        // Records the proximity screen as the current analytics screen for the host activity.
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.FIRMWARE_PROXIMITY);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Monitoring and the listener are set up before discovery begins, so devices found right
        // at start reach onDeviceAdded.
        this.presenter.startMonitoring();
        this.deviceManager.addListener(this);
        // A fresh handler each start, on the main looper since onStart() runs on the main thread.
        this.discoveryHandler = new Handler();
        this.discoveryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Timber.d("FirmwareProximityFragment starting discovery");
                FirmwareProximityFragment.this.deviceManager.start();
            }
        }, DISCOVERY_DELAY_MILLIS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.implementationUpdater != null) {
            // Runs once when the fragment is destroyed, only if onCreate() found a
            // DbxImplementationFactory.
            this.implementationUpdater.shutdown();
        }
    }
}
