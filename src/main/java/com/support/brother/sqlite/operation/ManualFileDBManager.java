/*
 * Stores and reads manual-file rows in SQLite tables whose names are built on each call by joining
 * model, image path, serial number, "manualFile" and a setting suffix. insertManualFile first
 * creates the table through createManualFileTable, then writes every non-null entry with one
 * reused replace statement inside a single transaction. deleteAll drops the table and recreates it
 * empty. The read methods either turn whole rows into a {"data":[...]} JSON string through
 * getResultBySQL, or fetch one column (update time, memoable, file size) by file_id and fall back
 * to a default when nothing matches or SQLite throws. All methods share the one SQLiteDatabase
 * given to the constructor, and most wrap their work in a transaction that rolls back whenever
 * setTransactionSuccessful is not reached.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.ManualFileInfo;
import com.support.brother.sqlite.analysis.target.ManualFileObject;
import com.support.brother.sqlite.common.CommonKey;
import com.support.brother.sqlite.common.CommonValue;
import com.support.brother.sqlite.utils.JsonJointBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * SQLiteDatabase执行类
 */
public class ManualFileDBManager {

    /**
     * Opening of the JSON envelope built by getResultBySQL, which closes it with RIGHT_BRACKET and
     * then RIGHT_BIG_BRACKET.
     */
    private static final String DATA_HEAD = "{\"data\":";

    private static final String LEFT_BRACKET = "[";

    private static final String RIGHT_BRACKET = "]";

    private static final String RIGHT_BIG_BRACKET = "}";

    /**
     * getResultBySQL returns this bare empty array, not wrapped in the data envelope, whenever it
     * aborts. An existing table with no rows yields {"data":[]} instead, so callers can see two
     * shapes of "nothing".
     */
    private static final String NO_RESULT_RETURN = "[]";

    public static final String TABLE_NAME = "manualFile";

    private static final String KEY_FILE_ID = "file_id";

    private static final String COMMA = ",";

    private static final String STR_EMP = "";

    private static final String KEY_FILE_UPDATE_TIME = "update_time";

    /**
     * The square brackets quote the built table name as an SQLite identifier, so the joined model,
     * path and serial pieces need not form a plain word.
     */
    private static final String TABLE_LEFT_BRACKET = "[";

    private static final String TABLE_RIGHT_BRACKET = "]";

    private static final String SELECT_MEMO_ABLE = "select memoable from ";

    private static final String SELECT_FILE_SIZE = "select file_size from ";

    private static final String WHERE_FILE_ID = " where file_id  = ?";

    private static final String SELECT_UPDATE_TIME = "select update_time from ";

    private static final String SELECT_UPDATE_TIME_ALL = "select file_id , update_time from ";

    private static final String SELECT_HEAD = "select * from ";

    private static final String DROP_HEAD = "drop table if exists ";

    private static final String CREATE_HEAD = "create table if not exists ";

    /**
     * While the unique index on file_id exists, replace deletes any existing row with the same
     * file_id before inserting, so the last entry for an id wins.
     */
    private static final String INSERT_HEAD = "replace into ";

    private static final String SELECT_TABLE_NAME = "select name from sqlite_master where type=\'table\'";

    /**
     * The index name is fixed whichever table it is built on, and insertManualFile drops it again
     * through DROP_INDEX before its transaction ends.
     */
    private static final String CREATE_INDEX_HEAD = "create unique index if not exists index_manualFile on ";

    private static final String DROP_INDEX = "drop index if exists index_manualFile";

    private static final String CREATE_INDEX_END = "  (file_id)";

    /**
     * Every method uses this handle and none closes it, so the caller owns its lifecycle.
     */
    private SQLiteDatabase mDb;

    /**
     * Holds the list passed to the most recent insertManualFile call; only that method reads it.
     */
    private ArrayList<ManualFileInfo> mList;

    /**
     * Supplies the create, insert and value SQL fragments, and turns each entry's field list into
     * bind arguments for the insert, using the key list from CommonKey.
     */
    private ManualFileObject mFileObject = new ManualFileObject(new CommonKey().manualFileKeyList);

    /**
     * Turns the cursor's current row into one JSON object string for getResultBySQL.
     */
    private JsonJointBase fileJsonJoint = new JsonJointBase(new CommonValue().manualFileValueList);

    public ManualFileDBManager(SQLiteDatabase db) {
        this.mDb = db;
    }

    /**
     * Creates the table model + imagePath + serialNumber + "manualFile" + setting if it does not
     * exist, with columns from mFileObject. The name order differs from the parameter order, and
     * callers rearrange their arguments to get the name they need. On SQLException or
     * IllegalArgumentException it returns false, and endTransaction rolls back because
     * setTransactionSuccessful was skipped.
     */
    private boolean createManualFileTable(String imagePath, String serialNumber,
                                            String model, String setting) {
        StringBuilder builderCreateSql = new StringBuilder();
        try {
            mDb.beginTransaction();
            builderCreateSql.append(CREATE_HEAD);
            builderCreateSql.append(TABLE_LEFT_BRACKET);
            builderCreateSql.append(model);
            builderCreateSql.append(imagePath);
            builderCreateSql.append(serialNumber);
            builderCreateSql.append(TABLE_NAME);
            builderCreateSql.append(setting);
            builderCreateSql.append(TABLE_RIGHT_BRACKET);
            builderCreateSql.append(mFileObject.getCreateTableSql());
            mDb.execSQL(builderCreateSql.toString());
            mDb.setTransactionSuccessful();
        } catch (SQLException ex) {
            return false;
        } catch (IllegalArgumentException ex) {
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Returns false without writing if the table cannot be created. createManualFileTable receives
     * the arguments in an order that gives model + imagePath + serialNumber + "manualFile" +
     * setting, which is the same table the replace statement targets. All rows go into one
     * transaction, so a failure on any row rolls back every row and returns false.
     */
    protected boolean insertManualFile(ArrayList<ManualFileInfo> fileList, String model,
                                       String imagePath, String serialNumber, String setting) {
        if (createManualFileTable(imagePath, serialNumber, model, setting)) {
            StringBuilder builderInsertSql = new StringBuilder();
            StringBuilder builderIndex = new StringBuilder();
            try {
                // A null fileList throws NullPointerException at the size check. The finally block
                // still drops the index and ends the transaction unsuccessfully, so nothing is
                // kept.
                mList = fileList;
                mDb.beginTransaction();
                builderInsertSql.append(INSERT_HEAD);
                builderInsertSql.append(TABLE_LEFT_BRACKET);
                builderInsertSql.append(model);
                builderInsertSql.append(imagePath);
                builderInsertSql.append(serialNumber);
                builderInsertSql.append(TABLE_NAME);
                builderInsertSql.append(setting);
                builderInsertSql.append(TABLE_RIGHT_BRACKET);
                builderInsertSql.append(mFileObject.getInsertSql());
                builderInsertSql.append(mFileObject.getValueSql());
                builderIndex.append(CREATE_INDEX_HEAD);
                builderIndex.append(TABLE_LEFT_BRACKET);
                builderIndex.append(model);
                builderIndex.append(imagePath);
                builderIndex.append(serialNumber);
                builderIndex.append(TABLE_NAME);
                builderIndex.append(setting);
                builderIndex.append(TABLE_RIGHT_BRACKET);
                builderIndex.append(CREATE_INDEX_END);
                // The unique index has to exist before the loop so that replace can detect
                // duplicate file_id values. For example, two entries with file_id 7 leave only the
                // second one.
                mDb.execSQL(builderIndex.toString());
                for (int i = 0; i < mList.size(); i++) {
                    // Null entries are skipped. An empty list still creates and drops the index
                    // and returns true.
                    if (mList.get(i) != null) {
                        String[] fileArray = mFileObject
                                .getSqlParameter(mList.get(i).getManualFileList());
                        mDb.execSQL(builderInsertSql.toString(), fileArray);
                    }
                }
                mDb.setTransactionSuccessful();
            } catch (SQLException ex) {
                return false;
            } catch (IllegalArgumentException ex) {
                return false;
            } finally {
                // This runs inside the still-open transaction on every exit. After success the
                // index is gone, and after a failure the rollback undoes its creation along with
                // the inserts.
                mDb.execSQL(DROP_INDEX);
                mDb.endTransaction();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads every row of serialNumber + imagePath + model + "manualFile" + setting and returns
     * getResultBySQL's JSON. It runs without a transaction.
     */
    protected String readManualFile(String model, String serialNumber, String imagePath,
                                    String setting) {
        StringBuilder builder = new StringBuilder();
        builder.append(SELECT_HEAD);
        builder.append(TABLE_LEFT_BRACKET);
        builder.append(serialNumber);
        builder.append(imagePath);
        builder.append(model);
        builder.append(TABLE_NAME);
        builder.append(setting);
        builder.append(TABLE_RIGHT_BRACKET);
        return getResultBySQL(builder.toString(), null);
    }

    /**
     * Drops the table serialNumber + imagePath + model + "manualFile" + setting and returns false
     * if the drop throws.
     */
    protected boolean deleteAll(String model, String imagePath, String serialNumber,
                                String setting) {
        StringBuilder builderSql = new StringBuilder();
        try {
            mDb.beginTransaction();
            builderSql.append(DROP_HEAD);
            builderSql.append(TABLE_LEFT_BRACKET);
            builderSql.append(serialNumber);
            builderSql.append(imagePath);
            builderSql.append(model);
            builderSql.append(TABLE_NAME);
            builderSql.append(setting);
            builderSql.append(TABLE_RIGHT_BRACKET);
            mDb.execSQL(builderSql.toString());
            mDb.setTransactionSuccessful();
        } catch (SQLException ex) {
            return false;
        } catch (IllegalArgumentException ex) {
            return false;
        } finally {
            mDb.endTransaction();
            // This runs even after a failed drop. Its arguments are swapped so that
            // createManualFileTable builds exactly the name just dropped, recreating the table
            // empty. Its own result is ignored.
            createManualFileTable(imagePath, model, serialNumber, setting);
        }
        return true;
    }

    /**
     * Counts rows by running select * and reading the cursor's row count. A missing table makes
     * rawQuery throw SQLiteException, so both a missing table and an empty one report 0.
     */
    protected int readTableCount(String model, String imagePath, String serialNumber,
                                 String setting) {
        Cursor cursor = null;
        StringBuilder builderSql = new StringBuilder();
        builderSql.append(SELECT_HEAD);
        builderSql.append(TABLE_LEFT_BRACKET);
        builderSql.append(serialNumber);
        builderSql.append(imagePath);
        builderSql.append(model);
        builderSql.append(TABLE_NAME);
        builderSql.append(setting);
        builderSql.append(TABLE_RIGHT_BRACKET);
        try {
            cursor = mDb.rawQuery(builderSql.toString(), null);
            return cursor.getCount();
        } catch (SQLiteException ex) {
            return 0;
        } catch (IllegalArgumentException ex) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns update_time of the first row whose file_id matches, bound as a parameter. It returns
     * an empty string when no row matches or SQLite throws. The exception is swallowed, and the
     * skipped setTransactionSuccessful just ends the read-only transaction.
     */
    protected String readFileUpdateTime(String model, String imagePath, String serialNumber,
                                        String setting, String fileID) {
        Cursor cursor = null;
        String updateResult = STR_EMP;
        StringBuilder builderSql = new StringBuilder();
        builderSql.append(SELECT_UPDATE_TIME);
        builderSql.append(TABLE_LEFT_BRACKET);
        builderSql.append(serialNumber);
        builderSql.append(imagePath);
        builderSql.append(model);
        builderSql.append(TABLE_NAME);
        builderSql.append(setting);
        builderSql.append(TABLE_RIGHT_BRACKET);
        builderSql.append(WHERE_FILE_ID);
        try {
            mDb.beginTransaction();
            String[] fileId = {fileID};
            cursor = mDb.rawQuery(builderSql.toString(), fileId);
            if (cursor.moveToNext()) {
                updateResult = cursor.getString(cursor.getColumnIndex(KEY_FILE_UPDATE_TIME));
            }
            mDb.setTransactionSuccessful();
        } catch (SQLiteException ex) {
        } finally {
            mDb.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateResult;
    }

    /**
     * Maps file_id to update_time for every row, and a repeated file_id keeps the later row's
     * value. A swallowed SQLiteException returns whatever was collected before it, which may be an
     * empty map.
     */
    protected Map<String, String> readFileUpdateTimeAll(String model, String imagePath,
                                                        String serialNumber, String setting) {
        Cursor cursor = null;
        Map<String, String> resultMap = new HashMap<>();
        StringBuilder builderSql = new StringBuilder();
        builderSql.append(SELECT_UPDATE_TIME_ALL);
        builderSql.append(TABLE_LEFT_BRACKET);
        builderSql.append(serialNumber);
        builderSql.append(imagePath);
        builderSql.append(model);
        builderSql.append(TABLE_NAME);
        builderSql.append(setting);
        builderSql.append(TABLE_RIGHT_BRACKET);
        try {
            mDb.beginTransaction();
            cursor = mDb.rawQuery(builderSql.toString(), null);
            while (cursor.moveToNext()) {
                resultMap.put(cursor.getString(cursor.getColumnIndex(KEY_FILE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_FILE_UPDATE_TIME)));
            }
            mDb.setTransactionSuccessful();
        } catch (SQLiteException ex) {
        } finally {
            mDb.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultMap;
    }

    /**
     * Same lookup as readFileUpdateTime but for the memoable column. The default is "0" when no
     * row matches or the query fails.
     */
    protected String getFileMemoAble(String model, String imagePath, String serialNumber,
                                     String setting, String fileID) {
        Cursor cursor = null;
        String updateResult = "0";
        StringBuilder builderSql = new StringBuilder();
        builderSql.append(SELECT_MEMO_ABLE);
        builderSql.append(TABLE_LEFT_BRACKET);
        builderSql.append(serialNumber);
        builderSql.append(imagePath);
        builderSql.append(model);
        builderSql.append(TABLE_NAME);
        builderSql.append(setting);
        builderSql.append(TABLE_RIGHT_BRACKET);
        builderSql.append(WHERE_FILE_ID);
        try {
            mDb.beginTransaction();
            String[] fileId = {fileID};
            cursor = mDb.rawQuery(builderSql.toString(), fileId);
            if (cursor.moveToNext()) {
                updateResult = cursor.getString(cursor.getColumnIndex("memoable"));
            }
            mDb.setTransactionSuccessful();
        } catch (SQLiteException ex) {
        } finally {
            mDb.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateResult;
    }

    /**
     * With an empty setting the suffix is unknown, so this searches every table whose name
     * contains imagePath + serial + model + "manualFile" and stops at the first one that knows the
     * file. For example, with tables ending A and B, B is queried only if A yields "Unknown".
     * Otherwise it queries the single table imagePath + serial + model + "manualFile" + setting.
     * It returns "Unknown" when no table has the id.
     */
    protected String getFileSizeById(String model, String serial, String imagePath,
                                     String fileId, String setting) {
        String result = "Unknown";
        if (setting.equals(STR_EMP)) {
            ArrayList<String> tableArray = getManualFileTableNameList(model, serial, imagePath);
            for (String aTableArray : tableArray) {
                result = getFileSize(aTableArray, fileId);
                if (!result.equals("Unknown")) {
                    break;
                }
            }
        } else {
            result = getFileSize(imagePath + serial + model + TABLE_NAME + setting, fileId);
        }
        return result;
    }

    /**
     * Reads file_size for fileId from the given table. "Unknown" is kept when no row matches, or
     * when an SQLException, which includes a missing table, is printed and swallowed.
     */
    private String getFileSize(String table, String fileId) {
        String result = "Unknown";
        Cursor cursor = null;
        StringBuilder builderSql = new StringBuilder();
        builderSql.append(SELECT_FILE_SIZE);
        builderSql.append(TABLE_LEFT_BRACKET);
        builderSql.append(table);
        builderSql.append(TABLE_RIGHT_BRACKET);
        builderSql.append(WHERE_FILE_ID);
        try {
            mDb.beginTransaction();
            String[] fileIdArray = {fileId};
            cursor = mDb.rawQuery(builderSql.toString(), fileIdArray);
            if (cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex("file_size"));
            }
            mDb.setTransactionSuccessful();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            mDb.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Lists table names from sqlite_master, keeping those that contain the joined prefix anywhere
     * in the name, in the order SQLite returns them. On SQLiteException it prints the trace and
     * returns the names gathered so far.
     */
    private ArrayList<String> getManualFileTableNameList(String model, String serialNumber,
                                                         String imagePath) {
        ArrayList<String> tableNameList = new ArrayList<String>();
        Cursor cursor;
        try {
            mDb.beginTransaction();
            cursor = mDb.rawQuery(SELECT_TABLE_NAME, null);
            while (cursor.moveToNext()) {
                // Column 0 is the only selected column, name.
                String name = cursor.getString(0);
                if (name.contains(imagePath + serialNumber + model + "manualFile")) {
                    tableNameList.add(name);
                }
            }
            cursor.close();
            mDb.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            mDb.endTransaction();
        }
        return tableNameList;
    }

    /**
     * Wraps the JSON of each row, produced by fileJsonJoint, in {"data":[...]} with commas between
     * objects. Any exception, or any row that fails the checks below, returns the bare "[]"
     * instead and discards rows already appended.
     */
    private String getResultBySQL(String sql, String[] selectArgs){
        StringBuilder builder = new StringBuilder();
        Cursor cursor = null;
        try {
            builder.append(DATA_HEAD);
            builder.append(LEFT_BRACKET);
            cursor = mDb.rawQuery(sql,selectArgs);
            int previousIdNumber = 0;
            while (cursor.moveToNext()) {
                // A row with a null subtype invalidates the whole result. For example, if the
                // third of five rows has no subtype, the caller gets "[]", not two objects.
                if (cursor.getString(cursor.getColumnIndex("subtype")) == null) {
                    return NO_RESULT_RETURN;
                }
                // memoable must be an existing column and must be non-null and non-empty. A table
                // without that column therefore yields "[]" as soon as it has any row.
                if (cursor.getColumnIndex("memoable") == -1
                        || cursor.getString(cursor.getColumnIndex("memoable")) == null
                        || cursor.getString(cursor.getColumnIndex("memoable")).equals("")) {
                    return NO_RESULT_RETURN;
                }
                // previousIdNumber counts appended rows, so a comma goes before every object
                // except the first.
                if (previousIdNumber != 0) {
                    builder.append(COMMA);
                }
                builder.append(fileJsonJoint.getResultJsonString(cursor));
                previousIdNumber++;
            }
            builder.append(RIGHT_BRACKET);
            builder.append(RIGHT_BIG_BRACKET);
            return builder.toString();
        } catch (SQLException ex) {
            return NO_RESULT_RETURN;
        } catch (IllegalArgumentException ex) {
            return NO_RESULT_RETURN;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
