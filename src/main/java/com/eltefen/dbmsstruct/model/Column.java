/*
 * Immutable description of one table column that renders itself as a MySQL column definition and
 * as an ALTER TABLE statement adding the column at a given position. getSQLAlterAddDefinition
 * builds on getSQLDefinition. equals and hashCode cover all ten fields, so two columns are equal
 * only if every attribute matches.
 */
package com.eltefen.dbmsstruct.model;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public final class Column implements DbObject,
        WithSQLAlterAddDefinition<Column, Table>, WithSQLDefinition {

    private final String name;

    /**
     * Position of the column; it is compared in equals, so the same column at another position is
     * not equal.
     */
    private final int ordinal;

    /**
     * A null value means no DEFAULT clause is written.
     */
    private final String defaultValue;

    private final boolean isNullable;

    private final DataType dataType;

    private final String charset;

    private final String collation;

    /**
     * Full column type text, copied verbatim into the definition; dataType is held separately.
     */
    private final String type;

    private final boolean isAutoIncrement;

    private final ColumnKey key;

    public Column(String name, int ordinal,
                  String defaultValue, boolean isNullable,
                  DataType dataType, String charset,
                  String collation, String type, boolean isAutoIncrement,
                  ColumnKey key) {
        this.name = name;
        this.ordinal = ordinal;
        this.defaultValue = defaultValue;
        this.isNullable = isNullable;
        this.dataType = dataType;
        this.charset = charset;
        this.collation = collation;
        this.type = type;
        this.isAutoIncrement = isAutoIncrement;
        this.key = key;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public boolean isNullable() {
        return isNullable;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getCharset() {
        return charset;
    }

    public String getCollation() {
        return collation;
    }

    public String getType() {
        return type;
    }

    public boolean isAutoIncrement() {
        return isAutoIncrement;
    }

    public ColumnKey getKey() {
        return key;
    }

    /**
     * Builds a column definition, for example "`id` int(11) NOT NULL AUTO_INCREMENT". The type
     * text is used as given; the default is an escaped, single-quoted literal, whatever the data
     * type, but for the current-time function, which is written bare.
     */
    @Override
    public String getSQLDefinition() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("`").append(getName()).append("`").append(" ")
                .append(getType()).append(" ");
        // Nullable columns get no NULL keyword; only NOT NULL is ever written.
        if (!isNullable()) {
            stringBuilder.append("NOT NULL ");
        }
        // startsWithIgnoreCase is null-safe, so a null default passes on to the next check. A
        // default such as "CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP" matches here and is
        // written unquoted.
        if (StringUtils.startsWithIgnoreCase(getDefaultValue(), "CURRENT_TIMESTAMP")) {
            stringBuilder.append("DEFAULT ").append(getDefaultValue()).append(" ");
        } else if (!Objects.isNull(getDefaultValue())) {
            stringBuilder.append("DEFAULT '").append(DataType.escapeStringLiteral(getDefaultValue())).append("' ");
        }
        if (isAutoIncrement()) {
            stringBuilder.append("AUTO_INCREMENT ");
        }
        // A null collation leaves out the COLLATE clause.
        if (!Objects.isNull(getCollation())) {
            stringBuilder.append("COLLATE '").append(getCollation()).append("' ");
        }
        // Each clause ends with a space, so trimming removes only the final separator. For
        // example, a nullable varchar(20) named title, with no default, no auto-increment and no
        // collation, yields "`title` varchar(20)".
        return stringBuilder.toString().trim();
    }

    @Override
    public String getSQLAlterAddDefinition(Column previousElement, Table table) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ALTER TABLE `")
                .append(table.getName())
                .append("` ")
                .append("ADD COLUMN ")
                .append(getSQLDefinition())
                .append(" ");
        if (!Objects.isNull(previousElement)) {
            stringBuilder.append("AFTER `")
                    .append(previousElement.getName())
                    .append("`");
        } else {
            stringBuilder.append("FIRST");
        }
        return stringBuilder.toString().trim();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so this exact class comparison only rejects null and objects of
        // other types.
        if (o == null || getClass() != o.getClass()) return false;
        Column column = (Column)o;
        return new EqualsBuilder()
                .append(ordinal, column.ordinal)
                .append(isNullable, column.isNullable)
                .append(isAutoIncrement, column.isAutoIncrement)
                .append(name, column.name)
                .append(defaultValue, column.defaultValue)
                .append(dataType, column.dataType)
                .append(charset, column.charset)
                .append(collation, column.collation)
                .append(type, column.type)
                .append(key, column.key)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal columns always get equal hash
        // codes.
        return new HashCodeBuilder(17, 37)
                .append(name)
                .append(ordinal)
                .append(defaultValue)
                .append(isNullable)
                .append(dataType)
                .append(charset)
                .append(collation)
                .append(type)
                .append(isAutoIncrement)
                .append(key)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "Column{" +
                "name='" + name + '\'' +
                ", ordinal=" + ordinal +
                ", defaultValue='" + defaultValue + '\'' +
                ", isNullable=" + isNullable +
                ", dataType=" + dataType +
                ", charset='" + charset + '\'' +
                ", collation='" + collation + '\'' +
                ", type='" + type + '\'' +
                ", isAutoIncrement=" + isAutoIncrement +
                ", key=" + key +
                '}';
    }
}
