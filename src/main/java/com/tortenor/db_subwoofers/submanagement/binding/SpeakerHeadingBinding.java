/*
 * Data-binding class for a heading screen. The constructor maps the inflated layout into fields.
 * After that, setViewModel or observed field changes set bits in dirtyFlags and request a rebind.
 * executeBindings takes and clears those bits under the object lock; when the view model changed
 * or everything was invalidated, it shows either the icon or the recycler view depending on
 * isDataReady and hands the view model to the included toolbar binding. The included toolbar
 * binding is invalidated, executed and checked for pending work together with this one.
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
import com.tortenor.db_subwoofers.submanagement.customViews.SelectableHeading;
import com.tortenor.db_subwoofers.submanagement.viewmodels.InfoItemsViewModel;

public class SpeakerHeadingBinding extends ViewDataBinding {
    /**
     * Seven slots: the root container at 0, the icon at 1, the recycler view at 2, the included
     * toolbar binding at 3, and three views found by id at 4 to 6.
     */
    private static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(7);
    private static final SparseIntArray viewsWithIds;
    static {
        // The toolbar layout is included under the root in slot 0, and its binding lands in
        // bindings[3].
        includes.setIncludes(0, new String[] {"toolbar_back_icon"}, new int[] {3}, new int[] {R.layout.toolbar_back_icon});
        viewsWithIds = new SparseIntArray();
        // The header space, the XLR heading and the RCA heading are found by id only; they are
        // exposed as fields but nothing in this class binds values to them.
        viewsWithIds.put(R.id.header_space, 4);
        viewsWithIds.put(R.id.heading_xlr, 5);
        viewsWithIds.put(R.id.heading_rca, 6);
    }
    private final RelativeLayout containerLayout;
    public final ImageView icon;
    public final View headerSpace;
    public final SelectableHeading headingRca;
    public final SelectableHeading headingXlr;
    public final RecyclerView recyclerView;
    public final ToolbarTitleBinding toolbarBackIcon;
    private InfoItemsViewModel viewModel;

    /**
     * Bits: 0x1 means the toolbar binding changed, 0x2 means the view model changed, and 0x4 means
     * a full invalidation. The -1 start value is replaced by 0x4 when the constructor calls
     * invalidateAll.
     */
    private long dirtyFlags = -1;

    public SpeakerHeadingBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 is the number of observed local fields dispatched in onFieldChange: 0 for the
        // toolbar and 1 for the view model.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includes, viewsWithIds);
        this.recyclerView = (RecyclerView) bindings[2];
        // Clearing the tags on the tagged views removes the markers mapBindings used to find them.
        this.recyclerView.setTag(null);
        this.toolbarBackIcon = (ToolbarTitleBinding) bindings[3];
        setContainedBinding(this.toolbarBackIcon);
        this.headerSpace = (View) bindings[4];
        this.headingRca = (SelectableHeading) bindings[6];
        this.headingXlr = (SelectableHeading) bindings[5];
        this.containerLayout = (RelativeLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.icon = (ImageView) bindings[1];
        this.icon.setTag(null);
        setRootTag(root);
        // Must run last, after every field is assigned, because invalidateAll touches
        // toolbarBackIcon and schedules the first executeBindings.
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
    private boolean onChangeViewModel(InfoItemsViewModel viewModel, int fieldId) {
        // Only field id 0 marks the view model dirty; any other id returns false and schedules
        // nothing here.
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
        // Only BindingIds.viewModel is accepted; any other id returns false, telling the caller
        // the variable was not set.
        switch (variableId) {
            case BindingIds.viewModel:
                setViewModel((InfoItemsViewModel) variable);
                return true;
        }
        return false;
    }

    public void setViewModel(InfoItemsViewModel viewModel) {
        // Registers the new view model in observer slot 1, so its later changes arrive through
        // onFieldChange case 1.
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
                return onChangeViewModel((InfoItemsViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Taking a snapshot and resetting under the lock means bits set by another thread
            // after this point stay in the field for the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        InfoItemsViewModel viewModel = this.viewModel;
        boolean viewModelListVisible = false;
        int viewModelHideImageAndroidVisibilityGONEAndroidVisibilityVISIBLE = 0;
        int viewModelHideRecyclerViewAndroidVisibilityVISIBLEAndroidVisibilityGONE = 0;

        // The mask 0x6 is 0x2 or 0x4, so a new view model or invalidateAll triggers the visibility
        // update, while a toolbar-only change (0x1) skips it.
        if ((dirtyFlags & 0x6L) != 0) {

            // A null view model leaves listVisible false, so the icon shows (0) and the list is
            // gone (8).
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

            // the icon is gone while the list is shown, the list is gone otherwise
            viewModelHideImageAndroidVisibilityGONEAndroidVisibilityVISIBLE = viewModelListVisible ? 8 : 0;
            // Example: isDataReady() returning true gives the recycler 0 (View.VISIBLE) and the
            // icon 8 (View.GONE).
            viewModelHideRecyclerViewAndroidVisibilityVISIBLEAndroidVisibilityGONE = viewModelListVisible ? 0 : 8;
        }
        if ((dirtyFlags & 0x6L) != 0) {
            this.recyclerView.setVisibility(viewModelHideRecyclerViewAndroidVisibilityVISIBLEAndroidVisibilityGONE);
            this.toolbarBackIcon.setViewModel(viewModel);
            this.icon.setVisibility(viewModelHideImageAndroidVisibilityGONEAndroidVisibilityVISIBLE);
        }
        // Runs the included toolbar's pending bindings on every pass, even when only 0x1 was set.
        executeBindingsOn(toolbarBackIcon);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included toolbar also counts as pending for this binding.
        if (toolbarBackIcon.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so all earlier bits are replaced by 0x4, which
            // executeBindings treats like a view-model change.
            dirtyFlags = 0x4L;
        }
        toolbarBackIcon.invalidateAll();

        requestRebind();
    }
}
