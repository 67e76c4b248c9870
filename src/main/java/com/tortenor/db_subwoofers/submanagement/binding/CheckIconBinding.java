/*
 * Writes an InUseWithItem's name into a label beside a check icon and sets the label's font on
 * invalidation. It observes nothing: setCheckModel() stores the model and raises 0x1 with no
 * listener registration. Changes inside the model therefore reach the label only when the model is
 * set again or invalidateAll() runs.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithItem;

public class CheckIconBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    /**
     * Only in_use_with_speaker_check_icon is mapped, to slot 2; that icon is reached by id, has no
     * tag cleared and is never written by executeBindings().
     */
    private static final SparseIntArray viewIds = new SparseIntArray();
    public final ImageView checkIcon;
    public final TextView label;
    public final RelativeLayout container;
    private InUseWithItem checkModel;
    private long dirtyFlags = -1;

    static {
        viewIds.put(R.id.in_use_with_speaker_check_icon, 2);
    }

    public CheckIconBinding(DataBindingComponent component, View root) {
        // Zero observed fields, which matches onFieldChange(int, Object, int) always returning false.
        super(component, root, 0);
        // Three slots: container root at 0, label at 1, check icon at 2.
        final Object[] bindings = mapBindings(component, root, 3, includes, viewIds);
        checkIcon = (ImageView) bindings[2];
        container = (RelativeLayout) bindings[0];
        container.setTag(null);
        label = (TextView) bindings[1];
        label.setTag(null);
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Only BindingIds.checkModel is accepted; other ids return false.
            case BindingIds.checkModel:
                setCheckModel((InUseWithItem) variable);
                return true;
        }
        return false;
    }

    public void setCheckModel(InUseWithItem checkModel) {
        this.checkModel = checkModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        InUseWithItem checkModel = this.checkModel;
        String checkModelName = null;
        // 0x3 covers the model bit and the font bit, so after invalidateAll() alone the label is
        // still set, to null when no model is held.
        long dirty = dirtyFlags & 0x3;
        if (dirty != 0) {
            if (checkModel != null) {
                checkModelName = checkModel.getName();
            }
        }
        if (dirty != 0) {
            TextViewBindingAdapter.setText(this.label, checkModelName);
        }
        // Only invalidateAll() raises 0x2, so setCheckModel() never reapplies the font.
        if ((dirtyFlags & 0x2) != 0) {
            ViewUtils.setTextFont(this.label, "Helvetica-Medium");
        }
    }

    @Override public boolean hasPendingBindings() {
        synchronized (this) {
            // A leftover 0x2 from invalidateAll() counts as pending.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, which is fine because 0x2 already drives the label
            // rewrite.
            dirtyFlags = 0x2;
        }
        requestRebind();
    }
}
