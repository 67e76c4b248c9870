/*
 * Heading text that can mark itself as the current one: setCurrent(true) shows an underline
 * drawable below the text in a medium-weight font, and setCurrent(false) clears every compound
 * drawable and returns to the regular font. The constructors only pass through to the text view.
 */
package com.tortenor.db_subwoofers.submanagement.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.submanagement.AppResources;

public class SelectableHeading extends AppCompatTextView {
    public SelectableHeading(Context context) {
        super(context);
    }

    public SelectableHeading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectableHeading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCurrent(boolean current) {
        String font = "Helvetica";
        if(current) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, AppResources.DrawableResources.heading_underline);
            font = "Helvetica-Medium";
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }

        ViewUtils.setTextFont(this, font);
    }
}
