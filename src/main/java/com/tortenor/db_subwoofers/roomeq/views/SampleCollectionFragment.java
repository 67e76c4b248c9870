/*
 * Runs the sample-capture stage of the Room EQ flow. The activity's progress button starts a
 * capture through RoomEqController, and each result is posted to the main thread before it touches
 * views or state. A successful capture advances the SampleCollectionViewModel count, swaps the
 * finished stage's number for a check icon and waits for the next press. The eighth success
 * instead asks the controller to measure the room and, on success, replaces this fragment with
 * TuningFragment. Failures are retried automatically, then an error dialog lets the user record
 * the stage again or end the step; host and controller are cleared in onDetach so posted callbacks
 * can drop late results.
 */
package com.tortenor.db_subwoofers.roomeq.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.common.views.BaseFragment;
import com.tortenor.db_subwoofers.roomeq.AppResources;
import com.tortenor.db_subwoofers.roomeq.bindings.SampleCollectionStagesBinding;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomEqViewModel;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomTypeViewModel;
import com.tortenor.db_subwoofers.roomeq.calibration.SampleCollectionViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.roomeqlib.results.RoomEqError;

import java.util.Arrays;
import timber.log.Timber;

/**
 * Manages the navigation and actions of the Sample Collection stages of the RoomEq flow.
 * Displays the view elements for the number of samples to be taken and manages
 * their record and discard operations.
 *
 * @see SampleCollectionViewModel
 * @see RoomEqController
 */
public class SampleCollectionFragment extends BaseFragment implements RoomEQActivity.NavigableFragment {
    /**
     * Created in onCreateView; its sample count decides whether a success triggers measureRoom (at
     * 8) and which children of sampleNumberLayout markLastSampleDone updates.
     */
    SampleCollectionViewModel sampleCollector;

    /**
     * Belongs to the activity's layout, not this fragment's; onCreateView replaces its click
     * listener so a press starts the next capture.
     */
    Button progressButton;
    private ImageView backIcon;
    /**
     * Holds one weighted child per stage, a number TextView that becomes a check ImageView once
     * its stage succeeds, so the child count stays at 8.
     */
    LinearLayout sampleNumberLayout;

    /**
     * Both this and host are the attached activity, cast in onAttach, so the activity must
     * implement RoomEqController and RoomEqView or the cast throws ClassCastException.
     */
    RoomEqController controller;
    RoomEqView host;

    /**
     * True from each capture request until a success; onBackPressed ignores back while it is set,
     * and it stays set through automatic retries and the error dialog.
     */
    boolean collecting;

    //Counts the automatic retries of a failed sample capture
    //Sample capture will be retried 3 times, error dialog will then be displayed
    int retryCount;
    /**
     * Kept so onDestroyView can dismiss a dialog still on screen; each showErrorDialog call
     * overwrites it.
     */
    private android.support.v7.app.AlertDialog errorDialog;

    public SampleCollectionFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the room type under the "RoomType" key that onCreateView reads back, so the fragment
     * must be built here for that read to find its argument bundle.
     */
    public static Fragment newInstance(DeviceIdentifier deviceIdentifier, RoomTypeViewModel.RoomType roomType) {
        Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", new DeviceIdentifierParcel(deviceIdentifier));
        args.putSerializable("RoomType",roomType);

        SampleCollectionFragment fragment = new SampleCollectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Populates the LinearLayout with a TextView for each sample number to be captured.
     */
    private void populateSampleNumbers(LinearLayout layout, int sampleCount) {
        // One LayoutParams with weight 1 is shared by every number, giving each the same share of
        // the layout.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
        TextView sampleNumberText;
        Context context = getContext();
        // With sampleCount 8 this adds the texts "1" to "8"; only the first is bold black as the
        // stage in progress, the rest use color C4.
        for(int i = 0; i < sampleCount; i++) {
            sampleNumberText = new TextView(getContext());
            sampleNumberText.setText(String.valueOf(i+1));
            sampleNumberText.setGravity(Gravity.CENTER);
            ViewUtils.setTextFont(sampleNumberText, "Helvetica");
            sampleNumberText.setLayoutParams(lp);

            int color;
            if (i == 0) {
                sampleNumberText.setTypeface(sampleNumberText.getTypeface(), Typeface.BOLD);
                color = android.R.color.black;
            } else {
                color = AppResources.Colors.C4;
            }

            // color holds a resource id, which ContextCompat resolves to a color value before it
            // is applied.
            sampleNumberText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, color));
            layout.addView(sampleNumberText);
        }
    }

    /**
     * Creates a ImageView that acts as a checkbox to indicate a completed sample.
     */
    private ImageView createCheckIcon() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(),AppResources.Drawables.icon_check));
        // Same weighted params as the number TextViews, so the check fills the slot of the text it
        // replaces.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        return imageView;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        SampleCollectionStagesBinding sampleCollectionBinding =
                android.databinding.DataBindingUtil.inflate(
                        inflater, AppResources.Layouts.fragment_roomeq_sample_collection, container,
                        false);

        // Reads the value stored by newInstance; the cast assumes that key holds a RoomType.
        RoomTypeViewModel.RoomType roomType = (RoomTypeViewModel.RoomType) getArguments().getSerializable("RoomType");
        // A new view model is built each time the view is created and bound before the layout is
        // returned.
        sampleCollector = new SampleCollectionViewModel(getString(AppResources.Strings.SUB_004_15), getContext(),roomType);
        sampleCollectionBinding.setViewModel(sampleCollector);

        // One stage is shown for each of the 8 samples
        populateSampleNumbers(sampleCollectionBinding.sampleStagesContainer, 8);
        sampleNumberLayout = sampleCollectionBinding.sampleStagesContainer;

        // Both views are looked up in the activity, not in this fragment's layout, so the
        // activity's layout must already contain them.
        backIcon = getActivity().findViewById(AppResources.Ids.toolbar_back_icon);

        progressButton = getActivity().findViewById(AppResources.Ids.roomeq_progress_button);
        // Each press moves the host to LISTENING, hides the toolbar back icon while recording and
        // requests one sample.
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.setStage(RoomEqViewModel.StepState.LISTENING);
                backIcon.setVisibility(View.GONE);
                startSampleCollection();
            }
        });

        return sampleCollectionBinding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (RoomEqView) context;
        controller = (RoomEqController) context;
    }

    @Override
    public void onDetach() {
        // Clearing these lets the posted callbacks see that the fragment has left its activity and
        // return early.
        host = null;
        controller = null;
        super.onDetach();
    }

    /**
     * Requests the next sample collection from Room EQ Engine. Results in either
     * a new sample being taken, failed or all 8 samples being taken
     */
    void startSampleCollection() {
        collecting = true;

        // The callback may arrive off the main thread, so its handling is posted to the main
        // looper before views or fields are touched.
        controller.requestRoomSample(new com.shared.core.callback.ConnectionRequest<RoomEqError>() {
            @Override
            public void onResult(final RoomEqError error) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the fragment detached while the request was in
                        // flight.
                        if (controller == null || host == null) return;

                        if (error == null) {
                            Timber.d("Sample collected successfully");
                            // A success restores the full retry budget for the next stage.
                            retryCount = 0;
                            controller.clearSampleData();
                            collecting = false;
                            // The count is read before incrementing, so a value of 8 here means
                            // the final stage has just succeeded. Only then is measureRoom asked
                            // for the frequencies.
                            int sampleCount = sampleCollector.getSampleCount();
                            if (sampleCount == 8) {
                                controller.measureRoom(new com.device.feature.callback.FeatureCallback<RoomEqError, double[]>() {

                                    @Override
                                    public void onComplete(final RoomEqError error, final double[] response) {
                                        // The calculation ends off the main thread, so its result
                                        // is posted there and dropped once the fragment is detached.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (host == null) return;
                                                // An error from measureRoom causes no navigation;
                                                // the dialog offers a retry or the end of the step.
                                                if (error == null) {
                                                    Timber.d("Coefficients successfully calculated");
                                                    Timber.d("Frequencies to be adjusted: %s",
                                                            Arrays.toString(response));
                                                    // The computed frequencies become TuningFragment's
                                                    // arguments.
                                                    navigateToTuning(response);
                                                } else {
                                                    // If the user chooses to record again,
                                                    // startSampleCollection runs with the count still at
                                                    // 8, so a new success calls measureRoom once more.
                                                    host.setStage(RoomEqViewModel.StepState.NEXT);
                                                    showErrorDialog(error.getCode());
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                // The count must advance first, because markLastSampleDone derives
                                // the children to update from the new value.
                                sampleCollector.incrementSampleCount();
                                markLastSampleDone();
                                // Back is offered again between stages; collecting is already
                                // false, so onBackPressed lets it through.
                                backIcon.setVisibility(View.VISIBLE);
                                host.setStage(RoomEqViewModel.StepState.NEXT);
                            }
                        } else if (retryCount < 3) {
                            // Failures seen with retryCount 0, 1 and 2 each retry, so the fourth
                            // consecutive failure, seen with retryCount 3, opens the dialog
                            // instead.
                            retryCount++;
                            Timber.e("Sample collection failed with error code: %d, Retrying - attempt %d", error.getCode(), retryCount);
                            host.setStage(RoomEqViewModel.StepState.RETRING);
                            // Issues a fresh request; collecting stays true, so back remains
                            // blocked during the retry.
                            startSampleCollection();
                        } else {
                            int errorCode = error.getCode();
                            Timber.e("Sample collection failed with error code: %d, Retry attempts exceeded", errorCode);
                            // collecting is left true, so back stays ignored while the dialog
                            // waits for a choice.
                            host.setStage(RoomEqViewModel.StepState.NEXT);
                            showErrorDialog(errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Automatically called once a sample has been captured successfully
     */
    void markLastSampleDone() {
        // For a new count of 2, index is 1: child 0 (text "1") becomes a check and child 1 (text
        // "2") turns bold black as the next stage.
        int index = sampleCollector.getSampleCount() - 1;
        sampleNumberLayout.removeViewAt(index - 1);
        // Removing and then adding at the same position keeps the child count and indices
        // unchanged, so getChildAt(index) below still finds the next stage's TextView.
        sampleNumberLayout.addView(createCheckIcon(), index - 1);
        TextView lastItem = (TextView)sampleNumberLayout.getChildAt(index);
        lastItem.setTypeface(lastItem.getTypeface(), Typeface.BOLD);
        lastItem.setTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.black));
    }

    /**
     * Called when the sample capture failed and the retry attempts are exceeded.
     */
    void showErrorDialog(final int errorCode) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext())
                .setView(AppResources.Layouts.dialog_roomeq_error)
                .setNegativeButton(AppResources.Strings.BTN_16, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        controller.discardSample(errorCode);
                        retryCount = 0;
                        controller.clearSampleData();
                        host.setStage(RoomEqViewModel.StepState.LISTENING);
                        startSampleCollection();
                    }
                })
                .setPositiveButton(AppResources.Strings.BTN_17, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the step as unsuccessful, reporting this stage's name and the error
                        // code to the host.
                        host.finishStep(false, "sample_collection", errorCode);
                    }
                });

        android.support.v7.app.AlertDialog dialog = builder.create();
        // With cancelable off, back and outside taps leave the dialog open, so the user must pick
        // one of the two buttons.
        dialog.setCancelable(false);
        errorDialog = dialog;
        dialog.show();

        // AlertDialog creates its buttons only when shown, which is why the colors are applied
        // after show().
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), AppResources.Colors.colorAccent, null));
        button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(getResources(), AppResources.Colors.colorAccent, null));
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the fragment's views.
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public String getStageName() {
        // Same name that the error dialog passes to finishStep.
        return "sample_collection";
    }

    @Override
    public void onBackPressed() {
        // back button shouldn't be active while collecting samples
        if (collecting) return;

        host.navigateBack();
    }

    /**
     * Loads the tuning stage once all samples have been captured
     */
    void navigateToTuning(double... frequencies) {
        Timber.d("Sample collection complete, navigating to Tuning stage");
        // Added to the back stack, so popping it restores this fragment; commitAllowingStateLoss
        // lets the commit proceed even if the activity's state was saved before the measurement
        // callback arrived.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        AppResources.Anims.slide_in_from_right, AppResources.Anims.slide_out_left,
                        AppResources.Anims.slide_in_from_left, AppResources.Anims.slide_out_right)
                .replace(AppResources.Ids.single_fragment_container, TuningFragment.newInstance(
                        deviceIdentifier, frequencies))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports this stage's screen to analytics once the activity exists.
        AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.ROOM_EQ_SAMPLE_COLLECTION);
    }
}
