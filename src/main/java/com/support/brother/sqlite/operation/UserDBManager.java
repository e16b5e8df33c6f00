/*
 * Keeps user accounts in a SQLite table named safeGuardUser. An isCurrentUser flag marks the
 * active user and an isLocked column records whether that user is locked. Writes create the table
 * on demand and replace rows by id, using a unique index that lives only for the length of one
 * insert. Updates, reads and logout then act on the rows selected by isCurrentUser = 1. Each
 * method opens its own transaction on the handle given to the constructor and ends it in finally,
 * so work is kept only when setTransactionSuccessful was reached. Caught SQLite errors are
 * reported as false, an empty string or an unfilled UserInfo rather than rethrown.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.UserInfo;
import com.support.brother.sqlite.analysis.target.ObjectBase;
import com.support.brother.sqlite.common.CommonKey;

public class UserDBManager {

    private SQLiteDatabase mDB = null;
    /**
     * Supplies the column definitions, column list and placeholders from the user key list.
     * writeUser binds its values to these placeholders by position.
     */
    private ObjectBase mUser = new ObjectBase(new CommonKey().userKeyList);

    private static final String TABLE_USER = "safeGuardUser";
    /**
     * writeUser creates this index before each insert and drops it again. The fixed name
     * index_user is what ties the create and the drop together.
     */
    private static final String CREATE_INDEX_HEAD = "create unique index index_user on ";
    private static final String CREATE_INDEX_END = "(id)";
    private static final String DROP_INDEX = "drop index if exists index_user";
    private static final String CREATE_USER_HEAD = "create table if not exists ";
    private static final String INSERT_HEAD = "replace into ";
    private static final String SELECT_HEAD = "select * from ";
    private static final String SELECT_LOCK = "select lockPassword from";
    private static final String SELECT_HOT_KEYWORD = "select hotKeyword from " ;
    private static final String DELETE_HEAD = "delete from  ";
    private static final String DROP_HEAD = "drop table ";
    /**
     * Square brackets quote the table name as an identifier in SQLite.
     */
    private static final String TABLE_LEFT_BRACKET = "[";
    private static final String TABLE_RIGHT_BRACKET = "]";
    private static final String UPDATE_HEAD = "update ";
    private static final String UPDATE_SET = " set ";
    private static final String WHERE_USER_NAME = "where userName = ?";
    private static final String WHERE_ID_END = " where id = ? ";
    private static final String LOCK_PASS_WORD = " lockPassword = ?";
    /**
     * Selects the rows flagged as current. updateCurrentUser clears the flag on all rows before
     * setting it again by name.
     */
    private static final String WHERE_CURRENT = " where isCurrentUser = 1";
    private static final String SET_IS_LOCKED = " set  isLocked = ?  ";
    private static final String SET_CURRENT = " set isCurrentUser = ? ";
    private static final String SET_HOT_KEYWORD = " set hotKeyword = ? ";
    private static final String AND_UNLOCKED = " and isLocked = 0";
    private static final String STR_EMP = "";
    /**
     * Bound as text into isCurrentUser by updateCurrentUser: 1 for the chosen user, 0 for everyone
     * else.
     */
    private static final String IS_CURRENT_USER = "1";
    private static final String IS_NOT_CURRENT_USER = "0";
    private static final String USER_COLUMN_ID = "id";
    private static final String USER_COLUMN_NAME = "userName";
    private static final String USER_COLUMN_PASS_WORD = "userPassword";
    private static final String USER_COLUMN_LOCK_PASS_WORD = "lockPassword";
    private static final String USER_COLUMN_CURRENT_USER = "isCurrentUser";
    private static final String USER_COLUMN_IS_LOCKED = "isLocked";

    /**
     * All methods share this handle and none of them opens or closes it, so it must be open, and
     * writable for the writes, whenever a method is called.
     */
    public UserDBManager(SQLiteDatabase DB){
        mDB = DB;
    }

    /**
     * It creates table of user.
     *
     * @return whether it is a success or not.
     */
    private boolean createUserTable(){
        String createSQL = CREATE_USER_HEAD +TABLE_LEFT_BRACKET + TABLE_USER
                + TABLE_RIGHT_BRACKET + mUser.getCreateTableSql();
        try{
            mDB.beginTransaction();
            mDB.execSQL(createSQL);
            mDB.setTransactionSuccessful();
        }catch (SQLiteException | IllegalArgumentException e){
            return false;
        } finally {
            mDB.endTransaction();
        }
        return true;
    }

    /**
     * It writes user info to table.
     *
     * @param user User info.
     * @return whether it is a success or not.
     */
    public boolean writeUser(UserInfo user){
        // The table has to exist before the index and the insert below can run against it.
        if (createUserTable()) {
            try {
                String insertSQL = INSERT_HEAD + TABLE_LEFT_BRACKET
                        + TABLE_USER + TABLE_RIGHT_BRACKET
                        + mUser.getInsertSql() + mUser.getValueSql();
                mDB.beginTransaction();

                // A unique index on id makes replace into treat a row with the same id as a
                // conflict and replace it. Creating the index fails if the table already holds
                // duplicate ids, which makes the method return false.
                mDB.execSQL(CREATE_INDEX_HEAD + TABLE_LEFT_BRACKET
                        + TABLE_USER + TABLE_RIGHT_BRACKET
                        + CREATE_INDEX_END);
                // Each entry of the user info list becomes one bound argument, in list order.
                String[] values = new String[user.getUserInfoList().size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = user.getUserInfoList().get(i);
                }
                mDB.execSQL(insertSQL, values);
                mDB.setTransactionSuccessful();
            } catch (SQLiteException | IndexOutOfBoundsException e) {
                return false;
            } finally {
                // The index is dropped inside the same transaction, so it exists only while this
                // insert runs.
                mDB.execSQL(DROP_INDEX);
                mDB.endTransaction();
            }
        }else {
            return false;
        }
        return true;
    }

    /**
     * It deletes user info by id.
     *
     * @param id user id
     * @return whether it is a success or not.
     */
    public boolean deleteUserById(String id){
        // Deleting an id that is not present matches no rows and still returns true.
        try{
            mDB.beginTransaction();
            String deleteSQL = DELETE_HEAD + TABLE_LEFT_BRACKET
                    + TABLE_USER + TABLE_RIGHT_BRACKET + WHERE_ID_END;
            String[] parameter = new String[1];
            parameter[0] = id;
            mDB.execSQL(deleteSQL,parameter);
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e){
            return false;
        }finally {
            mDB.endTransaction();
        }
        return true;
    }

    /**
     * It drops the user table.
     *
     * @return whether it is a success or not.
     */
    public boolean dropUserTable(){
        try{
            mDB.beginTransaction();
            // Without if exists, dropping a missing table throws and the method returns false.
            String dropSQL = DROP_HEAD + TABLE_LEFT_BRACKET
                    + TABLE_USER + TABLE_RIGHT_BRACKET;
            mDB.execSQL(dropSQL);
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e){
            return false;
        }finally {
            mDB.endTransaction();
        }
        return true;
    }

    /**
     * It updates user lock password.
     *
     * @param lockPassword The new lock password.
     * @return whether it is a success or not.
     */
    public boolean updateLockPassword(String lockPassword) {
        try{
            String[] parameter = new String[1];
            parameter[0] = lockPassword;
            mDB.beginTransaction();
            // Only rows with isCurrentUser = 1 change. When there is no current user, nothing is
            // updated and true is still returned.
            String lockSQL = UPDATE_HEAD + TABLE_LEFT_BRACKET + TABLE_USER+ TABLE_RIGHT_BRACKET
                    + UPDATE_SET + LOCK_PASS_WORD + WHERE_CURRENT;
            mDB.execSQL(lockSQL,parameter);
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e){
            return false;
        }finally {
            mDB.endTransaction();
        }
        return true;
    }

    /**
     * It is sql statement to read current user info.
     *
     * @return user info
     */
    public UserInfo readCurrentUserInfo(){
        Cursor cursor = null;
        UserInfo currentUserInfo = new UserInfo();

        try {
            mDB.beginTransaction();
            String selectSQL = SELECT_HEAD + TABLE_LEFT_BRACKET
                    + TABLE_USER + TABLE_RIGHT_BRACKET + WHERE_CURRENT;
            cursor = mDB.rawQuery(selectSQL, null);
            // Only the first matching row is read. With no current user, the returned UserInfo
            // keeps whatever its constructor set.
            if (cursor.moveToNext()) {
                // getString returns the text form of integer columns, so isCurrentUser and
                // isLocked arrive as strings such as "1".
                String name = cursor.getString(cursor.getColumnIndex(USER_COLUMN_NAME));
                String password = cursor.getString(cursor.getColumnIndex(USER_COLUMN_PASS_WORD));
                String lockPassword = cursor.getString(cursor
                        .getColumnIndex(USER_COLUMN_LOCK_PASS_WORD));
                String isCurrentUser = cursor.getString(cursor
                        .getColumnIndex(USER_COLUMN_CURRENT_USER));
                String isLocked = cursor.getString(cursor
                        .getColumnIndex(USER_COLUMN_IS_LOCKED));
                currentUserInfo.setUserName(name);
                currentUserInfo.setUserPassword(password);
                currentUserInfo.setUserLockPassword(lockPassword);
                currentUserInfo.setIsCurrent(isCurrentUser);
                currentUserInfo.setIsLocked(isLocked);
            }
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e) {
            // If the query throws, the caller gets the unfilled UserInfo, and endTransaction in
            // finally still runs.
            return currentUserInfo;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            mDB.endTransaction();
        }
        return currentUserInfo;
    }

    /**
     * It is sql statement to read current unlocked user info.
     *
     * @return user info
     */
    public UserInfo readCurrentUnlockedUserInfo(){
        Cursor cursor = null;
        UserInfo currentUnlockedUserInfo = new UserInfo();
        try {
            mDB.beginTransaction();
            String selectSQL = SELECT_HEAD + TABLE_LEFT_BRACKET + TABLE_USER
                    + TABLE_RIGHT_BRACKET + WHERE_CURRENT + AND_UNLOCKED;
            cursor = mDB.rawQuery(selectSQL, null);
            if (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(USER_COLUMN_NAME));
                String password = cursor.getString(cursor.getColumnIndex(USER_COLUMN_PASS_WORD));
                String lockPassword = cursor.getString(cursor
                        .getColumnIndex(USER_COLUMN_LOCK_PASS_WORD));
                String isCurrentUser = cursor.getString(cursor
                        .getColumnIndex(USER_COLUMN_CURRENT_USER));
                String isLocked = cursor.getString(cursor
                        .getColumnIndex(USER_COLUMN_IS_LOCKED));
                currentUnlockedUserInfo.setUserName(name);
                currentUnlockedUserInfo.setUserPassword(password);
                currentUnlockedUserInfo.setUserLockPassword(lockPassword);
                currentUnlockedUserInfo.setIsCurrent(isCurrentUser);
                currentUnlockedUserInfo.setIsLocked(isLocked);
            }
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e){
            return currentUnlockedUserInfo;
        }finally {
            if (cursor != null){
                cursor.close();
            }
            mDB.endTransaction();
        }
        return currentUnlockedUserInfo;
    }

    /**
     * It is sql statement to update current user.
     *
     * @param userName user name
     * @return whether it's a success or not
     */
    public boolean updateCurrentUser(String userName){
        try {
            // parameter binds 1 to isCurrentUser and userName to the where clause, in placeholder
            // order.
            String[] parameter = new String[2];
            parameter[0] = IS_CURRENT_USER;
            parameter[1] = userName;
            String[] parameterBefore = new String[1];
            parameterBefore[0] = IS_NOT_CURRENT_USER;
            mDB.beginTransaction();
            String updateSQL = UPDATE_HEAD + TABLE_LEFT_BRACKET + TABLE_USER
                    + TABLE_RIGHT_BRACKET + SET_CURRENT;
            // The first statement clears the flag on every row and the second sets it on rows
            // whose name matches. Both run in one transaction, so a failure in either rolls back
            // both and leaves the previous current user in place. If no row has this name, no row
            // is current afterwards.
            mDB.execSQL(updateSQL, parameterBefore);
            String afterSQL = UPDATE_HEAD + TABLE_LEFT_BRACKET + TABLE_USER
                    + TABLE_RIGHT_BRACKET + SET_CURRENT + WHERE_USER_NAME;
            mDB.execSQL(afterSQL,parameter);
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e){
            return false;
        }finally {
            mDB.endTransaction();
        }
        return true;
    }

    /**
     * It is sql statement to get current user lock.
     *
     * @return current user lock password
     */
    public String getCurrentUserLock(){
        Cursor cursor = null;
        StringBuilder currentUserLock = new StringBuilder();
        try {
            mDB.beginTransaction();
            String selectSQL = SELECT_LOCK + TABLE_LEFT_BRACKET +TABLE_USER+ TABLE_RIGHT_BRACKET
                    + WHERE_CURRENT;
            cursor = mDB.rawQuery(selectSQL, null);
            // A missing current user gives an empty string. A NULL lockPassword is appended by
            // StringBuilder as the text null.
            if (cursor.moveToNext()) {
                currentUserLock.append(cursor.getString(cursor.getColumnIndex(USER_COLUMN_LOCK_PASS_WORD)));
            }
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e) {
            return STR_EMP;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            mDB.endTransaction();
        }
        return currentUserLock.toString();
    }

    /**
     * It is sql statement to update current user isLocked.
     *
     * @param isLocked true is locked, false is opening up.
     * @return whether it's a success or not
     */
    protected boolean updateCurrentUserLockedState(String isLocked){
        try {
            String[] parameter = new String[1];
            // The value is bound exactly as given, so the caller decides the stored form.
            // readCurrentUnlockedUserInfo later compares this column with 0.
            parameter[0] = isLocked;
            mDB.beginTransaction();
            String updateSQL = UPDATE_HEAD + TABLE_LEFT_BRACKET + TABLE_USER
                    + TABLE_RIGHT_BRACKET + SET_IS_LOCKED + WHERE_CURRENT;
            mDB.execSQL(updateSQL,parameter);
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e){
            return false;
        }finally {
            mDB.endTransaction();
        }
        return true;
    }

    /**
     * It logs out current user.
     *
     * @return whether it is a success or not.
     */
    protected boolean currentUserLogout(){
        try{
            mDB.beginTransaction();
            String deleteSQL = DELETE_HEAD + TABLE_LEFT_BRACKET
                    + TABLE_USER + TABLE_RIGHT_BRACKET + WHERE_CURRENT;
            // The current user's rows are deleted outright rather than unflagged, so their stored
            // data is gone after logout.
            mDB.execSQL(deleteSQL);
            mDB.setTransactionSuccessful();
        }catch (SQLiteException e){
            return false;
        }finally {
            mDB.endTransaction();
        }
        return true;
    }
}
