/*
 * Shows the custom EQ settings list for the device named in its arguments. When a device is
 * present, onCreate builds a CustomEqViewModel titled from a string resource. onCreateView binds
 * it, fills the list through a fresh InfoItemAdapter and starts the progress spinner, which
 * ProgressFragment hides once data is ready. The toolbar back icon pops the back stack, and
 * frequency analytics are sent in onStop.
 */
package com.tortenor.db_subwoofers.submanagement.views;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.binding.SubwooferSettingBinding;
import com.tortenor.db_subwoofers.submanagement.detail.SettingItemFactory;
import com.tortenor.db_subwoofers.submanagement.settings.adapter.InfoItemAdapter;
import com.tortenor.db_subwoofers.submanagement.viewmodels.CustomEqViewModel;
import com.tortenor.db_subwoofers.submanagement.viewmodels.InfoItemsViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;

public class CustomEqFragment extends ProgressFragment
        implements InfoItemsViewModel.DataReadyListener {

    private CustomEqViewModel presenter;

    /**
     * Uses the same argument key as the other fragments in this package.
     */
    public static Fragment newInstance(final DeviceIdentifier deviceIdentifier) {
        final Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceIdentifierParcel(deviceIdentifier));
        final CustomEqFragment fragment = new CustomEqFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final SubwooferSettingBinding binding =
                DataBindingUtil.inflate(inflater, AppResources.LayoutResources.fragment_custom_eq, container, false);

        // With no presenter, the view has no view model, list or back handler.
        if (presenter != null) {
            binding.setViewModel(presenter);

            // A new adapter is built on each view creation, since none is kept in a field.
            final InfoItemAdapter adapter = new InfoItemAdapter(presenter.getInfoItems());
            setupRecyclerView(binding.recyclerView, adapter);

            ((AppCompatImageView) binding.getRoot()
                    .findViewById(AppResources.IdResources.toolbar_back_icon)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Pops the top back stack entry instead of finishing the activity.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    });
        }

        // Set and animated even without a presenter, so the spinner shows until onDataReady hides
        // it.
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
            // The fragment itself is passed; it implements DataReadyListener.
            presenter =
                    new CustomEqViewModel(getString(AppResources.StringResources.SUB_005_01), getContext(), device,
                            new SettingItemFactory(), this,
                            DeviceMetadata.getInstance(getContext()), AnalyticsManager.getInstance());
        }
    }

    @Override
    public void onStop() {
        // Frequency analytics are sent before super.onStop(), unlike the other fragments here, which
        // call super first.
        if (presenter != null) {
            presenter.sendFrequencyAnalytics();
        }
        super.onStop();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set once per activity creation, not on each resume as in AudioTuningFragment.
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.CUSTOM_EQ);
    }

}
