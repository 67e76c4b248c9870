/*
 * Four levels, each holding an int value from 0 to 3 that equals its declaration order.
 */
package com.tortenor.devicelibrary.types;

public enum PowerLevel
{
    OFF( 0 ),
    ON( 1 ),
    LOW( 2 ),
    HIGH( 3 );

    private final int value;

    private PowerLevel( int value ) { this.value = value; }

    public int getValue() { return value; }
}
