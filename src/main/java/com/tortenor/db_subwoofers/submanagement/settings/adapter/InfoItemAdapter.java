/*
 * Shows a list of settings view models in a RecyclerView, choosing the layout and data binding for
 * each row from the model's getViewType. onCreateViewHolder inflates the layout for the type, and
 * the holder binds it once. onBindViewHolder casts that binding and the model to the classes for
 * the type, attaches them, and wires user input to the model's performAction. The adapter keeps
 * the caller's list itself, so after the caller changes that list it must call refresh for the
 * rows to redraw.
 */
package com.tortenor.db_subwoofers.submanagement.settings.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortenor.db_subwoofers.common.models.items.CountProvider;
import com.tortenor.db_subwoofers.common.models.items.ItemViewModel;
import com.tortenor.db_subwoofers.common.models.items.StepperModel;
import com.tortenor.db_subwoofers.common.utils.DebouncedCheckedListener;
import com.tortenor.db_subwoofers.common.utils.DebouncedClickListener;
import com.tortenor.db_subwoofers.submanagement.R;
import com.tortenor.db_subwoofers.submanagement.binding.ActionItemBinding;
import com.tortenor.db_subwoofers.submanagement.binding.ButtonCellBinding;
import com.tortenor.db_subwoofers.submanagement.binding.DiscreteSelectorBinding;
import com.tortenor.db_subwoofers.submanagement.binding.InfoItemBinding;
import com.tortenor.db_subwoofers.submanagement.binding.DiscreteDescriptiveBinding;
import com.tortenor.db_subwoofers.submanagement.binding.LevelControlBinding;
import com.tortenor.db_subwoofers.submanagement.binding.PairBinding;
import com.tortenor.db_subwoofers.submanagement.binding.SingleTextBinding;
import com.tortenor.db_subwoofers.submanagement.binding.TitleValueBinding;
import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxLabels;
import com.tortenor.db_subwoofers.submanagement.detail.action.OutOfBoxView;
import com.tortenor.db_subwoofers.submanagement.detail.toggle.OutOfBoxFeature;

import java.util.List;
import timber.log.Timber;

public class InfoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Not copied, so size and positions follow the caller's current contents; the list must not be
     * changed without notifying the adapter.
     */
    private final List<ItemViewModel> items;

    private final class InfoItemViewHolder extends RecyclerView.ViewHolder {
        private final ViewDataBinding binding;


        InfoItemViewHolder(View view) {
            super(view);
            // Binds the inflated root once per holder; onBindViewHolder later casts this to the
            // generated binding class that matches the layout.
            this.binding = DataBindingUtil.bind(view);
        }

        public ViewDataBinding getBinding() {
            return binding;
        }
    }

    public InfoItemAdapter(List<ItemViewModel> info) {
        this.items = info;
    }

    /**
     * Reads the size live, so an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value from getViewType is used as the view type. It picks the layout in
        // onCreateViewHolder and the binding and item casts in onBindViewHolder, so all three must
        // agree. The handled values are 0 to 8.
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each case must name the layout whose generated binding class is cast to in the
        // same-numbered case of onBindViewHolder. For example, type 4 inflates the discrete
        // layout, which is read as DiscreteSelectorBinding.
        int resId;
        switch (viewType) {
            case -1:
                Timber.e("INVALID info type requested");
                resId = -1;
                break;
            case 0:
                resId = R.layout.item_info_item_text;
                break;
            case 1:
                resId = R.layout.item_info_item_actionable;
                break;
            case 2:
                resId = R.layout.item_info_item_continuous;
                break;
            case 3:
                resId = R.layout.item_info_item_large_text;
                break;
            case 4:
                resId = R.layout.item_info_item_discrete;
                break;
            case 5:
                resId = R.layout.item_info_item_title;
                break;
            case 6:
                resId = R.layout.item_info_item_in_use_with;
                break;
            case 7:
                resId = R.layout.item_info_item_out_of_box;
                break;
            case 8:
                resId = R.layout.item_info_item_discrete_descriptive;
                break;
            default:
                Timber.w("Unexpected InfoItemType requested");
                resId = -1;
                break;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        return new InfoItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read again from the model rather than from the holder, so the cases below cast to the
        // classes for the model's current type.
        int viewType = getItemViewType(position);
        final ItemViewModel item = items.get(position);
        final InfoItemViewHolder viewHolder = (InfoItemViewHolder) holder;


        // Both listeners are built anew on each bind and capture this position's model, so a
        // recycled view's switch or click reaches, through performAction, the model it now shows.
        final DebouncedCheckedListener itemCheckedListener = new DebouncedCheckedListener() {
            @Override
            public void onChecked(View view) {
                item.performAction();
            }
        };

        final DebouncedClickListener itemClickedListener = new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                item.performAction();

            }
        };

        switch (viewType) {
            case 0:
                final PairBinding normalBinding = (PairBinding)viewHolder.getBinding();
                normalBinding.setItem(item);
                break;

            case 1:
                final InfoItemBinding interactiveBinding = (InfoItemBinding)viewHolder.getBinding();
                interactiveBinding.setInfo(item);
                // The switch state is taken from the model before the listener is attached.
                interactiveBinding.toggleSwitch.setChecked(item.isSwitchedOn());
                interactiveBinding.toggleSwitch.setOnCheckedChangeListener(itemCheckedListener);

                break;

            // Type 2 models must also be OutOfBoxView, which feeds both the level binding and the
            // slider.
            case 2:
                final LevelControlBinding levelBinding = (LevelControlBinding)viewHolder.getBinding();
                final OutOfBoxView outOfBoxView = (OutOfBoxView) item;

                levelBinding.setLevel(outOfBoxView);
                levelBinding.levelSlider.setRangedInfoItem(outOfBoxView);

                // Clearing the listener before setChecked stops the state change on a recycled
                // view from calling performAction on the model that last held this view; the new
                // listener is attached afterwards.
                levelBinding.enableSwitch.setOnCheckedChangeListener(null);
                levelBinding.enableSwitch.setChecked(item.isSwitchedOn());
                levelBinding.enableSwitch.setOnCheckedChangeListener(itemCheckedListener);
                break;

            case 3:
                final TitleValueBinding largeBinding = (TitleValueBinding)viewHolder.getBinding();
                largeBinding.setModel(item);
                largeBinding.label.setOnClickListener(itemClickedListener);
                break;

            // Type 4 models must be StepperModel; the value text forwards clicks to performAction.
            case 4:
                final DiscreteSelectorBinding selectorBinding = (DiscreteSelectorBinding)viewHolder.getBinding();
                final StepperModel stepper = (StepperModel)item;
                
                selectorBinding.setSelection(stepper);
                selectorBinding.selectionsView.setDiscreteInfoItem(stepper);
                selectorBinding.valueText.setOnClickListener(itemClickedListener);
                break;
            case 5:
                final SingleTextBinding textBinding = (SingleTextBinding)viewHolder.getBinding();
                textBinding.setItem(item);
                textBinding.container.setOnClickListener(itemClickedListener);
                break;
            // Type 6 models must be OutOfBoxLabels, bound to the in-use-with layout; a tap
            // anywhere on the container triggers the action.
            case 6:
                final ActionItemBinding inUseBinding = (ActionItemBinding)viewHolder.getBinding();
                final OutOfBoxLabels oobLabels = (OutOfBoxLabels)item;

                inUseBinding.setActionModel(oobLabels);
                inUseBinding.container.setOnClickListener(itemClickedListener);
                break;
            // Type 7 models must be OutOfBoxFeature; only the action button forwards taps.
            case 7:
                final ButtonCellBinding buttonCellBinding = (ButtonCellBinding)viewHolder.getBinding();
                final OutOfBoxFeature buttonTypeItem = (OutOfBoxFeature)item;

                buttonCellBinding.setCellModel(buttonTypeItem);

                buttonCellBinding.actionButton.setOnClickListener(itemClickedListener);
                break;
            // Type 8 models must implement both StepperModel and CountProvider, since the same
            // object is cast to each and bound twice; no click listener is set here.
            case 8:
                final DiscreteDescriptiveBinding stereoSettingBinding = (DiscreteDescriptiveBinding)viewHolder.getBinding();
                final StepperModel discreteStepperModel = (StepperModel)item;

                stereoSettingBinding.setInfoModel(discreteStepperModel);
                stereoSettingBinding.item.selectionsView.setDiscreteInfoItem(discreteStepperModel);

                CountProvider countProvider = (CountProvider)item;

                stereoSettingBinding.setCellModel(countProvider);
                break;
            // Any other type leaves the binding without a model, though pending bindings still run
            // below.
            default:
                Timber.w("Unexpected InfoItem requested");
                break;
        }

        // Execute bindings immediately
        viewHolder.getBinding().executePendingBindings();
    }

    /**
     * Redraws every row from the current list contents; no finer-grained change notice is sent.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
}
