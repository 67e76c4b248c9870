/*
 * Runs the first-launch walkthrough, with a FirstLaunchViewModel tracking the current stage. The
 * skip, next and back buttons feed handleUserResponse, and each step that goes ahead calls
 * showCurrentStageFragment, which advances the model and has the single FirstLaunchFragment show
 * the new stage. The permissions stage waits for the system dialog and resumes in
 * onRequestPermissionsResult. The getting-started stage finishes the activity.
 */
package com.tortenor.db_subwoofers.core.views;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.logging.AppLogger;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.R;
import com.tortenor.db_subwoofers.core.binding.FirstLaunchBinding;
import com.tortenor.db_subwoofers.core.utils.FirstLaunchHelper;
import com.tortenor.db_subwoofers.core.viewModels.FirstLaunchViewModel;
import com.tortenor.db_subwoofers.core.viewModels.FirstLaunchViewModelFactory;
import com.tortenor.db_subwoofers.core.views.firstlaunch.FirstLaunchFragment;

import java.util.Arrays;

public final class FirstLaunchActivity extends AppCompatActivity {

    private FirstLaunchHelper permissionManager;
    private FirstLaunchViewModel viewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirstLaunchBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_first_launch);
        // The last argument is true below API 23, where location permission is granted at install
        // time rather than requested at run time.
        permissionManager = FirstLaunchHelper.init(getApplicationContext(), SharedPreferencesHelper.getInstance(), Build.VERSION.SDK_INT < Build.VERSION_CODES.M);
        initStageStates();
        viewModel = ViewModelProviders.of(this, new FirstLaunchViewModelFactory()).get(FirstLaunchViewModel.class);
        binding.setViewModel(viewModel);
        binding.setToolbarViewModel(viewModel);
        final View.OnClickListener forwardListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleUserResponse(true);
            }
        };
        binding.skipButton.setOnClickListener(forwardListener);
        binding.nextButton.setOnClickListener(forwardListener);
        binding.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Back passes false, but handleUserResponse still advances on most stages; on the
                // analytics stage it records that analytics is declined.
                handleUserResponse(false);
            }
        });
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing FirstLaunchFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.single_fragment_container, FirstLaunchFragment.newInstance(), null).commit();
        }
    }


    @Override
    public void onBackPressed() {
        // On the first stage, back sends the user to the home screen instead of finishing, so the
        // activity stays alive in the background.
        if (viewModel.isFirstStage()) {
            AppLogger.debug("First Launch navigating back last first stage");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
        // The model steps back first; the default handling then pops the fragment back stack, or
        // finishes the activity if the stack is empty.
        viewModel.moveBack();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 69 is the request code used by the location request in handleUserResponse.
        if (requestCode == 69) {
            // An empty result array means the request was interrupted, so the stage is left
            // unchanged.
            if (grantResults.length < 1) {
                return;
            }
            AppLogger.info("onRequestPermissionResult, results %s", Arrays.toString(grantResults));
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLogger.info("User granted location permissions.");
                viewModel.setLocationPermissionGranted(true);
            } else if (permissions.length <= 0 || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                AppLogger.error("User denied location permissions.");
                viewModel.setLocationPermissionGranted(false);
                return;
            } else {
                AppLogger.info("User has selected never ask again for location permissions.");
                viewModel.setLocationPermissionGranted(false);
            }
            showCurrentStageFragment();
        }
    }

    private void handleUserResponse(boolean userAccepted) {
        FirstLaunchViewModel.FirstLaunchStage stage = viewModel.getCurrentStage();
        switch (stage) {
            case PERMISSIONS_VIEW:
                // Without the permission, the request is made and the method returns, and
                // advancing happens in onRequestPermissionsResult. With the permission, the stage
                // simply advances.
                if (!permissionManager.hasLocationPermission()) {
                    AppLogger.info("OOB requesting permissions");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 69);
                    return;
                }
                break;
            case ANALYTICS_VIEW:
                viewModel.setAnalyticsEnabled(userAccepted);
                break;
            case GETTING_STARTED_VIEW:
                // The last stage ends the walkthrough: the activity finishes, the model is marked
                // complete, and nothing advances.
                finishFirstLaunch();
                viewModel.completeFirstLaunch();
                return;
            default:
                AppLogger.warn("User response not handled on {stage: %s, userAccepted: %b }", stage, userAccepted);
                break;
        }
        showCurrentStageFragment();
    }

    private void showCurrentStageFragment() {
        // The stage changes before the fragment is asked to show itself. The cast below relies on
        // the FirstLaunchFragment from onCreate still filling the container.
        viewModel.moveForward();
        FragmentManager fragmentManager = getSupportFragmentManager();
        ((FirstLaunchFragment) fragmentManager.findFragmentById(R.id.single_fragment_container)).showIn(fragmentManager);
    }

    private void finishFirstLaunch() {
        AppLogger.debug("First Launch complete");
        finish();
        // This must follow finish() so the exit uses the slide-out-to-bottom animation.
        overridePendingTransition(R.anim.activity_no_transition, R.anim.slide_out_bottom);
    }

    private void initStageStates() {
        SharedPreferencesHelper preferences = SharedPreferencesHelper.init(this);
        // For a user past the first launch, the welcome and permissions stages are marked as
        // displayed when no value is stored yet; existing values are kept.
        if (!preferences.isFirstLaunch()) {
            if (!preferences.contains(FirstLaunchViewModel.FirstLaunchStage.WELCOME_VIEW.getDisplayedKey())) {
                AppLogger.info("FirstLaunch setting getting started view state  { stage: %b }", true);
                preferences.put(FirstLaunchViewModel.FirstLaunchStage.WELCOME_VIEW.getDisplayedKey(), Boolean.valueOf(true), Boolean.class);
            }
            if (!preferences.contains(FirstLaunchViewModel.FirstLaunchStage.PERMISSIONS_VIEW.getDisplayedKey())) {
                AppLogger.info("FirstLaunch setting permissions view state  { stage: %b }", true);
                preferences.put(FirstLaunchViewModel.FirstLaunchStage.PERMISSIONS_VIEW.getDisplayedKey(), Boolean.valueOf(true), Boolean.class);
            }
        }
    }
}
