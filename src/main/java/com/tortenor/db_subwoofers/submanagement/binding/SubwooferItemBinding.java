/*
 * Data-binding class for a subwoofer item screen that toggles between an image and a recycler
 * view. Changes from setViewModel or from the observed toolbar and view model set bits in
 * dirtyFlags and request a rebind. executeBindings clears those bits under the lock and, on bit
 * 0x2 or 0x4, uses isDataReady to pick the visible view and passes the view model to the included
 * toolbar. The static block at the end runs after the field initializer that creates includes, so
 * the include table is filled before any constructor calls mapBindings.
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
import com.tortenor.db_subwoofers.submanagement.viewmodels.SubwooferViewModel;

public class SubwooferItemBinding extends ViewDataBinding {
    /**
     * Four binding slots: root 0, image 1, list 2, included toolbar 3.
     */
    private static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(4);
    private static final SparseIntArray viewsWithIds;

    public final RecyclerView recyclerView;

    private final RelativeLayout containerLayout;

    public final ImageView imageView;

    public final ToolbarTitleBinding toolbarBackIcon;

    private SubwooferViewModel viewModel;


    /**
     * 0x1 marks a toolbar change, 0x2 a view-model change, and 0x4 a full invalidation; the -1
     * never survives the constructor because invalidateAll sets 0x4.
     */
    private long dirtyFlags = -1;

    public SubwooferItemBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 matches the two local field ids handled in onFieldChange: 0 for the toolbar and 1
        // for the view model.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, (ViewDataBinding.IncludedLayouts) includes, (SparseIntArray) viewsWithIds);
        this.recyclerView = (RecyclerView) bindings[2];
        // Clearing the binding tags on tagged views removes the markers used to find them.
        this.recyclerView.setTag(null);
        this.toolbarBackIcon = (ToolbarTitleBinding) bindings[3];
        setContainedBinding(this.toolbarBackIcon);
        this.containerLayout = (RelativeLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.imageView = (ImageView) bindings[1];
        this.imageView.setTag(null);
        setRootTag(root);
        // Must follow all field assignments, since it invalidates toolbarBackIcon and schedules
        // the first pass.
        this.invalidateAll();
    }



    private boolean onChangeToolbarBinding(ToolbarTitleBinding viewModel, int fieldId) {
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
    private boolean onChangeViewModel(SubwooferViewModel viewModel, int fieldId) {
        // Only field id 0 counts as a view-model change; others return false.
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
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Any variable id other than the view model is rejected with false.
            case BindingIds.viewModel:
                setViewModel((SubwooferViewModel) variable);
                return true;
        }
        return false;
    }

    public void setViewModel(SubwooferViewModel viewModel) {
        // Observes the new view model in slot 1, so its changes come back through onFieldChange
        // case 1.
        updateRegistration(1, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbarBinding((ToolbarTitleBinding) object, fieldId);
            case 1 :
                return onChangeViewModel((SubwooferViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and zeroing together under the lock means nothing flagged afterwards is
            // dropped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean viewModelListVisible = false;
        int viewModelHideImage = 0;
        int viewModelHideRecyclerView = 0;
        SubwooferViewModel viewModel = this.viewModel;

        // 0x6 selects the view-model and invalidate-all bits; a pure toolbar change skips the
        // visibility work.
        if ((dirtyFlags & 0x6L) != 0) {
            // A missing view model leaves listVisible false: image shown (0) and list hidden (8).
            if (viewModel != null) {
                viewModelListVisible = viewModel.isDataReady();
            }
            if((dirtyFlags & 0x6L) != 0) {
                if(viewModelListVisible) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x40L;
                }
                else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x20L;
                }
            }

            // the image is gone while the list is shown, the list is gone otherwise
            viewModelHideImage = viewModelListVisible ? 8 : 0;
            // Example: data ready gives list 0 (View.VISIBLE) and image 8 (View.GONE); not ready
            // gives the reverse.
            viewModelHideRecyclerView = viewModelListVisible ? 0 : 8;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.recyclerView.setVisibility(viewModelHideRecyclerView);
            this.toolbarBackIcon.setViewModel(viewModel);
            this.imageView.setVisibility(viewModelHideImage);
        }
        // Executes the included toolbar's pending bindings on each pass.
        executeBindingsOn(toolbarBackIcon);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending bindings in the included toolbar count as pending here too.
        if (toolbarBackIcon.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces any existing bits with 0x4, which forces the full update on the next pass.
            dirtyFlags = 0x4L;
        }
        toolbarBackIcon.invalidateAll();

        requestRebind();
    }

    static{
        includes.setIncludes(0, new String[]{"toolbar_back_icon"}, new int[]{3}, new int[]{R.layout.toolbar_back_icon});
        // Null means mapBindings finds no views by id, only by tags and includes.
        viewsWithIds = null;
    }
}
