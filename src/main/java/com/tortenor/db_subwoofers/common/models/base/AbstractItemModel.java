/*
 * Base list-item view model that holds a typed value alongside the title passed to
 * ObservableViewModel, a content description id, an enabled flag, description text and an optional
 * action listener. Each constructor chains to the next shorter one and adds one or two fields.
 * setValue stores the value and notifies every bound property, and performAction hands the item to
 * the listener when one was given.
 */
package com.tortenor.db_subwoofers.common.models.base;

import com.tortenor.db_subwoofers.common.AppResources;
import com.tortenor.db_subwoofers.common.models.items.ItemActionListener;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.BindingIds;

import java.beans.PropertyChangeListener;

import timber.log.Timber;

/**
 * Left abstract: subclasses supply propertyChange and any remaining item methods. Defaults are
 * contentDescriptionResId 0, disabled, empty description and no listener.
 */
public abstract class AbstractItemModel<T> extends ObservableViewModel implements ItemViewModel, PropertyChangeListener {

    protected T value;

    protected int contentDescriptionResId = 0;

    protected boolean enabled = false;
    protected boolean selected;

    protected String description = "";

    protected ItemActionListener actionCallback;

    public AbstractItemModel(String title) {
        super(title);
    }

    public AbstractItemModel(String title, int contentDescriptionResId) {
        this(title);
        this.contentDescriptionResId = contentDescriptionResId;
    }

    public AbstractItemModel(String title, int contentDescriptionResId, boolean enabled, String description) {
        this(title, contentDescriptionResId);
        this.enabled = enabled;
        this.description = description;
    }

    public AbstractItemModel(String title, int contentDescriptionResId, boolean enabled, String description, ItemActionListener callback) {
        this(title, contentDescriptionResId, enabled, description);
        this.actionCallback = callback;
    }

    public void setValue(T value) {
        this.value = value;
        // Notifies with the _all id, so listeners treat every property as changed, including
        // getValueText and hasValue.
        callbacks.notifyChange(this, BindingIds._all);
    }

    @Override
    public int getContentDescriptionResId() {
        return contentDescriptionResId;
    }

    @Override
    public String getValueText() {
        // Meaningful only when hasValue() is true; with a null value the toString call throws
        // NullPointerException.
        return value.toString();
    }

    @Override
    public boolean hasValue() {
        return value != null;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getIconResId() {
        // Gives every item the same arrow icon unless a subclass overrides it.
        return AppResources.Drawables.icon_mini_arrow;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void performAction() {
        // Logged before the null check, so a call without a listener still appears in the log.
        Timber.d("requesting {%s} execute action for {%s}", this.actionCallback, this);
        // With no listener the action does nothing.
        if( actionCallback !=  null) {
            actionCallback.onAction(this);
        }
    }

    @Override
    public boolean isSwitchedOn() {
        // Always true here; override to report the switch as off.
        return true;
    }

    public T getValue() {
        return value;
    }

}
