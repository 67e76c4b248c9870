/*
 * Keeps the debug RSSI screen in step with one observable ProximityViewModel and an included
 * toolbar binding. Setters and field-change callbacks only raise bits in dirtyFlags and request a
 * rebind. executeBindings() later takes those bits, calls only the model getters the bits require,
 * and pushes the values into subtitleText and rssiText. It then hands the same model to the
 * toolbar. invalidateAll() and the constructor force a full pass that also applies fonts, and the
 * toolbar's own pending work is reported and flushed together with this binding's.
 */
package com.tortenor.db_subwoofers.firmware.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarTitleBinding;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.firmware.viewModels.ProximityViewModel;

/**
 * Binds a ProximityViewModel to the debug RSSI screen. Bits: 0x01 means a new model, 0x02 means
 * field 15 changed, and 0x04 means a full rebind with fonts. 0x08 and 0x10 are set only on the
 * local copy in executeBindings().
 */
public class DebugRssiBinding extends ViewDataBinding  {

    private static final ViewDataBinding.IncludedLayouts subBindings;
    private static final SparseIntArray viewIds;
    // views
    public final TextView debugRssiText;
    // variables
    private ProximityViewModel debugState;
    private final LinearLayout rootLayout;
    private final ToolbarTitleBinding toolbarBack;
    // dirty flag
    private long dirtyFlags = -1;
    // views
    public final TextView rssiText;
    public final TextView subtitleText;

    static {
        // Five view slots: slot 0 is the root layout, which holds the toolbar_back_icon include at
        // slot 3; debug_rssi_text has no binding expression and is looked up by id into slot 4.
        subBindings = new ViewDataBinding.IncludedLayouts(5);
        subBindings.setIncludes(0, new String[]{"toolbar_back_icon"}, new int[]{3}, new int[]{R.layout.toolbar_back_icon});
        viewIds = new SparseIntArray();
        viewIds.put(R.id.debug_rssi_text, 4);
    }


    public DebugRssiBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument is the count of observed objects; the model is watched as local field
        // 0, which both updateRegistration(0, ...) and onFieldChange() use.
        super(bindingComponent, root, 1);

        // bind sub views
        final Object[] bindings = mapBindings(bindingComponent, root, 5, subBindings, viewIds);

        // Initialise member views
        this.debugRssiText = (TextView) bindings[4];

        this.toolbarBack = (ToolbarTitleBinding) bindings[3];

        this.rootLayout = (LinearLayout) bindings[0];
        // Bound views carry a tag that mapBindings() used to find them; it is cleared once the
        // view is held in a field, while debugRssiText, found by id, is left alone.
        this.rootLayout.setTag(null);

        this.subtitleText = (TextView) bindings[1];
        this.subtitleText.setTag(null);
        this.rssiText = (TextView) bindings[2];
        this.rssiText.setTag(null);

        // setup and invalidate
        setRootTag(root);
        // update all bindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x04 alone passes both the 0x05 and 0x07 masks, so one pass
            // rereads text, ota and summary and also applies the fonts.
            dirtyFlags = 0x0004L;
        }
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
        // Pending work in the included toolbar counts as well, since executeBindings() flushes it
        // through executeBindingsOn().
        if (toolbarBack.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * A null model is allowed. executeBindings() then shows null text, hides rssiText because ota stays false
     * and gives GONE, and clears the summary.
     */
    public void setDebugState(ProximityViewModel debugState) {
        // Moves the observer from any previous model to this one under local field 0, so later
        // property changes arrive through onFieldChange().
        updateRegistration(0, debugState);
        this.debugState = debugState;
        synchronized(this) {
            dirtyFlags |= 0x0001L;
        }
        // 29 is the variable id that setVariable() routes back to this setter.
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id changes nothing and returns false.
        switch (variableId) {
            case 29:
                setDebugState((ProximityViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onDebugStateChanged((ProximityViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onDebugStateChanged(ProximityViewModel debugState, int fieldId) {
        switch (fieldId) {
            // Field id 0 stands for a change of the whole object and is handled like a new model.
            case 0 : {
                synchronized(this) {
                    dirtyFlags |= 0x0001L;
                }
                return true;
            }
            // Only the summary path reads this bit: dirtyFlags 0x02 passes the 0x07 test but not
            // 0x05, so executeBindings() calls only getSummary() and sets rssiText's text, leaving
            // subtitleText and the visibility untouched.
            case 15: {
                synchronized(this) {
                    dirtyFlags |= 0x0002L;
                }
                return true;
            }
        }
        // Unknown field ids return false, so no rebind is requested for them.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshots and clears the flags under the lock; a change that lands during this pass sets
        // fresh bits and gets its own rebind instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        android.text.SpannableStringBuilder debugStateString = null;
        int debugStateOtaDebugStateServerVISIBLEGONE = 0;
        java.lang.String debugStateSummary = null;
        boolean debugStateOta = false;
        ProximityViewModel debugState = this.debugState;

        if ((dirtyFlags & 0x0007L) != 0) {

            if ((dirtyFlags & 0x0005L) != 0) {

                if (debugState != null) {
                    // read debugState.text
                    debugStateString = debugState.getText();
                    // read debugState.ota
                    debugStateOta = debugState.isOta();
                }
                // Record which visibility branch was taken
                if( (dirtyFlags & 0x0005L) != 0 ) {
                    dirtyFlags = debugStateOta ? (dirtyFlags |  0x0010L) : (dirtyFlags | 0x0008L);
                }
                // Resolve visibility

                debugStateOtaDebugStateServerVISIBLEGONE = (debugStateOta) ? View.VISIBLE : View.GONE;
            }

                // Read for any dirty bit, so a summary-only change still reaches rssiText.
                if (debugState != null) {
                    // read debugState.summary
                    debugStateSummary = debugState.getSummary();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x0005L) != 0) {

            // The toolbar gets the same model; executeBindingsOn() at the end runs its bindings
            // within this pass.
            this.toolbarBack.setViewModel(debugState);
            TextViewBindingAdapter.setText(this.subtitleText, debugStateString);
            this.rssiText.setVisibility(debugStateOtaDebugStateServerVISIBLEGONE);
        }
        // Fonts are set only on a full pass, never on a model or field change alone.
        if ((dirtyFlags & 0x0004L) != 0) {

            ViewUtils.setTextFont(this.subtitleText, "Helvetica");
            ViewUtils.setTextFont(this.rssiText, "Helvetica");
        }
        if ((dirtyFlags & 0x0007L) != 0) {

            TextViewBindingAdapter.setText(this.rssiText, debugStateSummary);
        }
        executeBindingsOn(this.toolbarBack);
    }

}
