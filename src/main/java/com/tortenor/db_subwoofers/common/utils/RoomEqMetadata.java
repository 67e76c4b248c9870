package com.tortenor.db_subwoofers.common.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.tortenor.metadata.ConfigNode;
import com.tortenor.metadata.MetadataRepository;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * @class RoomEqMetadata
 *
 * Class responsible for getting the helpful RoomEQ information from the metadata JSon file.
 * Once the class is initialised (using init), it will in turn call {@link MetadataLoadTask}
 * to load the JSon data from the assets. The class then uses the matched metadata to return calibration,
 * name and tolerance information.
 */
public final class RoomEqMetadata {

    private volatile ConfigNode metadata;
    private static RoomEqMetadata instance;

    private RoomEqMetadata(Context context) {
        MetadataLoadTask task = new MetadataLoadTask();
        MetadataLoadTask.Params params = new MetadataLoadTask.Params(context, MetadataLoadTask.MetadataSource.ROOM_EQ, new MetadataLoadTask.Callback() {
            @Override
            public void onMetadataLoaded(List<ConfigNode> metadata) {
                // This is set from the worker thread, so isLoaded stays false until the load
                // completes.
                setMetadata(metadata);
            }
        });
        // The thread pool executor lets this load run without queueing behind other AsyncTasks on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static RoomEqMetadata getInstance() {
        if (instance == null) {
            throw new RuntimeException("RoomEQMetadata had not been initialised. Call init passing in context");
        }
        return instance;
    }

    /**
     * The lock makes concurrent callers create one instance, so the load task starts once.
     */
    public static RoomEqMetadata init(Context context) {
        synchronized (RoomEqMetadata.class) {
            if (instance == null) {
                instance = new RoomEqMetadata(context);
            }
        }
        return instance;
    }

    /**
     * Matches manufacturer, then device, then model, all lowercased. Returns null when nothing
     * matches, including when the first matching manufacturer lacks the device or model.
     */
    private ConfigNode findMatchingDevice(List<ConfigNode> metadata) {
        for (ConfigNode node : metadata) {
            if (node.getName().equalsIgnoreCase(Build.MANUFACTURER.toLowerCase(Locale.ROOT))) {
                node = node.findChildByName(Build.DEVICE.toLowerCase(Locale.ROOT));
                if (node != null) {
                    node = node.findChildByName(Build.MODEL.toLowerCase(Locale.ROOT));
                }
                return node;
            }
        }
        return null;
    }

    /**
     * A list with no match for this handset clears the stored node, so isLoaded becomes false.
     */
    public void setMetadata(List<ConfigNode> metadata) {
        this.metadata = findMatchingDevice(metadata);
    }

    public boolean isLoaded() {
        return metadata != null;
    }

    /**
     * Requires isLoaded(); the attribute must hold a number.
     */
    public double getTolerance() {
        return Double.parseDouble(metadata.getAttribute("tolerance"));
    }

    public double getCalibration() {
        return Double.parseDouble(metadata.getAttribute("calibration"));
    }

    public String getName() {
        return metadata.getName();
    }


    /**
     * @class UpdateListener
     * Responsible for updating RoomEQ metadata if an update is necessary.
     */
    public static class UpdateListener implements MetadataRepository.Listener {
        @Override
        public void onFetchError(MetadataRepository mr, Error err) {
            Timber.e("Metadata update failed, error: %s", err.getMessage());
        }

        @Override
        public void onFetchComplete(MetadataRepository mr, boolean patched) {
            // The stored node is replaced only when the fetch actually patched the data; init must
            // have run first.
            if (patched) {
                RoomEqMetadata.getInstance().setMetadata(mr.getPackages());
            }
        }
    }
}
