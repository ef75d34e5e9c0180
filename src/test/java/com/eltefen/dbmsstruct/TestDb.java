package com.eltefen.dbmsstruct;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The test server (from DBMS_TEST_URL, DBMS_TEST_USER and DBMS_TEST_PASSWORD, defaults as .ci/run
 * sets it up), fresh databases on it, and the fixture database that App dumps.
 */
public final class TestDb {
    /**
     * The URL names no database, so fresh can drop and create one through it.
     */
    public static final String URL = StringUtils.defaultIfBlank(System.getenv("DBMS_TEST_URL"), "jdbc:mysql://localhost:3306/?useSSL=false");
    public static final String USER = StringUtils.defaultIfBlank(System.getenv("DBMS_TEST_USER"), "dbmsstruct");
    public static final String PASSWORD = StringUtils.defaultIfBlank(System.getenv("DBMS_TEST_PASSWORD"), "dbmsstruct");

    /**
     * Order matters: owner is created before pet, whose foreign key names it. Owner ids come from
     * AUTO_INCREMENT as 1 and 2, so pet's owner_id 1 points at the first owner.
     */
    private static final String[] FIXTURE = {
            "CREATE TABLE `owner` (`id` int NOT NULL AUTO_INCREMENT, `name` varchar(50) NOT NULL, "
                    + "`code` varchar(20) NOT NULL, `photo` varbinary(16) NOT NULL, `score` double NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (`id`), UNIQUE KEY `uq_code` (`code`)) COMMENT='owners #core'",
            "CREATE TABLE `pet` (`id` int NOT NULL, `owner_id` int NOT NULL, `nickname` text NOT NULL, PRIMARY KEY (`id`), "
                    + "CONSTRAINT `fk_owner` FOREIGN KEY (`owner_id`) REFERENCES `owner` (`id`) ON DELETE CASCADE) COMMENT='#pets'",
            "INSERT INTO `owner` (`name`, `code`, `photo`, `score`) VALUES "
                    + "('O''Neil \\\\ \"Jr\"', 'A-1', UNHEX('00FF0A27'), 1.5), ('Bob', 'B-2', UNHEX(''), 2)",
            "INSERT INTO `pet` VALUES (1, 1, 'Rex'), (2, 1, 'Tom')",
            "CREATE PROCEDURE `count_pets`(IN `p_owner` int, OUT `p_count` int) COMMENT '#core' "
                    + "BEGIN SELECT COUNT(*) INTO p_count FROM pet WHERE owner_id = p_owner; END",
            "CREATE FUNCTION `pet_label`(`p_id` int, `p_prefix` varchar(10)) RETURNS varchar(40) DETERMINISTIC COMMENT '#pets' "
                    + "BEGIN RETURN (SELECT CONCAT(p_prefix, nickname) FROM pet WHERE id = p_id); END"
    };

    private TestDb() {
    }

    /**
     * Drops and creates the database, and connects to it.
     */
    public static Connection fresh(String database) throws Exception {
        // This connection only drops and creates the database. It is closed before the returned
        // one opens on the new database.
        try (Connection connection = DriverManager.getConnection(URL, USER, PASSWORD)) {
            DbUtils.exec(connection, "DROP DATABASE IF EXISTS `" + database + "`");
            DbUtils.exec(connection, "CREATE DATABASE `" + database + "`");
        }
        // The caller owns and closes the returned connection.
        return DbUtils.getConnection(URL, database, USER, PASSWORD);
    }

    /**
     * A fresh database holding two tables (a foreign key, a unique key, a varbinary column, rows)
     * and a procedure and a function.
     */
    public static Connection fixture(String database) throws Exception {
        final Connection connection = fresh(database);
        // Each statement is run on its own, in array order.
        for (String statement : FIXTURE) {
            DbUtils.exec(connection, statement);
        }
        return connection;
    }

    public static InputStream reference() {
        // Null when the resource is not on the test class path.
        return TestDb.class.getResourceAsStream("/reference.json");
    }

    /**
     * Each row of the query's result as its values joined by '|', SQL NULL as NULL.
     */
    public static List<String> rows(Connection connection, String query) throws Exception {
        final List<String> rows = new ArrayList<>();
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(query)) {
            while (rs.next()) {
                final List<String> values = new ArrayList<>();
                // Columns are counted from 1, as in JDBC.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    // A text value "NULL" and an SQL NULL look the same in the result.
                    values.add(Objects.toString(rs.getString(i), "NULL"));
                }
                rows.add(StringUtils.join(values, "|"));
            }
        }
        return rows;
    }

    /**
     * Runs App on the test server's database with the extra arguments, and returns what it printed.
     */
    public static String runApp(String database, String... args) throws Exception {
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        final PrintStream stdout = System.out;
        // System.out is global, so anything else printed meanwhile is captured too. Autoflush
        // sends each println through.
        System.setOut(new PrintStream(printed, true));
        try {
            // The connection arguments come first, and the extra arguments follow them.
            App.main(ArrayUtils.addAll(new String[]{"-uri", URL, "-db", database, "-u", USER, "-p", PASSWORD}, args));
        } finally {
            // Restored in finally, so a failing App does not leave output captured.
            System.setOut(stdout);
        }
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }
}
