/*
 * Static JDBC helpers for loading the MySQL driver, opening a connection bound to one database,
 * running statements that close automatically, and reading MySQL-style yes/no values.
 */
package com.eltefen.dbmsstruct;

import com.eltefen.dbmsstruct.model.unchecked.Consumer;
import com.eltefen.dbmsstruct.model.unchecked.Function;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.apache.commons.lang3.StringUtils;

public class DbUtils {
    static {
        try {
            // Loads the driver class once, when DbUtils is first used; a failure here surfaces as
            // an initialisation error for the class.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void exec(Connection connection, String query) throws Exception {
        try (final Statement statement = connection.createStatement();) {
            statement.execute(query);
        }
    }

    /**
     * The statement is closed once the callback returns, so the callback must finish all use of
     * it, including any result sets, before returning.
     */
    public static <R> R withConnection(Connection connection, String query, Function<PreparedStatement, R> function) throws Exception {
        try (final PreparedStatement preparedStatement = connection.prepareStatement(query);) {
            return function.apply(preparedStatement);
        }
    }

    public static void withConnection(Connection connection, String query, Consumer<PreparedStatement> consumer) throws Exception {
        try (final PreparedStatement preparedStatement = connection.prepareStatement(query);) {
            consumer.accept(preparedStatement);
        }
    }

    /**
     * Matching is case-insensitive and digit strings count as numbers, so "2" gives true and "00"
     * gives false, while null or other text returns defaultValue. Digit strings beyond int range
     * make parseInt throw.
     */
    public static boolean mysqlYesNoToBoolean(String yesNo, boolean defaultValue) {
        if ("YES".equalsIgnoreCase(yesNo) || "true".equalsIgnoreCase(yesNo) || "on".equalsIgnoreCase(yesNo)
                || StringUtils.isNumeric(yesNo) && Integer.parseInt(yesNo) != 0) {
            return true;
        } else if ("NO".equalsIgnoreCase(yesNo) || "false".equalsIgnoreCase(yesNo) || "off".equalsIgnoreCase(yesNo)
                || StringUtils.isNumeric(yesNo) && Integer.parseInt(yesNo) == 0) {
            return false;
        }
        return defaultValue;
    }

    public static Connection getConnection(String url, String db, String user, String password) throws Exception {
        final Connection connection = DriverManager.getConnection(url, user, password);
        try {
            // If selecting the database fails, the connection is closed before the error is
            // rethrown, so callers get either a connection already using db or an exception, never
            // an open leftover.
            exec(connection, String.format("USE `%s`", db));
        } catch (Exception error) {
            connection.close();
            throw error;
        }
        return connection;
    }
}
