/*
 * Keeps local copies of two one-byte device settings, the on/off flag (playingWith) and the active
 * filter ID, in step with GATT reads, writes and write failures, firing property changes as they
 * move. Selecting a filter writes both and then reads a filter-status characteristic whose first
 * byte answers the stored callback. An upload optionally selects the filter, asks for a packet
 * size, splits the bytes into header-prefixed packets and reads the status after the last one,
 * with the sending flag holding back the intermediate status read.
 */
package com.tortenor.devicelibrary.crossover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.common.lib.errors.ConnectionError;
import com.shared.core.callback.ConnectionRequest;
import com.tortenor.devicelibrary.DeviceIdentifier;
import com.tortenor.devicelibrary.advertising.GattUuids;
import com.tortenor.devicelibrary.ble.BleCommunicator;
import com.tortenor.devicelibrary.components.ByteTransfer;
import com.tortenor.devicelibrary.feature.AbstractGattFeature;

import java.util.UUID;

/**
 * getActiveFilter and setActiveFilter take a filter ID, and sendFilterCoefficients uploads in numbered
 * packets.
 */
public class FilterImplementation extends AbstractGattFeature implements ByteTransfer {

	private int activeFilter;
	/**
	 * 0 means filtering is off; any non-zero value is treated as on.
	 */
	private int playingWith;
	private boolean sending;
	/**
	 * The single pending callback answered by the next filter-status read; a new request replaces
	 * the earlier one.
	 */
	private ConnectionRequest<ConnectionError> filterCallback;

	public FilterImplementation(DeviceIdentifier ident, BleCommunicator gattConnection) {
		super(ident, ByteTransfer.class, gattConnection, new UUID[] {GattUuids.playingWithUuid, GattUuids.activeFilterUuid});
	}

	@Override
	public int getActiveFilter() {
		// While filtering is off the stored ID is kept but hidden: playingWith 0 and activeFilter
		// 5 give 0.
		return 0 == playingWith ? 0 : activeFilter;
	}

	private void setPlayingWith(final int playingWith) {
		final int oldPlayingWith = this.playingWith;
		this.playingWith = playingWith;
		firePropertyChange("playingWith", oldPlayingWith, this.playingWith);

		gattConnection.writeCharacteristicFlags(GattUuids.playingWithUuid, playingWith, BluetoothGattCharacteristic.FORMAT_UINT8, 0, new ConnectionRequest<Integer>() {
			@Override
			public void onResult(Integer result) {
				// Roll back the local value when the write fails with status 250
				if (result == 250) {
					FilterImplementation.this.playingWith = oldPlayingWith;
					firePropertyChange("playingWith", playingWith, FilterImplementation.this.playingWith);
				}
			}
		});
	}

	@Override
	public void setActiveFilter(int filterId, ConnectionRequest<ConnectionError> callback) {
		// 0 switches filtering off and keeps the stored filter ID; 1 to 254 select a filter; any
		// other ID returns without calling the callback.
		if (0 == filterId) {
			setPlayingWith(0);
			return;
		} else if ((filterId > 0) && (filterId <= 254)) {
			setPlayingWith(1);
		} else {
			return;
		}

		logger.debug("Setting active filter ID to %d", filterId);

		// Stored so the filter-status read can report the outcome; the ID write itself carries no
		// callback, and its failures arrive in onCharacteristicWrite.
		filterCallback = callback;
		int oldFilter = activeFilter;
		activeFilter = filterId;
		firePropertyChange("activeFilter", oldFilter, activeFilter);

		gattConnection.writeCharacteristicFlags(GattUuids.activeFilterUuid, activeFilter, BluetoothGattCharacteristic.FORMAT_UINT8, 0, null);

		if (!sending) {
			// During an upload the status is read once, after the final packet, by
			// sendFilterCoefficientPackets.
			gattConnection.readOrCacheCharacteristic(this, GattUuids.filterStatusUuid);
		}

		logger.debug("%s setActiveFilter mActiveFilter: %d mPlayingWith: %d", getClass().getSimpleName(), activeFilter, playingWith);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			UUID uuid = characteristic.getUuid();

			if (uuid.equals(GattUuids.activeFilterUuid)) {
				int oldFilter = activeFilter;
				activeFilter = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				firePropertyChange("activeFilter", oldFilter, activeFilter);
			} else if (uuid.equals(GattUuids.playingWithUuid)) {
				int oldPlayingWith = playingWith;
				playingWith = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				firePropertyChange("playingWith", oldPlayingWith, playingWith);
			} else if (uuid.equals(GattUuids.filterStatusUuid)) {
				// A non-zero first byte counts as success; otherwise the callback gets a
				// ConnectionError named FilterCoefficients with code 0.
				boolean success = 0 != characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);

				if (filterCallback != null) {
					if (success) {
						filterCallback.onResult(null);
					} else {
						filterCallback.onResult(new ConnectionError("FilterCoefficients", 0, null));
					}
				}
				// Rewrites the on/off flag to match the stored ID: activeFilter 3 writes 1, and
				// activeFilter 0 writes 0.
				setPlayingWith(activeFilter == 0 ? 0 : 1);
			}
		}
		super.onCharacteristicRead(gatt, characteristic, status);
	}

	@Override
	public void sendFilterCoefficients(final byte[] bytes, int filterId, final ConnectionRequest<ConnectionError> callback) {
		// This callback replaces any pending one; sending is set first so setActiveFilter skips its
		// own status read.
		filterCallback = callback;
		sending = true;

		// Switching to another ID goes through setActiveFilter, which, with sending set, writes
		// the ID and flag but leaves the status read to the end of the upload.
		if (activeFilter != filterId) {
			setActiveFilter(filterId, callback);
		}

		// On Lollipop and later the packet size comes from an enqueued MTU request; older
		// versions use 17-byte payloads.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// The value handed to this callback is used directly as the payload size, so each
			// packet is that many bytes plus the 3-byte header.
			gattConnection.requestMtu(86, new ConnectionRequest<Integer>() {
				@Override
				public void onResult(Integer mtu) {
					sendFilterCoefficientPackets(bytes, mtu);
				}
			});
		} else {
			sendFilterCoefficientPackets(bytes, 17);
		}
	}

	@Override
	public boolean supports(Class<?> feature) {
		return gattConnection.isConnected() && hasNoPendingReads();
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

		final UUID uuid = characteristic.getUuid();

		if (uuid.equals(GattUuids.activeFilterUuid)) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				logger.debug("Filter ID successfully set to %d", activeFilter);
			} else {
				logger.error("Failed to set filter ID - gatt status %d", status);

				// On a failed ID write the ID is taken from the characteristic's value as reported
				// in the callback, announced, and the on/off flag is rewritten to match it.
				int oldFilter = activeFilter;
				activeFilter = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				firePropertyChange("activeFilter", oldFilter, activeFilter);
				setPlayingWith(activeFilter == 0 ? 0 : 1);
			}
		} else if (uuid.equals(GattUuids.playingWithUuid)) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				logger.debug("Playing with successfully set to %d", playingWith);
			} else {
				logger.error("Failed to set playing with - gatt status %d", status);

				int oldPlayingWith = playingWith;
				playingWith = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				firePropertyChange("playingWith", oldPlayingWith, playingWith);
			}
		} else if (uuid.equals(GattUuids.filterCoefficientsUuid)) {
			// Failed coefficient packets are only logged; the pending callback still waits for the
			// filter-status read.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				logger.error("Failed to set filter coefficients - gatt status %d", status);
			}
		}
	}

	private void sendFilterCoefficientPackets(byte[] bytes, int mtu) {
		logger.debug("Sending filter coefficients using packet size of %d", mtu);

		int length = bytes.length;
		// Example: 200 bytes with a payload size of 86 give 3 packets of 86, 86 and 28 bytes, with
		// headers 0,0,86 then 1,0,86 then 2,1,28. An empty array gives 0 packets, so nothing is
		// written and no status read is queued.
		int packets = (int) Math.ceil((float) length / mtu);

		for (int i = 0; i < packets; i++) {
			boolean isFinal = i == packets - 1;
			int start = i * mtu;
			int bytesToSend = (length - start);
			bytesToSend = bytesToSend > mtu ? mtu : bytesToSend;
			// 3-byte header: packet index, final flag, payload length
			byte[] packet = new byte[bytesToSend + 3];

			packet[0] = (byte) i;
			packet[1] = (byte) (isFinal ? 1 : 0);
			packet[2] = (byte) bytesToSend;
			System.arraycopy(bytes, start, packet, 3, bytesToSend);

			gattConnection.writeCharacteristic(GattUuids.filterCoefficientsUuid, packet, null);
			if (isFinal) {
				// The status read is requested only after the final packet's write has been
				// issued.
				gattConnection.readOrCacheCharacteristic(this, GattUuids.filterStatusUuid);
			}
		}
		// Cleared only after every packet is queued; on Lollipop and later this runs inside the
		// asynchronous MTU callback.
		sending = false;
	}
}
