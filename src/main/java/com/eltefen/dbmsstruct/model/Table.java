/*
 * Holds one table's options together with its columns, indexes, foreign keys and rows, and builds
 * its CREATE TABLE statement from the definitions of those parts. Each setter replaces a whole
 * collection by reference, without copying. Rows are carried as text and play no part in the
 * definition. Tags come from the comment through WithCommentTags.
 */
package com.eltefen.dbmsstruct.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * One table: its columns in ordinal order, its indexes by name, its foreign keys and, when read
 * with data, its rows as text in column order.
 */
public class Table implements DbObject, WithSQLDefinition, WithCommentTags {

    private final String name;
    private final String collation;
    private final String engine;
    private final String comment;
    /**
     * Every collection starts empty, so a table whose parts were never set still renders, as
     * "CREATE TABLE `t` (\n  \n)".
     */
    private List<Column> columns = new ArrayList<>();
    /**
     * Keyed by index name; LinkedHashMap keeps insertion order, so indexes render in the order
     * they were put in.
     */
    private Map<String, Index> indexes = new LinkedHashMap<>();
    private List<Constrain> constrains = new ArrayList<>();
    /**
     * Each array is one row, its values as text in column order.
     */
    private List<String[]> initialData = new ArrayList<>();

    public Table(String name, String collation, String engine, String comment) {
        this.name = name;
        this.collation = collation;
        this.engine = engine;
        this.comment = comment;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getComment() {
        return comment;
    }

    public List<Column> getColumns() {
        return columns;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public Map<String, Index> getIndexes() {
        return indexes;
    }

    public void setIndexes(Map<String, Index> indexes) {
        this.indexes = indexes;
    }

    public List<Constrain> getConstrains() {
        return constrains;
    }

    public void setConstrains(List<Constrain> constrains) {
        this.constrains = constrains;
    }

    public List<String[]> getInitialData() {
        return initialData;
    }

    public void setInitialData(List<String[]> initialData) {
        this.initialData = initialData;
    }

    /**
     * Builds the CREATE TABLE statement: columns, then indexes, then foreign keys, then the table
     * options that are set.
     */
    @Override
    public String getSQLDefinition() {
        // Columns, indexes and keys go into one list so that a single join separates them, with no
        // comma after the last.
        final List<String> definitions = new ArrayList<>();
        for (Column column : getColumns()) {
            definitions.add(column.getSQLDefinition());
        }
        for (Index index : getIndexes().values()) {
            definitions.add(index.getSQLDefinition());
        }
        for (Constrain constrain : getConstrains()) {
            definitions.add(constrain.getSQLDefinition());
        }
        final StringBuilder stringBuilder = new StringBuilder();
        // Each part goes on its own indented line, for example "CREATE TABLE `pet` (\n  `id` int
        // ...,\n  PRIMARY KEY ...\n) ".
        stringBuilder.append("CREATE TABLE `").append(getName()).append("` (\n  ")
                .append(StringUtils.join(definitions, ",\n  "))
                .append("\n) ");
        // An engine that is empty or only spaces is dropped, but collation is dropped only when it
        // is null.
        if (!StringUtils.isBlank(engine)) {
            stringBuilder.append("ENGINE=").append(engine).append(" ");
        }
        if (!Objects.isNull(collation)) {
            stringBuilder.append("COLLATE='").append(collation).append("' ");
        }
        // A null or empty comment is dropped; otherwise it is escaped so that quotes such as in
        // "Jo's notes" stay inside the literal.
        if (!StringUtils.isEmpty(getComment())) {
            stringBuilder.append("COMMENT='").append(DataType.escapeStringLiteral(getComment())).append("' ");
        }
        // trim removes the space left after the last option, or after ")" when no option is set.
        return stringBuilder.toString().trim();
    }
}
