/*
 * Shows device information for the device named in its arguments, under a title that contains the
 * device's name. When a device is present, onCreate builds a DeviceInfoViewModel. onCreateView
 * stores an InfoItemAdapter over its items and lays the list out vertically with dividers. Items
 * are activated in onResume and deactivated in onStop. ProgressFragment hides the spinner when
 * data is ready, and the toolbar back icon pops the back stack.
 */
package com.tortenor.db_subwoofers.submanagement.views;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.binding.SubwooferGroupBinding;
import com.tortenor.db_subwoofers.submanagement.detail.SettingItemFactory;
import com.tortenor.db_subwoofers.submanagement.settings.adapter.InfoItemAdapter;
import com.tortenor.db_subwoofers.submanagement.viewmodels.DeviceInfoViewModel;
import com.tortenor.db_subwoofers.submanagement.viewmodels.InfoItemsViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;

public class DeviceInfoFragment extends ProgressFragment
        implements InfoItemsViewModel.DataReadyListener {

    private DeviceInfoViewModel presenter;
    /**
     * Assigned in onCreateView before setupList reads it; null until the view is first created
     * with a presenter.
     */
    private InfoItemAdapter adapter;

    public static Fragment newInstance(final DeviceIdentifier deviceIdentifier) {
        final Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceIdentifierParcel(deviceIdentifier));
        final DeviceInfoFragment fragment = new DeviceInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the adapter field, so it must run after the adapter is assigned.
     */
    private void setupList(final RecyclerView list) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);

        // The divider orientation follows the layout manager, which is vertical by default, so
        // lines fall between rows.
        final DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(list.getContext(),
                        layoutManager.getOrientation());
        list.addItemDecoration(dividerItemDecoration);

        list.setAdapter(adapter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final SubwooferGroupBinding binding =
                DataBindingUtil.inflate(inflater, AppResources.LayoutResources.fragment_device_info, container,
                        false);

        // Without a presenter, the adapter, list and back handler stay unset.
        if (presenter != null) {
            binding.setViewModel(presenter);
            adapter = new InfoItemAdapter(presenter.getInfoItems());
            setupList(binding.recyclerView);

            ((AppCompatImageView) binding.getRoot()
                    .findViewById(AppResources.IdResources.toolbar_back_icon)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Returns to the previous back stack entry instead of finishing the
                            // activity.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    });
        }

        // Shown and spinning whether or not there is a presenter, until onDataReady hides it.
        progressIndicator =
                binding.getRoot().findViewById(AppResources.IdResources.progress_indicator);

        progressIndicator.startAnimation(AnimationUtils
                .loadAnimation(getContext(), AppResources.AnimResources.progress_rotate));

        return binding.getRoot();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (device != null) {
            // requireContext throws IllegalStateException if the fragment is not attached, where
            // getContext would return null.
            final Context context = requireContext();
            final DeviceMetadata deviceMetadata = DeviceMetadata.getInstance(context);
            // The title uses the resource string as a format pattern, with the name from
            // DeviceMetadata as its argument.
            presenter = new DeviceInfoViewModel(String
                    .format(getString(AppResources.StringResources.SUB_003_01),
                            deviceMetadata.getNameOrDefault(device, "")), context, device,
                    new SettingItemFactory(), this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with activateItems in onResume().
        if (presenter != null) {
            presenter.deactivateItems();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The analytics screen is set once per activity creation.
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.SUBWOOFER_INFO);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, pairing with deactivateItems in onStop.
        if (presenter != null) {
            presenter.activateItems();
        }
    }
}
