package com.tortenor.metadata;

import java.net.URL;
import java.util.List;

/**
 * Exposes the packages of the fetcher's current metadata under one root node and forwards fetch
 * results to its own listener.
 */
public class MetadataRepository implements MetadataFetcher.Listener {

    private URL url;
    private MetadataFetcher fetcher;
    private ConfigNode rootPackage;
    private Listener listener;

    public MetadataRepository(URL url, MetadataFetcher fetcher) {
        this.url = url;
        this.fetcher = fetcher;
        // Set self as a listener
        this.fetcher.setListener(this);
        rootPackage = new ConfigNode("ROOT PACKAGE");
        reload();
    }

    public MetadataRepository(URL url, MetadataFile bundledMetadata, String fileDir) {
        this(url, new MetadataFetcher(bundledMetadata, fileDir));
    }

    private void reload() {
        // Cleared first so repeated reloads don't duplicate packages. With null metadata or no
        // packages the root stays empty.
        rootPackage.clear();
        MetadataFile metadataFile = fetcher.getMetadata();
        if (metadataFile != null) {
            List<ConfigNode> children = metadataFile.getPackages();
            if (children != null) {
                rootPackage.addChildren(children);
            }
        }
    }

    /** @return a hierarchical list of packages defined by the metadata this repository is
     * currently using.
     */
    public List<ConfigNode> getPackages() {
        return rootPackage.getChildren();
    }

    @Override
    public void onFetchError(MetadataFetcher fetcher, Error reason) {
        if (listener != null) {
            listener.onFetchError(this, reason);
        }
    }

    @Override
    public void onFetchComplete(MetadataFetcher fetcher, boolean updateApplied) {
        // Reloads before notifying so the listener already sees the new packages.
        reload();
        if (listener != null) {
            listener.onFetchComplete(this, updateApplied);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Fetch the metadata file from the url located in the repository. The result is reported
     * to the registered {@link Listener}.
     * @param agentName Name of agent used when fetching url.
     * @see MetadataFetcher#fetch(URL, String)
     */
    public void fetch(String agentName) {
        // Synchronous: the callbacks above run on this thread before this returns.
        fetcher.fetch(url, agentName);
    }

    public interface Listener {
        /** A callback representing the completion of a fetch task that terminated without a fatal
         * error condition. Regardless of the completion status, the application's metadata should
         * be reloaded and the new data should take effect.
         *
         * @param repository the associative MetadataRepository object
         * @param updateApplied a boolean which reports whether the check updated any metadata
         *                      information
         */
        void onFetchComplete(MetadataRepository repository, boolean updateApplied);

        /** A callback representing the early termination of a fetch task due to some error
         * condition. The metadata used by the application should be unaffected, and if
         * the application caches or stores data based on the metadata, the application should
         * either reload the metadata or otherwise discard any data based on the unaffected
         * metadata.
         *
         * @param repository the associative MetadataRepository object
         * @param reason an error object describing the error condition the fetch operation
         *               terminated on
         */
        void onFetchError(MetadataRepository repository, Error reason);
    }
}
