package com.tortenor.db_subwoofers.submanagement;

import static com.tortenor.db_subwoofers.submanagement.TuningRig.binding;
import static com.tortenor.db_subwoofers.submanagement.TuningRig.click;
import static com.tortenor.db_subwoofers.submanagement.TuningRig.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.view.View;

import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.submanagement.binding.ActionItemBinding;
import com.tortenor.db_subwoofers.submanagement.binding.ButtonCellBinding;
import com.tortenor.db_subwoofers.submanagement.binding.CheckIconBinding;
import com.tortenor.db_subwoofers.submanagement.binding.DiscreteSelectorBinding;
import com.tortenor.db_subwoofers.submanagement.binding.DiscreteDescriptiveBinding;
import com.tortenor.db_subwoofers.submanagement.binding.LevelControlBinding;
import com.tortenor.db_subwoofers.submanagement.binding.SingleTextBinding;
import com.tortenor.db_subwoofers.submanagement.binding.TitleValueBinding;
import com.tortenor.db_subwoofers.submanagement.customViews.RepeatClickImageView;
import com.tortenor.db_subwoofers.submanagement.views.AudioTuningFragment;
import com.tortenor.db_subwoofers.submanagement.views.CustomEqFragment;
import com.tortenor.db_subwoofers.submanagement.views.DeviceInfoFragment;
import com.tortenor.db_subwoofers.submanagement.views.InUseWithFragment;
import com.tortenor.db_subwoofers.submanagement.views.InputInfoFragment;
import com.tortenor.db_subwoofers.submanagement.views.StereoSettingsFragment;
import com.tortenor.devicelibrary.DeviceIdentifierParcel;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.standin.StandInSubwoofers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The audio tuning screens started from the home screen's audio-tuning button, against a stand-in
 * subwoofer whose stored bytes show what each screen wrote. Each screen reached is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class AudioTuningTest {

    private TuningRig rig;

    @Before
    public void setUp() {
        rig = new TuningRig();
    }

    private byte[] stored(UUID uuid) {
        return rig.sub.get(uuid);
    }

    /**
     * Some rows bind a `DiscreteDescriptiveBinding` whose `item` field holds the selector, and
     * others bind the selector directly; any other binding type makes the cast throw. `rig.row`
     * fails the test outright when no visible row shows the title.
     */
    private DiscreteSelectorBinding stepper(String title) {
        Object binding = binding(rig.row(title));
        return binding instanceof DiscreteDescriptiveBinding ? ((DiscreteDescriptiveBinding) binding).item
                : (DiscreteSelectorBinding) binding;
    }

    /** The - and + repeat buttons of a slider row. */
    private View minus(String title) {
        // Relies on the minus button being the first RepeatClickImageView met in the row's
        // depth-first order; a row with no such buttons throws IndexOutOfBoundsException.
        return repeatButtons(rig.row(title)).get(0);
    }

    private View plus(String title) {
        // The second RepeatClickImageView in tree order, so it depends on the row's layout placing
        // plus after minus.
        return repeatButtons(rig.row(title)).get(1);
    }

    /**
     * Walks the view tree depth-first in child order and collects every RepeatClickImageView. A
     * match is not searched below, so nested buttons are not collected twice.
     */
    private static List<View> repeatButtons(View view) {
        List<View> found = new java.util.ArrayList<>();
        if (view instanceof RepeatClickImageView) {
            found.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(repeatButtons(group.getChildAt(i)));
            }
        }
        return found;
    }

    /** Opens the inputs screen through the out-of-box card of the settings list. */
    private void openInputs() {
        // `open` already settles the looper, so the progress check below sees the state after the
        // device reads have come back.
        rig.open();
        ButtonCellBinding card = binding(rig.row("Inputs"));
        click(card.actionButton);
        // Asserting the fragment right after the click works because `click` settles the looper,
        // which lets the fragment transaction run first.
        assertTrue(rig.current() instanceof InputInfoFragment);
        assertEquals(View.GONE, rig.progress().getVisibility());
    }

    /** Opens the stereo settings through the inputs screen's out-of-box card (STEREO mode). */
    private void openStereo() {
        openInputs();
        ButtonCellBinding card = binding(rig.row("Stereo settings"));
        click(card.actionButton);
        assertTrue(rig.current() instanceof StereoSettingsFragment);
        assertEquals(View.GONE, rig.progress().getVisibility());
    }

    @Test
    public void settingsListShowsTheRowsOnceTheDeviceIsRead() {
        rig.open();
        // One more settle on top of the one inside `open`, so that any rebind posted late has run
        // before the rows are counted.
        TuningRig.settle();
        assertTrue(rig.current() instanceof AudioTuningFragment);
        assertEquals(View.GONE, rig.progress().getVisibility());
        assertEquals(View.VISIBLE, rig.list().getVisibility());
        // inputs and room EQ not yet set up: their out-of-box cards, then auto on/off and device info
        assertTrue(rig.hasRow("Inputs"));
        assertTrue(rig.hasRow("Start Room EQ"));
        assertTrue(rig.hasRow("Auto on"));
        assertTrue(rig.hasRow("Auto off"));
        assertTrue(rig.hasRow("DB1 Subwoofer settings"));
        // the values shown are those the stand-in holds (auto-on ON, auto-off off); nothing was written
        assertEquals("On", text(stepper("Auto on").valueText));
        assertEquals("Off", text(stepper("Auto off").valueText));
        // Empty write lists show that filling the list only read the device; showing a value must
        // not echo it back as a write.
        assertTrue(rig.sub.writesTo(GattUuids.characteristicAutoOn).isEmpty());
        assertTrue(rig.sub.writesTo(GattUuids.characteristicAutoOff).isEmpty());
    }

    @Test
    public void inputsChooseHeadingModeGainAndPreset() {
        openInputs();
        TuningRig.settle();
        // The heading views are found by id on the fragment's own view, because they sit outside
        // the RecyclerView that `row` searches.
        InputInfoFragment inputs = (InputInfoFragment) rig.current();
        // both inputs in STEREO: XLR is shown first; choosing RCA makes the rows act on RCA
        click(inputs.getView().findViewById(com.tortenor.db_subwoofers.R.id.heading_rca));
        assertEquals("Stereo", text(stepper("Connection").valueText));

        // One plus click takes the RCA trim from 0 to 1 and leaves XLR at 0. This shows the gain
        // row follows the heading chosen above and not the first input.
        click(plus("Input gain"));
        assertArrayEquals(new byte[]{1}, stored(GattUuids.rcaTrimUuid));
        assertArrayEquals(new byte[]{0}, stored(GattUuids.xlrTrimUuid));
        // The gain row shows its value as plain text, so the new value "1" is found as a row text.
        assertTrue(rig.hasRow("1"));

        // The binding is looked up again by `stepper("EQ")` after the click rather than reused
        // from this variable, since the click settles the looper and the list may have rebound its
        // rows.
        DiscreteSelectorBinding eq = stepper("EQ");
        assertEquals("Flat", text(eq.valueText));
        click(eq.increaseButton);
        // Movie is preset 1 on the device
        assertArrayEquals(new byte[]{1}, stored(GattUuids.RCA_ACTIVE_EQ));
        // XLR's stored preset is checked unchanged to show that the RCA choice wrote only to
        // RCA_ACTIVE_EQ.
        assertArrayEquals(new byte[]{4}, stored(GattUuids.XLR_ACTIVE_EQ));
        assertEquals("Movie", text(stepper("EQ").valueText));

        // STEREO -> LFE on RCA: XLR STEREO (2) | RCA LFE (4); the stereo card leaves the list
        assertTrue(rig.hasRow("Stereo settings"));
        click(stepper("Connection").decreaseButton);
        // The mode byte packs both inputs. With XLR STEREO (2) and RCA LFE (4), the stored value
        // is 2 | 4 = 6.
        assertArrayEquals(new byte[]{6}, stored(GattUuids.inputModeUuid));
        assertEquals("LFE", text(stepper("Connection").valueText));
        assertFalse(rig.hasRow("Stereo settings"));
        // LFE -> OFF: only the mode row is left
        click(stepper("Connection").decreaseButton);
        // RCA OFF contributes nothing to the packed byte, so it falls back to XLR STEREO alone: 2.
        // The gain and EQ rows disappear for an input that is off.
        assertArrayEquals(new byte[]{2}, stored(GattUuids.inputModeUuid));
        assertFalse(rig.hasRow("Input gain"));
        assertFalse(rig.hasRow("EQ"));
    }

    @Test
    public void customEqStepsEachBandWithinItsRange() {
        openInputs();
        DiscreteSelectorBinding eq = stepper("EQ");
        // Three increase clicks step Flat, then Movie, then the next preset, ending on Custom. The
        // stored value of 3 confirms the final step.
        click(eq.increaseButton);
        click(stepper("EQ").increaseButton);
        click(stepper("EQ").increaseButton);
        // Custom is preset 3 on the device (XLR is the input shown)
        assertArrayEquals(new byte[]{3}, stored(GattUuids.XLR_ACTIVE_EQ));
        // Clicking the value text itself, rather than a step button, opens the custom EQ screen
        // for the Custom preset.
        click(stepper("EQ").valueText);
        assertTrue(rig.current() instanceof CustomEqFragment);
        TuningRig.settle();

        click(plus("20 Hz"));
        assertArrayEquals(new byte[]{1}, stored(GattUuids.GAIN_20HZ));
        // Two minus clicks from the starting 0 give -2, which shows band gains are stored as
        // signed bytes.
        click(minus("80 Hz"));
        click(minus("80 Hz"));
        assertArrayEquals(new byte[]{-2}, stored(GattUuids.GAIN_80HZ));
        // the top of the range (5) is not passed
        for (int i = 0; i < 8; i++) {
            // From 0, the first five clicks write 1 through 5. The remaining three are held at the
            // top of the range and write nothing, which is why exactly five writes are counted.
            click(plus("56 Hz"));
        }
        assertArrayEquals(new byte[]{5}, stored(GattUuids.GAIN_56HZ));
        assertEquals(5, rig.sub.writesTo(GattUuids.GAIN_56HZ).size());
        // The bands that were not touched stay at 0, so each control writes only its own band's
        // UUID.
        assertArrayEquals(new byte[]{0}, stored(GattUuids.GAIN_28HZ));
        assertArrayEquals(new byte[]{0}, stored(GattUuids.GAIN_40HZ));
    }

    @Test
    public void roomEqRowTogglesAndOpensRoomEq() {
        // room EQ measured before: the on/off row instead of the card
        rig.sub.store(GattUuids.characteristicRoomEqConfigured, new byte[]{1});
        rig.open();
        DiscreteSelectorBinding roomEq = stepper("Room EQ");
        assertEquals("Disabled", text(roomEq.valueText));
        // On this row, decrease moves Disabled to Enabled (1), and increase below moves it back to
        // 0.
        click(roomEq.decreaseButton);
        assertArrayEquals(new byte[]{1}, stored(GattUuids.characteristicRoomEqEnabled));
        assertEquals("Enabled", text(stepper("Room EQ").valueText));
        click(stepper("Room EQ").increaseButton);
        assertArrayEquals(new byte[]{0}, stored(GattUuids.characteristicRoomEqEnabled));

        // the row opens the room EQ screen, found by its class name, for this device
        click(stepper("Room EQ").valueText);
        // The room EQ screen is started for a result; the result sent back below drives what
        // happens next.
        ShadowActivity.IntentForResult started = shadowOf(rig.activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals("com.tortenor.db_subwoofers.roomeq.views.RoomEQActivity",
                started.intent.getComponent().getClassName());
        // The device identity travels as a parcelable extra under this key, and it must name the
        // same device the rig discovered.
        DeviceIdentifierParcel parcel = started.intent.getParcelableExtra(
                "com.tortenor.devicelibrary.ParcelableDeviceIdentifier");
        assertEquals(rig.device.getIdentifier(), parcel.getIdentifier());
        // a cancelled room EQ run is taken as the device lost: the screen closes
        shadowOf(rig.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        TuningRig.settle();
        assertTrue(rig.activity.isFinishing());
    }

    @Test
    public void autoOnAndAutoOffStepTheDevice() {
        rig.open();
        DiscreteSelectorBinding autoOn = stepper("Auto on");
        // ON -> HIGH (3 on the device), then back to ON (1) and LOW (2)
        click(autoOn.decreaseButton);
        assertArrayEquals(new byte[]{3}, stored(GattUuids.characteristicAutoOn));
        assertEquals("High", text(stepper("Auto on").valueText));
        assertTrue(rig.hasRow("Turns on with a weak signal."));
        click(stepper("Auto on").increaseButton);
        click(stepper("Auto on").increaseButton);
        assertEquals("Low", text(stepper("Auto on").valueText));
        assertArrayEquals(new byte[]{2}, stored(GattUuids.characteristicAutoOn));

        DiscreteSelectorBinding autoOff = stepper("Auto off");
        // Auto off starts at Off (0). Decrease turns it On (1), and increase turns it back to 0.
        click(autoOff.decreaseButton);
        assertArrayEquals(new byte[]{1}, stored(GattUuids.characteristicAutoOff));
        assertEquals("On", text(stepper("Auto off").valueText));
        click(stepper("Auto off").increaseButton);
        assertArrayEquals(new byte[]{0}, stored(GattUuids.characteristicAutoOff));
    }

    @Test
    public void autoOffWriteRefusedByTheDeviceShowsTheDevicesValue() {
        rig.open();
        rig.sub.onWrite(GattUuids.characteristicAutoOff, new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(StandInSubwoofers.Subwoofer device, UUID uuid, byte[] value) {
                return BluetoothGatt.GATT_FAILURE;
            }
        });
        click(stepper("Auto off").decreaseButton);
        // The attempt is recorded once, yet the stored value stays 0 and the row goes back to
        // "Off". The refused value is undone in the view, not kept.
        assertEquals(1, rig.sub.writesTo(GattUuids.characteristicAutoOff).size());
        assertArrayEquals(new byte[]{0}, stored(GattUuids.characteristicAutoOff));
        assertEquals("Off", text(stepper("Auto off").valueText));
        // Unlike a cancelled room EQ run, a refused write does not close the screen.
        assertFalse(rig.activity.isFinishing());

        // refused with another status (not permitted): undone the same way
        rig.sub.onWrite(GattUuids.characteristicAutoOff, new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(StandInSubwoofers.Subwoofer device, UUID uuid, byte[] value) {
                return BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
            }
        });
        click(stepper("Auto off").decreaseButton);
        // A second recorded write shows the control was back on "Off" after the undo, so the same
        // decrease click was tried again.
        assertEquals(2, rig.sub.writesTo(GattUuids.characteristicAutoOff).size());
        assertArrayEquals(new byte[]{0}, stored(GattUuids.characteristicAutoOff));
        assertEquals("Off", text(stepper("Auto off").valueText));
    }

    @Test
    public void deviceInfoShowsFirmwareSignalMacAndSerial() {
        rig.open();
        SingleTextBinding row = binding(rig.row("DB1 Subwoofer settings"));
        click(row.container);
        assertTrue(rig.current() instanceof DeviceInfoFragment);
        TuningRig.settle();
        // Firmware, signal strength, MAC and serial are each matched as the exact text of some
        // visible row.
        assertTrue(rig.hasRow("1.112"));
        assertTrue(rig.hasRow("-55"));
        assertTrue(rig.hasRow("EC:66:D1:00:00:01"));
        assertTrue(rig.hasRow("0012345"));
        // the signal strength follows the device
        rig.sub.setRssi(-70);
        // the library reads the signal strength every 2.5 s
        for (int i = 0; i < 60 && !rig.hasRow("-70"); i++) {
            TuningRig.settle();
            TuningRig.sleep(100);
        }
        assertTrue(rig.hasRow("-70"));
        // read-only: nothing was written
        assertTrue(rig.sub.writesTo(GattUuids.deviceNameUuid).isEmpty());
    }

    @Test
    public void stereoSettingsUploadTheSpeakersFilterAndSetTheCrossover() {
        // `openStereo` has already settled once; the second settle lets late reads fill the stereo
        // list before it is inspected.
        openStereo();
        TuningRig.settle();
        // first use: only the "in use with" row until a speaker is chosen
        assertFalse(rig.hasRow("Low-pass filter"));

        // the speaker list from metadata; a speaker's filter for this model is uploaded
        click(((ActionItemBinding) binding(rig.row("In use with"))).container);
        assertTrue(rig.current() instanceof InUseWithFragment);
        TuningRig.settle();
        // Choosing this speaker writes 1 to both the active-filter and playing-with
        // characteristics and sends exactly one coefficient packet.
        click(((CheckIconBinding) binding(rig.row("805 D3"))).container);
        assertTrue(rig.current() instanceof StereoSettingsFragment);
        assertArrayEquals(new byte[]{1}, stored(GattUuids.activeFilterUuid));
        assertArrayEquals(new byte[]{1}, stored(GattUuids.playingWithUuid));
        List<byte[]> packets = rig.sub.writesTo(GattUuids.filterCoefficientsUuid);
        assertEquals(1, packets.size());
        byte[] expected = new byte[16];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) i;
        }
        // Only the 16 bytes starting at offset 3 are compared with the sequence 0..15; the first
        // three bytes of the packet are not checked.
        assertArrayEquals(expected, Arrays.copyOfRange(packets.get(0), 3, 3 + 16));
        assertTrue(rig.hasRow("Stand-mount speakers"));
        // With a known speaker chosen, the low-pass row stays hidden and the speaker's category
        // row is shown instead.
        assertFalse(rig.hasRow("Low-pass filter"));

        // "other speakers" clears the filter and brings back low-pass, slope and phase
        click(((ActionItemBinding) binding(rig.row("In use with"))).container);
        // "Other speakers" writes 0 to playing-with, which brings back the manual low-pass, slope
        // and phase rows.
        click(((CheckIconBinding) binding(rig.row("Other speakers"))).container);
        assertArrayEquals(new byte[]{0}, stored(GattUuids.playingWithUuid));
        assertTrue(rig.hasRow("Slope"));
        assertTrue(rig.hasRow("Phase"));
        click(plus("Low-pass filter"));
        // The stored byte is the frequency in hertz, and the row shows the same number as "81 Hz".
        assertArrayEquals(new byte[]{81}, stored(GattUuids.lowPassFrequencyUuid));
        assertTrue(rig.hasRow("81 Hz"));
        click(stepper("Slope").increaseButton);
        click(stepper("Slope").decreaseButton);
        // An increase followed by a decrease counts as two writes; returning to the earlier value
        // is still written.
        assertEquals(2, rig.sub.writesTo(GattUuids.slopeUuid).size());
        click(stepper("Phase").decreaseButton);
        assertArrayEquals(new byte[]{90, 0}, stored(GattUuids.phaseUuid));
        click(((LevelControlBinding) binding(rig.row("Low-pass filter"))).enableSwitch);
        assertArrayEquals(new byte[]{0}, stored(GattUuids.lowPassEnabledUuid));
        TuningRig.settle();
    }

    @Test
    public void lowPassSwitchRefusedByTheDeviceIsNotToggledAgainWhenTheListIsRebuilt() {
        openStereo();
        click(((ActionItemBinding) binding(rig.row("In use with"))).container);
        click(((CheckIconBinding) binding(rig.row("Other speakers"))).container);
        // the device refuses turning low-pass off: it stays on
        rig.sub.onWrite(GattUuids.lowPassEnabledUuid, new StandInSubwoofers.WriteHandler() {
            @Override
            public int onWrite(StandInSubwoofers.Subwoofer device, UUID uuid, byte[] value) {
                return BluetoothGatt.GATT_FAILURE;
            }
        });
        click(((LevelControlBinding) binding(rig.row("Low-pass filter"))).enableSwitch);
        assertEquals(1, rig.sub.writesTo(GattUuids.lowPassEnabledUuid).size());
        assertArrayEquals(new byte[]{1}, stored(GattUuids.lowPassEnabledUuid));

        // writes are accepted again; picking "other speakers" again rebuilds the list
        rig.sub.onWrite(GattUuids.lowPassEnabledUuid, null);
        click(((ActionItemBinding) binding(rig.row("In use with"))).container);
        click(((CheckIconBinding) binding(rig.row("Other speakers"))).container);
        // Picking "Other speakers" again rebuilds the list and binds a new row, which is why the
        // binding is fetched again after it.
        LevelControlBinding lowPass = binding(rig.row("Low-pass filter"));
        TuningRig.settle();
        // the row shows low-pass on, and nothing more was written
        assertTrue(lowPass.enableSwitch.isChecked());
        // A count still at 1 shows that binding the switch to its on state during the rebuild sent
        // no write, even though the view had been toggled off before the refusal.
        assertEquals(1, rig.sub.writesTo(GattUuids.lowPassEnabledUuid).size());
        assertArrayEquals(new byte[]{1}, stored(GattUuids.lowPassEnabledUuid));
    }

    @Test
    public void outOfBoxCardsOpenTheirScreensAndAreMarkedDone() {
        openInputs();
        // Opening the inputs card adds this device's identifier string to a preference set, which
        // is how the card is marked done.
        Set<?> configured = SharedPreferencesHelper.getInstance()
                .get("com.tortenor.sub.PREFERENCE_KEY_CONFIGURED_INPUTS", Set.class);
        assertTrue(configured.contains(new DeviceIdentifierParcel(rig.device.getIdentifier()).toString()));
        // the stereo card: a speaker chosen marks it done
        click(((ButtonCellBinding) binding(rig.row("Stereo settings"))).actionButton);
        click(((ActionItemBinding) binding(rig.row("In use with"))).container);
        click(((CheckIconBinding) binding(rig.row("704 S2"))).container);
        // This speaker stores 2 as the active filter, so choosing a speaker on this screen also
        // marks the stereo card done.
        assertArrayEquals(new byte[]{2}, stored(GattUuids.activeFilterUuid));
        rig.activity.onBackPressed();
        TuningRig.settle();
        assertTrue(rig.current() instanceof InputInfoFragment);
        // back on the inputs screen: the stereo row in place of the card
        assertTrue(rig.row("Stereo settings") != null);
        // A done card comes back as a title/value row with the same text, so the binding type, not
        // the text, tells the two apart.
        assertTrue(binding(rig.row("Stereo settings")) instanceof TitleValueBinding);
        rig.activity.onBackPressed();
        TuningRig.settle();
        // back on the list: the inputs row in place of the card
        assertTrue(rig.current() instanceof AudioTuningFragment);
        assertTrue(binding(rig.row("Inputs")) instanceof TitleValueBinding);

        // the room EQ card opens room EQ
        click(((ButtonCellBinding) binding(rig.row("Start Room EQ"))).actionButton);
        Intent started = shadowOf(rig.activity).getNextStartedActivity();
        assertEquals("com.tortenor.db_subwoofers.roomeq.views.RoomEQActivity",
                started.getComponent().getClassName());
    }

    @Test
    public void backLeavesTheScreensAndReleasesTheDevice() {
        openInputs();
        assertTrue(rig.sub.isConnected());
        rig.activity.onBackPressed();
        TuningRig.settle();
        assertTrue(rig.current() instanceof AudioTuningFragment);
        assertFalse(rig.activity.isFinishing());
        rig.activity.onBackPressed();
        TuningRig.settle();
        assertTrue(rig.activity.isFinishing());
        assertFalse(rig.sub.isConnected());
        assertNull(shadowOf(rig.activity).getNextStartedActivity());
    }
}
