/*
 * Command-line tool that reads connection settings from its arguments, connects to a MySQL
 * database, collects the database structure through DatabaseInfo and writes it as pretty-printed
 * JSON to a file or to standard output. main passes the arguments to parseArgs, which fills the
 * setters, and then calls run. run opens the connection, prints server details when writing to a
 * file, fetches the structure, computes its version and serialises it. All options must be set
 * before run, and a blank output path selects standard output.
 */
package com.eltefen.dbmsstruct;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eltefen.dbmsstruct.model.DatabaseInfo;
import com.eltefen.dbmsstruct.model.DatabaseStructure;
import com.eltefen.dbmsstruct.model.Table;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class App implements Runnable {
    private String url;
    private String databaseName;
    private String user;
    private String password;
    private String outputFile;
    /**
     * When true, the fetched structure leaves out table data, because run passes the negation of
     * this flag to fetchStructure. It is set by -nodata, or by -data followed by a yes/no value.
     */
    private boolean withoutData;

    /**
     * Scans args from left to right; keys start with a dash and match case-insensitively. A key
     * that takes a value reads the next argument and advances i past it. A value key given as the
     * last argument has nothing to read, so it falls to the unknown-key branch; for example, args
     * ending in "-uri" print "Unknown key: uri". A key given twice keeps its later value.
     */
    private static App parseArgs(App app, String[] args) {
        for (int i = 0; i < args.length; i++) {
            final String key = args[i];
            if (!key.startsWith("-")) {
                System.out.println("Unknown arg: " + key);
                continue;
            }
            final String keyName = key.substring(1);
            if ("uri".equalsIgnoreCase(keyName) && i + 1 < args.length) {
                app = app.setUrl(args[i + 1]);
                ++i;
            } else if (("db".equalsIgnoreCase(keyName) || "database".equalsIgnoreCase(keyName)) && i + 1 < args.length) {
                app = app.setDatabaseName(args[i + 1]);
                ++i;
            } else if (("u".equalsIgnoreCase(keyName) || "user".equalsIgnoreCase(keyName)) && i + 1 < args.length) {
                app = app.setUser(args[i + 1]);
                ++i;
            } else if (("p".equalsIgnoreCase(keyName) || "password".equalsIgnoreCase(keyName)) && i + 1 < args.length) {
                app = app.setPassword(args[i + 1]);
                ++i;
            } else if (("o".equalsIgnoreCase(keyName) || "out".equalsIgnoreCase(keyName) || "output".equalsIgnoreCase(keyName)) && i + 1 < args.length) {
                app = app.setOutputFile(args[i + 1]);
                ++i;
            } else if (("data".equalsIgnoreCase(keyName)) && i + 1 < args.length) {
                // The result is inverted because the flag means "without data". Unrecognised text
                // defaults to true, so "-data off" makes withoutData true, while "-data maybe" or
                // "-data 1" keep data included.
                app = app.setWithoutData(!DbUtils.mysqlYesNoToBoolean(args[i + 1], true));
                ++i;
            } else if ("nodata".equalsIgnoreCase(keyName)) {
                app = app.setWithoutData(true);
            } else {
                System.out.println("Unknown key: " + keyName);
            }
        }
        return app;
    }

    public static void main(String... args) throws Exception {
        parseArgs(new App(), args).run();
    }

    public String getUrl() {
        return url;
    }

    public App setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public App setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
        return this;
    }

    public String getUser() {
        return user;
    }

    public App setUser(String user) {
        this.user = user;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public App setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public App setOutputFile(String outputFile) {
        this.outputFile = outputFile;
        return this;
    }

    public boolean isWithoutData() {
        return withoutData;
    }

    public App setWithoutData(boolean withoutData) {
        this.withoutData = withoutData;
        return this;
    }

    private void writeJson(DatabaseStructure structure, OutputStream outputStream) throws Exception {
        final Gson gson = new GsonBuilder().setPrettyPrinting().create();
        // Closing the writer flushes its buffered UTF-8 text to the stream before the method
        // returns.
        try (final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)) {
            gson.toJson(structure, outputStreamWriter);
        }
    }

    @Override
    public void run() {
        try {
            // A blank or null output path sends the JSON to standard output, so every progress
            // line below is printed only for file output, keeping stdout pure JSON.
            final boolean stdout = StringUtils.isBlank(getOutputFile());
            if (!stdout) {
                System.out.println("Connecting to '" + getUrl() + "' ...");
            }
            try (final Connection connection = DbUtils.getConnection(getUrl(), getDatabaseName(), getUser(), getPassword());) {
                final DatabaseInfo databaseInfo = new DatabaseInfo(connection, getDatabaseName());
                final Map<String, String> dbVariables = databaseInfo.getDBVariables();
                if (!stdout) {
                    // Variables missing from the map print as empty strings rather than "null".
                    System.out.printf("DBMS: %s %s on %s %s\n",
                            dbVariables.getOrDefault("version_comment", ""),
                            dbVariables.getOrDefault("version", ""),
                            dbVariables.getOrDefault("version_compile_os", ""),
                            dbVariables.getOrDefault("version_compile_machine", ""));
                    System.out.printf("Charset/collation: %s/%s\n",
                            dbVariables.getOrDefault("character_set_connection", ""),
                            dbVariables.getOrDefault("collation_connection", ""));
                    System.out.println("Dumping '" + getDatabaseName() + "' structure ...");
                }
                final DatabaseStructure structure = databaseInfo.fetchStructure(!isWithoutData());
                structure.calcDbVersion();
                if (stdout) {
                    writeJson(structure, System.out);
                } else {
                    // Opening with append set to false truncates any existing file before writing.
                    try (final FileOutputStream fileOutputStream = new FileOutputStream(getOutputFile(), false);) {
                        writeJson(structure, fileOutputStream);
                    }
                    // Columns are counted by flattening each table's column collection, and
                    // indexes by flattening the values of each table's index map, so both totals
                    // cover all tables.
                    System.out.println("Dumped " +
                            structure.getTables().size() + " table(s), " +
                            structure.getTables().stream().map(Table::getColumns).flatMap(Collection::stream).count() + " column(s), " +
                            structure.getTables().stream().map(Table::getIndexes).map(Map::values).flatMap(Collection::stream).count() + " index(s), " +
                            structure.getRoutines().size() + " routine(s) into '" + getOutputFile() + "'."
                    );
                }
            }
        } catch (Exception e) {
            // Any checked failure, from connecting through writing, is rethrown unchecked because
            // run cannot declare exceptions.
            throw new IllegalStateException(e);
        }
    }
}
