/*
 * Shows a back-icon toolbar over a RecyclerView and an action icon, and switches between the list
 * and the icon on whether a CrossoverSettingsViewModel reports its data ready. setItem observes
 * the model at local slot 1 and sets bit 0x2; the included toolbar binding is slot 0 and sets bit
 * 0x1. executeBindings reads isDataReady once, sets both visibilities, hands the model to the
 * toolbar, and then runs the toolbar's pending bindings. invalidateAll sets bit 0x4 and also
 * invalidates the toolbar.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarTitleBinding;
import com.tortenor.db_subwoofers.submanagement.viewmodels.CrossoverSettingsViewModel;

public class SubwooferListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    private CrossoverSettingsViewModel item;
    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with 0x4.
     */
    private long dirtyFlags = -1L;
    private final RelativeLayout rootLayout;
    public final ImageView actionIcon;
    public final RecyclerView itemList;
    public final ToolbarTitleBinding toolbarBinding;

    public SubwooferListBinding(DataBindingComponent bindingComponent, View root) {
        // Two observed slots: 0 for the toolbar binding and 1 for the item.
        super(bindingComponent, root, 2);

        Object[] views = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);

        rootLayout = (RelativeLayout) views[0];
        rootLayout.setTag(null);

        actionIcon = (ImageView) views[1];
        actionIcon.setTag(null);

        itemList = (RecyclerView) views[2];
        itemList.setTag(null);
        toolbarBinding = (ToolbarTitleBinding) views[3];
        setContainedBinding(toolbarBinding);
        setRootTag(root);
        invalidateAll();
    }

    static {
        // Declares the toolbar_back_icon include inside the root at slot 0, bound into view slot
        // 3.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[] {"toolbar_back_icon"}, new int[] {3}, new int[] {R.layout.toolbar_back_icon});
        sViewsWithIds = null;

    }

    private boolean onChangeToolbar(ToolbarTitleBinding toolbar, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only field id 0 marks the item dirty; other ids return false and request no rebind.
     */
    private boolean onChangeItem(CrossoverSettingsViewModel item, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((ToolbarTitleBinding) object, fieldId);
            case 1 :
                return onChangeItem((CrossoverSettingsViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are taken and cleared under the lock, so changes during this pass schedule another
        // one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int itemListVisibility = 0;
        CrossoverSettingsViewModel item = this.item;
        int actionIconVisibility = 0;
        boolean viewModelIsDataReady = false;

        // Bit 0x2 or 0x4. A null item leaves viewModelIsDataReady false, so it counts as not
        // ready.
        if ((dirtyFlags & 0x6L) != 0) {
                if (item != null) {
                    viewModelIsDataReady = item.isDataReady();
                }
            if((dirtyFlags & 0x6L) != 0) {
                if(viewModelIsDataReady) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
            }
                // Example: when ready, the list is shown (0) and the icon is hidden (8); when not
                // ready, including with a null item, it is the other way round, so exactly one of
                // the two is visible.
                if(viewModelIsDataReady) {
                    itemListVisibility = 0;
                }
                else {
                    itemListVisibility = 8;
                }
                if(viewModelIsDataReady) {
                    actionIconVisibility = 8;
                }
                else {
                    actionIconVisibility = 0;
                }
        }

        if ((dirtyFlags & 0x6L) != 0) {
            this.actionIcon.setVisibility(actionIconVisibility);
            this.itemList.setVisibility(itemListVisibility);

            // The toolbar gets the same model, and only when the item or a full rebind is pending.
            this.toolbarBinding.setViewModel(item);
        }
        // Runs after the toolbar's model has been set, so the toolbar applies it in this same
        // pass.
        executeBindingsOn(toolbarBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the child toolbar also counts as pending here.
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BindingIds.item:
                setItem((CrossoverSettingsViewModel) variable);
                return true;
        }
        return false;
    }

    public void setItem(CrossoverSettingsViewModel item) {
        // Slot 1 matches the onFieldChange case that routes to onChangeItem.
        updateRegistration(1, item);
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns the bits instead of OR-ing them; 0x4 alone makes executeBindings
            // rewrite both visibilities and the toolbar model.
            dirtyFlags = 0x4L;
        }
        // Marks the toolbar fully dirty too, so its views are rewritten on the next pass.
        toolbarBinding.invalidateAll();

        requestRebind();
    }

}
