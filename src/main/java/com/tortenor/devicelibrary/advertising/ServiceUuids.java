/*
 * Holds one fixed service UUID as a shared public constant.
 */
package com.tortenor.devicelibrary.advertising;

import java.util.UUID;

public final class ServiceUuids {
    public static final UUID serviceUuid = UUID.fromString("00060001-f8ce-11e4-abf4-0002a5d5c51b");
}
