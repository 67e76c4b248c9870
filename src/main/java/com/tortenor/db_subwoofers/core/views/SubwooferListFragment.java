/*
 * Shows the list of subwoofers found by a shared DeviceManager and sends row actions (firmware,
 * error, audio tuning, rename) to other screens. onCreate builds the view model and adapter,
 * registers a local receiver for device-lost broadcasts, takes the discoverer and manager from the
 * DiscoveryHelper singleton and starts four metadata fetches whose listeners update metadata
 * singletons. onCreateView binds the layout, wires the toolbar menu and attaches the adapter to
 * the list. onResume adds listeners, starts the manager and binds the view model; onPause undoes
 * this in reverse order and cancels any rename in progress. The subwoofer and subwooferHolder
 * fields carry rename state between onRenameStart, onBackPressed and onPause.
 */
package com.tortenor.db_subwoofers.core.views;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.GuideMetadata;
import com.tortenor.db_subwoofers.common.utils.MetadataLoadTask;
import com.tortenor.db_subwoofers.common.utils.ResourceHelper;
import com.tortenor.db_subwoofers.common.utils.RoomEqMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.R;
import com.tortenor.db_subwoofers.core.binding.SubwooferListBaseBinding;
import com.tortenor.db_subwoofers.core.utils.PrivacyNavigator;
import com.tortenor.db_subwoofers.core.viewModels.SubwooferListViewModel;
import com.tortenor.db_subwoofers.core.viewModels.SubwooferViewModel;
import com.tortenor.db_subwoofers.core.views.adapters.SubwooferListAdapter;
import com.tortenor.db_subwoofers.core.views.adapters.SubwooferListLayoutManager;
import com.tortenor.db_subwoofers.core.views.settings.SettingsActivity;
import com.tortenor.db_subwoofers.firmware.views.FirmwareActivity;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithRepository;
import com.tortenor.db_subwoofers.submanagement.views.AudioTuningActivity;
import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.discovery.BLEDiscoverer;
import com.tortenor.devicelibrary.discovery.Discoverer;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;
import com.tortenor.metadata.MetadataRepository;

import java.util.Arrays;
import timber.log.Timber;

/**
 * Of the DeviceManager callbacks, only onDiscovererStateChanged does work here; device events go
 * to the view model, which is registered with the manager as a separate listener.
 */
public class SubwooferListFragment extends Fragment
        implements SubwooferListAdapter.SubwooferListener,
        DeviceManager.DeviceManagerListener {

    /**
     * Application context taken in onCreate; the metadata listeners read this field when their
     * fetches complete instead of calling getContext().
     */
    Context context;
    private Discoverer discoverer;
    private DeviceManager deviceManager;
    private SubwooferListViewModel viewModel;
    /**
     * Row whose name is being edited, set by onRenameStart and cleared by onBackPressed; null
     * means no rename is in progress.
     */
    private SubwooferViewModel subwoofer;
    private SubwooferListAdapter.SubwooferViewHolder subwooferHolder;

    SubwooferListAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Built when the first device-lost broadcast arrives and reused by later ones until its button
     * sets it back to null. onRecoveryRequested checks whether it is showing before it shows the
     * error dialog.
     */
    android.support.v7.app.AlertDialog deviceLostDialog;
    android.support.v7.app.AlertDialog errorDialog;

    /**
     * Handles the device-lost local broadcast registered in onCreate by showing one shared dialog
     * and tinting its button with the accent color.
     */
    private final BroadcastReceiver deviceLostReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("%s message received to show device lost dialog",
                    SubwooferListFragment.this.getClass().getSimpleName());
            // An existing dialog is shown again instead of building a second one, so repeated
            // broadcasts never stack dialogs.
            if (deviceLostDialog == null) {
                android.support.v7.app.AlertDialog.Builder builder =
                        new android.support.v7.app.AlertDialog.Builder(getContext())
                                .setView(R.layout.dialog_device_lost)
                                .setPositiveButton(R.string.BTN_04,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface,
                                                                int i) {
                                                dialogInterface.dismiss();
                                                deviceLostDialog = null;
                                            }
                                        });

                deviceLostDialog = builder.create();
            }
            deviceLostDialog.show();
            // An AlertDialog creates its buttons only when it is shown, so the button is looked up
            // after show(); before that getButton returns null.
            deviceLostDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(),
                            R.color.colorAccent, null));
        }
    };

    /**
     * Sets the custom layout manager before the adapter, then asks the adapter to fill its items.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new SubwooferListLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.initItems();
    }

    /**
     * A new MetadataLoadTask is created on each call, because an AsyncTask instance can be
     * executed only once.
     */
    private void fetchMetadata(MetadataLoadTask.MetadataSource source,
                               MetadataRepository.Listener listener) {
        // Runs on the thread pool rather than the default serial executor, so the four fetches
        // started in onCreate proceed in parallel instead of queuing behind one another.
        new MetadataLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                new MetadataLoadTask.Params(getContext(), source, "1.3.2.49", null, listener));
    }

    /**
     * Handles the device model metadata fetch. Errors are only logged; a completed fetch changes
     * nothing unless updateAvailable is true.
     */
    private class DeviceMetadataListener implements MetadataRepository.Listener {
        @Override
        public void onFetchError(MetadataRepository controller, Error error) {
            Timber.e("Device Metadata update failed, error: %s", error.getMessage());
        }

        @Override
        public void onFetchComplete(MetadataRepository controller, boolean updateAvailable) {
            Timber.d("Device Metadata update completed, changed: %s", updateAvailable);
            // On an update, the new packages go into the DeviceMetadata singleton first, and then
            // the adapter refreshes its rows so they read the new models.
            if (updateAvailable) {
                if (adapter != null) {
                    DeviceMetadata deviceMetadata = DeviceMetadata.getInstance(context);
                    deviceMetadata.setModels(controller.getPackages());
                    adapter.refreshDevices();
                }
            }
        }
    }

    /**
     * Handles the guides fetch: a successful update replaces the guides in the GuideMetadata
     * singleton, and no view is refreshed.
     */
    private class GuidesMetadataListener implements MetadataRepository.Listener {
        @Override
        public void onFetchError(MetadataRepository controller, Error error) {
            Timber.e("Guides Metadata update failed, error: %s", error.getMessage());
        }

        @Override
        public void onFetchComplete(MetadataRepository controller, boolean updateAvailable) {
            Timber.d("Guides Metadata update completed, changed: %s", updateAvailable);
            if (updateAvailable) {
                GuideMetadata guideMetadata = GuideMetadata.getInstance(context);
                guideMetadata.setGuides(controller.getPackages());
            }
        }
    }

    /**
     * Runs from bindViewModel and from every discoverer state change; non-BLE discoverers and BLE
     * errors with other codes are ignored.
     */
    private void requestPermissionIfNeeded(Discoverer discoverer) {
        if (discoverer instanceof BLEDiscoverer) {
            // Request the location permission when the discoverer reports error code 300
            com.common.lib.errors.ConnectionError error = discoverer.getError();
            if (error != null) {
                if (error.getCode() == 300) {
                    // Request code 69 must match the check in onRequestPermissionsResult, or the
                    // result is ignored.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 69);
                }
            }
        }
    }

    /**
     * Each missing piece (activity, focused view, input service) is logged and the method returns
     * without hiding anything. The keyboard is closed through the focused view's window token.
     */
    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            Timber.e("SubwooferListFragment unable to get context when hiding keyboard" +
                    " { isAdded: %b }", isAdded());
            return;
        }
        View focusedView = activity.getCurrentFocus();
        if (focusedView == null) {
            Timber.e("SubwooferListFragment no view currently focused when hiding keyboard" +
                    " { renamedSubwoofer: %s }", subwoofer);
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            Timber.e("SubwooferListFragment unable to access InputMethodManger " +
                    "when closing keyboard");
            return;
        }
        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    /**
     * The view model gets the manager and discoverer before it loads devices and reads the
     * discovery state.
     */
    private void bindViewModel() {
        viewModel.setup(deviceManager, discoverer);
        viewModel.loadDevices();
        viewModel.updateDiscoveryState();

        // Called from onResume() after deviceManager.start(), so a permission error raised when discovery
        // starts is seen here.
        if (discoverer.getError() != null) {
            requestPermissionIfNeeded(discoverer);
        }
        Timber.i("SubwooferListFragment setup %s ", viewModel);
    }

    /**
     * The privacy and settings handlers return true to consume the click. A debug entry is added
     * only when the debug preference is set.
     */
    private void setupMenu(Menu menu) {
        MenuItem privacy = menu.findItem(R.id.menu_privacy_policy);
        privacy.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                openPrivacyPolicy();
                return true;
            }
        });

        MenuItem settings = menu.findItem(R.id.settings);
        settings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                SettingsActivity.start(getActivity());
                return true;
            }
        });

        final SharedPreferencesHelper prefs = SharedPreferencesHelper.init(getContext());
        if (prefs.getDebug()) {
            // generateViewId returns an id that does not collide with the resource ids built into
            // the app, so the added item can be found again by findItem.
            int id = View.generateViewId();
            menu.add(Menu.NONE, id, 0, "Debug Settings");
            MenuItem debug = menu.findItem(id);
            debug.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    openDebugSettings();
                    return false;
                }
            });
        }
    }

    /**
     * Creates the fragment without an arguments bundle; it reads no arguments.
     */
    public static SubwooferListFragment newInstance() {
        return new SubwooferListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        SubwooferListBaseBinding binding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_subwoofer_list, container, false);

        // The menu is inflated straight into the toolbar rather than through the options-menu
        // callbacks, so every item listener is set by hand in setupMenu.
        Toolbar toolbar = binding.getRoot().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_overflow);
        Menu menu = toolbar.getMenu();
        setupMenu(menu);

        // Relies on viewModel and adapter having been created in onCreate. A null adapter would
        // fail in setupRecyclerView.
        binding.setViewModel(viewModel);

        recyclerView = binding.subwooferList;
        setupRecyclerView(recyclerView);

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters from the same manager used for registration in onCreate. The device-lost
        // dialog is dismissed, but its field is kept. The error dialog is dismissed and cleared.
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deviceLostReceiver);
        if (deviceLostDialog != null) {
            deviceLostDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Only the first grant result is checked, because the request asks for a single permission. An
     * empty array is logged and sends no event. A denied result sends false and leaves discovery
     * stopped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 69 is the location permission request code used in requestPermissionIfNeeded
        if (requestCode == 69) {
            boolean permissionGranted = true;
            Timber.i("onRequestPermissionResult, results %s", Arrays.toString(grantResults));
            if (grantResults.length < 1) {
                Timber.e("No permission results delivered in onRequestPermissionsResult");
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                permissionGranted = false;
            }
            viewModel.sendLocationPermissionEvent(permissionGranted);

            if (permissionGranted) {
                // Kick the discovery mechanism
                discoverer.start();
            }
        }
    }

    /**
     * getContext() is non-null here because onCreate runs after the fragment is attached; its
     * application context is stored in the context field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("Creating SubwooferListFragment");
        context = getContext().getApplicationContext();

        // LocalBroadcastManager is a process-wide singleton, so registering here with getContext()
        // and unregistering in onDestroy with getActivity() reach the same instance.
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(deviceLostReceiver, new IntentFilter(
                "com.tortenor.sub.device_lost"));

        viewModel = new SubwooferListViewModel(
                getString(R.string.APP_01),
                context, DeviceMetadata.getInstance(context),
                SharedPreferencesHelper.init(context),
                new ResourceHelper(context.getResources()), AnalyticsManager.getInstance());

        // The adapter is created and given to the view model here, before onCreateView binds the
        // layout and wires the list to it.
        adapter = new SubwooferListAdapter(this, context);
        viewModel.setAdapter(adapter);

        // Discoverer and manager come from a singleton, so other screens that use DiscoveryHelper
        // share the same instances.
        DiscoveryHelper env = DiscoveryHelper.getInstance();
        discoverer = env.getTransport();
        deviceManager = env.getEnvironment();

        fetchMetadata(MetadataLoadTask.MetadataSource.DEVICE, new DeviceMetadataListener());
        fetchMetadata(MetadataLoadTask.MetadataSource.GUIDES, new GuidesMetadataListener());
        fetchMetadata(MetadataLoadTask.MetadataSource.ROOM_EQ, new RoomEqMetadata.UpdateListener());
        fetchMetadata(MetadataLoadTask.MetadataSource.IN_USE_WITH,
                new InUseWithRepository.InUseWithMetadataCallback());
    }

    /**
     * Opens the firmware screen for the row's device, passing false as the third argument.
     */
    @Override
    public void onFirmwareClick(SubwooferViewModel subwooferViewModel) {
        DeviceIdentifier deviceIdentifier = subwooferViewModel.getDevice().getIdentifier();
        FirmwareActivity.start(getContext(), deviceIdentifier, false);
    }

    /**
     * Opens SubwooferActivity on its error fragment, naming the device with a parcelable
     * identifier. The slide transition must be set right after startActivity for it to apply to
     * this launch.
     */
    @Override
    public void onErrorClick(SubwooferViewModel subwooferViewModel) {
        Intent intent = new Intent(getContext(), SubwooferActivity.class);
        intent.putExtra("com.tortenor.devicelibrary.target_fragment", "error_fragment");
        intent.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceIdentifierParcel(subwooferViewModel.getDevice().getIdentifier()));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_left);
    }

    /**
     * Same launch pattern as onErrorClick, without the target-fragment extra.
     */
    @Override
    public void onAudioTuningClick(SubwooferViewModel subwooferViewModel) {
        Intent intent = new Intent(getContext(), AudioTuningActivity.class);
        intent.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceIdentifierParcel(subwooferViewModel.getDevice().getIdentifier()));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                R.anim.slide_out_left);
    }

    @Override
    public void onRenameStart(SubwooferViewModel subwooferViewModel,
                              SubwooferListAdapter.SubwooferViewHolder holder) {
        // Remembers the row being renamed, so a back press or onPause() can cancel the rename and leave
        // rename mode.
        subwoofer = subwooferViewModel;
        subwooferHolder = holder;
    }

    /**
     * Intentionally empty; the view model is registered as its own manager listener.
     */
    @Override
    public void onStarted(DeviceManager deviceManager) {
    }

    @Override
    public void onDeviceAdded(DeviceManager deviceManager, Device device) {
    }

    /**
     * A state change may carry a new discoverer error, so the permission check runs again each
     * time.
     */
    @Override
    public void onDiscovererStateChanged(DeviceManager deviceManager, Discoverer discoverer) {
        requestPermissionIfNeeded(discoverer);
    }

    @Override
    public void onStopped(DeviceManager deviceManager) {
    }

    @Override
    public void onDeviceRemoved(DeviceManager deviceManager, Device device) {
    }

    @Override
    public void onDeviceUpdated(DeviceManager deviceManager, Device device) {
    }

    /**
     * Returns true when the press only cancelled a rename. Otherwise it stops the manager, removes
     * the view model listener and returns false so the host can handle the press.
     */
    public boolean onBackPressed() {
        if (subwoofer == null) {
            deviceManager.stop();
            deviceManager.removeListener(viewModel);
            return false;
        } else {
            subwoofer.cancelRename();
            if (subwooferHolder != null) {
                subwooferHolder.exitRenameMode();
            }
            subwoofer = null;
            subwooferHolder = null;
            return true;
        }
    }

    /**
     * Opens SettingsActivity with the debug-settings extra set to true; it slides in from the
     * bottom while the current screen stays still.
     */
    void openDebugSettings() {
        Intent intent = new Intent(getContext(), SettingsActivity.class);
        intent.putExtra("com.tortenor.sub.DEBUG_SETTINGS", true);
        startActivity(intent);
        getActivity().overridePendingTransition(
                R.anim.slide_in_from_bottom,
                R.anim.activity_no_transition);
    }

    /**
     * The error dialog is built once, and only while an activity is attached; with no activity and
     * no existing dialog nothing appears. It is not shown while the device-lost dialog is visible.
     * Its button has a null listener, so a click just dismisses it.
     */
    @Override
    public void onRecoveryRequested() {
        android.support.v4.app.FragmentActivity activity = getActivity();

        if (errorDialog == null && activity != null) {
            errorDialog = new android.support.v7.app.AlertDialog.Builder(activity)
                    .setTitle(R.string.ERR_001_01)
                    .setMessage(R.string.ERR_005_01)
                    .setPositiveButton(R.string.BTN_04, null)
                    .create();
        }

        if (errorDialog != null && (deviceLostDialog == null || !deviceLostDialog.isShowing())) {
            errorDialog.show();
            errorDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(),
                            R.color.colorAccent, null));
        }
    }

    /**
     * Opens the privacy policy URI from PrivacyNavigator in a Custom Tab that uses the firmware
     * module's primary color and animations. The start pair slides the tab in from the bottom, and
     * the exit pair slides it out while the list stays still.
     */
    void openPrivacyPolicy() {
        android.support.customtabs.CustomTabsIntent.Builder builder = new android.support.customtabs.CustomTabsIntent.Builder();

        int primary = android.support.v4.content.ContextCompat.getColor(getActivity(),
                com.tortenor.db_subwoofers.firmware.R.color.colorPrimary);
        builder.setToolbarColor(primary);

        int enter = com.tortenor.db_subwoofers.firmware.R.anim.slide_in_from_bottom;
        int exit = com.tortenor.db_subwoofers.firmware.R.anim.activity_no_transition;
        builder.setStartAnimations(getActivity(), enter, exit);

        enter = com.tortenor.db_subwoofers.firmware.R.anim.activity_no_transition;
        exit = com.tortenor.db_subwoofers.firmware.R.anim.slide_out_bottom;
        builder.setExitAnimations(getActivity(), enter, exit);

        android.support.customtabs.CustomTabsIntent customTabsIntent = builder.build();
        Uri privacyUri = PrivacyNavigator.getPrivacyUri();

        Timber.d("Privacy policy clicked, navigating to %s", privacyUri.toString());
        customTabsIntent.launchUrl(getActivity(), privacyUri);
    }

    /**
     * Any rename is cancelled and its row leaves rename mode, but the rename fields stay set. Both
     * listeners are removed before stop(), so events raised while the manager stops do not reach
     * them.
     */
    @Override
    public void onPause() {
        if (subwoofer != null) {
            subwoofer.cancelRename();
            if (subwooferHolder != null) {
                subwooferHolder.exitRenameMode();
            }
        }
        deviceManager.removeListener(viewModel);
        deviceManager.removeListener(this);

        deviceManager.stop();
        // The view model is reset after the manager stops; onResume rebuilds its state through
        // bindViewModel.
        viewModel.reset();
        // Detaches the list view from the adapter. onResume() reattaches it.
        adapter.attachRecyclerView((RecyclerView) null);

        // The keyboard is hidden before super.onPause(), while the activity and its focused view
        // are still reachable.
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause(): listeners are added before the manager starts, so events raised during
        // start are delivered.
        deviceManager.addListener(viewModel);
        deviceManager.addListener(this);

        deviceManager.start();
        bindViewModel();
        // The list is reattached and refilled only after bindViewModel, so the items come from the
        // newly loaded device list.
        adapter.attachRecyclerView(recyclerView);
        adapter.initItems();

        // Records the list as the current analytics screen each time it resumes.
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(),
                AnalyticsManager.ScreenName.SUBWOOFER_LIST);
    }
}
