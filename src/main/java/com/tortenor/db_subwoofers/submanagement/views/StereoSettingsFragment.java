/*
 * Shows the stereo settings of one device through a CrossoverSettingsViewModel and lets the user
 * choose which filter is in use. The host activity must implement InUseWithFragment.InUseWithHost.
 * onAttach hands the host subListener, which forwards a chosen filter id to the view model.
 * Tapping an InUseWithInfoItem adds InUseWithFragment over this screen so the choice can be made
 * there. Items are activated in onResume and deactivated in onStop.
 */
package com.tortenor.db_subwoofers.submanagement.views;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import timber.log.Timber;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.binding.SubwooferListBinding;
import com.tortenor.db_subwoofers.submanagement.detail.SettingItemFactory;
import com.tortenor.db_subwoofers.submanagement.settings.adapter.InfoItemAdapter;
import com.tortenor.db_subwoofers.submanagement.filterinfo.InUseWithInfoItem;
import com.tortenor.db_subwoofers.submanagement.viewmodels.CrossoverSettingsViewModel;
import com.tortenor.db_subwoofers.submanagement.viewmodels.InfoItemsViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;

public class StereoSettingsFragment extends ProgressFragment implements ItemActionListener, InfoItemsViewModel.DataReadyListener {

    /**
     * Built in onCreate only when the inherited device is set; it feeds the binding, the list
     * adapter and the filter selection callback.
     */
    CrossoverSettingsViewModel stereoPresenter;

    private InUseWithFragment.InUseWithHost activityListener;
    /**
     * Created with the fragment, so it already exists when onAttach registers it. The null check
     * covers selections that arrive before onCreate builds the presenter, since onAttach runs
     * first, and the case where there is no device at all.
     */
    private final InUseWithFragment.SelectionListener subListener = new InUseWithFragment.SelectionListener() {
        @Override
        public void select(int id) {
            if (stereoPresenter != null) {
                stereoPresenter.selectFilter(id);
            }
        }
    };

    /**
     * Uses the same argument key and parcel type as InputInfoFragment.newInstance.
     */
    public static Fragment newInstance(DeviceIdentifier deviceIdentifier) {
        Bundle args = new Bundle();
        args.putParcelable(
                "com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceIdentifierParcel(deviceIdentifier)
        );
        StereoSettingsFragment fragment = new StereoSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        final SubwooferListBinding binding =
            DataBindingUtil.inflate(inflater, AppResources.LayoutResources.fragment_stereo_settings, container, false);
        // Without a presenter the layout is returned unbound, with only the progress indicator
        // animated.
        if (stereoPresenter != null) {
            binding.setItem(stereoPresenter);
            InfoItemAdapter infoItemAdapter = new InfoItemAdapter(stereoPresenter.getInfoItems());
            setupRecyclerView(binding.itemList, infoItemAdapter);

            // The adapter becomes the view model's info callback, so item changes reach this list.
            stereoPresenter.setInfoCallback(infoItemAdapter);
            AppCompatImageView backButton = binding.getRoot().findViewById(AppResources.IdResources.toolbar_back_icon);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("toolbar back pressed");
                    // Delegates to the activity's onBackPressed, so any back handling the activity
                    // adds also applies here.
                    getActivity().onBackPressed();
                }
            });
        }
        progressIndicator = binding.getRoot().findViewById(AppResources.IdResources.progress_indicator);
        progressIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(), AppResources.AnimResources.progress_rotate));

        return binding.getRoot();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host lacks the interface, so a wrongly hosted
        // fragment fails at attach time instead of when a filter is chosen.
        if (context instanceof InUseWithFragment.InUseWithHost) {
            activityListener = (InUseWithFragment.InUseWithHost) context;
            activityListener.setPresenter(subListener);
        } else {
            throw new ClassCastException(context.toString() + " must implement OnInUseWithSubInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (device != null) {
            // Unlike the input view model, this one receives no saved selection and no Handler.
            stereoPresenter = new CrossoverSettingsViewModel(getString(AppResources.StringResources.SUB_004_19), getContext(), device, new SettingItemFactory(), this, this, DeviceMetadata.getInstance(getContext()), AnalyticsManager.getInstance());

        }
    }

    @Override
    public void onAction(ItemViewModel item) {
        // Only InUseWithInfoItem taps react. add, rather than replace, keeps this fragment
        // underneath, so Back returns to it after the picker slides out downward.
        if(item instanceof InUseWithInfoItem) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(AppResources.AnimResources.slide_in_from_bottom, AppResources.AnimResources.activity_no_transition, AppResources.AnimResources.activity_no_transition, AppResources.AnimResources.slide_out_bottom)
                    .add(AppResources.IdResources.single_fragment_container, InUseWithFragment.newInstance(deviceIdentifier))
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (stereoPresenter != null) {
            stereoPresenter.deactivateItems();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.STEREO_SETTINGS);
    }

    @Override public void onDetach() {
        // Drops the host reference when detached, so the fragment no longer points at that
        // activity.
        activityListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stereoPresenter != null) {
            // Only activates items; unlike InputInfoFragment, no reload is requested on resume.
            stereoPresenter.activateItems();
        }
    }
}
