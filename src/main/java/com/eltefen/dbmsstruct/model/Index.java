/*
 * Holds one table index (its name, its uniqueness and its ordered column names) and renders it as
 * the key clause of a CREATE TABLE body. DatabaseInfo builds it with the two-argument constructor
 * and appends columns through getColumns, so the list is shared and mutable. Equality and hash use
 * the name, the uniqueness and the column list, so two indexes with the same columns in a
 * different order are not equal.
 */
package com.eltefen.dbmsstruct.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Index implements DbObject, WithSQLDefinition {

    /**
     * A name equal to this marks the primary key, which is rendered without a name or a UNIQUE
     * keyword.
     */
    private static final transient String PRIMARY_NAME = "PRIMARY";

    private final String name;
    private final boolean isUnique;
    private final List<String> columns;

    /**
     * The list is stored as given, so later changes by the caller show through getColumns.
     */
    public Index(String name, boolean isUnique, List<String> columns) {
        this.name = name;
        this.isUnique = isUnique;
        this.columns = columns;
    }

    public Index(String name, boolean isUnique) {
        this(name, isUnique, new ArrayList<>());
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public List<String> getColumns() {
        return columns;
    }

    /**
     * Picks the clause by name first. "PRIMARY" with column id gives "PRIMARY KEY (`id`)", a
     * unique index uk on email gives "UNIQUE KEY `uk` (`email`)", and a plain index idx on a, b
     * gives "KEY `idx` (`a`, `b`)". A non-unique index with a null or empty name gets no keyword,
     * leaving only the column list. The final trim drops the trailing space that each part adds.
     */
    @Override
    public String getSQLDefinition() {
        StringBuilder sql = new StringBuilder();
        if (StringUtils.equals(PRIMARY_NAME, getName())) {
            sql.append(Index.PRIMARY_NAME).append(" KEY").append(" ");
        } else if (isUnique()) {
            sql.append("UNIQUE KEY").append(" ");
            if (!Objects.isNull(getName()) && !getName().isEmpty()) {
                sql.append("`").append(getName()).append("` ");
            }
        } else {
            if (!Objects.isNull(getName()) && !getName().isEmpty()) {
                sql.append("KEY `").append(getName()).append("` ");
            }
        }

        if (!getColumns().isEmpty()) {
            sql.append("(").append(
                    getColumns().stream().map((c) -> String.format("`%s`", c)).collect(Collectors.joining(", "))
            ).append(") ");
        }

        return sql.toString().trim();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Index index = (Index) o;
        return new EqualsBuilder()
                .append(isUnique, index.isUnique)
                .append(name, index.name)
                .append(columns, index.columns)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(name)
                .append(isUnique)
                .append(columns)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "Index{" +
                "name='" + name + '\'' +
                ", isUnique=" + isUnique +
                ", columns=" + columns +
                '}';
    }
}
