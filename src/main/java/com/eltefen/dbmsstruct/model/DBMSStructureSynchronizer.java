/*
 * Brings a live database in line with a reference structure that Gson parses from JSON, given as
 * an object, a UTF-8 stream or a string. synchronize holds a static lock and skips all work when
 * the version hook reports the reference version. Otherwise it filters the reference tables by
 * tags, orders them, creates missing tables, adds missing columns, creates missing routines and
 * then records the version through the second hook. Each public operation builds a fresh
 * DatabaseInfo on this context. dump streams one table's data as UTF-8 text, and
 * getStructTableNames lists the reference table names.
 */
package com.eltefen.dbmsstruct.model;

import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBMSStructureSynchronizer extends DatabaseContext {
    private final static Logger logger = LoggerFactory.getLogger(DBMSStructureSynchronizer.class);
    /**
     * Static, so synchronize calls on every instance in the JVM run one at a time, not only calls
     * on the same object.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private static final Gson gson = new Gson();

    private final DatabaseStructure referenceStructure;

    public DBMSStructureSynchronizer(Connection connection, String dataBaseName, DatabaseStructure referenceStructure) {
        super(connection, dataBaseName);
        this.referenceStructure = referenceStructure;
    }

    public DBMSStructureSynchronizer(Connection connection, String dataBaseName, InputStream referenceStructureInputStream) {
        this(connection, dataBaseName, loadStructure(referenceStructureInputStream));
    }

    public DBMSStructureSynchronizer(Connection connection, String dataBaseName, String referenceStructureJson) {
        this(connection, dataBaseName, loadStructure(new StringReader(referenceStructureJson)));
    }

    private final static DatabaseStructure loadStructure(InputStream referenceStructureInputStream) {
        // The stream is decoded as UTF-8 and closed when loading ends, and read failures come back
        // unchecked.
        try(InputStreamReader reader = new InputStreamReader(referenceStructureInputStream, StandardCharsets.UTF_8)) {
            return loadStructure(reader);
        }catch (IOException error){
            throw new RuntimeException(error);
        }
    }

    private static final DatabaseStructure loadStructure(Reader reader) {
        // Any failure, malformed JSON included, is rethrown wrapped in a RuntimeException, so the
        // constructors declare no checked exceptions.
        try (BufferedReader bufferedReader = new BufferedReader(reader)) {
            return gson.fromJson(bufferedReader, DatabaseStructure.class);
        }catch (Exception error){
            throw new RuntimeException(error);
        }
    }

    /**
     * Hook that returns the version stored in the database. It returns null here, which never
     * equals a non-blank reference version, so synchronize does the full sync unless a subclass
     * overrides this.
     */
    protected String tryGetDBVersion(List<String> tags) throws Exception {
        //do nothing
        return null;
    }

    /**
     * Hook called after a full sync to record the reference version; here it does nothing.
     */
    protected void trySetDBVersion(List<String> tags, String referenceStructureDBVersion) throws Exception {
        //do nothing
    }

    /**
     * Keeps, in source order, each item whose tags contain at least one requested tag. The break
     * stops at the first match, so an item is added once even when it carries several of the tags.
     * With tags [a,b], items tagged [b,c] and [d] give only the first.
     */
    private <T extends WithCommentTags>List<T> listWithTags(List<T> source, List<String> tags){
        List<T> result = new ArrayList<>();
        for(T value: source){
            List<String> tagList = value.getTags();
            for(String currentTag: tags){
                if(tagList.contains(currentTag)){
                    result.add(value);
                    break;
                }
            }
        }
        return result;
    }

    public Map<String,String> getDBVariables() throws Exception{
        return new DatabaseInfo(this).getDBVariables();
    }

    public void synchronize(String... tags){
        synchronize(Arrays.asList(tags));
    }

    private <T extends WithSQLDefinition & DbObject> void syncDBObjects(DatabaseInfo databaseInfo, List<T> objectsToCreate, List<String> actualObjectNames) throws Exception {
        List<T> toCreate = new ArrayList<>();
        for(T objectToCreate: objectsToCreate){
            // Names are compared exactly through List.contains, so a name differing only in case
            // counts as missing. The missing objects are gathered first and then created in the
            // order of objectsToCreate.
            if(!actualObjectNames.contains(objectToCreate.getName())){
                toCreate.add(objectToCreate);
            }
        }
        for(T objectToCreate: toCreate){
            logger.info("Creating '{}' ...",objectToCreate.getName());
            databaseInfo.createDbObject(objectToCreate);
        }
    }

    /**
     * Each missing column is paired with the reference column just before it, which is present or
     * added before it, or null for the first. With reference a,b,c,d and actual a,d, b gets a and
     * c gets b.
     */
    private void syncTableStruct(DatabaseInfo databaseInfo, Table referenceTable, Table actualTable) throws Exception {
        List<Pair<Column,Column>> toAdd = new ArrayList<>();
        List<Column> referenceColumns = referenceTable.getColumns();
        List<Column> actualColumns = actualTable.getColumns();
        Column latestColumn = null;
        for(Column referenceColumn: referenceColumns){
            boolean found = false;
            for(Column actualColumn: actualColumns){
                // Only missing columns are acted on; columns the table has beyond the reference
                // are left as they are, and StringUtils.equals also matches two null names.
                if(StringUtils.equals(referenceColumn.getName(),actualColumn.getName())){
                    found = true;
                    break;
                }
            }
            if(!found){
                toAdd.add(Pair.of(referenceColumn,latestColumn));
            }
            latestColumn = referenceColumn;
        }
        // Columns are added in reference order, so each anchor exists when its column is added.
        if(!toAdd.isEmpty()) {
            for (Pair<Column, Column> columnToAdd : toAdd) {
                logger.info("Adding '{}' to '{}' ...",columnToAdd.getLeft().getName(),actualTable.getName());
                databaseInfo.addColumn(actualTable,columnToAdd.getLeft(),columnToAdd.getRight());
            }
        }
    }

    private void syncTablesStruct(DatabaseInfo databaseInfo, List<Table> referenceTables, List<String> actualTableNames)throws Exception{
        for(Table referenceTable: referenceTables){
            // Missing tables were created just before this runs, so an absent name here aborts the
            // whole synchronize.
            if(!actualTableNames.contains(referenceTable.getName())){
                throw new IllegalStateException("Table '"+referenceTable.getName()+"' not found.");
            }
            // The table is loaded from the database, so its column list reflects what exists now.
            Table actualTable = databaseInfo.loadTable(referenceTable.getName(),false);
            syncTableStruct(databaseInfo,referenceTable,actualTable);
        }
    }

    public void synchronize(List<String> tags) {
        // Every path, including the early return on a matching version, leaves through finally,
        // which releases the lock.
        lock.lock();
        try{
            // The version check runs only when the reference has a non-blank version. Any
            // exception from the hook is swallowed and the full sync goes ahead.
            if(!Objects.isNull(referenceStructure.getDbVersion()) && !StringUtils.isBlank(referenceStructure.getDbVersion())) {
                try {
                    String currentDBVersion = tryGetDBVersion(tags);
                    if (!Objects.isNull(referenceStructure.getDbVersion()) && !StringUtils.isBlank(referenceStructure.getDbVersion())) {
                        if (StringUtils.equals(currentDBVersion, referenceStructure.getDbVersion())) {
                            return;
                        }
                    }
                }catch (Exception exception){
                    //nothing
                }
            }
            final DatabaseInfo databaseInfo = new DatabaseInfo(this);
            // Null or empty tags select all reference tables; otherwise a new filtered list is
            // used.
            final List<Table> referenceTables = !Objects.isNull(tags) && !tags.isEmpty() ? listWithTags(referenceStructure.getTables(),tags) : referenceStructure.getTables();
            //Порядок создания таблиц в БД имеет значение!! так как от него зависит успешность создания внешних ключей
            referenceTables.sort((tableA,tableB)->{
                // The same object compares equal at once.
                if(tableA==tableB){
                    return 0;
                }
                List<Constrain> constrainsA = tableA.getConstrains();
                List<Constrain> constrainsB = tableB.getConstrains();
                // Tables with fewer constraints sort first, ties are broken by constraint names
                // position by position, and tables without constraints sort by name. So tables
                // with 0, 1 and 2 constraints come in that order, and two without constraints,
                // orders and clients, give clients first.
                if(constrainsA.isEmpty() && constrainsB.isEmpty()){
                    return StringUtils.compare(tableA.getName(),tableB.getName());
                }
                int constraintsSizeCompare = Integer.compare(constrainsA.size(),constrainsB.size());
                if(constraintsSizeCompare!=0){
                    return constraintsSizeCompare;
                }
                for(int i=0;i<constrainsA.size();i++){
                    int constraintNameCompare = StringUtils.compare(constrainsA.get(i).getName(),constrainsB.get(i).getName());
                    if(constraintNameCompare!=0){
                        return constraintNameCompare;
                    }
                }
                return 0;
            });
            // Table names are read before any creation, so only absent tables are created.
            syncDBObjects(databaseInfo,referenceTables,databaseInfo.listTableNames());
            // Names are read again so that tables just created count as present and are checked
            // for missing columns like the rest.
            syncTablesStruct(databaseInfo,referenceTables,databaseInfo.listTableNames());
            // Routines come last, after all tables and columns exist, and use the same tag filter.
            syncDBObjects(databaseInfo,!Objects.isNull(tags) && !tags.isEmpty() ? listWithTags(referenceStructure.getRoutines(),tags) : referenceStructure.getRoutines(),databaseInfo.listRoutineNames());
            // The version is recorded only after every step above succeeded; a failing hook is
            // ignored.
            if(!Objects.isNull(referenceStructure.getDbVersion()) && !StringUtils.isBlank(referenceStructure.getDbVersion())) {
                try {
                    trySetDBVersion(tags, referenceStructure.getDbVersion());
                } catch (Exception exception) {
                    //nothing
                }
            }
        }catch (Exception error){
            // Any failure is logged and rethrown as an unchecked IllegalStateException carrying
            // the cause.
            logger.error("DBMS structure error:",error);
            throw new IllegalStateException("DBMS structure error",error);
        }finally {
            lock.unlock();
        }
    }

    /**
     * Loads the table definition, then passes this context's connection, the table and the writer
     * to backupTableData and returns the long it gives.
     */
    public long dump(String tableName, OutputStream outputStream) throws Exception {
        DatabaseInfo databaseInfo = new DatabaseInfo(this);
        // Buffers of 16 MiB at both byte and char level; closing the writers also closes the
        // caller's stream.
        try(BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream,16 * 1024 * 1024)){
            try(OutputStreamWriter writer = new OutputStreamWriter(bufferedOutputStream,StandardCharsets.UTF_8)){
                try(BufferedWriter bufferedWriter = new BufferedWriter(writer,16 * 1024 * 1024)){
                    Table table = databaseInfo.loadTable(tableName,false);
                    return databaseInfo.backupTableData(getConnection(),table,bufferedWriter);
                }
            }
        }
    }

    public List<String> getStructTableNames(){
        // Names come from every reference table in the list's current order, with no tag filter.
        List<String> names = new ArrayList<>();
        for(Table table: referenceStructure.getTables()){
            names.add(table.getName());
        }
        return names;
    }
}
