/*
 * Binds an OutOfBoxView to a level row made of a title, a value label, an enable switch, a slider,
 * and repeat-click decrease and increase buttons. setLevel observes the model at local slot 0 and
 * sets bit 0x1; change notifications with field id 0 set the same bit, and invalidateAll sets the
 * full-rebind bit 0x4. executeBindings reads the model once, derives visibility and button
 * enablement from its min, max and current values, and writes every view; fonts are applied only
 * on bit 0x4. Clicks come back through _internalCallbackOnClick and call increase or decrease on
 * the model, passing the clicked view.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.databinding.generated.callback.OnClickListener;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.submanagement.ViewBindingAdapters;
import com.tortenor.db_subwoofers.submanagement.customViews.LevelSlider;
import com.tortenor.db_subwoofers.submanagement.customViews.RepeatClickImageView;
import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxView;

public class LevelControlBinding extends ViewDataBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Null: every view is reached through its binding tag, so each one has its tag cleared below.
     */
    private static final SparseIntArray sViewsWithIds;

    private OutOfBoxView level;
    /**
     * Bit 0x1 means the level model changed and 0x4 means a full rebind. The -1 start value is
     * overwritten by invalidateAll in the constructor.
     */
    private long dirtyFlags = -1L;
    public final LevelSlider levelSlider;
    public final TextView titleText;
    public final SwitchCompat enableSwitch;
    private final LinearLayout containerLayout;
    private final TextView labelText;
    private final RepeatClickImageView decreaseButton;
    private final RepeatClickImageView increaseButton;
    private final View.OnClickListener increaseClickListener;
    /**
     * Source ids passed back to _internalCallbackOnClick: 2 for increase, 1 for decrease.
     */
    private final View.OnClickListener decreaseClickListener;

    public LevelControlBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field, slot 0, which holds the level model.
        super(bindingComponent, root, 1);

        Object[] views = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);

        levelSlider = (LevelSlider) views[5];
        levelSlider.setTag(null);

        titleText = (TextView) views[4];
        titleText.setTag(null);

        enableSwitch = (SwitchCompat) views[2];
        enableSwitch.setTag(null);

        containerLayout = (LinearLayout) views[0];
        containerLayout.setTag(null);

        labelText = (TextView) views[1];
        labelText.setTag(null);

        decreaseButton = (RepeatClickImageView) views[3];
        decreaseButton.setTag(null);

        increaseButton = (RepeatClickImageView) views[6];
        increaseButton.setTag(null);
        setRootTag(root);
        increaseClickListener = new OnClickListener(this, 2);

        decreaseClickListener = new OnClickListener(this, 1);


        invalidateAll();
    }

    static {
        sIncludes = null;
        sViewsWithIds = null;

    }

    /**
     * Only field id 0 marks the model dirty; other ids return false.
     */
    private boolean onChangeLevel(OutOfBoxView level, int fieldId) {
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
                OutOfBoxView level = this.level;
                boolean notNullLevel = false;
                notNullLevel = level != null;
                if (notNullLevel) {
                    level.increase(callbackArg);
                }
                break;
            }
            case 1: {
                OutOfBoxView level = this.level;
                boolean notNullLevel = false;
                notNullLevel = level != null;
                if (notNullLevel) {
                    level.decrease(callbackArg);
                }
                break;
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLevel((OutOfBoxView) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bits are taken and cleared under the lock, so notifications that arrive during this pass
        // schedule a later one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int levelContentDescriptionResId = 0;
        String levelLabel = null;
        OutOfBoxView level = this.level;
        float increaseAlpha = 0;
        float decreaseAlpha = 0;
        boolean levelVisible = false;
        String levelTitle = null;
        boolean levelIsSwitchShown = false;
        int levelMaxValue = 0;
        int levelCurrentValue = 0;
        int levelMinValue = 0;
        boolean levelIsIncreaseEnabled = false;
        boolean levelIsDecreaseEnabled = false;
        int levelVisibleViewGone = 0;
        int levelSwitchVisibility = 0;

        // With no model every value stays 0 or false. Both bound tests then fail, so both buttons
        // are dimmed, and the slider, the buttons and the switch are all GONE.
        if ((dirtyFlags & 0x5L) != 0) {
                if (level != null) {
                    levelContentDescriptionResId = level.getContentDescriptionResId();
                    levelMaxValue = level.getMaxValue();
                    levelLabel = level.getValueText();
                    levelTitle = level.getTitle();
                    levelCurrentValue = level.getCurrentValue();
                    // isSwitchedOn controls the slider and both buttons; isEnabled controls only
                    // the switch's visibility.
                    levelVisible = level.isSwitchedOn();
                    levelMinValue = level.getMinValue();
                    levelIsSwitchShown = level.isEnabled();
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(levelVisible) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(levelIsSwitchShown) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
                // The comparisons are strict. Example: with min 0, max 10 and current 10, increase
                // is disabled and decrease is enabled; with current 0 it is the other way round.
                levelIsIncreaseEnabled = levelMaxValue > levelCurrentValue;
                if(levelVisible) {
                    levelVisibleViewGone = 0;
                }
                else {
                    levelVisibleViewGone = 8;
                }
                levelIsDecreaseEnabled = levelCurrentValue > levelMinValue;
                // 0 is View.VISIBLE and 8 is View.GONE.
                if(levelIsSwitchShown) {
                    levelSwitchVisibility = 0;
                }
                else {
                    levelSwitchVisibility = 8;
                }
            if((dirtyFlags & 0x5L) != 0) {
                if(levelIsIncreaseEnabled) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
            if((dirtyFlags & 0x5L) != 0) {
                if(levelIsDecreaseEnabled) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // disabled buttons are dimmed
                decreaseAlpha = levelIsDecreaseEnabled ? 1.0F : 0.3F;
                increaseAlpha = levelIsIncreaseEnabled ? 1.0F : 0.3F;
        }

        if ((dirtyFlags & 0x5L) != 0) {
            this.levelSlider.setVisibility(levelVisibleViewGone);
            TextViewBindingAdapter.setText(this.titleText, levelTitle);
            this.enableSwitch.setVisibility(levelSwitchVisibility);
            ViewUtils.setContentDescriptionRes(this.containerLayout, levelContentDescriptionResId);
            TextViewBindingAdapter.setText(this.labelText, levelLabel);
            // The current model, which may be null, is handed to the adapter on every model pass,
            // so the buttons always refer to the latest model.
            ViewBindingAdapters.bindValueChosenListener(this.decreaseButton, level);
            this.decreaseButton.setVisibility(levelVisibleViewGone);
            // The listener is always attached, and the adapter marks the button clickable only
            // while the value has not reached that side's bound.
            ViewBindingAdapter.setOnClick(this.decreaseButton, this.decreaseClickListener, levelIsDecreaseEnabled);
            ViewBindingAdapters.bindValueChosenListener(this.increaseButton, level);
            this.increaseButton.setVisibility(levelVisibleViewGone);
            ViewBindingAdapter.setOnClick(this.increaseButton, this.increaseClickListener, levelIsIncreaseEnabled);
            // View.setAlpha exists only from API 11, so older builds skip the dimming.
            if (getBuildSdkInt() >= 11) {
                this.decreaseButton.setAlpha(decreaseAlpha);
                this.increaseButton.setAlpha(increaseAlpha);
            }
        }
        // Fonts do not depend on the model, so model changes skip them.
        if ((dirtyFlags & 0x4L) != 0) {
            ViewUtils.setTextFont(this.titleText, "Helvetica");
            ViewUtils.setTextFont(this.labelText, "Helvetica-Medium");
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
            case BindingIds.level:
                setLevel((OutOfBoxView) variable);
                return true;
        }
        return false;
    }

    public void setLevel(OutOfBoxView level) {
        // Points observation at slot 0 to the new model before it is stored.
        updateRegistration(0, level);
        this.level = level;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        // Schedules executeBindings instead of running it now.
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        // This assigns the bits instead of OR-ing them, and 0x4 alone already makes
        // executeBindings rewrite every view.
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
