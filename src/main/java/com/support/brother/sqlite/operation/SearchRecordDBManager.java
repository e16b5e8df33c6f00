/*
 * Stores search records in a SQLite table named searchRecord and hands them back as JSON text.
 * Writes first create the table if it is missing, then replace-insert one row whose column list,
 * placeholders and bound values come from the ObjectBase built from the search record key list.
 * Reads select at most 200 rows, and the JsonJointBase turns each cursor row into one JSON
 * element. Every write and the count run in a transaction on the handle passed to the constructor,
 * which is rolled back whenever setTransactionSuccessful is not reached.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.SearchRecordInfo;
import com.support.brother.sqlite.analysis.target.ObjectBase;
import com.support.brother.sqlite.common.CommonKey;
import com.support.brother.sqlite.common.CommonValue;
import com.support.brother.sqlite.utils.JsonJointBase;

public class SearchRecordDBManager {

    private SQLiteDatabase mDB = null;
    private ObjectBase searchRecordObject = new ObjectBase(new CommonKey().searchRecordKeyList);
    private JsonJointBase searchRecordJsonJoint =
            new JsonJointBase(new CommonValue().searchRecordValueList);

    private static final String DATA_HEAD = "{\"data\":";
    private static final String LEFT_BRACKET = "[";
    private static final String COMMA = ",";
    private static final String RIGHT_BRACKET = "]";
    private static final String RIGHT_BIG_BRACKET = "}";
    private static final String NO_RESULT_RETURN = "[]";

    public static final String SEARCH_RECORD_TABLE = "searchRecord";
    private static final String CREATE_HEAD = "create table if not exists ";
    private static final String INSERT_HEAD = "replace into ";
    private static final String SELECT_HEAD = "select * from ";
    private static final String SELECT_COUNT_HEAD = "select count(*) from ";
    private static final String DELETE_HEAD = "delete from  ";
    private static final String DROP_HEAD = "drop table if exists ";
    /**
     * Square brackets quote an identifier in SQLite, so every statement here wraps
     * SEARCH_RECORD_TABLE in them.
     */
    private static final String TABLE_LEFT_BRACKET = "[";
    private static final String TABLE_RIGHT_BRACKET = "]";
    /**
     * Offset 0, count 200: readSearchRecord returns at most the first 200 rows SQLite yields.
     */
    private static final String LIMIT = " limit 0,200";
    /**
     * The subquery picks the id at offset 200, which is the 201st row. With 200 rows or fewer it
     * yields NULL, so the comparison is never true and nothing is deleted.
     */
    private static final String WHERE_ID = " where id < (Select " +
            "id from " + SEARCH_RECORD_TABLE + " limit 200,1)";

    public SearchRecordDBManager(SQLiteDatabase DB){
        mDB = DB;
    }

    /**
     * It creates table of search record.
     *
     * @return Whether it's a success or not.
     */
    private boolean createSearchRecordTable(){
        // An early return from the catch still runs finally, and endTransaction then rolls the
        // work back because setTransactionSuccessful was never reached.
        try{
            mDB.beginTransaction();
            String createSQL = CREATE_HEAD + TABLE_LEFT_BRACKET
                    + SEARCH_RECORD_TABLE + TABLE_RIGHT_BRACKET
                    + searchRecordObject.getCreateTableSql();
            mDB.execSQL(createSQL);
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e){
            return false;
        } finally {
            mDB.endTransaction();
        }
        return true;
    }

    /**
     * It writes data of search record into database.
     *
     * @param searchRecord The search record info.
     * @return Whether it is a success or not.
     */
    protected boolean writeSearchRecord(SearchRecordInfo searchRecord){
        // Creating the table on each write lets the first write succeed on a fresh database; if
        // creation fails nothing is inserted and false is returned.
        if (createSearchRecordTable()) {
            try {
                mDB.beginTransaction();
                String insertSQL = INSERT_HEAD + TABLE_LEFT_BRACKET
                        + SEARCH_RECORD_TABLE + TABLE_RIGHT_BRACKET
                        + searchRecordObject.getInsertSql() + searchRecordObject.getValueSql();
                String[] parameter = searchRecordObject
                        .getSqlParameter(searchRecord.getRecordArrayList());
                // With replace into, a row that clashes with a uniqueness constraint is removed
                // and this one is stored, instead of the statement failing.
                mDB.execSQL(insertSQL, parameter);
                mDB.setTransactionSuccessful();
            } catch (SQLiteException e) {
                return false;
            } finally {
                mDB.endTransaction();
            }
        }else {
            return false;
        }
        return true;
    }

    /**
     * It reads search record from database.
     *
     * @return Search record in Json format.
     */
    protected String readSearchRecord(){
        String querySQL = SELECT_HEAD + TABLE_LEFT_BRACKET
                + SEARCH_RECORD_TABLE + TABLE_RIGHT_BRACKET
                + LIMIT;
        // The query has no placeholders, so no selection arguments are passed.
        return getResultBySQL(querySQL,null);
    }

    /**
     * It deletes all search record from database.
     *
     * @return Whether it's a success or not.
     */
    protected boolean deleteAllSearchRecord(){
        try {
            mDB.beginTransaction();
            String dropSQL = DROP_HEAD + TABLE_LEFT_BRACKET
                    + SEARCH_RECORD_TABLE + TABLE_RIGHT_BRACKET;
            mDB.execSQL(dropSQL);
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e){
            return false;
        }finally {
            mDB.endTransaction();
            // The table is recreated in finally, so later reads and counts find an empty table
            // rather than a missing one. This runs even when the drop failed, and its own result
            // is ignored.
            createSearchRecordTable();
        }
        return true;
    }

    /**
     * It deletes the useless search record from database.
     * Only keeps the up to 200 records.
     *
     * @return Whether it's a success or not.
     */
    protected boolean deleteSearchRecord(){
        try {
            mDB.beginTransaction();
            String deleteSQL = DELETE_HEAD + TABLE_LEFT_BRACKET + SEARCH_RECORD_TABLE
                    +TABLE_RIGHT_BRACKET + WHERE_ID;
            mDB.execSQL(deleteSQL);
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e){
            return false;
        }finally {
            mDB.endTransaction();
        }
        return true;
    }

    /**
     * It gets count of search record of database.
     *
     * @return Count of search record.
     */
    protected int getRecordCount(){
        Cursor cursor = null;
        int recordCount = 0;
        try {
            mDB.beginTransaction();
            String countSQL = SELECT_COUNT_HEAD + TABLE_LEFT_BRACKET
                    + SEARCH_RECORD_TABLE + TABLE_RIGHT_BRACKET;
            cursor = mDB.rawQuery(countSQL,null);
            // count(*) yields exactly one row, so the loop reads a single value. If the table is
            // missing, the query throws and the initial 0 is returned.
            while (cursor.moveToNext()){
                recordCount = cursor.getInt(0);
            }
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e) {
            return recordCount;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            mDB.endTransaction();
        }
        return recordCount;
    }

    /**
     * Get json formatting search record from the result of SQL.
     */
    private String getResultBySQL(String sql, String[] selectionArgs){
        Cursor cursor = null;
        StringBuilder resultJson = new StringBuilder();

        try {
            int count = 0;
            // The output takes the form {"data":[row,row]}, and a query with no rows gives
            // {"data":[]}.
            resultJson.append(DATA_HEAD);
            resultJson.append(LEFT_BRACKET);
            cursor = mDB.rawQuery(sql,selectionArgs);
            while (cursor.moveToNext()) {
                // count only decides whether a comma is needed, so no comma comes before the first
                // element.
                if (count != 0) {
                    resultJson.append(COMMA);
                }
                resultJson.append(searchRecordJsonJoint.getResultJsonString(cursor));
                count ++;
            }
            resultJson.append(RIGHT_BRACKET);
        }catch (SQLException e){
            return NO_RESULT_RETURN;
        }catch (IllegalArgumentException e){
            return NO_RESULT_RETURN;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The closing brace is added only on the success path, after the cursor has been closed.
        resultJson.append(RIGHT_BIG_BRACKET);
        return resultJson.toString();
    }
}
