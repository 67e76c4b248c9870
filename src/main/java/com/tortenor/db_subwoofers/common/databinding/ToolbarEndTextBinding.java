/*
 * Binds a toolbar layout's trailing text view to the title of an ObservableViewModel and exposes
 * the toolbar and that text. setViewModel and model callbacks set bits in mDirtyFlags and request
 * a rebind; executeBindings takes and clears the bits under a lock, rewrites the text on either
 * bit, and sets the font only on bit 2, which markDirty sets.
 */
package com.tortenor.db_subwoofers.common.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;

public class ToolbarEndTextBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to their binding indices.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the toolbar, slot 2, is found by id; the root layout and end text in slots 0 and 1
        // are located by tag and then have their tags cleared.
        sViewsWithIds.put(R.id.toolbar, 2);
    }

    public final TextView endText;
    public final Toolbar toolbar;
    private final LinearLayout rootLayout;
    /**
     * Starts with all bits set, until the constructor's markDirty sets it to 2.
     */
    private long mDirtyFlags = -1;

    // === Constructors === //
    public ToolbarEndTextBinding( android.databinding.DataBindingComponent bindingComponent, View root ) {
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[2];
        this.endText = (TextView) bindings[1];
        this.endText.setTag(null);
        setRootTag(root);
        markDirty();
    }

    /**
     * Only field id 0 marks bit 1; other ids return false, so no rebind is scheduled for them.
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
    // model

    private ObservableViewModel mViewModel;

    public void setViewModel( ObservableViewModel viewModel ) {
        // Switches observation in slot 0 to the new model, so its changes arrive through
        // onFieldChange.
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
        // The bits are taken and zeroed in one locked step, so a concurrent change is picked up by
        // a later pass rather than dropped.
        long dirtyFlags;
        synchronized( this ) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // local computed vars
        String endTextJavaLangStringNull = null;
        ObservableViewModel viewModel = mViewModel;

        // Mask 3 catches both bits; flags of 1 after a model change rewrite the text, and flags of
        // 2 after markDirty rewrite it and set the font.
        if( (dirtyFlags & 3) != 0 ) {
            if( viewModel != null ) {
                // read ViewModel.title
                endTextJavaLangStringNull = viewModel.getTitle();
            }
        }

        // update UI controls
        if( (dirtyFlags & 3) != 0 ) {
            // Shows the model's title; with no model the text is set to null.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.endText, endTextJavaLangStringNull);
        }

        // Bit 2 comes only from markDirty, so the font is set on the first bind and on
        // invalidateAll.
        if( (dirtyFlags & 2) != 0 ) {
            ViewUtils.setTextFont(this.endText, "Helvetica-Medium");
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
     * Assigns 2, replacing any pending bits; since 2 lies inside mask 3, the text is still
     * rewritten.
     */
    public void markDirty() {
        synchronized( this ) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }
}
