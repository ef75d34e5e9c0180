package com.eltefen.dbmsstruct.model;

import java.util.Objects;

/**
 * One foreign key of a table, from one of its columns to a column of the referenced table.
 */
public class Constrain implements DbObject, WithSQLDefinition {

    private final String columnName;
    private final String referenceTable;
    private final String referenceColumnName;
    private final ConstrainRule updateRule;
    private final ConstrainRule deleteRule;

    /**
     * No argument is checked. A null rule only leaves its clause out of the definition.
     */
    public Constrain(String columnName, String referenceTable, String referenceColumnName,
                     ConstrainRule updateRule, ConstrainRule deleteRule) {
        this.columnName = columnName;
        this.referenceTable = referenceTable;
        this.referenceColumnName = referenceColumnName;
        this.updateRule = updateRule;
        this.deleteRule = deleteRule;
    }

    /**
     * No constraint name is read, so the key is named by its referencing column.
     */
    @Override
    public String getName() {
        return columnName;
    }

    /**
     * For example "FOREIGN KEY (`owner_id`) REFERENCES `owner` (`id`) ON DELETE CASCADE ON UPDATE
     * RESTRICT"; a null rule is left out.
     */
    @Override
    public String getSQLDefinition() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("FOREIGN KEY (`").append(columnName).append("`) ")
                .append("REFERENCES `").append(referenceTable).append("` ")
                .append("(`").append(referenceColumnName).append("`) ");
        // ON DELETE is written before ON UPDATE, the order shown in the method's example.
        if (!Objects.isNull(deleteRule)) {
            stringBuilder.append("ON DELETE ").append(deleteRule.getTextValue()).append(" ");
        }
        if (!Objects.isNull(updateRule)) {
            stringBuilder.append("ON UPDATE ").append(updateRule.getTextValue()).append(" ");
        }
        // Each clause ends in a space, and trim drops the last one. The definition then ends at
        // the key or at its last rule.
        return stringBuilder.toString().trim();
    }
}
