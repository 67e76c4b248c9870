/*
 * Holds RSSI constants; the far threshold is 0 + 15 + 4 = 19.
 */
package com.tortenor.db_subwoofers.firmware;

public class FirmwareConstants {

	public static final int DEFAULT_RSSI = 0;
	public static final int NEAR_RSSI_THRESHOLD = 15;
	public static final int FAR_RSSI_THRESHOLD = DEFAULT_RSSI + NEAR_RSSI_THRESHOLD + 4;
}
