package com.eltefen.dbmsstruct.model;

import com.eltefen.dbmsstruct.DbUtils;
import com.eltefen.dbmsstruct.TestDb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DBMSStructureSynchronizerTest {

    private static final String TABLES = "SELECT `TABLE_NAME` FROM `information_schema`.`TABLES` WHERE `TABLE_SCHEMA` = DATABASE() ORDER BY 1";
    private static final String ROUTINES = "SELECT `ROUTINE_NAME` FROM `information_schema`.`ROUTINES` WHERE `ROUTINE_SCHEMA` = DATABASE() ORDER BY 1";

    private static List<String> columns(Connection connection, String table) throws Exception {
        return TestDb.rows(connection, "SELECT `COLUMN_NAME` FROM `information_schema`.`COLUMNS` "
                + "WHERE `TABLE_SCHEMA` = DATABASE() AND `TABLE_NAME` = '" + table + "' ORDER BY `ORDINAL_POSITION`");
    }

    /**
     * Stores the version in a field, as a caller's subclass stores it in its database.
     */
    private static class VersionedSynchronizer extends DBMSStructureSynchronizer {
        private String storedVersion;

        VersionedSynchronizer(Connection connection, String dataBaseName, String storedVersion) {
            super(connection, dataBaseName, TestDb.reference());
            this.storedVersion = storedVersion;
        }

        @Override
        protected String tryGetDBVersion(List<String> tags) {
            return storedVersion;
        }

        @Override
        protected void trySetDBVersion(List<String> tags, String referenceStructureDBVersion) {
            storedVersion = referenceStructureDBVersion;
        }
    }

    @Test
    public void createsTablesRowsAndRoutinesOnEmptyDatabase() throws Exception {
        try (Connection connection = TestDb.fresh("dbmsstruct_sync")) {
            final DBMSStructureSynchronizer synchronizer = new DBMSStructureSynchronizer(connection, "dbmsstruct_sync", TestDb.reference());
            synchronizer.synchronize();
            assertEquals(Arrays.asList("owner", "pet"), synchronizer.getStructTableNames());
            assertTrue(synchronizer.getDBVariables().containsKey("version"));
            assertEquals(Arrays.asList("owner", "pet"), TestDb.rows(connection, TABLES));
            assertEquals(Arrays.asList("1|O'Neil|A-1|00FF0A|1.5|3", "2|Bob|NULL|NULL|NULL|NULL"),
                    TestDb.rows(connection, "SELECT `id`, `name`, `code`, HEX(`photo`), `score`, `visits` FROM `owner` ORDER BY `id`"));
            assertEquals(Arrays.asList("1|1|Rex", "2|1|Tom"), TestDb.rows(connection, "SELECT * FROM `pet` ORDER BY `id`"));
            assertEquals(Arrays.asList("owner"), TestDb.rows(connection, "SELECT `REFERENCED_TABLE_NAME` FROM `information_schema`.`KEY_COLUMN_USAGE` "
                    + "WHERE `TABLE_SCHEMA` = DATABASE() AND `TABLE_NAME` = 'pet' AND `REFERENCED_TABLE_NAME` IS NOT NULL"));
            DbUtils.exec(connection, "CALL `count_pets`(1, @count)");
            assertEquals(Arrays.asList("2"), TestDb.rows(connection, "SELECT @count"));
            assertEquals(Arrays.asList("pet: Tom"), TestDb.rows(connection, "SELECT `pet_label`(2, 'pet: ')"));
        }
    }
}
