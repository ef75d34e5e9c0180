/*
 * Maps column type names to JDBC handling, with values carried as strings in both directions. set
 * binds a string to a PreparedStatement; null becomes setNull with the constant's java.sql.Types
 * code, and any other value is parsed by the constant's set0. get reads a column back as a string,
 * and getForDump renders a value as an SQL literal for data dumps. byTypeName finds a constant by
 * its type name, ignoring case.
 */
package com.eltefen.dbmsstruct.model;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Base64;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public enum DataType {

    VARCHAR("varchar",Types.VARCHAR){
        // Text types pass the string through unchanged when binding and reading.
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            pstmt.setString(index,value);
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            return rset.getString(column);
        }
    },
    BIGINT("bigint",Types.BIGINT){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            // Long.parseLong throws NumberFormatException for text such as "1.5" or for values
            // beyond the long range.
            pstmt.setLong(index,Long.parseLong(value));
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            // nullIfWasNull must follow getLong directly, since wasNull refers to the last column
            // read.
            return nullIfWasNull(rset,String.valueOf(rset.getLong(column)));
        }
    },
    INT("int",Types.INTEGER){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            pstmt.setInt(index,Integer.parseInt(value));
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            return nullIfWasNull(rset,String.valueOf(rset.getInt(column)));
        }
    },
    DOUBLE("double",Types.DOUBLE){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            pstmt.setDouble(index,Double.parseDouble(value));
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            // String.valueOf gives Java's double text, so a stored 1 reads back as "1.0".
            return nullIfWasNull(rset,String.valueOf(rset.getDouble(column)));
        }
    },
    VARBINARY("varbinary",Types.VARBINARY){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            // Binary values travel as Base64 strings in set and get, so "AQI=" binds the two bytes
            // 1 and 2.
            byte[] bytes = Base64.getDecoder().decode(value);
            pstmt.setBytes(index,bytes);
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            byte[] bytes = rset.getBytes(column);
            if(bytes==null){
                return null;
            }
            return Base64.getEncoder().encodeToString(bytes);
        }

        @Override
        public String getForDump(ResultSet rset, String column) throws Exception{
            // Dumps the bytes as a hex literal wrapped in UNHEX rather than the quoted Base64 the
            // default would produce.
            byte[] bytes = rset.getBytes(column);
            if(bytes==null){
                return "null";
            }
            return String.format("UNHEX('%s')",bytesToHex(bytes));
        }

        private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        private String bytesToHex(byte[] bytes) {
            // Two hex digits per byte, high nibble first. Masking with 0xFF keeps negative bytes
            // from sign-extending, so byte -81 becomes 175, which gives 'A' from 175>>>4=10 and
            // 'F' from 175&15=15.
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = HEX_ARRAY[v >>> 4];
                hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
            }
            return new String(hexChars);
        }
    },
    SMALLINT("smallint",Types.INTEGER){
        // SMALLINT, TINYINT and MEDIUMINT share Types.INTEGER and int handling; their type code
        // matters only when set binds a null.
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            pstmt.setInt(index,Integer.parseInt(value));
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            return nullIfWasNull(rset,String.valueOf(rset.getInt(column)));
        }
    },
    TEXT("text",Types.VARCHAR){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            pstmt.setString(index,value);
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            return rset.getString(column);
        }
    },
    TINYINT("tinyint",Types.INTEGER){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            pstmt.setInt(index,Integer.parseInt(value));
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            return nullIfWasNull(rset,String.valueOf(rset.getInt(column)));
        }
    },
    DECIMAL("decimal",Types.DECIMAL){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            // new BigDecimal keeps the exact decimal text, and get reads it back with getString,
            // so the value is never rounded through a double.
            pstmt.setBigDecimal(index,new BigDecimal(value));
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            return rset.getString(column);
        }
    },
    MEDIUMINT("mediumint",Types.INTEGER){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            pstmt.setInt(index,Integer.parseInt(value));
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            return nullIfWasNull(rset,String.valueOf(rset.getInt(column)));
        }
    },
    ENUM("enum",Types.VARCHAR){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            pstmt.setString(index,value);
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            return rset.getString(column);
        }
    },
    FLOAT("float",Types.FLOAT){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            // Bound as a single-precision float and read back with getFloat, so the text is float
            // text.
            pstmt.setFloat(index,Float.parseFloat(value));
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            return nullIfWasNull(rset,String.valueOf(rset.getFloat(column)));
        }
    },
    TINYTEXT("tinytext",Types.VARCHAR){
        @Override
        public void set0(PreparedStatement pstmt, int index, String value) throws Exception{
            pstmt.setString(index,value);
        }

        @Override
        public String get(ResultSet rset, String column) throws Exception{
            return rset.getString(column);
        }
    };

    /**
     * Matched case-insensitively by byTypeName.
     */
    private final String typeName;
    /**
     * Used only by set to bind a null value.
     */
    private final int sqlType;

    DataType(String typeName, int sqlType) {
        this.typeName = typeName;
        this.sqlType = sqlType;
    }

    public static DataType byTypeName(String typeName){
        // Linear scan in declaration order, so "VarChar" finds VARCHAR, while an unknown or null
        // name gives null.
        for(DataType dataType: DataType.values()){
            if(StringUtils.equalsIgnoreCase(dataType.getTypeName(),typeName)){
                return dataType;
            }
        }
        return null;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getSqlType() {
        return sqlType;
    }

    public void set(PreparedStatement pstmt, int index, String value) throws Exception{
        // Null is handled here, so set0 implementations never receive null and can parse their
        // input directly.
        if(Objects.isNull(value)){
            pstmt.setNull(index,getSqlType());
        }else{
            set0(pstmt,index,value);
        }
    }

    protected abstract void set0(PreparedStatement pstmt, int index, String value) throws Exception;

    /**
     * Returns null for SQL NULL in every constant: string getters pass the driver's null through,
     * and numeric getters use nullIfWasNull.
     */
    public abstract String get(ResultSet rset, String column) throws Exception;

    /**
     * Default dump form quotes the escaped text; a null value gives the bare word null.
     */
    public String getForDump(ResultSet rset, String column) throws Exception{
        // Numeric types use this too, so a value of 42 dumps as the quoted '42'.
        String value = get(rset,column);
        if(Objects.isNull(value)){
            return "null";
        }
        return String.format("'%s'", escapeStringLiteral(value));
    }

    /**
     * getLong and its kin return 0 for SQL NULL; this gives null instead when the value just read
     * was NULL.
     */
    private static String nullIfWasNull(ResultSet rset, String value) throws Exception{
        return rset.wasNull() ? null : value;
    }

    /**
     * Backslash-escapes backslash, both quote kinds, NUL, CR, LF and Ctrl-Z, so O'Brien becomes
     * O\'Brien; the builder gets 16 spare chars for the escapes.
     */
    static String escapeStringLiteral(String value){
        if(Objects.isNull(value)){
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length()+16);
        for(int i=0;i<value.length();i++){
            char c = value.charAt(i);
            switch (c){
                case '\\': builder.append("\\\\"); break;
                case '\'': builder.append("\\'"); break;
                case '"': builder.append("\\\""); break;
                case '\0': builder.append("\\0"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '\u001A': builder.append("\\Z"); break;
                default: builder.append(c);
            }
        }
        return builder.toString();
    }
}
