/*
 * Base for list view models that hold an ordered list of items and report when all of them have
 * values. Subclasses fill infoItems in their constructor and call checkItemsReady(true), which
 * attaches itemReadyListener to each item without a value. That listener detaches itself on the
 * item's first change and recounts with checkItemsReady(false). Every count stores the result and
 * notifies bindings, and the first all-ready result calls the DataReadyListener and then drops it.
 */
package com.tortenor.db_subwoofers.submanagement.viewmodels;

import android.databinding.Observable;

import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.BindingIds;
import com.tortenor.db_subwoofers.submanagement.settings.adapter.InfoItemAdapter;
import com.tortenor.db_subwoofers.submanagement.detail.toggle.OutOfBoxFeature;

import java.util.ArrayList;
import java.util.List;
import timber.log.Timber;

public abstract class InfoItemsViewModel extends ObservableViewModel {

    protected boolean ready;
    protected List<ItemViewModel> infoItems;
    protected InfoItemAdapter infoCallback;
    private DataReadyListener readyListener;
    /**
     * Detaching before the recount means each pending item triggers at most one recheck, and
     * passing false keeps the recount from attaching new callbacks.
     */
    Observable.OnPropertyChangedCallback itemReadyListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            sender.removeOnPropertyChangedCallback(itemReadyListener);
            checkItemsReady(false);
        }
    };

    protected InfoItemsViewModel(String name, DataReadyListener readyListener) {
        super(name);
        this.readyListener = readyListener;
        infoItems = new ArrayList<>();
    }

    public List<ItemViewModel> getInfoItems() {
        return infoItems;
    }

    public boolean isDataReady() {
        return ready;
    }

    /**
     * Returns the first OutOfBoxFeature of the given type, or null when there is none.
     */
    OutOfBoxFeature findOutOfBoxItem(OutOfBoxFeature.OutOfBoxType oobType) {
        if (infoItems == null) {
            Timber.d("%s No OOB view model found for %s", getClass().getSimpleName(), oobType);
            return null;
        }
        OutOfBoxFeature viewModel;
        for (ItemViewModel item : infoItems) {
            if (item instanceof OutOfBoxFeature) {
                viewModel = (OutOfBoxFeature) item;
                if (viewModel.getType() == oobType) {
                    return viewModel;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing before readiness; iterating a copy means a refresh that alters infoItems cannot
     * throw ConcurrentModificationException mid-loop.
     */
    public void reload() {
        if (!ready) {
            return;
        }

        List<ItemViewModel> infoItemsCopy = new ArrayList<>(infoItems);
        for (ItemViewModel infoItem : infoItemsCopy) {
            infoItem.refresh();
        }
    }

    public void activateItems() {
        for (ItemViewModel infoItem : infoItems) {
            infoItem.expand();
        }
    }

    public void deactivateItems() {
        for (ItemViewModel infoItem : infoItems) {
            infoItem.collapse();
        }
    }

    public void setInfoCallback(InfoItemAdapter infoItemAdapter) {
        infoCallback = infoItemAdapter;
    }

    /**
     * Bindings are notified of all properties on every call, whether ready is true or false.
     */
    protected void updateDataReady(boolean ready) {
        this.ready = ready;
        callbacks.notifyChange(this, BindingIds._all);
        if (ready) {
            readyListener.onDataReady();
            readyListener = null; //call only once!
        }
    }

    protected void checkItemsReady(boolean setNotify) {
        int count = 0;
        boolean allReady = true;
        // Counts items with a value for the log line; allReady turns false at the first item
        // without one. With four items of which three have values, the log reads 3 of 4 and ready
        // stays false.
        for(ItemViewModel item: infoItems) {
            if(item.hasValue()) {
                ++count;
            } else {
                if(setNotify) {
                    item.addOnPropertyChangedCallback(itemReadyListener);
                }
                allReady = false;
            }

            Timber.d("%s %s %s", getClass().getSimpleName(), item.getTitle(), item.hasValue());
        }

        Timber.d("%s [%d] of [%d] info items ready allDataReady: %b", getClass().getSimpleName(), count, infoItems.size(), allReady);
        updateDataReady(allReady);
    }

    public interface DataReadyListener {
        void onDataReady();
    }
}
