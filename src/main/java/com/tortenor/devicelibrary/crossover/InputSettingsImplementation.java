/*
 * Maps one byte of the device's input-mode characteristic to a channel mode for each of the RCA
 * and XLR connectors, with bit 8 for RCA stereo, 4 for RCA LFE, 2 for XLR stereo and 1 for XLR
 * LFE. Successful reads decode the byte into both modes; setChannelMode re-encodes both with one
 * of them changed and writes the whole byte, and a failed write decodes the characteristic's value
 * back. Both modes are null until the first decode, so supports stays false until then.
 */
package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.ChannelMapping;
import com.tortenor.devicelibrary.types.ChannelMode;
import com.tortenor.devicelibrary.types.ConnectorType;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

import java.util.UUID;

public class InputSettingsImplementation extends AbstractGattFeature implements ChannelMapping {

	/**
	 * Raw byte last decoded by updateModes; decodeMode reads its bits.
	 */
	private byte inputMode;
	private ChannelMode rcaMode;
	private ChannelMode xlrMode;

	public InputSettingsImplementation(DeviceIdentifier ident, BleCommunicator gattConnection) {
		super(ident, ChannelMapping.class, gattConnection, new UUID[] {GattUuids.inputModeUuid});
	}

	@Override
	public ChannelMode getChannelMode(ConnectorType connector) {

		if (connector == ConnectorType.RCA)
			return rcaMode;
		else if (connector == ConnectorType.XLR)
			return xlrMode;
		else
			return null;
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (characteristic.getUuid().equals(GattUuids.inputModeUuid) && status == BluetoothGatt.GATT_SUCCESS) {

			byte inputMode = characteristic.getValue()[0];
			updateModes(inputMode);
		}

		super.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void setChannelMode(ConnectorType connector, ChannelMode mode) {
		final ChannelMode oldRca;
		final ChannelMode oldXlr;
		byte mask = 0;

		// One byte holds both connectors, so the other connector's current mode is encoded
		// together with the new one: XLR STEREO (2) plus RCA LFE (4) writes 6. The local mode and
		// its event change before the device confirms.
		if (connector == ConnectorType.RCA) {
			oldRca = rcaMode;
			mask |= encodeMode(ConnectorType.XLR, xlrMode);
			mask |= encodeMode(ConnectorType.RCA, mode);
			rcaMode = mode;
			fireIndexedObjectChange("mode", 0, oldRca, rcaMode);
		} else if (connector == ConnectorType.XLR) {
			oldXlr = xlrMode;
			mask |= encodeMode(ConnectorType.RCA, rcaMode);
			mask |= encodeMode(ConnectorType.XLR, mode);
			xlrMode = mode;
			fireIndexedObjectChange("mode", 1, oldXlr, xlrMode);
		} else {
			return;
		}

		// Written without a callback; a failure is handled in onCharacteristicWrite.
		gattConnection.writeByte(GattUuids.inputModeUuid, mask, null);
	}

	/**
	 * InputSettings implementation requires a {@link BleCommunicator} to be connected and both input modes to
	 * have been read.
	 */
	@Override
	public boolean supports(Class<?> feature) {
		return gattConnection.isConnected() && rcaMode != null && xlrMode != null;
	}

	@Override
	public ConnectorType[] getSupportedConnectors() {
		return GattUuids.getTrimInputs();
	}

	private void updateModes(byte inputMode) {
		this.inputMode = inputMode;
		final ChannelMode oldRca = rcaMode;
		final ChannelMode oldXlr = xlrMode;
		rcaMode = decodeMode(ConnectorType.RCA);
		xlrMode = decodeMode(ConnectorType.XLR);
		// Index 0 is RCA and index 1 is XLR, matching setChannelMode.
		fireIndexedObjectChange("mode", 0, oldRca, rcaMode);
		fireIndexedObjectChange("mode", 1, oldXlr, xlrMode);
	}

	private int encodeMode(ConnectorType connector, ChannelMode mode) {

		final int OFF = 0;
		final int XR_TRIM = 1;
		final int XL_TRIM = 2;
		final int R_TRIM = 4;
		final int L_TRIM = 8;

		// Each connector's STEREO and LFE use their own bit, and OFF contributes no bit.
		if (mode == ChannelMode.OFF)
			return OFF;
		else if (mode == ChannelMode.STEREO)
			return (connector == ConnectorType.XLR) ? XL_TRIM : L_TRIM;
		else if (mode == ChannelMode.LFE)
			return (connector == ConnectorType.XLR) ? XR_TRIM : R_TRIM;
		else
			return -1;
	}

	private ChannelMode decodeMode(ConnectorType connector) {

		final int XR_TRIM = 1;
		final int XL_TRIM = 2;
		final int R_TRIM = 4;
		final int L_TRIM = 8;

		switch (connector) {
			case RCA:
				// The LFE bit is tested first, so a byte with both RCA bits set (12) decodes as
				// LFE, and with neither bit the mode is OFF. Example: 6 decodes to RCA LFE and XLR
				// STEREO.
				if ((inputMode & R_TRIM) == R_TRIM)
					return ChannelMode.LFE;
				else if ((inputMode & L_TRIM) == L_TRIM)
					return ChannelMode.STEREO;
				break;
			case XLR:
				if ((inputMode & XR_TRIM) == XR_TRIM)
					return ChannelMode.LFE;
				else if ((inputMode & XL_TRIM) == XL_TRIM)
					return ChannelMode.STEREO;
				break;
			default:
				logger.error("DBxInputSettingsImplementation unable to determine input mode {input: %s}", connector);
				return null;
		}

		return ChannelMode.OFF;
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Only failed writes are handled: both modes are decoded again from the characteristic's
		// value as reported in the callback, replacing the values set by setChannelMode; after a
		// successful write those values stay.
		if (characteristic.getUuid().equals(GattUuids.inputModeUuid) && status != BluetoothGatt.GATT_SUCCESS) {
			byte inputMode = characteristic.getValue()[0];
			updateModes(inputMode);
		}
	}
}
