/*
 * Binds the analytics settings screen: the constructor finds six views (root, header, title,
 * subtitle, an included back-icon toolbar and the toggle), and the dirtyFlags word records what
 * must be refreshed. setViewModel and onFieldChange set bits in that word and request a rebind.
 * executeBindings then copies and clears the bits under the object lock, reapplies the Helvetica
 * font on a full invalidate, and hands the view model to the toolbar binding. Last, it runs the
 * toolbar's own pending bindings. Bit 0x1 tracks toolbar changes, 0x2 the view model and 0x4 a
 * full invalidate.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarTitleBinding;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.core.viewModels.AnalyticsViewModel;

public class AnalyticsSettingsBinding extends ViewDataBinding {
    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray viewIdMap;
    public final SwitchCompat analyticsOptionToggle;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;
    public final ToolbarTitleBinding toolbar;
    private final LinearLayout rootLayout;
    private final TextView headerText;
    private AnalyticsViewModel viewModel;
    private long dirtyFlags;

    static {
        INCLUDES = new IncludedLayouts(6);

        // The one included layout: slot 4 inside the root (index 0) is filled by
        // toolbar_back_icon, out of six binding slots.
        INCLUDES.setIncludes(0, new String[] { "toolbar_back_icon" }, new int[] { 4 },
                new int[] { R.layout.toolbar_back_icon });

        viewIdMap = new SparseIntArray();
        // The toggle is found by its view id rather than by a tag, so it lands in slot 5 and its
        // tag is not cleared below.
        viewIdMap.put(R.id.analyticsOptionToggle, 5);
    }

    public AnalyticsSettingsBinding(final DataBindingComponent bindingComponent, final View view) {
        // The last argument is the count of observed local fields: 0 for the toolbar and 1 for the
        // view model.
        super(bindingComponent, view, 2);
        // invalidateAll at the end of the constructor overwrites this with the single
        // full-invalidate bit 0x4.
        this.dirtyFlags = -1L;
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 6,
                AnalyticsSettingsBinding.INCLUDES, AnalyticsSettingsBinding.viewIdMap);
        this.analyticsOptionToggle = (SwitchCompat) bindings[5];
        (this.titleText = (AppCompatTextView) bindings[2]).setTag((Object) null);
        (this.subtitleText = (AppCompatTextView) bindings[3]).setTag((Object) null);
        (this.rootLayout = (LinearLayout) bindings[0]).setTag((Object) null);
        (this.headerText = (TextView) bindings[1]).setTag((Object) null);
        // Stores the included toolbar binding and links it to this one as its container in a
        // single step.
        this.setContainedBinding((ViewDataBinding) (this.toolbar = (ToolbarTitleBinding) bindings[4]));
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Reached through onFieldChange for local field 0; only field id 0 marks bit 0x1, and any
     * other id returns false to report no change.
     */
    private boolean onChangeToolbar(final ToolbarTitleBinding toolbar, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModel(final AnalyticsViewModel viewModel, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
                return true;
            }
        }
        return false;
    }

    public void setViewModel(final AnalyticsViewModel viewModel) {
        // Moves the observer for local field 1 to the new model; the toolbar receives the model
        // only later, in executeBindings.
        this.updateRegistration(1, viewModel);
        this.viewModel = viewModel;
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
                return this.onChangeToolbar((ToolbarTitleBinding) object, fieldId);
            }
            case 1: {
                return this.onChangeViewModel((AnalyticsViewModel) object, fieldId);
            }
            default: {
                return false;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Flags are read and reset under the same lock the setters use, so a bit set while binding
        // is kept for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final AnalyticsViewModel viewModel = this.viewModel;
        // 0x6 combines the view-model bit 0x2 and the invalidate bit 0x4. After setViewModel alone
        // (flags 0x2), the toolbar gets the model but fonts are not reapplied; after invalidateAll
        // (0x4), both happen.
        final long viewModelFlags = dirtyFlags & 0x6L;
        if ((dirtyFlags & 0x4L) != 0x0L) {
            ViewUtils.setTextFont(this.titleText, "Helvetica");
            ViewUtils.setTextFont(this.subtitleText, "Helvetica");
            ViewUtils.setTextFont(this.headerText, "Helvetica");
        }
        if (viewModelFlags != 0x0L) {
            this.toolbar.setViewModel(viewModel);
        }
        // Runs the toolbar's pending bindings on every pass, even when nothing in this binding
        // changed.
        executeBindingsOn((ViewDataBinding) this.toolbar);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Work is pending if any local bit is set or if the toolbar still has work of its own.
            if (this.dirtyFlags != 0x0L) {
                return true;
            }
        }
        return this.toolbar.hasPendingBindings();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assignment rather than OR drops other pending bits, because 0x4 alone triggers every
            // step in executeBindings.
            this.dirtyFlags = 4L;
        }
        this.toolbar.invalidateAll();
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only the viewModel id is accepted; false tells the caller this binding has no variable
        // with that id.
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((AnalyticsViewModel) variable);
            return true;
        }
        return false;
    }
}
