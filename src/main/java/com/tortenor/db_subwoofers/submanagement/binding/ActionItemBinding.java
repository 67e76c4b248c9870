/*
 * Fills an action row from an OutOfBoxLabels model: three texts, an icon chosen by image name, a
 * content description on the bar, and the visibility of a divider and spacer. setActionModel() and
 * field-0 changes on the observed model OR in bit 0x1 and request a rebind, while invalidateAll()
 * replaces every flag with 0x2. executeBindings() takes and clears the flags under this object's
 * lock. It then rewrites every model-derived value when either bit is set, and sets fonts only for
 * 0x2. hasPendingBindings() reports true while any flag remains.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.customViews.AutoResizeTextView;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.submanagement.ViewBindingAdapters;
import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxLabels;

public class ActionItemBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    /**
     * Maps view ids to binding slots for views reached by id rather than by a binding tag; only
     * item_action is listed, at slot 7.
     */
    private static final SparseIntArray viewIds = new SparseIntArray();


    static {
        viewIds.put(R.id.item_action, 7);
    }

    public final TextView titleText;
    public final ImageView icon;
    public final RelativeLayout container;
    public final AutoResizeTextView subtitleText;
    private final LinearLayout bar;
    private final TextView summaryText;
    private final View divider;
    private final RelativeLayout spacer;
    private OutOfBoxLabels actionModel;
    /**
     * Starts at -1 so every bit reads as set, but the constructor's invalidateAll() overwrites it
     * with 0x2 before any pass runs.
     */
    private long dirtyFlags = -1;

    public ActionItemBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        // Eight slots, indices 0 to 7; each view found through a binding tag has that tag cleared
        // below, once it is stored in its field.
        final Object[] bindings = mapBindings(component, root, 8, includes, viewIds);
        titleText = (TextView) bindings[6];
        titleText.setTag(null);
        icon = (ImageView) bindings[5];
        icon.setTag(null);
        // Taken from the viewIds mapping rather than a binding tag, so unlike the other views it
        // gets no setTag(null) and is never written by executeBindings().
        container = (RelativeLayout) bindings[7];
        subtitleText = (AutoResizeTextView) bindings[2];
        subtitleText.setTag(null);
        bar = (LinearLayout) bindings[0];
        bar.setTag(null);
        summaryText = (TextView) bindings[1];
        summaryText.setTag(null);
        divider = (View) bindings[3];
        divider.setTag(null);
        spacer = (RelativeLayout) bindings[4];
        spacer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Only field id 0 counts as a change; any other id returns false, telling onFieldChange that
     * this notification needs no rebind.
     */
    private boolean onChangeActionModel(OutOfBoxLabels actionModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case BindingIds.actionModel:
                setActionModel((OutOfBoxLabels) variable);
                return true;
        }
        return false;
    }

    public void setActionModel(OutOfBoxLabels actionModel) {
        // Moves the slot-0 listener onto the new model, so its later field-0 notifications reach
        // onFieldChange with localFieldId 0.
        updateRegistration(0, actionModel);
        this.actionModel = actionModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean dirty = true;
        switch (localFieldId) {
            case 0:
                dirty = onChangeActionModel((OutOfBoxLabels) object, fieldId);
                break;
            default:
                // Only slot 0 exists, since the constructor passed 1 to super.
                return false;
        }
        return dirty;
    }

    @Override protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing under the lock means a flag raised while views are being written
            // starts a fresh pass instead of being wiped by this one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        OutOfBoxLabels actionModel = this.actionModel;
        String actionModelImageName = null;
        String actionModelFilterDescription = null;
        String currentTitle = null;
        String actionModelValueText = null;
        int actionModelContentDescriptionResId = 0;
        int dividerViewGONESpacerViewGONE = 0;
        long dirty = dirtyFlags & 0x3;
        if (dirty != 0) {
            // With a null model every string stays null and the content description stays 0. The image name then
            // counts as absent, so the divider and spacer are hidden.
            if (actionModel != null) {
                actionModelContentDescriptionResId = actionModel.getContentDescriptionResId();
                actionModelImageName = actionModel.getImageName();
                currentTitle = actionModel.getTitle();
                actionModelFilterDescription = actionModel.getFilterDescription();
                actionModelValueText = actionModel.getValueText();
            }
            // Example: a non-null name from getImageName() gives VISIBLE for both views, a null
            // one gives GONE.
            boolean actionModelImageNameNull = actionModelImageName == null;
            if (dirty != 0) {
                if (actionModelImageNameNull) {
                    dirtyFlags |= 0x8;
                }
                else {
                    dirtyFlags |= 0x4;
                }
            }
            // divider and spacer are hidden when there is no image name
            dividerViewGONESpacerViewGONE = actionModelImageNameNull ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x3) != 0) {
            // Views get values by getter, not by name: titleText shows the filter description,
            // summaryText the title, subtitleText the value text.
            TextViewBindingAdapter.setText(this.titleText, actionModelFilterDescription);
            ViewBindingAdapters.setImageResourceName(this.icon, actionModelImageName);
            TextViewBindingAdapter.setText(this.subtitleText, actionModelValueText);
            // bar is the root at slot 0, so the content description applies to the whole row.
            ViewUtils.setContentDescriptionRes(this.bar, actionModelContentDescriptionResId);
            TextViewBindingAdapter.setText(this.summaryText, currentTitle);
            this.divider.setVisibility(dividerViewGONESpacerViewGONE);
            this.spacer.setVisibility(dividerViewGONESpacerViewGONE);
        }
        // Only invalidateAll() sets 0x2, so fonts are applied on the first pass and after each later invalidateAll() call,
        // never from setActionModel.
        if ((dirtyFlags & 0x2) != 0) {
            ViewUtils.setTextFont(this.titleText, "Helvetica");
            ViewUtils.setTextFont(this.subtitleText, "Helvetica");
            ViewUtils.setTextFont(this.summaryText, "Helvetica-Medium");
        }
    }

    @Override public boolean hasPendingBindings() {
        synchronized (this) {
            // The 0x2 left by invalidateAll() counts as pending until executeBindings() clears it.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than ORing drops a pending 0x1, which loses nothing because 0x2
            // alone already triggers the full model rewrite.
            dirtyFlags = 0x2;
        }
        requestRebind();
    }
}
