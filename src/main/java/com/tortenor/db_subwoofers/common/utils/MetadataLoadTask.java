package com.tortenor.db_subwoofers.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.tortenor.metadata.ConfigNode;
import com.tortenor.metadata.MetadataFile;
import com.tortenor.metadata.MetadataRepository;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import timber.log.Timber;

/**
 * @class MetadataLoadTask
 *
 * AsyncTask subclass that asynchronously loads Metadata from either a local file or a URL.  The type
 * of metadata is specified with one of the MetadataSource enum values.  These parameters are passed
 * in to the constructor.
 * A callback is optionally provided upon construction. This will be called as soon as a metadata object
 * is created.  If configured to do so (using "checkForUpdates" parameter), a network request will be
 * initiated to see if updated Json is available online.
 */

public class MetadataLoadTask extends AsyncTask<MetadataLoadTask.Params, Void, Void> {

    /**
     * Base URL used when no base is stored under the preference key read in doInBackground.
     */
    private static final String DEFAULT_DDS_BASE = "https://metadata-service.example";

    /**
     * @inteface Callback
     * Construction callback.  Called with metadata created from asset file.
     * @param metadata A list of ConfigNode instances matching the data in the metadata file.
     */
    public interface Callback {
        void onMetadataLoaded(List<ConfigNode> metadata);
    }

    /**
     * @enum MetadataSource
     * Enum that matches Metadata type.
     */
    public enum MetadataSource {
        /**
         * Each source holds its bundled asset file, a subdirectory of the app cache dir, and a URL
         * format with a single %s for the base URL.
         */
        DEVICE("device_metadata.json", "device_cache", "%s/dml/getDMLJSON.php?f=db_metadata"),
        GUIDES("guides.json", "guides_cache", "%s/dml/getDMLJSON.php?f=db_guides"),
        IN_USE_WITH("speakers.json", "in_use_with_cache", "%s/dml/getDMLJSON.php?f=db_inusewith"),
        ROOM_EQ("roomeq.json", "room_eq_cache", "%s/dml/getDMLJSON.php?f=db_roomeq");

        MetadataSource(String fileName, String cacheDirName, String urlFormat) {
            this.fileName = fileName;
            this.cacheDirName = cacheDirName;
            this.urlFormat = urlFormat;
        }

        String fileName;
        String cacheDirName;
        String urlFormat;
    }

    /**
     * @class Params
     * Class containing the parameters used to construct a Json metadata file object.
     */
    public static class Params {
        public Params(Context context, MetadataSource source, Callback callback) {
            // The application context is kept so the task holds no Activity while it runs in the
            // background.
            this.context = context.getApplicationContext();
            this.source = source;
            this.checkForUpdates = false;
            this.callback = callback;
        }
        public Params(Context context, MetadataSource source, String userAgent, Callback callback, MetadataRepository.Listener listener) {
            this.context = context.getApplicationContext();
            this.source = source;
            this.userAgent = userAgent;
            this.callback = callback;
            this.checkForUpdates = true;
            this.updateListener = listener;
        }
        Context context;
        MetadataSource source;
        Callback callback;
        boolean checkForUpdates;
        String userAgent;
        MetadataRepository.Listener updateListener;
    }

    @Override
    protected Void doInBackground(Params... params) {
        try {
            // Only the first Params is used; any others are ignored.
            Params p = params[0];
            MetadataSource source = p.source;

            String baseUrl = SharedPreferencesHelper.init(p.context).get("com.tortenor.sub.PREFERENCE_KEY_DDS_BASE", String.class);
            if (baseUrl == null){
                baseUrl = DEFAULT_DDS_BASE;
            }
            // With base B, ROOM_EQ gives "B/dml/getDMLJSON.php?f=db_roomeq".
            String url = String.format(source.urlFormat, baseUrl);

            // The bundled asset is always parsed first, so the callback gets data even when no
            // update check is made.
            MetadataFile mf;
            try (InputStream is = p.context.getAssets().open(source.fileName)) {
                mf = MetadataFile.parse(is);
            }

            File f = new File(p.context.getCacheDir().getAbsolutePath(), source.cacheDirName);
            // mkdir returns false when the directory already exists, so this branch runs only when
            // it is newly created.
            if (f.mkdir()) {
                Timber.d("Created cache dir at %1$s", f.getAbsolutePath());
            }

            MetadataRepository repo;
            if (p.checkForUpdates) {
                repo = new MetadataRepository(new URL(url), mf, f.getAbsolutePath());
                repo.setListener(p.updateListener);
            } else {
                // With a null URL this repository never fetches, matching checkForUpdates being
                // false.
                repo = new MetadataRepository(null, mf, f.getAbsolutePath());
            }
            List<ConfigNode> metadata = repo.getPackages();
            Timber.i("Json successfully loaded from { fileName: %s, checkForUpdates: %b }", source.fileName, p.checkForUpdates);

            // This runs on the worker thread, so the callback must not touch views directly.
            if (p.callback == null) {
                Timber.e("No callback defined for creation!");
            } else {
                p.callback.onMetadataLoaded(metadata);
            }

            // Only the second Params constructor sets userAgent and checkForUpdates, so only it
            // reaches the fetch.
            if (p.checkForUpdates && p.userAgent != null) {
                String escapedName = "DB Subwoofers".replace(" ", "%20");
                // For userAgent "2.1" this gives "DB%20Subwoofers/2.1 " followed by the http.agent
                // property, or "null" when that property is unset.
                String versionString = String.format("%s/%s %s", escapedName, p.userAgent, System.getProperty("http.agent"));
                Timber.d("Checking for %s metadata updates, using a URL of %s", source, url);
                repo.fetch(versionString);
            }
        } catch (IOException e) {
            Timber.e(e.getMessage());
        }
        return null;
    }
}
