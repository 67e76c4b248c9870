/*
 * Debug preference screen. On creation it writes defaults for mic tolerance, mic calibration and
 * starting gain into the default shared preferences, only for keys not yet present, then inflates
 * the preference XML. It also listens to the debugging checkbox and requests write access to
 * external storage whenever that checkbox changes.
 */
package com.tortenor.db_subwoofers.core.views.debug;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.tortenor.db_subwoofers.common.utils.RoomEqMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.core.ResourceIds;
import com.tortenor.db_subwoofers.roomeq.views.RoomEQActivity;
import timber.log.Timber;

public class DebugSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private SharedPreferences preferences;

    public static PreferenceFragment newInstance() {
        return new DebugSettingsFragment();
    }

    private void saveMicTolerance(RoomEqMetadata roomEqMetadata) {
        // Falls back to 3.0 when the metadata is not loaded; values are stored as strings, e.g.
        // 3.0 becomes "3.0", so readers must parse them.
        double micTol = roomEqMetadata.isLoaded() ? roomEqMetadata.getTolerance() : 3.0;
        preferences.edit().putString("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_MIC_TOL", String.valueOf(micTol)).apply();
        Timber.i("SettingFragment Populating { micTol: %f }", micTol);
    }

    private void populateDefaults() {
        RoomEqMetadata roomEqMetadata = RoomEqMetadata.getInstance();
        // Only absent keys are written, so values the user has edited survive reopening the
        // screen.
        if (!preferences.contains("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_MIC_TOL"))
            saveMicTolerance(roomEqMetadata);
        if (!preferences.contains("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_MIC_CAL"))
            saveMicCalibration(roomEqMetadata);
        if (!preferences.contains("com.tortenor.sub.PREFERENCE_KEY_STARTING_GAIN"))
            saveStartingGain();
    }

    private void saveMicCalibration(RoomEqMetadata roomEqMetadata) {
        // Falls back to 3.9 when the metadata is not loaded.
        double micCal = roomEqMetadata.isLoaded() ? roomEqMetadata.getCalibration() : 3.9;
        preferences.edit().putString("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_MIC_CAL", String.valueOf(micCal)).apply();
        Timber.i("SettingFragment Populating { micCal: %f }", micCal);
    }

    private void saveStartingGain() {
        // Needs the fragment attached to an activity, which holds during onCreate.
        float gain = RoomEQActivity.getStartingGain(SharedPreferencesHelper.init(getActivity()));
        preferences.edit().putString("com.tortenor.sub.PREFERENCE_KEY_STARTING_GAIN", String.valueOf(gain)).apply();
        Timber.i("SettingFragment Populating { gain: %s }", gain);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be assigned before populateDefaults, which reads and writes it.
        preferences =  PreferenceManager.getDefaultSharedPreferences(getActivity());
        populateDefaults();
        // Defaults are stored first, so the inflated preferences show them instead of any defaults
        // in the XML.
        addPreferencesFromResource(ResourceIds.XmlResources.preferences);

        CheckBoxPreference prefsDebugging = (CheckBoxPreference) findPreference("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_DEBUGGING");
        // The cast assumes the XML declares this key as a checkbox.
        prefsDebugging.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // Both checking and unchecking trigger the request; 90 is the request code the activity's
        // permission result receives.
        if (preference.getKey().equals("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_DEBUGGING")) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    90);
        }
        // Returning true saves the new value whatever the permission outcome.
        return true;
    }
}
