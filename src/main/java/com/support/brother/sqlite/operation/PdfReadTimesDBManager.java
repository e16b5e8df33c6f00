/*
 * Records PDF read events in a single table named [PdfReadTimes]. Inserting creates the table if
 * it is absent, then writes one row from the PdfReadInfo value list through ObjectBase. Reading
 * returns up to 200 rows as {"data":[...]}, with each row rendered by JsonJointBase. Trimming
 * removes rows whose id is below that of the row at offset 200; counting returns the row total,
 * and deleteAll drops the table and creates it again. Caught database and argument errors turn
 * into false, 0 or "[]".
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.PdfReadInfo;
import com.support.brother.sqlite.analysis.target.ObjectBase;
import com.support.brother.sqlite.common.CommonKey;
import com.support.brother.sqlite.common.CommonValue;
import com.support.brother.sqlite.utils.JsonJointBase;

/**
 * Pdf file read db manager.
 */
public class PdfReadTimesDBManager {
    public static final String TABLE_NAME = "PdfReadTimes";

    // SQL setting
    private static final String TABLE_LEFT_BRACKET = "[";
    private static final String TABLE_RIGHT_BRACKET = "]";
    private static final String CREATE_HEAD = "create table if not exists ";
    private static final String SELECT_HEAD = "select * from ";
    private static final String SELECT_COUNT_HEAD = "select count(*) from ";
    /**
     * Not a replace, so repeated reads of the same PDF each add their own row.
     */
    private static final String INSERT_HEAD = "insert into ";
    private static final String DROP_HEAD = "drop table if exists ";
    private static final String DELETE_HEAD = "delete from  ";
    /**
     * Quotes the table name in deleteAll and also opens and closes the JSON array built by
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
     * Without an order by, offset 200 follows scan order. For ids 1 to 250 the subquery gives 201,
     * so ids 1 to 200 go. When there are 200 rows or fewer it gives NULL, the comparison is never
     * true, and no row is removed.
     */
    private static final String WHERE_ID = " where id < (Select id from PdfReadTimes limit 200,1)";

    /**
     * Error Code.
     */
    private static final String NO_RESULT_RETURN = "[]";

    /**
     * Returns at most 200 rows starting at offset 0, in scan order since there is no order by.
     */
    private static final String LIMIT = " limit 0,200";

    /**
     * The Database object.
     */
    private SQLiteDatabase mDb;

    /**
     * The Dataset object.
     */
    private ObjectBase pdfReadObject;

    /**
     * Data JsonJoint.
     */
    private JsonJointBase pdfReadJsonJoint;


    /**
     * The constructor.
     *
     * @param db the database.
     */
    public PdfReadTimesDBManager(SQLiteDatabase db) {
        mDb = db;
        // The key list fixes the column set and parameter order, and the value list fixes which
        // columns appear in each JSON row.
        pdfReadObject = new ObjectBase(new CommonKey().pdfReadKeyList);
        pdfReadJsonJoint = new JsonJointBase(new CommonValue().pdfReadValueList);
    }

    /**
     * Create pdf read times table.
     *
     * @return boolean : true or false.
     */
    private boolean createPdfReadTimesTable() {
        try {
            mDb.beginTransaction();
            StringBuilder sb = new StringBuilder();
            // create pdf read times table.
            sb.append(CREATE_HEAD).append(TABLE_LEFT_BRACKET).append(TABLE_NAME).append(TABLE_RIGHT_BRACKET)
                    .append(pdfReadObject.getCreateTableSql());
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
     * Insert new pdf read info.
     *
     * @param newPdfInfo pdf read info.
     * @return boolean the result.
     */
    protected boolean insertPdfReadTimes(PdfReadInfo newPdfInfo) {
        // create table if not exist.
        if (createPdfReadTimesTable()) {
            // The create step has already committed on its own, so only the row insert is covered
            // by this transaction.
            try {
                mDb.beginTransaction();
                StringBuilder sb = new StringBuilder();
                sb.append(INSERT_HEAD).append(TABLE_LEFT_BRACKET).append(TABLE_NAME).append(TABLE_RIGHT_BRACKET)
                        .append(pdfReadObject.getInsertSql()).append(pdfReadObject.getValueSql());
                // execute SQL.
                String[] temDate = pdfReadObject.getSqlParameter(newPdfInfo.getPdfReadTimesArrayList());
                // All values are bound as strings, because getSqlParameter returns a String array.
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
     * Read pdf read times records.
     *
     * @return String
     */
    protected String readPdfReadTimes() {
        // SQL
        StringBuilder resultDetailSQL = new StringBuilder();
        resultDetailSQL.append(SELECT_HEAD).append(TABLE_LEFT_BRACKET)
                .append(TABLE_NAME).append(TABLE_RIGHT_BRACKET).append(LIMIT);
        // Passes null because the SQL has no placeholders.
        return getResultBySQL(resultDetailSQL.toString(), null);
    }

    /**
     * Drop the PdfReadTimes table and create it again.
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
            // Runs whether or not the drop succeeded, and its outcome does not affect the value
            // returned.
            createPdfReadTimesTable();
        }
        return true;
    }

    /**
     * Delete records whose id is below the id of the 201st record.
     *
     * @return boolean the result.
     */
    protected boolean deletePdfReadTimes() {
        // Catches only SQLiteException, unlike the other writes, which also catch
        // IllegalArgumentException.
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
     * Get all pdf read times count.
     *
     * @return int result.
     */
    protected int getPdfReadCount() {
        Cursor cursor = null;
        int result = 0;
        String resultDetailSQL = SELECT_COUNT_HEAD + TABLE_LEFT_BRACKET +
                TABLE_NAME + TABLE_RIGHT_BRACKET;
        try {
            mDb.beginTransaction();
            cursor = mDb.rawQuery(resultDetailSQL, null);
            // count(*) produces a single row, so the loop runs once. If the table does not exist,
            // rawQuery throws and 0 is returned.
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
     * @param shou selection arguments.
     * @return String : result.
     */
    private String getResultBySQL(String resultSQL, String[] shou) {
        // Reads without a transaction. Rows r1 and r2 give {"data":[r1,r2]}, an empty table gives
        // {"data":[]}, and a caught error gives "[]" with no data key.
        StringBuilder resultBuilder = new StringBuilder();
        Cursor cursor = null;
        try {
            resultBuilder.append(DATA_HEAD).append(LEFT_BRACKET);
            cursor = mDb.rawQuery(resultSQL, shou);
            int i = 0;
            while (cursor.moveToNext()) {
                // Adds a separator before every row after the first, keeping the array free of
                // stray commas.
                if (i != 0) {
                    resultBuilder.append(COMMA);
                }
                resultBuilder.append(pdfReadJsonJoint.getResultJsonString(cursor));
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
        // Reached only when no exception was caught, since both catch blocks return earlier.
        resultBuilder.append(RIGHT_BIG_BRACKET);
        return resultBuilder.toString();
    }
}
