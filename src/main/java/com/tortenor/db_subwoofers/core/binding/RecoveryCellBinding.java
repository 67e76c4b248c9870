/*
 * Binds a recovery list cell to its views. The constructor collects six views with mapBindings,
 * keeps the title and status text views, and marks the binding dirty so that a later
 * executeBindings pass runs. Pending work is a bit mask guarded by the binding's own lock.
 * executeBindings takes that mask and clears it, then applies the Helvetica font to both text
 * views when bit 2 is set.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.core.viewModels.RecoveryViewModel;
import com.facebook.drawee.view.SimpleDraweeView;

public class RecoveryCellBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array mapBindings returns: the image is slot 3, the divider
     * slot 4 and the chevron slot 5.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final SimpleDraweeView avatarImage;

    // Bit flags of the bindings that still have to be executed
    private long mDirtyFlags = -1L;
    private final RelativeLayout mboundView0;
    public final ImageView chevron;
    public final View dividerView;
    public final TextView recoveryStatus;
    public final TextView recoveryTitle;

    static {
        sViewsWithIds.put(R.id.recovery_cell_image, 3);
        sViewsWithIds.put(R.id.recovery_divider, 4);
        sViewsWithIds.put(R.id.recovery_chevron, 5);
    }

    public RecoveryCellBinding(DataBindingComponent bindingComponent, View root) {
        // The final argument is the count of observable slots the base class tracks for this
        // binding.
        super(bindingComponent, root, 1);
        // The array has 6 slots, indices 0 to 5, matching every cast below.
        Object[] views = mapBindings(bindingComponent, root, 6, RecoveryCellBinding.sIncludes, RecoveryCellBinding.sViewsWithIds);
        this.mboundView0 = (RelativeLayout) views[0];
        this.mboundView0.setTag(null);
        this.recoveryTitle = (TextView) views[2];
        this.recoveryTitle.setTag(null);
        this.avatarImage = (SimpleDraweeView) views[3];
        this.chevron = (ImageView) views[5];
        this.dividerView = (View) views[4];
        this.recoveryStatus = (TextView) views[1];
        this.recoveryStatus.setTag(null);
        this.setRootTag(root);
        // Replaces the initial -1 mask with bit 2, so the first executeBindings pass sets the
        // fonts.
        this.markAllDirty();
    }

    private boolean onChangeViewModel(RecoveryViewModel viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                // Field id 0 means the whole object changed; returning true lets the base class
                // schedule a rebind.
                this.mDirtyFlags |= 1L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local slot 0 is ever observed, so any other slot is reported as unhandled.
        boolean handled = localFieldId != 0 ? false : this.onChangeViewModel((RecoveryViewModel) object, fieldId);
        return handled;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives while views are
            // updated sets fresh bits for the next pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Only markAllDirty sets bit 2, so fonts are applied on the first bind and after
        // invalidateAll.
        if ((dirtyFlags & 2L) != 0L) {
            ViewUtils.setTextFont(this.recoveryTitle, "Helvetica");
            ViewUtils.setTextFont(this.recoveryStatus, "Helvetica");
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void markAllDirty() {
        synchronized (this) {
            // This is an assignment, not an OR, so any other pending bits are dropped.
            this.mDirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // the layout has no variable: the binding never reads a view model
        return false;
    }

    @Override
    public void invalidateAll() {
        markAllDirty();
    }
}
