/*
 * Binds a list row with an icon, a title, a subtitle and a chevron image to a GuideViewModel.
 * setViewModel and onFieldChange set dirty bits and request a rebind. executeBindings copies and
 * clears the bits under the object lock, then reads the icon, content description, summary and
 * title from the model and pushes them into the row. It reapplies fonts only on a full invalidate.
 * Bit 0x1 marks the view model and 0x2 a full invalidate.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.core.viewModels.GuideViewModel;

public class ChevronItemBinding extends ViewDataBinding {
    private static final IncludedLayouts INCLUDES;
    private static final SparseIntArray viewIdMap;
    public final RelativeLayout rootLayout;
    public final ImageView chevronImage;
    public final ImageView iconImage;
    public final TextView titleText;
    public final TextView subtitleText;
    private long dirtyFlags;
    private GuideViewModel viewModel;

    static {
        // There are no included layouts; only the chevron is found by view id, in slot 4 of the
        // five.
        INCLUDES = null;
        (viewIdMap = new SparseIntArray()).put(R.id.guide_chevron, 4);
    }

    public ChevronItemBinding(final DataBindingComponent bindingComponent, final View view) {
        // One observed local field: the view model, at id 0.
        super(bindingComponent, view, 1);
        // invalidateAll below replaces this with 0x2.
        this.dirtyFlags = -1L;
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 5, ChevronItemBinding.INCLUDES,
                ChevronItemBinding.viewIdMap);
        (this.rootLayout = (RelativeLayout) bindings[0]).setTag((Object) null);
        // Found by id, so unlike the other views its tag is not cleared.
        this.chevronImage = (ImageView) bindings[4];
        (this.iconImage = (ImageView) bindings[1]).setTag((Object) null);
        (this.titleText = (TextView) bindings[3]).setTag((Object) null);
        (this.subtitleText = (TextView) bindings[2]).setTag((Object) null);
        this.setRootTag(view);
        this.invalidateAll();
    }

    /**
     * Only field id 0 from the model marks bit 0x1; other ids report no change.
     */
    private boolean onChangeViewModel(final GuideViewModel viewModel, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
                return true;
            }
        }
        return false;
    }

    public void setViewModel(final GuideViewModel viewModel) {
        // The observer for local field 0 moves to the new model; bit 0x1 then makes the next pass
        // reread every model value.
        this.updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        switch (localFieldId) {
            default: {
                return false;
            }
            case 0: {
                return this.onChangeViewModel((GuideViewModel) object, fieldId);
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final GuideViewModel viewModel = this.viewModel;
        // 0x3 is set after either setViewModel (0x1) or invalidateAll (0x2), so both paths reread
        // all four model values.
        final long viewModelFlags = dirtyFlags & 0x3L;
        String contentDescription = null;
        String subtitle;
        String title;
        Drawable icon;
        // With flags set but a null model, every value stays null, so the icon, both texts and the
        // description are cleared rather than kept from the previous model.
        if (viewModelFlags != 0x0L && viewModel != null) {
            icon = viewModel.getIconDrawable();
            contentDescription = viewModel.getContentDescription();
            subtitle = viewModel.getSummary();
            title = viewModel.getTitle();
        } else {
            icon = null;
            title = null;
            subtitle = null;
        }
        if (viewModelFlags != 0x0L) {
            // The content description is applied only when the build SDK level is at least 4.
            if (getBuildSdkInt() >= 4) {
                this.rootLayout.setContentDescription(contentDescription);
            }
            ImageViewBindingAdapter.setImageDrawable(this.iconImage, icon);
            TextViewBindingAdapter.setText(this.titleText, title);
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }
        // Fonts are applied only on a full invalidate (bit 0x2): the title gets Helvetica and the
        // subtitle Helvetica-Medium, while setViewModel alone leaves them unchanged.
        if ((dirtyFlags & 0x2L) != 0x0L) {
            ViewUtils.setTextFont(this.titleText, "Helvetica");
            ViewUtils.setTextFont(this.subtitleText, "Helvetica-Medium");
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // There is no included binding here, so pending work means only a nonzero flag word.
            return this.dirtyFlags != 0x0L;
        }
    }

    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, since 0x2 alone already triggers every step in
            // executeBindings.
            this.dirtyFlags = 2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((GuideViewModel) variable);
            return true;
        }
        return false;
    }
}
