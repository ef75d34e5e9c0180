/*
 * Runs DBMSStructureSynchronizer against databases that TestDb drops and recreates on the test
 * server, each test under its own name so runs never share state. The reference is mostly the
 * classpath's reference.json. A few tests instead use a JSON written by App, a structure fetched
 * by DatabaseInfo, or an inline string. The tests cover a full build on an empty database, and
 * columns added in order without altering what exists. They also cover filtering by tag, skipping
 * through the version hooks, dumping rows, quoting of defaults and comments, and failure. Checks
 * read information_schema and the data back through TestDb.rows.
 */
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
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DBMSStructureSynchronizerTest {

    /**
     * DATABASE() is the schema the connection was opened on; ORDER BY 1 makes the lists directly
     * comparable.
     */
    private static final String TABLES = "SELECT `TABLE_NAME` FROM `information_schema`.`TABLES` WHERE `TABLE_SCHEMA` = DATABASE() ORDER BY 1";
    private static final String ROUTINES = "SELECT `ROUTINE_NAME` FROM `information_schema`.`ROUTINES` WHERE `ROUTINE_SCHEMA` = DATABASE() ORDER BY 1";

    /**
     * Column names in ordinal order, used to see where added columns landed.
     */
    private static List<String> columns(Connection connection, String table) throws Exception {
        return TestDb.rows(connection, "SELECT `COLUMN_NAME` FROM `information_schema`.`COLUMNS` "
                + "WHERE `TABLE_SCHEMA` = DATABASE() AND `TABLE_NAME` = '" + table + "' ORDER BY `ORDINAL_POSITION`");
    }

    /**
     * Stores the version in a field, as a caller's subclass stores it in its database.
     */
    private static class VersionedSynchronizer extends DBMSStructureSynchronizer {
        /**
         * Not final: trySetDBVersion overwrites it, and tests read it after synchronize.
         */
        private String storedVersion;

        VersionedSynchronizer(Connection connection, String dataBaseName, String storedVersion) {
            // Each instance opens its own stream on reference.json, since a stream can be read
            // only once.
            super(connection, dataBaseName, TestDb.reference());
            this.storedVersion = storedVersion;
        }

        /**
         * Ignores the tags, so one stored version covers any tag set here.
         */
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
        // Fresh database: no tables and no routines before the run.
        try (Connection connection = TestDb.fresh("dbmsstruct_sync")) {
            final DBMSStructureSynchronizer synchronizer = new DBMSStructureSynchronizer(connection, "dbmsstruct_sync", TestDb.reference());
            // No tags means every table and routine in the reference.
            synchronizer.synchronize();
            assertEquals(Arrays.asList("owner", "pet"), synchronizer.getStructTableNames());
            assertTrue(synchronizer.getDBVariables().containsKey("version"));
            assertEquals(Arrays.asList("owner", "pet"), TestDb.rows(connection, TABLES));
            // The expected values are whatever reference.json holds: seven owner columns, two more
            // than the fixture has, with the long balance coming back unrounded and NULL where row
            // 2 sets nothing.
            assertEquals(Arrays.asList("1|O'Neil|A-1|00FF0A|1.5|3|12345678901234567890.1234567890", "2|Bob|NULL|NULL|NULL|NULL|NULL"),
                    TestDb.rows(connection, "SELECT `id`, `name`, `code`, HEX(`photo`), `score`, `visits`, `balance` FROM `owner` ORDER BY `id`"));
            assertEquals(Arrays.asList("1|1|Rex", "2|1|Tom"), TestDb.rows(connection, "SELECT * FROM `pet` ORDER BY `id`"));
            // The foreign key from pet to owner could only be made with owner present, as the
            // failure test shows for pet alone.
            assertEquals(Arrays.asList("owner"), TestDb.rows(connection, "SELECT `REFERENCED_TABLE_NAME` FROM `information_schema`.`KEY_COLUMN_USAGE` "
                    + "WHERE `TABLE_SCHEMA` = DATABASE() AND `TABLE_NAME` = 'pet' AND `REFERENCED_TABLE_NAME` IS NOT NULL"));
            // Calling both routines shows that their bodies were created, not only their names.
            DbUtils.exec(connection, "CALL `count_pets`(1, @count)");
            assertEquals(Arrays.asList("2"), TestDb.rows(connection, "SELECT @count"));
            assertEquals(Arrays.asList("pet: Tom"), TestDb.rows(connection, "SELECT `pet_label`(2, 'pet: ')"));
        }
    }

    @Test
    public void addsMissingColumnsInReferenceOrderAndKeepsWhatExists() throws Exception {
        try (Connection connection = TestDb.fresh("dbmsstruct_columns")) {
            // The existing objects differ from the reference: owner lacks five columns, pet has
            // only nickname with another type, and pet_label has another signature and body.
            DbUtils.exec(connection, "CREATE TABLE `owner` (`id` int NOT NULL AUTO_INCREMENT PRIMARY KEY, `photo` varbinary(16))");
            DbUtils.exec(connection, "CREATE TABLE `pet` (`nickname` varchar(99) NOT NULL)");
            DbUtils.exec(connection, "CREATE FUNCTION `pet_label`(`p_id` int) RETURNS int DETERMINISTIC RETURN 7");
            new DBMSStructureSynchronizer(connection, "dbmsstruct_columns", TestDb.reference()).synchronize();
            // Missing columns go in at their reference positions, around the existing id and
            // photo, rather than at the end.
            assertEquals(Arrays.asList("id", "name", "code", "photo", "score", "visits", "balance"), columns(connection, "owner"));
            assertEquals(Arrays.asList("id", "owner_id", "nickname"), columns(connection, "pet"));
            // The existing nickname keeps varchar(99): columns that already exist are not altered.
            assertEquals(Arrays.asList("varchar(99)"), TestDb.rows(connection, "SELECT `COLUMN_TYPE` FROM `information_schema`.`COLUMNS` "
                    + "WHERE `TABLE_SCHEMA` = DATABASE() AND `COLUMN_NAME` = 'nickname'"));
            // No reference rows are inserted into a table that already existed.
            assertEquals(Collections.emptyList(), TestDb.rows(connection, "SELECT * FROM `owner`"));
            // pet_label keeps its own body and returns 7, while count_pets, which was missing, is
            // now there.
            assertEquals(Arrays.asList("7"), TestDb.rows(connection, "SELECT `pet_label`(1)"));
            assertEquals(Arrays.asList("count_pets", "pet_label"), TestDb.rows(connection, ROUTINES));
        }
    }

    @Test
    public void createsOnlyTaggedTablesAndRoutines() throws Exception {
        try (Connection connection = TestDb.fresh("dbmsstruct_tags")) {
            // With tag core, only owner and count_pets come out; every table and routine without
            // that tag is skipped.
            new DBMSStructureSynchronizer(connection, "dbmsstruct_tags", TestDb.reference()).synchronize("core");
            assertEquals(Arrays.asList("owner"), TestDb.rows(connection, TABLES));
            assertEquals(Arrays.asList("count_pets"), TestDb.rows(connection, ROUTINES));
        }
    }

    @Test
    public void skipsWhenStoredVersionMatchesAndStoresReferenceVersion() throws Exception {
        try (Connection connection = TestDb.fresh("dbmsstruct_version")) {
            // The stored "reference-1" equals the reference's version, so synchronize creates
            // nothing.
            final VersionedSynchronizer current = new VersionedSynchronizer(connection, "dbmsstruct_version", "reference-1");
            current.synchronize();
            assertEquals(Collections.emptyList(), TestDb.rows(connection, TABLES));
            // A different stored version runs the full sync, and the hook then stores the
            // reference's version.
            final VersionedSynchronizer outdated = new VersionedSynchronizer(connection, "dbmsstruct_version", "old");
            outdated.synchronize();
            assertEquals(Arrays.asList("owner", "pet"), TestDb.rows(connection, TABLES));
            assertEquals("reference-1", outdated.storedVersion);
        }
    }

    @Test
    public void synchronizesReferenceWrittenByAppWithoutData() throws Exception {
        final File out = File.createTempFile("dbmsstruct", ".json");
        // source must stay open while App dumps it. The stream opens on the still-empty temp file
        // and is read only when the synchronizer is built, after App has written the file.
        try (Connection source = TestDb.fixture("dbmsstruct_nodata_source");
             Connection connection = TestDb.fresh("dbmsstruct_nodata");
             FileInputStream reference = new FileInputStream(out)) {
            // -nodata leaves the rows out of the reference.
            TestDb.runApp("dbmsstruct_nodata_source", "-nodata", "-o", out.getPath());
            new DBMSStructureSynchronizer(connection, "dbmsstruct_nodata", reference).synchronize();
            assertEquals(Arrays.asList("owner", "pet"), TestDb.rows(connection, TABLES));
            // Both tables are created but stay empty.
            assertEquals(Arrays.asList("0|0"), TestDb.rows(connection, "SELECT (SELECT COUNT(*) FROM `owner`), (SELECT COUNT(*) FROM `pet`)"));
            assertEquals(Arrays.asList("count_pets", "pet_label"), TestDb.rows(connection, ROUTINES));
        }
    }

    @Test
    public void synchronizesStructureFetchedFromAnotherDatabase() throws Exception {
        try (Connection source = TestDb.fixture("dbmsstruct_fetch_source");
             Connection connection = TestDb.fresh("dbmsstruct_fetch")) {
            // The structure comes straight from the source through DatabaseInfo, with no JSON in
            // between; the checks below show that its rows come along.
            final DatabaseStructure structure = new DatabaseInfo(source, "dbmsstruct_fetch_source").fetchStructure();
            new DBMSStructureSynchronizer(connection, "dbmsstruct_fetch", structure).synchronize();
            final String owners = "SELECT `id`, `name`, `code`, HEX(`photo`), `score` FROM `owner` ORDER BY `id`";
            // The same query on both sides; HEX makes the binary photo comparable as text.
            assertEquals(TestDb.rows(source, owners), TestDb.rows(connection, owners));
            assertEquals(Arrays.asList("Tom"), TestDb.rows(connection, "SELECT `nickname` FROM `pet` WHERE `id` = 2"));
            assertEquals(Arrays.asList("count_pets", "pet_label"), TestDb.rows(connection, ROUTINES));
        }
    }

    @Test
    public void dumpRecreatesRowsOnEmptyCopy() throws Exception {
        final ByteArrayOutputStream dump = new ByteArrayOutputStream();
        try (Connection source = TestDb.fixture("dbmsstruct_dump_source");
             Connection copy = TestDb.fresh("dbmsstruct_dump")) {
            // dump writes owner's rows to the stream and returns how many it wrote: the fixture's
            // 2.
            assertEquals(2, new DBMSStructureSynchronizer(source, "dbmsstruct_dump_source", TestDb.reference()).dump("owner", dump));
            // The copy gets owner's exact definition from the source schema, so the dumped rows
            // fit it.
            DbUtils.exec(copy, "CREATE TABLE `owner` LIKE `dbmsstruct_dump_source`.`owner`");
            DbUtils.exec(copy, dump.toString("UTF-8"));
            final String owners = "SELECT `id`, `name`, `code`, HEX(`photo`), `score` FROM `owner` ORDER BY `id`";
            assertEquals(TestDb.rows(source, owners), TestDb.rows(copy, owners));
        }
    }

    @Test
    public void quotesDefaultsAndCommentsAndWritesCurrentTimeDefaultBare() throws Exception {
        try (Connection connection = TestDb.fresh("dbmsstruct_defaults")) {
            // Inline reference: a comment with a quote, a default with a quote and a trailing
            // backslash, and CURRENT_TIMESTAMP as a default.
            new DBMSStructureSynchronizer(connection, "dbmsstruct_defaults", "{\"tables\": [{\"name\": \"note\", \"comment\": \"Jo's notes\", "
                    + "\"indexes\": {}, \"constrains\": [], \"initialData\": [], \"columns\": [{\"name\": \"id\", \"ordinal\": 1, \"type\": \"int\"}, "
                    + "{\"name\": \"text\", \"ordinal\": 2, \"defaultValue\": \"it's C:\\\\\", \"isNullable\": true, \"type\": \"varchar(20)\"}, "
                    + "{\"name\": \"created\", \"ordinal\": 3, \"defaultValue\": \"CURRENT_TIMESTAMP\", \"type\": \"timestamp\"}]}], \"routines\": []}").synchronize();
            DbUtils.exec(connection, "INSERT INTO `note` (`id`) VALUES (1)");
            // text got its default exactly as written. created compares as 1 only if
            // CURRENT_TIMESTAMP went in as the function, since a quoted literal is not a time.
            assertEquals(Arrays.asList("it's C:\\|1"), TestDb.rows(connection, "SELECT `text`, `created` > NOW() - INTERVAL 1 DAY FROM `note`"));
            // The table comment keeps its quote intact.
            assertEquals(Arrays.asList("Jo's notes"), TestDb.rows(connection, "SELECT `TABLE_COMMENT` FROM `information_schema`.`TABLES` WHERE `TABLE_SCHEMA` = DATABASE()"));
        }
    }

    @Test
    public void badReferenceFailsAndFailedSynchronizeIsLoggedAndThrown() throws Exception {
        try (Connection connection = TestDb.fresh("dbmsstruct_failure")) {
            try {
                // Not JSON: building the synchronizer already throws.
                new DBMSStructureSynchronizer(connection, "dbmsstruct_failure", "not json");
                fail("a reference that is not JSON was taken");
            } catch (RuntimeException expected) {
                // the constructor fails
            }
            // The failure is logged to System.err, which is captured here and restored in the
            // finally block.
            final ByteArrayOutputStream logged = new ByteArrayOutputStream();
            final PrintStream stderr = System.err;
            System.setErr(new PrintStream(logged, true));
            final VersionedSynchronizer synchronizer = new VersionedSynchronizer(connection, "dbmsstruct_failure", "old");
            try {
                // pet alone: its foreign key names owner, which is not there
                synchronizer.synchronize("pets");
                fail("a failed synchronize returned normally");
            } catch (IllegalStateException expected) {
                // the caller learns that the structure is incomplete
            } finally {
                System.setErr(stderr);
            }
            // The captured log carries the "DBMS structure error" message.
            assertTrue(logged.toString("UTF-8"), logged.toString("UTF-8").contains("DBMS structure error"));
            // A failed run leaves the stored version at "old", so the next run tries again.
            assertEquals("old", synchronizer.storedVersion);
            // No routine is created after the table failure.
            assertEquals(Collections.emptyList(), TestDb.rows(connection, ROUTINES));
        }
    }
}
