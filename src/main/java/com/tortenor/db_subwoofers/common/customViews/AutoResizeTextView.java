/*
 * Turns on AppCompat's uniform text auto-sizing with the library's default limits, so the text
 * size scales to fit the view's bounds.
 */
package com.tortenor.db_subwoofers.common.customViews;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view whose text shrinks to fit its bounds.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Passes null attributes on, so both constructors reach the auto-size setup.
     */
    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
