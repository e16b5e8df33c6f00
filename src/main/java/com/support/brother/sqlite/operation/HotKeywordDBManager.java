/*
 * Stores and reads a hot keyword table per combination of three strings, named
 * [<a><b><c>HotKeyword], with the parts concatenated in the order each method builds them. The
 * schema and insert SQL come from an ObjectBase built on CommonKey's hot keyword key list. An
 * insert creates the table if needed, adds a unique index on hotKeyword so replace into overwrites
 * an equal keyword, and then drops the index. A read returns the first stored value inside
 * {"data":...}. Writes commit only when every statement in them succeeds.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.target.ObjectBase;
import com.support.brother.sqlite.common.CommonKey;

public class HotKeywordDBManager {
    /**
     * Table name suffix of the hot keyword table
     */
    private static final String TABLE_NAME = "HotKeyword";
    private static final String KEY_HOT_KEYWORD = "hotKeyword";

    private static final String LEFT_BIG_BRACKET = "{";
    private static final String RIGHT_BIG_BRACKET = "}";
    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]";

    private static final String COMMA = ",";
    /**
     * table left bracket
     */
    private static final String TABLE_LEFT_BRACKET = "[";
    /**
     * table right bracket
     */
    private static final String TABLE_RIGHT_BRACKET = "]";

    private static final String SELECT_HEAD = "select * from ";

    /**
     * [data]
     */
    private static final String DATA_HEAD = "{\"data\":";

    private static final String NO_RESULT_RETURN = "[]";

    private static final String INSERT_HEAD = "replace into ";

    private static final String CREATE_HEAD = "create table if not exists ";

    private static final String CREATE_INDEX_HEAD = "create unique index if not exists index_hot_keyword on ";

    private static final String CREATE_INDEX_END = "  (hotKeyword)";

    private static final String DROP_HEAD = "drop table if exists ";

    private static final String DROP_INDEX = "drop index if exists index_hot_keyword";

    /**
     * Supplies the create, insert and value SQL fragments; it is built once in the constructor and
     * shared by every method.
     */
    private ObjectBase hotKeywordObject;

    private SQLiteDatabase mDB;

    /**
     * Constructor
     */
    public HotKeywordDBManager(SQLiteDatabase db) {
        hotKeywordObject = new ObjectBase(new CommonKey().hotKeywordKeyList);
        mDB = db;
    }

    /**
     * Concatenates its three arguments in parameter order; a SQLiteException rolls back the
     * transaction and returns false.
     */
    private boolean createSearchTable(String deviceCodeName, String language,
            String modelName) {
        try {
            // beginTransaction
            mDB.beginTransaction();
            String name = TABLE_LEFT_BRACKET + deviceCodeName + language + modelName + TABLE_NAME
                    + TABLE_RIGHT_BRACKET;
            String sql = CREATE_HEAD + name + hotKeywordObject.getCreateTableSql();
            mDB.execSQL(sql);
            // setTransactionSuccessful
            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // if SQLiteException is catched, return false
            return false;
        } finally {
            // endTransaction
            mDB.endTransaction();
        }
        return true;
    }

    protected boolean insertHotKeywordInfo(String value, String deviceCode, String language,
            String modelName) {
        // Arguments are passed as language, then deviceCode, so the created table name is language
        // + deviceCode + modelName, matching the name built below.
        if (createSearchTable(language, deviceCode, modelName)) {

            try {
                mDB.beginTransaction();
                String name = TABLE_LEFT_BRACKET + language + deviceCode + modelName + TABLE_NAME
                        + TABLE_RIGHT_BRACKET;

                String sql = INSERT_HEAD + name + hotKeywordObject.getInsertSql()
                        + hotKeywordObject.getValueSql();

                // With a unique index on hotKeyword, replace into replaces an existing row with
                // the same keyword instead of adding a second one, e.g. inserting "toner" twice
                // leaves one row.
                String indexSql = CREATE_INDEX_HEAD + name + CREATE_INDEX_END;
                mDB.execSQL(indexSql);

                String[] objectList = new String[] {
                        value
                };
                // The keyword is a bind argument, so its text is not parsed as SQL.
                mDB.execSQL(sql, objectList);
                mDB.setTransactionSuccessful();

            } catch (SQLException | IllegalArgumentException e) {
                return false;
            } finally {
                // The index is dropped before the transaction ends, whether or not the insert
                // succeeded.
                mDB.execSQL(DROP_INDEX);
                mDB.endTransaction();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drop the hot keyword table and create it again
     *
     * @return true:success false:fail
     */
    protected boolean deleteAllHotKeyword(String deviceCode, String language,
            String modelName) {

        // The recreate in finally runs after the drop whether or not the drop succeeded, passing
        // deviceCode then language in the same order as the dropped name; its result does not
        // change the return value.
        try {
            // beginTransaction
            mDB.beginTransaction();
            String name = TABLE_LEFT_BRACKET + deviceCode + language + modelName + TABLE_NAME
                    + TABLE_RIGHT_BRACKET;

            String sql = DROP_HEAD + name;
            // if SQLiteException is catched ,return false;
            mDB.execSQL(sql);
            // setTransactionSuccessful
            mDB.setTransactionSuccessful();
        } catch (SQLException | IllegalArgumentException e) {
            return false;
        } finally {

            // endTransaction
            mDB.endTransaction();
            // if delete data base,create data base
            createSearchTable(deviceCode, language, modelName);

        }
        return true;
    }

    /**
     * Read the first hot keyword entry wrapped as {"data":...}
     */
    protected String readHotKeyword(String modelName, String deviceCodeName, String language) {
        // Only the first row is read, and its hotKeyword text is appended as is, without quotes,
        // after {"data":. With no rows the body is [], giving {"data":[]}. On SQLiteException the
        // bare "[]" is returned instead.
        Cursor cursor = null;

        String name = TABLE_LEFT_BRACKET + deviceCodeName + language + modelName + TABLE_NAME
                + TABLE_RIGHT_BRACKET;

        // select
        String sql = SELECT_HEAD + name;
        StringBuilder result = new StringBuilder();

        result.append(DATA_HEAD);
        try {
            // beginTransaction
            mDB.beginTransaction();
            cursor = mDB.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                result.append(cursor.getString(cursor.getColumnIndex(KEY_HOT_KEYWORD)));
            } else {
                result.append(NO_RESULT_RETURN);
            }
            // setTransactionSuccessful
            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
            return NO_RESULT_RETURN;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // endTransaction
            mDB.endTransaction();
        }
        // The closing brace is appended only on the success path, after the cursor is closed.
        result.append(RIGHT_BIG_BRACKET);
        return result.toString();
    }
}
