package com.tortenor.db_subwoofers.common.customViews;

import android.content.Context;
import android.databinding.Observable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tortenor.db_subwoofers.common.AppResources;
import com.tortenor.db_subwoofers.common.models.items.StepperModel;
import com.tortenor.db_subwoofers.common.utils.DisplayUtils;

/**
 * This view draws small rectangles to indicate the number of allowable options for a setting
 * and the currently selected option.
 */
public class DiscreteSelectionsView extends LinearLayout {

	private LinearLayout layout;
	private StepperModel selection;
	private int selectedColor;
	private int unselectedColor;

	public DiscreteSelectionsView(Context context) {
		super(context);
		setupView(context);
	}

	public DiscreteSelectionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	/**
	 * Inflates the layout into this view and keeps the inner layout that holds the indicator
	 * strips. Both colors are resolved once here.
	 */
	private void setupView(Context context) {
		layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(AppResources.Layouts.control_discrete_selections, this)
				.findViewById(AppResources.Ids.discrete_selection_layout);

		selectedColor = ContextCompat.getColor(getContext(), AppResources.Colors.C5);
		unselectedColor = ContextCompat.getColor(getContext(), AppResources.Colors.C3);
	}

	/**
	 * Listens to when the possible amount of options change
	 */
	private final Observable.OnPropertyChangedCallback countListener = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable observable, int i) {
			rebuildIndicators();
		}
	};

	/**
	 * Listens to when the currently selected option changes
	 */
	private final Observable.OnPropertyChangedCallback selectionListener = new Observable.OnPropertyChangedCallback() {
		@Override
		public void onPropertyChanged(Observable observable, int i) {
			updateColors();
		}
	};

	/**
	 * If the number of available selections has changed, render the view to add views
	 * as appropriate
	 */
	void rebuildIndicators() {
		// After the first rebuild, later count changes no longer trigger another rebuild.
		selection.removeOnPropertyChangedCallback(countListener);
		int numSelections = selection.getPositionCount();
		// Returns early when the strip count already matches. Existing children are removed
		// before new strips are added.
		if (layout.getChildCount() == numSelections) {
			return;
		}
		layout.removeAllViews();
		Context context = getContext();
		// Each strip is 16dp wide and 2dp tall with a 2dp end margin. One LayoutParams instance is
		// shared by all strips.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				DisplayUtils.dpToPx(16, context), DisplayUtils.dpToPx(2, context));
		layoutParams.setMarginEnd(DisplayUtils.dpToPx(2, context));
		for (int i = 0; i < numSelections; i++) {
			View child = new View(context);
			child.setLayoutParams(layoutParams);
			// A strip is highlighted when its 1-based position equals getCurrentPosition(), e.g. a current
			// position of 3 highlights the third strip.
			child.setBackgroundColor((i + 1 == selection.getCurrentPosition()) ? selectedColor : unselectedColor);
			layout.addView(child);
		}
	}

	/**
	 * Update the values of each color strip to indicate whether the option it represents
	 * is the currently selected option or not
	 */
	void updateColors() {
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			child.setBackgroundColor((i + 1 == selection.getCurrentPosition()) ? selectedColor : unselectedColor);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// selection stays null until setDiscreteInfoItem is called, so a view detached before
		// binding has no listener to remove.
		if (selection != null) {
			selection.removeOnPropertyChangedCallback(selectionListener);
		}
	}

	/**
	 * Set the model that this view should bind to
	 */
	public void setDiscreteInfoItem(StepperModel discreteInfoItem) {
		if (selection != null) {
			selection.removeOnPropertyChangedCallback(countListener);
			selection.removeOnPropertyChangedCallback(selectionListener);
		}
		selection = discreteInfoItem;
		// A loaded model is drawn immediately. Otherwise countListener builds the strips on the
		// first property change.
		if (selection.hasValue()) {
			rebuildIndicators();
			updateColors();
		} else {
			selection.addOnPropertyChangedCallback(countListener);
		}
		// Registered on every call, whether or not the model is loaded. It is removed on
		// detach or when another model is set.
		selection.addOnPropertyChangedCallback(selectionListener);
	}

}
