package com.support.brother.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.support.brother.sqlite.analysis.target.ObjectBase;
import com.support.brother.sqlite.common.CommonKey;

/**
 * Opens the app's database. The managers in the operation package create their tables with
 * "create table if not exists" before they write, and the tables whose names carry the user,
 * model or language are made only there. The tables with fixed names are created here as well,
 * with the same SQL the managers build, so they exist from the first start.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "manual.db";
    /**
     * Raising it runs onUpgrade, which changes nothing, so existing databases keep their tables.
     */
    private static final int DB_VERSION = 1;

    private static final String CREATE_HEAD = "create table if not exists ";
    /**
     * Brackets quote the table name in SQLite, so names that are reserved words still work.
     */
    private static final String TABLE_LEFT_BRACKET = "[";
    private static final String TABLE_RIGHT_BRACKET = "]";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The names must match the managers' ones, or a manager creates its own table beside this
        // one.
        CommonKey key = new CommonKey();
        createTable(db, "safeGuardUser", new ObjectBase(key.userKeyList));
        createTable(db, "language", new ObjectBase(key.languageKeyList));
        createTable(db, "OpenFileTimes", new ObjectBase(key.fileOpenTimesKeyList));
        createTable(db, "PdfReadTimes", new ObjectBase(key.pdfReadKeyList));
        createTable(db, "searchRecord", new ObjectBase(key.searchRecordKeyList));
        createTable(db, "searchPdfKeyword", new ObjectBase(key.searchPdfKeywordKeyList));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists; the managers keep their tables up to date themselves.
    }

    private void createTable(SQLiteDatabase db, String name, ObjectBase object) {
        // "if not exists" keeps this harmless when the table is already there. Example: "language"
        // gives create table if not exists [language] followed by the ObjectBase SQL.
        db.execSQL(CREATE_HEAD + TABLE_LEFT_BRACKET + name + TABLE_RIGHT_BRACKET
                + object.getCreateTableSql());
    }
}
