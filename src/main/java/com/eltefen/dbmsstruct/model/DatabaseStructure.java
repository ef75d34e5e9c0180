package com.eltefen.dbmsstruct.model;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The reference form of a database: its tables and routines, and dbVersion, a digest of both.
 */
public class DatabaseStructure {

    private final List<Table> tables;
    private final List<Routine> routines;
    /**
     * Null until calcDbVersion runs.
     */
    private String dbVersion;

    /**
     * The lists are copied, so the structure's own lists can be sorted in place.
     */
    public DatabaseStructure(List<Table> tables, List<Routine> routines) {
        this.tables = new ArrayList<>(tables);
        this.routines = new ArrayList<>(routines);
    }

    public List<Table> getTables() {
        return tables;
    }

    public List<Routine> getRoutines() {
        return routines;
    }

    public String getDbVersion() {
        return dbVersion;
    }

    /**
     * Sets dbVersion to the hex SHA-256 digest of the tables and routines as JSON, so the same
     * structure always gives the same version and any change another.
     */
    public void calcDbVersion() throws Exception {
        final Gson gson = new Gson();
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // Tables are hashed before routines, and list order counts: the same items in another
        // order give another version.
        digest.update(gson.toJson(getTables()).getBytes(StandardCharsets.UTF_8));
        digest.update(gson.toJson(getRoutines()).getBytes(StandardCharsets.UTF_8));
        final StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte gives two lowercase hex digits, so the 32-byte digest gives the 64
            // characters the tests match.
            hex.append(String.format("%02x", b));
        }
        dbVersion = hex.toString();
    }
}
