/*
 * Binds the guided subwoofer list screen to a SubwooferListViewModel: a constraint layout with
 * start and end guidelines, a title, the list and an included toolbar. Observed changes set bits
 * in dirtyFlags: 0x1 for the toolbar, 0x2 for a model set or field 0, 0x4 for field 17, 0x8 for
 * field 13 and 0x10 for a full invalidate. executeBindings copies and clears the word. It then
 * updates only the outputs whose masks intersect it: title text (0x16), title visibility (0x1A),
 * font (0x10) and toolbar model (0x12). It finishes by running the toolbar's own bindings.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarEndTextBinding;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.core.viewModels.SubwooferListViewModel;

public class SubwooferListGuidedBinding extends SubwooferListBaseBinding {
    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray viewIdMap;
    private final ConstraintLayout rootLayout;
    private long dirtyFlags;

    static {
        INCLUDES = new IncludedLayouts(6);

        // The toolbar_no_icon layout fills slot 2 inside the root; the list and both guidelines
        // are found by id in slots 3 to 5.
        INCLUDES.setIncludes(0, new String[] { "toolbar_no_icon" }, new int[] { 2 },
                new int[] { R.layout.toolbar_no_icon });

        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.subwoofer_list, 3);
        viewIdMap.put(R.id.start_guideline, 4);
        viewIdMap.put(R.id.end_guideline, 5);
    }

    public SubwooferListGuidedBinding(final DataBindingComponent bindingComponent, final View view) {
        // Views must be mapped before the superclass constructor runs, so the public constructor
        // maps them inside the this(...) argument and the private one forwards the entries to
        // super.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 6,
                SubwooferListGuidedBinding.INCLUDES, SubwooferListGuidedBinding.viewIdMap));
    }

    private SubwooferListGuidedBinding(final DataBindingComponent bindingComponent, final View view, final Object[] bindings) {
        // Slot 5 is the end guideline and slot 4 the start guideline, matching the id map.
        super(bindingComponent, view, 2, (Guideline) bindings[5], (Guideline) bindings[4],
                (RecyclerView) bindings[3], (TextView) bindings[1], (ToolbarEndTextBinding) bindings[2]);
        // Immediately replaced by the invalidate bit 0x10 in invalidateAll below.
        this.dirtyFlags = -1L;
        (this.rootLayout = (ConstraintLayout) bindings[0]).setTag((Object) null);
        this.titleText.setTag((Object) null);
        this.setRootTag(view);
        this.invalidateAll();
    }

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
     * Each watched field id gets its own bit, so a later pass refreshes only the views that depend
     * on it; unknown ids return false.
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
        // The observer on local field 1 moves to the new model; bit 0x2 then refreshes the title
        // text, its visibility and the toolbar model.
        this.updateRegistration(1, viewModel);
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
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        String title = null;
        final SubwooferListViewModel viewModel = super.viewModel;
        int titleVisibility = 0;
        // 0x1E covers every bit that affects the title, so a toolbar-only change (0x1) skips this
        // computation.
        if ((0x1EL & dirtyFlags) != 0x0L) {
            // Example: a field 17 change sets 0x4, which lies in 0x16 but not in 0x1A, so only the
            // text is reread and set. A null model yields null text.
            if ((dirtyFlags & 0x16L) != 0x0L && viewModel != null) {
                title = viewModel.getStatusText();
            }
            final long hiddenFlags = dirtyFlags & 0x1AL;
            if (hiddenFlags != 0x0L) {
                // A null model counts as no device found, so the title stays visible (0).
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
        // Example: a field 13 change (0x8) reapplies only visibility: GONE when getDeviceFound is
        // true, visible otherwise.
        if ((dirtyFlags & 0x1AL) != 0x0L) {
            this.titleText.setVisibility(titleVisibility);
        }
        if ((dirtyFlags & 0x10L) != 0x0L) {
            ViewUtils.setTextFont(this.titleText, "Helvetica");
        }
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
            // Replaces pending bits with 0x10, which every mask in executeBindings includes, and
            // also invalidates the toolbar so it rebinds too.
            this.dirtyFlags = 16L;
        }
        this.toolbar.invalidateAll();
        this.requestRebind();
    }
}
