/*
 * Observes one ItemViewModel through listener slot 0 and writes it into a label and its
 * RelativeLayout. setItem() and field-0 changes on the item mark it dirty and request a rebind,
 * while invalidateAll() replaces every flag with the font bit. executeBindings() clears the flags
 * under this object's lock, rewrites both values for either bit and sets the font for the font bit
 * alone.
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

/**
 * Binds an ItemViewModel's title to one label and its content description to the container. Bit 0x1 is the item
 * and 0x2 is the font pass.
 */
public class SingleTextBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    private static final SparseIntArray viewIds = null;
    private final TextView label;
    public final RelativeLayout container;
    private ItemViewModel item;
    /**
     * Begins at -1, but the constructor's invalidateAll() sets it to 0x2 before any pass.
     */
    private long dirtyFlags = -1;

    public SingleTextBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        // Two slots: the container root at 0 and the label at 1, both tag-bound and cleared.
        final Object[] bindings = mapBindings(component, root, 2, includes, viewIds);
        container = (RelativeLayout) bindings[0];
        container.setTag(null);
        label = (TextView) bindings[1];
        label.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Returns true only for field id 0; other notifications cause no rebind.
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
        // Moves the slot-0 listener to the new item so later field-0 changes on it reach
        // onFieldChange.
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
                // Slot 0 is the only registered slot, so other ids are ignored.
                return false;
        }
        return dirty;
    }

    @Override protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Clearing inside the lock keeps any flag raised during the pass for the following
            // one.
            this.dirtyFlags = 0;
        }
        ItemViewModel item = this.item;
        String itemTitle = null;
        int itemContentDescriptionResId = 0;
        // 0x3 includes the font bit, so with no item the first pass still sets a null title and
        // content description 0.
        long dirty = dirtyFlags & 0x3;
        if (dirty != 0) {
            if (item != null) {
                itemContentDescriptionResId = item.getContentDescriptionResId();
                itemTitle = item.getTitle();
            }
        }
        if (dirty != 0) {
            ViewUtils.setContentDescriptionRes(this.container, itemContentDescriptionResId);
            TextViewBindingAdapter.setText(this.label, itemTitle);
        }
        if ((dirtyFlags & 0x2) != 0) {
            // Applied only on passes where invalidateAll() has raised 0x2.
            ViewUtils.setTextFont(this.label, "Helvetica-Medium");
        }
    }

    @Override public boolean hasPendingBindings() {
        synchronized (this) {
            // Counts the 0x2 from invalidateAll() as pending until a pass clears it.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // A pending 0x1 is overwritten, which is harmless since 0x2 alone drives the full
            // rewrite.
            dirtyFlags = 0x2;
        }
        requestRebind();
    }
}
