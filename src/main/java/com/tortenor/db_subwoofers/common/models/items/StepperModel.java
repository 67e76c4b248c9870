package com.tortenor.db_subwoofers.common.models.items;

/**
 * Step model with bounds; the interface does not itself tie increment or decrement to them.
 */
public interface StepperModel extends ItemViewModel {
    void increment();

    void decrement();

    int getMinCount();

    int getMaxCount();
}
