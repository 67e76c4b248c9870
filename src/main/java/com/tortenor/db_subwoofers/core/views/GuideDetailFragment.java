/*
 * Displays one guide. newInstance hands over a GuideViewModel directly, and onCreateView renders
 * it and marks it read once the user scrolls to the end. The model is not kept in the arguments,
 * so only its metadata identifier goes into the saved state. On recreation the guide is looked up
 * by that identifier and a new model is built.
 */
package com.tortenor.db_subwoofers.core.views;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.logging.AppLogger;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.GuideMetadata;
import com.tortenor.db_subwoofers.common.utils.RoomEqMetadata;
import com.tortenor.db_subwoofers.core.R;
import com.tortenor.db_subwoofers.core.binding.GuideDetailBinding;
import com.tortenor.db_subwoofers.core.viewModels.GuideViewModel;
import com.tortenor.metadata.ConfigNode;

/**
 * A guide detail fragment shows a single guide.
 */
public class GuideDetailFragment extends Fragment {
  /**
   * This is null after recreation when no guide matches the saved identifier.
   */
  private GuideViewModel viewModel;
  /**
   * Holds the identifier written to the saved state, taken from the model or carried over from the
   * previous saved state.
   */
  private String packageIdentifier;


  public static GuideDetailFragment newInstance(GuideViewModel viewModel) {
    GuideDetailFragment guideDetailFragment = new GuideDetailFragment();
    guideDetailFragment.viewModel = viewModel;
    return guideDetailFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    GuideDetailBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_guide_detail, container, false);
    final NestedScrollView scrollView = binding.getRoot().findViewById(R.id.guide_scroll_view);
    scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
      @Override
      public void onScrollChanged() {
        // The end is reached when the content's bottom fits within the visible height plus the
        // scroll offset. For example, a content bottom of 2000, a height of 800 and a scrollY of
        // 1200 give 2000 <= 2000, so it is at the bottom.
        boolean isScrollViewAtBottom = scrollView.getChildAt(0).getBottom() <= scrollView.getHeight() + scrollView.getScrollY();
        if (isScrollViewAtBottom && viewModel != null) {
          viewModel.markRead();
          // Removing the listener keeps markRead to a single call per view.
          scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
      }
    });
    if (savedInstanceState == null) {
      // On a fresh start this branch needs the model passed to newInstance.
      binding.setViewModel(viewModel);
      viewModel.renderInto(binding.guideDetailContent);
    } else {
      // After recreation the view model is rebuilt from the saved package identifier. If no guide
      // matches, no view model is bound and the saved identifier is kept for the next save.
      ConfigNode guideNode = GuideMetadata.getInstance(getContext()).findGuide(savedInstanceState.getString("pkg_identifier"));
      if (guideNode != null) {
        viewModel = new GuideViewModel(guideNode, getContext(), RoomEqMetadata.getInstance(), AnalyticsManager.getInstance());
        viewModel.renderInto(binding.guideDetailContent);
        binding.setViewModel(viewModel);
      }
    }
    packageIdentifier = viewModel != null ? viewModel.getMetadataIdentifier() : savedInstanceState.getString("pkg_identifier");
    binding.getRoot().findViewById(R.id.toolbar_back_icon).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        AppLogger.debug("toolbar back pressed");
        GuideDetailFragment.this.getActivity().onBackPressed();
      }
    });
    return binding.getRoot();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putString("pkg_identifier", packageIdentifier);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.GUIDE);
  }

  /**
   * Returns the metadata identifier rather than a display title, or null when there is no model.
   */
  public String getGuideTitle() {
    String str = null;
    if (viewModel != null) {
      str = viewModel.getMetadataIdentifier();
    }
    return str;
  }
}
