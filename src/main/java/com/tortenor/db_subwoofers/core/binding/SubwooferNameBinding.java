/*
 * Binds a subwoofer header layout to a SubwooferViewModel. setViewModel registers the model in
 * observable slot 0, and onChangeViewModel turns the model's property notifications into dirty
 * bits. executeBindings then refreshes only the views whose inputs those bits cover. The model's
 * style chooses light or dark icons and white or black text, its error, update and alpha values
 * drive the buttons, and its name fills the edit text. Bit 64, set by markAllDirty, forces a full
 * refresh that also sets the fonts.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.core.utils.LimitedEditText;
import com.tortenor.db_subwoofers.core.viewModels.SubwooferViewModel;
import com.tortenor.db_subwoofers.submanagement.ViewBindingAdapters;
import com.facebook.drawee.view.SimpleDraweeView;

public class SubwooferNameBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to mapBindings slots 13 to 16, which are the views located by id rather than
     * kept for binding.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageButton actionButton;
    public final ImageButton cancelButton;
    public final ImageButton confirmButton;
    public final FrameLayout frameLayout;

    // Bit flags of the bindings that still have to be executed
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mboundView0;
    private final SimpleDraweeView mboundView1;
    private final View mboundView2;
    /**
     * Created on the first bind that has a model and reused afterwards, so the edit text keeps
     * getting the same listener instance.
     */
    private RenameTextWatcher mViewModelTextWatcher;
    private SubwooferViewModel mViewModel;
    public final LimitedEditText nameEditText;
    public final ImageButton renameButton;
    public final LinearLayout renameControls;
    public final ImageButton errorButton;
    private final TextView titleText;
    public final TextView subwooferLabel;
    public final RelativeLayout subwooferLayout;
    public final LinearLayout subwooferButtonsLayout;
    public final View underline;
    public final ImageButton updateButton;

    /**
     * Forwards every finished edit of the name field to the bound model's enforceValidName.
     */
    public static class RenameTextWatcher implements TextViewBindingAdapter.AfterTextChanged {
        private SubwooferViewModel value;

        /**
         * Returns null for a null model, and the binding then installs no text listener; otherwise
         * it returns itself, repointed at the new model.
         */
        public RenameTextWatcher bindViewModel(SubwooferViewModel viewModel) {
            this.value = viewModel;
            if (viewModel == null) {
                return null;
            }
            return this;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The watcher is only installed after bindViewModel returned it for a non-null model.
            this.value.enforceValidName(editable);
        }
    }

    static {
        sViewsWithIds.put(R.id.frameLayout, 13);
        sViewsWithIds.put(R.id.subwoofer_layout, 14);
        sViewsWithIds.put(R.id.subwoofer_buttons_layout, 15);
        sViewsWithIds.put(R.id.rename_controls, 16);
    }

    public SubwooferNameBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // A 17-slot array: slots 0 to 12 are the views cast and tag-cleared below, and slots 13 to
        // 16 come from the id map.
        Object[] views = mapBindings(bindingComponent, root, 17, SubwooferNameBinding.sIncludes, SubwooferNameBinding.sViewsWithIds);
        this.actionButton = (ImageButton) views[7];
        this.actionButton.setTag(null);
        this.errorButton = (ImageButton) views[9];
        this.errorButton.setTag(null);
        this.updateButton = (ImageButton) views[8];
        this.updateButton.setTag(null);
        this.cancelButton = (ImageButton) views[11];
        this.cancelButton.setTag(null);
        this.confirmButton = (ImageButton) views[10];
        this.confirmButton.setTag(null);
        this.renameButton = (ImageButton) views[6];
        this.renameButton.setTag(null);
        this.frameLayout = (FrameLayout) views[13];
        this.mboundView0 = (ConstraintLayout) views[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (SimpleDraweeView) views[1];
        this.mboundView1.setTag(null);
        this.titleText = (TextView) views[12];
        this.titleText.setTag(null);
        this.mboundView2 = (View) views[2];
        this.mboundView2.setTag(null);
        this.renameControls = (LinearLayout) views[16];
        this.subwooferButtonsLayout = (LinearLayout) views[15];
        this.underline = (View) views[4];
        this.underline.setTag(null);
        this.subwooferLayout = (RelativeLayout) views[14];
        this.subwooferLabel = (TextView) views[5];
        this.subwooferLabel.setTag(null);
        this.nameEditText = (LimitedEditText) views[3];
        this.nameEditText.setTag(null);
        this.setRootTag(root);
        this.markAllDirty();
    }

    /**
     * Gives each observed property id its own dirty bit: 0 maps to 1, 16 to 2, 23 to 4, 9 to 8, 8
     * to 16 and 21 to 32. An unknown id returns false, so the base class skips the rebind.
     */
    private boolean onChangeViewModel(SubwooferViewModel viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
                return true;
            }
        }
        if (fieldId == 16) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
                return true;
            }
        }
        if (fieldId == 23) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
                return true;
            }
        }
        if (fieldId == 9) {
            synchronized (this) {
                this.mDirtyFlags |= 8L;
                return true;
            }
        }
        if (fieldId == 8) {
            synchronized (this) {
                this.mDirtyFlags |= 16L;
                return true;
            }
        }
        if (fieldId == 21) {
            synchronized (this) {
                this.mDirtyFlags |= 32L;
                return true;
            }
        }
        return false;
    }

    public void setViewModel(SubwooferViewModel viewModel) {
        // Replacing the model in slot 0 stops listening to the previous one and starts listening
        // to the new one.
        this.updateRegistration(0, viewModel);
        this.mViewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }
        this.notifyPropertyChanged(29);
        // Bit 1 is in every mask used by executeBindings, so a new model refreshes all
        // model-driven views.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean handled = localFieldId != 0 ? false : this.onChangeViewModel((SubwooferViewModel) object, fieldId);
        return handled;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        SubwooferViewModel viewModel = this.mViewModel;
        int updateVisibility = 0;
        int imageRes;
        int titleVisibility;
        int errorVisibility;
        Drawable actionDrawable;
        String title;
        Drawable confirmDrawable;
        Drawable updateDrawable;
        Drawable renameDrawable;
        Drawable cancelDrawable;
        Drawable backgroundDrawable;
        Drawable errorDrawable;
        String label;
        RenameTextWatcher textWatcher;
        float confirmAlpha;
        String name;
        int textColor;
        // 0x7f covers bits 1 to 64; if none is set, every value takes the defaults in the final
        // else branch.
        if ((dirtyFlags & 0x7fL) != 0L) {
            // Error visibility depends on bit 1 (whole model), bit 16 (property 8) or bit 64 (full
            // refresh).
            long errorFlags = dirtyFlags & 0x51L;
            if (errorFlags != 0L) {
                boolean errorVisible;
                if (viewModel != null) {
                    errorVisible = viewModel.hasError();
                } else {
                    errorVisible = false;
                }

                if (errorFlags != 0L) {
                    dirtyFlags |= errorVisible ? 16384L : 8192L;
                }

                // 0 is View.VISIBLE and 8 is View.GONE; a null model counts as no error and hides
                // the button.
                errorVisibility = errorVisible ? 0 : 8;
            } else {
                // This default never reaches the view, because the errorButton visibility is set
                // under the same 0x51 test.
                errorVisibility = 0;
            }

            // Theme, labels, image and watcher depend only on bit 1 or bit 64.
            long viewModelFlags = dirtyFlags & 0x41L;
            if (viewModelFlags != 0L) {
                boolean darkBackground;
                if (viewModel != null) {
                    label = viewModel.getModelName();
                    title = viewModel.getSerialNumber();
                    backgroundDrawable = viewModel.getMainGradient();
                    imageRes = viewModel.getMainImageResId();
                    // A model that is not light style gives a dark background, which picks light
                    // icons and white text. For example, isLightStyle false gives
                    // icon_update_light and android.R.color.white.
                    darkBackground = !viewModel.isLightStyle();
                    RenameTextWatcher watcher;
                    if (this.mViewModelTextWatcher == null) {
                        watcher = new RenameTextWatcher();
                        this.mViewModelTextWatcher = watcher;
                    } else {
                        watcher = this.mViewModelTextWatcher;
                    }

                    textWatcher = watcher.bindViewModel(viewModel);
                } else {
                    // With no model, darkBackground is false, so the dark icons and black text
                    // below are still chosen and applied.
                    darkBackground = false;
                    backgroundDrawable = null;
                    title = null;
                    label = null;
                    textWatcher = null;
                    imageRes = 0;
                }

                if (viewModelFlags != 0L) {
                    long themeFlag;
                    if (darkBackground) {
                        dirtyFlags |= 0x400000L;
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x10000L;
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x100000L;
                        themeFlag = 16777216L;
                    } else {
                        dirtyFlags |= 0x200000L;
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x8000L;
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x80000L;
                        themeFlag = 8388608L;
                    }

                    dirtyFlags |= themeFlag;
                }

                // A null serial number hides titleText (8); any other value shows it (0).
                int hasTitle = title != null ? 1 : 0;
                confirmDrawable = getDrawableFromResource(this.confirmButton,
                        darkBackground ? R.drawable.icon_rename_confirm_light : R.drawable.icon_rename_confirm_dark);
                updateDrawable = getDrawableFromResource(this.updateButton,
                        darkBackground ? R.drawable.icon_update_light : R.drawable.icon_update_dark);
                renameDrawable = getDrawableFromResource(this.renameButton,
                        darkBackground ? R.drawable.icon_rename_light : R.drawable.icon_rename_dark);
                cancelDrawable = getDrawableFromResource(this.cancelButton,
                        darkBackground ? R.drawable.icon_rename_cancel_light : R.drawable.icon_rename_cancel_dark);
                // This one colour is reused for the underline, the model label and the name edit
                // text.
                textColor = getColorFromResource(this.nameEditText,
                        darkBackground ? android.R.color.white : android.R.color.black);
                errorDrawable = getDrawableFromResource(this.errorButton,
                        darkBackground ? R.drawable.icon_error_light : R.drawable.icon_error_dark);
                if ((dirtyFlags & 0x41L) != 0L) {
                    dirtyFlags |= hasTitle != 0 ? 1024L : 512L;
                }

                titleVisibility = hasTitle != 0 ? 0 : 8;
            } else {
                textColor = 0;
                titleVisibility = 0;
                imageRes = 0;
                textWatcher = null;
                confirmDrawable = null;
                updateDrawable = null;
                renameDrawable = null;
                cancelDrawable = null;
                errorDrawable = null;
                label = null;
                title = null;
                backgroundDrawable = null;
            }

            // Update visibility depends on bit 1, bit 8 (property 9) or bit 64.
            long updateFlags = dirtyFlags & 0x49L;
            if (updateFlags != 0L) {
                boolean updateAvailable;
                if (viewModel != null) {
                    updateAvailable = viewModel.isFirmwareUpdateAvailable();
                } else {
                    updateAvailable = false;
                }

                if (updateFlags != 0L) {
                    dirtyFlags |= updateAvailable ? 256L : 128L;
                }

                // updateVisibility starts at 0 (VISIBLE) and becomes 8 (GONE) when no update is
                // available, including when the model is null.
                if (!updateAvailable) {
                    updateVisibility = 8;
                }
            }

            // The name is read when bit 1, bit 2 (property 16) or bit 64 is set; a null result
            // here is only applied under the same 0x43 test.
            if ((dirtyFlags & 0x43L) != 0L && viewModel != null) {
                name = viewModel.getName();
            } else {
                name = null;
            }

            // Alpha follows bits 1, 32 (property 21) or 64; a null model gives 0, which makes the
            // confirm button fully transparent.
            confirmAlpha = (dirtyFlags & 0x61L) != 0L && viewModel != null ? viewModel.getAlpha() : 0.0F;
            // The settings icon follows bits 1, 4 (property 23) or 64.
            if ((dirtyFlags & 0x45L) != 0L && viewModel != null) {
                actionDrawable = viewModel.getSettingsIcon();
            } else {
                actionDrawable = null;
            }
        } else {
            imageRes = 0;
            titleVisibility = 0;
            textColor = 0;
            errorVisibility = 0;
            updateVisibility = 0;
            actionDrawable = null;
            title = null;
            confirmDrawable = null;
            updateDrawable = null;
            renameDrawable = null;
            cancelDrawable = null;
            backgroundDrawable = null;
            errorDrawable = null;
            label = null;
            textWatcher = null;
            name = null;
            confirmAlpha = 0.0F;
        }

        // Each apply block uses the same mask as the block that computed its values. For example,
        // a property 9 notification sets only bit 8, so only the 0x49 block runs and only
        // updateButton's visibility changes.
        if ((dirtyFlags & 0x45L) != 0L) {
            ViewBindingAdapter.setBackground(this.actionButton, actionDrawable);
        }

        if ((dirtyFlags & 0x41L) != 0L) {
            ViewBindingAdapter.setBackground(this.errorButton, errorDrawable);
            ViewBindingAdapter.setBackground(this.updateButton, updateDrawable);
            ViewBindingAdapter.setBackground(this.cancelButton, cancelDrawable);
            ViewBindingAdapter.setBackground(this.confirmButton, confirmDrawable);
            ViewBindingAdapter.setBackground(this.renameButton, renameDrawable);
            ViewUtils.setImageRes(this.mboundView1, imageRes);
            TextViewBindingAdapter.setText(this.titleText, title);
            this.titleText.setVisibility(titleVisibility);
            ViewBindingAdapter.setBackground(this.mboundView2, backgroundDrawable);
            // The underline becomes a solid colour drawable in the same colour as the text.
            ViewBindingAdapter.setBackground(this.underline, Converters.convertColorToDrawable(textColor));
            TextViewBindingAdapter.setText(this.subwooferLabel, label);
            this.subwooferLabel.setTextColor(textColor);
            this.nameEditText.setTextColor(textColor);
            // Replaces the edit text's previous after-change listener with the current watcher; a
            // null watcher leaves none.
            TextViewBindingAdapter.setTextWatcher(this.nameEditText, null, null, textWatcher, null);
        }

        if ((dirtyFlags & 0x51L) != 0L) {
            this.errorButton.setVisibility(errorVisibility);
        }

        if ((dirtyFlags & 0x49L) != 0L) {
            this.updateButton.setVisibility(updateVisibility);
        }

        if ((dirtyFlags & 0x61L) != 0L) {
            ViewBindingAdapters.setViewAlpha(this.confirmButton, confirmAlpha);
        }

        if ((dirtyFlags & 0x43L) != 0L) {
            // The content description mirrors the name only when the build SDK level is at least
            // 4.
            if (getBuildSdkInt() >= 4) {
                this.mboundView0.setContentDescription(name);
            }

            // Setting the text may fire the installed watcher, which hands the text to the model's
            // enforceValidName.
            TextViewBindingAdapter.setText(this.nameEditText, name);
        }

        // Bit 64 is only set by markAllDirty, so the fonts are applied on the first bind and after
        // invalidateAll.
        if ((dirtyFlags & 0x40L) != 0L) {
            ViewUtils.setTextFont(this.subwooferLabel, "Helvetica");
            ViewUtils.setTextFont(this.nameEditText, "Helvetica-Light");
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    public void markAllDirty() {
        synchronized (this) {
            // This assignment drops the per-property bits, which is harmless because bit 64 is
            // part of every apply mask.
            this.mDirtyFlags = 64L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // viewModel is the only variable this binding accepts; any other id returns false and
        // changes nothing.
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((SubwooferViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        markAllDirty();
    }
}
