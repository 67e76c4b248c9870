package com.tortenor.devicelibrary.feature;

import android.content.Context;

import com.tortenor.devicelibrary.discovery.BLEDiscovery;
import com.tortenor.devicelibrary.discovery.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractFeatureManager extends DeviceImplementation {

    protected final Map<String, AbstractGattFeature[]> featuresByName;
    protected final Context context;
    private final List<Class<? extends Device>> featureTypes = new ArrayList<>();

    /**
     * @param context the context whose application context is kept
     */
    protected AbstractFeatureManager(Context context) {
        // BLE discovery is the only supported discovery type.
        featureTypes.add(BLEDiscovery.class);
        featuresByName = new HashMap<>();
        // Only the application context is kept, so the manager never holds an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Obtain all of the connection-specific features for a given connection.
     * @param connection the given connection
     * @return the array of connection features
     */
    public DeviceFeature[] getFeatures(String connection) {
        // This returns null for a connection name with no registered features.
        return featuresByName.get(connection);
    }

    /**
     * Reports a newly built set of features to the listener.
     */
    protected void addFeatures(AbstractGattFeature[] features) {
        notifyCreated(features);
    }

    /**
     * Reports one feature as lost to the listener.
     */
    protected void removeFeature(DeviceFeature feature) {
        notifyLost(feature);
    }

    @Override
    public List<Class<? extends Device>> getSupportedFeatures() {
        // The list itself is returned, not a copy.
        return featureTypes;
    }
}
