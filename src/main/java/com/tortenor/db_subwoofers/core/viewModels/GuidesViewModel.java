/*
 * Builds one GuideViewModel per guide node and stores them in the order given by each node's order
 * attribute. It then tells the listener the list is ready; all of this happens inside the
 * constructor, before it returns.
 */
package com.tortenor.db_subwoofers.core.viewModels;

import android.content.Context;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.GuideMetadata;
import com.tortenor.db_subwoofers.common.utils.RoomEqMetadata;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.metadata.ConfigNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * View model holding the child view models for the guides.
 */

public final class GuidesViewModel extends ObservableViewModel {
    private final List<GuideViewModel> guides = new ArrayList<>();
    private final OnGuidesLoadedListener listener;
    private final RoomEqMetadata settings;

    public GuidesViewModel(final String identifier,
            final Context context,
            final GuideMetadata guideMetadata,
            final OnGuidesLoadedListener listener,
            final RoomEqMetadata settings,
            final AnalyticsManager analyticsManager) {
        super(identifier);
        this.listener = listener;
        // Assigned before loadGuides runs, since each child guide receives it.
        this.settings = settings;
        loadGuides(guideMetadata.getGuides(), context, analyticsManager);
    }

    private void loadGuides(final List<ConfigNode> guides,
            final Context context,
            final AnalyticsManager analyticsManager) {
        // A null list leaves guides empty, and the listener is never called.
        if (guides == null) {
            return;
        }
        // Place each guide at the position given by its order attribute.
        final GuideViewModel[] guideViewModels = new GuideViewModel[guides.size()];
        for (final ConfigNode node : guides) {
            // Order values must be distinct integers from 0 to size - 1. A non-number throws
            // NumberFormatException, a value out of range throws ArrayIndexOutOfBoundsException,
            // and a duplicate leaves a null slot. Example: orders 1 and 0 put the second node
            // first.
            guideViewModels[Integer.parseInt(node.getAttribute("order"))] =
                    new GuideViewModel(node, context, settings, analyticsManager);
        }

        this.guides.addAll(Arrays.asList(guideViewModels));
        listener.onGuidesLoaded();
    }

    public List<GuideViewModel> getGuides() {
        // Returns the live backing list, not a copy.
        return guides;
    }

    public interface OnGuidesLoadedListener {
        void onGuidesLoaded();
    }
}
