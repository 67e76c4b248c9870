/*
 * Drives RoomEQActivity through its wizard using RoomEqRig. The steps are microphone calibration
 * (introduction, placement, near-field check), the room-type choice, eight samples, the tuning
 * screen and storing the coefficients. calibrate and takeSamples press the single progress button
 * and wait on view-model stages, so every test can reach a later step the same way. Results are
 * read from what the subwoofer received (one-byte flags, gain writes decoded by the rig,
 * coefficients taken by the room), from button labels by string id, from dialogs and from
 * analytics events. The error tests spoil one condition each (a very loud room, a file blocking
 * the recordings folder, refused gain writes), count gain writes to see the retries, and quit from
 * the dialog to check the reported reason.
 */
package com.tortenor.db_subwoofers.roomeq.views;

import static com.tortenor.db_subwoofers.roomeq.views.RoomEqRig.await;
import static com.tortenor.db_subwoofers.roomeq.views.RoomEqRig.dialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.databinding.DataBindingUtil;
import com.tortenor.db_subwoofers.roomeq.bindings.FrequencyViewBinding;
import com.tortenor.db_subwoofers.roomeq.bindings.RoomSelectionBinding;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.roomeq.calibration.CalibrationViewModel;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomTypeViewModel;
import com.tortenor.devicelibrary.advertising.GattUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * The room-EQ wizard against a stand-in subwoofer in a stand-in room with a 62 Hz mode, the
 * microphone served by Robolectric's AudioRecord with what that room sounds like.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEqWizardTest {

    /**
     * Each flag characteristic holds a single byte, so value 1 is compared as {1}; the test fails
     * if the subwoofer holds no value.
     */
    private static void assertFlag(RoomEqRig rig, java.util.UUID uuid, int value) {
        assertArrayEquals(new byte[]{(byte) value}, rig.sub.get(uuid));
    }

    /** Introduction to placement, then the near-field check; returns when it has passed. */
    private static void calibrate(RoomEqRig rig) {
        // The cast fails if the wizard did not open on the microphone step.
        MicCalibrationFragment mic = (MicCalibrationFragment) rig.current();
        assertEquals(CalibrationViewModel.Stage.INTRODUCTION, mic.presenter.getStage());
        rig.press();
        assertEquals(CalibrationViewModel.Stage.PLACEMENT, mic.presenter.getStage());
        // The second press starts the near-field check; while it runs, the button shows BTN_07 and
        // is disabled.
        rig.press();
        assertEquals(rig.string(R.string.BTN_07), rig.label());
        assertFalse(rig.button().isEnabled());
        // await sleeps between looper idles, so the recorder thread gets real time; 30 seconds is
        // the wall-clock limit.
        await("the near-field check", 30, () -> mic.presenter.getStage() == CalibrationViewModel.Stage.COMPLETED);
        assertEquals(rig.string(R.string.BTN_03), rig.label());
    }

    /** Eight samples, each ticked off; the eighth leads to the tuning screen. */
    private static void takeSamples(RoomEqRig rig) {
        SampleCollectionFragment samples = (SampleCollectionFragment) rig.current();
        // After each of presses 1 to 7, the collector's count reads one more than the presses so
        // far (after the third press it reads 4), and the button is enabled again. After the
        // eighth press, the test waits for the tuning screen instead.
        for (int n = 1; n <= 8; n++) {
            rig.press();
            assertEquals(rig.string(R.string.BTN_07), rig.label());
            // A final copy of n for the lambda.
            final int done = n;
            await("sample " + n, 30, () -> done == 8
                    ? rig.current() instanceof TuningFragment
                    : samples.sampleCollector.getSampleCount() == done + 1 && rig.button().isEnabled());
        }
    }

    @Test
    public void wizardTunesTheRoomAndSwitchesRoomEqOn() {
        RoomEqRig rig = RoomEqRig.withMicrophone(1.0).open();
        // Opening the wizard alone puts the subwoofer in measurement mode; leaving must set the
        // flag back to 0.
        assertFlag(rig, GattUuids.characteristicMeasurementMode, 1);
        assertEquals(rig.string(R.string.BTN_03), rig.label());

        calibrate(rig);
        // The first gain written during calibration is 0.1, the starting value the clipping test
        // halves from.
        assertEquals(0.1f, rig.gains().get(0), 1e-6);
        assertFalse(rig.sub.writesTo(GattUuids.characteristicRoomEqReset).isEmpty());

        // room type: GROUP first, the previous arrow picks INDIVIDUAL
        rig.press();
        RoomSelectionFragment selection = (RoomSelectionFragment) rig.current();
        RoomSelectionBinding chooser = DataBindingUtil.getBinding(selection.getView());
        assertEquals(rig.string(R.string.REQ_001_03), chooser.roomSelectionTitle.getText().toString());
        // One click of this button moves the choice from GROUP to INDIVIDUAL, and the title text
        // follows.
        chooser.roomSelectionButton.performClick();
        RoomEqRig.settle();
        assertEquals(RoomTypeViewModel.RoomType.INDIVIDUAL, selection.roomType);
        assertEquals(rig.string(R.string.REQ_001_02), chooser.roomSelectionTitle.getText().toString());
        rig.press();

        takeSamples(rig);

        // the correction frequencies shown come from the room: its 62 Hz mode, not its neighbours
        TuningFragment tuning = (TuningFragment) rig.current();
        // Taken from the graph's private "frequencies" field by reflection.
        TreeSet<Integer> shown = ReflectionHelpers.getField(tuning.frequencyGraph, "frequencies");
        assertFalse(shown.isEmpty());
        for (int f : shown) {
            // Each shown frequency must lie within 2 Hz of 62: 60 to 64 pass, 65 fails.
            assertTrue("62 Hz alone among " + shown, Math.abs(f - 62) <= 2);
        }
        // The first child of the tuning view shows the number of frequencies, formatted into
        // REQ_007_01.
        assertEquals(rig.string(R.string.REQ_007_01, String.valueOf(shown.size())),
                ((TextView) ((android.view.ViewGroup) tuning.getView()).getChildAt(0)).getText().toString());

        FrequencyViewBinding tuningBinding = DataBindingUtil.getBinding(tuning.getView());
        // Hidden because the frequency-testing preference is off; the debug test turns it on and
        // sees the button.
        assertEquals(View.GONE, tuningBinding.removeButton.getVisibility());
        // without debug capture no recording is kept
        assertEquals(0, new File(rig.app.getCacheDir(), "RoomEQ").list().length);

        // the coefficients go to the subwoofer, which takes them; room EQ is switched on
        rig.press();
        // The label turns to BTN_09 only after the subwoofer has taken the coefficients.
        await("the coefficients stored", 20, () -> rig.string(R.string.BTN_09).equals(rig.label()));
        byte[] sent = rig.room.getCoefficients();
        assertNotNull(sent);
        // 20 bytes per shown frequency, e.g. one frequency gives 20 bytes.
        assertEquals(shown.size() * 20, sent.length);
        assertFlag(rig, GattUuids.characteristicRoomEqConfigured, 1);
        assertFlag(rig, GattUuids.characteristicRoomEqEnabled, 1);
        assertEquals(1, rig.events("flow_completed").size());

        // finishing returns to the settings with RESULT_OK and leaves measurement mode
        rig.press();
        assertTrue(rig.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rig.activity).getResultCode());
        assertFlag(rig, GattUuids.characteristicMeasurementMode, 0);
        assertTrue(rig.events("flow_abandoned").isEmpty());
    }

    @Test
    public void leavingWhileTheCoefficientsAreStoredEndsTheWizardQuietly() {
        RoomEqRig rig = RoomEqRig.withMicrophone(1.0).open();
        calibrate(rig);
        rig.press();
        rig.press();
        takeSamples(rig);
        // the store is asked for, and the user leaves before the subwoofer has answered
        rig.button().performClick();
        rig.activity.onBackPressed();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity is destroyed while the store is pending; after settling, the coefficients
        // still arrive and measurement mode is left.
        rig.controller.pause().stop().destroy();
        RoomEqRig.settle();
        assertNotNull(rig.room.getCoefficients());
        assertFlag(rig, GattUuids.characteristicMeasurementMode, 0);
    }

    @Test
    public void clippedRecordingsAreRetriedAtLowerGainThenTheDialogOffersRetryOrQuit() {
        // far too loud: every recording clips
        RoomEqRig rig = RoomEqRig.withMicrophone(100).open();
        rig.press();
        // Introduction, then placement; the second press starts the near-field check.
        rig.press();
        await("the error dialog", 60, () -> dialog() != null);
        // the first try and three retries, each at half the gain before; then the dialog
        float[] halving = {0.1f, 0.05f, 0.025f, 0.0125f};
        assertEquals(4, rig.gains().size());
        for (int i = 0; i < 4; i++) {
            assertEquals(halving[i], rig.gains().get(i), 1e-6);
        }
        assertEquals(rig.string(R.string.BTN_03), rig.label());
        final AlertDialog first = (AlertDialog) dialog();
        assertEquals(rig.string(R.string.BTN_16), first.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(rig.string(R.string.BTN_17), first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // try again: a new round from the starting gain
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RoomEqRig.settle();
        assertEquals(rig.string(R.string.BTN_07), rig.label());
        // dialog() != first keeps the wait from ending on the old dialog.
        await("the second error dialog", 60, () -> dialog() != null && dialog() != first);
        assertEquals(8, rig.gains().size());
        assertEquals(0.1f, rig.gains().get(4), 1e-6);
        assertEquals(0.0125f, rig.gains().get(7), 1e-6);

        // quit: the wizard ends, measurement mode is left and the abandonment says why
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomEqRig.settle();
        assertTrue(rig.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rig.activity).getResultCode());
        assertFlag(rig, GattUuids.characteristicMeasurementMode, 0);
        FirebaseAnalytics.Event abandoned = rig.events("flow_abandoned").get(0);
        assertEquals("flg_err_clipped", abandoned.params.getString("error"));
        assertEquals("mic_cal", abandoned.params.getString("stage"));
        // One retry chosen from the dialog gives a count of 1.
        assertEquals(1, abandoned.params.getInt("retry_count"));
    }

    @Test
    public void unwritableRecordingsFolderIsRetriedThenTheDialogOffersRetryOrQuit() throws Exception {
        // the recordings folder cannot be made: a plain file has taken its name
        RoomEqRig rig = RoomEqRig.withMicrophone(1.0);
        // createNewFile returns true only if nothing had that name, so the plain file is certainly
        // there to block the folder.
        assertTrue(new File(rig.app.getCacheDir(), "RoomEQ").createNewFile());
        rig.open();
        rig.press();
        rig.press();
        await("the error dialog", 60, () -> dialog() != null);
        // the first try and three retries, the gain unchanged; then the dialog
        assertEquals(4, rig.gains().size());
        for (float gain : rig.gains()) {
            assertEquals(0.1f, gain, 1e-6);
        }
        assertEquals(rig.string(R.string.BTN_03), rig.label());

        // quit: the wizard ends, measurement mode is left and the abandonment says why
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomEqRig.settle();
        assertTrue(rig.activity.isFinishing());
        assertFlag(rig, GattUuids.characteristicMeasurementMode, 0);
        FirebaseAnalytics.Event abandoned = rig.events("flow_abandoned").get(0);
        assertEquals("flg_err_other", abandoned.params.getString("error"));
        assertEquals("mic_cal", abandoned.params.getString("stage"));
    }

    @Test
    public void refusedGainIsRetriedThenTheDialogOffersRetryOrQuit() {
        RoomEqRig rig = RoomEqRig.withMicrophone(1.0);
        // Every gain write is answered with an error status, but the subwoofer still records it,
        // so gains() counts attempts.
        rig.sub.onWrite(GattUuids.characteristicRoomEqGain, (d, uuid, value) -> 0x85); // GATT_ERROR
        rig.open();
        rig.press();
        rig.press();
        await("the error dialog", 20, () -> dialog() != null);
        // the first try and three retries (the GATT queue sends each write twice); then the dialog
        assertEquals(8, rig.gains().size());
        assertEquals(rig.string(R.string.BTN_03), rig.label());
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomEqRig.settle();
        assertTrue(rig.activity.isFinishing());
        assertEquals("flg_err_other", rig.events("flow_abandoned").get(0).params.getString("error"));
    }

    @Test
    public void leavingAsksFirstAndEndsMeasurementMode() {
        RoomEqRig rig = RoomEqRig.withMicrophone(1.0).open();
        MicCalibrationFragment mic = (MicCalibrationFragment) rig.current();
        // back inside the microphone step goes one stage back, no dialog
        rig.press();
        rig.activity.onBackPressed();
        RoomEqRig.settle();
        assertEquals(CalibrationViewModel.Stage.INTRODUCTION, mic.presenter.getStage());
        assertNull(dialog());

        calibrate(rig);
        rig.press();
        // After a full calibration, one press leads to the room selection, the stage the
        // abandonment reports below.
        assertTrue(rig.current() instanceof RoomSelectionFragment);

        // the toolbar asks; staying keeps the wizard and the device in measurement mode
        rig.activity.findViewById(R.id.roomeq_toolbar).performClick();
        RoomEqRig.settle();
        AlertDialog ask = (AlertDialog) dialog();
        assertNotNull(ask);
        assertEquals(rig.string(R.string.BTN_15), ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button (BTN_15) closes the dialog and keeps the wizard running.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        RoomEqRig.settle();
        assertFalse(rig.activity.isFinishing());
        assertFlag(rig, GattUuids.characteristicMeasurementMode, 1);

        // the back key asks the same; leaving ends measurement mode and reports the stage
        rig.activity.onBackPressed();
        RoomEqRig.settle();
        ask = (AlertDialog) dialog();
        assertEquals(rig.string(R.string.BTN_14), ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomEqRig.settle();
        assertTrue(rig.activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(rig.activity).getResultCode());
        assertFlag(rig, GattUuids.characteristicMeasurementMode, 0);
        FirebaseAnalytics.Event abandoned = rig.events("flow_abandoned").get(0);
        // The room selection is reported as stage "situation_selection", with error "none" because
        // the user chose to leave.
        assertEquals("situation_selection", abandoned.params.getString("stage"));
        assertEquals("none", abandoned.params.getString("error"));
    }

    @Test
    public void debugSettingsKeepRecordingsAndPreviewFrequencies() throws Exception {
        RoomEqRig rig = new RoomEqRig(1.0).grant(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        // Both preferences are set before open(), so they are in place when the activity starts.
        prefs.put("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_DEBUGGING", true, Boolean.class);
        prefs.put("com.tortenor.sub.PREFERENCE_KEY_ROOM_EQ_FREQUENCY_TESTING", true, Boolean.class);
        rig.open();
        calibrate(rig);

        // debug capture: the recording, its WAV copy and a session row for the near-field check
        File dir = new File(Environment.getExternalStorageDirectory(), "RoomEQ");
        File[] pcm = dir.listFiles((d, name) -> name.endsWith("_recording.pcm"));
        File[] wav = dir.listFiles((d, name) -> name.endsWith("_recording.wav"));
        File[] csv = dir.listFiles((d, name) -> name.endsWith("_session.csv"));
        assertEquals(1, pcm.length);
        assertEquals(1, wav.length);
        assertEquals(1, csv.length);
        assertTrue(new File(dir, ".noMedia").exists());
        // More than 8000 * 4 * 3 = 96000 bytes.
        assertTrue(pcm[0].length() > 8000 * 4 * 3);
        // The WAV copy is the PCM data plus 44 bytes, the size of a plain PCM WAV header.
        assertEquals(pcm[0].length() + 44, wav[0].length());
        String[] rows = new String(Files.readAllBytes(csv[0].toPath()), StandardCharsets.UTF_8).split("\n");
        assertEquals("filename,gain,isNearfield,flagOut,phoneModelNumber", rows[0]);
        // The first data row holds the WAV file name, gain 0.1, near-field 1 and flag 0; the phone
        // model that follows is not checked.
        assertTrue(rows[1], rows[1].startsWith(wav[0].getName() + ",0.1,1,0,"));

        // frequency preview: the tuning screen offers the input, which redraws the graph only
        rig.activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.single_fragment_container, TuningFragment.newInstance(rig.device.getIdentifier(), 45.5, 97.2))
                .commitNow();
        RoomEqRig.settle();
        TuningFragment tuning = (TuningFragment) rig.current();
        FrequencyViewBinding binding = DataBindingUtil.getBinding(tuning.getView());
        // Visible here because frequency testing is on; clicking it opens the frequency input
        // dialog.
        assertEquals(View.VISIBLE, binding.removeButton.getVisibility());
        binding.removeButton.performClick();
        RoomEqRig.settle();
        AlertDialog input = (AlertDialog) dialog();
        ((EditText) input.findViewById(R.id.frequency_input)).setText("40,63,125");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomEqRig.settle();
        TreeSet<Integer> shown = ReflectionHelpers.getField(tuning.frequencyGraph, "frequencies");
        assertEquals(new TreeSet<>(Arrays.asList(40, 63, 125)), shown);
        // spaces after the commas are allowed; a part that is no number leaves the graph as it was
        previewFrequencies(binding, input, "50, 80");
        assertEquals(new TreeSet<>(Arrays.asList(50, 80)), ReflectionHelpers.getField(tuning.frequencyGraph, "frequencies"));
        previewFrequencies(binding, input, "50,sixty");
        assertEquals(new TreeSet<>(Arrays.asList(50, 80)), ReflectionHelpers.getField(tuning.frequencyGraph, "frequencies"));
        // The preview only redraws the graph; no coefficients are written to the subwoofer.
        assertTrue(rig.sub.writesTo(GattUuids.characteristicRoomEqCoefficients).isEmpty());
    }

    /**
     * Reuses the dialog object from the first preview, so it relies on the remove button showing
     * that same dialog again.
     */
    private static void previewFrequencies(FrequencyViewBinding binding, AlertDialog input, String text) {
        binding.removeButton.performClick();
        RoomEqRig.settle();
        ((EditText) input.findViewById(R.id.frequency_input)).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RoomEqRig.settle();
    }
}
