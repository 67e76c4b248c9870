/*
 * Carries a DeviceIdentifier across Android Parcel boundaries. It writes an entry count followed
 * by alternating key and value strings, and reads them back in the same order.
 */
package com.tortenor.devicelibrary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class DeviceIdentifierParcel implements Parcelable {

    private final DeviceIdentifier identifier;

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild instances.
     */
    public static final Creator<DeviceIdentifierParcel> CREATOR = new Creator<DeviceIdentifierParcel>() {
        @Override
        public DeviceIdentifierParcel createFromParcel(Parcel parcel) {
            return new DeviceIdentifierParcel(parcel);
        }

        @Override
        public DeviceIdentifierParcel[] newArray(int i) {
            return new DeviceIdentifierParcel[i];
        }
    };

    private DeviceIdentifierParcel(Parcel parcel) {
        Map<String, String> values = new HashMap<>();
        int size = parcel.readInt();
        for(int i = 0; i < size; i++)
            values.put(parcel.readString(), parcel.readString());

        identifier = new DeviceIdentifier();
        identifier.putAll(values);
    }

    public DeviceIdentifierParcel(DeviceIdentifier identifier) {
        // Keeps the given instance without copying, so later changes to it appear when it is
        // written.
        this.identifier = identifier;
    }

    public DeviceIdentifier getIdentifier() {
        return identifier;
    }

    /**
     * Zero declares no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String toString() {
        return identifier.getValues().toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Map<String, String> values = identifier.getValues();
        parcel.writeInt(values.size());
        for(Map.Entry<String, String> entry : values.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
    }
}
