/*
 * Binds a description row's views to a FirstLaunchViewModel. Change notifications from the view
 * model set bits in mDirtyFlags, and executeBindings takes and clears those bits and updates only
 * the views whose bits are set. Bit 0x1 marks the view model reference or any of its properties
 * (field id 0); bits 0x2, 0x4, 0x8 and 0x10 mark field ids 10, 11, 14 and 12; 0x20 means full
 * invalidation. Each view's mask combines 0x1, 0x20 and its own bit, so replacing the view model
 * refreshes every view while a single field change refreshes one.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.core.viewModels.FirstLaunchViewModel;

public class DescriptionItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final ConstraintLayout rootLayout;
    public final TextView descriptionView;
    public final View dividerView;
    public final ImageView imageView;
    public final ConstraintLayout imageContainer;
    public final AppCompatTextView labelView;
    private FirstLaunchViewModel viewModel;
    /**
     * Starts as -1, but the constructor's invalidateAll overwrites it with 0x20 alone.
     */
    private long mDirtyFlags = -1;

    public DescriptionItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Six slots in layout order: the root at 0, the four bound views at 1 to 4, and the image
        // container at 5, found by id through sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.descriptionView = ((TextView) bindings[3]);
        this.descriptionView.setTag(null);
        this.dividerView = ((View) bindings[2]);
        this.dividerView.setTag(null);
        this.imageView = ((ImageView) bindings[1]);
        this.imageView.setTag(null);
        this.imageContainer = ((ConstraintLayout) bindings[5]);
        this.labelView = ((AppCompatTextView) bindings[4]);
        this.labelView.setTag(null);
        this.rootLayout = ((ConstraintLayout) bindings[0]);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Maps a view model property id to its dirty bit and returns true so the binding schedules a
     * rebind; unknown ids return false and change nothing.
     */
    private boolean onChangeViewModel(FirstLaunchViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 10) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 11) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 14) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 12) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Registers the new view model under local id 0 so its notifications reach onFieldChange.
     * Setting bit 0x1 makes the next pass recompute all four view values.
     */
    public void setViewModel(FirstLaunchViewModel ViewModel) {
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
                return onChangeViewModel((FirstLaunchViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock, so a change that arrives mid-pass sets
        // fresh bits and is handled on a later pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelDescriptionId = 0;
        boolean viewModelLabelVisibility = false;
        int viewModelLabelVisibility2Visibility = 0;
        int viewModelImageId = 0;
        int viewModelImageVisibility = 0;
        FirstLaunchViewModel viewModel = this.viewModel;

        // Example: a field 11 change sets 0x4, which matches only the 0x25 mask, so only the image
        // visibility is read and applied.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                    // With a null view model every value keeps its default: 0 for the ids and the
                    // image visibility, and false for the label flag, which hides the label with
                    // GONE.
                    if(viewModel != null) {
                        viewModelLabelVisibility = viewModel.isAnalyticsStage();
                    }
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelLabelVisibility) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                    viewModelLabelVisibility2Visibility = viewModelLabelVisibility ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x25L) != 0) {
                    if(viewModel != null) {
                        viewModelImageVisibility = viewModel.getImageVisibility();
                    }
            }
            if ((dirtyFlags & 0x23L) != 0) {
                    if(viewModel != null) {
                        viewModelImageId = viewModel.getIconRes();
                    }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                    if(viewModel != null) {
                        viewModelDescriptionId = viewModel.getTitleRes();
                    }
            }
        }
        if ((dirtyFlags & 0x29L) != 0) {
            this.descriptionView.setText(viewModelDescriptionId);
        }
        // Transition names depend on no view model value, so they are set only on full
        // invalidation, bit 0x20.
        if ((dirtyFlags & 0x20L) != 0) {
            // Shared element names, available from API 21
            if (getBuildSdkInt() >= 21) {
                this.descriptionView.setTransitionName("description");
                this.dividerView.setTransitionName("divider");
            }
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // The image view must really be a SimpleDraweeView, or this cast throws
            // ClassCastException.
            ViewUtils.setImageRes((com.facebook.drawee.view.SimpleDraweeView) this.imageView, viewModelImageId);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            ViewUtils.setImageVisibility(this.imageView, viewModelImageVisibility);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            this.labelView.setVisibility(viewModelLabelVisibility2Visibility);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Replaces all pending bits with 0x20. That bit is in every mask, so the next pass recomputes
     * and applies every value.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        super.requestRebind();
    }
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image_container, 5);
    }

    /**
     * Returns false for any variable id other than viewModel, so the caller can tell the variable
     * was not accepted.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((FirstLaunchViewModel) variable);
            return true;
        }
        return false;
    }
}
