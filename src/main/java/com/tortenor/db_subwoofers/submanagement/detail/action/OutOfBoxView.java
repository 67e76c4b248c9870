package com.tortenor.db_subwoofers.submanagement.detail.action;

import android.view.View;

import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;

/**
 * Item view model for a bounded level that views step through increase and decrease.
 */
public interface OutOfBoxView extends ItemViewModel {

    int getMaxValue();

    int getMinValue();

    int getCurrentValue();

    void increase(View view);

    void decrease(View view);

    void onReleased();
}
