/*
 * Keeps a single [language] table whose rows carry a country and an isSelected flag, and tracks
 * which country is current. Column and insert SQL come from an ObjectBase over CommonKey's
 * language key list. writeLanguageData creates the table if needed and inserts each entry, and
 * updateCurrentLanguage moves the selection flag. The read methods return either the selected
 * country or every row as LanguageInfo objects. Every statement, reads included, runs inside a
 * transaction. Only SQLiteException is caught, so other runtime exceptions reach the caller.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.LanguageInfo;
import com.support.brother.sqlite.analysis.target.ObjectBase;
import com.support.brother.sqlite.common.CommonKey;

import java.util.ArrayList;

public class LanguageDBManager {

    private static final String TABLE_NAME = "language";

    /**
     * table left bracket
     */
    private static final String TABLE_LEFT_BRACKET = "[";
    /**
     * table right bracket
     */
    private static final String TABLE_RIGHT_BRACKET = "]";

    private static final String SELECT_HEAD = "select * from ";
    private static final String INSERT_HEAD = "replace into ";

    private static final String CREATE_HEAD = "create table if not exists ";

    private static final String UPDATE_HEAD = "update ";

    private static final String SET_SELECTED = " set isSelected = ?";
    private static final String WHERE_COUNTRY = " where country = ?";

    /**
     * Fixed clause with no placeholder, so it adds no bind argument.
     */
    private static final String WHERE_IS_SELECTED = " where isSelected = 1";

    private static final String NO_SELECTED = "0";
    private static final String IS_SELECTED = "1";

    /**
     * Default that readCurrentLanguage returns when no row is selected or the query fails before
     * any row is read.
     */
    private static final String STR_EMPTY = "";

    private SQLiteDatabase mDB;
    private ObjectBase languageObject;

    /**
     * Constructor
     */
    public LanguageDBManager(SQLiteDatabase db) {
        languageObject = new ObjectBase(new CommonKey().languageKeyList);
        mDB = db;
    }

    /**
     * Creates [language] if absent; on SQLiteException the transaction rolls back and the method
     * returns false.
     */
    private boolean createLanguageTable() {
        try {
            // beginTransaction
            mDB.beginTransaction();
            String name = TABLE_LEFT_BRACKET + TABLE_NAME + TABLE_RIGHT_BRACKET;
            String sql = CREATE_HEAD + name + languageObject.getCreateTableSql();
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

    /**
     * write languageInfoList to the language table
     *
     * @return true:success false:fail
     */
    protected boolean writeLanguageData(ArrayList<LanguageInfo> languageInfoList) {
        // The table must exist before the inserts, so a failed create returns false at once.
        if (createLanguageTable()) {
            try {
                // beginTransaction
                mDB.beginTransaction();
                // set table name and sql
                String name = TABLE_LEFT_BRACKET + TABLE_NAME + TABLE_RIGHT_BRACKET;
                String sql = INSERT_HEAD + name + languageObject.getInsertSql()
                        + languageObject.getValueSql();

                // languageInfoList must not be null, since the for-each loop would throw
                // NullPointerException. Each entry's values pass through getSqlParameter to form
                // the bind array for one replace into, and a SQLiteException rolls back every row
                // of this call.
                for (LanguageInfo languageInfo : languageInfoList) {

                    ArrayList<String> languageValue = languageInfo.getLanguageArrayList();

                    String[] languageList = languageObject.getSqlParameter(languageValue);

                    mDB.execSQL(sql, languageList);
                }
                // setTransactionSuccessful
                mDB.setTransactionSuccessful();

                // if SQLiteException is catched , return false;
            } catch (SQLiteException e) {
                return false;
            } finally {
                // endTransaction
                mDB.endTransaction();
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * change the current selected language
     *
     * @return true:success false:failed
     */
    protected boolean updateCurrentLanguage(String country) {
        // Clearing every selected row before setting the new country leaves only rows with that
        // country selected. Both updates share one transaction, so a failure keeps the previous
        // selection. Example: with "US" selected, calling with "JP" sets US to 0 and JP to 1; an
        // unknown country leaves no row selected.
        try {
            // beginTransaction
            mDB.beginTransaction();
            String name = TABLE_LEFT_BRACKET + TABLE_NAME + TABLE_RIGHT_BRACKET;
            String sql = UPDATE_HEAD + name + SET_SELECTED + WHERE_IS_SELECTED;
            String[] updateIsSelectedValues = new String[] {
                    NO_SELECTED
            };
            // update isSelected = 0
            mDB.execSQL(sql, updateIsSelectedValues);

            String sql2 = UPDATE_HEAD + name + SET_SELECTED + WHERE_COUNTRY;
            String[] updateIsSelectedValues2 = new String[] {
                    IS_SELECTED, country
            };
            // update isSelected = 1, where country =
            mDB.execSQL(sql2, updateIsSelectedValues2);

            // setTransactionSuccessful
            mDB.setTransactionSuccessful();
            // if SQLiteException is catched , return false;
        } catch (SQLiteException e) {
            return false;
        } finally {
            // endTransaction
            mDB.endTransaction();
        }
        return true;
    }

    /**
     * Get current selected language
     *
     * @return current selected language
     */
    protected String readCurrentLanguage() {
        // If several rows are selected, the loop keeps the last row's country; if none are
        // selected, the empty string is returned.
        Cursor cursor = null;
        String currentLanguage = STR_EMPTY;
        String name = TABLE_LEFT_BRACKET + TABLE_NAME + TABLE_RIGHT_BRACKET;

        // select
        String sql = SELECT_HEAD + name + WHERE_IS_SELECTED;

        try {
            // beginTransaction
            mDB.beginTransaction();
            cursor = mDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                currentLanguage = cursor.getString(cursor.getColumnIndex("country"));
            }
            // setTransactionSuccessful
            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // On failure this returns the empty string, or a country read before the exception
            // occurred.
            return currentLanguage;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // endTransaction
            mDB.endTransaction();
        }
        return currentLanguage;
    }

    /**
     * Get all language data
     *
     * @return language data
     */
    protected ArrayList<LanguageInfo> readAllLanguage() {
        // Each row becomes a LanguageInfo with only country and isSelected set. On failure the
        // rows collected so far are returned, which is an empty list when the query itself failed.
        ArrayList<LanguageInfo> languageInfoList = new ArrayList<LanguageInfo>();
        Cursor cursor = null;
        String name = TABLE_LEFT_BRACKET + TABLE_NAME + TABLE_RIGHT_BRACKET;

        String sql = SELECT_HEAD + name;
        try {
            // beginTransaction
            mDB.beginTransaction();
            cursor = mDB.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                LanguageInfo languageInfo = new LanguageInfo();
                languageInfo
                        .setCountry(cursor.getString(cursor.getColumnIndex("country")));
                languageInfo.setIsSelected(cursor.getString(cursor
                        .getColumnIndex("isSelected")));
                languageInfoList.add(languageInfo);
            }
            // setTransactionSuccessful
            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
            return languageInfoList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // endTransaction
            mDB.endTransaction();
        }
        return languageInfoList;
    }
}
