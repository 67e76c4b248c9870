/*
 * Binds a room-type selector: a ScrollView root, a label, a title showing the current value, a
 * description and two image buttons that step the selection down and up through a
 * RoomTypeViewModel. setViewModel registers the model and sets bit 1, and invalidateAll sets bit
 * 4. executeBindings refreshes the button alphas and the texts on mask 5, and attaches the click
 * listeners and fonts only on bit 4. Clicks come back through _internalCallbackOnClick, which
 * calls decrement or increment on the current model. The other FrameLayouts, the ConstraintLayout
 * and the DiscreteSelectionsView are only looked up and exposed for callers.
 */
package com.tortenor.db_subwoofers.roomeq.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.customViews.AutoResizeTextView;
import com.tortenor.db_subwoofers.common.customViews.DiscreteSelectionsView;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomTypeViewModel;

public class RoomSelectionBinding extends ViewDataBinding implements OnClickListener.Listener {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Views found by id rather than by tag; their slots, 6 to 11, follow the tagged slots 0 to 5
     * in the array that mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final DiscreteSelectionsView discreteItemSelector;
    public final FrameLayout groupSelectionElements;
    public final FrameLayout individualSelectionElements;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    private long mDirtyFlags = -1;
    private RoomTypeViewModel mViewModel;
    private final TextView mboundView5;
    private final ScrollView mboundView6;
    public final ConstraintLayout roomSelectionControl;
    public final FrameLayout roomSelectionElements;
    public final ImageButton roomSelectionButton;
    public final ImageButton individualSelectionButton;
    public final AutoResizeTextView roomSelectionTitle;
    public final TextView roomSelectionLabel;
    public final FrameLayout roomSelectionImage;

    static {
        sViewsWithIds.put(R.id.room_selection_image, 6);
        sViewsWithIds.put(R.id.individual_selection_elements, 7);
        sViewsWithIds.put(R.id.group_selection_elements, 8);
        sViewsWithIds.put(R.id.room_selection_elements, 9);
        sViewsWithIds.put(R.id.room_selection_control, 10);
        sViewsWithIds.put(R.id.discrete_item_selector, 11);
    }

    public RoomSelectionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Twelve slots in all. Views listed in sViewsWithIds are not tag-cleared below, because
        // they were found by id.
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.roomSelectionButton = (ImageButton) bindings[2];
        this.roomSelectionButton.setTag(null);
        this.individualSelectionButton = (ImageButton) bindings[3];
        this.individualSelectionButton.setTag(null);
        this.discreteItemSelector = (DiscreteSelectionsView) bindings[11];
        this.groupSelectionElements = (FrameLayout) bindings[8];
        this.individualSelectionElements = (FrameLayout) bindings[7];
        this.roomSelectionTitle = (AutoResizeTextView) bindings[4];
        this.roomSelectionTitle.setTag(null);
        this.mboundView6 = (ScrollView) bindings[0];
        this.mboundView6.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.roomSelectionControl = (ConstraintLayout) bindings[10];
        this.roomSelectionElements = (FrameLayout) bindings[9];
        this.roomSelectionLabel = (TextView) bindings[1];
        this.roomSelectionLabel.setTag(null);
        this.roomSelectionImage = (FrameLayout) bindings[6];
        setRootTag(root);
        // Each listener carries the source id that _internalCallbackOnClick switches on. They are
        // created before invalidateAll so that the first pass can attach them.
        this.mCallback2 = new OnClickListener(this, 2);
        this.mCallback1 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 is the full-rebind bit; together with the model bit 1 it forms mask 5, which
            // gates every value-dependent view.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    private boolean onChangeViewModel(RoomTypeViewModel ViewModel, int fieldId) {
        // Only a whole-object change (fieldId 0) is tracked. A change to a single property with
        // another id returns false and does not refresh these views.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((RoomTypeViewModel) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((RoomTypeViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(RoomTypeViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        float f = 0.0f;
        String ValueText;
        float f2;
        long j;
        String Description2 = null;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        RoomTypeViewModel viewModel = this.mViewModel;
        // With no model, Selection and Count are both 0. The first test (0 != 1) is then true and
        // the second (0 != 0) false, so roomSelectionButton stays at full alpha and
        // individualSelectionButton is dimmed.
        if ((5 & j) != 0) {
            int Count;
            int Selection;
            if (viewModel != null) {
                Count = viewModel.getPositionCount();
                Description2 = viewModel.getRoomTypeDescription();
                ValueText = viewModel.getValueText();
                Selection = viewModel.getCurrentPosition();
            } else {
                Selection = 0;
                Description2 = null;
                ValueText = null;
                Count = 0;
            }
            // Buttons are dimmed at the first and at the last selection
            boolean groupSelectionSelected = Selection != 1;
            boolean individualSelectionSelected = Selection != Count;
            if ((5 & j) != 0) {
                if (groupSelectionSelected) {
                    j |= 64;
                } else {
                    j |= 32;
                }
            }
            if ((5 & j) != 0) {
                if (individualSelectionSelected) {
                    j |= 16;
                } else {
                    j |= 8;
                }
            }
            // f drives roomSelectionButton and f2 drives individualSelectionButton. Positions are
            // compared with 1 and with Count, so they run from 1. With Count 3, Selection 1 gives
            // 0.3 and 1.0, Selection 2 gives 1.0 and 1.0, and Selection 3 gives 1.0 and 0.3. With
            // Count 1 both buttons are dimmed.
            if (groupSelectionSelected) {
                f = 1.0f;
            } else {
                f = 0.3f;
            }
            if (individualSelectionSelected) {
                f2 = 1.0f;
            } else {
                f2 = 0.3f;
            }
        } else {
            // When mask 5 is unmatched, nothing below reads these values, so the zero alphas are
            // never applied.
            ValueText = null;
            f2 = 0.0f;
        }
        if ((5 & j) != 0) {
            // View.setAlpha exists only from API level 11. On older platforms the dimming is
            // skipped, but the texts are still set.
            if (getBuildSdkInt() >= 11) {
                this.roomSelectionButton.setAlpha(f);
                this.individualSelectionButton.setAlpha(f2);
            }
            TextViewBindingAdapter.setText(this.roomSelectionTitle, ValueText);
            TextViewBindingAdapter.setText(this.mboundView5, Description2);
        }
        if ((4 & j) != 0) {
            // Listeners and fonts depend on no model value, so they are set once, on the
            // full-rebind pass, and left alone when the model is swapped.
            this.roomSelectionButton.setOnClickListener(this.mCallback1);
            this.individualSelectionButton.setOnClickListener(this.mCallback2);
            ViewUtils.setTextFont(this.roomSelectionTitle, "Helvetica");
            ViewUtils.setTextFont(this.mboundView5, "Helvetica");
            ViewUtils.setTextFont(this.roomSelectionLabel, "Helvetica");
        }
    }

    // Click dispatch from the generated listeners, keyed by their source id
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Source 1 matches mCallback1 on roomSelectionButton and calls decrement(). Source 2
        // matches mCallback2 on individualSelectionButton and calls increment(). A click with no
        // model set is ignored.
        boolean viewModelNonNull = true;
        boolean viewModelNonNull2 = false;
        switch (sourceId) {
            case 1:
                if (this.mViewModel != null) {
                    viewModelNonNull2 = true;
                }
                if (viewModelNonNull2) {
                    this.mViewModel.decrement();
                    return;
                }
                return;
            case 2:
                if (this.mViewModel == null) {
                    viewModelNonNull = false;
                }
                if (viewModelNonNull) {
                    this.mViewModel.increment();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
