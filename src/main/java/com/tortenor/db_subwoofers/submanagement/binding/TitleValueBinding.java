/*
 * Binds an ItemViewModel to a row of a caption, a label with a right-hand icon, and an
 * auto-resizing value, plus a content description on the container. setModel() and field-0 changes
 * OR in 0x1 and request a rebind; invalidateAll() replaces the flags with 0x2. executeBindings()
 * snapshots and clears the flags, then writes all five model values for either bit and the three
 * fonts only for 0x2.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.common.customViews.AutoResizeTextView;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.submanagement.ViewBindingAdapters;

public class TitleValueBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    private static final SparseIntArray viewIds = null;
    public final TextView label;
    public final AutoResizeTextView value;
    private final LinearLayout container;
    private final TextView caption;
    private ItemViewModel model;
    /**
     * The constructor's invalidateAll() replaces the -1 start with 0x2 before the first pass.
     */
    private long dirtyFlags = -1;

    public TitleValueBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        // Four slots: container root at 0, caption at 1, label at 2, value at 3.
        final Object[] bindings = mapBindings(component, root, 4, includes, viewIds);
        label = (TextView) bindings[2];
        label.setTag(null);
        value = (AutoResizeTextView) bindings[3];
        value.setTag(null);
        container = (LinearLayout) bindings[0];
        container.setTag(null);
        caption = (TextView) bindings[1];
        caption.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only field id 0 marks the model dirty; other ids return false and request nothing.
     */
    private boolean onChangeModel(ItemViewModel model, int fieldId) {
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
            case BindingIds.model:
                setModel((ItemViewModel) variable);
                return true;
        }
        return false;
    }

    public void setModel(ItemViewModel model) {
        // Points the slot-0 listener at the new model before storing it.
        updateRegistration(0, model);
        this.model = model;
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
                dirty = onChangeModel((ItemViewModel) object, fieldId);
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
            // Zeroed under the lock so a flag raised mid-pass survives for another pass.
            this.dirtyFlags = 0;
        }
        ItemViewModel model = this.model;
        String modelDescription = null;
        int modelIconResId = 0;
        String modelValueText = null;
        String modelTitle = null;
        int modelContentDescriptionResId = 0;
        // Either bit triggers a full refresh. On the first pass with no model, that pushes null
        // texts, icon id 0 and content description 0.
        long dirty = dirtyFlags & 0x3;
        if (dirty != 0) {
            if (model != null) {
                modelContentDescriptionResId = model.getContentDescriptionResId();
                modelTitle = model.getTitle();
                modelIconResId = model.getIconResId();
                modelDescription = model.getDescription();
                modelValueText = model.getValueText();
            }
        }
        if (dirty != 0) {
            // Values go by getter: label shows the description, value the value text, caption the
            // title.
            TextViewBindingAdapter.setText(this.label, modelDescription);
            ViewBindingAdapters.setRightDrawable(this.label, modelIconResId);
            TextViewBindingAdapter.setText(this.value, modelValueText);
            // Set on the container root, so the whole row carries the description.
            ViewUtils.setContentDescriptionRes(this.container, modelContentDescriptionResId);
            TextViewBindingAdapter.setText(this.caption, modelTitle);
        }
        // Fonts are applied only when invalidateAll() has set 0x2, never on a plain model change.
        if ((dirtyFlags & 0x2) != 0) {
            ViewUtils.setTextFont(this.label, "Helvetica");
            ViewUtils.setTextFont(this.value, "Helvetica");
            ViewUtils.setTextFont(this.caption, "Helvetica-Medium");
        }
    }

    @Override public boolean hasPendingBindings() {
        synchronized (this) {
            // The 0x2 from invalidateAll() stays pending until executeBindings() clears it.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwriting a pending 0x1 is harmless, as 0x2 also meets the 0x3 mask.
            dirtyFlags = 0x2;
        }
        requestRebind();
    }
}
