/*
 * Row state read by bindings (title, view type, value text, description, icon, enabled and switch
 * state) plus expand, collapse, refresh and performAction; extending Observable lets bindings
 * follow changes.
 */
package com.tortenor.db_subwoofers.common.models.items;

import android.databinding.Observable;

public interface ItemViewModel extends Observable {
    String getTitle();
    int getViewType();

    int getContentDescriptionResId();

    String getValueText();
    boolean hasValue();

    void expand();
    void collapse();

    String getDescription();

    int getIconResId();

    boolean isEnabled();

    void performAction();

    boolean isSwitchedOn();

    void refresh();
}
