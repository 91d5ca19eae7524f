/*
 * Stand-in for com.wcc.framework.util.CollectionUtils (private library, no registry serves it):
 * null-safe collection checks.
 */
package com.wcc.framework.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
