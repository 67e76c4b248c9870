/*
 * Binds a StepperModel to a stepper row made of a label, a unit, a value text with an icon, and
 * decrease and increase buttons. setSelection starts observing the model at local slot 0, sets
 * dirty bit 0x1 and schedules a rebind. Change notifications from the model reach onFieldChange,
 * which sets the same bit. executeBindings takes the pending bits, reads the model once, and
 * writes texts, visibility, button alpha and the root's content description; click listeners and
 * fonts are applied only on the full-rebind bit 0x4 from invalidateAll. Button clicks come back
 * through _internalCallbackOnClick and call increment or decrement on whichever model is current.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.customViews.AutoResizeTextView;
import com.tortenor.db_subwoofers.common.customViews.DiscreteSelectionsView;
import com.tortenor.db_subwoofers.common.models.items.StepperModel;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.submanagement.ViewBindingAdapters;

public class DiscreteSelectorBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * Null because this layout includes no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps view ids to slots in the mapBindings result for views that carry no binding tag; it is
     * how selectionsView reaches slot 6.
     */
    private static final SparseIntArray sViewsWithIds;

    private StepperModel selection;
    /**
     * Pending-change bits: 0x1 means the selection or one of its fields changed, and 0x4 means a
     * full rebind. The -1 start value is replaced by invalidateAll at the end of the constructor.
     */
    private long dirtyFlags = -1L;
    public final ImageButton decreaseButton;
    public final ImageButton increaseButton;
    public final DiscreteSelectionsView selectionsView;
    public final TextView valueText;
    public final TextView unitText;
    public final AutoResizeTextView labelText;
    private final ConstraintLayout rootLayout;
    /**
     * Both listeners forward into _internalCallbackOnClick with a source id: 2 for increase, 1 for
     * decrease.
     */
    private final View.OnClickListener increaseClickListener;
    private final View.OnClickListener decreaseClickListener;

    public DiscreteSelectorBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the number of observed local fields, and the selection uses slot 0.
        super(bindingComponent, root, 1);

        // Seven view slots: tagged views land at their tag index, and selectionsView is found
        // through sViewsWithIds.
        Object[] views = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);

        decreaseButton = (ImageButton) views[3];
        decreaseButton.setTag(null);

        increaseButton = (ImageButton) views[4];
        increaseButton.setTag(null);

        // Found by id rather than by a binding tag, so there is no tag to clear.
        selectionsView = (DiscreteSelectionsView) views[6];

        valueText = (TextView) views[2];
        valueText.setTag(null);

        unitText = (TextView) views[1];
        unitText.setTag(null);

        labelText = (AutoResizeTextView) views[5];
        labelText.setTag(null);

        rootLayout = (ConstraintLayout) views[0];
        rootLayout.setTag(null);
        setRootTag(root);
        increaseClickListener = new OnClickListener(this, 2);

        decreaseClickListener = new OnClickListener(this, 1);


        // Sets only bit 0x4, but the first executeBindings still writes the model-derived values
        // because the 0x5 test includes that bit.
        invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.discrete_item_selector, 6);

    }

    /**
     * Only field id 0 marks the selection dirty; for any other id it returns false and this
     * binding requests no rebind.
     */
    private boolean onChangeSelection(StepperModel selection, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg) {
        switch(sourceId) {
            case 2: {
                StepperModel selection = this.selection;
                boolean notNullSelection = false;
                notNullSelection = selection != null;
                if (notNullSelection) {
                    selection.increment();
                }
                break;
            }
            case 1: {
                StepperModel selection = this.selection;
                boolean notNullSelection = false;
                notNullSelection = selection != null;
                if (notNullSelection) {
                    selection.decrement();
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSelection((StepperModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and resetting under the lock means changes that arrive during this pass set
        // fresh bits for the next pass and are not lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String selectionText = null;
        StepperModel selection = this.selection;
        float decreaseAlpha = 0;
        float increaseAlpha = 0;
        String selectionUnit = null;
        boolean selectionVisible = false;
        boolean selectionIsDecreaseEnabled = false;
        int selectionPositionCount = 0;
        int selectionCurrentPosition = 0;
        String selectionLabel = null;
        int selectionContentDescriptionResId = 0;
        boolean selectionIsIncreaseEnabled = false;
        int selectionVisibleViewGone = 0;
        int selectionRightIconResId = 0;

        // Bit 0x1 or 0x4 recomputes every model-derived value.
        if ((dirtyFlags & 0x5L) != 0) {
                // With no model, count and position are 0. Increase is dimmed to 0.3, decrease stays at
                // 1.0, and the value text is GONE.
                if (selection != null) {
                    selectionContentDescriptionResId = selection.getContentDescriptionResId();
                    selectionPositionCount = selection.getPositionCount();
                    selectionText = selection.getValueText();
                    selectionUnit = selection.getDescription();
                    selectionRightIconResId = selection.getIconResId();
                    selectionLabel = selection.getTitle();
                    selectionCurrentPosition = selection.getCurrentPosition();
                    selectionVisible = selection.hasValue();
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(selectionVisible) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // Example: at position 2 of 5, both buttons are at full alpha. At position 1 of 1,
                // both are dimmed.
                selectionIsDecreaseEnabled = selectionCurrentPosition != 1;
                selectionIsIncreaseEnabled = selectionCurrentPosition != selectionPositionCount;
                if(selectionVisible) {
                    selectionVisibleViewGone = 0;
                }
                else {
                    // 8 is View.GONE. A model without a value hides the value text, while the
                    // label and unit stay visible.
                    selectionVisibleViewGone = 8;
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(selectionIsDecreaseEnabled) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(selectionIsIncreaseEnabled) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
                // disabled buttons are dimmed
                increaseAlpha = selectionIsIncreaseEnabled ? 1.0F : 0.3F;
                decreaseAlpha = selectionIsDecreaseEnabled ? 1.0F : 0.3F;
        }

        if ((dirtyFlags & 0x5L) != 0) {
            // View.setAlpha exists only from API 11, so older builds skip the dimming.
            if (getBuildSdkInt() >= 11) {
                this.decreaseButton.setAlpha(decreaseAlpha);
                this.increaseButton.setAlpha(increaseAlpha);
            }
            TextViewBindingAdapter.setText(this.valueText, selectionText);
            this.valueText.setVisibility(selectionVisibleViewGone);
            // The icon id is boxed for the adapter; a null model passes 0.
            ViewBindingAdapters.setRightDrawable(this.valueText, Integer.valueOf(selectionRightIconResId));
            TextViewBindingAdapter.setText(this.unitText, selectionUnit);
            TextViewBindingAdapter.setText(this.labelText, selectionLabel);
            // A null model passes 0 as the resource id.
            ViewUtils.setContentDescriptionRes(this.rootLayout, selectionContentDescriptionResId);
        }
        // Listeners and fonts do not depend on the model, so they are set on a full rebind and not
        // on every model change.
        if ((dirtyFlags & 0x4L) != 0) {
            this.decreaseButton.setOnClickListener(this.decreaseClickListener);
            this.increaseButton.setOnClickListener(this.increaseClickListener);
            ViewUtils.setTextFont(this.valueText, "Helvetica");
            ViewUtils.setTextFont(this.unitText, "Helvetica-Medium");
            ViewUtils.setTextFont(this.labelText, "Helvetica");
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the constructor's initial -1, counts as pending work.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BindingIds.selection:
                setSelection((StepperModel) variable);
                return true;
        }
        return false;
    }

    public void setSelection(StepperModel selection) {
        // Points observation at local slot 0 to the new model before it is stored, so its later
        // change notifications arrive through onFieldChange.
        updateRegistration(0, selection);
        this.selection = selection;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        // Schedules executeBindings instead of running it now, so several setter calls in a row
        // are handled in one pass.
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns the bits instead of OR-ing them, so earlier pending bits are dropped;
            // 0x4 alone already makes executeBindings recompute every view.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
