package com.tortenor.db_subwoofers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.views.FirstLaunchActivity;
import com.tortenor.db_subwoofers.core.views.SubwooferListActivity;

public final class LaunchActivity extends AppCompatActivity {
    private void prepare() {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare();

        SharedPreferencesHelper prefs = SharedPreferencesHelper.init(this);

        // If we're showing the first launch we need to start the subwoofer list first so that the
        // analytics opt-in is shown above it on the backstack rather than just the single opt-in view
        final Intent[] intents = new FirstLaunchGate(prefs).shouldShowFirstLaunch() ?
                new Intent[] {new Intent(this, SubwooferListActivity.class),
                        new Intent(this, FirstLaunchActivity.class)} :
                new Intent[] {new Intent(this, SubwooferListActivity.class)};
        // Only the first intent gets these flags. They clear any existing task so the subwoofer
        // list becomes its root, and the opt-in intent stacks above it.
        intents[0].setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivities(intents);
        // Finished so back navigation never returns to this activity.
        finish();
    }
}
