import com.eltefen.dbmsstruct.DbUtils;
import com.eltefen.dbmsstruct.model.DBMSStructureSynchronizer;

import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Arrays;

/**
 * Brings a database up to a reference JSON written by App, then prints the reference's tables.
 * Usage: java -cp target/dbmsstruct-1.0-SNAPSHOT.jar examples/SyncExample.java URL DATABASE USER PASSWORD REFERENCE.json [TAG ...]
 */
public class SyncExample {
    public static void main(String[] args) throws Exception {
        // The database name is passed twice: once to connect, and once to scope the synchronizer's
        // queries.
        try (Connection connection = DbUtils.getConnection(args[0], args[1], args[2], args[3]);
             FileInputStream reference = new FileInputStream(args[4])) {
            DBMSStructureSynchronizer synchronizer = new DBMSStructureSynchronizer(connection, args[1], reference);
            // Arguments after the reference file are tags. With none, the array is empty.
            synchronizer.synchronize(Arrays.copyOfRange(args, 5, args.length));
            System.out.println("Reference tables: " + synchronizer.getStructTableNames());
        }
    }
}
