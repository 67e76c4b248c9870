package com.tortenor.metadata;

import com.shared.core.logging.Logger;
import com.shared.core.logging.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the metadata in use: the parsed cache file when one exists, otherwise the bundled file.
 * Fetching runs on the calling thread and reports through at most one listener.
 */
public class MetadataFetcher {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final MetadataFile bundledMetadata;
    private final File cacheFile;
    private Listener listener;
    private MetadataFile metadata;

    public MetadataFetcher(MetadataFile bundledMetadata, String fileDir) {
        this.bundledMetadata = bundledMetadata;
        cacheFile = new File(fileDir, "cache.json");
        // Loads at construction so getMetadata is usable at once. It is null if the cache file
        // exists but is empty, unparsable or unreadable.
        loadCache();
    }

    private void loadCache() {
        try (FileInputStream inputStream = new FileInputStream(cacheFile)) {
            metadata = MetadataFile.parse(inputStream);
        } catch (FileNotFoundException e) {
            // Only a missing cache file falls back to the bundled metadata; other read failures
            // leave metadata null.
            metadata = bundledMetadata;
            logger.warn("%s: no cache file is found, used the bundled metadata file: %s", getClass().getSimpleName(), e.getMessage());
        } catch (IOException e) {
            metadata = null;
            logger.error("%s: Failed trying to open metadata file: %s", getClass().getSimpleName(), e.getMessage());
        }
    }

    /** Return the currently loaded {@code MetadataFile}. This is the cached file if one was read,
     * otherwise the bundled metadata file.
     * @return A metadata file object, representing the current JSON value of the metadata
     */
    public MetadataFile getMetadata() {
        return metadata;
    }

    /**
     * Replaces any previous listener. A MetadataRepository registers itself here, so setting
     * another listener detaches it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * This method will fetch any updates to the metadata file hosted on a server and store it as
     * the local cache file. The checksum of the current metadata is sent with the request.
     * If a listener has been registered with {@link #setListener(Listener)}, results will be sent
     * back via the {@link Listener} callbacks.
     *
     * It will trigger the {@link com.tortenor.metadata.MetadataFetcher.Listener#onFetchComplete(MetadataFetcher, boolean)}
     * callback if the fetching ended without an error.
     *
     * If an exception occurred, the server answered with an unexpected HTTP code, the cache file
     * could not be written or no metadata could be loaded afterwards, it will trigger the
     * {@link com.tortenor.metadata.MetadataFetcher.Listener#onFetchError(MetadataFetcher, Error)}
     * callback.
     * @param cacheUrl a remote {@link URL} to the file needing to be fetched
     * @param agentName a String sent as the user agent of the request, or null for none
     */
    public void fetch(URL cacheUrl, String agentName) {
        // Snapshot taken before loadCache may swap in a new object, so the result can be compared
        // at the end.
        MetadataFile oldMetadata = this.metadata;
        Error error = null;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) cacheUrl.openConnection();
            if (oldMetadata != null) {
                // Lets the server compare against what is held; a 204 reply below means nothing
                // changed.
                connection.setRequestProperty("Metadata-Checksum", oldMetadata.getChecksum());
            }
            if (agentName != null) {
                connection.setRequestProperty("User-Agent", agentName);
            }
            // getInputStream sends the request. For status codes of 400 and above
            // HttpURLConnection throws IOException here, so those end in the catch below, not in
            // the default case.
            try (InputStream inputStream = connection.getInputStream();
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream)) {
                // Check to see if the server is able to provide our receiver with resources
                int responseCode = connection.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_OK:
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        // The copy goes to a temporary file that replaces the cache file only once
                        // it is complete, so a failed copy leaves the existing cache file intact.
                        File tempFile = new File(cacheFile.getPath() + ".tmp");
                        try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                            while ((len = bufferedInputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, len);
                            }
                        } catch (FileNotFoundException e) {
                            error = new Error("Failed to find output file: " + e.getMessage());
                            logger.error("%s: Failed to find output file: %s", getClass().getSimpleName(), e.getMessage());
                        } catch (IOException e) {
                            error = new Error("Failed on read from metadata and write to cache file: " + e.getMessage());
                            logger.error("%s: Failed on read from metadata and write to cache file: %s", getClass().getSimpleName(), e.getMessage());
                        }
                        if (error == null && !tempFile.renameTo(cacheFile)) {
                            error = new Error("Failed to replace cache file");
                            logger.error("%s: Failed to replace cache file", getClass().getSimpleName());
                        }
                        // Runs only after a complete write. An unparsable result sets metadata to
                        // null and is reported as an error below.
                        if (error == null) {
                            loadCache();
                        } else {
                            tempFile.delete();
                        }
                        break;
                    // The metadata object is kept, so updatesApplied is false.
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        logger.debug("%s: Server acknowledged the request, No update available", getClass().getSimpleName());
                        break;
                    default:
                        error = new Error("Failed to fetch cache.json - HTTP Error Code : " + responseCode);
                        logger.debug("%s: Failed to fetch cache.json, HTTP Error Code: %d", getClass().getSimpleName(), responseCode);
                        break;
                }
            } catch (IOException e) {
                error = new Error("Exception occurred reaching remote server:" + e.getMessage());
                logger.error("%s: Exception occurred reaching remote server: %s", getClass().getSimpleName(), e.getMessage());
            }
        } catch (IOException e) {
            error = new Error("Exception occurred reaching remote server:" + e.getMessage());
            logger.error("%s: Exception occurred reaching remote server: %s", getClass().getSimpleName(), e.getMessage());
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (NullPointerException e) {
                    logger.error("%s: Failed due to null stream object: %s" + getClass().getSimpleName(), e.getMessage());
                }
            }
        }

        // Also catches a 204 or a failed reload when no metadata was loaded before the fetch.
        if (metadata == null) {
            error = new Error("Unable to create MetadataFile from server response, update ignored");
            logger.error("%s: Unable to create MetadataFile from server response, update ignored", getClass().getSimpleName());
        }

        if (listener != null) {
            if (error == null) {
                // MetadataFile does not override equals, so this compares identity. Any 200 that
                // reloads yields a new object and reports true even if the content is the same; a
                // 204 keeps the same object and reports false.
                boolean updatesApplied = oldMetadata == null || !oldMetadata.equals(metadata);
                listener.onFetchComplete(MetadataFetcher.this, updatesApplied);
            } else {
                listener.onFetchError(MetadataFetcher.this, error);
            }
        }
    }

    public interface Listener {
        /**
         * A callback representing the completion of a fetch task that terminated without a fatal
         * error condition. Regardless of the completion status, the application's metadata should
         * be reloaded and the new data should take effect.
         * @param fetcher the associative MetadataFetcher object
         * @param updateApplied a boolean which reports whether the check updated any metadata
         *                      information
         */
        void onFetchComplete(MetadataFetcher fetcher, boolean updateApplied);

        /**
         * A callback representing the early termination of a fetch task due to some error
         * condition. The metadata used by the application should be unaffected, and if
         * the application caches or stores data based on the metadata, the application should
         * either reload the metadata or otherwise discard any data based on the unaffected
         * metadata.
         *
         * @param fetcher the associative MetadataFetcher object
         * @param reason an error object describing the error condition the fetch operation
         *               terminated on
         */
        void onFetchError(MetadataFetcher fetcher, Error reason);
    }
}
