package com.tortenor.db_subwoofers.common.models.items;

/**
 * Listens to item actions
 */
public interface ItemActionListener {
    /**
     * AbstractItemModel.performAction passes itself here when a listener is set.
     */
    void onAction(ItemViewModel itemViewModel);
}
