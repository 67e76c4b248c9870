/*
 * Checks the subwoofer list screen when no subwoofer has been found yet. The test grants coarse
 * location permission, sets high-accuracy location mode and enables the Bluetooth adapter, then
 * starts the screen. It expects the title to show, the list to hold only the guides cell, and the
 * screen to be reported to analytics. setUp restarts the app through AppRig before each test, so
 * no earlier devices or screens carry over.
 */
package com.tortenor.db_subwoofers.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tortenor.db_subwoofers.AppRig;
import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.SubCore;
import com.tortenor.db_subwoofers.core.binding.SubwooferListBaseBinding;
import com.tortenor.db_subwoofers.core.views.SubwooferListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home screen: the subwoofer list. */
@RunWith(RobolectricTestRunner.class)
public class SubwooferListTest {
    private SubCore app;

    @Before
    public void setUp() {
        // freshStart returns the restarted SubCore, which the test uses for permissions, settings,
        // strings and system services.
        app = AppRig.freshStart();
    }

    /**
     * Looks up the fragment tagged "subwoofer_list_fragment" and returns the data binding attached
     * to its root view. The fragment must already exist, so call this only after setup and idle.
     */
    static SubwooferListBaseBinding binding(SubwooferListActivity activity) {
        return DataBindingUtil.getBinding(activity.getSupportFragmentManager()
                .findFragmentByTag("subwoofer_list_fragment").getView());
    }

    @Test
    public void opensEmptyAndSearchingBeforeAnySubwooferExists() {
        // The permission, the location mode and the adapter state are all set before the activity
        // is built, so they already hold when the screen first reads them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);

        ActivityController<SubwooferListActivity> controller =
                Robolectric.buildActivity(SubwooferListActivity.class).setup();
        // Runs the work posted to the main looper during setup before the binding and its adapter
        // are read.
        AppRig.idle();
        SubwooferListBaseBinding binding = binding(controller.get());
        assertEquals(app.getString(R.string.SUB_002_01), binding.titleText.getText().toString());
        assertEquals(View.VISIBLE, binding.titleText.getVisibility());
        RecyclerView list = binding.subwooferList;
        // only the guides cell
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppRig.analytics().screens.contains("subwoofer_list"));
    }
}
