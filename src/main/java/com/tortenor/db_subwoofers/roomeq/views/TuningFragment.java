/*
 * Shows the frequencies computed by sample collection on a FrequencyView and stores them on the
 * device when the user continues. onCreate builds a FrequencyRangeViewModel from the arguments
 * packed by newInstance, and onCreateView binds it, draws the graph and takes over the activity's
 * progress button. The first press sets the levels and stores the coefficients through
 * RoomEqController; once that succeeds the session is marked as testing, which blocks back, makes
 * the next press end the flow and is saved so a recreated view shows the completed state. If
 * storing had not finished when the view is recreated, the flow moves to MicCalibrationFragment
 * instead. A dialog lets the user type comma-separated frequencies to redraw the graph.
 */
package com.tortenor.db_subwoofers.roomeq.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.common.views.BaseFragment;
import com.tortenor.db_subwoofers.roomeq.AppResources;
import com.tortenor.db_subwoofers.roomeq.bindings.FrequencyViewBinding;
import com.tortenor.db_subwoofers.roomeq.calibration.FrequencyRangeViewModel;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomEqViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.roomeqlib.results.RoomEqError;

import java.util.TreeSet;
import timber.log.Timber;

/**
 * View that displays the result of the Sample Collection stage as a FrequencyGraph
 * and stores the calculated coefficients on the device.
 *
 * @see RoomEqView
 */
public class TuningFragment extends BaseFragment implements RoomEQActivity.NavigableFragment {
    /**
     * Built in onCreate, which runs before onCreateView, so it is ready for binding; it stays null
     * if the fragment has no arguments.
     */
    FrequencyRangeViewModel tuningSession;
    RoomEqView host;
    /**
     * Both come from the activity in onAttach, but onDetach clears only host.
     */
    RoomEqController controller;

    /**
     * The array from the arguments, passed to host.setLevels when storing; edits in the input
     * dialog change the view model, not this array.
     */
    double[] frequencies;

    FrequencyView frequencyGraph;
    /**
     * Created on first use and reused, so the typed text persists between openings.
     */
    android.support.v7.app.AlertDialog frequencyDialog;
    ImageView backIcon;

    public TuningFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance(DeviceIdentifier deviceIdentifier,
            double... frequencies) {
        Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", new DeviceIdentifierParcel(deviceIdentifier));
        // onCreate reads the array back under this same key.
        args.putDoubleArray("com.tortenor.db_subwoofers.roomeq.frequencies", frequencies);

        TuningFragment fragment = new TuningFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        FrequencyViewBinding tuningBinding =
                android.databinding.DataBindingUtil.inflate(inflater, AppResources.Layouts.fragment_roomeq_tuning, container, false);

        tuningBinding.setViewModel(tuningSession);
        // Sets NEXT on every view creation, before any restored state is applied below.
        host.setStage(RoomEqViewModel.StepState.NEXT);

        backIcon = getActivity().findViewById(AppResources.Ids.toolbar_back_icon);
        backIcon.setVisibility(View.VISIBLE);

        // This flow can be exited and when resumed not all stages need to be initialised
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("com.tortenor.db_subwoofers.roomeq.should_restore")) {
                // Coefficients were already stored before recreation, so only the completed state
                // is shown again.
                showTuningComplete();
            } else {
                //Testing had not started, restart from the MicCalibration stage
                navigateToFrequencyGraph();
            }
        }

        // Replaces the listener SampleCollectionFragment set on the same activity button.
        getActivity().findViewById(AppResources.Ids.roomeq_progress_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once coefficients are stored the button exits the flow; inside this branch the
                // ternary always yields "tuning_complete".
                if (tuningSession.isTesting()) {
                    Timber.d("User navigating to exit RoomEQ flow");
                    host.finishStep(false, tuningSession.isTesting() ? "tuning_complete" : "frequency_graph", null);
                } else {
                    Timber.d("User navigating to store coefficients");
                    // The levels are handed to the host before the store request is sent.
                    host.setLevels(frequencies);
                    storeCoefficients();
                }
            }
        });

        frequencyGraph = tuningBinding.frequencyView;
        // The range comes from the view model's lowest and highest frequencies, truncated to int.
        frequencyGraph.setFrequencyRange((int) tuningSession.getLowestFrequency(),
                (int) tuningSession.getHighestFrequency());
        frequencyGraph.setFrequencies(tuningSession.getFrequencies());

        // This button opens the frequency input dialog rather than removing anything directly.
        tuningBinding.removeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applyFrequencyInputDialog();
                    }
                });
        return tuningBinding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (RoomEqView) context;
        controller = (RoomEqController) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments neither frequencies nor tuningSession is initialised.
        if (arguments != null) {
            this.frequencies =
                    arguments.getDoubleArray("com.tortenor.db_subwoofers.roomeq.frequencies");
            // requireContext succeeds here because onAttach has already run.
            Context context = requireContext();
            DeviceMetadata metadata = DeviceMetadata.getInstance(context);

            tuningSession =
                    new FrequencyRangeViewModel(getString(AppResources.Strings.SUB_004_15), context,
                            metadata.getNameOrDefault(device, ""), device, frequencies,
                            SharedPreferencesHelper.init(context));
        }
    }

    @Override
    public void onDetach() {
        // Posted callbacks in storeCoefficients check host and return once it is cleared.
        host = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreateView to choose between showing the completed state and restarting
        // calibration.
        bundle.putBoolean("com.tortenor.db_subwoofers.roomeq.should_restore", tuningSession.isTesting());
    }

    /**
     * Loads the MicCalibration Fragment
     */
    private void navigateToFrequencyGraph() {
        // This replacement is not added to the back stack and passes true to
        // MicCalibrationFragment.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        AppResources.Anims.slide_in_from_right, AppResources.Anims.slide_out_left,
                        AppResources.Anims.slide_in_from_left, AppResources.Anims.slide_out_right)
                .replace(AppResources.Ids.single_fragment_container,
                        MicCalibrationFragment.newInstance(deviceIdentifier, true))
                .commit();
    }

    /**
     * Shows the dialog for entering the frequencies to display on the graph
     */
    void applyFrequencyInputDialog() {
        // Built only on the first call; later calls show the same dialog.
        if (frequencyDialog == null) {
            android.support.v7.app.AlertDialog.Builder builderSingle = new android.support.v7.app.AlertDialog.Builder(getContext());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialog = inflater.inflate(AppResources.Layouts.dialog_roomeq_frequency_testing, null);
            builderSingle.setView(dialog);

            final EditText frequencyInput =
                    dialog.findViewById(AppResources.Ids.frequency_input);
            builderSingle.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String frequencyText = frequencyInput.getText().toString();
                    // Pressing Done hands the raw text to applyFrequencyInput, which may ignore
                    // it.
                    applyFrequencyInput(frequencyText);
                }
            });

            frequencyDialog = builderSingle.create();
        }
        frequencyDialog.show();

        // Buttons exist only after show(), so the accent color is applied here.
        android.widget.Button button = frequencyDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), AppResources.Colors.colorAccent, null));
    }

    /**
     * Parses the comma separated frequencies entered in the dialog and redraws the graph.
     * @param frequencyText - The frequency values as a String
     */
    void applyFrequencyInput(String frequencyText) {
        // Null or empty input leaves the graph unchanged, and so does a comma-separated part that
        // is not an integer once the spaces around it are trimmed. The TreeSet sorts the values
        // and drops duplicates, so "80, 40,80" becomes {40, 80}.
        if (frequencyText != null && !frequencyText.isEmpty()) {
            String[] split = frequencyText.split(",");
            // This local set shadows the field of the same name, so the array passed to setLevels
            // is unchanged.
            TreeSet<Integer> frequencies = new TreeSet<>();

            for (String number : split) {
                try {
                    frequencies.add(Integer.parseInt(number.trim()));
                } catch (NumberFormatException e) {
                    return;
                }
            }

            // The parsed set replaces the view model's frequencies, then the graph's range and
            // points are reread from the view model.
            tuningSession.setFrequencies(frequencies);
            frequencyGraph.setFrequencyRange((int) tuningSession.getLowestFrequency(),
                    (int) tuningSession.getHighestFrequency());
            frequencyGraph.setFrequencies(tuningSession.getFrequencies());
        }
    }

    @Override
    public void onBackPressed() {
        // back button shouldn't be active while testing
        if (tuningSession.isTesting()) return;

        // Reached only before the coefficients are stored.
        host.navigateBack();
    }

    void storeCoefficients() {
        // TUNING is shown while the write runs; on error the callback returns at once, leaving
        // that stage on screen.
        host.setStage(RoomEqViewModel.StepState.TUNING);
        controller.storeCoefficients(new com.shared.core.callback.ConnectionRequest<RoomEqError>() {
            @Override
            public void onResult(final RoomEqError error) {
                // Errors are checked before posting, so only a success reaches the main thread.
                if (error != null) return;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped once the fragment is detached.
                        if (host == null) return;
                        Timber.d("Coefficients successfully stored");

                        backIcon.setVisibility(View.GONE);
                        // The testing flag switches the progress button to exiting, blocks back
                        // and is what onSaveInstanceState saves.
                        tuningSession.setTesting(true);
                        tuningSession.startMeasurement();

                        host.setStage(RoomEqViewModel.StepState.DONE);
                        AnalyticsManager.getInstance()
                                .setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.ROOM_EQ_TUNING_COMPLETE);
                    }
                });
            }
        });
    }

    /**
     * Restores the completed state of the tuning stage
     */
    private void showTuningComplete() {
        // Unlike storeCoefficients, restoring neither calls startMeasurement nor changes the host
        // stage.
        tuningSession.setTesting(true);
        backIcon.setVisibility(View.GONE);
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.ROOM_EQ_TUNING_COMPLETE);
    }

    @Override
    public String getStageName() {
        // Same strings the progress button passes to finishStep, chosen by the testing flag.
        return tuningSession.isTesting()
                ? "tuning_complete"
                : "frequency_graph";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the tuning changes screen to analytics once the activity exists.
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.ROOM_EQ_TUNING_CHANGES);
    }
}
