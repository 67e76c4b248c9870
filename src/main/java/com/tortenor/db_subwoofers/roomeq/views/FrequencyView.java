/*
 * Draws a horizontal frequency axis with grid lines every 10 units from minFrequency to
 * maxFrequency, plus a vertical line and a bold number for each given frequency. setFrequencies
 * and setFrequencyRange only store input and invalidate. onDraw then draws the grid, baseline,
 * markers and labels in that order, and draws nothing until frequencies is set. drawMarkers
 * rebuilds the shared markers list on each pass, raising markers that land near earlier ones.
 * drawMarkerLabels and both overlap checks then read that list.
 */
package com.tortenor.db_subwoofers.roomeq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.tortenor.db_subwoofers.common.utils.DisplayUtils;
import com.tortenor.db_subwoofers.roomeq.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class FrequencyView extends View {

    private final int gridColor;
    private final int axisColor;
    /**
     * The three offsets are measured up from the bottom padding: the baseline sits 18dp up, full
     * grid lines reach 34dp and unshifted markers reach 50dp.
     */
    private final int baselineOffset;
    private final int gridHeight;
    private final int markerBottomOffset;
    /**
     * Holds the positions from the latest drawMarkers pass only; it is cleared at the start of
     * each pass.
     */
    private final List<Marker> markers;

    private Paint axisPaint;
    private Paint gridPaint;
    private Paint markerLabelPaint;

    private Set<Integer> frequencies;
    private int minFrequency;
    private int maxFrequency;
    /**
     * Derived in setFrequencies. When true, every grid line is full height and labelled.
     */
    private boolean showAllTicks;

    public FrequencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridColor = ContextCompat.getColor(context, R.color.C3);
        axisColor = ContextCompat.getColor(context, R.color.C5);
        baselineOffset = DisplayUtils.dpToPx(18, context);
        gridHeight = DisplayUtils.dpToPx(34, context);
        markerBottomOffset = DisplayUtils.dpToPx(50, context);
        markers = new ArrayList<>();
        initPaints();
    }

    private void initPaints() {
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(axisColor);
        // Stroke width is in raw pixels, unlike the sp text sizes.
        axisPaint.setStrokeWidth(4);
        axisPaint.setTextSize(DisplayUtils.spToPx(10.0F, getContext()));
        axisPaint.setTextAlign(Paint.Align.CENTER);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(4);
        markerLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerLabelPaint.setColor(axisColor);
        markerLabelPaint.setTextSize(DisplayUtils.spToPx(14.0F, getContext()));
        markerLabelPaint.setTextAlign(Paint.Align.CENTER);
        markerLabelPaint.setFakeBoldText(true);
    }

    private void drawBaseline(Canvas canvas) {
        // This y equals the lower end of every grid and marker line, so all of them start on the
        // baseline.
        canvas.drawLine(
                getPaddingStart(),
                getHeight() - getPaddingBottom() - baselineOffset,
                getWidth() - getPaddingEnd(),
                getHeight() - getPaddingBottom() - baselineOffset,
                axisPaint);
    }

    /**
     * Checks only the markers already placed in this pass. A marker counts as a hit if it lies
     * within 28dp on either side, ends included; at 2x density x=100 tests [44,156].
     */
    private boolean isLabelCollision(float x) {
        float markerWidth = DisplayUtils.dpToPx(28, getContext());
        float labelRight = x + markerWidth;
        float labelLeft = x - markerWidth;
        for (Marker marker : markers) {
            float markerX = marker.getX();
            if (markerX >= labelLeft && markerX <= labelRight) return true;
        }
        return false;
    }

    private void drawGrid(Canvas canvas) {
        // Integer division drops any remainder. With min 20 and max 120 there are 10 ticks and 11
        // lines, 100px apart on a 1000px content width. A range of 95 gives 9 ticks across the
        // full width, with the last one labelled min+90.
        int frequencyRange = (maxFrequency - minFrequency);
        int ticks = (frequencyRange / 10);
        float tickDistance = ((float) (getWidth() - getPaddingStart() - getPaddingEnd())) / ticks;

        for (int tick = 0; tick <= ticks; tick++) {
            double realGridHeight;
            boolean drawTick;

            // Even ticks, or every tick when showAllTicks is set, are full height and labelled;
            // odd ticks are otherwise drawn at 75% height with no label.
            if (showAllTicks || (tick % 2 == 0)) {
                // This is the y of the line's upper end, so a smaller value draws a taller line.
                realGridHeight = ((getHeight() - getPaddingBottom()) - gridHeight);
                drawTick = true;
            } else {
                realGridHeight = ((getHeight() - getPaddingBottom()) - (gridHeight * 0.75));
                drawTick = false;
            }

            canvas.drawLine(
                    (tick * tickDistance) + getPaddingStart(),
                    getHeight() - getPaddingBottom() - baselineOffset,
                    (tick * tickDistance) + getPaddingStart(),
                    (float) realGridHeight,
                    gridPaint);

            //    Only full-height ticks get a label
            if (drawTick) {
                //    Labels at either end of the axis are aligned to stay inside the view

                if (tick == 0) {
                    // axisPaint keeps the last alignment it was given, so each labelled tick sets
                    // it again.
                    axisPaint.setTextAlign(Paint.Align.LEFT);
                } else if (tick == ticks) {
                    axisPaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    axisPaint.setTextAlign(Paint.Align.CENTER);
                }

                // With min 20, tick 3 is labelled "50".
                String baseLabel = String.valueOf(minFrequency + (tick * 10));
                canvas.drawText(baseLabel,
                        (tick * tickDistance) + getPaddingStart(),
                        getHeight() - getPaddingBottom(),
                        axisPaint);
            }
        }
    }

    /**
     * Looks only to the right and excludes an equal x, so the marker at x does not match itself.
     */
    private boolean isOverlappingNext(float x) {
        float markerWidth = DisplayUtils.dpToPx(28, getContext());
        float rightLimit = x + markerWidth;
        for (Marker marker : markers) {
            float markerX = marker.getX();
            if (markerX > x && markerX < rightLimit) return true;
        }
        return false;
    }

    private void drawMarkers(Canvas canvas) {
        markers.clear();
        int frequencyRange = (maxFrequency - minFrequency);
        // Pixels per frequency unit. With a 1000px content width and range 100 this is 10, so
        // frequency 45 with min 20 lands 250px past the start padding.
        float xScale = (float) (getWidth() - getPaddingStart() - getPaddingEnd()) / frequencyRange;
        // Grows by 20 after each collision in the pass, so successive colliding markers are raised
        // 20, 40, 60dp and so on, even when they sit in different clusters.
        int labelOffset = 20;
        // setFrequencies takes a TreeSet, so markers are placed in ascending order and each
        // collision check sees only markers to its left.
        for (int y : frequencies) {
            float realX = getPaddingStart() + ((y - minFrequency) * xScale);
            float realY = getHeight() - getPaddingBottom() - markerBottomOffset;
            if (isLabelCollision(realX)) {
                //    Marker has been shifted upwards
                realY -= DisplayUtils.dpToPx(labelOffset, getContext());
                labelOffset += 20;
            }
            // Added after the collision check, so a marker is never compared with itself.
            markers.add(new Marker(realX, realY, y));
            canvas.drawLine(
                    realX,
                    (getHeight() - getPaddingBottom() - baselineOffset),
                    realX,
                    realY,
                    axisPaint
            );
        }
    }

    private void drawMarkerLabels(Canvas canvas) {
        for (Marker marker : markers) {
            // The label sits 4dp above the top of its marker line.
            float labelHeight = marker.getY() - DisplayUtils.dpToPx(4, getContext());
            float labelX = marker.getX();
            // Right alignment ends the text at the line when a neighbour is within 28dp to the
            // right, instead of centring it over that neighbour.
            markerLabelPaint.setTextAlign(isOverlappingNext(labelX) ? Paint.Align.RIGHT : Paint.Align.CENTER);
            canvas.drawText(
                    String.valueOf(marker.getFrequency()),
                    labelX, labelHeight, markerLabelPaint
            );
        }
    }

    /**
     * Set the frequency range for the x axis
     * <p>
     * NOTE this will run on an invalidation
     *
     * @param minFrequency min frequency value
     * @param maxFrequency max frequency value
     */
    public void setFrequencyRange(int minFrequency, int maxFrequency) {
        // Nothing is checked here; drawGrid needs the range to be at least 10 for a nonzero tick
        // count, and drawMarkers divides by the range.
        this.minFrequency = minFrequency;
        this.maxFrequency = maxFrequency;
        invalidate();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // frequencies is null until setFrequencies runs, so not even the grid is drawn before
        // then.
        if (frequencies != null) {
            drawGrid(canvas);
            drawBaseline(canvas);
            drawMarkers(canvas);
            drawMarkerLabels(canvas);
        }
    }

    /**
     * Set chart entries, this will run on an invalidation
     *
     * @param frequencies sorted list of frequencies to plot
     */
    public void setFrequencies(TreeSet<Integer> frequencies) {
        this.frequencies = frequencies;
        // isEmpty is tested first because first() and last() throw on an empty TreeSet. {30, 80,
        // 120} spans 90, so every tick is shown; {20, 200} spans 180, so ticks alternate.
        showAllTicks = frequencies.isEmpty() || ((frequencies.last() - frequencies.first()) < 100);
        invalidate();
        requestLayout();
    }

    /**
     * Records where a marker line was drawn and its frequency, for the label pass and both overlap
     * checks.
     */
    private class Marker {
        float x;
        float y;
        int frequency;

        Marker(float x, float y, int frequency) {
            this.x = x;
            this.y = y;
            this.frequency = frequency;
        }

        float getX() {
            return this.x;
        }

        float getY() {
            return this.y;
        }

        int getFrequency() {
            return this.frequency;
        }
    }
}
