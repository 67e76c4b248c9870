/*
 * Draws a level indicator: a foreground bar one cell wide that slides along a background view to
 * match where a bound item's current value falls between its minimum and maximum.
 * setRangedInfoItem binds the item and draws right away if the item already has a value. It also
 * registers a change callback, so updateForeground recomputes the bar's width and position on
 * every later change.
 */
package com.tortenor.db_subwoofers.submanagement.customViews;

import android.content.Context;
import android.databinding.Observable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortenor.db_subwoofers.common.utils.DisplayUtils;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxView;

public class LevelSlider extends RelativeLayout {
    private OutOfBoxView rangedInfoItem;
    private View backgroundView;
    private View foregroundView;
    /**
     * Lower bound on the cell width in pixels, set from 16 dp in setupView.
     */
    private float minWidth;
    /**
     * Width and x last applied to the foreground; new values are compared with these so the view
     * is only changed when one of them differs.
     */
    private float foregroundWidth;
    private float foregroundX;

    private int clamp(int val, int min, int max) {
        if (val < min) {
            return min;
        }
        if (val > max) {
            return max;
        }
        return val;
    }

    private void updateForeground() {
        int min = rangedInfoItem.getMinValue();
        int max = rangedInfoItem.getMaxValue();
        int currentLevel = rangedInfoItem.getCurrentValue();

        currentLevel = clamp(currentLevel, min, max);

        // Levels are counted inclusively: min 0 and max 10 give 11 cells, so a 330 px background
        // gives 30 px cells.
        int range = max - min + 1;
        // Read from the layout params, so the background needs an explicit pixel width here.
        float backgroundWidth = backgroundView.getLayoutParams().width;
        float cellWidth = backgroundWidth / range;

        if (cellWidth < minWidth) {
            cellWidth = minWidth;
        }

        // Spacing between cell starts, chosen so the top level ends flush with the background's
        // right edge: (330 - 30) / 10 = 30 px, and level 10 sits at x 300. If the cell was widened
        // to minWidth, the step shrinks instead.
        float divisionWidth = (backgroundWidth - cellWidth) / (range-1);
        float translationX = (currentLevel-min) * divisionWidth;

        if (differs(cellWidth, foregroundWidth) || differs(translationX, foregroundX)) {
            //set and apply values
            foregroundWidth = cellWidth;
            foregroundX = translationX;
            foregroundView.getLayoutParams().width = (int)cellWidth;
            foregroundView.setX(translationX);
        }
    }

    private boolean differs(float x1, float x2) {
        return x1<x2 || x1>x2; // inequality check that avoids comparing floats with !=
    }

    public LevelSlider(Context context) {
        super(context);
        setupView(context);
    }

    public LevelSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }


    private void setupView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(AppResources.LayoutResources.control_level_slider,
                this);

        backgroundView = rootView.findViewById(AppResources.IdResources.level_slider_background);
        foregroundView = rootView.findViewById(AppResources.IdResources.level_slider_foreground);

        minWidth = DisplayUtils.dpToPx(16, context);
    }

    public void setRangedInfoItem(OutOfBoxView rangedInfoItem) {
        this.rangedInfoItem = rangedInfoItem;

        if (this.rangedInfoItem.hasValue()) {
            updateForeground();
        }

        this.rangedInfoItem.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                updateForeground();
            }
        });
    }
}
