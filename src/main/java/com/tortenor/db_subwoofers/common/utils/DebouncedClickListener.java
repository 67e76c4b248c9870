/*
 * Applies the same debounce as the checked listener but to clicks, with its own static flag, so
 * clicks and checked-changes do not block each other.
 */
package com.tortenor.db_subwoofers.common.utils;

import android.view.View;

import app.logging.AppLogger;

/**
 * Debounces click events to prevent accidental duplicate calls.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

	static boolean ready = true;

	public abstract void onClicked(View view);

	@Override
	public final void onClick(View view) {
		if (ready) {
			ready = false;
			view.post(resetReady);
			onClicked(view);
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
