/*
 * Lists InUseWithItem choices in a RecyclerView and marks the selected one with a check icon. The
 * constructor arranges the items by their getOrder value. The starting selection is read from the
 * InUseWithRepository singleton, which each row tap also updates before notifying the
 * OnSubSelectedListener.
 */
package com.tortenor.db_subwoofers.submanagement.views;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.db_subwoofers.submanagement.binding.CheckIconBinding;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithItem;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubSelectionAdapter extends RecyclerView.Adapter {

    private final List<InUseWithItem> items = new ArrayList<>();
    private final InUseWithRepository selectionManager = InUseWithRepository.getInstance();
    private final SubSelectionAdapter.OnSubSelectedListener listener;
    /**
     * Read once when the adapter is created and may be null, in which case the item with id 0 is
     * checked by default.
     */
    private InUseWithItem selectedItem = selectionManager.getSelected();

    public SubSelectionAdapter(List<InUseWithItem> subwoofers, SubSelectionAdapter.OnSubSelectedListener listener) {
        // Each getOrder value must lie in 0 to size-1 and appear once. An order of size or more
        // throws ArrayIndexOutOfBoundsException, and a repeated order overwrites the earlier item
        // and leaves a null slot. For example, A with order 2, B with 0 and C with 1 become the
        // list B, C, A.
        InUseWithItem[] dummyItems = new InUseWithItem[subwoofers.size()];
            // Each item is placed at the position given by its order
            for(InUseWithItem item : subwoofers) {
                dummyItems[item.getOrder()] = item;
            }
        this.items.addAll(Arrays.asList(dummyItems));
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns SubSelectionViewHolder.
        this.bindItem((SubSelectionViewHolder)holder, position);
    }

    public void bindItem(SubSelectionViewHolder holder, int position) {
            final InUseWithItem item = this.items.get(position);
        CheckIconBinding binding = holder.getBinding();
        binding.setCheckModel(item);

        // With no selection, only the row whose id is 0 shows the check; otherwise only the row
        // equal to selectedItem does. For example, a null selection with ids 0, 3 and 5 checks the
        // first row only.
        binding.checkIcon.setVisibility(selectedItem == null ? (item.getId() == 0 ? View.VISIBLE : View.GONE) : (item.equals(selectedItem) ? View.VISIBLE: View.GONE));


        binding.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored selection changes here; check icons on other rows change when
                // those rows are bound again.
                selectedItem = item;
                selectionManager.setSelected(item);
                listener.onItemSelected(item);
            }
        });
        // Applies the binding immediately so a recycled row does not briefly show its previous
        // item.
        binding.executePendingBindings();
    }

    public SubSelectionAdapter.SubSelectionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutResources.item_sub_selection, parent, false);
        return new SubSelectionAdapter.SubSelectionViewHolder(view);
    }

    public interface OnSubSelectedListener {
        void onItemSelected(InUseWithItem item);
    }

    static final class SubSelectionViewHolder extends RecyclerView.ViewHolder {
        private final CheckIconBinding binding;

        SubSelectionViewHolder(View v) {
            super(v);
            // Binds the view inflated in createItemViewHolder, whose layout must be a data-binding
            // layout producing CheckIconBinding.
            this.binding = DataBindingUtil.bind(v);
        }

        public CheckIconBinding getBinding() {
            return this.binding;
        }
    }
}
