/*
 * Runs the microphone calibration step of room EQ as a stage machine held by CalibrationViewModel,
 * covering introduction, the RECORD_AUDIO grant, mic placement, the calibration run with retries,
 * and completion. The activity's shared progress button drives each forward move through one click
 * listener that switches on the current stage. onBackPressed walks back, and
 * onRequestPermissionsResult handles the grant. Every stage change refreshes the TextSwitcher and
 * ImageSwitcher from the presenter and reports a step state to the hosting activity through
 * RoomEqView. Calibration goes through RoomEqController.prepareStimulus; its result is posted to
 * the main thread, retried on failure, and offered in an error dialog when retries run out.
 */
package com.tortenor.db_subwoofers.roomeq.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import android.databinding.DataBindingUtil;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.DisplayUtils;
import com.tortenor.db_subwoofers.common.utils.ResourceHelper;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.common.views.BaseFragment;
import com.tortenor.db_subwoofers.roomeq.R;
import com.tortenor.db_subwoofers.roomeq.bindings.CalibrationHeaderBinding;
import com.tortenor.db_subwoofers.roomeq.calibration.CalibrationViewModel;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomEqViewModel;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.roomeqlib.results.RoomEqError;

import java.util.Arrays;
import timber.log.Timber;

public class MicCalibrationFragment extends BaseFragment implements CalibrationViewModel.StageListener,
    RoomEQActivity.NavigableFragment {

    /**
     * Owns the current stage and the body text and icon for it, and reports stage changes back to
     * onStageChanged because this fragment is passed in as its listener.
     */
    CalibrationViewModel presenter;
    TextSwitcher textSwitcher;
    ImageSwitcher imageSwitcher;

    /**
     * Belongs to the activity layout, not this fragment's view, so other screens install their own
     * listeners on the same button; onCreateView installs buttonClickListener each time this view
     * is created.
     */
    Button progressButton;

    /**
     * Failed calibration attempts since the last reset. startCalibration retries while this is
     * below 3, so one run makes at most four attempts; only the error dialog's retry button sets
     * it back to 0.
     */
    int retryCount;

    /**
     * host and roomEqView are both the attached activity cast in onAttach. onDetach() sets them to null,
     * and the posted calibration result checks for that before touching the UI.
     */
    RoomEqController host;
    ImageView backIcon;
    RoomEqView roomEqView;
    /**
     * Built by initClickListener; it reads presenter.getStage() at click time, so this one
     * listener serves every stage.
     */
    View.OnClickListener buttonClickListener;
    /**
     * Created the first time showPermissionDialog needs it and reused after that; onDestroyView
     * dismisses it but keeps the reference.
     */
    AlertDialog permissionDialog;
    /**
     * Rebuilt for each exhausted failure by showErrorDialog and set to null in onDestroyView.
     */
    private AlertDialog errorDialog;
    private AnalyticsManager tracker;

    /**
     * onCreateView reads the should_restore flag: true starts the screen at PLACEMENT instead of
     * the presenter's first stage, unless saved instance state holds a stage, which takes
     * priority.
     */
    public static Fragment newInstance(DeviceIdentifier device, boolean shouldRestore) {
        Bundle args = new Bundle();
        args.putParcelable("com.tortenor.devicelibrary.ParcelableDeviceIdentifier", new DeviceIdentifierParcel(device));
        args.putBoolean("com.tortenor.db_subwoofers.roomeq.should_restore", shouldRestore);

        Fragment fragment = new MicCalibrationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void initClickListener() {
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (presenter.getStage()) {
                    // With the grant already held, the permission stage is skipped by jumping
                    // straight to PLACEMENT; otherwise the presenter advances a single stage and
                    // the activity shows the OK step state. After either branch, the new text and
                    // icon are shown, and the text switcher is switched to fades.
                    case INTRODUCTION:

                        // Permission already granted
                        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {

                            presenter.setStage(CalibrationViewModel.Stage.PLACEMENT);
                        }

                        // Permisson not granted go to Android level grant screen
                        else {
                            presenter.advanceStage();
                            roomEqView.setStage(RoomEqViewModel.StepState.OK);
                        }

                        textSwitcher.setText(presenter.getBodyText());
                        imageSwitcher.setImageDrawable(presenter.getIcon());
                        applyFadeAnimations();
                        break;
                    // Request code 1 must match the check in onRequestPermissionsResult; the stage
                    // only moves once a grant arrives there, so a denied request leaves the user
                    // here to press again.
                    case PERMISSIONS:

                        // User pressed the button to for Android-level request for permission
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        break;
                    // The back icon stays hidden while the measurement runs and is made visible
                    // again only by a successful result in startCalibration.
                    case PLACEMENT:

                        // User pressed next after Mic placement instructions
                        presenter.advanceStage();
                        backIcon.setVisibility(View.GONE);
                        roomEqView.setStage(RoomEqViewModel.StepState.LISTENING);
                        startCalibration();
                        break;
                    // Replacing the container removes this fragment; the four animations are
                    // enter, exit, pop-enter and pop-exit, matching the forward slide the
                    // switchers use.
                    case COMPLETED:

                        // User pressed next after a successful calibration pass
                        FragmentActivity activity = MicCalibrationFragment.this.getActivity();
                        activity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_from_right,
                                R.anim.slide_out_left,
                                R.anim.slide_in_from_left,
                                R.anim.slide_out_right)
                            .replace(R.id.single_fragment_container,
                                RoomSelectionFragment.newInstance(deviceIdentifier))
                            .commit();
                        break;
                    // Stages with no case here, such as RETRYING during a calibration run, only
                    // log a warning when the button is pressed.
                    default:
                        Timber.w("Invalid roomeq stage");
                        break;

                }
            }
        };
    }

    /**
     * New content slides in from the right and old content slides out to the left; this is the
     * default set after setup and is restored after every back step.
     */
    private void applyForwardAnimations() {
        Context context = getContext();
        textSwitcher.setOutAnimation(context, R.anim.slide_out_left);
        textSwitcher.setInAnimation(context, R.anim.slide_in_from_right);
        imageSwitcher.setOutAnimation(context, R.anim.slide_out_left);
        imageSwitcher.setInAnimation(context, R.anim.slide_in_from_right);
    }

    /**
     * Switchers use the animations set at the moment setText or setImageDrawable runs, so this
     * must be applied before retreating and replaced by the forward set afterwards.
     */
    private void applyBackAnimations() {
        Context context = getContext();
        textSwitcher.setOutAnimation(context, R.anim.slide_out_right);
        textSwitcher.setInAnimation(context, R.anim.slide_in_from_left);
        imageSwitcher.setOutAnimation(context, R.anim.slide_out_right);
        imageSwitcher.setInAnimation(context, R.anim.slide_in_from_left);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The data-bound layout holds the two switchers, while the progress button and back icon
        // are looked up in the activity further down.
        CalibrationHeaderBinding binding = (CalibrationHeaderBinding) DataBindingUtil.inflate(inflater,
            R.layout.fragment_roomeq_calibration,
            container,
            false);

        // tracker is assigned before the presenter is built because the presenter reports stage
        // changes to onStageChanged, which uses tracker.
        final Context context = requireContext();
        tracker = AnalyticsManager.getInstance();
        presenter = new CalibrationViewModel(getString(R.string.SUB_004_15),
            context,
            new ResourceHelper(getResources()),
            AnalyticsManager.getInstance(),
            DeviceMetadata.getInstance(context).getNameOrDefault(device, ""),
            this);

        binding.setViewModel(presenter);

        // A stage saved by onSaveInstanceState takes priority over the should_restore argument, so
        // a recreated screen returns to the stage the user reached rather than to PLACEMENT.
        if (savedInstanceState != null
            && savedInstanceState.containsKey("com.tortenor.db_subwoofers.roomeq.fragment_stage")) {
            presenter.restoreStage((CalibrationViewModel.Stage)savedInstanceState.getSerializable("com.tortenor.db_subwoofers.roomeq.fragment_stage"));
        }

        else if (getArguments() != null
            && getArguments().getBoolean("com.tortenor.db_subwoofers.roomeq.should_restore")) {
            presenter.restoreStage(CalibrationViewModel.Stage.PLACEMENT);
        }

        textSwitcher = binding.titleSwitcher;
        imageSwitcher = binding.imageSwitcher;

        // Factories must be set before setCurrentText and setImageDrawable, because a ViewSwitcher
        // gets the two views it swaps between from its factory.
        textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(context);
                ViewUtils.setTextFont(textView, "Helvetica");
                textView.setTextSize(14);
                textView.setLineSpacing(DisplayUtils.dpToPx(4, getContext()), 1);
                textView.setTextColor(ContextCompat.getColor(context, R.color.C5));
                int padding = DisplayUtils.dpToPx(32, context);
                textView.setPadding(padding, 0, padding, 0);
                return textView;
            }
        });

        // setCurrentText shows the first text without animation; later changes go through setText,
        // which animates.
        textSwitcher.setCurrentText(presenter.getBodyText());

        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return image;
            }
        });

        imageSwitcher.setImageDrawable(presenter.getIcon());
        applyForwardAnimations();

        // Both views come from the activity's layout, so this relies on the fragment already being
        // attached to an activity that has these ids.
        backIcon = (ImageView) getActivity().findViewById(R.id.toolbar_back_icon);
        progressButton = ((Activity)context).findViewById(R.id.roomeq_progress_button);

        initClickListener();
        progressButton.setOnClickListener(buttonClickListener);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // permissionDialog is only dismissed so that showPermissionDialog can reuse it, while
        // errorDialog is also dropped because each failure builds a new one.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the RECORD_AUDIO request sent with code 1 from the PERMISSIONS click is handled
        // here.
        if (requestCode == 1) {
            Timber.i("onRequestPermissionResult, results %s", Arrays.toString(grantResults));

            // An interrupted request delivers empty arrays; the stage stays where it is and
            // nothing is reported to the presenter.
            if (grantResults.length < 1) {
                Timber.e("No permission results delivered in onRequestPermissionsResult");
                return;
            }

            boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // The presenter learns the outcome before any stage change, whether the permission was
            // granted or not.
            presenter.reportMicrophonePermission(granted);

            if (granted) {

                Timber.d("Microphone permission granted");
                // Moves on from the permission stage and shows the NEXT step state; only the text
                // is refreshed here, and the image is left as it was.
                presenter.advanceStage();
                roomEqView.setStage(RoomEqViewModel.StepState.NEXT);
                textSwitcher.setText(presenter.getBodyText());
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                Timber.w("Microphone permission denied and 'Never ask again' was selected");
                showPermissionDialog();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the activity implements RoomEqController and
        // RoomEqView.
        host = (RoomEqController) context;
        roomEqView = (RoomEqView) context;
    }

    @Override
    public void onStageChanged(CalibrationViewModel.Stage stage) {
        switch (stage) {
            case INTRODUCTION:
                tracker.setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.ROOM_EQ_INTRODUCTION);
                break;
            case PLACEMENT:
                tracker.setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.ROOM_EQ_PERMISSION);
                break;
            default:
                // no screen for other stages
                return;
        }
    }

    /**
     * Changes only the text switcher; the image switcher keeps its slide animations.
     */
    void applyFadeAnimations() {
        Context context = getContext();
        textSwitcher.setOutAnimation(context, R.anim.fade_out);
        textSwitcher.setInAnimation(context, R.anim.fade_in);
    }


    /**
     * Opens the system details page for this app, where the microphone permission can be granted
     * by hand; the flags start it in a new task that leaves no history or recents entry.
     */
    void openAppSettings() {
        Intent i = new Intent()
            .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .addCategory(Intent.CATEGORY_DEFAULT)
            .setData(Uri.parse("package:" + getContext().getPackageName()))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        getContext().startActivity(i);
    }

    /**
     * Shown after a permanent denial: the negative button just closes it, and the positive one
     * opens app settings. Because it cannot be cancelled, one of the two buttons has to be
     * pressed.
     */
    private void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(getContext())
                .setView(R.layout.dialog_microphone_permission)
                .setNegativeButton(R.string.BTN_12, null)
                .setPositiveButton(R.string.BTN_13, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings();
                    }
                }).create();

            permissionDialog.setCancelable(false);
        }
        // getButton returns the buttons only after show() has created them, so the colours are
        // applied afterwards, on every show.
        permissionDialog.show();
        permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        permissionDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
    }


    @Override
    public void onBackPressed() {

        // At INTRODUCTION the step ends unsuccessfully, passing the stage name. PERMISSIONS and
        // PLACEMENT step back inside this fragment, and COMPLETED goes back through the activity.
        CalibrationViewModel.Stage stage = presenter.getStage();

        switch (stage) {
            case INTRODUCTION:

                roomEqView.finishStep(false, stage.toString(), null);
                break;
            case PERMISSIONS:
            case PLACEMENT:
                // Back animations must be active when setText and setImageDrawable run, and the
                // forward ones are restored immediately after.
                applyBackAnimations();
                presenter.retreatStage();
                textSwitcher.setText(presenter.getBodyText());
                imageSwitcher.setImageDrawable(presenter.getIcon());
                roomEqView.setStage(RoomEqViewModel.StepState.NEXT);
                applyForwardAnimations();
                break;
            case COMPLETED:

                roomEqView.navigateBack();
                break;
            default:
                Timber.e("Invalid current calibration stage of %s when attempting to navigate back", stage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView under the same key, with the Stage enum stored as a
        // Serializable.
        outState.putSerializable("com.tortenor.db_subwoofers.roomeq.fragment_stage", presenter.getStage());
    }

    @Override
    public String getStageName() {
        // The same name is passed to finishStep when the user gives up in the error dialog.
        return "mic_cal";
    }

    @Override
    public void onDetach() {
        // Cleared so that a calibration result posted after detaching finds null and returns
        // early.
        this.roomEqView = null;
        this.host = null;
        super.onDetach();
    }

    /**
     * Shows an error dialog communicated the issue, and gives them 2 choices
     * 1. Try again - for the item that failed.
     * 2. The whole process is aborted as the continuation is of no use.
     *
     * @param errorCode the Room EQ error code
     */
    void showErrorDialog(final int errorCode) {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
            .setView(R.layout.dialog_roomeq_error)
            .setNegativeButton(R.string.BTN_16, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On retry, the failed sample and the sample data are discarded and the retry
                    // budget is reset. The stage then advances from PLACEMENT, which the failure
                    // branch restored, just as the placement click does, and calibration starts
                    // again.
                    host.discardSample(errorCode);
                    retryCount = 0; // reset the retry count
                    host.clearSampleData();
                    presenter.advanceStage();
                    roomEqView.setStage(RoomEqViewModel.StepState.LISTENING);
                    startCalibration();

                }
            })
            .setPositiveButton(R.string.BTN_17, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Gives up by reporting the step as failed, with this fragment's stage name
                    // and the error code.
                    roomEqView.finishStep(false, "mic_cal", errorCode);
                }
            }).create();

        // Because the dialog cannot be cancelled, the user must pick retry or give up.
        dialog.setCancelable(false);
        // Kept so that onDestroyView can dismiss it.
        errorDialog = dialog;
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorAccent, null));

    }

    /**
     * A call to begin the calibration, the result of which could be a success of failure.
     */
    void startCalibration() {
        // The callback may run off the main thread, so the result is posted to the main looper
        // before any view or the presenter is touched.
        host.prepareStimulus(new com.shared.core.callback.ConnectionRequest<RoomEqError>() {
            @Override
            public void onResult(final RoomEqError errorModel) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // onDetach sets both to null, so a result that arrives after the fragment
                        // has left its activity is dropped.
                        if (host == null || roomEqView == null) return;

                        // A null error means the calibration succeeded.
                        if (errorModel == null) {
                            Timber.d("Microphone calibration succeeded");
                            backIcon.setVisibility(View.VISIBLE);
                            presenter.setStage(CalibrationViewModel.Stage.COMPLETED);
                            roomEqView.setStage(RoomEqViewModel.StepState.NEXT);
                            textSwitcher.setText(presenter.getBodyText());
                        } else if (retryCount < 3) {
                            retryCount++;
                            Timber.e("Microphone calibration failed with error code: %d, Retrying - attempt %d", errorModel.getCode(), retryCount);
                            presenter.setStage(CalibrationViewModel.Stage.RETRYING);
                            roomEqView.setStage(RoomEqViewModel.StepState.RETRING);
                            startCalibration();
                        } else {
                            int errorCode = errorModel.getCode();
                            Timber.e("Microphone calibration failed with error code: %d, Retry attempts exceeded", errorCode);
                            // Puts the presenter back at PLACEMENT so that the dialog's retry
                            // button can advance it again, as the placement click does.
                            presenter.setStage(CalibrationViewModel.Stage.PLACEMENT);
                            roomEqView.setStage(RoomEqViewModel.StepState.NEXT);
                            showErrorDialog(errorCode);
                        }
                    }
                });
            }
        });
    }
}
