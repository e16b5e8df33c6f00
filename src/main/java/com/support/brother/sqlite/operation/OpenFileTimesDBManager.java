/*
 * Keeps a log of file-open records in one fixed table named [OpenFileTimes]. An insert creates the
 * table if needed, then adds one row whose values come from the OpenFileInfo list through
 * ObjectBase. A read returns at most 200 rows as a string shaped {"data":[row,row,...]}, with each
 * row text produced by JsonJointBase. Trimming removes rows whose id is below that of the row at
 * offset 200. Counting reports the row total, and deleteAll drops and recreates the table. Caught
 * errors become false, 0 or "[]".
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.OpenFileInfo;
import com.support.brother.sqlite.analysis.target.ObjectBase;
import com.support.brother.sqlite.common.CommonKey;
import com.support.brother.sqlite.common.CommonValue;
import com.support.brother.sqlite.utils.JsonJointBase;

/**
 * Database manager.
 */
public class OpenFileTimesDBManager {
    public static final String TABLE_NAME = "OpenFileTimes";

    // SQL setting
    private static final String TABLE_LEFT_BRACKET = "[";
    private static final String TABLE_RIGHT_BRACKET = "]";
    private static final String CREATE_HEAD = "create table if not exists ";
    private static final String SELECT_HEAD = "select * from ";
    private static final String SELECT_COUNT_HEAD = "select count(*) from ";
    /**
     * A plain insert, so every call adds a new row rather than replacing one.
     */
    private static final String INSERT_HEAD = "insert into ";
    private static final String DROP_HEAD = "drop table if exists ";
    private static final String DELETE_HEAD = "delete from  ";
    /**
     * Used both to quote the table name in deleteAll and to open and close the JSON array in
     * getResultBySQL.
     */
    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]";

    private static final String RIGHT_BIG_BRACKET = "}";
    private static final String COMMA = ",";

    /*
    For read info
     */
    private static final String DATA_HEAD = "{\"data\":";
    /**
     * The subquery has no order by, so offset 200 is taken in SQLite's scan order. With ids 1 to
     * 250 in that order it yields 201 and rows 1 to 200 are deleted. With 200 rows or fewer it
     * yields NULL, "id < NULL" matches nothing, and nothing is deleted.
     */
    private static final String WHERE_ID = " where id < (Select id from OpenFileTimes limit 200,1)";

    /**
     * Error Code.
     */
    private static final String NO_RESULT_RETURN = "[]";

    /**
     * Offset 0, count 200, with no order by, so reads return the first 200 rows in scan order.
     */
    private static final String LIMIT = " limit 0,200";

    /**
     * The Database object.
     */
    private SQLiteDatabase mDb;

    /**
     * The Dataset object.
     */
    private ObjectBase mFileObject;

    /**
     * Data JsonJoint.
     */
    private JsonJointBase fileJsonJoint;


    /**
     * The constructor.
     *
     * @param db the database.
     */
    public OpenFileTimesDBManager(SQLiteDatabase db) {
        mDb = db;
        // The key list defines the table's columns and the order of insert parameters, and the
        // value list defines which columns JsonJointBase writes for each row.
        mFileObject = new ObjectBase(new CommonKey().fileOpenTimesKeyList);
        fileJsonJoint = new JsonJointBase(new CommonValue().fileOpenTimesValueList);
    }

    /**
     * Create open file times table.
     *
     * @return boolean : true or false.
     */
    private boolean createOpenFileTimesTable() {
        try {
            mDb.beginTransaction();
            StringBuilder sb = new StringBuilder();
            // create open file times table.
            sb.append(CREATE_HEAD).append(TABLE_LEFT_BRACKET).append(TABLE_NAME).append(TABLE_RIGHT_BRACKET)
                    .append(mFileObject.getCreateTableSql());
            mDb.execSQL(sb.toString());
            mDb.setTransactionSuccessful();
        } catch (SQLException |IllegalArgumentException e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Insert new open file info.
     *
     * @param newFileInfo the open file info.
     * @return boolean the result.
     */
    protected boolean insertOpenFileTimes(OpenFileInfo newFileInfo) {
        // create table if not exist.
        if (createOpenFileTimesTable()) {
            // The table is created and committed in its own transaction before this insert
            // transaction starts.
            try {
                mDb.beginTransaction();
                StringBuilder sb = new StringBuilder();
                sb.append(INSERT_HEAD).append(TABLE_LEFT_BRACKET).append(TABLE_NAME).append(TABLE_RIGHT_BRACKET)
                        .append(mFileObject.getInsertSql()).append(mFileObject.getValueSql());
                // execute SQL.
                String[] temDate = mFileObject.getSqlParameter(newFileInfo.getOpenFileTimesArrayList());
                // getSqlParameter yields a String array, so every value is bound as text.
                mDb.execSQL(sb.toString(), temDate);
                mDb.setTransactionSuccessful();
            } catch (SQLException |IllegalArgumentException e) {
                return false;
            } finally {
                mDb.endTransaction();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Read open file times records.
     *
     * @return String
     */
    protected String readOpenFileTimes() {
        // SQL
        StringBuilder resultDetailSQL = new StringBuilder();
        resultDetailSQL.append(SELECT_HEAD).append(TABLE_LEFT_BRACKET)
                .append(TABLE_NAME).append(TABLE_RIGHT_BRACKET).append(LIMIT);
        // The query has no placeholders, so no selection arguments are passed.
        return getResultBySQL(resultDetailSQL.toString(), null);
    }

    /**
     * Drop the OpenFileTimes table and create it again.
     *
     * @return true false
     */
    protected boolean deleteAll() {
        try {
            mDb.beginTransaction();
            StringBuilder sb = new StringBuilder();
            sb.append(DROP_HEAD).append(LEFT_BRACKET).append(TABLE_NAME).append(RIGHT_BRACKET);
            mDb.execSQL(sb.toString());
            mDb.setTransactionSuccessful();
        } catch (SQLException |IllegalArgumentException e) {
            return false;
        } finally {
            mDb.endTransaction();
            // The table is recreated even when the drop failed. Its result is ignored, so this
            // method's return value reflects only the drop.
            createOpenFileTimesTable();
        }
        return true;
    }

    /**
     * Delete records whose id is below the id of the 201st record.
     *
     * @return boolean the result.
     */
    protected boolean deleteOpenFileTimes() {
        // Only SQLiteException is caught here.
        try {
            mDb.beginTransaction();
            StringBuilder sb = new StringBuilder();
            sb.append(DELETE_HEAD).append(TABLE_LEFT_BRACKET).append(TABLE_NAME).append(TABLE_RIGHT_BRACKET).append(WHERE_ID);
            mDb.execSQL(sb.toString());
            mDb.setTransactionSuccessful();
        } catch (SQLiteException e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Get all open file times count.
     *
     * @return int result.
     */
    protected int getOpenFileCount() {
        Cursor cursor = null;
        int result = 0;
        String resultDetailSQL = SELECT_COUNT_HEAD + TABLE_LEFT_BRACKET +
                TABLE_NAME + TABLE_RIGHT_BRACKET;
        try {
            mDb.beginTransaction();
            cursor = mDb.rawQuery(resultDetailSQL, null);
            // count(*) always returns exactly one row, so the loop reads one value; a missing
            // table makes rawQuery throw and leaves the result at 0.
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            mDb.setTransactionSuccessful();
        } catch (SQLiteException e) {
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDb.endTransaction();
        }
        return result;
    }


    /**
     * Get bracket result by SQL.
     * @param resultSQL sql.
     * @param show selection arguments.
     * @return String : result.
     */
    private String getResultBySQL(String resultSQL, String[] show) {
        // No transaction is used for this read. Two rows give {"data":[r1,r2]}, no rows give
        // {"data":[]}, and an error gives the bare "[]" without the data wrapper.
        StringBuilder resultBuilder = new StringBuilder();
        Cursor cursor = null;
        try {
            resultBuilder.append(DATA_HEAD).append(LEFT_BRACKET);
            cursor = mDb.rawQuery(resultSQL, show);
            int i = 0;
            while (cursor.moveToNext()) {
                // A comma goes before each row except the first, so the array never has a leading
                // or trailing comma.
                if (i != 0) {
                    resultBuilder.append(COMMA);
                }
                resultBuilder.append(fileJsonJoint.getResultJsonString(cursor));
                i++;
            }
            resultBuilder.append(RIGHT_BRACKET);
        } catch (SQLException e) {
            return NO_RESULT_RETURN;
        } catch (IllegalArgumentException e) {
            return NO_RESULT_RETURN;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The closing brace is added after the finally block, so only the success path reaches it.
        resultBuilder.append(RIGHT_BIG_BRACKET);
        return resultBuilder.toString();
    }
}
