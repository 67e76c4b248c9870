/*
 * Binds a description string resource from a CountProvider to a title view and passes a
 * StepperModel selection to an included item_info_item_discrete layout held as a
 * DiscreteSelectorBinding. Three observer slots each own a dirty bit: 0x1 for the included
 * binding, 0x2 for the cell model and 0x4 for the info model, while 0x8 marks an invalidateAll()
 * pass. executeBindings() updates the title for 0x2 or 0x8 and the child's selection for 0x4 or
 * 0x8, then always runs the child's pending work. invalidateAll() and hasPendingBindings() also
 * pass through to the child.
 */
package com.tortenor.db_subwoofers.submanagement.binding;

import com.tortenor.db_subwoofers.core.BindingIds;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.models.items.CountProvider;
import com.tortenor.db_subwoofers.common.models.items.StepperModel;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;

public class DiscreteDescriptiveBinding extends ViewDataBinding {
    /**
     * Sized 3 to match the slot count passed to mapBindings.
     */
    private static final IncludedLayouts includes = new IncludedLayouts(3);
    private static final SparseIntArray viewIds = null;
    public final DiscreteSelectorBinding item;
    private final ConstraintLayout root;
    private final TextView titleView;
    private CountProvider cellModel;
    private StepperModel infoModel;
    /**
     * The constructor's call to invalidateAll() overwrites this with 0x8, so the first executeBindings() pass sees only the
     * font bit plus any bits set by setters.
     */
    private long dirtyFlags = -1;

    static {
        // Records that the root at slot 0 includes item_info_item_discrete, whose binding is
        // stored at slot 2.
        includes.setIncludes(0, new String[] {"item_info_item_discrete"}, new int[] {2}, new int[] {R.layout.item_info_item_discrete});
    }

    public DiscreteDescriptiveBinding(DataBindingComponent component, View root) {
        // Three observer slots: 0 for the included binding, 1 for the cell model, 2 for the info
        // model, matching the cases in onFieldChange.
        super(component, root, 3);
        final Object[] bindings = mapBindings(component, root, 3, includes, viewIds);
        item = (DiscreteSelectorBinding) bindings[2];
        // Makes this binding the child's container, so the child's rebind requests go through this
        // binding's pass.
        setContainedBinding(item);
        // this. is required because the constructor parameter root shadows the field.
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        titleView = (TextView) bindings[1];
        titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    private boolean onChangeCellModel(CountProvider cellModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeInfoModel(StepperModel infoModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItem(DiscreteSelectorBinding item, int fieldId) {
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
            case BindingIds.countProvider:
                setCellModel((CountProvider) variable);
                return true;
            case BindingIds.infoModel:
                setInfoModel((StepperModel) variable);
                return true;
        }
        return false;
    }

    public void setCellModel(CountProvider cellModel) {
        // Slot 1 and bit 0x2 belong to the cell model; the title is the only view they refresh.
        updateRegistration(1, cellModel);
        this.cellModel = cellModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    public void setInfoModel(StepperModel infoModel) {
        // Slot 2 and bit 0x4 belong to the info model, which feeds only the included selector.
        updateRegistration(2, infoModel);
        this.infoModel = infoModel;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean dirty = true;
        switch (localFieldId) {
            case 0:
                dirty = onChangeItem((DiscreteSelectorBinding) object, fieldId);
                break;
            case 1:
                dirty = onChangeCellModel((CountProvider) object, fieldId);
                break;
            case 2:
                dirty = onChangeInfoModel((StepperModel) object, fieldId);
                break;
            default:
                return false;
        }
        return dirty ;
    }

    @Override protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CountProvider cellModel = this.cellModel;
        StepperModel infoModel = this.infoModel;
        int cellModelDescriptionResId = 0;
        // 0xa is 0x2 | 0x8: a cell-model change or invalidateAll(). Example: setInfoModel() alone
        // sets 0x4, so the title is not rewritten.
        long dirty = dirtyFlags & 0xa;
        if (dirty != 0) {
            if (cellModel != null) {
                // With a null cell model the string id stays 0, and that 0 is still passed to
                // setTextRes.
                cellModelDescriptionResId = cellModel.getDescriptionResId();
            }
        }
        // 0xc is 0x4 | 0x8, so setCellModel() alone leaves the selector's selection untouched.
        if ((dirtyFlags & 0xcL) != 0) {
            this.item.setSelection(infoModel);
        }
        if (dirty != 0) {
            ViewUtils.setTextRes(this.titleView, cellModelDescriptionResId);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            ViewUtils.setTextFont(this.titleView, "Helvetica");
        }
        // Runs after setSelection() so the child's pending update in this same pass uses the
        // selection just given.
        executeBindingsOn(this.item);
    }

    @Override public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding also counts, since executeBindings() runs it
        // through executeBindingsOn.
        if (item.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8;
        }
        // The child is invalidated too, so its next pass redoes its own full refresh alongside
        // this one.
        item.invalidateAll();
        requestRebind();
    }
}
