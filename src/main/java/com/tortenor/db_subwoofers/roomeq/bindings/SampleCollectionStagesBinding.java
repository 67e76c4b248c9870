/*
 * Binds the sample-collection stage display: three stage FrameLayouts whose visibility follows the
 * room type of a SampleCollectionViewModel, plus a body text. setViewModel registers the model and
 * sets bit 1, property id 22 sets bit 2, and invalidateAll sets bit 4. executeBindings reads the
 * room type on mask 5 and the body text on mask 7, so a change to property 22 refreshes only the
 * text. The container, divider and image views are found by id and only exposed.
 */
package com.tortenor.db_subwoofers.roomeq.bindings;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.roomeq.calibration.RoomTypeViewModel;
import com.tortenor.db_subwoofers.roomeq.calibration.SampleCollectionViewModel;

public class SampleCollectionStagesBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = null;
    /**
     * Slots 5 to 7 are found by id. Slots 0 to 4 come from layout tags, which the constructor
     * clears with setTag(null).
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout roomSelectionImage;
    public final FrameLayout sampleStagesFirst;
    public final FrameLayout sampleStagesSecond;
    public final FrameLayout sampleStagesThird;
    public final View sampleStagesDivider;
    public final LinearLayout sampleStagesContainer;
    private long mDirtyFlags = -1;
    private final RelativeLayout mboundView0;
    private final TextView mboundView4;
    private SampleCollectionViewModel mViewModel;

    static {
        sViewsWithIds.put(R.id.sample_collection_stages, 5);
        sViewsWithIds.put(R.id.sample_collection_stages_divider, 6);
        sViewsWithIds.put(R.id.room_selection_image, 7);
    }

    public SampleCollectionStagesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.sampleStagesFirst = (FrameLayout) bindings[2];
        this.sampleStagesFirst.setTag(null);
        this.sampleStagesSecond = (FrameLayout) bindings[1];
        this.sampleStagesSecond.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.sampleStagesThird = (FrameLayout) bindings[3];
        this.sampleStagesThird.setTag(null);
        this.roomSelectionImage = (FrameLayout) bindings[7];
        this.sampleStagesContainer = (LinearLayout) bindings[5];
        this.sampleStagesDivider = (View) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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

    private boolean onChangeViewModel(SampleCollectionViewModel ViewModel, int fieldId) {
        // fieldId 0 (the whole object) and id 22 are the only changes recorded. Bit 2, for id 22,
        // falls only in mask 7, the body-text update.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        } else if (fieldId != 22) {
            return false;
        } else {
            synchronized (this) {
                this.mDirtyFlags |= 2;
            }
            return true;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((SampleCollectionViewModel) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((SampleCollectionViewModel) variable);
            return true;
        }
        return false;
    }

    public void setViewModel(SampleCollectionViewModel ViewModel) {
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
        boolean RoomTypeGroup = false;
        boolean RoomTypeRoom = false;
        int sampleStagesSecondVISIBLE = 0;
        int sampleStagesThirdVISIBLE = 0;
        int sampleStagesFirstGONE = 0;
        String BodyText = null;
        // The bits are read and cleared together under the lock, so a change that lands during the
        // pass schedules another pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        SampleCollectionViewModel viewModel = this.mViewModel;
        // A null model leaves BodyText and RoomType5 null. All three room-type comparisons are
        // then false, and every stage is set GONE (8).
        if ((7 & dirtyFlags) != 0) {
            BodyText = viewModel != null ? viewModel.getBodyText() : null;
            RoomTypeViewModel.RoomType RoomType5 = null;
            if ((5 & dirtyFlags) != 0) {
                if (viewModel != null) {
                    RoomType5 = viewModel.getRoomType();
                }
                RoomTypeRoom = RoomType5 == RoomTypeViewModel.RoomType.ROOM;
                boolean RoomTypeIndividual = RoomType5 == RoomTypeViewModel.RoomType.INDIVIDUAL;
                RoomTypeGroup = RoomType5 == RoomTypeViewModel.RoomType.GROUP;
                if ((5 & dirtyFlags) != 0) {
                    if (RoomTypeRoom) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }
                if ((5 & dirtyFlags) != 0) {
                    dirtyFlags = RoomTypeIndividual ? dirtyFlags | 16 : dirtyFlags | 8;
                }
                if ((5 & dirtyFlags) != 0) {
                    dirtyFlags = RoomTypeGroup ? dirtyFlags | 1024 : dirtyFlags | 512;
                }
                // sampleStagesSecond is VISIBLE (0) only for INDIVIDUAL, and sampleStagesThird
                // only for ROOM; any other value gives GONE (8).
                if (RoomTypeIndividual) {
                    sampleStagesSecondVISIBLE = 0;
                } else {
                    sampleStagesSecondVISIBLE = 8;
                }
                if (RoomTypeRoom) {
                    sampleStagesThirdVISIBLE = 0;
                } else {
                    sampleStagesThirdVISIBLE = 8;
                }
            }
        }
        if ((5 & dirtyFlags) != 0) {
            // The first stage is shown for room and group setups
            if (RoomTypeGroup) {
                // RoomTypeRoom is reused here as the first-stage flag. The third stage's
                // visibility was already computed from its original value, so moving this step
                // earlier would also show the third stage for GROUP. With GROUP, only the first
                // stage is visible. With INDIVIDUAL, only the second. With ROOM, the first and
                // third.
                RoomTypeRoom = true;
            }
            if ((5 & dirtyFlags) != 0) {
                if (RoomTypeRoom) {
                    dirtyFlags |= 64;
                } else {
                    dirtyFlags |= 32;
                }
            }
            if (!RoomTypeRoom) {
                sampleStagesFirstGONE = 8;
            }
        }
        if ((5 & dirtyFlags) != 0) {
            // Visibility is written only on mask 5, so a text-only change (bit 2) leaves the
            // stages as they were.
            this.sampleStagesFirst.setVisibility(sampleStagesFirstGONE);
            this.sampleStagesSecond.setVisibility(sampleStagesSecondVISIBLE);
            this.sampleStagesThird.setVisibility(sampleStagesThirdVISIBLE);
        }
        if ((7 & dirtyFlags) != 0) {
            TextViewBindingAdapter.setText(this.mboundView4, BodyText);
        }
        if ((4 & dirtyFlags) != 0) {
            // The font depends on no model value, so it is applied only on the full-rebind pass.
            ViewUtils.setTextFont(this.mboundView4, "Helvetica");
        }
    }
}
