/*
 * Turns a press-and-hold into repeated clicks: one click on touch down, another after 1000 ms,
 * then one every 300 ms until the finger lifts or the gesture is cancelled. The handler field
 * marks a press in progress. repeatCount, readable through getRepeatCount, counts the clicks
 * within the current press and returns to 0 on release.
 */
package com.tortenor.db_subwoofers.submanagement.customViews;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxView;
import timber.log.Timber;

public class RepeatClickImageView extends AppCompatImageView {

    Handler handler;
    int repeatCount;
    private OutOfBoxView valueChosenListener;

    /**
     * Reposts itself, so clicks continue until removeCallbacks runs on release.
     */
    Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            performClick();
            repeatCount++;
            handler.postDelayed(repeatRunnable, 300);
        }
    };


    public RepeatClickImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (handler != null) {
                            return true;
                        }
                        // The count rises after each click, so listeners see 0 on the first click
                        // of a press, 1 on the second, and so on.
                        performClick();
                        repeatCount++;
                        handler = new Handler();
                        handler.postDelayed(repeatRunnable, 1000);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // The release listener is told on every up or cancel, even when no press
                        // was active.
                        if (valueChosenListener != null) {
                            valueChosenListener.onReleased();
                        }
                        if (handler == null) {
                            return true;
                        }
                        handler.removeCallbacks(repeatRunnable);
                        handler = null;
                        repeatCount = 0;
                        return true;
                    // Other actions, including moves during a press, are not consumed and leave
                    // the repeat running.
                    default:
                        Timber.w("Invalid event passed to RepeatClickImageView");
                        return false;
                }
            }
        });
    }


    public int getRepeatCount() {
        return this.repeatCount;
    }

    public void setOnValueChosenListener(OutOfBoxView valueChosenListener) {
        this.valueChosenListener = valueChosenListener;
    }
}
