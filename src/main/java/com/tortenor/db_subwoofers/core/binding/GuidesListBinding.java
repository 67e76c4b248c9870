/*
 * Binds the guides list screen to a GuidesViewModel, whose only use here is to be passed to the
 * included back-icon toolbar; the RecyclerView is exposed for the caller to fill. Bit 0x1 marks
 * the view model reference or any of its properties, and 0x2 marks full invalidation.
 * executeBindings takes and clears these bits, forwards the model, then runs the toolbar's own
 * bindings.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarTitleBinding;
import com.tortenor.db_subwoofers.core.viewModels.GuidesViewModel;

public class GuidesListBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout rootLayout;
    public final RecyclerView guidesList;
    private final ToolbarTitleBinding toolbarBackIcon;
    private GuidesViewModel viewModel;
    /**
     * Starts as -1; the constructor's invalidateAll overwrites it with 0x2.
     */
    private long mDirtyFlags = -1;

    public GuidesListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Three slots: the root at 0, the included toolbar at 1, and the list, found by id, at 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.guidesList = ((RecyclerView) bindings[2]);
        this.toolbarBackIcon = ((ToolbarTitleBinding) bindings[1]);
        setContainedBinding(this.toolbarBackIcon);
        this.rootLayout = ((LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only field id 0 sets bit 0x1; other ids return false and cause no rebind.
     */
    private boolean onChangeViewModel(GuidesViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Registered under local id 0 so changes reach onFieldChange; the next pass passes the model
     * to the toolbar again.
     */
    public void setViewModel(GuidesViewModel ViewModel) {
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
                return onChangeViewModel((GuidesViewModel) object, fieldId);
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
        GuidesViewModel viewModel = this.viewModel;

        // Mask 0x3: a new view model, a view model change, or full invalidation.
        if ((dirtyFlags & 0x3L) != 0) {
            this.toolbarBackIcon.setViewModel(viewModel);
        }
        // Runs the toolbar's pending bindings in the same pass.
        executeBindingsOn(toolbarBackIcon);
    }
    /**
     * The toolbar's pending work also counts, so this stays true until both bindings are up to
     * date.
     */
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
     * Passes the invalidation on to the toolbar as well.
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
        sIncludes.setIncludes(0, new String[] { "toolbar_back_icon" }, new int[] { 1 }, new int[] { R.layout.toolbar_back_icon });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guides_list, 2);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((GuidesViewModel) variable);
            return true;
        }
        return false;
    }
}
