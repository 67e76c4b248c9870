/*
 * Binds a calibration header layout: the constructor looks up a RelativeLayout root, an
 * ImageSwitcher and a TextSwitcher, and exposes the two switchers so callers can drive them
 * directly. A CalibrationViewModel can be attached through setVariable or setViewModel, and
 * mDirtyFlags tracks pending work. executeBindings only clears those bits, so the model does not
 * change what the views show.
 */
package com.tortenor.db_subwoofers.roomeq.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.roomeq.calibration.CalibrationViewModel;

public class CalibrationHeaderBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps the two switcher ids to their slots in the array that mapBindings returns; slot 0 is
     * the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageSwitcher imageSwitcher;
    private long mDirtyFlags = -1;
    private final RelativeLayout mboundView0;
    private CalibrationViewModel mViewModel;
    public final TextSwitcher titleSwitcher;

    static {
        sViewsWithIds.put(R.id.calibration_header_image, 1);
        sViewsWithIds.put(R.id.calibration_body_text, 2);
    }

    public CalibrationHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument reserves one observed-object slot, which onFieldChange handles as case
        // 0.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.titleSwitcher = (TextSwitcher) bindings[2];
        this.imageSwitcher = (ImageSwitcher) bindings[1];
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 marks a full rebind and bit 1 marks a model change; a nonzero value makes
            // hasPendingBindings report true until executeBindings runs.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    private boolean onChangeViewModel(CalibrationViewModel ViewModel, int fieldId) {
        // Only fieldId 0, a change to the whole object, is recorded. Any other property id returns
        // false and sets no bit.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((CalibrationViewModel) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((CalibrationViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(CalibrationViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        // Reads and clears the bits under the lock, so hasPendingBindings reports false after the
        // pass.
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }
}
