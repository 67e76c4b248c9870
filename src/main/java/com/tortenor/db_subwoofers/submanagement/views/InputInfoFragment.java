/*
 * Shows the input settings of one device as a list of info items under two selectable headings,
 * RCA and XLR. onCreate builds an InputSettingsViewModel from the inherited device and from any
 * input saved by onSaveInstanceState. onCreateView then binds that view model to the layout and
 * the list adapter, and heading taps go through updateSelectedInput into the view model. onResume
 * activates and reloads the items and onStop deactivates them, so each visible period is paired.
 * Tapping an EQ or stereo item replaces this screen with the matching detail fragment and puts it
 * on the back stack.
 */
package com.tortenor.db_subwoofers.submanagement.views;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.tortenor.db_subwoofers.submanagement.binding.SpeakerHeadingBinding;
import com.tortenor.db_subwoofers.submanagement.customViews.SelectableHeading;
import com.tortenor.db_subwoofers.submanagement.detail.SettingItemFactory;
import com.tortenor.db_subwoofers.submanagement.settings.adapter.InfoItemAdapter;
import com.tortenor.db_subwoofers.submanagement.detail.toggle.OutOfBoxFeature;
import com.tortenor.db_subwoofers.submanagement.infoitems.StereoSettingsInfoItem;
import com.tortenor.db_subwoofers.submanagement.infoitems.SubwooferEqInfoItem;
import com.tortenor.db_subwoofers.submanagement.viewmodels.InfoItemsViewModel;
import com.tortenor.db_subwoofers.submanagement.viewmodels.InputSettingsViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.types.ConnectorType;

public class InputInfoFragment extends ProgressFragment implements ItemActionListener, InfoItemsViewModel.DataReadyListener {

    /**
     * Created in onCreate only when the inherited device is set, and the lifecycle methods that
     * use it check it for null first.
     */
    InputSettingsViewModel inputPresenter;

    SelectableHeading rcaHeading;
    SelectableHeading xlrHeading;

    /**
     * Passes the device through the arguments bundle so it survives fragment recreation, under the
     * same key and parcel type as StereoSettingsFragment.newInstance.
     */
    public static Fragment newInstance(DeviceIdentifier deviceIdentifier) {
        Bundle args = new Bundle();
        args.putParcelable(
                "com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceIdentifierParcel(deviceIdentifier)
        );

        InputInfoFragment fragment = new InputInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SpeakerHeadingBinding binding = DataBindingUtil.inflate(inflater, AppResources.LayoutResources.fragment_input_info, container, false);

        rcaHeading = binding.headingRca;
        xlrHeading = binding.headingXlr;

        // onCreate runs before onCreateView, so the presenter already exists here if a device was
        // available; without one the layout is returned with no bindings or listeners.
        if (inputPresenter != null) {
            binding.setViewModel(inputPresenter);

            // Applies the restored input to the headings; with a null input neither heading is
            // marked and null is passed on to the view model.
            updateSelectedInput(inputPresenter.getInput());


            InfoItemAdapter infoItemAdapter = new InfoItemAdapter(inputPresenter.getInfoItems());
            setupRecyclerView(binding.recyclerView, infoItemAdapter);

            // The adapter becomes the view model's info callback, so list changes reach the
            // RecyclerView set up just above.
            inputPresenter.setInfoCallback(infoItemAdapter);


            AppCompatImageView backButton = binding.getRoot().findViewById(AppResources.IdResources.toolbar_back_icon);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.d("User navigating back from toolbar");
                    // Pops the most recent back stack transaction rather than finishing the
                    // activity.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            rcaHeading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectedInput(ConnectorType.RCA);
                }
            });

            xlrHeading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateSelectedInput(ConnectorType.XLR);
                }
            });
        }

        // Runs whether or not a presenter exists, so the spinner animates even when no device is
        // available.
        progressIndicator = binding.getRoot().findViewById(AppResources.IdResources.progress_indicator);
        progressIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(), AppResources.AnimResources.progress_rotate));

        return binding.getRoot();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (device != null) {
            // Stays null on a first launch and is passed as null to the view model.
            ConnectorType input = null;
            // Reads the key that onSaveInstanceState writes, which restores the user's heading
            // choice after recreation.
            if (savedInstanceState != null && savedInstanceState.containsKey("com.tortenor.db_subwoofers.SELECTED_INPUT_BUNDLE_KEY")) {
                input = (ConnectorType) savedInstanceState.getSerializable("com.tortenor.db_subwoofers.SELECTED_INPUT_BUNDLE_KEY");
            }
            // The fragment is passed twice, as item action listener and as data-ready listener;
            // the main-looper Handler lets the view model post work to the UI thread.
            inputPresenter = new InputSettingsViewModel(getString(AppResources.StringResources.SUB_004_04), getContext(), device, new SettingItemFactory(), this, this, input, new Handler(Looper.getMainLooper()), DeviceMetadata.getInstance(getContext()), AnalyticsManager.getInstance());

        }
    }

    @Override
    public void onAction(ItemViewModel item) {
        Fragment fragment = null;

        // SubwooferEqInfoItem opens the custom EQ screen and stereo items open stereo settings;
        // when neither branch matches, fragment stays null and no transaction is made.
        if (item instanceof SubwooferEqInfoItem) {
            fragment = CustomEqFragment.newInstance(deviceIdentifier);
        } else if (item instanceof StereoSettingsInfoItem || ((OutOfBoxFeature)item).getType() == OutOfBoxFeature.OutOfBoxType.STEREO) {
            fragment = StereoSettingsFragment.newInstance(deviceIdentifier);
        }

        if (fragment != null) {
            // replace plus addToBackStack lets Back restore this screen; the four animations are
            // enter, exit, pop-enter and pop-exit, in that order.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(AppResources.AnimResources.slide_in_from_right, AppResources.AnimResources.slide_out_left, AppResources.AnimResources.slide_in_from_left, AppResources.AnimResources.slide_out_right)
                    .replace(AppResources.IdResources.single_fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Marks a heading both current and selected only when it equals input. For example, XLR sets
     * rca to false/false and xlr to true/true. The choice is then forwarded to the view model, so
     * this must only run once inputPresenter exists.
     */
    void updateSelectedInput(ConnectorType input) {
        Timber.d("Selected input has changed to [%s]", input);
        rcaHeading.setCurrent(input == ConnectorType.RCA);
        rcaHeading.setSelected(input == ConnectorType.RCA);
        xlrHeading.setCurrent(input == ConnectorType.XLR);
        xlrHeading.setSelected(input == ConnectorType.XLR);
        inputPresenter.setInput(input);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one onCreate reads, or the selected input is lost on recreation.
        super.onSaveInstanceState(outState);
        if (inputPresenter != null) {
            outState.putSerializable("com.tortenor.db_subwoofers.SELECTED_INPUT_BUNDLE_KEY", inputPresenter.getInput());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (inputPresenter != null) {
            inputPresenter.deactivateItems();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Reports this screen to analytics once the host activity exists.
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.INPUTS);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (inputPresenter == null) {
            return;
        }
        // Runs on every resume, so data is reloaded each time the user comes back, for example
        // from the EQ or stereo screen.
        inputPresenter.activateItems();
        inputPresenter.reload();
    }
}
