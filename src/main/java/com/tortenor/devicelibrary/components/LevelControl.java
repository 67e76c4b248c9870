/*
 * Declares an active flag and a PowerLevel: the current level, the list of levels and a setter for
 * the auto-on level.
 */
package com.tortenor.devicelibrary.components;

import com.tortenor.devicelibrary.types.PowerLevel;

public interface LevelControl extends ObservableDevice
{
    void setAutoOnLevel( PowerLevel level );

    void setActive( boolean active );

    PowerLevel[] getLevels();

    PowerLevel getLevel();

    boolean isActive();
}
