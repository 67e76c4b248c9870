/*
 * Shows an ItemViewModel as a title and value pair with a content description on the container.
 * setItem() registers the item at observer slot 0 and ORs in 0x1; a field-0 change on the item
 * does the same through onFieldChange; invalidateAll() resets the flags to 0x2. executeBindings()
 * clears the flags under the lock, rewrites both texts and the description for either bit, and
 * sets fonts only for 0x2.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;

public class PairBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    private static final SparseIntArray viewIds = null;
    private final TextView primary;
    private final TextView secondary;
    private final RelativeLayout container;
    private ItemViewModel item;
    /**
     * The -1 start is overwritten with 0x2 by the constructor's invalidateAll(), so the first pass
     * is a font pass.
     */
    private long dirtyFlags = -1;

    public PairBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        // Three slots: container root at 0, primary at 1, secondary at 2; all are tag-bound, so
        // each tag is cleared.
        final Object[] bindings = mapBindings(component, root, 3, includes, viewIds);
        container = (RelativeLayout) bindings[0];
        container.setTag(null);
        primary = (TextView) bindings[1];
        primary.setTag(null);
        secondary = (TextView) bindings[2];
        secondary.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Field id 0 alone marks the item dirty; other ids return false and trigger no rebind.
     */
    private boolean onChangeItem(ItemViewModel item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BindingIds.item:
                setItem((ItemViewModel) variable);
                return true;
        }
        return false;
    }

    public void setItem(ItemViewModel item) {
        // Rebinds the slot-0 listener to the new item before storing it.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean dirty = true;
        switch (localFieldId) {
            case 0:
                dirty = onChangeItem((ItemViewModel) object, fieldId);
                break;
            default:
                return false;
        }
        return dirty;
    }

    @Override protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Zeroing inside the lock keeps a flag raised during this pass for the next one.
            this.dirtyFlags = 0;
        }
        ItemViewModel item = this.item;
        String itemTitle = null;
        String itemValueText = null;
        int itemContentDescriptionResId = 0;
        // The font bit is part of 0x3, so the first pass writes the texts and the content description, as null
        // and 0 if no item is set.
        long dirty = dirtyFlags & 0x3;
        if (dirty != 0) {
            if (item != null) {
                itemContentDescriptionResId = item.getContentDescriptionResId();
                itemTitle = item.getTitle();
                itemValueText = item.getValueText();
            }
        }
        if (dirty != 0) {
            // primary receives getTitle() and secondary getValueText(); the description goes on
            // the container root.
            ViewUtils.setContentDescriptionRes(this.container, itemContentDescriptionResId);
            TextViewBindingAdapter.setText(this.primary, itemTitle);
            TextViewBindingAdapter.setText(this.secondary, itemValueText);
        }
        // Both texts get the same font, and only when invalidateAll() has set 0x2.
        if ((dirtyFlags & 0x2) != 0) {
            ViewUtils.setTextFont(this.primary, "Helvetica-Medium");
            ViewUtils.setTextFont(this.secondary, "Helvetica-Medium");
        }
    }

    @Override public boolean hasPendingBindings() {
        synchronized (this) {
            // A 0x2 left by invalidateAll() is pending until the next pass clears it.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwriting a pending 0x1 loses nothing, because 0x2 also satisfies the 0x3 mask.
            dirtyFlags = 0x2;
        }
        requestRebind();
    }
}
