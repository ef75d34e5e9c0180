package com.eltefen.dbmsstruct.model;

import java.sql.Connection;

/**
 * The connection and the name of the database that every query of a subclass is scoped to.
 */
public class DatabaseContext {
    /**
     * Both fields are final, and the context never opens or closes the connection.
     */
    private final Connection connection;
    private final String dataBaseName;

    public DatabaseContext(Connection connection, String dataBaseName) {
        this.connection = connection;
        this.dataBaseName = dataBaseName;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDataBaseName() {
        return dataBaseName;
    }
}
