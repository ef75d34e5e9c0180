/*
 * Column key markers with a lookup by exact, case-sensitive name; blank or unmatched names map to
 * null instead of throwing.
 */
package com.eltefen.dbmsstruct.model;

import org.apache.commons.lang3.StringUtils;

public enum ColumnKey {
    PRI,
    UNI,
    MUL;

    public static ColumnKey byName(final String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        for (final ColumnKey columnKey : values()) {
            if (StringUtils.equals(columnKey.name(), name)) {
                return columnKey;
            }
        }
        return null;
    }
}
