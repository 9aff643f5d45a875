/*
 * Looks up values in a metric attribute list; AwsAdapter reads its CPMName and DimensionMap
 * attributes through it.
 */
package com.dorrerio.common.util;

import com.dorrerio.tsdb.dto.common.MAttrCtx;

import java.util.List;

public class CloudDataSourceUtils {

    private CloudDataSourceUtils() {}

    /**
     * The value of the first attribute named key, or null when the list is null or has none.
     */
    public static String getAttributeValue(List<MAttrCtx> mAttr, String key) {
        if (mAttr == null) return null;
        for (MAttrCtx attr : mAttr) {
            // key must not be null, since key.equals is called on it; null list entries are
            // skipped.
            if (attr != null && key.equals(attr.getKey())) {
                return attr.getValue();
            }
        }
        return null;
    }
}
