/*
 * Static binding helpers that resolve resource ids and apply them to views. The font setters fetch
 * a Typeface from FontManager only when the default locale's language is neither Japanese nor
 * Chinese, and otherwise the view keeps its current font. The content-description and image
 * setters ignore id 0, so an unset resource leaves the view unchanged.
 */
package com.tortenor.db_subwoofers.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

/**
 * Helpers for setting view properties. Custom fonts are not applied for Japanese and Chinese
 * languages.
 */
public final class ViewUtils {

	/**
	 * Boxed so that null can mean not yet computed; it is filled on the first font call.
	 */
	private static Boolean latinLanguage;

	public static void setImageDrawableRes(ImageView imageView, int drawableId) {
		Drawable drawable = ResourcesCompat.getDrawable(imageView.getContext().getResources(), drawableId, null);
		imageView.setImageDrawable(drawable);
	}

	public static void setContentDescriptionRes(View view, int stringId) {
		if (stringId != 0) {
			view.setContentDescription(view.getContext().getString(stringId));
		}
	}

	public static void setButtonFont(Button button, String name) {
		Context context = button.getContext();
		if (isLatinLanguage()) {
			button.setTypeface(FontManager.getInstance(context).getTypeface(name, context));
		}
	}

	public static void setButtonEnabled(Button button, boolean enabled) {
		button.setEnabled(enabled);
	}

	public static void setImageVisibility(ImageView imageView, int visibility) {
		imageView.setVisibility(visibility);
		if (visibility == View.GONE) {
			// Clearing the animation stops a hidden image from going on animating.
			imageView.clearAnimation();
		}
	}

	public static void setTextRes(TextView textView, int stringId) {
		String str = textView.getContext().getString(stringId);
		textView.setText(str);
	}

	public static void setTextFont(TextView textView, String name) {
		Context context = textView.getContext();
		if (isLatinLanguage()) {
			textView.setTypeface(FontManager.getInstance(context).getTypeface(name, context));
		}
	}

	public static void setImageRes(SimpleDraweeView simpleDraweeView, int imageResourceId) {
		if (imageResourceId != 0) {
			// The resource id becomes the path of a res-scheme URI, which the drawee view loads
			// like any other image URI.
			Uri uri = new Uri.Builder()
					.scheme("res")
					.path(String.valueOf(imageResourceId))
					.build();
			simpleDraweeView.setImageURI(uri);
		}
	}

	private static boolean isLatinLanguage() {
		if (latinLanguage == null) {
			String language = Locale.getDefault().getLanguage();
			// Cached in a static field, so a later change to the default locale is not picked up.
			latinLanguage = !"ja".equals(language) && !"zh".equals(language);
		}
		return latinLanguage;
	}
}
