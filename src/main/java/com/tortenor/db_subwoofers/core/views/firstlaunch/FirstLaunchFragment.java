/*
 * Shows the first-launch screen, underlines its label as a link to the privacy policy, and binds
 * it to a view model scoped to the hosting activity. showIn tags this instance's description and
 * divider views as shared elements for a new instance that slides in from the end while this one
 * slides out to the start, so onCreateView must run before showIn.
 */
package com.tortenor.db_subwoofers.core.views.firstlaunch;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.transition.Slide;
import android.support.transition.ChangeBounds;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortenor.db_subwoofers.core.ResourceIds;
import com.tortenor.db_subwoofers.core.binding.DescriptionItemBinding;
import com.tortenor.db_subwoofers.core.utils.PrivacyNavigator;
import com.tortenor.db_subwoofers.core.viewModels.FirstLaunchViewModel;
import com.tortenor.db_subwoofers.core.viewModels.FirstLaunchViewModelFactory;

import timber.log.Timber;

public class FirstLaunchFragment extends Fragment {

	private DescriptionItemBinding binding;

	/**
	 * Gets the policy address and opens it against the hosting activity; requireActivity throws if
	 * the fragment is detached.
	 */
	private void openLink() {
		Uri uri = PrivacyNavigator.getPrivacyUri();
		PrivacyNavigator.openPrivacyPolicy(requireActivity(), uri);
	}

	public static FirstLaunchFragment newInstance() {
		return new FirstLaunchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// This start-edge slide plays when the fragment leaves, pairing with the end-edge enter
		// slide that showIn gives its replacement.
		setExitTransition(new Slide(Gravity.START));

		binding = DataBindingUtil.inflate(inflater, ResourceIds.LayoutResources.fragment_first_launch, container, false);
		AppCompatTextView paraTwo = binding.labelView;
		// OR-ing the underline flag into the current paint flags keeps any flags already set on
		// the text.
		paraTwo.setPaintFlags(paraTwo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		paraTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink();
			}
		});

		return binding.getRoot();
	}

	public void showIn(FragmentManager fragmentManager) {
		// A fresh instance is configured and shown, but the shared element views come from this
		// instance's binding, so that binding must already be inflated.
		FirstLaunchFragment firstLaunchFragment = newInstance();
		firstLaunchFragment.setSharedElementEnterTransition(new ChangeBounds());
		firstLaunchFragment.setSharedElementReturnTransition(new ChangeBounds());
		firstLaunchFragment.setEnterTransition(new Slide(Gravity.END));
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		try {
			transaction.addSharedElement(binding.descriptionView, "description");
			transaction.addSharedElement(binding.dividerView,"divider");
		} catch (IllegalArgumentException e) {
			// Shared element names may fail to be added; carry on without them
			Timber.v(e, "FirstLaunch error adding transition names, is the user rushing?");
		}
		// Adding to the back stack under "oob_fragment" lets the back button pop the new instance
		// and restore this one.
		transaction.replace(ResourceIds.IdResources.single_fragment_container, firstLaunchFragment, null)
				.addToBackStack("oob_fragment")
				.commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FirstLaunchViewModelFactory factory = new FirstLaunchViewModelFactory();
		// The view model is scoped to the activity, so every request for this class from the same
		// activity gets the same instance.
		FirstLaunchViewModel viewModel = ViewModelProviders.of(requireActivity(), factory).get(FirstLaunchViewModel.class);
		// This runs on each onActivityCreated, including after recreation, and before the view
		// model is handed to the binding.
		viewModel.navigateForStage(requireActivity());
		binding.setViewModel(viewModel);
	}
}
