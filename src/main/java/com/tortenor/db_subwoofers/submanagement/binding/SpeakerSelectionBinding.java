/*
 * Data-binding class for a speaker selection screen whose only bound work is passing the view
 * model to the included close-icon toolbar. setViewModel and observed field changes set bits in
 * dirtyFlags and request a rebind. executeBindings takes and clears those bits under the lock,
 * forwards the view model when bit 0x2 or 0x4 is set, and always runs the toolbar's bindings. The
 * constructor ends with invalidateAll, so the first pass binds everything.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarCloseBinding;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;

public class SpeakerSelectionBinding extends ViewDataBinding {
    /**
     * Three slots: the root container at 0, the toolbar binding at 1, and the list found by id at
     * 2.
     */
    private static final ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(3);
    private static final SparseIntArray viewsWithIds;
    static {
        includes.setIncludes(0, new String[] {"toolbar_close_icon"}, new int[] {1}, new int[] {R.layout.toolbar_close_icon});
        viewsWithIds = new SparseIntArray();
        // The list is found by its id rather than by a binding tag, which is why its tag is not
        // cleared in the constructor.
        viewsWithIds.put(R.id.speaker_selection_list, 2);
    }
    private final LinearLayout containerLayout;
    public final RecyclerView speakerSelectionList;
    public final ToolbarCloseBinding toolbarCloseIcon;
    private ObservableViewModel viewModel;

    /**
     * 0x1 means the toolbar changed, 0x2 means the view model changed, and 0x4 means everything
     * was invalidated. The constructor's invalidateAll replaces the -1 with 0x4.
     */
    private long dirtyFlags = -1;

    public SpeakerSelectionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.toolbarCloseIcon = (ToolbarCloseBinding) bindings[1];
        setContainedBinding(this.toolbarCloseIcon);
        this.containerLayout = (LinearLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.speakerSelectionList = (RecyclerView) bindings[2];
        setRootTag(root);
        // Runs after all fields are set, because it invalidates toolbarCloseIcon and schedules the
        // first pass.
        this.invalidateAll();
    }

    private boolean onChangeToolbarBinding(ToolbarCloseBinding viewModel, int fieldId) {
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
    private boolean onChangeViewModel(ObservableViewModel viewModel, int fieldId) {
        // Only field id 0 marks the view model dirty; other ids are ignored and return false.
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
        // Unknown variable ids return false without touching any state.
        switch (variableId) {
            case BindingIds.viewModel:
                setViewModel((ObservableViewModel) variable);
                return true;
        }
        return false;
    }

    public void setViewModel(ObservableViewModel viewModel) {
        // Observer slot 1 receives the new view model, so its changes come back through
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
                return onChangeToolbarBinding((ToolbarCloseBinding) object, fieldId);
            case 1 :
                return onChangeViewModel((ObservableViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing under the lock keeps bits set during this pass for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ObservableViewModel viewModel = this.viewModel;

        // Either a new view model (0x2) or invalidateAll (0x4) forwards it; a null view model is
        // forwarded as null.
        if ((dirtyFlags & 0x6L) != 0) {
            this.toolbarCloseIcon.setViewModel(viewModel);
        }
        // The toolbar's bindings run on every pass, including passes caused only by 0x1.
        executeBindingsOn(toolbarCloseIcon);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending bindings in the included toolbar make this binding pending too.
        if (toolbarCloseIcon.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites any earlier bits with 0x4, so the next pass redoes the whole binding.
            dirtyFlags = 0x4L;
        }
        toolbarCloseIcon.invalidateAll();

        requestRebind();
    }
}
