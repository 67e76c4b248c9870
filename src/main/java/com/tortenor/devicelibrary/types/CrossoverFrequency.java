/*
 * Five constants that CrossoverControl uses as keys for per-frequency gain.
 */
package com.tortenor.devicelibrary.types;

public enum CrossoverFrequency
{
    Frequency20HZ,
    Frequency28HZ,
    Frequency40HZ,
    Frequency56HZ,
    Frequency80HZ
}
