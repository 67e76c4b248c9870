/*
 * Lays out subwoofer information as eight text views under an included close-icon toolbar, and
 * drives their visibility from an IntValueViewModel. The toolbar is a child binding at observed
 * slot 0 and the view model sits at slot 1. Field 0 of the model sets bit 0x2, field 18 sets bit
 * 0x4, and invalidateAll sets bit 0x8. executeBindings reads getDefault and getValue, applies them
 * as visibility codes, passes the model to the toolbar, and then runs the toolbar's own pending
 * bindings. Pending-state checks and full invalidation both reach into the toolbar binding.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarCloseBinding;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.submanagement.viewmodels.IntValueViewModel;

public class SubwooferInfoBinding extends ViewDataBinding {

    /**
     * Declares the toolbar_close_icon include inside the root at slot 0, bound into view slot 9.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    private IntValueViewModel subwoofer;
    private long dirtyFlags = -1L;
    public final ToolbarCloseBinding toolbarBinding;
    private final LinearLayout rootLayout;
    private final TextView nameText;
    private final TextView valueText;
    private final TextView labelText;
    private final TextView secondValueText;
    private final TextView captionText;
    private final TextView statusText;
    private final TextView detailText;
    private final TextView footerText;

    public SubwooferInfoBinding(DataBindingComponent bindingComponent, View root) {
        // Two observed slots: 0 for the toolbar binding and 1 for the view model.
        super(bindingComponent, root, 2);

        // Ten view slots: the root, eight text views, and the included toolbar at slot 9.
        Object[] views = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);

        rootLayout = (LinearLayout) views[0];
        rootLayout.setTag(null);

        nameText = (TextView) views[1];
        nameText.setTag(null);

        valueText = (TextView) views[2];
        valueText.setTag(null);

        labelText = (TextView) views[3];
        labelText.setTag(null);

        secondValueText = (TextView) views[4];
        secondValueText.setTag(null);

        captionText = (TextView) views[5];
        captionText.setTag(null);

        statusText = (TextView) views[6];
        statusText.setTag(null);

        detailText = (TextView) views[7];
        detailText.setTag(null);

        footerText = (TextView) views[8];
        footerText.setTag(null);
        toolbarBinding = (ToolbarCloseBinding) views[9];
        setContainedBinding(toolbarBinding);
        setRootTag(root);
        invalidateAll();
    }

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[] {"toolbar_close_icon"}, new int[] {9}, new int[] {R.layout.toolbar_close_icon});
        sViewsWithIds = null;

    }

    /**
     * Bit 0x1 is not tested in executeBindings; the toolbar's own bindings run on every pass
     * through executeBindingsOn.
     */
    private boolean onChangeToolbar(ToolbarCloseBinding toolbar, int fieldId) {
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

    private boolean onChangeSubwoofer(IntValueViewModel subwoofer, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
            // Field 18 refreshes only the six views driven by getValue; getDefault is read again
            // only for bits 0x2 or 0x8.
            case 18: {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No setter exists for the view model, so no variable is taken.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((ToolbarCloseBinding) object, fieldId);
            case 1 :
                return onChangeSubwoofer((IntValueViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int subwooferDefault = 0;
        IntValueViewModel subwoofer = this.subwoofer;
        int subwooferValue = 0;

        // 0xe covers bits 0x2, 0x4 and 0x8, while 0xa leaves out 0x4.
        if ((dirtyFlags & 0xeL) != 0) {
            if (((dirtyFlags & 0xaL) != 0)) {
                    if (subwoofer != null) {
                        subwooferDefault = subwoofer.getDefault();
                    }
            }
                if (subwoofer != null) {
                    subwooferValue = subwoofer.getValue();
            }
        }

        if ((dirtyFlags & 0xaL) != 0) {
            // The model's ints go straight to setVisibility, so they have to be View visibility
            // codes such as 0 for VISIBLE or 8 for GONE. A null model leaves 0, which shows the
            // views.
            this.nameText.setVisibility(subwooferDefault);
            this.valueText.setVisibility(subwooferDefault);
            // The toolbar receives the model only on bit 0x2 or 0x8.
            this.toolbarBinding.setViewModel(subwoofer);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            ViewUtils.setTextFont(this.nameText, "Helvetica-Medium");
            ViewUtils.setTextFont(this.valueText, "Helvetica");
            ViewUtils.setTextFont(this.labelText, "Helvetica-Medium");
            ViewUtils.setTextFont(this.secondValueText, "Helvetica");
            ViewUtils.setTextFont(this.captionText, "Helvetica-Medium");
            ViewUtils.setTextFont(this.statusText, "Helvetica");
            ViewUtils.setTextFont(this.detailText, "Helvetica-Medium");
            ViewUtils.setTextFont(this.footerText, "Helvetica");
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.labelText.setVisibility(subwooferValue);
            this.secondValueText.setVisibility(subwooferValue);
            this.captionText.setVisibility(subwooferValue);
            this.statusText.setVisibility(subwooferValue);
            this.detailText.setVisibility(subwooferValue);
            this.footerText.setVisibility(subwooferValue);
        }
        // Runs after the toolbar's view model has been set, so the toolbar applies it in the same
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
        // Work pending in the child binding also counts as pending for this one.
        if (toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment drops earlier bits; 0x8 is included in both the 0xa and 0xe tests, so
            // every view is rewritten.
            dirtyFlags = 0x8L;
        }
        // Marks the toolbar fully dirty as well, so its views are rewritten on the next pass.
        toolbarBinding.invalidateAll();

        requestRebind();
    }

}
