/*
 * Manages device tables named [device<suffix>] on a shared SQLiteDatabase: it creates them,
 * bulk-writes them, drops them, queries them and marks rows as selected through a selectFlag
 * column. Writes run in explicit transactions that commit only when every statement succeeds, and
 * a failure is reported as false. Reads go through getResultBySql, which renders each matching row
 * as JSON inside {"data":[...]}. The mDevice object supplies the table and insert SQL and the bind
 * values for each row. writeAllDevice must therefore load one row into it before each insert. The
 * suffix is concatenated into the bracket-quoted table name, not passed as a bind parameter.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.target.DeviceObject;
import com.support.brother.sqlite.utils.DeviceJsonJoint;

import java.util.ArrayList;

public class DeviceDBManager {

    public static final String TABLE_DEVICE = "device";

    /**
     * Values stored in selectFlag and bound as strings: "1" marks a selected row and "0" marks
     * every other row.
     */
    private static final String NO_SELECT_FLAG_VAL = "0";
    private static final String SELECT_FLAG_VAL = "1";

    private static final String WHERE_ID_END = " where id = ? ";
    private static final String ID = "id";

    /**
     * Square brackets quote the composed table name as an SQLite identifier, e.g. the suffix "_jp"
     * gives [device_jp].
     */
    private static final String TABLE_LEFT_BRACKET = "[";
    private static final String TABLE_RIGHT_BRACKET = "]";
    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]";

    private static final String COMMA = ",";

    /**
     * [data]
     */
    private static final String DATA_HEAD = "{\"data\":";
    private static final String RIGHT_BIG_BRACKET = "}";
    private static final String NO_RESULT_RETURN = "[]";

    private static final String WHERE_ID_NOT_END = " where id != ? ";

    private static final String SELECT_FLAG = " selectFlag = ? ";
    private static final String WHERE_SELECT_FLAG = " where selectFlag = ?";

    private static final String WHERE_NAME_END = " where modelName = ?";

    /**
     * replace into deletes any existing row that conflicts on a unique constraint before it
     * inserts the new row.
     */
    private static final String INSERT_HEAD = "replace into  ";

    private static final String SELECT_HEAD = "select * from ";
    private static final String UPDATE_HEAD = "update ";
    private static final String UPDATE_SET = " set ";

    private static final String CREATE_DEVICE_HEAD = "create table if not exists ";
    /**
     * create unique index index_device on [device...](id)
     */
    private static final String CREATE_INDEX_HEAD = "create unique index index_device on ";

    private static final String CREATE_INDEX_END = "(id)";

    private static final String DELETE_HEAD = "delete from  ";

    private static final String DROP_HEAD = "drop table ";

    private static final String DROP_INDEX = "drop index if exists index_device";

    /**
     * Reused source of table SQL and row bind values; writeAllDevice loads it once per row, and
     * readDevice replaces it with a fresh instance.
     */
    private DeviceObject mDevice = new DeviceObject();
    /**
     * Holds the list last passed to writeAllDevice; readDevice resets it to an empty list.
     */
    private ArrayList<DeviceInfo> mList;
    private SQLiteDatabase mDb;

    public DeviceDBManager(SQLiteDatabase db) {
        mDb = db;
    }


    /**
     * When execSQL throws, the catch returns false, but finally still calls endTransaction without
     * setTransactionSuccessful, so the transaction rolls back.
     */
    protected boolean createDeviceTable(String tableName) {

        tableName = TABLE_LEFT_BRACKET + TABLE_DEVICE + tableName
                + TABLE_RIGHT_BRACKET;

        String sql = CREATE_DEVICE_HEAD + tableName + mDevice
                .getCreateTableSql();

        try {
            mDb.beginTransaction();
            mDb.execSQL(sql);
            mDb.setTransactionSuccessful();
        } catch (SQLException | IllegalArgumentException e) {
            return false;
        } finally {
            mDb.endTransaction();
        }

        return true;
    }

    protected boolean writeAllDevice(ArrayList<DeviceInfo> list,
            String tableName) {
        // The table must exist before the index and the inserts, so a failed create returns false
        // and runs nothing else.
        if (createDeviceTable(tableName)) {

            try {
                mList = list;

                tableName = TABLE_LEFT_BRACKET + TABLE_DEVICE + tableName
                        + TABLE_RIGHT_BRACKET;
                String sql = INSERT_HEAD + tableName + mDevice.getInsertSql()
                        + mDevice.getValueSql();

                // The unique index on id gives replace into its conflict target, so a row whose id
                // already exists is replaced; e.g. two list entries with id "7" leave only the
                // later one.
                String indexSql = CREATE_INDEX_HEAD + tableName + CREATE_INDEX_END;

                mDb.beginTransaction();

                mDb.execSQL(indexSql);
                for (int i = 0; i < mList.size(); i++) {
                    // Null entries are skipped, and the rest of the batch still runs.
                    if (mList.get(i) != null) {
                        // setDeviceDate must run before getDeviceColumnNames, because the bound
                        // values come from the row last loaded into mDevice.
                        mDevice.setDeviceDate(mList.get(i));
                        String[] values = mDevice.getDeviceColumnNames();
                        mDb.execSQL(sql, values);
                    }
                }

                // Reached only when every insert succeeded; any exception skips it, so every
                // insert of this call rolls back.
                mDb.setTransactionSuccessful();
            } catch (SQLException | IllegalArgumentException e) {
                return false;
            } finally {
                // The index is dropped before endTransaction on both paths, so it does not outlast
                // the call; the create statement above has no if not exists and would fail if a
                // committed index remained.
                mDb.execSQL(DROP_INDEX);
                mDb.endTransaction();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops the table and recreates it empty. The recreate in finally runs even when the drop
     * fails and its result is ignored, so the return value reflects only the drop.
     */
    protected boolean deleteAllDevice(String tableName) {

        try {
            mDb.beginTransaction();

            String sql;

            sql = DROP_HEAD + TABLE_LEFT_BRACKET + TABLE_DEVICE + tableName
                    + TABLE_RIGHT_BRACKET;

            mDb.execSQL(sql);

            mDb.setTransactionSuccessful();
        } catch (SQLException | IllegalArgumentException e) {
            return false;
        } finally {
            mDb.endTransaction();
            createDeviceTable(tableName);
        }

        return true;
    }

    /**
     * Returns every row of the table as {"data":[...]} and also resets mDevice and mList.
     */
    protected String readDevice(String tableName) {
        mDevice = new DeviceObject();
        mList = new ArrayList<DeviceInfo>();

        String sql = SELECT_HEAD + TABLE_LEFT_BRACKET + TABLE_DEVICE + tableName
                + TABLE_RIGHT_BRACKET;

        return getResultBySql(sql, null);
    }

    /**
     * Returns only rows whose selectFlag is "1", which are the rows updateCurrentDevice last
     * marked.
     */
    protected String readCurrentDevice(String tableName) {

        String sql = SELECT_HEAD + TABLE_LEFT_BRACKET + TABLE_DEVICE + tableName
                + TABLE_RIGHT_BRACKET + WHERE_SELECT_FLAG;

        String[] where = new String[] {
                SELECT_FLAG_VAL
        };

        return getResultBySql(sql, where);
    }

    /**
     * Sets rows with this id to "1" and every other row to "0" in one transaction, so both updates
     * commit together or not at all. Example: with ids 3 and 5 and id "5", row 5 gets "1" and row
     * 3 gets "0"; an unknown id leaves every row at "0".
     */
    protected boolean updateCurrentDevice(String id, String tableName) {

        String sql = UPDATE_HEAD + TABLE_LEFT_BRACKET + TABLE_DEVICE + tableName
                + TABLE_RIGHT_BRACKET + UPDATE_SET + SELECT_FLAG + WHERE_ID_END;
        String[] isSelectedValues = new String[] {
                SELECT_FLAG_VAL, id
        };

        String sql2 = UPDATE_HEAD + TABLE_LEFT_BRACKET + TABLE_DEVICE
                + tableName + TABLE_RIGHT_BRACKET + UPDATE_SET + SELECT_FLAG
                + WHERE_ID_NOT_END;
        String[] values2 = new String[] {
                NO_SELECT_FLAG_VAL, id
        };
        try {
            mDb.beginTransaction();
            mDb.execSQL(sql, isSelectedValues);
            mDb.execSQL(sql2, values2);

            mDb.setTransactionSuccessful();

        } catch (SQLException | IllegalArgumentException e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    protected boolean clearCurrentDevice(String tableName) {

        String sql = UPDATE_HEAD + TABLE_LEFT_BRACKET + TABLE_DEVICE
                + tableName + TABLE_RIGHT_BRACKET + UPDATE_SET + SELECT_FLAG
                + WHERE_SELECT_FLAG;
        // Bind values follow placeholder order: first the set value "0", then the where value "1".
        String[] values2 = new String[] {
                NO_SELECT_FLAG_VAL, SELECT_FLAG_VAL
        };
        try {
            mDb.beginTransaction();

            mDb.execSQL(sql, values2);

            mDb.setTransactionSuccessful();

        } catch (SQLException | IllegalArgumentException e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    protected String readDeviceInfoByModelName(String keyword, String tableName) {
        // Matches modelName by equality, not by pattern.
        String sql = SELECT_HEAD + TABLE_LEFT_BRACKET + TABLE_DEVICE + tableName
                + TABLE_RIGHT_BRACKET
                + WHERE_NAME_END;
        String[] values = new String[] {
                keyword
        };

        return getResultBySql(sql, values);

    }

    /**
     * get result by sql from data base
     */
    private String getResultBySql(String sql, String[] values) {
        // Builds {"data":[row1,row2,...]}, with DeviceJsonJoint rendering each row at the cursor's
        // current position; no matching rows give {"data":[]}.
        Cursor cursor = null;
        DeviceJsonJoint mDeviceJson = new DeviceJsonJoint();
        StringBuilder result = new StringBuilder();

        try {
            result.append(DATA_HEAD);
            result.append(LEFT_BRACKET);
            cursor = mDb.rawQuery(sql, values);
            for (int i = 0; cursor.moveToNext(); i++) {
                // The counter only decides whether a comma precedes the row, so the first row has
                // none.
                if (i != 0) {
                    result.append(COMMA);
                }
                result.append(mDeviceJson.getDeviceJsonString(cursor));
            }
            result.append(RIGHT_BRACKET).append(RIGHT_BIG_BRACKET);
        } catch (SQLException e) {
            // On a query error the caller gets a bare "[]" without the {"data":...} wrapper, so
            // both shapes can reach callers.
            return NO_RESULT_RETURN;
        } catch (IllegalArgumentException e) {
            return NO_RESULT_RETURN;
        } finally {
            // cursor stays null when rawQuery itself throws, hence the check before close.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result.toString();
    }
}
