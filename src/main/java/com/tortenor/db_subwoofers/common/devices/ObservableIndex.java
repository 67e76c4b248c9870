package com.tortenor.db_subwoofers.common.devices;

import android.databinding.Observable;

/**
 * Observable that exposes a string resource id, such as the current first-launch stage's summary.
 */
public interface ObservableIndex extends Observable {

	/**
	 * @return The string resource id to show.
	 */
	int getSummaryResId();

}
