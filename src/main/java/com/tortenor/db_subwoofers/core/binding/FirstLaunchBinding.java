/*
 * Binds the first-launch screen's skip, next and back buttons and an included toolbar to a
 * FirstLaunchViewModel and an ObservableIndex. Observed changes set bits in mDirtyFlags: 0x1 for
 * the toolbar model, 0x2 for the toolbar binding, 0x4 for the view model reference or all its
 * properties, 0x8 and 0x10 for its field ids 4 and 24, and 0x20 for full invalidation.
 * executeBindings takes and clears those bits and applies the button text, the button visibilities
 * and the toolbar model as their masks match. It then runs the included toolbar's own pending
 * bindings in the same pass.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarCountBinding;
import com.tortenor.db_subwoofers.common.devices.ObservableIndex;
import com.tortenor.db_subwoofers.core.viewModels.FirstLaunchViewModel;

public class FirstLaunchBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final Button skipButton;
    public final Button nextButton;
    public final Button backButton;
    private final ConstraintLayout rootLayout;
    private ObservableIndex toolbarViewModel;
    private FirstLaunchViewModel viewModel;
    /**
     * Starts as -1, but the constructor's invalidateAll overwrites it with 0x20.
     */
    private long mDirtyFlags = -1;
    public final ToolbarCountBinding toolbar;
    public final FrameLayout singleFragmentContainer;

    public FirstLaunchBinding(DataBindingComponent bindingComponent, View root) {
        // Three observable slots: 0 is the toolbar model, 1 the toolbar binding and 2 the view
        // model, matching the cases in onFieldChange.
        super(bindingComponent, root, 3);
        // Six slots: the root at 0; next, skip and back at 1 to 3; the included toolbar at 4,
        // through sIncludes; the fragment container at 5, through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.skipButton = ((Button) bindings[2]);
        this.skipButton.setTag(null);
        this.nextButton = ((Button) bindings[1]);
        this.nextButton.setTag(null);
        this.backButton = ((Button) bindings[3]);
        this.backButton.setTag(null);
        this.toolbar = ((ToolbarCountBinding) bindings[4]);
        // Registers the toolbar as a child binding so that its pending work and its invalidation
        // are tied to this binding.
        setContainedBinding(this.toolbar);
        this.rootLayout = ((ConstraintLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.singleFragmentContainer = ((FrameLayout) bindings[5]);
        setRootTag(root);
        invalidateAll();
    }

    private boolean onChangeToolbarViewModel(ObservableIndex ToolbarViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeToolbar(ToolbarCountBinding Toolbar, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field id 4 feeds the next button's text and field id 24 the button visibilities; any other
     * id returns false and causes no rebind.
     */
    private boolean onChangeViewModel(FirstLaunchViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 4) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 24) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Setting 0x1 makes the next pass re-apply the toolbar count model through mask 0x21.
     */
    public void setToolbarViewModel(ObservableIndex ToolbarViewModel) {
        updateRegistration(0, ToolbarViewModel);
        this.toolbarViewModel = ToolbarViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }
    /**
     * Registered under local id 2. Setting 0x4 refreshes both the button text and all three
     * visibilities on the next pass.
     */
    public void setViewModel(FirstLaunchViewModel ViewModel) {
        updateRegistration(2, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeToolbarViewModel((ObservableIndex) object, fieldId);
            case 1 :
                return onChangeToolbar((ToolbarCountBinding) object, fieldId);
            case 2 :
                return onChangeViewModel((FirstLaunchViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are read and cleared under the lock, so a change during the pass sets fresh
        // bits for a later pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelFragmentIndex = 0;
        boolean viewModelOnFinalPage = false;
        int fragmentIndexViewModelDevice1Visibility = 0;
        int viewModelDevice1VisibilityFragmentsskipVisibilityViewModelDevice1Visibility = 0;
        ObservableIndex toolbarViewModel = this.toolbarViewModel;
        FirstLaunchViewModel viewModel = this.viewModel;

        // Mask 0x2c covers the view model, field 4 and invalidation for the button text; mask 0x34
        // covers the view model, field 24 and invalidation for the visibilities.
        if ((dirtyFlags & 0x3cL) != 0) {
            if ((dirtyFlags & 0x2cL) != 0) {
                if (viewModel != null) {
                    viewModelFragmentIndex = viewModel.getButtonRes();
                }
            }
            if ((dirtyFlags & 0x34L) != 0) {
                // isNotAnalyticsStage decides the final page. A false result, or a null view
                // model, makes next INVISIBLE while skip and back stay VISIBLE.
                viewModelOnFinalPage = viewModel != null ? viewModel.isNotAnalyticsStage() : false;
                if((dirtyFlags & 0x34L) != 0) {
                    if(viewModelOnFinalPage) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                    }
                    else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                    }
                }

                // On the final page only the next button stays visible; skip and back become invisible
                fragmentIndexViewModelDevice1Visibility = viewModelOnFinalPage ? View.VISIBLE : View.INVISIBLE;

                viewModelDevice1VisibilityFragmentsskipVisibilityViewModelDevice1Visibility = viewModelOnFinalPage ? View.INVISIBLE : View.VISIBLE;
            }
        }
        if ((dirtyFlags & 0x34L) != 0) {
            this.skipButton.setVisibility(viewModelDevice1VisibilityFragmentsskipVisibilityViewModelDevice1Visibility);
            this.nextButton.setVisibility(fragmentIndexViewModelDevice1Visibility);
            // Back reuses skip's visibility value, so the two always show or hide together.
            this.backButton.setVisibility(viewModelDevice1VisibilityFragmentsskipVisibilityViewModelDevice1Visibility);
        }
        if ((dirtyFlags & 0x2cL) != 0) {
            this.nextButton.setText(viewModelFragmentIndex);
        }
        // Mask 0x21: the toolbar model reference changed, or the whole binding was invalidated.
        if ((dirtyFlags & 0x21L) != 0) {
            this.toolbar.setCountModel(toolbarViewModel);
        }
        // Runs the included toolbar's pending bindings now, so the parent's views and the
        // toolbar's views update in the same pass.
        executeBindingsOn(toolbar);
    }
    /**
     * Pending work in the toolbar also counts, so a change that affects only the toolbar still
     * reports true.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    /**
     * Also invalidates the toolbar, so a full rebind covers its views too.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        toolbar.invalidateAll();
        super.requestRebind();
    }
    static {
        // The root layout at index 0 includes layout "toolbar" into binding slot 4.
        sIncludes = new ViewDataBinding.IncludedLayouts( 6);
        sIncludes.setIncludes(0, new String[] { "toolbar" }, new int[] { 4 }, new int[] { R.layout.toolbar });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.single_fragment_container, 5);
    }

    /**
     * Returns false for any id other than toolbarViewModel and viewModel.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.toolbarViewModel) {
            setToolbarViewModel((ObservableIndex) variable);
            return true;
        }
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((FirstLaunchViewModel) variable);
            return true;
        }
        return false;
    }
}
