/*
 * Stores and reads manual-list rows in SQLite tables named by joining serial number, model, image
 * path and "ManualList" in an order that depends on the call. insertManualList creates the table
 * if needed and replace-inserts every non-null entry in one transaction; deleteAllContent drops
 * the table and recreates it empty. Readers return rows as a {"data":[...]} JSON string, a list of
 * names, or maps from manual_type_id to update_time or star. The update methods change update_time
 * or the star flag for each manual_type_id. Every method uses the single SQLiteDatabase passed to
 * the constructor, and the transactional ones roll back when an exception skips
 * setTransactionSuccessful.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.ManualListInfo;
import com.support.brother.sqlite.analysis.target.ManualListObject;
import com.support.brother.sqlite.common.CommonKey;
import com.support.brother.sqlite.common.CommonValue;
import com.support.brother.sqlite.utils.JsonJointBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ManualListDBManager {

    private static final String DATA_HEAD = "{\"data\":";

    private static final String LEFT_BRACKET = "[";

    private static final String RIGHT_BRACKET = "]";

    private static final String RIGHT_BIG_BRACKET = "}";

    /**
     * getResultBySQL returns this bare array on an exception, whereas an empty but existing table
     * gives {"data":[]}.
     */
    private static final String NO_RESULT_RETURN = "[]";

    private static final String TABLE_NAME = "ManualList";

    private static final String KEY_MANUAL_TYPE_ID = "manual_type_id";

    private static final String KEY_UPDATE_TIME = "update_time";

    private static final String KEY_STAR = "star";

    private static final String KEY_NAME = "name";

    private static final String COMMA = ",";

    private static final String STR_EMP = "";

    private static final String UPDATE = "update ";

    private static final String SET_UPDATETIME = " set update_time = ?";

    private static final String SET_STAR_STATE = " set star = ?";

    /**
     * The brackets quote the joined table name as an SQLite identifier, so its parts need not form
     * a plain word.
     */
    private static final String TABLE_LEFT_BRACKET = "[";

    private static final String TABLE_RIGHT_BRACKET = "]";

    private static final String WHERE_MANUAL_TYPE_ID = " where manual_type_id = ?";

    private static final String SELECT_HEAD = "select * from ";

    private static final String DROP_HEAD = "drop table if exists ";

    private static final String CREATE_HEAD = "create table if not exists ";

    /**
     * Together with the unique index on manual_type_id, replace removes an existing row with the
     * same id before inserting the new one.
     */
    private static final String INSERT_HEAD = "replace into ";

    private static final String SELECT_NAME_HEAD = "select name from ";

    private static final String SELECT_UPDATE_TIME_HEAD = "select manual_type_id , update_time from ";

    private static final String SELECT_SHOW_STAR = "select manual_type_id , star from ";

    /**
     * Star value written by updateManualAllStarFlag for ids that have no entry in its map.
     */
    private static final String NOT_SHOW_STAR = "0";

    /**
     * Fixed value used by updateManualStarFlag, so that method can only clear the star.
     */
    private static final String SET_NOT_SHOW_STAR = " set star = 0";

    /**
     * The index has the same name for every table and is dropped at the end of each
     * insertManualList transaction.
     */
    private static final String CREATE_INDEX_HEAD = "create unique index if not exists index_manual_list on ";

    private static final String DROP_INDEX = "drop index if exists index_manual_list";

    private static final String CREATE_INDEX_END = "  (manual_type_id)";

    private SQLiteDatabase mDb;

    /**
     * Keeps the list from the latest insertManualList call; only that method reads it.
     */
    private ArrayList<ManualListInfo> mList;

    /**
     * Provides the create, insert and value SQL fragments, and converts each entry's field list
     * into bind arguments.
     */
    private ManualListObject listObject = new ManualListObject(new CommonKey().manualListKeyList);

    /**
     * Renders the cursor's current row as one JSON object for getResultBySQL.
     */
    private JsonJointBase manualListJsonJoint = new JsonJointBase(new CommonValue().manualListValueList);

    public ManualListDBManager(SQLiteDatabase db) {
        this.mDb = db;
    }

    /**
     * Creates imagePath + model + serialNumber + "ManualList" if absent, using listObject's column
     * definition. It returns false on SQLException or IllegalArgumentException, after
     * endTransaction rolls back. Callers pass rearranged arguments to get the name they need.
     */
    private boolean createManualListTable(String model, String serialNumber, String imagePath) {
        StringBuilder builderCreateSql = new StringBuilder();
        try {
            mDb.beginTransaction();
            builderCreateSql.append(CREATE_HEAD);
            builderCreateSql.append(TABLE_LEFT_BRACKET);
            builderCreateSql.append(imagePath);
            builderCreateSql.append(model);
            builderCreateSql.append(serialNumber);
            builderCreateSql.append(TABLE_NAME);
            builderCreateSql.append(TABLE_RIGHT_BRACKET);
            builderCreateSql.append(listObject.getCreateTableSql());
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
     * Calls createManualListTable(model, imagePath, serialNumber), which builds serialNumber +
     * model + imagePath + "ManualList", the same table the replace statement targets. Each
     * non-null entry is bound through getSqlParameter and written in one transaction, so one
     * failing row rolls back all rows and returns false. A null list throws from the size check
     * after the finally block runs.
     */
    protected boolean insertManualList(ArrayList<ManualListInfo> manualList, String model,
                                       String serialNumber, String imagePath) {
        if (createManualListTable(model, imagePath, serialNumber)) {
            StringBuilder builderInsertSql = new StringBuilder();
            StringBuilder builderIndex = new StringBuilder();
            try {
                mList = manualList;
                mDb.beginTransaction();
                builderInsertSql.append(INSERT_HEAD);
                builderInsertSql.append(TABLE_LEFT_BRACKET);
                builderInsertSql.append(serialNumber);
                builderInsertSql.append(model);
                builderInsertSql.append(imagePath);
                builderInsertSql.append(TABLE_NAME);
                builderInsertSql.append(TABLE_RIGHT_BRACKET);
                builderInsertSql.append(listObject.getInsertSql());
                builderInsertSql.append(listObject.getValueSql());
                builderIndex.append(CREATE_INDEX_HEAD);
                builderIndex.append(TABLE_LEFT_BRACKET);
                builderIndex.append(serialNumber);
                builderIndex.append(model);
                builderIndex.append(imagePath);
                builderIndex.append(TABLE_NAME);
                builderIndex.append(TABLE_RIGHT_BRACKET);
                builderIndex.append(CREATE_INDEX_END);
                // The unique index must exist before the loop so that replace collapses duplicate
                // ids. For example, two entries with manual_type_id 3 leave only the later one.
                mDb.execSQL(builderIndex.toString());
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i) != null) {
                        String[] array = listObject
                                .getSqlParameter(mList.get(i).getManualListArrayList());
                        mDb.execSQL(builderInsertSql.toString(), array);
                    }
                }
                mDb.setTransactionSuccessful();
            } catch (SQLException ex) {
                return false;
            } catch (IllegalArgumentException ex) {
                return false;
            } finally {
                // Runs on every exit before endTransaction. If the transaction rolls back, the
                // index creation is undone anyway.
                mDb.execSQL(DROP_INDEX);
                mDb.endTransaction();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns all rows of serialNumber + imagePath + model + "ManualList" as JSON through
     * getResultBySQL, without a transaction.
     */
    protected String readManualList(String model, String serialNumber, String imagePath) {
        StringBuilder builder = new StringBuilder();
        builder.append(SELECT_HEAD);
        builder.append(TABLE_LEFT_BRACKET);
        builder.append(serialNumber);
        builder.append(imagePath);
        builder.append(model);
        builder.append(TABLE_NAME);
        builder.append(TABLE_RIGHT_BRACKET);
        return getResultBySQL(builder.toString(), null);
    }

    /**
     * Collects the name column of every row in cursor order, keeping duplicates. An
     * SQLiteException, such as a missing table, is swallowed and leaves the list empty or partly
     * filled.
     */
    protected ArrayList<String> readManualNameList(String model, String serialNumber,
                                                   String imagePath) {
        ArrayList<String> resultList = new ArrayList<String>();
        Cursor cursor = null;
        StringBuilder builderSql = new StringBuilder();
        builderSql.append(SELECT_NAME_HEAD);
        builderSql.append(TABLE_LEFT_BRACKET);
        builderSql.append(serialNumber);
        builderSql.append(imagePath);
        builderSql.append(model);
        builderSql.append(TABLE_NAME);
        builderSql.append(TABLE_RIGHT_BRACKET);
        try {
            mDb.beginTransaction();
            cursor = mDb.rawQuery(builderSql.toString(), null);
            while (cursor.moveToNext()) {
                resultList.add(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
            }
            mDb.setTransactionSuccessful();
        } catch (SQLiteException ex) {
        } finally {
            mDb.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * Maps manual_type_id to update_time, and a repeated id keeps the last row's value. Errors are
     * swallowed, and the map read so far is returned.
     */
    protected Map<String, String> readManualUpdateTimeList(String model, String serialNumber,
                                                           String imagePath) {
        Map<String, String> resultMap = new HashMap<String, String>();
        Cursor cursor = null;
        StringBuilder builderSql = new StringBuilder();
        builderSql.append(SELECT_UPDATE_TIME_HEAD);
        builderSql.append(TABLE_LEFT_BRACKET);
        builderSql.append(serialNumber);
        builderSql.append(imagePath);
        builderSql.append(model);
        builderSql.append(TABLE_NAME);
        builderSql.append(TABLE_RIGHT_BRACKET);
        try {
            mDb.beginTransaction();
            cursor = mDb.rawQuery(builderSql.toString(), null);
            while (cursor.moveToNext()) {
                resultMap.put(cursor.getString(cursor.getColumnIndex(KEY_MANUAL_TYPE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_UPDATE_TIME)));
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
     * Binds updateTime to the set placeholder and typeId to the where placeholder, in that order.
     * It returns false only on SQLiteException; matching no row still returns true.
     */
    protected boolean updateManualUpdateTimeById(String model, String serial, String imagePath,
                                                 String updateTime, String typeId) {
        StringBuilder builderSql = new StringBuilder();
        builderSql.append(UPDATE);
        builderSql.append(TABLE_LEFT_BRACKET);
        builderSql.append(serial);
        builderSql.append(imagePath);
        builderSql.append(model);
        builderSql.append(TABLE_NAME);
        builderSql.append(TABLE_RIGHT_BRACKET);
        builderSql.append(SET_UPDATETIME);
        builderSql.append(WHERE_MANUAL_TYPE_ID);
        String[] paramArray = new String[] {
                updateTime, typeId
        };
        try {
            mDb.beginTransaction();
            mDb.execSQL(builderSql.toString(), paramArray);
            mDb.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Maps manual_type_id to star for every row of serialNumber + imagePath + model +
     * "ManualList". A swallowed SQLiteException returns the entries read so far.
     */
    protected Map<String, String> readManualShowStarList(String model, String serialNumber, String imagePath) {
        Map<String, String> resultMap = new HashMap<String, String>();
        Cursor cursor = null;
        StringBuilder builderSql = new StringBuilder();
        builderSql.append(SELECT_SHOW_STAR);
        builderSql.append(TABLE_LEFT_BRACKET);
        builderSql.append(serialNumber);
        builderSql.append(imagePath);
        builderSql.append(model);
        builderSql.append(TABLE_NAME);
        builderSql.append(TABLE_RIGHT_BRACKET);
        try {
            mDb.beginTransaction();
            cursor = mDb.rawQuery(builderSql.toString(), null);
            while (cursor.moveToNext()) {
                resultMap.put(cursor.getString(cursor.getColumnIndex(KEY_MANUAL_TYPE_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_STAR)));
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
     * Sets star to 0 for the row with typeId in the table serial + starType + model +
     * "ManualList". starType only picks the table and is never written as a value. Returns false
     * on SQLiteException.
     */
    protected boolean updateManualStarFlag(String model, String serial, String starType,
                                      String typeId) {
        StringBuilder builderSql = new StringBuilder();
        try {
            mDb.beginTransaction();
            builderSql.append(UPDATE);
            builderSql.append(TABLE_LEFT_BRACKET);
            builderSql.append(serial);
            builderSql.append(starType);
            builderSql.append(model);
            builderSql.append(TABLE_NAME);
            builderSql.append(TABLE_RIGHT_BRACKET);
            builderSql.append(SET_NOT_SHOW_STAR);
            builderSql.append(WHERE_MANUAL_TYPE_ID);
            String[] paramArray = new String[] {
                    typeId
            };
            mDb.execSQL(builderSql.toString(), paramArray);
            mDb.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Rewrites star for every id in allIDList within one transaction, using the value from
     * starList, or NOT_SHOW_STAR when the map has no non-null value for that id. For example, ids
     * [a, b] with starList {a=1} set a to 1 and b to 0. Ids found only in starList are left alone,
     * and any SQLiteException rolls back every update.
     */
    protected boolean updateManualAllStarFlag(Map<String, String> starList, ArrayList<String> allIDList,
                                         String model, String serialNumber, String imagePath) {
        StringBuilder builderSql = new StringBuilder();
        try {
            mDb.beginTransaction();
            builderSql.append(UPDATE);
            builderSql.append(TABLE_LEFT_BRACKET);
            builderSql.append(serialNumber);
            builderSql.append(imagePath);
            builderSql.append(model);
            builderSql.append(TABLE_NAME);
            builderSql.append(TABLE_RIGHT_BRACKET);
            builderSql.append(SET_STAR_STATE);
            builderSql.append(WHERE_MANUAL_TYPE_ID);
            for (int i = 0; i < allIDList.size(); i++) {
                if (starList.get(allIDList.get(i)) != null) {
                    String[] paramArray = new String[] {
                            starList.get(allIDList.get(i)), allIDList.get(i)
                    };
                    mDb.execSQL(builderSql.toString(), paramArray);
                } else {
                    String[] paramArray = new String[] {
                            NOT_SHOW_STAR, allIDList.get(i)
                    };
                    mDb.execSQL(builderSql.toString(), paramArray);
                }
            }
            mDb.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            return false;
        } finally {
            mDb.endTransaction();
        }
        return true;
    }

    /**
     * Drops modelName + domainType + model + "ManualList" and returns false if the drop throws.
     */
    protected boolean deleteAllContent(String model, String domainType, String modelName) {
        StringBuilder builderSql = new StringBuilder();
        try {
            mDb.beginTransaction();
            builderSql.append(DROP_HEAD);
            builderSql.append(TABLE_LEFT_BRACKET);
            builderSql.append(modelName);
            builderSql.append(domainType);
            builderSql.append(model);
            builderSql.append(TABLE_NAME);
            builderSql.append(TABLE_RIGHT_BRACKET);
            mDb.execSQL(builderSql.toString());
            mDb.setTransactionSuccessful();
        } catch (SQLException ex) {
            return false;
        } catch (IllegalArgumentException ex) {
            return false;
        } finally {
            mDb.endTransaction();
            // Always runs. createManualListTable(domainType, model, modelName) builds modelName +
            // domainType + model + "ManualList", the same name just dropped, so the table comes
            // back empty; the result is ignored.
            createManualListTable(domainType, model, modelName);
        }
        return true;
    }

    /**
     * Joins each row's JSON from manualListJsonJoint into {"data":[...]} with commas between
     * objects. Unlike the manual-file version it checks no columns, so an empty table gives
     * {"data":[]} and only an exception, such as a missing table, gives the bare "[]".
     */
    private String getResultBySQL(String sql,String[] selectArgs){
        StringBuilder builder = new StringBuilder();
        Cursor cursor = null;
        try {
            builder.append(DATA_HEAD);
            builder.append(LEFT_BRACKET);
            cursor = mDb.rawQuery(sql,selectArgs);
            int previousIdNumber = 0;
            while (cursor.moveToNext()) {
                // previousIdNumber counts objects already written, so the comma is skipped only
                // before the first.
                if (previousIdNumber != 0) {
                    builder.append(COMMA);
                }
                builder.append(manualListJsonJoint.getResultJsonString(cursor));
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
