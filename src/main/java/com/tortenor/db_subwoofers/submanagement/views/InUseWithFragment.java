/*
 * Lets the user pick one option from the list held by InUseWithRepository and hands the chosen id
 * to the hosting activity. onAttach takes the host as an InUseWithHost. When a device is present,
 * onCreate builds a titled view model. onCreateView binds it along with a close button and the
 * selection list. A selection calls the host's selectOption and then pops this fragment off the
 * back stack.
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

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.common.views.BaseFragment;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.binding.SpeakerSelectionBinding;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithItem;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithRepository;
import com.tortenor.db_subwoofers.submanagement.viewmodels.NamedViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import app.logging.AppLogger;

public class InUseWithFragment extends BaseFragment implements SubSelectionAdapter.OnSubSelectedListener {

    /**
     * Null when onCreate had no device; the view then has no close handler or list.
     */
    private ObservableViewModel viewModel;
    private InUseWithHost listener;

    public static Fragment newInstance(final DeviceIdentifier deviceIdentifier) {
        final Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier",
                new DeviceIdentifierParcel(deviceIdentifier));
        final InUseWithFragment fragment = new InUseWithFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final SpeakerSelectionBinding binding =
                DataBindingUtil.inflate(inflater, AppResources.LayoutResources.fragment_in_use_with_selection, container, false);

        if (viewModel != null) {
            binding.setViewModel(viewModel);
            // This screen uses the close icon, not the back icon the other fragments use.
            final AppCompatImageView closeButton = binding.getRoot()
                    .findViewById(AppResources.IdResources.toolbar_close_icon);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AppLogger.debug("toolbar close pressed");
                    // Goes through the activity's back handling; in AudioTuningActivity that sets
                    // the STEREO_SETTINGS analytics screen when this fragment is shown.
                    getActivity().onBackPressed();
                }
            });

            // The items come from the shared repository instance, not from the device.
            final SubSelectionAdapter adapter = new SubSelectionAdapter(InUseWithRepository.getInstance().getItems(), this);
            setupRecyclerView(binding.speakerSelectionList, adapter);
        }

        return binding.getRoot();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement InUseWithHost or this cast throws ClassCastException;
        // AudioTuningActivity implements it.
        listener = ((InUseWithHost) context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (device != null) {
            viewModel = new NamedViewModel(getString(AppResources.StringResources.SUB_006_02));
        }
    }

    @Override
    public void onItemSelected(final InUseWithItem item) {
        // The id reaches the host before the pop, while this fragment is still on the stack.
        listener.selectOption(item.getId());
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(),
                AnalyticsManager.ScreenName.IN_USE_WITH);
    }

    /**
     * In AudioTuningActivity, selectOption is forwarded to the listener last given through
     * setPresenter.
     */
    public interface InUseWithHost {
        void setPresenter(SelectionListener presenter);

        void selectOption(int id);
    }

    /**
     * Receives the id of the chosen option.
     */
    public interface SelectionListener {
        void select(int id);
    }
}
