package com.tortenor.db_subwoofers.common.models.items;

/**
 * Step model over positions 1 to getPositionCount(); getCurrentPosition() is the current one, counted
 * from 1. The interface does not itself tie increment or decrement to these bounds.
 */
public interface StepperModel extends ItemViewModel {
    void increment();

    void decrement();

    int getPositionCount();

    int getCurrentPosition();
}
