/*
 * Stores, reads, updates and deletes note records in a SQLite table whose name is built for each
 * call from PN, model and SOStr. Inserting first creates the table in its own transaction. A
 * second transaction then adds a temporary unique index on id, runs one "replace into" per
 * non-null note and drops the index again. Reads select by file_id and page, or list the pages
 * that hold notes for a file; update and delete target one row by id. Table SQL and bind arguments
 * come from the NoteInfoObjectBase built in the constructor, and caught database errors become
 * false or an empty list.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.NoteInfoObject;
import com.support.brother.sqlite.analysis.target.NoteInfoObjectBase;

import java.util.ArrayList;

public class NoteInfoDBManager {

    //Constant
    private static final String STR_EMP = "";
    /**
     * Suffix of each note table name; the full name is "[" + PN + model + SOStr + this + "]", so
     * PN "A", model "B" and SOStr "C" give [ABCnoteInfo].
     */
    public static final String TABLE_NAME = "noteInfo";

    // SQL
    private static final String CREATE_HEAD = "create table if not exists ";
    /**
     * This drops the index_noteInfo index made by CREATE_INDEX_HEAD, so the next insert can create
     * it again on its own table.
     */
    private static final String DROP_INDEX = "drop index if exists index_noteInfo";
    /**
     * The index name is the same for every prefixed table, and SQLite keeps index names unique per
     * database. While one table holds it, "if not exists" would skip creating it on another table.
     */
    private static final String CREATE_INDEX_HEAD = "create unique index if not exists index_noteInfo on ";
    private static final String CREATE_INDEX_END = "  (id)";
    /**
     * With the unique index on id in place, a note whose id is already stored overwrites that row
     * instead of adding a second one.
     */
    private static final String INSERT_HEAD = "replace into ";
    private static final String SELECT_HEAD = "select * from ";
    private static final String SELECT_PAGE_HEAD = "select page from ";
    private static final String UPDATE_HEAD = "update ";
    private static final String DELETE_HEAD = "delete from  ";
    private static final String UPDATE_SET = " set ";
    private static final String WHERE_ID = " where id  = ?";
    private static final String WHERE_FILE_ID = " where file_id  = ?";
    private static final String AND_PAGE = " and page = ?";
    /**
     * Six placeholders, followed by the one in WHERE_ID, so the bind array in updateNoteInfoById
     * must list exactly these six values in this order and then the id.
     */
    private static final String UPDATE_CONTENT = " width = ? , height = ? , x = ? , y = ? , content = ? , background_color = ?";
    private static final String TABLE_LEFT_BRACKET = "[";
    private static final String TABLE_RIGHT_BRACKET = "]";

    // Other
    private SQLiteDatabase mDb;
    /**
     * Supplies the create, insert and value SQL fragments and turns a note's value list into bind
     * arguments, all following the note key list given in the constructor.
     */
    private NoteInfoObjectBase mNoteInfoObject;

    public NoteInfoDBManager(SQLiteDatabase db) {
        mDb = db;
        mNoteInfoObject = new NoteInfoObjectBase(new NoteInfoObject().getNoteInfoObjectKeyList());
    }

    /**
     * Create note info table.
     * @param model model
     * @param SOStr SOStr
     * @param PN PN
     * @return true if the table was created or already exists.
     */
    private boolean createNoteInfoTable(String model, String SOStr, String PN) {
        // Returns false on SQLException or IllegalArgumentException. The finally block still ends
        // the transaction, and it rolls back because setTransactionSuccessful was not reached.
        try {
            mDb.beginTransaction();
            StringBuilder sb = new StringBuilder();
            // Identifiers cannot be bound as parameters, so the table name is concatenated and the
            // brackets quote the joined parts as one identifier.
            sb.append(CREATE_HEAD)
                    .append(TABLE_LEFT_BRACKET).append(PN).append(model).append(SOStr).append(TABLE_NAME).append(TABLE_RIGHT_BRACKET)
                    .append(mNoteInfoObject.getCreateTableSql());
            // create note info table.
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
     * Insert note info data into database.
     * @param noteInfoList NoteInfo Object
     * @param PN PN
     * @param model model
     * @param SOStr SOStr
     * @return true if all data was inserted.
     */
    protected boolean insertNoteInfoData(ArrayList<NoteInfoObject> noteInfoList, String PN, String model, String SOStr) {
        // The table is created and committed before the insert transaction begins; if that fails,
        // nothing is inserted and the method returns false.
        if (createNoteInfoTable(model, SOStr, PN)) {
            try {
                mDb.beginTransaction();
                StringBuilder sb = new StringBuilder();
                // create index
                sb.append(CREATE_INDEX_HEAD).append(TABLE_LEFT_BRACKET).append(PN).append(model).append(SOStr).append(TABLE_NAME).
                        append(TABLE_RIGHT_BRACKET).append(CREATE_INDEX_END);
                // execute index
                mDb.execSQL(sb.toString());
                // execute SQL.
                sb.delete(0, sb.length());
                // The same builder is cleared and reused, and this one statement text is executed
                // once per note with different bind arguments.
                sb.append(INSERT_HEAD).append(TABLE_LEFT_BRACKET).append(PN).append(model).append(SOStr).append(TABLE_NAME).append(TABLE_RIGHT_BRACKET)
                        .append(mNoteInfoObject.getInsertSql()).append(mNoteInfoObject.getValueSql());
                // Null entries are skipped, and an empty list still commits and returns true.
                for (int i = 0; i < noteInfoList.size(); i++) {
                    if (noteInfoList.get(i) != null) {
                        Object[] temDate = mNoteInfoObject.getSqlParameter(noteInfoList.get(i).getNoteInfoObjectList());
                        // If any row throws, the catch returns false and every row written by this
                        // call is rolled back together, since the transaction was not marked
                        // successful.
                        mDb.execSQL(sb.toString(), temDate);
                    }
                }
                mDb.setTransactionSuccessful();
                return true;
            } catch (SQLException |IllegalArgumentException e) {
                return false;
            } finally {
                // delete index
                mDb.execSQL(DROP_INDEX);
                // The index drop above runs inside the same transaction. It is committed with the
                // rows on success and rolled back with the index creation on failure, so no index
                // remains in either case.
                mDb.endTransaction();
            }
        }
        return false;
    }

    /**
     * Get noteInfo.
     * @param PN PN
     * @param model model
     * @param SOStr SOStr
     * @param file_id file id
     * @param page page
     * @return the note info list of the page.
     */
    protected ArrayList<NoteInfoObject> readNoteInfoObjectList(String PN, String model, String SOStr, String file_id, int page) {
        // If the query fails, for example because this table was never created, the catch returns
        // whatever rows were built so far, which is an empty list when rawQuery itself threw.
        ArrayList<NoteInfoObject> resultNoteInfoObjectArrayList = new ArrayList<>();
        // SQL
        String tableName = TABLE_LEFT_BRACKET + PN + model + SOStr + TABLE_NAME + TABLE_RIGHT_BRACKET;
        String sql = SELECT_HEAD + tableName + WHERE_FILE_ID + AND_PAGE;
        // rawQuery takes only string arguments, so page + STR_EMP gives its decimal text, such as
        // 3 becoming "3".
        String[] selection = new String[]{file_id, page + STR_EMP};
        // Other
        Cursor cursor = null;
        try {
            mDb.beginTransaction();
            cursor = mDb.rawQuery(sql, selection);
            while (cursor.moveToNext()) {
                NoteInfoObject.Builder noteInfoObjectBuilder = new NoteInfoObject.Builder();
                // Columns are looked up by name, so their order in the table does not matter. The
                // file id is taken from the argument rather than read from the row.
                noteInfoObjectBuilder
                        .setId(cursor.getInt(cursor.getColumnIndex("id")))
                        .setFileId(file_id)
                        .setPage(cursor.getInt(cursor.getColumnIndex("page")))
                        .setWidth(cursor.getFloat(cursor.getColumnIndex("width")))
                        .setHeight(cursor.getFloat(cursor.getColumnIndex("height")))
                        .setX(cursor.getFloat(cursor.getColumnIndex("x")))
                        .setY(cursor.getFloat(cursor.getColumnIndex("y")))
                        .setParentWidth(cursor.getFloat(cursor.getColumnIndex("parent_width")))
                        .setParentHeight(cursor.getFloat(cursor.getColumnIndex("parent_height")))
                        .setActionBarHeight(cursor.getInt(cursor.getColumnIndex("actionbar_height")))
                        .setNoteContent(cursor.getString(cursor.getColumnIndex("content")))
                        .setNoteTextSize(cursor.getInt(cursor.getColumnIndex("text_size")))
                        .setBackgroundColor(cursor.getInt(cursor.getColumnIndex("background_color")))
                        .setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")))
                        .setMarginHorizontal(cursor.getInt(cursor.getColumnIndex("marginHorizontal")))
                        .setMarginVertical(cursor.getInt(cursor.getColumnIndex("marginVertical")))
                        .setBitmapWidth(cursor.getFloat(cursor.getColumnIndex("bitmapWidth")))
                        .setBitmapHeight(cursor.getFloat(cursor.getColumnIndex("bitmapHeight")));
                resultNoteInfoObjectArrayList.add(noteInfoObjectBuilder.build());
            }
            mDb.setTransactionSuccessful();
        } catch (SQLiteException e) {
            return resultNoteInfoObjectArrayList;
        } finally {
            // The transaction is ended before the cursor is closed, on both the success path and
            // the error path.
            mDb.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultNoteInfoObjectArrayList;
    }

    /**
     * Deletes by id in its own transaction. It returns true even when no row has that id, because
     * execSQL does not report how many rows changed.
     */
    protected boolean deleteNoteInfoById(String PN, String model, String SOStr, int id) {
        try {
            mDb.beginTransaction();
            // SQL
            String tableName = TABLE_LEFT_BRACKET + PN + model + SOStr + TABLE_NAME + TABLE_RIGHT_BRACKET;
            String sql = DELETE_HEAD + tableName + WHERE_ID;
            // The int is boxed into the bind array, so the id value reaches SQLite as a bound
            // parameter rather than being spliced into the SQL text.
            Object[] selection = new Object[]{id};
            mDb.execSQL(sql, selection);
            mDb.setTransactionSuccessful();
            return true;
        } catch (SQLException |IllegalArgumentException e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Only width, height, x, y, content and background color are rewritten; page, parent size,
     * text size, update time, margins and bitmap size keep their stored values. It returns true
     * even if no row has the id.
     */
    protected boolean updateNoteInfoById(NoteInfoObject noteInfoObject, String PN, String model, String SOStr) {
        String tableName = TABLE_LEFT_BRACKET + PN + model + SOStr + TABLE_NAME + TABLE_RIGHT_BRACKET;
        String sql = UPDATE_HEAD + tableName + UPDATE_SET + UPDATE_CONTENT + WHERE_ID;
        Object[] updateAcceptedData = new Object[]{
                noteInfoObject.getWidth(),
                noteInfoObject.getHeight(),
                noteInfoObject.getX(),
                noteInfoObject.getY(),
                noteInfoObject.getNoteContent(),
                noteInfoObject.getBackgroundColor(),
                noteInfoObject.getId()
        };
        try {
            mDb.beginTransaction();
            mDb.execSQL(sql, updateAcceptedData);
            mDb.setTransactionSuccessful();
            return true;
        } catch (SQLException |IllegalArgumentException e) {
            return false;
        } finally {
            mDb.endTransaction();
        }
    }

    /**
     * Collects the distinct page numbers having notes for a file, in the order they are first met.
     * Rows with pages 2, 2, 5, 2 give [2, 5], and a query error returns the pages gathered so far.
     */
    protected ArrayList<Integer> getHasNotePageList(String PN, String model, String SOStr, String fileId) {
        ArrayList<Integer> noteInfoList = new ArrayList<>();
        String tableName = TABLE_LEFT_BRACKET + PN + model + SOStr + TABLE_NAME + TABLE_RIGHT_BRACKET;
        String sql = SELECT_PAGE_HEAD + tableName + WHERE_FILE_ID;
        String[] selection = new String[]{fileId};
        Cursor cursor = null;
        try {
            mDb.beginTransaction();
            cursor = mDb.rawQuery(sql, selection);
            while (cursor.moveToNext()) {
                int pageNo = cursor.getInt(cursor.getColumnIndex("page"));
                // contains compares boxed Integers by value, so each page number is added only
                // once.
                if (!noteInfoList.contains(pageNo)) {
                    noteInfoList.add(pageNo);
                }
            }
            mDb.setTransactionSuccessful();
        } catch (SQLiteException e) {
            return noteInfoList;
        } finally {
            mDb.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return noteInfoList;
    }
}
