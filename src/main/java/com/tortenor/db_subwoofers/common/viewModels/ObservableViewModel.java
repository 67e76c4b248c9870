/*
 * Holds one text value that bound views read through getTitle; setText stores it and notifies
 * every registered callback with BindingIds._all instead of a property-specific id.
 */
package com.tortenor.db_subwoofers.common.viewModels;

import android.databinding.Observable;
import android.databinding.PropertyChangeRegistry;

import com.tortenor.db_subwoofers.core.BindingIds;

public class ObservableViewModel implements Observable {

    /**
     * Subclasses that assign text directly bypass setText, so no callback is notified.
     */
    protected String text;

    public ObservableViewModel(String text) {
        this.text = text;
    }

    protected final PropertyChangeRegistry callbacks = new PropertyChangeRegistry();
    @Override
    public void addOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.add(callback);
    }

    public void setText(String text) {
        this.text = text;
        callbacks.notifyChange(this, BindingIds._all);

    }

    @Override
    public void removeOnPropertyChangedCallback(Observable.OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    public String getTitle() {
        return text;
    }

}
