/*
 * Binds one frequency row: a LinearLayout holding a label, a FrequencyView, a second TextView and
 * a remove button, all filled from a FrequencyRangeViewModel. setViewModel registers the model so
 * that its property changes reach onFieldChange, which sets bits in mDirtyFlags. requestRebind
 * later runs executeBindings, which snapshots those bits and updates only the views whose inputs
 * changed. Bit 1 means a replaced model, bits 2 and 4 mean property ids 27 and 28, and bit 8 means
 * a full invalidate.
 */
package com.tortenor.db_subwoofers.roomeq.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.roomeq.calibration.FrequencyRangeViewModel;
import com.tortenor.db_subwoofers.roomeq.views.FrequencyView;

public class FrequencyViewBinding extends ViewDataBinding {
    public final FrequencyView frequencyView;
    private long mDirtyFlags = -1;
    public final Button removeButton;
    private final LinearLayout mboundView0;
    private final TextView mboundView1;
    private final TextView mboundView3;
    private FrequencyRangeViewModel mViewModel;

    public FrequencyViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // No views are looked up by id here. All five slots, 0 to 4, are found through layout
        // tags, and the setTag(null) calls that follow clear them.
        Object[] bindings = mapBindings(bindingComponent, root, 5, (IncludedLayouts) null, (SparseIntArray) null);
        this.frequencyView = (FrequencyView) bindings[2];
        this.frequencyView.setTag(null);
        this.removeButton = (Button) bindings[4];
        this.removeButton.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 falls in every mask tested in executeBindings (15, 11, 9, 13 and 8), so the
            // first pass also applies the fonts.
            this.mDirtyFlags = 8;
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

    private boolean onChangeViewModel(FrequencyRangeViewModel ViewModel, int fieldId) {
        // fieldId 0 means the whole object changed and uses the same bit as setViewModel. Ids 27
        // and 28 map to bits that refresh only the label text or only the testing visibility, and
        // any other id is ignored.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 27) {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        } else if (fieldId != 28) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            return true;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((FrequencyRangeViewModel) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((FrequencyRangeViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(FrequencyRangeViewModel ViewModel) {
        // Swaps the object observed in slot 0, so changes on a previous model stop reaching
        // onFieldChange.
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
        long dirtyFlags;
        boolean Testing;
        boolean FrequencyTestingEnabled;
        int removeButtonVISIBLE;
        synchronized (this) {
            // Copies and clears the bits under the lock. A change that arrives during the pass
            // sets fresh bits and triggers another pass, so it is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        String str = null;
        int frequencyViewGONE = 0;
        FrequencyRangeViewModel viewModel = this.mViewModel;
        // Mask 15 matches any pending bit, so the model getters are called only when something is
        // pending. With a null model the text is null, testing-enabled is false (remove button
        // GONE) and testing is false (FrequencyView visible).
        if ((15 & dirtyFlags) != 0) {
            // Mask 11 is bits 8, 2 and 1, so the text is read again on a full rebind, on a new
            // model, or on a change to property 27.
            if ((dirtyFlags & 11) != 0 && viewModel != null) {
                str = viewModel.getText();
            }
            if ((9 & dirtyFlags) != 0) {
                if (viewModel != null) {
                    FrequencyTestingEnabled = viewModel.isFrequencyTestingEnabled();
                } else {
                    FrequencyTestingEnabled = false;
                }
                if ((9 & dirtyFlags) != 0) {
                    if (FrequencyTestingEnabled) {
                        dirtyFlags |= 32;
                    } else {
                        dirtyFlags |= 16;
                    }
                }
                // The remove button is VISIBLE (0) only while frequency testing is enabled,
                // otherwise GONE (8). The value is used only when mask 9, a full rebind or a new
                // model, matched.
                if (FrequencyTestingEnabled) {
                    removeButtonVISIBLE = 0;
                } else {
                    removeButtonVISIBLE = 8;
                }
            } else {
                removeButtonVISIBLE = 0;
            }
            if ((13 & dirtyFlags) != 0) {
                if (viewModel != null) {
                    Testing = viewModel.isTesting();
                } else {
                    Testing = false;
                }
                if ((13 & dirtyFlags) != 0) {
                    if (Testing) {
                        dirtyFlags |= 128;
                    } else {
                        dirtyFlags |= 64;
                    }
                }
                // While the model reports testing, both the FrequencyView and mboundView3 are set
                // GONE (8); otherwise they stay VISIBLE (0). Mask 13 adds property 28's bit to the
                // full-rebind and new-model bits.
                if (Testing) {
                    frequencyViewGONE = 8;
                }
            }
        } else {
            // These defaults are never written, because every setter below is gated by a mask that
            // this branch left unmatched.
            removeButtonVISIBLE = 0;
        }
        if ((13 & dirtyFlags) != 0) {
            this.frequencyView.setVisibility(frequencyViewGONE);
            this.mboundView3.setVisibility(frequencyViewGONE);
        }
        if ((9 & dirtyFlags) != 0) {
            this.removeButton.setVisibility(removeButtonVISIBLE);
        }
        // Fonts depend on no model value, so they are applied only on a full rebind (bit 8).
        if ((8 & dirtyFlags) != 0) {
            ViewUtils.setTextFont(this.removeButton, "Helvetica-Medium");
            ViewUtils.setTextFont(this.mboundView1, "Helvetica");
            ViewUtils.setTextFont(this.mboundView3, "Helvetica");
        }
        if ((11 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.mboundView1, str);
        }
    }
}
