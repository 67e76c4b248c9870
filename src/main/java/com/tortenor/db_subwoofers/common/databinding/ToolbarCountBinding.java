/*
 * Binds a toolbar layout's count text to an ObservableIndex, showing the string resource whose id
 * getSummaryResId returns. setCountModel and model callbacks set bits in mDirtyFlags and request a
 * rebind; executeBindings takes and clears the bits under a lock and updates the text. Bit 1 marks
 * a new or wholly changed model, bit 2 a change with field id 25, and bit 4 a full refresh from
 * markDirty, which alone reapplies the font.
 */
package com.tortenor.db_subwoofers.common.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.devices.ObservableIndex;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;

public class ToolbarCountBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to their binding indices.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the toolbar, slot 2, is found by id; the root layout in slot 0 and the count text
        // in slot 1 are located by tag.
        sViewsWithIds.put(R.id.toolbar, 2);
    }

    public final TextView countText;
    public final Toolbar toolbar;
    /**
     * Kept from slot 0 so its tag can be cleared; it is not exposed, unlike the toolbar and text.
     */
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1;

    // === Constructors === //
    public ToolbarCountBinding( android.databinding.DataBindingComponent bindingComponent, View root ) {
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[2];
        this.countText = (TextView) bindings[1];
        this.countText.setTag(null);
        setRootTag(root);
        markDirty();
    }

    /**
     * Field id 0 sets bit 1 and field id 25 sets bit 2; any other id returns false and causes no
     * rebind.
     */
    private boolean onChangeCountModel( ObservableIndex model, int fieldId ) {
        if( fieldId == 0 ) {
            synchronized( this ) {
                mDirtyFlags |= 1;
            }
            return true;
        }
        if( fieldId == 25 ) {
            synchronized( this ) {
                mDirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }
    // model

    private ObservableIndex mCountModel;

    public void setCountModel( ObservableIndex countModel ) {
        // Moves change listening to the new index in slot 0, so its field changes reach
        // onChangeCountModel.
        updateRegistration(0, countModel);
        this.mCountModel = countModel;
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
                return onChangeCountModel((ObservableIndex) model, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are snapshotted and cleared under the lock, so changes that arrive during the
        // bind schedule another pass.
        long dirtyFlags;
        synchronized( this ) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // local computed vars
        int summaryResId = 0;
        ObservableIndex countModel = mCountModel;

        // Mask 7 covers all three bits. For example, flags of 2 from a field-25 change reread the
        // summary id but skip the font step, whose mask is 4.
        if( (dirtyFlags & 7) != 0 ) {
            if( countModel != null ) {
                // read CountModel.summaryResId
                summaryResId = countModel.getSummaryResId();
            }
        }

        // update UI controls
        if( (dirtyFlags & 7) != 0 ) {
            // The int overload of setText takes summaryResId as a string resource id, not as a
            // number to display.
            this.countText.setText(summaryResId);
        }

        // Only markDirty sets bit 4, so the font is applied on the first bind and on
        // invalidateAll, not on model changes.
        if( (dirtyFlags & 4) != 0 ) {
            ViewUtils.setTextFont(this.countText, "Helvetica-Medium");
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
            setCountModel((ObservableIndex) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    /**
     * Assigns rather than ORs, replacing pending bits; because 4 lies inside mask 7, the text is
     * still rewritten as well.
     */
    public void markDirty() {
        synchronized( this ) {
            mDirtyFlags = 4;
        }
        requestRebind();
    }
}
