/*
 * Holds a device's identifying key/value pairs and compares them loosely, so identifiers that
 * agree on a shared key count as the same device.
 */
package com.tortenor.devicelibrary;

import java.util.HashMap;
import java.util.Map;

public class DeviceIdentifier
{
    private Map<String, String> values;

    public DeviceIdentifier() {
        this(new HashMap<String, String>());
    }

    public DeviceIdentifier(Map<String, String> values) {
        // Copies the given map, but getValues returns the internal map itself, so changes made
        // through it alter this identifier.
        this.values = new HashMap<>(values);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public Map<String, String> getValues()
    {
        return values;
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }

    public void putAll(Map<String, String> other)
    {
        values.putAll(other);
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;

        if(o instanceof DeviceIdentifier)
        {
            DeviceIdentifier ident = (DeviceIdentifier)o;

            // Two empty identifiers are equal. Otherwise the first key of this map, in HashMap
            // iteration order, that the other also holds decides the result. So {mac:A, name:X}
            // equals {mac:A}, while maps sharing no key are unequal.
            if(values.isEmpty() && ident.values.isEmpty())
                return true;

            for(Map.Entry<String, String> entry : values.entrySet())
            {
                String otherValue = ident.getValue(entry.getKey());
                if(otherValue != null)
                {
                    return entry.getValue().equals(otherValue);
                }
            }
        }
        return false;
    }

    /**
     * The constant hash puts every identifier in the same HashMap bucket, which leaves lookups
     * entirely to equals.
     */
    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
