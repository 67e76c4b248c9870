package com.tortenor.db_subwoofers;

import com.facebook.soloader.SoLoader;

/**
 * The app's own Application, SubCore, as the host runs it: a JVM has no native library folder for
 * SoLoader to scan (Robolectric leaves ApplicationInfo.nativeLibraryDir unset, and SoLoader's scan
 * of it fails), so SoLoader is put in its own test mode first. Everything else in SubCore.onCreate
 * runs unchanged. Named in src/test/resources/robolectric.properties.
 */
public class HostSubCore extends SubCore {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
