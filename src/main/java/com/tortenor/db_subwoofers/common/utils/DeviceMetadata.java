/*
 * Singleton that holds device model metadata loaded in the background and maps a connected device
 * to a DeviceInfo. getDeviceInfo reads the model name and serial from the device's DeviceIdentity,
 * picks the model node with a child matching that model, and builds a DeviceInfo from the parsed
 * serial. Until loading finishes or setModels is called, lookups find no model and getDeviceInfo
 * returns an empty DeviceInfo.
 */
package com.tortenor.db_subwoofers.common.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.tortenor.devicelibrary.Device;
import com.tortenor.devicelibrary.components.DeviceIdentity;
import com.tortenor.metadata.ConfigNode;

import java.util.List;

import app.logging.AppLogger;

public final class DeviceMetadata {

	/**
	 * Volatile so the list written by the load callback is seen by threads doing lookups.
	 */
	private volatile List<ConfigNode> models;

	private static DeviceMetadata instance;

	public static DeviceMetadata getInstance(Context context) {
		synchronized (DeviceMetadata.class) {
			if (instance == null) {
				instance = new DeviceMetadata(context.getApplicationContext());
			}
		}
		return instance;
	}

	private DeviceMetadata(Context context) {
		// Loads on the thread pool. models stays null until this callback or setModels sets it,
		// and findMetadataByModel finds nothing until then.
		new MetadataLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new MetadataLoadTask.Params(context, MetadataLoadTask.MetadataSource.DEVICE, new MetadataLoadTask.Callback() {
					@Override
					public void onMetadataLoaded(List<ConfigNode> metaData) {
						models = metaData;
					}
				}));
	}

	/**
	 * Replaces whatever the loader delivered, and a load callback that arrives later overwrites
	 * this value in turn.
	 */
	public void setModels(List<ConfigNode> models) {
		this.models = models;
	}

	public String getMarketingName(Device device) {
		return getDeviceInfo(device).getMarketingName();
	}

	public String getNameOrDefault(Device device, String defaultValue) {
		String modelName = getMarketingName(device);
		return modelName == null ? defaultValue : modelName;
	}

	public DeviceInfo getDeviceInfo(Device device) {
		DeviceIdentity identity = device.getImplementation(DeviceIdentity.class);
		if (identity == null) {
			return new DeviceInfo();
		}
		ConfigNode modelMetadata = findMetadataByModel(identity.getModelName());
		if (modelMetadata == null) {
			return new DeviceInfo();
		}
		String serialNumber = identity.getSerialNumber();
		// A missing serial falls back to a fixed number, the same one used when parsing fails.
		if (serialNumber == null) {
			serialNumber = "9999999";
		}
		return createDeviceInfo(modelMetadata, serialNumber);
	}

	public DeviceInfo getDeviceInfoByModel(String model, String serialNumber) {
		return createDeviceInfo(findMetadataByModel(model), serialNumber);
	}

	private ConfigNode findMetadataByModel(String model) {
		if (model == null || models == null) {
			return null;
		}
		for (ConfigNode modelManifest : models) {
			// Returns the outer model node, not the matching child, and the first node in list
			// order wins.
			ConfigNode deviceManifest = modelManifest.findChildByAttribute("model", model);
			if (deviceManifest != null) {
				return modelManifest;
			}
		}
		AppLogger.debug("DeviceMetadata no package for model { model: %s }", model);
		return null;
	}

	private DeviceInfo createDeviceInfo(ConfigNode modelMetadata, String serialNumber) {
		int parsedSerial;
		try {
			parsedSerial = Integer.parseInt(serialNumber);
		} catch (NumberFormatException nfe) {
			// A non-numeric serial such as "A12" gets the same fallback as a missing serial.
			parsedSerial = Integer.parseInt("9999999");
		}
		return new DeviceInfo(modelMetadata, parsedSerial);
	}
}
