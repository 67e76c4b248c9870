package com.tortenor.db_subwoofers.common.models.items;

/**
 * Interface for models that can have countable content
 */
public interface CountProvider extends ItemViewModel {
    /**
     * Count of the model's countable content; the interface sets no range.
     */
    int getCount();
}
