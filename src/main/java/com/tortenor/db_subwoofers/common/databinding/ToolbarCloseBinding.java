/*
 * Binds a toolbar layout's title text to an ObservableViewModel and exposes its toolbar, close
 * icon and title views. setViewModel and model change callbacks set bits in mDirtyFlags and
 * request a rebind; executeBindings later takes and clears those bits under the same lock and
 * writes only what they cover. Bit 1 means the model was replaced or reported a change, and bit 2
 * means a full refresh set by markDirty, the only case that also applies the title font.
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

public class ToolbarCloseBinding extends ViewDataBinding {

    /**
     * Null because the layout has no included sub-layouts to pass to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to their binding indices.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the close icon is looked up by id, at slot 2; the toolbar and title in slots 0 and
        // 1 are found by tag, and the constructor clears those tags afterwards.
        sViewsWithIds.put(R.id.toolbar_close_icon, 2);
    }

    public final AppCompatImageView closeIcon;
    public final Toolbar toolbar;
    public final TextView titleText;
    /**
     * Starts with every bit set, until markDirty in the constructor replaces it with 2.
     */
    private long mDirtyFlags = -1;

    // === Constructors === //
    public ToolbarCloseBinding( android.databinding.DataBindingComponent bindingComponent, View root ) {
        // The 1 is the number of observed objects; setViewModel registers the view model in slot
        // 0.
        super(bindingComponent, root, 1);
        // Three binding slots: 0 toolbar, 1 title text, 2 close icon.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.toolbar = (Toolbar) bindings[0];
        this.toolbar.setTag(null);
        this.closeIcon = (AppCompatImageView) bindings[2];
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        // Schedules a first full bind, so the font is applied even before any view model is set.
        markDirty();
    }

    /**
     * Only field id 0 sets bit 1; any other id returns false and schedules no rebind.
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
        // Moves change listening from any previous model to this one, so its later changes arrive
        // through onFieldChange with slot 0.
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
        // The flags are copied and zeroed inside the lock, so a change that arrives during the
        // bind sets fresh bits and gets its own pass instead of being lost.
        long dirtyFlags;
        synchronized( this ) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // local computed vars
        String titleTextJavaLangStringNull = null;
        ObservableViewModel viewModel = mViewModel;

        // Mask 3 covers both bits. For example, after markDirty the flags are 2, so the title is
        // written and the font applied; after a model change they are 1, so the title is written
        // but the font is left alone.
        if( (dirtyFlags & 3) != 0 ) {
            // With no model the title stays null, which clears the text.
            if( viewModel != null ) {
                // read ViewModel.title
                titleTextJavaLangStringNull = viewModel.getTitle();
            }
        }

        // update UI controls
        if( (dirtyFlags & 3) != 0 ) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleTextJavaLangStringNull);
        }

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

    public void markDirty() {
        synchronized( this ) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }
}
