/*
 * Shows the subwoofer settings list for the device named in its arguments, and routes taps on list
 * items to sub-screens or to the Room EQ activity. When a device is present, onCreate builds the
 * SubwooferViewModel and its InfoItemAdapter. onCreateView binds them and starts the progress
 * spinner that ProgressFragment hides later. onAction maps each tapped item type either to a
 * fragment that replaces this one on the back stack or to launchRoomEq. Items are activated and
 * reloaded in onResume and deactivated in onStop, and a cancelled Room EQ result is passed on as a
 * disconnect.
 */
package com.tortenor.db_subwoofers.submanagement.views;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.RoomEqMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.utils.Stopwatch;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.binding.SubwooferItemBinding;
import com.tortenor.db_subwoofers.submanagement.detail.SettingItemFactory;
import com.tortenor.db_subwoofers.submanagement.settings.adapter.InfoItemAdapter;
import com.tortenor.db_subwoofers.submanagement.detail.toggle.OutOfBoxFeature;
import com.tortenor.db_subwoofers.submanagement.roomeq.DeviceInfoFeature;
import com.tortenor.db_subwoofers.submanagement.roomeq.InputsFeature;
import com.tortenor.db_subwoofers.submanagement.roomeq.RoomEqFeature;
import com.tortenor.db_subwoofers.submanagement.viewmodels.SubwooferViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import app.logging.AppLogger;

public class AudioTuningFragment extends ProgressFragment implements ItemActionListener {

    private SubwooferViewModel presenter;
    private InfoItemAdapter adapter;

    /**
     * Stores the identifier under the same key that the other fragments here and the Room EQ
     * intent extra use.
     */
    public static AudioTuningFragment newInstance(final DeviceIdentifier deviceIdentifier) {
        final Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceIdentifierParcel(deviceIdentifier));
        final AudioTuningFragment fragment = new AudioTuningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts Room EQ with request code 1, the code onActivityResult checks; if the class cannot be
     * found, nothing is started and nothing is shown to the user.
     */
    private void launchRoomEq() {
        try {
            // The Room EQ activity is resolved by name at runtime
            final Class<?> clazz =
                    Class.forName("com.tortenor.db_subwoofers.roomeq.views.RoomEQActivity");
            final Intent intent = new Intent(getContext(), clazz);
            intent.putExtra("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                    new DeviceIdentifierParcel(deviceIdentifier));
            startActivityForResult(intent, 1);
            // Applied right after the activity starts so the new screen slides in from the right.
            getActivity().overridePendingTransition(AppResources.AnimResources.slide_in_from_right,
                    AppResources.AnimResources.slide_out_left);
        } catch (ClassNotFoundException ignored) {
            // Ignored
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final SubwooferItemBinding binding =
                DataBindingUtil.inflate(inflater, AppResources.LayoutResources.fragment_audio_tuning, container,
                        false);

        // presenter and adapter are null when onCreate had no device; the view is then inflated
        // without a view model, list or back handler.
        if (presenter != null) {
            binding.setViewModel(presenter);
            setupRecyclerView(binding.recyclerView, adapter);

            ((AppCompatImageView) binding.getRoot()
                    .findViewById(AppResources.IdResources.toolbar_back_icon)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            AppLogger.debug("User navigating closing from toolbar");
                            // The connected handling runs before the activity finishes, as in
                            // AudioTuningActivity.onBackPressed.
                            if (connectionHandler != null) {
                                connectionHandler.onConnected();
                            }
                            getActivity().finish();
                        }
                    });
        }

        // Set whether or not a presenter exists, so the spinner shows until onDataReady hides it.
        progressIndicator =
                binding.getRoot().findViewById(AppResources.IdResources.progress_indicator);

        progressIndicator.startAnimation(AnimationUtils
                .loadAnimation(getContext(), AppResources.AnimResources.progress_rotate));

        return binding.getRoot();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Room EQ (request code 1) finished with a cancelled result
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            // All other request codes and results are ignored.
            connectionHandler.onDisconnected();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (device != null) {
            final DeviceMetadata deviceMetadata = DeviceMetadata.getInstance(getContext());
            deviceMetadata.getDeviceInfo(device);
            final DeviceIdentity deviceIdentity = device.getImplementation(DeviceIdentity.class);
            // An empty name is passed when the device has no DeviceIdentity.
            String name = "";
            if (deviceIdentity != null) {
                name = deviceIdentity.getName();
            }

            // The fragment is passed twice; it implements both ItemActionListener and, through
            // ProgressFragment, DataReadyListener.
            presenter = new SubwooferViewModel(getContext(), device, name, new SettingItemFactory(), this,
                    this, RoomEqMetadata.getInstance(), SharedPreferencesHelper.init(getContext()),
                    DeviceMetadata.getInstance(getContext()), AnalyticsManager.getInstance(),
                    new Stopwatch());
            // Built from the presenter's info items; onResume notifies it after each reload.
            adapter = new InfoItemAdapter(presenter.getInfoItems());
        }
    }

    @Override
    public void onAction(final ItemViewModel action) {
        final Fragment fragment;

        // The checks run in this order, so an item matching more than one type takes the first
        // branch. Example: an OutOfBoxFeature of type ROOMEQ launches Room EQ and leaves fragment
        // null, so no transaction runs; an OutOfBoxFeature of any type other than INPUTS or ROOMEQ
        // does nothing.
        if (action instanceof InputsFeature) {
            fragment = InputInfoFragment.newInstance(deviceIdentifier);
        } else if (action instanceof DeviceInfoFeature) {
            fragment = DeviceInfoFragment.newInstance(deviceIdentifier);
        } else if (action instanceof OutOfBoxFeature) {
            final OutOfBoxFeature feature = (OutOfBoxFeature) action;
            if (feature.getType() == OutOfBoxFeature.OutOfBoxType.INPUTS) {
                fragment = InputInfoFragment.newInstance(deviceIdentifier);
            } else {
                if (feature.getType() == OutOfBoxFeature.OutOfBoxType.ROOMEQ) {
                    launchRoomEq();
                }
                fragment = null;
            }
        } else {
            // Any other item type ends here and does nothing.
            if (action instanceof RoomEqFeature) {
                launchRoomEq();
            }
            fragment = null;
        }

        if (fragment != null) {
            // The four animations are enter, exit, pop enter and pop exit; adding to the back
            // stack lets back return to this list.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(AppResources.AnimResources.slide_in_from_right,
                            AppResources.AnimResources.slide_out_left,
                            AppResources.AnimResources.slide_in_from_left,
                            AppResources.AnimResources.slide_out_right)
                    .replace(AppResources.IdResources.single_fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Deactivation here pairs with activateItems and reload in onResume().
        if (presenter != null) {
            presenter.deactivateItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.activateItems();
            presenter.reload();
            // Refreshes only positions 0 and 1 (start 0, count 2) after the reload; later items
            // get no change signal here.
            adapter.notifyItemRangeChanged(0, 2);
        }
        // Runs on every resume, including when no presenter exists.
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(),
                AnalyticsManager.ScreenName.SUBWOOFER_SETTINGS);
    }
}
