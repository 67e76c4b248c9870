/*
 * Holds the set of legacy devices that the subwoofer list offers for recovery, and admits a device
 * only when the metadata provider returns device info for it. The set is hash-based, so adding a
 * device that is already held returns false. getDevices hands out the live set, and callers remove
 * from it directly.
 */
package com.tortenor.db_subwoofers.core.viewModels;

import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.viewModels.ObservableViewModel;
import com.tortenor.devicelibrary.Device;
import app.logging.AppLogger;

import java.util.HashSet;
import java.util.Set;

public class RecoveryViewModel extends ObservableViewModel {

    private final DeviceMetadata metadataProvider;
    private final Set<Device> devices = new HashSet<>();

    RecoveryViewModel(DeviceMetadata metadataProvider) {
        super("");
        this.metadataProvider = metadataProvider;
    }

    public Set<Device> getDevices() {
        return devices;
    }

    private boolean hasMetadata(Device device) {
        return metadataProvider.getDeviceInfo(device) != null;
    }

    /**
     * Returns false both when metadata is missing, after logging a warning, and when the device is
     * already in the set; it returns true only for a new entry.
     */
    boolean addRecoveryDevice(Device device) {
        if (!hasMetadata(device)) {
            AppLogger.warn("Recovery device ignored as metadata is not available");
            return false;
        }
        return devices.add(device);
    }

    public int getDeviceCount() {
        return devices.size();
    }

    public boolean containsDevice(Device device) {
        return devices.contains(device);
    }

    void clearDevices() {
        devices.clear();
    }
}
