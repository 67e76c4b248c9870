/*
 * Shows a title and an on/off subtitle for an ItemViewModel and sets the container's content
 * description from the same model. setInfo, or a field-0 change notification, marks the model
 * dirty and schedules a rebind. executeBindings then reads the title, the switch state and the
 * description id once and writes them to the views. Fonts are written only in the full-rebind pass
 * started by invalidateAll. The toggle switch is only exposed through its public field and is not
 * written by these bindings.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;

/**
 * Shows an ItemViewModel's title, plus a subtitle string picked by isSwitchedOn. Dirty bits: 0x1
 * is the view model and 0x2 is a full rebind.
 */
public class InfoItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    private ItemViewModel info;
    /**
     * Starts with every bit set; the constructor's invalidateAll replaces it with 0x2.
     */
    private long dirtyFlags = -1L;
    public final TextView titleText;
    public final SwitchCompat toggleSwitch;
    private final LinearLayout toggleContainer;
    private final TextView subtitleText;

    public InfoItemBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field, slot 0, which holds the info model.
        super(bindingComponent, root, 1);

        // Four view slots. The toggle is found by id through sViewsWithIds at slot 3, so it has no
        // binding tag to clear.
        Object[] views = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);

        titleText = (TextView) views[1];
        titleText.setTag(null);

        toggleSwitch = (SwitchCompat) views[3];

        toggleContainer = (LinearLayout) views[0];
        toggleContainer.setTag(null);

        subtitleText = (TextView) views[2];
        subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.info_item_toggle, 3);

    }

    /**
     * Only field id 0 marks the model dirty; any other id returns false and requests no rebind.
     */
    private boolean onChangeInfo(ItemViewModel info, int fieldId) {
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInfo((ItemViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Pending bits are taken and cleared under the lock, so changes made during this pass set
        // fresh bits for the next one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int infoContentDescriptionResId = 0;
        ItemViewModel info = this.info;
        String toggleSwitchResourcesGetString = null;
        String infoTitle = null;
        boolean infoSwitchedOn = false;

        if ((dirtyFlags & 0x3L) != 0) {
                // With no info, the title is null, the content description is 0 and the switch is off,
                // so the subtitle uses R.string.SUB_003_08.
                if (info != null) {
                    infoTitle = info.getTitle();
                    infoSwitchedOn = info.isSwitchedOn();
                    infoContentDescriptionResId = info.getContentDescriptionResId();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(infoSwitchedOn) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // The string is resolved from resources on every model pass, so a change in
                // isSwitchedOn alone is enough to swap the subtitle.
                if(infoSwitchedOn) {
                    toggleSwitchResourcesGetString = subtitleText.getResources().getString(R.string.SUB_003_09);
                }
                else {
                    toggleSwitchResourcesGetString = subtitleText.getResources().getString(R.string.SUB_003_08);
                }
        }

        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, infoTitle);
            // The item's string id is passed as the container's content-description resource. It is 0 when
            // there is no info.
            ViewUtils.setContentDescriptionRes(this.toggleContainer, infoContentDescriptionResId);
            TextViewBindingAdapter.setText(this.subtitleText, toggleSwitchResourcesGetString);
        }
        // Fonts do not depend on the model, so model changes (0x1) skip them.
        if ((dirtyFlags & 0x2L) != 0) {
            ViewUtils.setTextFont(this.titleText, "Helvetica-Medium");
            ViewUtils.setTextFont(this.subtitleText, "Helvetica");
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BindingIds.info:
                setInfo((ItemViewModel) variable);
                return true;
        }
        return false;
    }

    public void setInfo(ItemViewModel info) {
        // Points observation at local slot 0 to the new model, so its change notifications reach
        // onChangeInfo.
        updateRegistration(0, info);
        this.info = info;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        // Schedules a rebind instead of running executeBindings at once.
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment drops earlier bits; 0x2 already makes executeBindings rewrite every view,
            // because the 0x3 test includes it.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

}
