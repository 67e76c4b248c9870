package com.tortenor.db_subwoofers.common.devices;

import android.databinding.Observable;

/**
 * Observable that exposes the currently selected index.
 */
public interface ObservableIndex extends Observable {

	/**
	 * @return The currently selected index of the object.
	 */
	int getSelectedIndex();

}
