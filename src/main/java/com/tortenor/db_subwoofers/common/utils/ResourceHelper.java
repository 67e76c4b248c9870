package com.tortenor.db_subwoofers.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;

/**
 * Looks up drawables by name through the stored Resources, while the colour and drawable lookups
 * by id use the Context passed in.
 */
public class ResourceHelper {

	private final Resources resources;

	public ResourceHelper(Resources resources) {
		this.resources = resources;
	}

	/**
	 * Converts density independent pixels to pixels.
	 */
	public static float dpToPx(Context context, float dips) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// densityDpi divided by the 160 dpi baseline gives the scale, so 16 dp at 480 dpi is 16 ×
		// 3 = 48 px.
		return dips * (metrics.densityDpi / 160f);
	}

	public int getColor(Context context, int colorId) {
		return ContextCompat.getColor(context, colorId);
	}

	public Drawable getDrawableByName(String name, String packageName) {
		int resId = resources.getIdentifier(name, "drawable", packageName);
		// getIdentifier returns 0 for an unknown name, so a missing drawable gives null instead of
		// an exception.
		if (resId <= 0) {
			return null;
		} else {
			return ResourcesCompat.getDrawable(resources, resId, null);
		}
	}

	public int getDrawableId(String name, String packageName) {
		// Returns 0 when no drawable has this name.
		return resources.getIdentifier(name, "drawable", packageName);
	}

	public Drawable getDrawable(Context context, int drawableId) {
		return ContextCompat.getDrawable(context, drawableId);
	}

}
