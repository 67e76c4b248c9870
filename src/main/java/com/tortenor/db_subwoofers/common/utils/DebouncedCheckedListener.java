/*
 * Forwards a checked-change to onChecked unless another was forwarded before the view's message
 * queue reached the posted reset; those later events are logged and dropped.
 */
package com.tortenor.db_subwoofers.common.utils;

import android.view.View;
import android.widget.CompoundButton;

import app.logging.AppLogger;

/**
 * Debounces checked-change events to prevent accidental duplicate calls.
 */
public abstract class DebouncedCheckedListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Static, so one flag is shared by every instance across all buttons.
	 */
	static boolean ready = true;

	public abstract void onChecked(View view);

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (ready) {
			ready = false;
			buttonView.post(resetReady);
			onChecked(buttonView);
		} else {
			AppLogger.debug("Swallowing onCheckChangedEvent");
		}
	}

	private static final Runnable resetReady = new Runnable() {
		@Override
		public void run() {
			ready = true;
		}
	};
}
