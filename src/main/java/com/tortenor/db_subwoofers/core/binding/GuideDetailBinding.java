/*
 * Binds the guide detail screen to a GuideViewModel. The view model's drawable goes into the guide
 * image, and the same view model is handed to the included back-icon toolbar. Bit 0x1 marks the
 * view model reference or any of its properties, and 0x2 marks full invalidation. executeBindings
 * takes and clears these bits, applies both updates when either bit is set, then runs the
 * toolbar's own pending bindings.
 */
package com.tortenor.db_subwoofers.core.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.NestedScrollView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortenor.db_subwoofers.R;
import com.tortenor.db_subwoofers.common.databinding.ToolbarTitleBinding;
import com.tortenor.db_subwoofers.core.viewModels.GuideViewModel;

public class GuideDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final LinearLayout rootLayout;
    private final ToolbarTitleBinding toolbarBackIcon;
    public final LinearLayout guideDetailContent;
    private final ImageView guideImageView;
    public final NestedScrollView guideScrollView;
    private GuideViewModel viewModel;
    /**
     * Starts as -1, but the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1;

    public GuideDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Five slots: the root at 0, the image at 1, the included toolbar at 2, and the scroll
        // view and content at 3 and 4, found by id. Only the root and the image have their tags
        // cleared.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.guideDetailContent = ((LinearLayout) bindings[4]);
        this.guideScrollView = ((NestedScrollView) bindings[3]);
        this.toolbarBackIcon = ((ToolbarTitleBinding) bindings[2]);
        setContainedBinding(this.toolbarBackIcon);
        this.rootLayout = ((LinearLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.guideImageView = ((ImageView) bindings[1]);
        this.guideImageView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Any change on the view model, field id 0, marks the binding dirty; other ids return false.
     */
    private boolean onChangeViewModel(GuideViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Registered under local id 0 so its notifications reach onFieldChange. Bit 0x1 makes the next
     * pass reload the drawable and pass the model to the toolbar again.
     */
    public void setViewModel(GuideViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(29);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((GuideViewModel) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Drawable viewModelImageDrawable = null;
        GuideViewModel viewModel = this.viewModel;

        // A null view model leaves the drawable null, which clears the image view.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    viewModelImageDrawable = viewModel.getImageDrawable();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.toolbarBackIcon.setViewModel(viewModel);
            ImageViewBindingAdapter.setImageDrawable(this.guideImageView, viewModelImageDrawable);
        }
        // Runs the toolbar's pending work in this pass, so the toolbar and the image update
        // together.
        executeBindingsOn(toolbarBackIcon);
    }
    /**
     * Pending work in the included toolbar also counts.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbarBackIcon.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    /**
     * Invalidates the toolbar too, so a full rebind covers its views.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        toolbarBackIcon.invalidateAll();
        super.requestRebind();
    }
    static {
        // The root at index 0 includes toolbar_back_icon into slot 2; the id map places the scroll
        // view and the content in slots 3 and 4.
        sIncludes = new ViewDataBinding.IncludedLayouts( 5);
        sIncludes.setIncludes(0, new String[] { "toolbar_back_icon" }, new int[] { 2 }, new int[] { R.layout.toolbar_back_icon });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guide_scroll_view, 3);
        sViewsWithIds.put(R.id.guide_detail_content, 4);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == com.tortenor.db_subwoofers.core.BindingIds.viewModel) {
            setViewModel((GuideViewModel) variable);
            return true;
        }
        return false;
    }
}
