/*
 * Manages manual data tables, one for each combination of device code, model name, language and
 * type, named [<deviceCode><modelName><language>manualData<type>]. Schema and insert SQL come from
 * an ObjectBase over CommonKey's manual data keys, and a JsonJointBase over CommonValue's manual
 * data values renders rows to JSON. Bulk inserts run in one transaction with a temporary unique
 * index on id, so replace into overwrites rows that share an id. Reads and keyword searches return
 * {"data":[...]} from getResultBySQL, or a bare "[]" on error. Parameter order differs between
 * methods, but every method builds the table name in the same order.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.ManualDataInfo;
import com.support.brother.sqlite.analysis.target.ObjectBase;
import com.support.brother.sqlite.common.CommonKey;
import com.support.brother.sqlite.common.CommonValue;
import com.support.brother.sqlite.utils.JsonJointBase;

import java.util.ArrayList;

public class ManualDataDBManager {

    public static final String TABLE_NAME = "manualData";

    private static final String TABLE_LEFT_BRACKET = "[";
    private static final String TABLE_RIGHT_BRACKET = "]";
    private static final String DATA_HEAD = "{\"data\":";
    private static final String LEFT_BRACKET = "[";

    private static final String RIGHT_BIG_BRACKET = "}";
    private static final String RIGHT_BRACKET = "]";

    private static final String NO_RESULT_RETURN = "[]";

    private static final String COMMA = ",";

    private static final String PERCENT = "%";
    private static final String SEMICOLON = ";";

    private static final String INSERT_HEAD = "replace into ";
    private static final String SELECT_HEAD = "select * from ";

    private static final String CREATE_HEAD = "create table if not exists ";
    private static final String CREATE_INDEX_HEAD = "create unique index if not exists index_manualData on ";
    private static final String CREATE_INDEX_END = "  (id)";

    private static final String DROP_HEAD = "drop table if exists ";

    private static final String DROP_INDEX = "drop index if exists index_manualData";

    /**
     * Both LIKE patterns declare backslash as the escape character, matching replaceKeyword, so an
     * escaped % or _ in the keyword matches literally.
     */
    private static final String SELECT_KEYWORD_END = " where keyword like ? escape '\\' or name like ? escape '\\'";

    private ObjectBase mDataObject;
    private JsonJointBase dataJsonJoint;
    /**
     * Holds the list passed to the last insertManualData call.
     */
    private ArrayList<ManualDataInfo> mList;
    private SQLiteDatabase mDb;

    /**
     * Constructor
     */
    public ManualDataDBManager(SQLiteDatabase db) {
        mDataObject = new ObjectBase(new CommonKey().manualDataKeyList);
        dataJsonJoint = new JsonJointBase(new CommonValue().manualDataValueList);
        mDb = db;
    }

    /**
     * Parameters come in the order modelName, language, deviceCode, type, but the name is built as
     * deviceCode + modelName + language + manualData + type, the same order the other methods use.
     */
    private boolean createManualDataTable(String modelName, String language, String deviceCode,
            String type) {
        try {
            mDb.beginTransaction();
            String name = TABLE_LEFT_BRACKET + deviceCode + modelName + language + TABLE_NAME
                    + type + TABLE_RIGHT_BRACKET;
            String sql = CREATE_HEAD + name + mDataObject.getCreateTableSql();
            mDb.execSQL(sql);
            mDb.setTransactionSuccessful();
        } catch (SQLException | IllegalArgumentException e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * write the manual data list to the manual data table
     *
     * @return true:success false:fail
     */
    protected boolean insertManualData(ArrayList<ManualDataInfo> dataList, String deviceCode,
            String modelName, String language, String type) {
        // Arguments are reordered to fit createManualDataTable's signature, so both calls target
        // the same table.
        if (createManualDataTable(modelName, language, deviceCode, type)) {
            try {
                mList = dataList;
                mDb.beginTransaction();
                // set table name and manual data
                String name = TABLE_LEFT_BRACKET + deviceCode + modelName + language + TABLE_NAME
                        + type + TABLE_RIGHT_BRACKET;
                String sql = INSERT_HEAD + name + mDataObject.getInsertSql()
                        + mDataObject.getValueSql();

                // A unique index on id makes replace into replace a row whose id already exists,
                // e.g. two entries with id "12" leave only the later one; if not exists avoids a
                // failure when the index is already present.
                String indexSql = CREATE_INDEX_HEAD + name + CREATE_INDEX_END;
                mDb.execSQL(indexSql);

                int index = 0;

                for (index = 0; index < mList.size(); index++) {
                    // Null entries are skipped; each other entry's values become the bind array
                    // for one insert.
                    if (mList.get(index) != null) {
                        ManualDataInfo manualDataInfo = mList.get(index);
                        ArrayList<String> manualValue = manualDataInfo.getManualDataArrayList();
                        String[] manualList = mDataObject.getSqlParameter(manualValue);
                        mDb.execSQL(sql, manualList);
                    }
                }
                // setTransactionSuccessful
                mDb.setTransactionSuccessful();
            } catch (SQLException | IllegalArgumentException e) {
                return false;
            } finally {
                // Drops the index before ending the transaction on both paths, so it does not
                // remain after a successful write.
                mDb.execSQL(DROP_INDEX);
                mDb.endTransaction();
            }
        } else {
            return false;
        }
        return true;
    }

    protected String readManualData(String language, String deviceCode, String modelName,
            String type) {

        // Parameter order differs from insertManualData, but the name is composed in the same
        // order, so it targets the same table.
        String name = TABLE_LEFT_BRACKET + deviceCode + modelName + language + TABLE_NAME + type
                + TABLE_RIGHT_BRACKET;
        // select * from table_name
        String sql = SELECT_HEAD + name;

        return getResultBySQL(sql, null);

    }

    /**
     * Drop the manual data table and create it again
     * 
     * @return true:success false:fail
     */
    protected boolean deleteAll(String language, String modelName, String deviceCode, String type) {

        // The recreate in finally runs even when the drop throws, and its result is ignored, so
        // after a successful call an empty table exists.
        try {
            // beginTransaction
            mDb.beginTransaction();
            String name = TABLE_LEFT_BRACKET + deviceCode + modelName + language + TABLE_NAME
                    + type + TABLE_RIGHT_BRACKET;

            String sql = DROP_HEAD + name;
            // if SQLiteException is catched ,return false;
            mDb.execSQL(sql);
            // setTransactionSuccessful
            mDb.setTransactionSuccessful();
        } catch (SQLException | IllegalArgumentException e) {
            return false;
        } finally {

            // endTransaction
            mDb.endTransaction();
            // if delete data base,create data base
            createManualDataTable(modelName, language, deviceCode, type);
        }
        return true;
    }

    /**
     * Get table manualData count
     */
    protected int readTableCount(String language, String modelName, String deviceCode, String type) {
        // Counts rows by running the full select and reading getCount; a missing table makes
        // rawQuery throw SQLiteException, which gives 0.
        Cursor cursor = null;

        String name = TABLE_LEFT_BRACKET + deviceCode + modelName + language + TABLE_NAME + type
                + TABLE_RIGHT_BRACKET;

        // select
        String sql = SELECT_HEAD + name;

        try {
            cursor = mDb.rawQuery(sql, null);
            return cursor.getCount();
        } catch (SQLiteException e) {
            return 0;
        } catch (IllegalArgumentException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Get the manual data whose keyword or name contains the keyword
     */
    protected String readContentByKeyword(String keyword, String language, String modelName,
            String deviceCode, String type) {
        String name = TABLE_LEFT_BRACKET + deviceCode + modelName + language + TABLE_NAME
                + type + TABLE_RIGHT_BRACKET;

        // keyword must not be null, because replace would throw NullPointerException. Example:
        // "50%_a" becomes "50\%\_a" and is bound as "%50\%\_a%" to both LIKE placeholders.
        keyword = replaceKeyword(keyword);

        // A keyword that trims to ";" skips the query and returns a bare "[]".
        if (!keyword.trim().equals(SEMICOLON)) {

            String sql = SELECT_HEAD
                    + name + SELECT_KEYWORD_END;

            String contentValue = PERCENT + keyword + PERCENT;
            String nameValue = PERCENT + keyword + PERCENT;

            String[] whereList = new String[] {
                    contentValue, nameValue
            };

            // select * from table_name where keyword like '%xxx%' or name like '%xxx%'
            return getResultBySQL(sql, whereList);
        }
        return NO_RESULT_RETURN;

    }

    /**
     * Escape the LIKE wildcards in keyword
     */
    private String replaceKeyword(String keyword) {
        String result = keyword;
        // Backslashes are doubled first. Doubling them after the other replacements would double
        // the escapes just added: "%" would become "\\%", which LIKE reads as a literal backslash
        // followed by a wildcard.
        result = result.replace("\\", "\\\\");
        result = result.replace("%", "\\%");
        result = result.replace("_", "\\_");
        return result;
    }

    /**
     * get result by sql from data base
     */
    private String getResultBySQL(String sql, String[] values) {
        // Builds {"data":[row,...]} with each row rendered by dataJsonJoint; no rows give
        // {"data":[]}, and a query error gives a bare "[]".
        Cursor cursor = null;
        StringBuilder result = new StringBuilder();
        try {
            result.append(DATA_HEAD);
            result.append(LEFT_BRACKET);
            // rawQuery
            cursor = mDb.rawQuery(sql, values);
            for (int i = 0; cursor.moveToNext(); i++) {
                // The counter only decides whether a comma precedes the row, so the first row has
                // none.
                if (i != 0) {
                    result.append(COMMA);
                }
                result.append(dataJsonJoint.getResultJsonString(cursor));
            }
            result.append(RIGHT_BRACKET);
        } catch (SQLException e) {
            return NO_RESULT_RETURN;
        } catch (IllegalArgumentException e) {
            return NO_RESULT_RETURN;
        } finally {
            // cursor stays null when rawQuery itself throws, hence the check before close.
            if (cursor != null) {
                cursor.close();
            }
        }
        // The closing brace is added after the cursor is closed, and only when no exception was
        // caught.
        result.append(RIGHT_BIG_BRACKET);
        return result.toString();
    }

}
