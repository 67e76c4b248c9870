/*
 * Keeps one process-wide list of "in use with" entries built from metadata nodes, plus the user's
 * current selection. init creates the single instance and starts an asynchronous metadata load.
 * When that load finishes, and again whenever the metadata listener reports a new version,
 * setRawItems rebuilds the wrapped items and appends a synthetic 'Other Speakers' entry with id 0.
 * getInstance throws unless init has run first.
 */
package com.tortenor.db_subwoofers.submanagement.check;

import android.content.Context;
import android.os.AsyncTask;

import com.tortenor.db_subwoofers.common.utils.MetadataLoadTask;
import com.tortenor.db_subwoofers.submanagement.AppResources;
import com.tortenor.metadata.ConfigNode;
import com.tortenor.metadata.MetadataRepository;

import app.logging.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InUseWithRepository {

    static InUseWithRepository instance;

    List<ConfigNode> rawItems;
    List<InUseWithItem> items = new ArrayList<>();
    private boolean otherAdded;
    private final String otherSpeakersName;

    private InUseWithItem selected;

    private InUseWithRepository(Context context, MetadataLoadTask loadTask) {
        Context c = context.getApplicationContext();
        // The label for the synthetic entry is read once from the application context, and every
        // later rebuild reuses it.
        otherSpeakersName = c.getString(AppResources.StringResources.SUB_007_01);

        MetadataLoadTask.Params inUseParams = new MetadataLoadTask.Params(context,
                MetadataLoadTask.MetadataSource.IN_USE_WITH, new MetadataLoadTask.Callback() {
            @Override
            public void onMetadataLoaded(List<ConfigNode> nodes) {
                setRawItems(nodes);
            }
        });
        // The load runs on the shared thread pool, so items stays empty until setRawItems is first
        // called.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inUseParams);
    }

    public static InUseWithRepository getInstance() {
        if (instance == null) {
            throw new RuntimeException("InUseWithRepository had not been initialised. Call init passing in context");
        }

        return instance;
    }

    public static InUseWithRepository init(Context context, MetadataLoadTask loadTask) {
        // The class lock makes concurrent first calls create only one instance; later calls ignore
        // their arguments and return the existing one.
        synchronized (InUseWithRepository.class) {
            if (instance == null) {
                instance = new InUseWithRepository(context, loadTask);
            }
        }
        return instance;
    }

    private void rebuildItems() {
        items.clear();
        // Clearing the flag makes addOtherSpeakers append a fresh entry after every rebuild
        // instead of searching for one to replace.
        otherAdded = false;

        for (ConfigNode data : rawItems) {
            items.add(new InUseWithItem(data));
        }
    }

    public InUseWithItem findById(int id) {
        for (InUseWithItem item : items) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    public void setSelected(InUseWithItem item) {
        selected = item;
    }

    /**
     * Once an entry exists, a call acts only if an id-0 entry carries a different name: that entry
     * is removed and a new one is added at the end. A call with the same name returns without
     * adding a duplicate.
     */
    public void addOtherSpeakers(String name) {
        if (otherAdded) {
            InUseWithItem itemToRemove = null;
            for (InUseWithItem item : items) {
                // An existing 'Other Speakers' entry (id 0) under another name is replaced
                if (!item.getName().equals(name) && item.getId().toString().equals("0")) {
                    AppLogger.debug("Found 'Other Speakers' package, assuming in different language, replacing");
                    itemToRemove = item;
                    break;
                }
            }

            if (itemToRemove == null) {
                return;
            }

            items.remove(itemToRemove);
        }

        otherAdded = true;

        Map<String, String> node = new HashMap<>();
        node.put("name", name);
        // The order is the list size at the moment of appending, e.g. three raw nodes give order
        // "3", placing the entry after them.
        node.put("order", String.valueOf(items.size()));
        ConfigNode data = new ConfigNode("0", node, null);
        items.add(new InUseWithItem(data));
    }

    public void setRawItems(List<ConfigNode> items) {
        this.rawItems = items;
        rebuildItems();
        addOtherSpeakers(otherSpeakersName);
    }

    public List<InUseWithItem> getItems() {
        return items;
    }

    public InUseWithItem getSelected() {
        return selected;
    }

    public static class InUseWithMetadataCallback implements MetadataRepository.Listener {
        @Override
        public void onFetchError(MetadataRepository repository, Error exception) {
            AppLogger.error("InUseWith Metadata update failed, error: %s", exception.getMessage());
        }

        @Override
        public void onFetchComplete(MetadataRepository repository, boolean newVersion) {
            if (newVersion) {
                InUseWithRepository.getInstance().setRawItems(repository.getPackages());
            }
        }
    }
}
