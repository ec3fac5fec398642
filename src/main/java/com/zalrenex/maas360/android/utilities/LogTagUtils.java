/*
 * Builds per-object log tags from the simple class name, "#" and System.identityHashCode.
 */
package com.zalrenex.maas360.android.utilities;

public class LogTagUtils {
    public static String getIdTag(Object obj) {
        return new StringBuilder(obj.getClass().getSimpleName()).append("#").append(System.identityHashCode(obj))
                .toString();
    }
}
