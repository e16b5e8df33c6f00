/*
 * Keeps PDF keyword records in one fixed table, searchPdfKeyword, and returns them as JSON. A
 * write creates the table first, and a delete recreates it afterwards, so reads normally find it
 * in place. Each create, write and drop runs in its own transaction and reports an SQLite error as
 * false. A read selects every row and wraps them as {"data":[...]}, falling back to "[]" when the
 * query fails.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.SearchPdfKeywordInfo;
import com.support.brother.sqlite.analysis.target.ObjectBase;
import com.support.brother.sqlite.common.CommonKey;
import com.support.brother.sqlite.common.CommonValue;
import com.support.brother.sqlite.utils.JsonJointBase;

public class SearchPdfKeywordDBManager {
    private SQLiteDatabase mDB = null;
    private static final String CREATE_HEAD = "create table if not exists ";
    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]";
    private static final String SEARCH_PDF_KEYWORD_TABLE = "searchPdfKeyword";
    private static final String INSERT_HEAD = "replace into ";
    private static final String COMMA = ",";
    private static final String SELECT_HEAD = "select * from ";
    private static final String DATA_HEAD = "{\"data\":";
    private static final String RIGHT_BIG_BRACKET = "}";
    private static final String NO_RESULT_RETURN = "[]";
    private static final String TABLE_LEFT_BRACKET = "[";
    private static final String TABLE_RIGHT_BRACKET = "]";
    private static final String DROP_HEAD = "drop table if exists ";

    /**
     * Supplies the create, insert and value SQL for the table and turns one keyword record into
     * bind parameters; the JSON helper below turns a cursor row into one JSON object string.
     */
    private ObjectBase searchPdfKeywordObject = new ObjectBase(new CommonKey().searchPdfKeywordKeyList);
    private JsonJointBase searchPdfKeywordJsonJoint = new JsonJointBase(new CommonValue().searchPdfKeywordValueList);

    public SearchPdfKeywordDBManager(SQLiteDatabase db) {
        mDB = db;
    }

    /**
     * Runs create-if-not-exists in its own transaction, so calling it when the table already
     * exists does nothing and returns true.
     */
    private boolean createSearchPdfKeywordTable(){
        boolean result = true;
        try {
            mDB.beginTransaction();
            StringBuilder builder = new StringBuilder();
            builder.append(CREATE_HEAD)
                    .append(LEFT_BRACKET)
                    .append(SEARCH_PDF_KEYWORD_TABLE)
                    .append(RIGHT_BRACKET)
                    .append(searchPdfKeywordObject.getCreateTableSql());
            String str = builder.toString();
            mDB.execSQL(str);
            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
            result = false;
        } finally {
            mDB.endTransaction();
        }
        return result;
    }

    /**
     * Writes one record per call. The table is created first, and if that fails nothing is
     * written; replace-into lets a row that clashes with a key defined on the table overwrite the
     * old row instead of failing.
     */
    protected boolean writeSearchPdfKeyword(SearchPdfKeywordInfo info){
        boolean result = true;
        if(createSearchPdfKeywordTable()) {
            try {
                mDB.beginTransaction();
                StringBuilder builder = new StringBuilder();
                builder.append(INSERT_HEAD)
                        .append(LEFT_BRACKET)
                        .append(SEARCH_PDF_KEYWORD_TABLE)
                        .append(RIGHT_BRACKET)
                        .append(searchPdfKeywordObject.getInsertSql())
                        .append(searchPdfKeywordObject.getValueSql());
                String sql = builder.toString();
                String[] sqlParameter = searchPdfKeywordObject.getSqlParameter(info.getSearchPdfKeywordArrayList());
                mDB.execSQL(sql, sqlParameter);
                mDB.setTransactionSuccessful();
            } catch (SQLiteException e) {
                result = false;
            } finally {
                mDB.endTransaction();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Reads every row with no filter; if the table has never been created, the query error makes
     * getResultBySQL return "[]".
     */
    protected String readSearchPdfKeyword(){
        StringBuilder builder = new StringBuilder();
        String sql = builder.append(SELECT_HEAD)
                .append(LEFT_BRACKET)
                .append(SEARCH_PDF_KEYWORD_TABLE)
                .append(RIGHT_BRACKET)
                .toString();
        return getResultBySQL(sql, null);
    }

    /**
     * Clears the table by dropping it and then recreating it empty in the finally block, so the
     * table exists afterwards even if the drop failed; the return value reflects only the drop.
     */
    protected boolean deleteAllSearchPdfKeyword(){
        boolean result = true;
        try {
            mDB.beginTransaction();
            StringBuilder builder = new StringBuilder();
            builder.append(DROP_HEAD)
                    .append(LEFT_BRACKET)
                    .append(SEARCH_PDF_KEYWORD_TABLE)
                    .append(RIGHT_BRACKET);
            String dropHead = builder.toString();
            mDB.execSQL(dropHead);
            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
            result = false;
        } finally {
            mDB.endTransaction();
            createSearchPdfKeywordTable() ;
        }
        return result;
    }

    /**
     * Unlike the writers, it opens no transaction. Rows are joined with commas inside
     * {"data":[...]}, so an empty table gives {"data":[]} while a query error gives "[]".
     */
    private String getResultBySQL(String sql ,String[] sqlParameter){
        Cursor cursor = null;
        StringBuilder resultBuilder = new StringBuilder();
        String result = NO_RESULT_RETURN;
        try {
            resultBuilder.append(DATA_HEAD);
            resultBuilder.append(LEFT_BRACKET);
            cursor = mDB.rawQuery(sql, sqlParameter);
            int i = 0;
            while (cursor.moveToNext()) {
                if(i != 0){
                    resultBuilder.append(COMMA);
                }
                resultBuilder.append(searchPdfKeywordJsonJoint.getResultJsonString(cursor));
                i++;
            }
            resultBuilder.append(RIGHT_BRACKET);
            resultBuilder.append(RIGHT_BIG_BRACKET);
            result = resultBuilder.toString();
        } catch (SQLException e) {
            result = NO_RESULT_RETURN;
        } catch (IllegalArgumentException e) {
            result = NO_RESULT_RETURN;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
