/*
 * Edit text that ignores every text watcher after the first one passed to setTextChangedListener,
 * so repeated setup cannot stack duplicate listeners.
 */
package com.tortenor.db_subwoofers.core.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * An edit text that attaches at most one text watcher through {@link #setTextChangedListener}.
 */
public class LimitedEditText extends AppCompatEditText {

    /**
     * Flips to true on the first setTextChangedListener call and never resets; watchers added
     * directly through addTextChangedListener are not counted.
     */
    private boolean textWatcherAttached = false;

    public LimitedEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextChangedListener(final TextWatcher textWatcher) {
        if (!this.textWatcherAttached) {
            this.addTextChangedListener(textWatcher);
            this.textWatcherAttached = true;
        }
    }
}
