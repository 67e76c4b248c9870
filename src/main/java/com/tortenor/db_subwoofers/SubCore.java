/*
 * Sets up process-wide services once when the application starts, before any activity runs.
 * onCreate builds the preferences helper first because the analytics manager is handed it and
 * reads and writes the allow-analytics flag through it. Analytics collection is then turned off
 * unless that flag was stored as true. After that it wires the Bluetooth device library, loads the
 * metadata singletons, starts Fresco and registers the app's fonts.
 */
package com.tortenor.db_subwoofers;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import app.logging.AppLogger;
import com.tortenor.db_subwoofers.common.analytics.AnalyticsManager;
import com.tortenor.db_subwoofers.common.utils.DeviceMetadata;
import com.tortenor.db_subwoofers.common.utils.FontManager;
import com.tortenor.db_subwoofers.common.utils.GuideMetadata;
import com.tortenor.db_subwoofers.common.utils.MetadataLoadTask;
import com.tortenor.db_subwoofers.common.utils.RoomEqMetadata;
import com.tortenor.db_subwoofers.common.utils.SharedPreferencesHelper;
import com.tortenor.db_subwoofers.submanagement.check.InUseWithRepository;
import com.tortenor.devicelibrary.DeviceManager;
import com.tortenor.devicelibrary.discovery.BLEDiscoverer;
import com.tortenor.devicelibrary.discovery.DiscoveryHelper;
import com.tortenor.devicelibrary.implementation.DbxFirmwareImplementationFactory;
import com.tortenor.devicelibrary.implementation.DbxImplementationFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SubCore extends Application {

	/**
	 * Builds the Bluetooth LE discovery stack. Both implementation factories and the discoverer
	 * are registered on one DeviceManager, while DiscoveryHelper is given only dbxImplFactory, not
	 * the firmware factory. Each new Handler() binds to the looper of the calling thread, which
	 * here is the main thread because this runs from onCreate.
	 */
	private void initDeviceLibrary() {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BLEDiscoverer bleDiscoverer = new BLEDiscoverer(this, bluetoothManager.getAdapter());
		DeviceManager deviceManager = new DeviceManager();

		DbxImplementationFactory dbxImplFactory = new DbxImplementationFactory(this, new Handler());
		DbxFirmwareImplementationFactory dbxFirmwareImplFactory = new DbxFirmwareImplementationFactory(this, new Handler());

		DiscoveryHelper.init(bleDiscoverer, dbxImplFactory, deviceManager);
		deviceManager.addFactory(dbxImplFactory);
		deviceManager.addFactory(dbxFirmwareImplFactory);
		deviceManager.addDiscoverer(bleDiscoverer);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.init(this);
        preferencesHelper.setDebug(false);

		AnalyticsManager.init(FirebaseAnalytics.getInstance(this), preferencesHelper);
		// The default of false means a fresh install with no stored choice starts with collection
		// off. setCollectionEnabled also writes false back under the same key.
		if (!preferencesHelper.getBoolean("com.tortenor.sub.PREFERENCE_ALLOW_ANALYTICS", false)) {
			AppLogger.info("Disabling analytics as allow analytics preference false when initialising AnalyticsManager");
			AnalyticsManager.getInstance().setCollectionEnabled(false);
		}

		initDeviceLibrary();
		DeviceMetadata.getInstance(this);
		GuideMetadata.getInstance(this);

		// Given its own MetadataLoadTask instance rather than sharing one with the other metadata
		// loaders.
		InUseWithRepository.init(this, new MetadataLoadTask());

		RoomEqMetadata.init(this);

		Fresco.initialize(this);

		// Each font file is registered under a short alias that other code can look up instead of
		// the file name.
		FontManager fontManager = FontManager.getInstance(this);
		fontManager.registerFont("Helvetica", "HelveticaNeueLTW1G-Roman.otf");
		fontManager.registerFont("Helvetica-Light", "HelveticaNeueLTW1G-Lt.otf");
		fontManager.registerFont("Helvetica-Medium", "HelveticaNeueLTW1G-Md.otf");

	}
}
