package com.tortenor.devicelibrary.discovery;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lists the types a feature can be looked up by: its class, every superclass and every interface
 * they implement, transitively.
 */
public final class TypeHierarchy {

    private TypeHierarchy() {
    }

    public static Iterable<Class<?>> getHierarchy(Class<?> type) {
        Set<Class<?>> result = new LinkedHashSet<>();
        Deque<Class<?>> pending = new ArrayDeque<>();
        if (type != null) {
            pending.add(type);
        }
        while (!pending.isEmpty()) {
            Class<?> current = pending.poll();
            if (!result.add(current)) {
                continue;
            }
            if (current.getSuperclass() != null) {
                pending.add(current.getSuperclass());
            }
            Collections.addAll(pending, current.getInterfaces());
        }
        return result;
    }
}
