/*
 * Binds a toolbar's title text to an ObservableViewModel and exposes the toolbar, title, back icon
 * and end image views, the two images having no bound data. setViewModel and model callbacks set
 * bits in mDirtyFlags and request a rebind; executeBindings takes and clears the bits under a
 * lock. Either bit rewrites the title, while only bit 2 from markDirty also applies the font.
 */
package com.tortenor.db_subwoofers.common.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;

public class ToolbarTitleBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to their binding indices.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_back_icon, 2);
        // The back icon and end image are found by id at slots 2 and 3; the toolbar and title text
        // in slots 0 and 1 are found by tag.
        sViewsWithIds.put(R.id.toolbar_end_image, 3);
    }

    public final Toolbar toolbar;
    public final AppCompatImageView toolbarBackIcon;
    public final AppCompatImageView toolbarEndImage;
    public final TextView titleText;
    /**
     * Starts with all bits set, until markDirty in the constructor sets it to 2.
     */
    private long mDirtyFlags = -1;

    // model

    private ObservableViewModel mViewModel;
    // === Constructors === //
    public ToolbarTitleBinding( android.databinding.DataBindingComponent bindingComponent, View root ) {
        super(bindingComponent, root, 1);
        // Four binding slots: 0 toolbar, 1 title, 2 back icon, 3 end image.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.toolbar = (Toolbar) bindings[0];
        this.toolbar.setTag(null);
        this.toolbarBackIcon = (AppCompatImageView) bindings[2];
        this.toolbarEndImage = (AppCompatImageView) bindings[3];
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        // Requests a first full bind, so the font is set even with no view model yet.
        markDirty();
    }

    /**
     * Only field id 0 sets bit 1; other ids return false and schedule no rebind.
     */
    private boolean onChangeViewModel( ObservableViewModel model, int fieldId ) {
        if( fieldId == 0 ) {
            synchronized( this ) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    public void setViewModel( ObservableViewModel viewModel ) {
        // Moves change listening to this model in slot 0, so its changes reach onChangeViewModel.
        updateRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized( this ) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange( int localFieldId, Object model, int fieldId ) {
        switch( localFieldId ) {
            case 0 :
                return onChangeViewModel((ObservableViewModel) model, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The snapshot and reset happen under one lock, so bits set while binding run in a later
        // pass.
        long dirtyFlags;
        synchronized( this ) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // local computed vars
        String titleTextJavaLangStringNull = null;
        ObservableViewModel viewModel = mViewModel;

        // With mask 3, flags of 1 after a model change rewrite the title only, and flags of 2
        // after markDirty rewrite it and also apply the font.
        if( (dirtyFlags & 3) != 0 ) {
            if( viewModel != null ) {
                // read ViewModel.title
                titleTextJavaLangStringNull = viewModel.getTitle();
            }
        }

        // update UI controls
        if( (dirtyFlags & 3) != 0 ) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleTextJavaLangStringNull);
        }

        // Only markDirty sets bit 2, so the font is set on the first bind and on invalidateAll.
        if( (dirtyFlags & 2) != 0 ) {
            ViewUtils.setTextFont(this.titleText, "Helvetica-Medium");
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized( this ) {
            if( mDirtyFlags != 0 ) return true;
        }
        return false;
    }

    @Override
    public boolean setVariable( int variableId, Object variable ) {
        // Accepts only the BindingIds.viewModel id and returns false for any other, so the caller
        // can tell the variable was not taken; a value that is not an ObservableViewModel fails
        // the cast.
        if( variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel ) {
            setViewModel((ObservableViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    /**
     * Assigns 2, discarding other pending bits; because 2 lies within mask 3, the title is still
     * rebound.
     */
    public void markDirty() {
        synchronized( this ) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }
}
