package com.eltefen.dbmsstruct.model;

/**
 * An element that can be added to an existing P after previousElement, or first when that is null.
 */
public interface WithSQLAlterAddDefinition<T, P> {
    /**
     * T is the element kind and P is what it is added to.
     */
    String getSQLAlterAddDefinition(T previousElement, P table);
}
