/*
 * Fills a RecyclerView from one mixed list: a guides row held at index 0, an optional recovery row
 * at index 1, and subwoofer rows after them, with the row kind chosen by each entry's runtime
 * class. Each public method that changes the list posts its work to a main-looper Handler, so list
 * edits and their notify calls run on the UI thread in the order they were posted. Button clicks
 * on a subwoofer row go to handleItemClick, which looks up the row's view model by adapter
 * position and either runs the inline rename flow or hands the model to the SubwooferListener.
 * Rename state is a single adapter-wide flag that the view holder sets on entering rename and
 * clears on leaving it; while it is set, scrolling on the attached layout manager is turned off.
 * attachRecyclerView must run before any rename starts, because the layout manager and
 * RecyclerView it stores are used without null checks.
 */
package com.tortenor.db_subwoofers.core.views.adapters;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenor.db_subwoofers.common.utils.DebouncedClickListener;
import com.tortenor.db_subwoofers.common.utils.ViewUtils;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.db_subwoofers.core.R;
import com.tortenor.db_subwoofers.core.binding.SubwooferNameBinding;
import com.tortenor.db_subwoofers.core.utils.LimitedEditText;
import com.tortenor.db_subwoofers.core.viewModels.RecoveryViewModel;
import com.tortenor.db_subwoofers.core.viewModels.SubwooferViewModel;
import com.tortenor.db_subwoofers.core.views.GuidesActivity;
import com.tortenor.db_subwoofers.firmware.views.FirmwareActivity;
import com.tortenor.devicelibrary.Device;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import timber.log.Timber;

/**
 * An adapter for the RecyclerView which displays the guides cell, the recovery cell
 * and the list of discovered subwoofers.
 */
public class SubwooferListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Receives the user actions taken on subwoofer rows; the same instance is also passed to
     * SubwooferViewModel.rename.
     */
    public interface SubwooferListener {
        void onAudioTuningClick(SubwooferViewModel model);

        void onErrorClick(SubwooferViewModel item);

        void onFirmwareClick(SubwooferViewModel item);

        void onRecoveryRequested();

        /**
         * Called when rename mode is entered for an item, and with null arguments
         * when rename mode is left.
         */
        void onRenameStart(SubwooferViewModel item, SubwooferViewHolder viewHolder);
    }


    /**
     * Marker entry for the guides row, which getItemViewType recognises by its class. One instance
     * lives as long as the adapter, so the contains checks in initItems and removeAllDevices find
     * it.
     */
    private static final class GuidesViewModel extends ObservableViewModel {
        GuidesViewModel() {
            super("");
        }
    }

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder and onBindViewHolder; an
     * unknown entry yields -1, which both switches send to their default branch.
     */
    private static final int VIEW_TYPE_GUIDES = 0;
    private static final int VIEW_TYPE_SUBWOOFER = 1;
    private static final int VIEW_TYPE_RECOVERY = 2;

    /**
     * The same object is re-added by initItems and removeAllDevices, never a new one.
     */
    private final GuidesViewModel guidesViewModel = new GuidesViewModel();

    /**
     * Null until the runnable posted by setRecoveryViewModel runs. navigateToRecovery and
     * removeRecoveryCell check it first and only log when it is null.
     */
    private RecoveryViewModel recoveryViewModel;

    private final Context context;
    private final SubwooferListener listener;
    /**
     * Index 0 holds the guides entry and, when present, index 1 holds the recovery entry;
     * addDevice appends subwoofers at the end. removeRecoveryCell and setRecoveryViewModel rely on
     * the recovery entry sitting at index 1.
     */
    private final List<ObservableViewModel> items = new ArrayList<>();
    /**
     * Bound to the main looper whatever thread builds the adapter, so posted runnables always edit
     * items and call notify methods on the UI thread.
     */
    private final Handler mainHandler;
    /**
     * Stored by the first attachRecyclerView call only; cancelFirstItemRename reads its attached
     * children.
     */
    private RecyclerView recyclerView;

    /**
     * This single flag is shared by every row. While it is true, addDevice skips
     * notifyItemInserted, so rows on screen do not shift while a name is being edited.
     */
    private boolean inRenameMode;
    /**
     * Taken from the guides row when its holder is created and used as the scroll offset when a
     * row enters rename mode.
     */
    private int itemHeight;
    /**
     * Cast from the RecyclerView's layout manager in attachRecyclerView; it is used to scroll to a
     * row and to switch scrolling off and on around rename mode.
     */
    private SubwooferListLayoutManager layoutManager;

    /**
     * Opens FirmwareActivity for one device from the recovery model, passing its identifier and
     * true. With no recovery model, or an empty device set, it only logs and nothing opens.
     */
    private void navigateToRecovery(final View view) {
        if (recoveryViewModel == null) {
            Timber.e("SubwooferRecoveryViewModel was null when attempting to navigate to recovery flow");
            return;
        }
        Set<Device> devices = recoveryViewModel.getDevices();
        if (devices.isEmpty()) {
            Timber.e("Set of recovery devices was empty when attempting to navigate to recovery flow");
            return;
        }
        // Only the first recovery device is used
        Device recoveryDevice = devices.toArray(new Device[devices.size()])[0];
        FirmwareActivity.start(view.getContext(), recoveryDevice.getIdentifier(), true);
    }


    /**
     * The guides entry goes in synchronously, before any posted change can run, so it is at index
     * 0 from the start.
     */
    public SubwooferListAdapter(@NonNull SubwooferListener listener, @NonNull Context context) {
        items.add(guidesViewModel);
        this.listener = listener;
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The position is read at click time rather than bind time, so the model still matches the row
     * after inserts or removals have shifted it. The cast to SubwooferViewModel holds because only
     * subwoofer holders attach the listener that calls this method.
     */
    private void handleItemClick(View v, SubwooferViewHolder subwooferViewHolder) {
        final int position = subwooferViewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            Timber.e("NO_POSITION returned by getAdapterPosition when handling item click, returning");
            return;
        } else if (position < 0 || position >= items.size()) {
            Timber.e("SubwooferListAdapter: localPosition '%d' is out of mSubwoofers bounds", position);
            return;
        }
        SubwooferViewModel subwooferViewModel = (SubwooferViewModel) items.get(position);
        // Only a name that passes isNameValid is applied and ends rename mode; an invalid name
        // leaves the row in rename mode with its text as typed.
        if (v.getId() == R.id.button_rename_confirm) {
            String newName = subwooferViewHolder.nameEditText.getText().toString();
            if (subwooferViewModel.isNameValid(newName)) {
                Timber.d("Rename confirm changes from %s to %s at position %d", subwooferViewModel.getName(), subwooferViewHolder.nameEditText.getText(), position);
                subwooferViewModel.rename(newName, listener);
                subwooferViewHolder.exitRenameMode();
            } else {
                Timber.d("Rename proposed entry %s was not valid", newName);
            }
        } else if (v.getId() == R.id.button_rename_start) {
            Timber.d("Rename mode enter for %s at position %d", subwooferViewHolder.nameEditText.getText(), position);
            // The insertion or removal of a device may have changed the position index
            if (position < items.size()) {
                subwooferViewModel.beginRename();
                subwooferViewHolder.enterRenameMode(subwooferViewHolder.nameEditText);
            }
        } else if (v.getId() == R.id.button_rename_cancel) {
            Timber.d("Rename mode exit for %s at position %d", subwooferViewHolder.nameEditText.getText(), position);
            subwooferViewHolder.exitRenameMode();
            subwooferViewModel.cancelRename();
        } else if (v.getId() == R.id.button_error) {
            Timber.d("Button Errors clicked");
            listener.onErrorClick(subwooferViewModel);

        } else if (v.getId() == R.id.button_audio_tuning) {
            Timber.d("Button Audio tuning clicked");
            listener.onAudioTuningClick(subwooferViewModel);

        } else if (v.getId() == R.id.button_firmware) {
            Timber.d("Button Firmware clicked");
            listener.onFirmwareClick(subwooferViewModel);
        } else {
            Timber.w("No case to handle click for view with ID: %d", v.getId());
        }

    }

    /**
     * Handle a 'return' key or similar being pressed in the name text box
     *
     * @return A boolean indicating whether the action was handled.
     */
    private boolean handleRenameSubmit(int actionId, EditText nameEditText, SubwooferViewModel subwooferViewModel, SubwooferViewHolder subwooferViewHolder) {
        // DONE is reported as handled even when the name is invalid, so the row stays in rename
        // mode with the keyboard's default action skipped. Any other action id returns false and
        // is left to the platform.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String newName = nameEditText.getText().toString();
            if (subwooferViewModel.isNameValid(newName)) {
                subwooferViewModel.rename(newName, listener);
                Timber.d("Rename confirm changes from %s to %s at position %d", subwooferViewModel.getName(), nameEditText.getText(), subwooferViewHolder.getAdapterPosition());
                subwooferViewHolder.exitRenameMode();
            }
            return true;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind depends on the class of the entry, not on its position. A subwoofer entry
        // placed at index 1 is still drawn as a subwoofer row.
        ObservableViewModel item = items.get(position);
        if (item instanceof GuidesViewModel) {
            return VIEW_TYPE_GUIDES;
        } else if (item instanceof SubwooferViewModel) {
            return VIEW_TYPE_SUBWOOFER;
        } else if (item instanceof RecoveryViewModel) {
            return VIEW_TYPE_RECOVERY;
        } else {
            Timber.wtf("item: %s at position %d is of unknown type", item, position);
            return -1;
        }
    }

    @UiThread
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The guides and recovery rows share RecoveryViewHolder, which only exposes itemView.
        // Click listeners are attached once here, and each reads the current position or model
        // when it fires, so a recycled holder still acts on the right row.
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VIEW_TYPE_RECOVERY:
                View content = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subwoofer_recovery, parent, false);
                viewHolder = new RecoveryViewHolder(content);
                // The whole recovery cell is clickable and starts the recovery flow.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToRecovery(v);
                    }
                });
                break;
            case VIEW_TYPE_GUIDES:
                View guidesContent = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subwoofer_guides, parent, false);
                viewHolder = new RecoveryViewHolder(guidesContent);
                // Sets the offset that enterRenameMode later passes to scrollToPositionWithOffset.
                itemHeight = guidesContent.getHeight();

                    // Opens GuidesActivity, sliding the new screen in from the right and the
                    // current one out to the left.
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Context context = v.getContext();
                            final Intent intent = new Intent(context, GuidesActivity.class);
                            Bundle animBundle = ActivityOptions
                                    .makeCustomAnimation(context, R.anim.slide_in_from_right, R.anim.slide_out_left)
                                    .toBundle();
                            context.startActivity(intent, animBundle);
                        }
                    });
                break;
            case VIEW_TYPE_SUBWOOFER:
                // Declared final so the anonymous listeners below can capture it and look up its
                // current adapter position.
                final SubwooferViewHolder holder = new SubwooferViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subwoofer, parent, false));
                // One listener instance serves all six buttons of this row; handleItemClick tells
                // them apart by view ID.
                DebouncedClickListener debouncedClickListener = new DebouncedClickListener() {
                    @Override
                    public void onClicked(View v) {
                        handleItemClick(v, holder);
                    }
                };

                holder.errorButton.setOnClickListener(debouncedClickListener);
                holder.audioTuningButton.setOnClickListener(debouncedClickListener);
                holder.firmwareButton.setOnClickListener(debouncedClickListener);
                holder.renameStartButton.setOnClickListener(debouncedClickListener);
                holder.renameCancelButton.setOnClickListener(debouncedClickListener);
                holder.renameConfirmButton.setOnClickListener(debouncedClickListener);

                holder.nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // NO_POSITION returns false and leaves the key to the platform. An
                        // out-of-range position ends rename mode and consumes the key.
                        final int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            Timber.e("SubwooferListAdapter Sub name submitted for item no longer in adapter");
                            return false;
                        } else if (position < 0 || position >= items.size()) {
                            Timber.e("SubwooferListAdapter: adapterPosition '%d' is out of mSubwoofers bounds", position);
                            holder.exitRenameMode();
                            return true;
                        }
                        return handleRenameSubmit(actionId, holder.nameEditText, (SubwooferViewModel) items.get(position), holder);
                    }
                });

                // After each edit the current text goes to the row's model through updateAlpha;
                // positions that are gone or out of range are only logged.
                holder.nameEditText.setTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        final int position = holder.getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) {
                            Timber.e("SubwooferListAdapter Name change event for Subwoofer removed from list {name: %s }", s);
                            return;

                        } else if (position < 0 || position >= items.size()) {
                            Timber.e("SubwooferListAdapter: adapterPosition '%d' is out of mSubwoofers bounds", position);
                            return;
                        }
                        SubwooferViewModel subwooferViewModel = (SubwooferViewModel) items.get(position);
                        subwooferViewModel.updateAlpha(s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                // The subwoofer branch returns its holder directly; the guides and recovery
                // branches break to the shared return below.
                return holder;
            default:
                Timber.w("Unexpected SubwooferList view type requested");
                return null;
        }

        return viewHolder;
    }

    @UiThread
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The view type is worked out again from the position, so a holder is always cast to the
        // class that onCreateViewHolder made for that type.
        final int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_RECOVERY:
                final RecoveryViewModel viewModel = (RecoveryViewModel) items.get(position);
                RecoveryViewHolder recoveryViewHolder = (RecoveryViewHolder) viewHolder;
                SimpleDraweeView imageView = recoveryViewHolder.getContentView().findViewById(R.id.recovery_cell_image);
                ViewUtils.setImageRes(imageView, R.drawable.subwoofer_recovery);

                TextView attentionText = recoveryViewHolder.getContentView().findViewById(R.id.recovery_attention_text);
                // Fills a format string from resources with the recovery model's device count, so
                // each rebind refreshes the count shown.
                attentionText.setText(String.format(
                        context.getString(R.string.SUB_001_07),
                        viewModel.getDeviceCount()));
                break;
            case VIEW_TYPE_SUBWOOFER:
                final SubwooferViewHolder holder = (SubwooferViewHolder) viewHolder;
                // A recycled holder may still show the rename controls from its previous row, so
                // the normal layout is restored here with no animation.
                holder.showNormalLayout();

                SubwooferNameBinding subwooferNameBinding = (SubwooferNameBinding) holder.getBinding();
                subwooferNameBinding.setViewModel((SubwooferViewModel) items.get(position));
                // Runs the binding now rather than on the next frame, so the row shows the new
                // model's values when it is first drawn.
                subwooferNameBinding.executePendingBindings();
                // The name field stays disabled after each bind; only enterRenameMode turns it
                // back on.
                subwooferNameBinding.nameEditText.setEnabled(false);

                break;
            case VIEW_TYPE_GUIDES:
                final RecoveryViewHolder recoverynViewHolder = (RecoveryViewHolder) viewHolder;

                TextView guidesTitle =  recoverynViewHolder.getContentView().findViewById(R.id.guides_title);
                // Sets the guides title font and the guides image each time the row is bound.
                ViewUtils.setTextFont(guidesTitle,"Helvetica");
                SimpleDraweeView guideImageView = recoverynViewHolder.getContentView().findViewById(R.id.guide_cell_image);
                ViewUtils.setImageRes(guideImageView, R.drawable.guides_main);
                break;
            default:
                Timber.e("Unknown viewType: %d", viewType);
        }
    }

    /**
     * Register an observable view model from recovery mode with the adapter
     *
     * @param viewModel the recovery view model to show
     */
    public void setRecoveryViewModel(RecoveryViewModel viewModel) {
        // The field is written inside the posted runnable, so it changes on the main thread in
        // step with the list. Example: [guides, A, B] becomes [guides, recovery, A, B], and
        // notifyItemInserted(1) moves A and B down one row.
        final RecoveryViewModel recoveryViewModel = viewModel;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SubwooferListAdapter.this.recoveryViewModel = recoveryViewModel;
                // If the list already contains it, refresh the recovery cell
                if (items.contains(recoveryViewModel)) {
                    // The model is already shown at index 1, so only that row is redrawn, for
                    // instance to update the device count.
                    notifyItemChanged(1);
                } else {
                    items.add(1, SubwooferListAdapter.this.recoveryViewModel);
                    notifyItemInserted(1);
                }
            }
        });
    }

    /**
     * A model already in the list, by its equals, is ignored. A new one is appended, so indexOf
     * returns the last index: with [guides, recovery, A], adding B gives 3 and
     * notifyItemInserted(3).
     */
    public void addDevice(final SubwooferViewModel viewModel) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (items.contains(viewModel)) {
                    Timber.d("addDevice {%s} was already found in the adapter data", viewModel);
                } else {
                    items.add(viewModel);
                    int insertedPosition = items.indexOf(viewModel);
                    // During rename the entry is still added and counted by getItemCount, but the
                    // insert is not announced, so the rows on screen do not shift.
                    if (!inRenameMode) {
                        notifyItemInserted(insertedPosition);
                    }
                    Timber.d("addDevice: %s isConnected: %b, {mIsInRenameMode: %b, insertedPosition: %d, mSubwoofers size: %d}",
                            viewModel.getName(), viewModel.isConnected(), inRenameMode, insertedPosition, items.size()
                    );
                }
            }
        });


    }

    /**
     * Remove a device in this instance of the adapter.
     *
     * @param device The device to remove.
     */
    public void removeDevice(final SubwooferViewModel device) {
        // Example: with [guides, A, B], removing A gives removePosition 1, and after
        // notifyItemRemoved(1) B is shown at row 1.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (items.contains(device)) {
                    int removePosition = items.indexOf(device);
                    // A connected device removed during a rename ends that rename first. The first
                    // attached row is taken out of rename mode, the model's rename is cancelled,
                    // and a local device-lost broadcast is sent after the removal.
                    if (device.isConnected() && inRenameMode) {
                        // Cancel the rename before the device is removed from the adapter
                        cancelFirstItemRename();
                        device.cancelRename();
                        // Clearing the flag, telling the listener and re-enabling scrolling here
                        // also covers the case where the first attached row is not a subwoofer
                        // row, so cancelFirstItemRename did nothing.
                        inRenameMode = false;
                        listener.onRenameStart(null, null);
                        enableScrolling();
                        SubwooferListAdapter.this.items.remove(device);
                        notifyItemRemoved(removePosition);
                        Timber.d("RemoveDevice sending device lost broadcast");
                        sendDeviceLostBroadcast();

                    } else {
                        SubwooferListAdapter.this.items.remove(device);
                        // The removal is shown at once, in rename mode too, so the rows keep
                        // matching their items.
                        notifyItemRemoved(removePosition);
                    }
                    Timber.d("RemoveDevice: %s isConnected: %b, {mIsInRenameMode: %b, removePosition: %d, mSubwoofers size: %d}",
                            device.getName(), device.isConnected(), inRenameMode, removePosition, items.size()
                    );

                } else {
                    Timber.e("Subwoofer {%s} not found in adapters data source %s", device, items);
                }
            }
        });
    }
    /**
     * Puts the guides cell at position 0 and redraws the list.
     */
    public void initItems() {
        // The guides entry is inserted only if it is absent; the whole list is then redrawn either
        // way.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!items.contains(guidesViewModel)) {
                    items.add(0, guidesViewModel);
                }
                notifyDataSetChanged();
            }
        });
    }

    public void attachRecyclerView(RecyclerView recyclerView){
        // Only the first call takes effect. The RecyclerView must already have a
        // SubwooferListLayoutManager, or the cast throws ClassCastException.
        if(this.recyclerView == null){
            this.recyclerView = recyclerView;
            layoutManager = (SubwooferListLayoutManager) recyclerView.getLayoutManager();
        }
    }

    public void removeRecoveryCell() {
        // Relies on the recovery entry being at index 1. When no recovery devices remain, that row
        // is removed; otherwise it is redrawn so its count text updates. The recoveryViewModel
        // field keeps its value in both cases.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (recoveryViewModel == null) {
                    Timber.e("SubwooferListAdapter attempt to removeRecovery cell that does not exist");
                    return;
                }
                if (recoveryViewModel.getDeviceCount() == 0) {
                    items.remove(recoveryViewModel);
                    notifyItemRemoved(1);
                } else {
                    notifyItemChanged(1);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public final class SubwooferViewHolder extends RecyclerView.ViewHolder {

        private final SubwooferNameBinding binding;
        private final Animation fadeInAnimation;
        private final Animation fadeOutAnimation;
        private final LinearLayout normalLayout;
        private final LinearLayout renameLayout;
        final View errorButton;
        final View audioTuningButton;
        final View firmwareButton;
        final View renameStartButton;
        final View renameCancelButton;
        final View renameConfirmButton;
        final LimitedEditText nameEditText;


        SubwooferViewHolder(View itemView) {
            super(itemView);
            // Binds the inflated row to its generated binding class; all views below come from
            // that binding.
            binding = (SubwooferNameBinding) android.databinding.DataBindingUtil.bind(itemView);

            // Attached only to the fade-out animation, which runs on leaving a mode in both
            // directions. When it starts, the flag has already been set or cleared, so the layouts
            // switch to match the mode just entered.
            Animation.AnimationListener fadeListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setRenameMode(inRenameMode);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            // Both animations are loaded once per holder and reused on each enter and exit.
            Context context = binding.getRoot().getContext();
            fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(fadeListener);
            normalLayout = binding.subwooferButtonsLayout;
            renameLayout = binding.renameControls;
            errorButton = binding.errorButton;
            audioTuningButton = binding.actionButton;
            firmwareButton = binding.updateButton;
            renameStartButton = binding.renameButton;
            renameCancelButton = binding.cancelButton;
            renameConfirmButton = binding.confirmButton;

            nameEditText = binding.nameEditText;
        }

        /**
         * Sets both layouts at once with no animation; onBindViewHolder uses it to reset recycled
         * rows.
         */
        void showNormalLayout() {
            normalLayout.setVisibility(View.VISIBLE);
            renameLayout.setVisibility(View.GONE);
        }

        void enterRenameMode(EditText nameText) {
            // On NO_POSITION it returns before the flag or listener is touched, so a detached row
            // cannot start a rename.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                Timber.e("NO_POSITION returned by getAdapterPosition when entering rename mode, returning");
                return;
            }
            // App is in rename mode
            inRenameMode = true;
            listener.onRenameStart((SubwooferViewModel) items.get(position), this);

            // Start the animations
            normalLayout.startAnimation(fadeOutAnimation);
            renameLayout.startAnimation(fadeInAnimation);

            // Disable scrolling
            layoutManager.scrollToPositionWithOffset(getLayoutPosition(), itemHeight);
            layoutManager.setScrollEnabled(false);

            // Display the keyboard
            nameText.setEnabled(true);
            nameText.setFocusable(true);
            nameText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) nameText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // showSoftInput returns false when the request is not taken; this is only logged and
            // rename mode continues.
            if (!inputMethodManager.showSoftInput(nameText, InputMethodManager.SHOW_IMPLICIT)) {
                Timber.e("Request for soft keyboard not started for position %d", position);
            }
            // Moves the cursor to the end of the current name so typing appends to it.
            nameText.setSelection(nameText.getText().length());
        }

        /**
         * Switches the two layouts at once; the fade listener and cancelFirstItemRename call it.
         */
        void setRenameMode(boolean isRename) {
            if (isRename) {
                normalLayout.setVisibility(View.GONE);
                renameLayout.setVisibility(View.VISIBLE);
            } else {
                normalLayout.setVisibility(View.VISIBLE);
                renameLayout.setVisibility(View.GONE);
            }
        }

        public ViewDataBinding getBinding() {
            return binding;
        }

        /**
         * Public so the adapter and other callers can end a rename. It leaves the model's rename
         * state as it is; callers follow it with rename or cancelRename on the model.
         */
        public void exitRenameMode() {
            // App is not in rename mode
            inRenameMode = false;
            listener.onRenameStart(null, null);

            // Start the animations
            binding.renameButton.startAnimation(fadeInAnimation);
            // Fading out the rename controls fires the listener, which sees the cleared flag and
            // restores the normal layout.
            renameLayout.startAnimation(fadeOutAnimation);

            // Disable focus
            binding.nameEditText.clearFocus();
            binding.nameEditText.setEnabled(false);

            // Re-enable scrolling
            enableScrolling();

            // Re-draw the list item so that it can be shown in its normal state
            int position = getLayoutPosition();
            // The layout position is -1 for a holder no longer laid out, and it can lie past the
            // list end. Then only the redraw is skipped; focus, flag and scrolling are already
            // reset.
            if (position < 0 || position >= items.size()) {
                return;
            }
            ObservableViewModel item = items.get(position);
            if (item instanceof SubwooferViewModel) {
                ((SubwooferViewModel) item).notifyViewUpdated();
            }
        }
    }

    /**
     * Sent through LocalBroadcastManager with no extras, so only receivers registered with it in
     * this process get the action.
     */
    void sendDeviceLostBroadcast() {
        Intent intent = new Intent("com.tortenor.sub.device_lost");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Cancels the rename if the first item is in rename mode.
     */
    void cancelFirstItemRename() {
        // Child 0 is the topmost attached view, which need not be item 0. If it is not a subwoofer
        // row, nothing happens. setRenameMode(false) sets the normal layout at once instead of
        // waiting for the fade animation.
        if (recyclerView.getChildCount() >= 1 &&
                recyclerView.getChildViewHolder(recyclerView.getChildAt(0)) instanceof SubwooferViewHolder) {
            SubwooferViewHolder firstViewHolder = (SubwooferViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(0));
            firstViewHolder.exitRenameMode();
            firstViewHolder.setRenameMode(false);
        }
    }

    public  void removeAllDevices() {
        // Resets the list to only the guides entry, dropping the recovery row too. During a
        // rename, the first attached row leaves rename mode and a device-lost broadcast is sent
        // before the list is cleared.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (inRenameMode) {
                    cancelFirstItemRename();
                    Timber.d("removeAllDevices sending device lost broadcast");
                    sendDeviceLostBroadcast();
                }
                items.clear();
                items.add(guidesViewModel);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs at once on the caller's thread rather than being posted, and calls refreshDevicePackage
     * on each subwoofer model in list order.
     */
    public void refreshDevices() {
        for (ObservableViewModel item : items) {
            if (item instanceof SubwooferViewModel) {
                ((SubwooferViewModel) item).refreshDevicePackage();
            }
        }
    }

    /**
     * Re-enables scrolling of the list.
     */
    void enableScrolling() {
        // Needs attachRecyclerView to have run; exitRenameMode and the rename branch of
        // removeDevice call it.
        Timber.d("enabling scrolling behaviour");
        layoutManager.setScrollEnabled(true);
    }

    @SuppressWarnings("unused")
    private final class RecoveryViewHolder extends RecyclerView.ViewHolder {

        RecoveryViewHolder(View itemView) {
            super(itemView);
        }

        View getContentView() {
            return itemView;
        }
    }
}
