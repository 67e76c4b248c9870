/*
 * Singleton that maps font names to files in assets/fonts and caches one Typeface per file. The
 * constructor scans the folder once. getTypeface turns a name into a file name, then returns the
 * cached Typeface or creates one and stores it. Both maps are static, so every caller shares them.
 */
package com.tortenor.db_subwoofers.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.logging.AppLogger;

/**
 * Singleton for loading and caching custom fonts from assets/fonts.
 */
public final class FontManager {

	private static Map<String, Typeface> typefaceCache = new HashMap<>();
	private static Map<String, String> fontFiles = new HashMap<>();
	private static FontManager instance;

	private FontManager(Context context) {
		Resources resources = context.getResources();
		AssetManager assetManager = resources.getAssets();

		String fontsDir = "fonts";
		String[] assetsInFonts;
		try {
			assetsInFonts = assetManager.list(fontsDir);
		} catch (IOException ioException) {
			AppLogger.error("Error loading fonts from assets/" + fontsDir + ".");
			// When the folder can't be listed, no asset fonts are mapped, and only registerFont
			// can add names.
			return;
		}

		for (String filename : assetsInFonts) {
			// The extension is cut off and the name is also stored in lower case, so
			// "Roboto-Bold.ttf" answers to both "Roboto-Bold" and "roboto-bold".
			String fontName = filename.substring(0, filename.lastIndexOf('.'));
			fontFiles.put(fontName, filename);
			fontFiles.put(fontName.toLowerCase(Locale.ROOT), filename);
		}
	}

	public void registerFont(String fontName, String fontFile) {
		fontFiles.put(fontName, fontFile);
	}

	public static FontManager getInstance(Context context) {
		synchronized (FontManager.class) {
			if (instance == null) {
				instance = new FontManager(context.getApplicationContext());
			}
		}
		return instance;
	}

	public Typeface getTypeface(String fontName, Context context) {
		String fontFile = fontFiles.get(fontName);
		// An unknown name is logged and gives null.
		if (fontFile == null) {
			AppLogger.error("Couldn't find font %1$s. Maybe you need to call addFont() first?", fontName);
			return null;
		}
		// Keyed by file, so several names for one file share a single Typeface.
		if (typefaceCache.containsKey(fontFile)) {
			return typefaceCache.get(fontFile);
		}
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile);
		typefaceCache.put(fontFile, tf);
		return tf;
	}
}
