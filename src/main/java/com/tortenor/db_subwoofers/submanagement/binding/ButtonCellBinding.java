/*
 * Binds an OutOfBoxFeature to a button cell: three texts, a content description on the cell, and
 * an icon whose drawable, end padding and placement in its RelativeLayout follow isAdvancedType().
 * Model changes OR in bit 0x1, invalidateAll() sets only 0x2, and executeBindings() snapshots and
 * clears the flags. That pass rewrites every model-derived value when either bit is set and the
 * three fonts only for 0x2. With no viewIds table every view is reached through a binding tag, so
 * all five tags are cleared after lookup.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.submanagement.ViewBindingAdapters;
import com.tortenor.db_subwoofers.submanagement.detail.toggle.OutOfBoxFeature;

public class ButtonCellBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    private static final SparseIntArray viewIds = null;
    public final TextView title;
    public final TextView subtitle;
    public final Button actionButton;
    public final RelativeLayout cell;
    public final ImageView icon;
    private OutOfBoxFeature cellModel;
    /**
     * The -1 start is replaced by 0x2 when the constructor calls invalidateAll(), so the first
     * pass is a font pass that also writes every model value.
     */
    private long dirtyFlags = -1;

    public ButtonCellBinding(DataBindingComponent component, View root) {
        super(component, root, 1);
        // Five slots: the cell root at 0, subtitle at 1, title at 2, the button at 3 and the icon
        // at 4.
        final Object[] bindings = mapBindings(component, root, 5, includes, viewIds);
        title = (TextView) bindings[2];
        title.setTag(null);
        subtitle = (TextView) bindings[1];
        subtitle.setTag(null);
        actionButton = (Button) bindings[3];
        actionButton.setTag(null);
        cell = (RelativeLayout) bindings[0];
        cell.setTag(null);
        icon = (ImageView) bindings[4];
        icon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Reacts only to field id 0; other ids return false so no rebind is scheduled for them.
     */
    private boolean onChangeCellModel(OutOfBoxFeature cellModel, int fieldId) {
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
            case BindingIds.cellModel:
                setCellModel((OutOfBoxFeature) variable);
                return true;
        }
        return false;
    }

    public void setCellModel(OutOfBoxFeature cellModel) {
        // Points the slot-0 listener at the new feature so its field-0 notifications arrive
        // through onFieldChange.
        updateRegistration(0, cellModel);
        this.cellModel = cellModel;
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
                dirty = onChangeCellModel((OutOfBoxFeature) object, fieldId);
                break;
            default:
                return false;
        }
        return dirty ;
    }

    /**
     * Every pass with either bit set writes all views, so a null model clears the previous
     * feature's texts and icon instead of leaving them in place.
     */
    @Override protected void executeBindings() {
        // These defaults apply when the model is null: not an advanced type, no icon, content description 0 and
        // null texts.
        int cellModelContentDescriptionResId = 0;
        boolean cellModelIsAdvancedType = false;
        float iconPaddingEndValue = 0.0f;
        String cellModelValueText = null;
        String cellModelTitle = null;
        String cellModelDescription = null;
        Drawable cellModelResolveIcon = null;
        long dirtyFlags;
        synchronized (this) {
            // The snapshot is cleared under the lock, so a change raised during the pass sets new
            // bits and schedules another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        OutOfBoxFeature cellModel = this.cellModel;
        long dirty = dirtyFlags & 0x3;
        if (dirty != 0) {
            if (cellModel != null) {
                cellModelContentDescriptionResId = cellModel.getContentDescriptionResId();
                cellModelTitle = cellModel.getTitle();
                // The drawable comes straight from the model and is set with setImageDrawable, so
                // a null result leaves the icon empty.
                cellModelResolveIcon = cellModel.resolveIcon();
                cellModelDescription = cellModel.getDescription();
                cellModelIsAdvancedType = cellModel.isAdvancedType();
                cellModelValueText = cellModel.getValueText();
            }
        }
        if ((dirtyFlags & 0x3) != 0) {
            if (cellModelIsAdvancedType) {
                dirtyFlags |= 0x8;
                dirtyFlags |= 0x20;
            }
            else {
                dirtyFlags |= 0x4;
                dirtyFlags |= 0x10;
            }
            if ((dirtyFlags & 0x3) != 0) {
                if (cellModelIsAdvancedType) {
                    dirtyFlags |= 0x80;
                }
                else {
                    dirtyFlags |= 0x40;
                }
            }
        }
        if ((dirtyFlags & 0x3) != 0) {
            // The negated flag drives both alignParentBottom and centerHorizontal, while the flag
            // itself drives centerVertical, so the two placements are never both requested.
            boolean cellModelIsAdvancedTypeBooleanFalseCellModelIsAdvancedTypeBooleanTrue = !cellModelIsAdvancedType;
            if (cellModelIsAdvancedType) {
                // Example: an advanced feature gets the padding_none dimension and is centered
                // vertically; any other gets padding_end and sits at the bottom, centered
                // horizontally.
                iconPaddingEndValue = this.icon.getResources().getDimension(R.dimen.out_of_box_cell_image_padding_none);
            }
            else {
                iconPaddingEndValue = this.icon.getResources().getDimension(R.dimen.out_of_box_cell_image_padding_end);
            }
            // Values go by getter, not view name: title shows the value text, subtitle the model
            // title, and the button the description.
            TextViewBindingAdapter.setText(this.title, cellModelValueText);
            TextViewBindingAdapter.setText(this.subtitle, cellModelTitle);
            TextViewBindingAdapter.setText(this.actionButton, cellModelDescription);
            ViewUtils.setContentDescriptionRes(this.cell, cellModelContentDescriptionResId);
            // getDimension() returns pixels as a float, passed on unchanged as the end padding.
            ViewBindingAdapter.setPaddingEnd(this.icon, iconPaddingEndValue);
            ImageViewBindingAdapter.setImageDrawable(this.icon, cellModelResolveIcon);
            ViewBindingAdapters.setAlignParentBottom(this.icon, cellModelIsAdvancedTypeBooleanFalseCellModelIsAdvancedTypeBooleanTrue);
            ViewBindingAdapters.setCenterHorizontal(this.icon, cellModelIsAdvancedTypeBooleanFalseCellModelIsAdvancedTypeBooleanTrue);
            ViewBindingAdapters.setCenterVertical(this.icon, cellModelIsAdvancedType);
        }
        // Fonts are set only on a pass where invalidateAll() has raised 0x2.
        if ((dirtyFlags & 0x2) != 0) {
            ViewUtils.setTextFont(this.title, "Helvetica");
            ViewUtils.setTextFont(this.subtitle, "Helvetica-Medium");
            ViewUtils.setTextFont(this.actionButton, "Helvetica-Medium");
        }
    }

    @Override public boolean hasPendingBindings() {
        synchronized (this) {
            // Includes the 0x2 from invalidateAll(), which stays pending until executeBindings()
            // clears it.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assignment replaces a pending 0x1, which is harmless since 0x2 also falls in the 0x3
            // mask that drives the full rewrite.
            dirtyFlags = 0x2;
        }
        requestRebind();
    }
}
