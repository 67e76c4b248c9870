package com.tortenor.db_subwoofers.core.views.firstlaunch;

import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.transition.Slide;
import android.support.transition.g;
import android.support.v4.app.j;
import android.support.v4.app.o;
import android.support.v4.app.t;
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

/**
 * First-launch screen whose privacy label is underlined and opens the privacy policy when tapped.
 */
public class FirstLaunchFragment extends j {

	private DescriptionItemBinding binding;

	private void openLink() {
		Uri uri = PrivacyNavigator.getPrivacyUri();
		PrivacyNavigator.openPrivacyPolicy(p(), uri);
	}

	public static FirstLaunchFragment newInstance() {
		return new FirstLaunchFragment();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.a(inflater, container, savedInstanceState);
		b(new Slide(Gravity.START));

		binding = DataBindingUtil.inflate(inflater, ResourceIds.layout.fragment_first_launch, container, false);
		AppCompatTextView paraTwo = binding.labelView;
		// OR-ing adds the underline while keeping the label's existing paint flags.
		paraTwo.setPaintFlags(paraTwo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		paraTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink();
			}
		});

		return binding.e();
	}

	/**
	 * Reads binding from this instance, not the new one, so the layout must already be inflated
	 * here or binding is null.
	 */
	public void showIn(o fragmentManager) {
		FirstLaunchFragment firstLaunchFragment = newInstance();
		firstLaunchFragment.c(new g());
		firstLaunchFragment.d(new g());
		firstLaunchFragment.a(new Slide(Gravity.END));
		t transaction = fragmentManager.a();
		try {
			// If the first name throws, the second is not attempted. The commit below runs either
			// way.
			transaction.a(binding.descriptionView, "description");
			transaction.a(binding.dividerView,"divider");
		} catch (IllegalArgumentException e) {
			// Shared element names may fail to be added; carry on without them
			Timber.v(e, "FirstLaunch error adding transition names, is the user rushing?");
		}
		transaction.a(ResourceIds.id.single_fragment_container, firstLaunchFragment, null)
				.a("oob_fragment")
				.b();
	}

	@Override
	public void e(Bundle savedInstanceState) {
		// Uses binding, which stays null until this fragment's layout is inflated.
		super.e(savedInstanceState);
		FirstLaunchViewModelFactory factory = new FirstLaunchViewModelFactory();
		FirstLaunchViewModel viewModel = ViewModelProviders.of(p(), factory).get(FirstLaunchViewModel.class);
		viewModel.navigateForStage(p());
		binding.setViewModel(viewModel);
	}
}
