package com.tortenor.db_subwoofers.submanagement.detail.action;

import android.view.View;

import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;

/**
 * Item view model that is bound to an Android View via attachView and detachView.
 */
public interface OutOfBoxView extends ItemViewModel {

    int getTitleResId();

    int getDescriptionResId();

    int getContentDescriptionId();

    void attachView(View view);

    void detachView(View view);

    void release();
}
