/*
 * Checks that NULL cells and a wide decimal value keep their form through three paths: structure
 * synchronization into a fresh database, the application's JSON export read back with Gson, and a
 * SQL dump replayed into a second fresh database. Both databases come from TestDb and are closed
 * by try-with-resources.
 */
package com.eltefen.dbmsstruct.model;

import com.eltefen.dbmsstruct.DbUtils;
import com.eltefen.dbmsstruct.TestDb;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DataTypeTest {

    @Test
    public void nullsAndDecimalsSurviveSynchronizeAppAndDump() throws Exception {
        final File out = File.createTempFile("dbmsstruct", ".json");
        final ByteArrayOutputStream dump = new ByteArrayOutputStream();
        final String nulls = "SELECT `code`, `photo`, `score`, `visits`, `balance` FROM `owner` WHERE `id` = 2";
        try (Connection connection = TestDb.fresh("dbmsstruct_null");
             Connection copy = TestDb.fresh("dbmsstruct_null_copy")) {
            final DBMSStructureSynchronizer synchronizer = new DBMSStructureSynchronizer(connection, "dbmsstruct_null", TestDb.reference());
            synchronizer.synchronize();
            // Row id 2 must read as five NULL columns, joined by pipes as the expected string
            // shows.
            assertEquals(Arrays.asList("NULL|NULL|NULL|NULL|NULL"), TestDb.rows(connection, nulls));

            TestDb.runApp("dbmsstruct_null", "-o", out.getPath());
            try (Reader reader = new FileReader(out)) {
                final Table owner = new Gson().fromJson(reader, DatabaseStructure.class).getTables().stream()
                        .filter(table -> "owner".equals(table.getName())).findFirst().get();
                // The second initial-data row is id 2; its empty columns must stay Java null, not
                // the text NULL.
                assertArrayEquals(new String[]{"2", "Bob", null, null, null, null, null}, owner.getInitialData().get(1));
                // Index 6 of the first row must keep all 30 digits as a string, which a double
                // could not hold.
                assertEquals("12345678901234567890.1234567890", owner.getInitialData().get(0)[6]);
            }

            synchronizer.dump("owner", dump);
            // The copy needs an owner table with the same definition before the dumped SQL text
            // runs against it.
            DbUtils.exec(copy, "CREATE TABLE `owner` LIKE `dbmsstruct_null`.`owner`");
            DbUtils.exec(copy, dump.toString("UTF-8"));
            assertEquals(Arrays.asList("NULL|NULL|NULL|NULL|NULL"), TestDb.rows(copy, nulls));
        }
    }
}
