package com.tortenor.db_subwoofers.submanagement.detail.action;

import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;

/**
 * Item view model that exposes its filter description and image name as plain strings.
 */
public interface OutOfBoxLabels extends ItemViewModel {

    String getFilterDescription();

    String getImageName();
}
