/*
 * Reads a MySQL-style schema's structure from information_schema through the connection and schema
 * name held by DatabaseContext, and writes objects and row data back. Each query runs through
 * DbUtils.withConnection with a lambda that binds the schema name, walks the ResultSet and builds
 * model objects. Tables are loaded in a fixed order (base row, then columns, indexes, foreign-key
 * rules and, optionally, rows) because reading and writing rows depend on the column list and its
 * ordinals. Routines need one extra parameter query each, and backupTableData streams a table's
 * rows to a Writer as batched multi-row INSERT text.
 */
package com.eltefen.dbmsstruct.model;

import com.eltefen.dbmsstruct.DbUtils;
import com.eltefen.dbmsstruct.model.unchecked.Consumer;
import com.eltefen.dbmsstruct.model.unchecked.Function;

import java.io.BufferedWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableLong;

public class DatabaseInfo extends DatabaseContext {
    /**
     * Matched case-insensitively inside the EXTRA column text in listColumns to set the column's
     * auto-increment flag.
     */
    private static final transient String AUTO_INCREMENT = "auto_increment";

    /**
     * Copies the connection and schema name from an existing context, so the same session can be
     * inspected.
     */
    public DatabaseInfo(DatabaseContext ctx) {
        this(ctx.getConnection(), ctx.getDataBaseName());
    }

    public DatabaseInfo(Connection connection, String dataBaseName) {
        super(connection, dataBaseName);
    }

    /**
     * Writes one multi-row INSERT for the buffered value tuples and returns how many rows it
     * wrote. With an empty buffer nothing is written and 0 is returned, so a trailing flush after
     * an exact multiple of the batch size adds no empty statement. For the two tuples "1,'a'" and
     * "2,'b'" the output is the insert header, a newline, "(1,'a'),\n(2,'b')" and ";\n", and the
     * result is 2.
     */
    private static final long flushDataDump(Writer writer, String insertStmt, List<String> data) throws Exception {
        if (data.isEmpty()) {
            return 0L;
        }

        writer.write(insertStmt);
        writer.write("\n");
        writer.write(data.stream().map(v -> String.format("(%s)", v)).collect(Collectors.joining(",\n")));
        writer.append(";\n");

        return data.size();
    }

    /**
     * Tables are read before routines, and initialData controls whether every table's rows are
     * also read into memory.
     */
    public DatabaseStructure fetchStructure(boolean initialData) throws Exception {
        return new DatabaseStructure(
                loadTables(initialData),
                loadRoutines()
        );
    }

    /**
     * Includes row data, which issues one SELECT over each whole table.
     */
    public DatabaseStructure fetchStructure() throws Exception {
        return fetchStructure(true);
    }

    /**
     * Returns server variables keyed by name, in the order the server lists them. The
     * LinkedHashMap keeps that order, and a repeated name would keep only its last value.
     */
    public Map<String, String> getDBVariables() throws Exception {
        return DbUtils.withConnection(getConnection(), "SHOW VARIABLES", (pstmt) -> {
            Map<String, String> variables = new LinkedHashMap<>();
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    variables.put(rs.getString(1), rs.getString(2));
                }
            }
            return variables;
        });
    }

    /**
     * Only the names are read; no columns, indexes or data are loaded, so this costs one query
     * where loadTables costs several per table.
     */
    public List<String> listTableNames() throws Exception {
        return DbUtils.withConnection(
                getConnection(),
                "SELECT\n" +
                        "       `TABLE_NAME` AS `tableName`\n" +
                        "FROM `information_schema`.`TABLES`\n" +
                        "WHERE\n" +
                        "      `TABLE_SCHEMA` = ?",
                (pstmt) -> {
                    List<String> tables = new ArrayList<>();
                    pstmt.setString(1, this.getDataBaseName());
                    try (ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            tables.add(rs.getString("tableName"));
                        }
                    }
                    return tables;
                }
        );
    }

    /**
     * Builds one fully populated table: the base row first, then columns, indexes and foreign
     * keys, and rows only when loadInitialData is true. Columns must be set before loadTableData,
     * because the row query and the ordinal placement of values both come from them.
     */
    public Table loadTable(String tableName, boolean loadInitialData) throws Exception {
        Table table = DbUtils.withConnection(
                getConnection(),
                "SELECT\n" +
                        "       `TABLE_NAME` AS `tableName`,\n" +
                        "       `ENGINE` AS `engine`,\n" +
                        "       `TABLE_COLLATION` AS `collation`,\n" +
                        "       `TABLE_COMMENT` AS `comment`" +
                        "FROM `information_schema`.`TABLES`\n" +
                        "WHERE\n" +
                        "      `TABLE_SCHEMA` = ? AND" +
                        "      `TABLE_NAME` = ?",
                (pstmt) -> {
                    pstmt.setString(1, this.getDataBaseName());
                    pstmt.setString(2, tableName);
                    try (ResultSet rs = pstmt.executeQuery()) {
                        if (rs.next()) {
                            return new Table(
                                    rs.getString("tableName"),
                                    rs.getString("collation"),
                                    rs.getString("engine"),
                                    rs.getString("comment")
                            );
                        }
                    }
                    // Reached only when the query returns no row, so an unknown name or a wrong
                    // schema fails here instead of returning null.
                    throw new IllegalArgumentException("Table '" + tableName + "' not found!");
                }
        );

        // Each of these calls issues its own query on the same connection.
        table.setColumns(listColumns(table));
        table.setIndexes(loadIndexes(table));
        table.setConstrains(loadConstrains(table));
        if (loadInitialData) {
            table.setInitialData(loadTableData(table));
        }

        return table;
    }

    /**
     * Loads every table of the schema in separate passes over the list, with one query per table
     * per pass, so a schema with 10 tables costs 1 + 30 queries, plus 10 more with withData. The
     * columns pass must come first because loadTableData builds its SELECT from the columns, and
     * the returned list cannot be modified.
     */
    public List<Table> loadTables(boolean withData) throws Exception {
        List<Table> tables = DbUtils.withConnection(
                getConnection(),
                "SELECT\n" +
                        "       `TABLE_NAME` AS `tableName`,\n" +
                        "       `ENGINE` AS `engine`,\n" +
                        "       `TABLE_COLLATION` AS `collation`,\n" +
                        "       `TABLE_COMMENT` AS `comment`" +
                        "FROM `information_schema`.`TABLES`\n" +
                        "WHERE\n" +
                        "      `TABLE_SCHEMA` = ?",
                (pstmt) -> {
                    List<Table> list = new ArrayList<>();
                    pstmt.setString(1, this.getDataBaseName());
                    try (ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            list.add(new Table(
                                    rs.getString("tableName"),
                                    rs.getString("collation"),
                                    rs.getString("engine"),
                                    rs.getString("comment")
                            ));
                        }
                    }
                    return list;
                }
        );

        // The cast to the package's Consumer type lets the lambda call listColumns, which declares
        // throws Exception; java.util.function.Consumer would not allow that.
        tables.forEach((Consumer<Table>) table -> {
            table.setColumns(listColumns(table));
        });

        tables.forEach((Consumer<Table>) table -> {
            table.setIndexes(loadIndexes(table));
        });

        tables.forEach((Consumer<Table>) table -> {
            table.setConstrains(loadConstrains(table));
        });

        // Row data is read last, after every table already has its columns.
        if (withData) {
            tables.forEach((Consumer<Table>) table -> table.setInitialData(loadTableData(table)));
        }

        return Collections.unmodifiableList(tables);
    }

    /**
     * Returns a table's columns placed by ORDINAL_POSITION rather than by the order the rows
     * arrive, so list index i holds ordinal i + 1. The wrapper makes the list read-only.
     */
    public List<Column> listColumns(Table table) throws Exception {
        return Collections.unmodifiableList(DbUtils.withConnection(
                getConnection(),
                "SELECT\n" +
                        "       `COLUMN_NAME` AS `columnName`,\n" +
                        "       `ORDINAL_POSITION` AS `ord`,\n" +
                        "       `COLUMN_DEFAULT` AS `defaultValue`,\n" +
                        "       `IS_NULLABLE` AS `isNullable`,\n" +
                        "       `DATA_TYPE` AS `dataType`,\n" +
                        "       `CHARACTER_SET_NAME` AS `charset`,\n" +
                        "       `COLLATION_NAME` AS `collation`,\n" +
                        "       `COLUMN_TYPE` AS `type`,\n" +
                        "       `EXTRA` AS `extra`,\n" +
                        "       `COLUMN_KEY` AS `key`\n" +
                        "FROM `information_schema`.`COLUMNS`\n" +
                        "WHERE `TABLE_SCHEMA` = ?\n" +
                        "  AND `TABLE_NAME` = ?",
                (pstmt) -> {
                    // Keyed by ordinal, so the columns can be put in order after the scan.
                    Map<Integer, Column> fieldsMap = new HashMap<>();
                    pstmt.setString(1, getDataBaseName());
                    pstmt.setString(2, table.getName());
                    // Tracks the highest ordinal seen; it stays at Integer.MIN_VALUE when the
                    // table has no column rows.
                    int ord_max = Integer.MIN_VALUE;
                    try (ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            // EXTRA can hold several keywords, so auto_increment is detected by
                            // substring; a null EXTRA gives false.
                            String extra = rs.getString("extra");
                            int ord = rs.getInt("ord");
                            fieldsMap.put(ord, new Column(rs.getString("columnName"),
                                    ord,
                                    rs.getString("defaultValue"),
                                    DbUtils.mysqlYesNoToBoolean(rs.getString("isNullable"), false),
                                    DataType.byTypeName(rs.getString("dataType")),
                                    rs.getString("charset"),
                                    rs.getString("collation"),
                                    rs.getString("type"),
                                    StringUtils.containsIgnoreCase(extra, AUTO_INCREMENT),
                                    ColumnKey.byName(rs.getString("key"))
                            ));

                            if (ord > ord_max) {
                                ord_max = ord;
                            }
                        }
                    }

                    // No rows, or only ordinals below 1, yield an empty list instead of an array
                    // of size zero or less.
                    if (ord_max < 1) {
                        return Collections.emptyList();
                    }

                    // For ordinals arriving as 3, 1, 2, ord_max is 3 and the array becomes [col1,
                    // col2, col3]. An ordinal missing from the rows leaves a null at its slot.
                    Column[] result = new Column[ord_max];
                    for (int i = 0; i < ord_max; ++i) {
                        result[i] = fieldsMap.get(i + 1);
                    }

                    return Arrays.asList(result);
                }
        ));
    }

    /**
     * Groups STATISTICS rows, which carry one row per indexed column, into one Index per name. The
     * LinkedHashMap keeps the indexes in first-seen order.
     */
    public Map<String, Index> loadIndexes(Table table) throws Exception {
        return DbUtils.withConnection(
                getConnection(),
                "SELECT\n" +
                        "       `TABLE_NAME` AS `tableName`,\n" +
                        "       `NON_UNIQUE` AS `nonUnique`,\n" +
                        "       `INDEX_NAME` AS `indexName`,\n" +
                        "       `COLUMN_NAME` AS `columnName`\n" +
                        "FROM `information_schema`.`STATISTICS`\n" +
                        "WHERE\n" +
                        "      `TABLE_SCHEMA` = ? AND\n" +
                        "      `TABLE_NAME` = ?",
                (pstmt) -> {
                    Map<String, Index> indexes = new LinkedHashMap<>();
                    pstmt.setString(1, getDataBaseName());
                    pstmt.setString(2, table.getName());
                    try (ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            String indexName = rs.getString("indexName");
                            // NON_UNIQUE is 0 for unique indexes, so 0 maps to true.
                            boolean isUnique = rs.getInt("nonUnique") == 0;
                            // The uniqueness flag is fixed by the first row seen for each index
                            // name; later rows for the same index only append their column.
                            Index index = indexes.computeIfAbsent(
                                    indexName,
                                    (k) -> new Index(k, isUnique)
                            );
                            // The query has no ORDER BY, so the column order within an index
                            // follows the order in which the server returns the rows.
                            index.getColumns().add(rs.getString("columnName"));
                        }
                    }
                    return indexes;
                }
        );
    }

    /**
     * Reads the table's foreign-key columns, joining key-usage rows to their referential
     * constraint to get the target table and column together with the update and delete rules,
     * which ConstrainRule maps from their text.
     */
    public List<Constrain> loadConstrains(Table table) throws Exception {
        return DbUtils.withConnection(
                getConnection(),
                "SELECT\n" +
                        "       k.`TABLE_NAME` AS `tableName`,\n" +
                        "       k.`COLUMN_NAME` AS `columnName`,\n" +
                        "       k.`REFERENCED_TABLE_NAME` AS `referenceTable`,\n" +
                        "       k.`REFERENCED_COLUMN_NAME` AS `referenceColumnName`,\n" +
                        "       c.`UPDATE_RULE` AS `updateRule`,\n" +
                        "       c.`DELETE_RULE` AS `deleteRule`\n" +
                        "FROM `information_schema`.`KEY_COLUMN_USAGE` k\n" +
                        "RIGHT JOIN `information_schema`.`REFERENTIAL_CONSTRAINTS` c\n" +
                        "ON\n" +
                        "    k.`CONSTRAINT_CATALOG` = c.`CONSTRAINT_CATALOG` AND\n" +
                        "    k.`CONSTRAINT_NAME` = c.`CONSTRAINT_NAME` AND\n" +
                        "    k.`CONSTRAINT_SCHEMA` = c.`CONSTRAINT_SCHEMA` AND\n" +
                        "    k.`CONSTRAINT_SCHEMA` = c.`UNIQUE_CONSTRAINT_SCHEMA` AND\n" +
                        "    k.`TABLE_NAME` = c.`TABLE_NAME`\n" +
                        "WHERE\n" +
                        "    k.`CONSTRAINT_SCHEMA` = ? AND\n" +
                        "    k.`TABLE_NAME` = ?",
                (pstmt) -> {
                    List<Constrain> constrains = new ArrayList<>();
                    pstmt.setString(1, getDataBaseName());
                    pstmt.setString(2, table.getName());
                    try (ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            constrains.add(
                                    new Constrain(rs.getString("columnName"),
                                            rs.getString("referenceTable"),
                                            rs.getString("referenceColumnName"),
                                            ConstrainRule.byTextValue(rs.getString("updateRule")),
                                            ConstrainRule.byTextValue(rs.getString("deleteRule"))
                                    )
                            );
                        }
                    }

                    return constrains;
                }
        );
    }

    /**
     * Reads every row of the table into memory as string arrays, with one slot per column. It
     * needs table.getColumns() to be loaded already, and each value is turned into text by its
     * column's DataType.
     */
    public List<String[]> loadTableData(Table table) throws Exception {
        StringBuilder query = new StringBuilder();
        // Each column is selected under an alias equal to its own name, so the DataType getter can
        // read it by that name.
        query.append("SELECT ").append(table.getColumns().stream()
                .map(c -> String.format("`%s` AS `%s`", c.getName(), c.getName()))
                .collect(Collectors.joining(","))
        ).append(" ")
                .append("FROM `").append(table.getName()).append("`");


        return DbUtils.withConnection(
                getConnection(),
                query.toString(),
                (pstmt) -> {
                    List<String[]> result = new ArrayList<>();
                    try (ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            String[] data = new String[table.getColumns().size()];
                            for (Column c : table.getColumns()) {
                                // Ordinals start at 1, so ordinal 1 goes to slot 0. With the
                                // ordinal-ordered list from listColumns, slot i matches column i,
                                // which storeTableData relies on when it binds values.
                                data[c.getOrdinal() - 1] = c.getDataType().get(rs, c.getName());
                            }
                            result.add(data);
                        }
                    }

                    return result;
                }
        );
    }

    /**
     * Runs the object's DDL first and only then, for a table, inserts whatever getInitialData
     * returns, so the table exists before its rows go in.
     */
    public void createDbObject(WithSQLDefinition object) throws Exception {
        DbUtils.exec(getConnection(), object.getSQLDefinition());
        if (object instanceof Table) {
            storeTableData((Table) object);
        }
    }

    public void addColumn(Table table, Column targetColumn, Column after) throws Exception {
        // The ALTER statement comes from the target column, which is given the table and the
        // column it should follow.
        DbUtils.exec(getConnection(), targetColumn.getSQLAlterAddDefinition(after, table));
    }

    /**
     * Inserts the table's initial rows in one JDBC batch with a single prepared statement. Value i
     * of each row is bound to placeholder i + 1 by that column's DataType, so the rows must follow
     * the column order.
     */
    public void storeTableData(Table table) throws Exception {
        final List<Column> columns = table.getColumns();
        final List<String[]> initialData = table.getInitialData();

        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO `").append(table.getName()).append("` (")
                .append(table.getColumns().stream()
                        .map(c -> String.format("`%s`", c.getName()))
                        .collect(Collectors.joining(","))
                ).append(") VALUES (")
                .append(StringUtils.joinWith(",", ArrayUtils.toStringArray(new String[columns.size()], "?")))
                .append(")");

        DbUtils.withConnection(getConnection(), sql.toString(), (pstmt) -> {
            for (String[] row : initialData) {
                for (int i = 0; i < columns.size(); i++) {
                    columns.get(i).getDataType().set(pstmt, i + 1, row[i]);
                }
                pstmt.addBatch();
            }
            pstmt.executeBatch();
        });
    }

    /**
     * Streams a table's rows as SQL INSERT text to output through the given connection, which need
     * not be this context's connection, and returns the number of rows written. Rows are grouped
     * 1000 per INSERT: 2500 rows give statements of 1000, 1000 and 500 rows and a result of 2500.
     * The output is closed on return, because closing the BufferedWriter closes the writer it
     * wraps.
     */
    public long backupTableData(Connection connection, Table table, Writer output) throws Exception {
        // A separate copy fixes the column order used for every row of the dump.
        final List<Column> columns = new ArrayList<>(table.getColumns());

        // read
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(table.getColumns().stream()
                .map(c -> String.format("`%s` AS `%s`", c.getName(), c.getName()))
                .collect(Collectors.joining(","))
        ).append(" ")
                .append("FROM `").append(table.getName()).append("`");

        // write
        StringBuilder insert = new StringBuilder();
        insert.append("INSERT INTO `").append(table.getName()).append("` (")
                .append(table.getColumns().stream()
                        .map(c -> String.format("`%s`", c.getName()))
                        .collect(Collectors.joining(","))
                ).append(") VALUES");

        // A MutableLong is used because the lambda cannot reassign a local variable.
        MutableLong rowsCnt = new MutableLong(0L);

        // The 4 MiB buffer collects the many small writes before they reach output.
        try (BufferedWriter writer = new BufferedWriter(output, 4 * 1024 * 1024)) {
            List<String> buff = new ArrayList<>(1000);
            DbUtils.withConnection(
                    connection,
                    query.toString(),
                    (pstmt) -> {
                        try (ResultSet rs = pstmt.executeQuery()) {
                            while (rs.next()) {
                                List<String> data = new ArrayList<>(columns.size());
                                for (int i = 0; i < columns.size(); ++i) {
                                    Column c = columns.get(i);
                                    // Each value is taken in its dump form from the column's
                                    // DataType, and a row's values are joined with commas into one
                                    // tuple body.
                                    data.add(c.getDataType().getForDump(rs, c.getName()));
                                }
                                buff.add(StringUtils.join(data, ","));

                                // When 1000 tuples are buffered they are written as one INSERT and
                                // counted. Clearing the buffer afterwards is required, or the same
                                // rows would be written again.
                                if (buff.size() >= 1000) {
                                    rowsCnt.add(flushDataDump(writer, insert.toString(), buff));
                                    buff.clear();
                                }
                            }
                        }
                    }
            );

            // Flushes the remaining tuples after the query ends. After an exact multiple of 1000
            // rows the buffer is empty and nothing more is written.
            return rowsCnt.addAndGet(flushDataDump(writer, insert.toString(), buff));
        }
    }

    /**
     * Loads a routine's parameters by schema and routine name, ordered by ORDINAL_POSITION so the
     * list matches the declared argument order.
     */
    private List<Routine.RoutineParameter> loadRoutineParameters(Routine routine) throws Exception {
        return DbUtils.withConnection(
                getConnection(),
                "SELECT\n" +
                        "       `PARAMETER_NAME` AS `name`,\n" +
                        "       `PARAMETER_MODE` AS `mode`,\n" +
                        "       `DTD_IDENTIFIER` AS `type`\n" +
                        "FROM\n" +
                        "    `information_schema`.`PARAMETERS`\n" +
                        "WHERE\n" +
                        "    `SPECIFIC_SCHEMA` = ? AND\n" +
                        "    `SPECIFIC_NAME` = ?\n" +
                        "ORDER BY `ORDINAL_POSITION` ASC",
                (pstmt) -> {
                    pstmt.setString(1, getDataBaseName());
                    pstmt.setString(2, routine.getName());
                    List<Routine.RoutineParameter> parameters = new ArrayList<>();
                    try (ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            parameters.add(new Routine.RoutineParameter(
                                    rs.getString("name"),
                                    rs.getString("mode"),
                                    rs.getString("type")
                            ));
                        }
                    }
                    return parameters;
                });
    }

    /**
     * Loads the schema's SQL-bodied routines, then issues one parameter query per routine and
     * attaches the result. The Function cast lets the lambda call loadRoutineParameters, which
     * declares throws Exception, and setParameters returns the routine so map keeps it.
     */
    public List<Routine> loadRoutines() throws Exception {
        return DbUtils.withConnection(
                getConnection(),
                "SELECT\n" +
                        "       `ROUTINE_NAME` AS `routineName`,\n" +
                        "       `ROUTINE_TYPE` AS `routineType`,\n" +
                        "       `ROUTINE_DEFINITION` AS `definition`,\n" +
                        "       `IS_DETERMINISTIC` AS `isDeterministic`,\n" +
                        "       `SECURITY_TYPE` AS `securityType`," +
                        "       `ROUTINE_COMMENT` AS `comment`\n" +
                        "FROM `information_schema`.`ROUTINES`\n" +
                        "WHERE\n" +
                        "    `ROUTINE_SCHEMA` = ? AND\n" +
                        "    `ROUTINE_BODY` = 'SQL'",
                (pstmt) -> {
                    List<Routine> result = new ArrayList<>();
                    pstmt.setString(1, getDataBaseName());
                    try (ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            result.add(new Routine(
                                    rs.getString("routineName"),
                                    rs.getString("routineType"),
                                    rs.getString("definition"),
                                    DbUtils.mysqlYesNoToBoolean(rs.getString("isDeterministic"), false),
                                    rs.getString("securityType"),
                                    rs.getString("comment")
                            ));
                        }
                    }
                    return result;
                }
        ).stream()
                .map((Function<Routine, Routine>) v -> v.setParameters(loadRoutineParameters(v)))
                .collect(Collectors.toList());
    }

    /**
     * Lists the same routines as loadRoutines by name only, with no parameter queries.
     */
    public List<String> listRoutineNames() throws Exception {
        return DbUtils.withConnection(
                getConnection(),
                "SELECT\n" +
                        "       `ROUTINE_NAME` AS `routineName`\n" +
                        "FROM `information_schema`.`ROUTINES`\n" +
                        "WHERE\n" +
                        "    `ROUTINE_SCHEMA` = ? AND\n" +
                        "    `ROUTINE_BODY` = 'SQL'",
                (pstmt) -> {
                    List<String> routines = new ArrayList<>();
                    pstmt.setString(1, getDataBaseName());
                    try (ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            routines.add(rs.getString("routineName"));
                        }
                    }
                    return routines;
                }
        );
    }
}
