package com.tortenor.db_subwoofers.common.utils;

import com.tortenor.metadata.ConfigNode;

/**
 * Result of extracting model and serial information from the metadata in {@link DeviceMetadata}.
 */
public class DeviceInfo {
	private final ConfigNode deviceMetadata;
	private final ConfigNode modelMetadata;

	/**
	 * Creates an empty info object for the case in which no metadata could be found.
	 */
	public DeviceInfo() {
		// Placeholder nodes so the getters can be called without null checks.
		this.deviceMetadata = new ConfigNode("");
		this.modelMetadata = new ConfigNode("");
	}

	public DeviceInfo(ConfigNode modelMetadata, int serialNumber) {
		this.modelMetadata = modelMetadata;
		// Selects the child whose serialNumber range contains the given serial, e.g. 9999999 when
		// no serial was known.
		this.deviceMetadata = modelMetadata.findChildMatchingRange("serialNumber", serialNumber);
	}

	public String getMarketingName() {
		return deviceMetadata.getAttribute("marketingName");
	}

	public String getReleaseNotes(String language) {
		ConfigNode deviceInfo = modelMetadata.findChildByName(language);
		// Requires an "en" child when the requested language is missing. Otherwise the attribute
		// lookup below has no node.
		if (deviceInfo == null) {
			// default language is English
			deviceInfo = modelMetadata.findChildByName("en");
		}
		return deviceInfo.getAttribute("firmwareReleaseNotes");
	}

	public String getUiStyle() {
		return deviceMetadata.getAttribute("uiStyle");
	}

	public String getMainImage() {
		return deviceMetadata.getAttribute("mainImage");
	}

	public String getLatestFirmwareVersion() {
		return deviceMetadata.getAttribute("latestFirmwareVersion");
	}

	public String getLatestFirmwareTitle() {
		return deviceMetadata.getAttribute("latestFirmwareTitle");
	}

	public String getFirmwareDownloadUrl() {
		return deviceMetadata.getAttribute("firmwareDownloadURL");
	}

	public String getModelName() {
		return modelMetadata.getName();
	}
}
