package com.tortenor.db_subwoofers.submanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortenor.db_subwoofers.AppRig;
import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.core.views.SubwooferListActivity;
import com.tortenor.db_subwoofers.submanagement.views.AudioTuningActivity;
import com.tortenor.devicelibrary.Device;
import com.tortenor.standin.StandInSubwoofers;
import com.tortenor.standin.StandInSubwoofers.Subwoofer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The audio tuning screens as the app joins them: the Application (SubCore, started afresh for each
 * test by AppRig) has set up the device library, the home screen lists a stand-in subwoofer, and
 * its row's audio-tuning button starts AudioTuningActivity.
 */
final class TuningRig {
    final Application app = RuntimeEnvironment.getApplication();
    final Subwoofer sub;
    final Device device;
    final ActivityController<SubwooferListActivity> home;
    ActivityController<AudioTuningActivity> controller;
    AudioTuningActivity activity;

    TuningRig() {
        AppRig.freshStart();
        sub = StandInSubwoofers.install().get(0);
        // the home screen starts the app's device manager; its row of the stand-in has the
        // audio-tuning button
        home = Robolectric.buildActivity(SubwooferListActivity.class).setup();
        settle();
        device = AppRig.discovered(sub);
    }

    /**
     * Presses the audio-tuning button of the stand-in's row on the home screen and starts the
     * activity it asks for, then waits until the settings list is shown.
     */
    TuningRig open() {
        View listView = home.get().getSupportFragmentManager()
                .findFragmentByTag("subwoofer_list_fragment").getView();
        RecyclerView rows = find(listView, RecyclerView.class);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 8000);
        View button = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (hasText(row, sub.getName())) {
                button = row.findViewById(R.id.button_audio_tuning);
            }
        }
        assertNotNull("no audio-tuning button on the stand-in's row", button);
        click(button);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(AudioTuningActivity.class.getName(), intent.getComponent().getClassName());
        // as on a phone, the home screen is paused and stopped beneath the started one
        home.pause().stop();
        controller = Robolectric.buildActivity(AudioTuningActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return this;
    }

    /** Runs the main looper (GATT answers, posted rebinds, frames) until nothing is left. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
    }

    /** The list of the screen on top. */
    RecyclerView list() {
        View root = current().getView();
        assertNotNull(root);
        RecyclerView list = find(root, RecyclerView.class);
        assertNotNull(list);
        return list;
    }

    /** The progress indicator of the screen on top. */
    View progress() {
        return current().getView().findViewById(R.id.progress_indicator);
    }

    /** The row of the list on top that shows the given text somewhere. */
    View row(String text) {
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (hasText(child, text)) {
                return child;
            }
        }
        fail("no row shows \"" + text + "\"");
        return null;
    }

    boolean hasRow(String text) {
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T binding(View row) {
        return (T) DataBindingUtil.getBinding(row);
    }

    /** Clicks a view and lets the app and the stand-in answer. */
    static void click(View view) {
        view.performClick();
        settle();
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
