/*
 * Runs the firmware update screen for one device. It shows the release notes, checks battery and
 * network when the button is pressed, and downloads the firmware file through the system
 * DownloadManager. It then hands that file to the view model, which returns a FirmwareDriver that
 * runs the flash inside the bound FirmwareDriverService. Download progress comes from a fast
 * poller, a 30-second stall check and the download-complete broadcast; flash progress, success and
 * failure come through FirmwareDriver.Listener; device loss comes through DeviceManager callbacks.
 * All of these feed the FirmwareViewModel's stage and progress or open the retry, failure and
 * proximity dialogs. The flash starts only after both the download broadcast and the service
 * connection have arrived, and whichever comes second starts it, with pendingUpdateStart bridging
 * the gap.
 */
package com.tortenor.db_subwoofers.firmware.views;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.shared.core.callback.ConnectionRequest;
import com.device.feature.callback.FeatureCallback;
import com.common.lib.errors.ConnectionError;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.DeviceInfo;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.NotificationHelper;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.views.BaseFragment;
import com.tortenor.db_subwoofers.firmware.R;
import com.tortenor.db_subwoofers.firmware.databinding.FirmwareFragmentBinding;
import com.tortenor.db_subwoofers.firmware.download.FirmwareCompletionListener;
import com.tortenor.db_subwoofers.firmware.download.FirmwareDownloader;
import com.tortenor.db_subwoofers.firmware.viewModels.FirmwareViewModel;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.components.AcknowledgedControl;
import com.tortenor.devicelibrary.components.CountProvider;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.devicelibrary.components.DriverInfo;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;
import com.tortenor.devicelibrary.drivers.ErrorCategory;
import com.tortenor.devicelibrary.drivers.FirmwareDriver;
import com.tortenor.devicelibrary.firmware.FirmwareDriverService;

import app.logging.AppLogger;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is its own listener for view-model stage changes, signal-threshold warnings, device
 * manager events and firmware driver events, so the same instance is handed to the view model
 * constructor in several positions.
 */
public class FirmwareFragment extends BaseFragment implements FirmwareViewModel.StageListener,
        FirmwareViewModel.ThresholdListener, DeviceManager.DeviceManagerListener,
        FirmwareDriver.Listener {

    /**
     * Holds the update stage and the progress value bound to the layout. It stays null when
     * onCreateView returns early without a device, which is why the lifecycle and device callbacks
     * check it before use.
     */
    FirmwareViewModel firmwarePresenter;

    AnalyticsManager analytics;

    /**
     * Set from the result of bindService in onStart and again in onServiceConnected. onStop
     * unbinds only while it is set and then clears it, so a failed bind is never unbound.
     */
    protected boolean serviceBound;

    /**
     * On first creation these are filled asynchronously by the DeviceIdentity callback and stay
     * null until it runs. After recreation they come from the saved state, so device info can be
     * looked up by model and serial.
     */
    String deviceModel;
    String deviceSerial;
    protected String deviceName;

    /**
     * Id of the current DownloadManager request. The completion receiver ignores broadcasts for
     * any other id, and both timers read this field to query progress.
     */
    long downloadId;
    DownloadManager downloadManager;
    /**
     * Futures for the 20 ms progress poll and the 30-second stall check. Each download gets its
     * own pair of executors, and cancelTimers stops all four objects.
     */
    ScheduledFuture progressTimer;
    ScheduledFuture stallTimer;
    private ScheduledExecutorService progressExecutor;
    private ScheduledExecutorService stallExecutor;
    /**
     * Kept so onDestroy can dismiss them. The failure and proximity dialogs are built once and
     * reused; the retry dialog is checked for isShowing so duplicates do not stack.
     */
    AlertDialog failureDialog;
    AlertDialog retryDialog;
    AlertDialog proximityDialog;
    /**
     * Visible only at the RELEASE_NOTES stage. It is hidden once the download starts, so the
     * update cannot be abandoned through it.
     */
    AppCompatImageView backIcon;

    protected ImageView spinnerView;

    /**
     * Download progress seen by the previous stall check, compared with the reading taken 30
     * seconds later.
     */
    private int lastProgress;

    /**
     * Makes sure onUpdateStarted reaches the view model only on the first flash progress event.
     * beginUpdate clears it so a deferred or retried flash reports its start again.
     */
    boolean progressStarted;

    private SharedPreferencesHelper preferences;

    /**
     * CountProvider instance the device had when onCreate ran. onDeviceUpdated compares against it
     * by reference to spot a replaced instance.
     */
    private CountProvider updateFeature;

    /**
     * Set when the download completes before the service has connected. onServiceConnected then
     * clears it and calls beginUpdate, so the flash starts once both are ready.
     */
    boolean pendingUpdateStart;

    /**
     * Set by startDownload. It is deleted after a successful flash, after onFailed, and when the
     * failure dialog is confirmed.
     */
    private File firmwareFile;

    /**
     * Absolute path of firmwareFile, handed to the view model by beginUpdate.
     */
    String firmwarePath;

    /**
     * Comes either from beginUpdate's callback or from the service on reconnect. onDestroy removes
     * this fragment from its listeners.
     */
    FirmwareDriver firmwareDriver;
    DeviceManager deviceManager;
    FirmwareDriverService firmwareDriverService;

    /**
     * Same as the three-argument factory with background completion set to false.
     */
    public static FirmwareFragment newInstance(DeviceIdentifier identifier, boolean isRecovery) {
        return newInstance(identifier, isRecovery, false);
    }

    /**
     * Stores the identifier parcel plus two flags. The background-completion flag goes under the
     * key "firmwareStage", and onCreateView reads it back from that same key.
     */
    public static FirmwareFragment newInstance(DeviceIdentifier identifier, boolean isRecovery,
                                               boolean isBackgroundCompletion) {
        FirmwareFragment fragment = new FirmwareFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceIdentifierParcel(identifier));
        args.putBoolean("isRecovery", isRecovery);
        args.putBoolean("firmwareStage", isBackgroundCompletion);
        fragment.setArguments(args);
        return fragment;
    }

    public FirmwareFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FirmwareFragmentBinding dataBinding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_firmware, container, false);
        View view = dataBinding.getRoot();

        // Without a device the bare layout is returned and no view model is created. The null
        // checks on firmwarePresenter elsewhere cover this case.
        if(device == null) {
            AppLogger.error("null device object in %s onCreateView (activity  isFinishing: %b)",
                    getClass().getSimpleName(), getActivity().isFinishing());
            return view;
        }

        // Retrieve the device info from device metadata.
        Context appContext = getContext();
        DeviceMetadata metadata = DeviceMetadata.getInstance(appContext);
        DeviceInfo deviceInfo;
        Date startTime = null;
        String macAddress = null;

        // First creation looks the device up directly. Recreation looks it up by the saved model
        // and serial, since the identity callback is not registered again on that path.
        if(savedInstanceState == null) {
            deviceInfo = metadata.getDeviceInfo(device);

            // Get the device model and serial asynchronously.
            DeviceIdentity identity = device.getImplementation(DeviceIdentity.class);
            if(identity != null) {
                identity.registerTypeListener(DeviceIdentity.class, new FeatureCallback<DeviceIdentity, Class<DeviceIdentity>>() {
                    @Override
                    public void onComplete(DeviceIdentity implementation, Class<DeviceIdentity> link) {
                        deviceModel = implementation.getModelName();
                        deviceSerial = implementation.getName();
                    }
                });
            }
        } else {
            // Restore the device info from the saved state
            deviceModel = savedInstanceState.getString("com.tortenor.db_subwoofers.DEVICE_MODEL");
            deviceSerial = savedInstanceState.getString("com.tortenor.db_subwoofers.DEVICE_SERIAL");
            macAddress = savedInstanceState.getString("com.tortenor.db_subwoofers.DEVICE_MAC");
            startTime = (Date) savedInstanceState.getSerializable("com.tortenor.db_subwoofers.START_TIME");

            // Start time and MAC restored from the saved state are passed to the view model, so it
            // can continue the session that was saved.
            deviceInfo = metadata.getDeviceInfoByModel(deviceModel, deviceSerial);
        }

        Bundle args = getArguments();
        // Both flags default to false when the fragment has no arguments.
        boolean isRecovery = args != null && args.getBoolean("isRecovery");
        boolean isBackgroundCompletion = args != null && args.getBoolean("firmwareStage");

        // Display the device name instead of the model name.
        deviceName = metadata.getNameOrDefault(device, "");
        // Relies on preferences, deviceManager and analytics, which onCreate sets and which is
        // always called before onCreateView. The title string is formatted with the device name,
        // which falls back to an empty string.
        firmwarePresenter = new FirmwareViewModel(String.format(getString(R.string.FMW_001_01), deviceName),
                appContext.getApplicationContext(), device, deviceInfo, this, this, preferences,
                isRecovery, startTime, macAddress, isBackgroundCompletion, deviceManager, analytics,
                DeviceMetadata.getInstance(getContext()), this);

        dataBinding.setFirmwareState(firmwarePresenter);

        backIcon = view.findViewById(R.id.toolbar_back_icon);

        // Same visibility rule that onDriverBound applies after a reattach.
        backIcon.setVisibility(firmwarePresenter.getStage() ==
                FirmwareViewModel.Stage.RELEASE_NOTES ? View.VISIBLE : View.GONE);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the back arrow releases the acknowledged-control connection
                // before finishing the activity.
                releaseUpdateLock();
                getActivity().finish();
            }
        });

        TextView footer = view.findViewById(R.id.footer_firmware);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsPage(getActivity());
            }
        });

        // Kept so both the button handler and onDriverBound can start the rotating progress
        // animation.
        spinnerView = dataBinding.iconImage;


        Button button = view.findViewById(R.id.button_firmware);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleButtonPress();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getContext();

        // Used by onCreateView for the view model and by onStart and onStop for listener
        // registration.
        deviceManager = DiscoveryHelper.getInstance().getEnvironment();

        // Get an instance of the download manager, and register for download completion notification
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Registered on the fragment's context and unregistered from the activity in onDetach. For
        // an attached fragment these are the same host activity.
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        preferences = SharedPreferencesHelper.init(context);

        // Ensure that the notification channel exists.
        NotificationHelper.createChannel(getContext(), "NOTIFICATION_CHANNEL_FIRMWARE", getString(R.string.SUB_003_02));

        // Snapshot of the update feature, read later by onDeviceUpdated.
        if (this.device != null) {
            this.updateFeature = this.device.getImplementation(CountProvider.class);
        }

        analytics = AnalyticsManager.getInstance();
    }

    /**
     * Maps three stages to analytics screen names. Stages not listed, such as DOWNLOADING and
     * FINISHING, report nothing.
     */
    @Override
    public void onStageChanged(FirmwareViewModel.Stage stage) {
        switch (stage) {
            case RELEASE_NOTES:
                analytics.setCurrentScreen(getActivity(),
                        AnalyticsManager.ScreenName.FIRMWARE_RELEASE_NOTES);
                break;
            case UPDATING:
                analytics.setCurrentScreen(getActivity(),
                        AnalyticsManager.ScreenName.FIRMWARE_UPDATE);
                break;
            case COMPLETE:
                analytics.setCurrentScreen(getActivity(),
                        AnalyticsManager.ScreenName.FIRMWARE_COMPLETE);
                break;
        }
    }

    /**
     * The single button's meaning depends on the stage. At RELEASE_NOTES it starts the download,
     * at COMPLETE it either chains to the next recovery device or leaves, and at any other stage
     * it only logs.
     */
    private void handleButtonPress() {
        FirmwareViewModel.Stage stage = firmwarePresenter.getStage();
        switch (stage) {
            case RELEASE_NOTES:
                // Battery is checked first; if it is too low, the stage stays at RELEASE_NOTES and
                // only the low-battery dialog appears.
                if (hasEnoughBattery()) {
                    // The stage advances before the network check. With no network, the screen is
                    // already past the release notes, and the retry dialog's positive button goes
                    // through retryUpdate instead.
                    firmwarePresenter.advanceStage();

                    spinnerView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_rotate));

                    if (isNetworkAvailable()) {
                        backIcon.setVisibility(View.INVISIBLE);
                        downloadId = startDownload();
                    } else {
                        AppLogger.error("FirmwareFragment network not available unable to download file");
                        showRetryDialog(true);
                    }
                } else {
                    showLowBatteryDialog();
                }
                break;
            case COMPLETE:
                List<Device> recoveryDevices = firmwarePresenter.getDevicesWithFirmware();

                // Chaining happens only for mandatory updates. For example, if two devices still
                // need recovery, a new screen starts for the first one and this activity finishes.
                if (firmwarePresenter.isMandatory() && !recoveryDevices.isEmpty()) {
                    AppLogger.debug("Firmware recovery complete but %d more recovery devices in " +
                            "range, restarting recovery flow", recoveryDevices.size());

                    restartRecovery(recoveryDevices);
                } else {
                    AppLogger.debug("Firmware recovery complete and no more recovery devices in " +
                            "range, navigating back to device list");
                    returnToLaunch();
                }
                break;
            default:
                AppLogger.warn("%s has no case in button switch statement", stage);
                break;
        }
    }

    /**
     * Finishing the activity that is the task root would leave the task without a screen, so the
     * app's launch activity is started first in that case. Either way the activity finishes and
     * the update lock is released.
     */
    private void returnToLaunch() {
        Activity activity = getActivity();
        if (activity != null) {
            Context context = getContext();
            if (context != null && activity.isTaskRoot()) {
                AppLogger.debug("FirmwareActivity is root task, starting launch activity...");

                Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());

                startActivity(launchIntent);
            }

            activity.finish();
        }

        // Once we have navigated back to launch the update is complete so release our update
        // locks
        releaseUpdateLock();
    }

    /**
     * Binds to the firmware driver service and registers for device manager events.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Binding happens once per start. The service reference arrives later in
        // onServiceConnected, not here.
        if (!serviceBound) {
            Intent intent = new Intent(getActivity(), FirmwareDriverService.class);
            serviceBound = getActivity().bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            if (!serviceBound) {
                AppLogger.error("FirmwareFragment Unable to initiate binding to FirmwareDriverService");
            }
        }

        if (firmwarePresenter != null) {
            // Paired with notifyStopped(true) in onStop, so the view model knows whether the
            // screen is visible.
            firmwarePresenter.notifyStopped(false);
        }

        // Added here and removed in onStop, so device events are handled only while the fragment
        // is started.
        deviceManager.addListener(this);
    }

    /**
     * Dismisses dialogs, stops listening to the firmware driver and cancels the download timers.
     */
    @Override
    public void onDestroy() {
        // Dismiss any active dialog to prevent window leaked warnings.
        if(failureDialog != null) {
            failureDialog.dismiss();
        }

        if(retryDialog != null) {
            retryDialog.dismiss();
        }

        if(proximityDialog != null) {
            proximityDialog.dismiss();
        }

        // The driver is null when no update began and the service had no driver to hand over.
        if (firmwareDriver == null) {
            AppLogger.error("Unable to unregister as a firmware driver listener as it was null");
        } else {
            firmwareDriver.removeListener(this);
        }
        // Stops the polling executors so their tasks do not keep touching the view model after
        // destruction.
        cancelTimers();

        super.onDestroy();
    }

    /**
     * Stops listening to the device manager and unbinds from the firmware driver service.
     */
    @Override
    public void onStop() {
        if(firmwarePresenter != null) {
            firmwarePresenter.notifyStopped(true);
        }

        deviceManager.removeListener(this);

        if (serviceBound) {
            // Unbinding does not stop the flash. Any driver already attached to the service is
            // returned again by getDriver on the next connection.
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }

        // Ensure we track the stop.
        if(firmwarePresenter != null) {
            // Runs after notifyStopped(true), so the view model already knows the screen is
            // stopped when it tracks the stop.
            firmwarePresenter.trackStop();
        }

        super.onStop();
    }

    @Override
    public void onDetach() {
        Activity activity = getActivity();
        if (activity != null) {
            // Undoes the registerReceiver call made in onCreate.
            activity.unregisterReceiver(downloadReceiver);
        }

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones onCreateView reads when savedInstanceState is not null.
        outState.putString("com.tortenor.db_subwoofers.DEVICE_MODEL", deviceModel);
        outState.putString("com.tortenor.db_subwoofers.DEVICE_SERIAL", deviceSerial);
        if(firmwarePresenter != null) {
            outState.putSerializable("com.tortenor.db_subwoofers.START_TIME", firmwarePresenter.getStartDate());
            outState.putString("com.tortenor.db_subwoofers.DEVICE_MAC", firmwarePresenter.getDetailedMac());
        }
    }

    /**
     * Called from the stall-check thread, the download receiver and the driver callbacks, so the
     * dialog work is posted to the main looper. An already visible failure dialog takes precedence
     * and suppresses the retry dialog.
     */
    void showRetryDialog(final boolean showErrorMessage) {
        if(failureDialog != null && failureDialog.isShowing()) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null) {
                    AppLogger.error("FirmwareFragment unable to show retry dialog as activity was " +
                                    "null { firmwareDriver: %s, isAdded: %b }", firmwareDriver,
                            isAdded());

                    return;
                }

                // Checked on the main thread as well, so two queued calls produce one dialog: the
                // second post sees the first one showing.
                if(retryDialog != null && retryDialog.isShowing()) {
                    return;
                }

                // A new retry dialog is built on each call. The positive button downloads again
                // through retryUpdate; the negative button releases the lock and finishes the
                // activity.
                retryDialog = new AlertDialog.Builder(activity)
                    .setView(R.layout.dialog_retry_update)
                    .setCancelable(false)
                    .setPositiveButton(R.string.BTN_16, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            retryUpdate();
                        }
                    })
                    .setNegativeButton(R.string.BTN_19, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            releaseUpdateLock();
                            activity.finish();
                        }
                    }).create();

                retryDialog.show();

                // The custom layout's views are looked up only after show(). With showErrorMessage
                // set, the default message is replaced by an error string; onFailed passes false
                // and keeps the layout's own text.
                if(showErrorMessage) {
                    TextView messageTextView = retryDialog.findViewById(R.id.dialog_message);
                    if(messageTextView != null) {
                        messageTextView.setText(R.string.ERR_007_00);
                    }
                }

                // Dialog buttons exist only after show(), so the accent colour is applied here.
                retryDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));

                retryDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            }
        });
    }

    /**
     * Starts the firmware update with the downloaded firmware file.
     */
    void beginUpdate() {
        // Ensure started flag is reset for deferred update case.
        progressStarted = false;

        AppLogger.debug("Requesting view model beingFirmwareUpdate for device");
        // The view model answers asynchronously with the driver. The callback uses
        // firmwareDriverService, so callers invoke this only once the service is connected; the
        // download receiver defers through pendingUpdateStart otherwise.
        firmwarePresenter.prepareFirmware(firmwarePath, new ConnectionRequest<FirmwareDriver>() {

            /**
             * Called when a request to begin update has been processed.
             *
             * @param driver  the firmware driver
             */
            @Override
            public void onResult(FirmwareDriver driver) {
                AppLogger.debug("Firmware Driver %s returned to fragment", driver);

                // Register a PendingIntent so that the user can return to firmware here
                Intent returnToFirmware = new Intent(getContext(), FirmwareActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing FirmwareActivity forward instead of
                // stacking a new one. CANCEL_CURRENT with request code 0 replaces any earlier
                // pending intent for the notification.
                returnToFirmware.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                returnToFirmware.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                        new DeviceIdentifierParcel(deviceIdentifier));
                PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0,
                        returnToFirmware, PendingIntent.FLAG_CANCEL_CURRENT);

                // Build the notification that lets the user return to the update
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(getActivity(),
                                "NOTIFICATION_CHANNEL_FIRMWARE")
                                .setSmallIcon(R.drawable.db_sub_update)
                                .setContentText(getString(R.string.SUB_003_02))
                                .setContentTitle(getString(R.string.APP_01))
                                .setOngoing(true)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true);

                // The driver is stored and listened to before it is attached to the service. The
                // service keeps it, which lets onServiceConnected in a later instance of this
                // screen pick up the running update.
                firmwareDriver = driver;
                // A retry from the bootloader is handed a new driver, which the screen follows.
                firmwareDriver.addListener(FirmwareFragment.this);

                // The completion listener gets the application context and the device identifier
                // rather than the fragment, so it can still act after this screen has gone.
                firmwareDriver.addListener(new FirmwareCompletionListener(getContext()
                        .getApplicationContext(), deviceIdentifier));

                firmwareDriverService.attachDriver(firmwareDriver,
                        builder, true);
            }
        });
    }

    /**
     * Posted to the main looper because device and driver callbacks may arrive on other threads.
     * Confirming deletes the firmware file, releases the lock and finishes the activity.
     */
    void showFailureDialog() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null) {
                    AppLogger.error("FirmwareFragment unable to show failure dialog as activity was " +
                            "null { firmwareDriver: %s, isAdded: %b }", firmwareDriver, isAdded());
                    return;
                }

                // Built once and reused. Later calls only show the same instance again.
                if(failureDialog == null) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(getActivity())
                                    .setView(R.layout.dialog_update_failed)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.BTN_04, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            deleteFirmwareFile();
                                            releaseUpdateLock();
                                            activity.finish();
                                        }
                                    });
                    failureDialog = builder.create();
                }

                failureDialog.show();

                failureDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            }
        });
    }

    /**
     * Only the first device in the list is passed on. The new activity is started before this one
     * finishes, so the app is never left without a screen.
     */
    protected void restartRecovery(List<Device> recoveryDevices) {
        final Activity activity = getActivity();

        FirmwareActivity.start(getContext(), recoveryDevices.get(0).getIdentifier(), true);

        if(activity != null) {
            activity.finish();
        }
    }

    protected final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AppLogger.debug("FirmwareFragment bound to FirmwareDriverService");

            FirmwareDriverService.LocalBinder localBinder = (FirmwareDriverService.LocalBinder) service;
            firmwareDriverService = localBinder.getService();

            serviceBound = true;

            // A driver already held by the service means an update is running or has run. This
            // fragment attaches to it so progress and results keep arriving after recreation.
            FirmwareDriver driver = firmwareDriverService.getDriver();
            if(driver != null) {
                firmwareDriver = driver;
                driver.addListener(FirmwareFragment.this);
            }

            // A completed download waiting for the service wins. Otherwise an unfinished driver
            // brings the screen's stage and spinner back in line with it.
            if (pendingUpdateStart) {
                AppLogger.debug("FirmwareFragment finished awaiting for service connection calling " +
                        "begin update");

                pendingUpdateStart = false;
                beginUpdate();
            } else if(driver != null && !driver.isFinished()) {
                onDriverBound(driver);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            AppLogger.debug("DeviceMangerService unbound from FirmwareFragment");
        }
    };

    /**
     * Repeats the start path without the battery check or stage advance. Without a network the
     * retry dialog simply reappears, so the user loops until the network returns or they cancel.
     */
    protected void retryUpdate() {
        AppLogger.debug("FirmwareFragment retrying firmware update");

        if (!isNetworkAvailable()) {
            AppLogger.error("FirmwareFragment network not available, unable to download file");
            showRetryDialog(true);
        } else {
            // The view model is told about the new download before startDownload replaces
            // downloadId with the new request.
            firmwarePresenter.startDownload();
            downloadId = startDownload();
        }
    }

    /**
     * Triggered by onRssiBelowThreshold. The dialog is built once, its button only dismisses it,
     * and its message is formatted with the device name after each show().
     */
    void showProximityDialog() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    AppLogger.error("FirmwareFragment unable to show leaving proximity dialog as " +
                            "activity was null { firmwareDriver: %s, isAdded: %b }", firmwareDriver,
                            isAdded());

                    return;
                }

                if (proximityDialog == null) {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(activity)
                                    .setView(R.layout.dialog_leaving_proximity)
                                    .setPositiveButton(R.string.BTN_04, null)
                                    .setCancelable(false);

                    proximityDialog = builder.create();
                }

                proximityDialog.show();

                String message = String.format(getString(R.string.ERR_012_02), deviceName);
                TextView messageView = proximityDialog.findViewById(R.id.dialog_message);
                if (messageView != null) {
                    messageView.setText(message);
                }

                proximityDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
            }
        });
    }

    /**
     * Any connected active network counts; the network type is not checked.
     */
    boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * True once the stage has left RELEASE_NOTES. False when the view model was never created.
     */
    public boolean hasStarted() {
        return firmwarePresenter != null &&
                firmwarePresenter.getStage() != FirmwareViewModel.Stage.RELEASE_NOTES;
    }

    /**
     * Queries device battery level to ensure it is high enough to start the flash.
     * @return true if level is sufficient
     */
    boolean hasEnoughBattery() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky battery broadcast returns the last battery
        // intent without keeping a registration.
        Intent batteryStatus = getActivity().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        AppLogger.debug("FirmwareFragment {level: %d, scale: %d}", level, scale);

        // Converts the raw level to a percentage; for example, level 45 on a scale of 50 gives
        // 90.0. Missing extras leave -1, which fails the default minimum.
        float level2 = -1f;
        if (level >= 0 && scale > 0) {
            level2 = (float) (level * 100) / scale;
        }

        // The minimum is stored as a string. For example, "15" lets a 15.0% charge pass, while a
        // value that cannot be parsed keeps the default of 20.
        String minBatteryFromPrefs =
                preferences.get("com.tortenor.sub.PREFERENCE_KEY_MINIMUM_UPDATE_BATTERY_LEVEL", String.class);

        int minimumBatteryLevel = 20;

        if(minBatteryFromPrefs == null) {
            // Handle null preference by reverting to default 20%
            return level2 >= minimumBatteryLevel;
        } else {
            try {
                minimumBatteryLevel = Integer.parseInt(minBatteryFromPrefs);
            } catch(NumberFormatException nfe) {
                AppLogger.debug("Null or invalid minimum firmware update battery level specified in " +
                        "preferences, using default");
            }

            return level2 >= minimumBatteryLevel;
        }
    }

    /**
     * Displays a dialog to the user warning of low device battery.
     */
    void showLowBatteryDialog() {
        // Not posted to a handler because its only caller is the button's click handler on the
        // main thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(R.layout.dialog_low_battery)
                .setPositiveButton(R.string.BTN_04, null);

        AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
    }

    /**
     * Disconnects the device's AcknowledgedControl if it is connected. Called on the back-arrow,
     * retry-cancel, failure-confirm and returnToLaunch exits; device must be non-null here.
     */
    protected void releaseUpdateLock() {
        AcknowledgedControl acknowledgedFeature =
                device.getImplementation(AcknowledgedControl.class);
        if (acknowledgedFeature != null && acknowledgedFeature.isConnected()) {
            acknowledgedFeature.disconnect(null);
        }
    }

    /**
     * Completes the download stage: success moves on to the flash, while failure reports the
     * reason and offers a retry.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

                // The completion broadcast covers every DownloadManager request, so anything other
                // than the current id is ignored.
                if (id != downloadId) {
                    return;
                }

                // The last real percentage is read before progress is forced to 100, so a failure
                // report carries it.
                int progress = firmwarePresenter.getProgress();
                firmwarePresenter.setProgress(100);

                // Timers stop on both outcomes so the stall check cannot also report a failure for
                // this download.
                cancelTimers();

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);

                Cursor cursor = downloadManager.query(query);

                // When the query finds no row, the error is logged and nothing else happens; the
                // stage is left where it was.
                if (!cursor.moveToFirst()) {
                    AppLogger.error("FirmwareFragment moveToFirst failed on cursor returned by download " +
                                    "manager { url: %s, cursor: %s, downloadManager: %s, }",
                            firmwarePresenter.getFirmwareDownloadUrl(),
                            cursor,
                            downloadManager);
                    cursor.close();
                    return;
                }

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);

                // On success, the stage advances and the flash starts now, or starts as soon as
                // the service connects.
                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    AppLogger.debug("FirmwareFragment File download operation complete successfully");

                    firmwarePresenter.advanceStage();

                    if (firmwareDriverService == null) {
                        pendingUpdateStart = true;
                    } else {
                        beginUpdate();
                    }
                } else {
                    AppLogger.error("FirmwareFragment Error downloading file {url: %s, status: %d} ",
                            firmwarePresenter.getFirmwareDownloadUrl(), status);

                    // The failure report combines DownloadManager's reason code with the progress
                    // read before completion.
                    firmwarePresenter.reportDownloadFailure(
                            cursor.getInt(
                                    cursor.getColumnIndex(DownloadManager.COLUMN_REASON)),
                            progress);

                    showRetryDialog(true);
                }
                cursor.close();
            }
        }
    };

    /**
     * Can be reached more than once, for example from onFailed and then from the failure dialog.
     * When the file is already gone, delete returns false and only an error is logged.
     */
    void deleteFirmwareFile() {
        if(firmwareFile == null) {
            AppLogger.error("FirmwareFragment unable to delete firmware file at the end of the update");
        } else {
            boolean deleted = firmwareFile.delete();

            if(!deleted) {
                AppLogger.error("FirmwareFragment Unable to delete firmware file {file: %s}",
                        firmwareFile);
            }
        }
    }

    /**
     * Opens custom tabs to visit the firmware terms page.
     *
     * @param activity  the current activity
     */
    void openTermsPage(Activity activity) {
        // Append the model to the terms url to open the appropriate T&C
        String url = String.format("http://terms.vendor.example/%s?model=%s",
                Locale.getDefault().getLanguage(), firmwarePresenter.getModelName());

        Uri uri = Uri.parse(url);

        // The terms URL is built from the default locale's language and the view model's model
        // name. It opens in a Custom Tab coloured with the primary colour and using slide
        // animations.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));

        builder.setStartAnimations(activity, R.anim.slide_in_from_bottom, R.anim.activity_no_transition);
        builder.setExitAnimations(activity, R.anim.activity_no_transition, R.anim.slide_out_bottom);

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(activity, uri);
    }

    /**
     * Of the DeviceManagerListener callbacks, only onDeviceUpdated and onDeviceRemoved act; this
     * one, onDiscovererStateChanged, onDeviceAdded and onStopped do nothing.
     */
    @Override
    public void onStarted(DeviceManager manager) {
        // Unsupported
    }

    @Override
    public void onDiscovererStateChanged(DeviceManager manager, Discoverer discoverer) {
        // Unsupported
    }

    @Override
    public void onDeviceAdded(DeviceManager manager, Device device) {
        // Unsupported
    }

    @Override
    public void onDeviceUpdated(DeviceManager manager, Device device) {
        if(firmwarePresenter == null) {
            return;
        }
        FirmwareViewModel.Stage stage = firmwarePresenter.getStage();
        // Losing DriverInfo on this device is ignored during UPDATING, FINISHING and COMPLETE. At
        // any other stage, such as RELEASE_NOTES or DOWNLOADING, it shows the failure dialog.
        if (this.device != null && this.device.equals(device) && !device.hasImplementation(DriverInfo.class)) {
            AppLogger.debug("Firmware feature has been lost at stage %s %s", stage, device);

            if (stage == FirmwareViewModel.Stage.UPDATING ||
                    stage == FirmwareViewModel.Stage.FINISHING) {
                // Ignore the lost feature while the update is running or finishing.
                return;
            } else if (stage == FirmwareViewModel.Stage.COMPLETE) {
                // Ignore the lost feature once the update is complete.
                return;
            } else {
                showFailureDialog();
            }
        }

        // Runs even after the failure dialog. The snapshot from onCreate is never replaced, so
        // every later update that carries the new instance calls refreshWirelessInfo again.
        if (stage != FirmwareViewModel.Stage.COMPLETE && device.hasImplementation(CountProvider.class)) {
            CountProvider updateFeature = device.getImplementation(CountProvider.class);
            if (updateFeature != this.updateFeature) {
                // The update feature instance has changed since the fragment was created.
                firmwarePresenter.refreshWirelessInfo();
            }
        }
    }

    @Override
    public void onDeviceRemoved(DeviceManager manager, Device device) {
        // Unlike onDeviceUpdated, removal shows the failure dialog at every stage.
        if (device.equals(this.device)) {
            // Lost connection to the device.
            showFailureDialog();
        }
    }

    /**
     * Reached through the fragment's threshold-listener role in the view model.
     */
    @Override
    public void onRssiBelowThreshold() {
        showProximityDialog();
    }

    @Override
    public void onStopped(DeviceManager manager) {

    }

    /**
     * The driver's own start callback only calls trackStop. onUpdateStarted on the view model is
     * sent from the first onProgressChanged event instead.
     */
    @Override
    public void onUpdateStarted(FirmwareDriver driver) {
        firmwarePresenter.trackStop();
    }

    @Override
    public void onSucceeded(FirmwareDriver driver) {
        // Driver callbacks are posted to the main looper before the stage changes, because the
        // stage is bound to views.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                firmwarePresenter.advanceStage();
                deleteFirmwareFile();
            }
        });
    }

    /**
     * Called by onServiceConnected when reattaching to an unfinished driver. The view model takes
     * its state from the driver first, so the back arrow and spinner then follow the resulting
     * stage.
     */
    public void onDriverBound(FirmwareDriver driver) {
        firmwarePresenter.onDriverChanged(driver);

        backIcon.setVisibility(firmwarePresenter.getStage() ==
                FirmwareViewModel.Stage.RELEASE_NOTES ? View.VISIBLE : View.GONE);

        FirmwareViewModel.Stage stage = firmwarePresenter.getStage();
        // A new view has no running animation, so the spinner restarts for any stage between the
        // release notes and completion.
        if(stage != FirmwareViewModel.Stage.RELEASE_NOTES &&
                stage != FirmwareViewModel.Stage.COMPLETE) {
            spinnerView.startAnimation(AnimationUtils.
                    loadAnimation(getContext(), R.anim.progress_rotate));
        }
    }

    @Override
    public void onFailed(FirmwareDriver firmwareDriver, ConnectionError error) {
        int errorCode = error.getCode();

        // A retry is offered only when the code is neither 250 nor the DEVICE_LOST severity and
        // the device still exposes DriverInfo or CountProvider. For example, code 250 always leads
        // to the failure dialog.
        if (!(errorCode == 250 || errorCode == ErrorCategory.DEVICE_LOST.severity) &&
                (device.hasImplementation(DriverInfo.class) ||
                        device.hasImplementation(CountProvider.class))) {
            // Errors other than device loss offer a retry of the update.
            showRetryDialog(false);
        } else {
            // Otherwise show a dialog explaining the update failed.
            showFailureDialog();
        }

        // The file is deleted in both cases, so a retry downloads it again through retryUpdate.
        deleteFirmwareFile();
    }

    @Override
    public void onProgressChanged(FirmwareDriver firmwareDriver, int progress) {
        if (!progressStarted) {
            // Notify the view model on the first progress update event.
            firmwarePresenter.onUpdateStarted();
            progressStarted = true;
        }

        // Flash progress drives the same progress value that the download used earlier.
        firmwarePresenter.setProgress(progress);

        if (progress == 100) {
            // Move on to the next stage once the update reaches 100%.
            firmwarePresenter.advanceStage();
        }
    }

    /**
     * The caller stores the returned id in downloadId, which both timers read. The file is named
     * after the target version with a .cyacd extension, inside a .Firmware folder in the external
     * cache.
     */
    long startDownload() {
        startProgressMonitor();

        String downloadUrl = firmwarePresenter.getFirmwareDownloadUrl();

        File dir = new File(getContext().getExternalCacheDir(), ".Firmware");
        // The directory may already exist; the result of mkdir is not checked.
        dir.mkdir();

        firmwareFile = new File(dir.getAbsoluteFile(), firmwarePresenter.getTargetVersion() +
                ".cyacd");

        firmwarePath = firmwareFile.getAbsolutePath();
        FirmwareDownloader downloader =
                new FirmwareDownloader(firmwareFile, downloadUrl, downloadManager);

        long downloadId = downloader.enqueueDownload();

        // Poll the download manager for progress updates
        startDownloadPolling();

        return downloadId;
    }

    /**
     * The first check runs 30 seconds after the download starts and repeats every 30 seconds. Each
     * check compares against lastProgress and then updates it.
     */
    private void startProgressMonitor() {
        // Check progress every 30 seconds from the start of the download, if progress hasn't
        // changed since the last check then time out the download
        stallExecutor = Executors.newSingleThreadScheduledExecutor();
        stallTimer = stallExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                int currentProgress = FirmwareDownloader.getDownloadProgress(downloadId, downloadManager);
                // For example, 40 at 30 s and 40 again at 60 s time the download out. Progress is
                // set to 100, the request is removed, both timers stop, an HTTP 408 failure is
                // reported with 40, and the retry dialog opens.
                if (!FirmwareDownloader.hasProgressed(lastProgress, currentProgress)) {

                    AppLogger.error("FirmwareFragment Firmware download progress stalled, timing out");

                    firmwarePresenter.setProgress(100);
                    downloadManager.remove(downloadId);

                    cancelTimers();

                    firmwarePresenter.reportDownloadFailure(HttpURLConnection.HTTP_CLIENT_TIMEOUT, currentProgress);

                    showRetryDialog(true);
                }
                lastProgress = currentProgress;
            }
        }, 30000, 30000, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs immediately and then every 20 ms, applying readings only while the stage is
     * DOWNLOADING, so the flash progress is not overwritten later.
     */
    private void startDownloadPolling() {
        progressExecutor = Executors.newSingleThreadScheduledExecutor();
        progressTimer = progressExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (firmwarePresenter.getStage().equals(FirmwareViewModel.Stage.DOWNLOADING)) {
                    int currentProgress = FirmwareDownloader.getDownloadProgress(downloadId, downloadManager);
                    // Negative readings are not applied, so the displayed value keeps its last
                    // valid percentage.
                    if (currentProgress >= 0) {
                        firmwarePresenter.setProgress(currentProgress);
                    }
                }
            }
        }, 0, 20, TimeUnit.MILLISECONDS);
    }

    /**
     * cancel(true) interrupts a running poll and shutdown lets the executor threads end. Any field
     * may be null, and repeated calls do no harm.
     */
    private void cancelTimers() {
        if (progressTimer != null) {
            progressTimer.cancel(true);
        }

        if (stallTimer != null) {
            stallTimer.cancel(true);
        }

        if (progressExecutor != null) {
            progressExecutor.shutdown();
        }

        if (stallExecutor != null) {
            stallExecutor.shutdown();
        }
    }
}
