/*
 * Binds a title toolbar to a DeviceErrorViewModel. The error string resource becomes the title
 * text, the Helvetica font is applied on full rebinds, and the view model is passed to an included
 * back-icon toolbar of the common ToolbarTitleBinding class. Bit 0x1 marks the view model or any
 * of its properties, and 0x2 marks full invalidation. executeBindings takes and clears these bits,
 * updates the text and the child, then runs the child's pending bindings.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.core.viewModels.DeviceErrorViewModel;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;

public class ToolbarTitleBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout rootLayout;
    /**
     * Fully qualified because it shares this class's simple name but lives in the common package.
     */
    private final com.tortenor.db_subwoofers.common.databinding.ToolbarTitleBinding toolbarBackIcon;
    private DeviceErrorViewModel viewModel;
    private final TextView titleView;
    /**
     * Starts as -1 and is replaced by 0x2 in the constructor's invalidateAll.
     */
    private long mDirtyFlags = -1;

    public ToolbarTitleBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Three slots: the root at 0, the title at 1 and the included toolbar at 2. No view is
        // looked up by id alone, so sViewsWithIds is null.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.toolbarBackIcon = ((com.tortenor.db_subwoofers.common.databinding.ToolbarTitleBinding) bindings[2]);
        setContainedBinding(this.toolbarBackIcon);
        this.rootLayout = ((LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.titleView = ((TextView) bindings[1]);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    private boolean onChangeViewModel(DeviceErrorViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public void setViewModel(DeviceErrorViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((DeviceErrorViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelTitleId = 0;
        DeviceErrorViewModel viewModel = this.viewModel;

        // A null view model leaves the resource id at 0.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    viewModelTitleId = viewModel.getErrorResId();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.toolbarBackIcon.setViewModel(viewModel);
            // An id of 0 is treated as no resource, so the title is set to an empty string instead
            // of a resource lookup; for example, a null view model clears the title.
            if (viewModelTitleId != 0) {
                this.titleView.setText(viewModelTitleId);
            } else {
                this.titleView.setText("");
            }
        }
        // The font is applied only under bit 0x2, that is on the first bind and after
        // invalidateAll, not on view model changes.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewUtils.setTextFont(this.titleView, "Helvetica");
        }
        // The child's pending bindings run in the same pass.
        executeBindingsOn(toolbarBackIcon);
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarBackIcon.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    /**
     * Passes the invalidation on to the included toolbar.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        toolbarBackIcon.invalidateAll();
        super.requestRebind();
    }
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts( 3);
        sIncludes.setIncludes(0, new String[] { "toolbar_back_icon" }, new int[] { 2 }, new int[] { R.layout.toolbar_back_icon });
        sViewsWithIds = null;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((DeviceErrorViewModel) variable);
            return true;
        }
        return false;
    }
}
