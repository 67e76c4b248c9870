/*
 * Base for fragments that show a spinning progress indicator until their view model reports all
 * items ready, then hide it on the main thread.
 */
package com.tortenor.db_subwoofers.submanagement.views;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.tortenor.db_subwoofers.common.views.BaseFragment;
import com.tortenor.db_subwoofers.submanagement.viewmodels.InfoItemsViewModel;
import app.logging.AppLogger;

public class ProgressFragment extends BaseFragment implements InfoItemsViewModel.DataReadyListener {
    protected ImageView progressIndicator;

    @Override
    public void onDataReady() {
        // Posting to the main looper keeps the view changes on the UI thread, whatever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Subclasses assign the indicator in onCreateView; before that it is null and only
                // an error is logged.
                if (progressIndicator == null) {
                    AppLogger.error("Progress indicator was null unable to hide");
                } else {
                    AppLogger.debug("All info items ready hiding progress indicator");
                    progressIndicator.clearAnimation();
                    progressIndicator.setVisibility(View.GONE);
                }
            }
        });
    }
}
