/*
 * Shows a list of guide view models in a RecyclerView, one data-bound row per model.
 * onCreateViewHolder inflates a row layout, and its holder creates the binding once;
 * onBindViewHolder hands the model at that position to the binding. It also attaches a debounced
 * click handler that marks the model entered and then passes it to the listener. The list and
 * listener given to the constructor are kept for the adapter's lifetime.
 */
package com.tortenor.db_subwoofers.core.views.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortenor.db_subwoofers.common.utils.DebouncedClickListener;
import com.tortenor.db_subwoofers.core.ResourceIds;
import com.tortenor.db_subwoofers.core.binding.ChevronItemBinding;
import com.tortenor.db_subwoofers.core.viewModels.GuideViewModel;

import java.util.List;

public final class GuideAdapter extends RecyclerView.Adapter {
    public interface ItemClickListener {
        void onItemClick(GuideViewModel viewModel);
    }

    private final List<GuideViewModel> items;
    private final ItemClickListener listener;

    public GuideAdapter(List<GuideViewModel> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is created by inflateViewHolder, as viewType is
        // never used to pick another kind.
        bindItem((GuideViewHolder) holder, position);
    }

    public void bindItem(final GuideViewHolder holder, int position) {
        final GuideViewModel viewModel = items.get(position);
        ChevronItemBinding binding = holder.getBinding();
        binding.setViewModel(viewModel);

        // A new handler is set on each bind, replacing the old one, so a recycled row reports the
        // model now bound to it.
        binding.rootLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                // The model is marked entered before the listener runs, so the listener already
                // sees the updated state.
                viewModel.markEntered();
                listener.onItemClick(viewModel);
            }
        });

        // Applies the binding now instead of on the next frame, so a recycled row does not briefly
        // show the previous model.
        binding.executePendingBindings();
    }

    public GuideViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResourceIds.LayoutResources.item_guide, parent, false);
        return new GuideViewHolder(view);
    }

    static final class GuideViewHolder extends RecyclerView.ViewHolder {
        private final ChevronItemBinding binding;

        GuideViewHolder(View itemView) {
            super(itemView);
            // The binding is made once per holder and reused across every rebind.
            binding = DataBindingUtil.bind(itemView);
        }

        public ChevronItemBinding getBinding() {
            return binding;
        }
    }
}
