/*
 * Runs App end to end against a fixture database on the test server and checks both what it prints
 * and the JSON it writes. The first test writes to a file with -o and digs into the JSON by
 * element name: column types, index flags, rows as text, foreign keys, routine parameters and the
 * version digest. The second test prints to stdout with rows turned off and stray arguments, and
 * parses the JSON that follows the warnings. Each test uses its own database name, so the tests
 * never share a fixture.
 */
package com.eltefen.dbmsstruct;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.sql.Connection;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AppTest {

    /**
     * Returns the first object whose "name" equals the given name. Instead of returning null it
     * throws AssertionError, so a missing entry fails the test with the whole list in the message.
     */
    static JsonObject byName(JsonElement list, String name) {
        for (JsonElement element : list.getAsJsonArray()) {
            if (name.equals(element.getAsJsonObject().get("name").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError(name + " not found in " + list);
    }

    @Test
    public void dumpsTablesRoutinesAndRowsToFile() throws Exception {
        // Only reserves a path; App is told to write its JSON there with -o.
        final File out = File.createTempFile("dbmsstruct", ".json");
        // The fixture connection stays open only while App runs; the JSON is read after it is
        // closed.
        try (Connection connection = TestDb.fixture("dbmsstruct_app")) {
            final String printed = TestDb.runApp("dbmsstruct_app", "-o", out.getPath());
            // The leading newline checks that each label starts a line of its own.
            assertTrue(printed, printed.contains("\nDBMS: "));
            assertTrue(printed, printed.contains("\nCharset/collation: utf8"));
            // The counts come from the fixture: 2 tables, 5 + 3 = 8 columns and 2 routines, with
            // the path echoed at the very end of the output.
            assertTrue(printed, printed.endsWith("Dumped 2 table(s), 8 column(s), 4 index(s), 2 routine(s) into '" + out.getPath() + "'.\n"));
        }
        final JsonObject json;
        try (Reader reader = new FileReader(out)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        final JsonObject owner = byName(json.get("tables"), "owner");
        assertEquals("VARBINARY", byName(owner.get("columns"), "photo").get("dataType").getAsString());
        assertTrue(owner.getAsJsonObject("indexes").getAsJsonObject("uq_code").get("isUnique").getAsBoolean());
        // Every value is text. Integer 1 becomes "1", double 2 becomes "2.0", the empty binary
        // becomes "", and the name's quote, backslash and double quotes come back as they were
        // inserted.
        assertEquals(JsonParser.parseString("[[\"1\", \"O'Neil \\\\ \\\"Jr\\\"\", \"A-1\", \"AP8KJw==\", \"1.5\"], [\"2\", \"Bob\", \"B-2\", \"\", \"2.0\"]]"),
                owner.get("initialData"));
        // Equality is on the whole array, so the entry has exactly these five keys. The fixture's
        // constraint name fk_owner appears nowhere, and ON UPDATE, which the fixture never sets,
        // reads back as RESTRICT.
        assertEquals(JsonParser.parseString("[{\"columnName\": \"owner_id\", \"referenceTable\": \"owner\", \"referenceColumnName\": \"id\", "
                        + "\"updateRule\": \"RESTRICT\", \"deleteRule\": \"CASCADE\"}]"),
                byName(json.get("tables"), "pet").get("constrains"));
        final JsonArray procedureParameters = byName(json.get("routines"), "count_pets").getAsJsonArray("parameters");
        // Procedure parameters keep their declared order and carry their modes.
        assertEquals("p_owner IN", procedureParameters.get(0).getAsJsonObject().get("name").getAsString() + " " + procedureParameters.get(0).getAsJsonObject().get("mode").getAsString());
        assertEquals("p_count OUT", procedureParameters.get(1).getAsJsonObject().get("name").getAsString() + " " + procedureParameters.get(1).getAsJsonObject().get("mode").getAsString());
        // At index 0 is the function's nameless return type, varchar(40), which pushes p_id and
        // p_prefix to indexes 1 and 2.
        final JsonArray functionParameters = byName(json.get("routines"), "pet_label").getAsJsonArray("parameters");
        assertEquals("varchar(40)", functionParameters.get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("p_prefix", functionParameters.get(2).getAsJsonObject().get("name").getAsString());
        // 64 lower-case hex digits: two for each of SHA-256's 32 bytes.
        assertTrue(json.get("dbVersion").getAsString().matches("[0-9a-f]{64}"));
    }

    @Test
    public void printsJsonAloneWithoutRowsAndSkipsUnknownArguments() throws Exception {
        try (Connection connection = TestDb.fixture("dbmsstruct_app_stdout")) {
            // "stray" has no leading dash and "bogus" is not a known key. Both are reported, and
            // "-data no" still takes effect.
            final String printed = TestDb.runApp("dbmsstruct_app_stdout", "stray", "-bogus", "-data", "no");
            // With no -o, the warnings come first, in argument order, and the JSON follows on the
            // same stdout.
            final String prefix = "Unknown arg: stray\nUnknown key: bogus\n";
            assertTrue(printed, printed.startsWith(prefix));
            final JsonObject json = JsonParser.parseString(printed.substring(prefix.length())).getAsJsonObject();
            assertEquals(2, json.getAsJsonArray("tables").size());
            for (JsonElement table : json.getAsJsonArray("tables")) {
                // initialData is present for each table but empty.
                assertEquals(0, table.getAsJsonObject().getAsJsonArray("initialData").size());
            }
        }
    }
}
