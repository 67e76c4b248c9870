/*
 * Linear layout manager for the subwoofer list that can lock vertical scrolling on demand and
 * logs, rather than throws, an IndexOutOfBoundsException raised during layout.
 */
package com.tortenor.db_subwoofers.core.views.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import timber.log.Timber;

public class SubwooferListLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public SubwooferListLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // If the base layout throws, the pass ends early and the list keeps whatever state it
            // had until the next layout.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Layout inconsistencies are logged instead of crashing the list
            Timber.e("SubwooferListLayoutManager caught IndexOutOfBoundsException in OnLayoutChildren. Message: %s stackTrace: %s", e.getMessage(), Log.getStackTraceString(e));
        }
    }

    public void setScrollEnabled(boolean shouldEnabled) {
        scrollEnabled = shouldEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Scrolling needs both this flag, which starts true, and the base manager's own check.
        return scrollEnabled && super.canScrollVertically();
    }
}
