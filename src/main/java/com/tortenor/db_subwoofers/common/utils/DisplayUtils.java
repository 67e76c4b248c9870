/*
 * Converts dp and sp sizes to pixels using the display metrics of the given context's resources.
 */
package com.tortenor.db_subwoofers.common.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent and scaled sizes to pixels for the current screen.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest whole pixel; 10 dp at density 2.625 gives 26.25, returned as 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static float spToPx(float sp, Context context) {
        // Left unrounded; an sp size also follows the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
