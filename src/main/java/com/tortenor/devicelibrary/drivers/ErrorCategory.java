/*
 * Gives each category a fixed severity; DEVICE_LOST and COMMAND_SEND_FAILURE share 300, so
 * severity alone cannot tell them apart.
 */
package com.tortenor.devicelibrary.drivers;

/**
 * Error categories with their severity.
 */
public enum ErrorCategory
{
    GENERAL( 100 ),
    MODE_SWITCH( 200 ),
    DEVICE_LOST( 300 ),
    COMMAND_SEND_FAILURE( 300 ),
    COMMAND_FAILURE( 500 );

    public final int severity;

    private ErrorCategory( int severity )
    {
        this.severity = severity;
    }
}
