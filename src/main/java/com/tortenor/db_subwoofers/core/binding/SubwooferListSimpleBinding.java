/*
 * Binds the simple subwoofer list screen to a SubwooferListViewModel: a relative layout with a
 * title, the list and an included toolbar. It uses the same dirty-bit scheme as the guided layout
 * but has no guidelines. The bits are 0x1 for the toolbar, 0x2 for a model set or field 0, 0x4 for
 * field 17, 0x8 for field 13 and 0x10 for a full invalidate. Each pass copies and clears the word
 * under the lock. It then sets the title text, visibility, font and toolbar model only where their
 * masks match, and finally runs the toolbar binding.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarEndTextBinding;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.core.viewModels.SubwooferListViewModel;

public class SubwooferListSimpleBinding extends SubwooferListBaseBinding {
    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray viewIdMap;
    private final RelativeLayout rootLayout;
    private long dirtyFlags;

    static {
        // Four slots: root 0, title 1, included toolbar 2, and list 3, which is found by id.
        INCLUDES = new IncludedLayouts(4);

        INCLUDES.setIncludes(0, new String[] { "toolbar_no_icon" }, new int[] { 2 },
                new int[] { R.layout.toolbar_no_icon });

        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.subwoofer_list, 3);
    }

    public SubwooferListSimpleBinding(final DataBindingComponent bindingComponent, final View view) {
        // Mapping happens inside the this(...) argument because nothing may run before the
        // superclass constructor; the private constructor receives the filled array.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4,
                SubwooferListSimpleBinding.INCLUDES, SubwooferListSimpleBinding.viewIdMap));
    }

    private SubwooferListSimpleBinding(final DataBindingComponent bindingComponent, final View view, final Object[] bindings) {
        // This layout has no guidelines, so both are passed as null and stay null on this
        // subclass.
        super(bindingComponent, view, 2, null, null, (RecyclerView) bindings[3], (TextView) bindings[1],
                (ToolbarEndTextBinding) bindings[2]);
        // Overwritten with 0x10 by invalidateAll at the end of the constructor.
        this.dirtyFlags = -1L;
        (this.rootLayout = (RelativeLayout) bindings[0]).setTag((Object) null);
        this.titleText.setTag((Object) null);
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Only toolbar field id 0 marks bit 0x1; that bit makes hasPendingBindings report work.
     */
    private boolean onChangeToolbar(final ToolbarEndTextBinding toolbar, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    /**
     * Fields 17 and 13 get separate bits (0x4 and 0x8) so the title text and its visibility
     * refresh independently.
     */
    private boolean onChangeViewModel(final SubwooferListViewModel viewModel, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
                return true;
            }
        }
        if (fieldId == 17) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
                return true;
            }
        }
        if (fieldId == 13) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(final SubwooferListViewModel viewModel) {
        this.updateRegistration(1, viewModel);
        // Stored in the base-class field that executeBindings reads; bit 0x2 then drives the text,
        // visibility and toolbar steps.
        super.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            case 0: {
                return this.onChangeToolbar((ToolbarEndTextBinding) object, fieldId);
            }
            case 1: {
                return this.onChangeViewModel((SubwooferListViewModel) object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copying and clearing under the lock keeps any bit set during the pass for the next one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        String title = null;
        final SubwooferListViewModel viewModel = super.viewModel;
        int titleVisibility = 0;
        if ((0x1EL & dirtyFlags) != 0x0L) {
            // 0x16 is model 0x2, field 17 0x4 and invalidate 0x10; with a null model the title is
            // set to null.
            if ((dirtyFlags & 0x16L) != 0x0L && viewModel != null) {
                title = viewModel.getStatusText();
            }
            final long hiddenFlags = dirtyFlags & 0x1AL;
            if (hiddenFlags != 0x0L) {
                // getDeviceFound true hides the title; a null model leaves it visible.
                final boolean titleHidden = viewModel != null && viewModel.getDeviceFound();
                if (hiddenFlags != 0x0L) {
                    dirtyFlags |= titleHidden ? 0x40L : 0x20L;
                }
                if (titleHidden) {
                    // View.GONE
                    titleVisibility = 8;
                }
            }
        }
        if ((0x16L & dirtyFlags) != 0x0L) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0x1AL) != 0x0L) {
            this.titleText.setVisibility(titleVisibility);
        }
        // The font is set only on a full invalidate, never on model changes.
        if ((dirtyFlags & 0x10L) != 0x0L) {
            ViewUtils.setTextFont(this.titleText, "Helvetica");
        }
        // Example: setViewModel yields 0x2, which passes the 0x12 mask, so the toolbar receives
        // the same model.
        if ((dirtyFlags & 0x12L) != 0x0L) {
            this.toolbar.setViewModel(viewModel);
        }
        executeBindingsOn((ViewDataBinding) this.toolbar);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0x0L) {
                return true;
            }
        }
        return this.toolbar.hasPendingBindings();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x10 lies in every mask of executeBindings, so this one bit forces a full pass; the
            // toolbar is invalidated separately.
            this.dirtyFlags = 16L;
        }
        this.toolbar.invalidateAll();
        this.requestRebind();
    }
}
