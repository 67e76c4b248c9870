/*
 * Holds the views and the view model shared by the guided and simple subwoofer-list layouts.
 * Subclasses map their views and pass them to this constructor. Each subclass's setViewModel
 * stores the model in the protected field, and each subclass keeps its own dirty flags.
 * setVariable routes the viewModel binding id to that abstract setter. Either guideline may be
 * null, because the simple layout passes null for both.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.Guideline;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortenor.db_subwoofers.common.databinding.ToolbarEndTextBinding;
import com.tortenor.db_subwoofers.core.viewModels.SubwooferListViewModel;

public abstract class SubwooferListBaseBinding extends ViewDataBinding {
    public final Guideline endGuideline;
    public final Guideline startGuideline;
    public final RecyclerView subwooferList;
    public final TextView titleText;
    public final ToolbarEndTextBinding toolbar;
    protected SubwooferListViewModel viewModel;

    protected SubwooferListBaseBinding(final DataBindingComponent bindingComponent, final View view, final int n, final Guideline endGuideline, final Guideline startGuideline, final RecyclerView subwooferList, final TextView titleText, final ToolbarEndTextBinding toolbar) {
        super(bindingComponent, view, n);
        this.endGuideline = endGuideline;
        this.startGuideline = startGuideline;
        this.subwooferList = subwooferList;
        this.titleText = titleText;
        // The toolbar is stored and linked as a contained binding here because subclass
        // constructors call toolbar.invalidateAll right after this returns.
        this.setContainedBinding((ViewDataBinding) (this.toolbar = toolbar));
    }

    public abstract void setViewModel(final SubwooferListViewModel p0);

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((SubwooferListViewModel) variable);
            return true;
        }
        return false;
    }
}
