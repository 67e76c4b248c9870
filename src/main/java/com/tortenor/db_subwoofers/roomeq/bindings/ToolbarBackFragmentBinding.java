/*
 * Binds a screen with an included toolbar layout, an action Button and a FrameLayout content
 * container, driven by a RoomEqViewModel. Two objects are observed: slot 0 is the included
 * ToolbarTitleBinding and slot 1 is the model, and onFieldChange turns their changes into bits of
 * mDirtyFlags. executeBindings pushes the model's icon, title, text color and enabled state onto
 * the button, passes the model down to the toolbar, and then runs the toolbar's own pending
 * bindings, so parent and child update in one pass.
 */
package com.tortenor.db_subwoofers.roomeq.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarTitleBinding;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomEqViewModel;

public class ToolbarBackFragmentBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final Button button;
    public final FrameLayout container;
    public final ToolbarTitleBinding toolbar;
    private long mDirtyFlags = -1;
    private final RelativeLayout mboundView0;
    private RoomEqViewModel mViewModel;

    static {
        // Four slots in all. The root at slot 0 includes the toolbar_back_icon layout, whose
        // binding lands in slot 2, and the container is found by id at slot 3.
        sIncludes = new IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"toolbar_back_icon"}, new int[]{2}, new int[]{R.layout.toolbar_back_icon});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.single_fragment_container, 3);
    }

    public ToolbarBackFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Two observed-object slots, matching the two cases that onFieldChange handles.
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.button = (Button) bindings[1];
        this.button.setTag(null);
        this.toolbar = (ToolbarTitleBinding) bindings[2];
        // Makes this binding the container of the included toolbar binding, so that the toolbar's
        // rebind requests go through this one.
        setContainedBinding(this.toolbar);
        this.container = (FrameLayout) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 64 is the full-rebind bit. The toolbar is invalidated as well, because its own
            // views are refreshed separately through executeBindingsOn.
            this.mDirtyFlags = 64;
        }
        this.toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included toolbar also counts, so a caller that checks for pending
        // bindings sees the child's work too.
        if (this.toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    private boolean onChangeToolbar(ToolbarTitleBinding Toolbar, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeViewModel(RoomEqViewModel ViewModel, int fieldId) {
        // Each tracked property id gets its own bit: id 2 gets bit 4 (icon), id 4 gets bit 8
        // (title), id 5 gets bit 16 (text color) and id 3 gets bit 32 (enabled state). Id 0 means
        // the whole object changed and shares bit 2 with setViewModel.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == 2) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == 4) {
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            return true;
        } else if (fieldId == 5) {
            synchronized (this) {
                this.mDirtyFlags |= 16;
            }
            return true;
        } else if (fieldId != 3) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 32;
            }
            return true;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeToolbar((ToolbarTitleBinding) object, fieldId);
            case 1:
                return onChangeViewModel((RoomEqViewModel) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((RoomEqViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(RoomEqViewModel ViewModel) {
        // Registers the model in slot 1, so changes on a previously set model stop reaching
        // onChangeViewModel.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        int ButtonTextColor = 0;
        boolean ActionEnabled = false;
        String Title3 = null;
        Drawable Icon = null;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        RoomEqViewModel viewModel = this.mViewModel;
        // Each mask below is bit 64 (full rebind) plus bit 2 (new model) plus one property bit: 70
        // adds 4 for the icon, 74 adds 8 for the title, 82 adds 16 for the color and 98 adds 32
        // for enabled. For example, a change to property 5 sets only bit 16, so only the text
        // color is read and written. A null model gives a null icon and title, color 0 and
        // ActionEnabled false.
        if ((126 & dirtyFlags) != 0) {
            Title3 = (!((74 & dirtyFlags) == 0 || viewModel == null)) ? viewModel.getTitle3() : null;
            if (!((82 & dirtyFlags) == 0 || viewModel == null)) {
                ButtonTextColor = viewModel.getTextColor();
            }
            if (!((70 & dirtyFlags) == 0 || viewModel == null)) {
                Icon = viewModel.getIcon();
            }
            if (!((98 & dirtyFlags) == 0 || viewModel == null)) {
                ActionEnabled = viewModel.isActionEnabled();
            }
        }
        if ((70 & dirtyFlags) != 0) {
            ViewBindingAdapter.setBackground(this.button, Icon);
        }
        if ((74 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.button, Title3);
        }
        if ((82 & dirtyFlags) != 0) {
            this.button.setTextColor(ButtonTextColor);
        }
        if ((98 & dirtyFlags) != 0) {
            ViewUtils.setButtonEnabled(this.button, ActionEnabled);
        }
        // The font depends on no model value, so it is set only on the full-rebind pass.
        if ((64 & dirtyFlags) != 0) {
            ViewUtils.setTextFont(this.button, "Helvetica-Medium");
        }
        if ((66 & dirtyFlags) != 0) {
            // Only a full rebind or a new model hands the model to the toolbar binding.
            this.toolbar.setViewModel(viewModel);
        }
        // Runs after the model has been handed over, so the toolbar's views reflect it in this
        // same pass. It runs on every pass, even when none of this binding's own bits matched.
        executeBindingsOn(this.toolbar);
    }
}
