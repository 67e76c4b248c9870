/*
 * Drives the firmware update screen from one observable FirmwareViewModel and an included toolbar
 * binding. Each watched model property has its own dirty bit: field 20 maps to 0x02, 19 to 0x04, 4
 * to 0x08, 6 to 0x10 and a whole-object change to 0x01, while 0x20 marks a full pass.
 * onFirmwareStateChanged() and the setters only raise these bits and request a rebind.
 * executeBindings() then tests one mask per group of views, built from that group's field bit plus
 * 0x01 and 0x20, so a single property change calls one getter and touches only its views. The
 * toolbar shares the model and is flushed at the end of every pass.
 */
package com.tortenor.db_subwoofers.firmware.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarTitleBinding;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.firmware.viewModels.FirmwareViewModel;

public class FirmwareFragmentBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts subBindings;
    private static final SparseIntArray viewIds;

    // views
    public final Button actionButton;
    public final ScrollView bodyScroll;
    public final ProgressBar progressBar;
    // variables
    private FirmwareViewModel firmwareState;
    private final TextView messageText;
    private final TextView topMessage;
    private final ToolbarTitleBinding toolbarBack;
    private final LinearLayout rootLayout;
    public final ImageView iconImage;
    // dirty flag
    private long dirtyFlags = -1;

    // views
    public final LinearLayout headingLayout;
    public final TextView titleText;

    static {
        // Ten view slots: the root at 0 holds the toolbar_back_icon include at slot 7, and the
        // heading and body, which have no binding expressions, are looked up by id into slots 8
        // and 9.
        subBindings = new ViewDataBinding.IncludedLayouts(10);
        subBindings.setIncludes(0, new String[]{"toolbar_back_icon"}, new int[]{7}, new int[]{R.layout.toolbar_back_icon});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.heading_firmware, 8);
        viewIds.put(R.id.body_firmware, 9);
    }
    public FirmwareFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // One observed object: the model, registered as local field 0.
        super(bindingComponent, root, 1);

        // bind sub views
        final Object[] bindings = mapBindings(bindingComponent, root, 10, subBindings, viewIds);

        // Initialise member views
        this.bodyScroll = (ScrollView) bindings[9];
        this.actionButton = (Button) bindings[4];
        this.actionButton.setTag(null);
        this.titleText = (TextView) bindings[5];
        this.titleText.setTag(null);
        // headingLayout and bodyScroll are found by id rather than by a binding tag, so no tag is
        // cleared on them.
        this.headingLayout = (LinearLayout) bindings[8];

        // The toolbar is a binding of its own. Its pending state counts in hasPendingBindings(), and invalidateAll() resets it
        // too.
        this.toolbarBack = (ToolbarTitleBinding) bindings[7];

        // Initialise Root layout
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        //Initialiase Text
        this.topMessage = (TextView) bindings[1];
        this.topMessage.setTag(null);
        this.messageText = (TextView) bindings[6];
        this.messageText.setTag(null);

        // Initialise image and progress bar
        this.progressBar = (ProgressBar) bindings[3];
        this.progressBar.setTag(null);
        this.iconImage = (ImageView) bindings[2];
        this.iconImage.setTag(null);

        // setup and invalidate
        setRootTag(root);
        // update all bindings.
        invalidateAll();
    }

    /**
     * Sets only the 0x20 bit, not all bits. Every update mask in executeBindings() includes 0x20, so this still
     * rereads every field and also applies the fonts.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x0020L;
        }
        // The toolbar is reset together with this binding, so a full pass rebinds it too.
        toolbarBack.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarBack.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * A new model sets 0x01, which every update mask includes, so all fields are reread. With a
     * null model, executeBindings() applies null text and 0, and 0 is View.VISIBLE for the setVisibility calls.
     */
    public void setFirmwareState(FirmwareViewModel firmwareState) {
        // Swaps the observer to the new model under local field 0, so its property changes arrive
        // through onFieldChange().
        updateRegistration(0, firmwareState);
        this.firmwareState = firmwareState;
        synchronized(this) {
            dirtyFlags |= 0x0001L;
        }
        // 29 is the id that setVariable() routes back to this setter.
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 29:
                setFirmwareState((FirmwareViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onFirmwareStateChanged((FirmwareViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onFirmwareStateChanged(FirmwareViewModel firmwareState, int fieldId) {
        switch (fieldId) {
            // Each field id maps to a single bit; for example a change of field 19 sets 0x04,
            // which matches only the 0x25 and 0x3f masks, so executeBindings() calls just
            // getProgress() and progressBar.setProgress().
            case 20: {
                synchronized(this) {
                    dirtyFlags |= 0x0002L;
                }
                return true;
            }
            case 19: {
                synchronized(this) {
                    dirtyFlags |= 0x0004L;
                }
                return true;
            }
            case 4: {
                synchronized(this) {
                    dirtyFlags |= 0x0008L;
                }
                return true;
            }
            case 6: {
                synchronized(this) {
                    dirtyFlags |= 0x0010L;
                }
                return true;
            }
            // Field 0 is a whole-object change and rereads everything, like a new model.
            case 0: {
                synchronized(this) {
                    dirtyFlags |= 0x0001L;
                }
                return true;
            }
        }
        // Any other field id returns false and requests no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock, so changes arriving during the pass set
        // new bits for the next rebind rather than being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String firmwareStateStageMessage = null;
        java.lang.String firmwareStateButtonText = null;
        SpannableString firmwareStateUnderlinedDisclaimer = null;
        int firmwareStateDisclaimerVisibility = 0;
        android.text.SpannableStringBuilder firmwareStateStageNotes = null;
        FirmwareViewModel firmwareState = this.firmwareState;
        int firmwareStateProgress = 0;
        int firmwareStateNotesVisibility = 0;
        int firmwareStateProgressVisibility = 0;

        // 0x3f is the union of all six bits; with none set no getter runs and only the toolbar is
        // flushed.
        if ((dirtyFlags & 0x003fL) != 0) {

            // 0x29 is field 4's bit 0x08 plus the model and full-pass bits; it guards buttonText.
            if (((dirtyFlags & 0x0029L) != 0)) {

                    if (firmwareState != null) {
                        // read firmwareState.buttonText
                        firmwareStateButtonText = firmwareState.getButtonText();
                    }
            }
            // 0x31 adds field 6's bit 0x10 and guards progressVisibility.
            if (((dirtyFlags & 0x0031L) != 0)) {

                    if (firmwareState != null) {
                        // read firmwareState.progressVisibility
                        firmwareStateProgressVisibility = firmwareState.getProgressVisibility();
                    }
            }
            // 0x25 adds field 19's bit 0x04 and guards progress.
            if (((dirtyFlags & 0x0025L) != 0)) {

                    if (firmwareState != null) {
                        // read firmwareState.progress
                        firmwareStateProgress = firmwareState.getProgress();
                    }
            }
            // 0x23 adds field 20's bit 0x02 and guards notesVisibility.
            if (((dirtyFlags & 0x0023L) != 0)) {

                    if (firmwareState != null) {
                        // read firmwareState.notesVisibility
                        firmwareStateNotesVisibility = firmwareState.getNotesVisibility();
                    }
            }
            // 0x21 has no field bit, so these four values are reread only for a new model, a
            // whole-object change or a full pass.
            if (((dirtyFlags & 0x0021L) != 0)) {

                    if (firmwareState != null) {
                        // read firmwareState.underlinedDisclaimer
                        firmwareStateUnderlinedDisclaimer = firmwareState.getUnderlinedDisclaimer();
                        // read firmwareState.disclaimerVisibility
                        firmwareStateDisclaimerVisibility = firmwareState.getDisclaimerVisibility();
                        // read firmwareState.stageMessage
                        firmwareStateStageMessage = firmwareState.getStageMessage();
                        // read firmwareState.stageNotes
                        firmwareStateStageNotes = firmwareState.getStageNotes();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x0031L) != 0) {

            // The value read as progressVisibility sets the action button's visibility, so a field
            // 6 change (0x10) updates only this call.
            this.actionButton.setVisibility(firmwareStateProgressVisibility);
        }
        if ((dirtyFlags & 0x0029L) != 0) {

            TextViewBindingAdapter.setText(this.actionButton, firmwareStateButtonText);
        }
        // Fonts are applied only when 0x20 is set, that is after invalidateAll().
        if ((dirtyFlags & 0x0020L) != 0) {

            ViewUtils.setTextFont(this.actionButton, "Helvetica-Medium");
            ViewUtils.setTextFont(this.titleText, "Helvetica");
            ViewUtils.setTextFont(this.topMessage, "Helvetica-Medium");
            ViewUtils.setTextFont(this.messageText, "Helvetica");
        }
        if ((dirtyFlags & 0x0021L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, firmwareStateUnderlinedDisclaimer);
            this.titleText.setVisibility(firmwareStateDisclaimerVisibility);
            // The toolbar receives the model only under 0x21, which covers every case where the
            // model object itself may have changed.
            this.toolbarBack.setViewModel(firmwareState);
            TextViewBindingAdapter.setText(this.topMessage, firmwareStateStageMessage);
            TextViewBindingAdapter.setText(this.messageText, firmwareStateStageNotes);
        }
        if ((dirtyFlags & 0x0025L) != 0) {

            this.progressBar.setProgress(firmwareStateProgress);
        }
        if ((dirtyFlags & 0x0023L) != 0) {

            // notesVisibility drives both progressBar and iconImage, so a field 20 change (0x02)
            // updates these two views and nothing else.
            this.progressBar.setVisibility(firmwareStateNotesVisibility);
            ViewUtils.setImageVisibility(this.iconImage, firmwareStateNotesVisibility);
        }
        // Runs the toolbar's pending bindings in this same pass, including the model just handed
        // to it.
        executeBindingsOn(this.toolbarBack);
    }

}
