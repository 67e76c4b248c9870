package com.tortenor.db_subwoofers.common.models.items;

/**
 * Interface for models that describe their current state with a string resource
 */
public interface CountProvider extends ItemViewModel {
    /**
     * String resource id describing the current state, shown as the item's title text.
     */
    int getDescriptionResId();
}
