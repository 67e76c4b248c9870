/*
 * Shows an error screen for one device. newInstance packs the device identifier into the
 * arguments, and onCreate builds a DeviceErrorViewModel from the inherited device and its
 * DeviceInfo. onCreateView then binds that model and reports the error. onCreate runs before
 * onCreateView in the fragment lifecycle, so the model is ready when the layout is bound.
 */
package com.tortenor.db_subwoofers.core.views;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.logging.AppLogger;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.DeviceInfo;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.views.BaseFragment;
import com.tortenor.db_subwoofers.core.R;
import com.tortenor.db_subwoofers.core.binding.ToolbarTitleBinding;
import com.tortenor.db_subwoofers.core.viewModels.DeviceErrorViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;

public class ErrorFragment extends BaseFragment {

    private DeviceErrorViewModel viewModel;

    public static Fragment newInstance(DeviceIdentifier device) {
        Fragment fragment = new ErrorFragment();
        Bundle args = new Bundle();
        // The identifier is wrapped in a DeviceIdentifierParcel so it can be stored in the
        // argument Bundle and survive recreation.
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", new DeviceIdentifierParcel(device));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToolbarTitleBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_errors, container, false);
        binding.setViewModel(viewModel);
        binding.getRoot().findViewById(R.id.toolbar_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.debug("User navigating closing Error fragment from toolbar");
                // getActivity() returns null once the fragment is detached, so a late click does
                // nothing instead of failing.
                Activity activity = ErrorFragment.this.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        // This runs on every view creation, so the error is reported again each time the view is
        // rebuilt.
        viewModel.reportError();
        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = requireContext();
        DeviceInfo deviceInfo = DeviceMetadata.getInstance(context.getApplicationContext()).getDeviceInfo(device);
        viewModel = new DeviceErrorViewModel("", context, device, AnalyticsManager.getInstance(), deviceInfo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records the error screen with analytics once the host activity exists, which
        // getActivity() needs.
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.ERROR);
    }
}
