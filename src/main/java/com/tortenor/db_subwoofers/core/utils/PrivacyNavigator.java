/*
 * Builds a locale-specific privacy policy address and opens it in a Custom Tab whose toolbar uses
 * the accent color.
 */
package com.tortenor.db_subwoofers.core.utils;

import android.app.Activity;
import android.net.Uri;

import com.tortenor.db_subwoofers.core.ResourceIds.ColorResources;

import java.util.Locale;
import timber.log.Timber;

/**
 * Utilities for working with Privacy Policy deep linking.
 */
public final class PrivacyNavigator {
    public static Uri getPrivacyUri() {
        Locale locale = Locale.getDefault();
        // Fills the path with language and country joined by an underscore; a locale with language
        // en and country US yields en_US.
        String url = String.format("http://privacy.vendor.example/%1$s_%2$s", locale.getLanguage(), locale.getCountry());

        // When the locale has no country, the path ends in a bare underscore, so it is trimmed:
        // language en alone yields en.
        if (url.endsWith("_")) {
            url = url.substring(0, url.lastIndexOf('_'));
        }

        return Uri.parse(url);
    }

    /**
     * Open a new Custom Tabs activity, with the specified URL.
     */
    public static void openPrivacyPolicy(Activity activity, Uri url) {
        android.support.customtabs.CustomTabsIntent.Builder intentBuilder = new android.support.customtabs.CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(android.support.v4.content.ContextCompat.getColor(activity, ColorResources.colorAccent));
        android.support.customtabs.CustomTabsIntent customTabsIntent = intentBuilder.build();
        Timber.d("Navigating to URI: %s", url.toString());
        customTabsIntent.launchUrl(activity, url);
    }
}
