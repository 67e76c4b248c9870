/*
 * Lists guides and opens one on tap. onCreate builds a GuidesViewModel with this fragment as its
 * load listener. onCreateView binds it and sets up a RecyclerView whose GuideAdapter is built from
 * the model's guides, and onGuidesLoaded refreshes that adapter. A tap goes through onItemClick to
 * openGuideDetail, which stacks a GuideDetailFragment over the list in the activity's container.
 */
package com.tortenor.db_subwoofers.core.views;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.GuideMetadata;
import com.tortenor.db_subwoofers.common.utils.RoomEqMetadata;
import com.tortenor.db_subwoofers.core.R;
import com.tortenor.db_subwoofers.core.binding.GuidesListBinding;
import com.tortenor.db_subwoofers.core.viewModels.GuideViewModel;
import com.tortenor.db_subwoofers.core.viewModels.GuidesViewModel;
import com.tortenor.db_subwoofers.core.views.adapters.GuideAdapter;
import app.logging.AppLogger;

/**
 * Guide list fragment is used to show a user the list of available guides.
 */
public final class GuideListFragment extends Fragment implements GuidesViewModel.OnGuidesLoadedListener, GuideAdapter.ItemClickListener {

  private GuidesViewModel viewModel;
  /**
   * This is null until onCreateView sets up the list, so a load that finishes earlier triggers no
   * refresh; the adapter then starts from the guides the model holds at that point.
   */
  private RecyclerView.Adapter adapter;


  public static GuideListFragment newInstance() {
    return new GuideListFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    GuidesListBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_guide_list, container, false);
    binding.setViewModel(viewModel);
    binding.getRoot().findViewById(R.id.toolbar_back_icon).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Closes the whole activity with a slide to the right rather than popping a fragment.
        Activity activity = GuideListFragment.this.getActivity();
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_right);
      }
    });
    setupRecyclerView(binding.guidesList);
    return binding.getRoot();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built here because onCreate runs before onCreateView, which binds the model and reads its
    // guides.
    viewModel = new GuidesViewModel(getString(R.string.SUB_001_01), getActivity(), GuideMetadata.getInstance(getContext()), this, RoomEqMetadata.getInstance(), AnalyticsManager.getInstance());
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    AnalyticsManager.getInstance().setCurrentScreen(getActivity(), AnalyticsManager.ScreenName.GUIDE_LIST);
  }

  @Override
  public void onItemClick(GuideViewModel guideViewModel) {
    openGuideDetail(guideViewModel);
  }

  @Override
  public void onGuidesLoaded() {
    if (adapter != null) {
      // The load callback may arrive on any thread, so the refresh is posted to the main looper,
      // where views may be touched.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          adapter.notifyDataSetChanged();
        }
      });
    }
  }

  private void setupRecyclerView(RecyclerView guideList) {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    guideList.setLayoutManager(layoutManager);
    guideList.addItemDecoration(new DividerItemDecoration(guideList.getContext(), layoutManager.getOrientation()));
    // The adapter is built from the model's guide list, and onGuidesLoaded later asks it to
    // redraw.
    adapter = new GuideAdapter(viewModel.getGuides(), this);
    guideList.setAdapter(adapter);
  }

  public void openGuideDetail(GuideViewModel guideViewModel) {
    Fragment detailInView = getActivity().getSupportFragmentManager().findFragmentById(R.id.single_fragment_container);
    // If a detail is already shown, for example after a quick second tap, the request is only
    // logged, so two details never stack.
    if (detailInView instanceof GuideDetailFragment) {
      AppLogger.error("Request to open %s was ignored as a guide {%s} is already in view", guideViewModel.getMetadataIdentifier(),
          ((GuideDetailFragment) detailInView).getGuideTitle());
    } else {
      // The detail is added over the list rather than replacing it, with enter, exit, pop-enter
      // and pop-exit slides. It goes on the back stack so that back removes it.
      getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_left, R.anim.slide_in_from_left, R.anim.slide_out_right)
          .add(R.id.single_fragment_container, GuideDetailFragment.newInstance(guideViewModel), "guide_detail_fragment").addToBackStack("guide_detail_fragment").commit();
    }
  }
}
