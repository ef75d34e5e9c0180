/*
 * Renders an element as SQL: a whole CREATE statement or one clause.
 */
package com.eltefen.dbmsstruct.model;

public interface WithSQLDefinition {
    String getSQLDefinition();
}
