/*
 * Stores search results in per-model SQLite tables and answers keyword searches with one UNION
 * query over whichever manual, PDF data and search-result tables exist at that moment. Every table
 * name joins catalog, maker and model with a fixed table word and an optional suffix, and the SQL
 * always wraps the name in square brackets. Writing creates the target table first, and deleting
 * drops the tables and then recreates them empty. Reading builds the SQL first. That step also
 * stores the subquery count in a field, which is then used to bind two LIKE patterns per subquery
 * before the rows are turned into a JSON string.
 */
package com.support.brother.sqlite.operation;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.support.brother.sqlite.analysis.infomation.SearchResultInfo;
import com.support.brother.sqlite.analysis.target.ObjectBase;
import com.support.brother.sqlite.common.CommonKey;
import com.support.brother.sqlite.common.CommonValue;
import com.support.brother.sqlite.utils.SearchJsonJointBase;

import java.util.ArrayList;

public class SearchDBManager {
    /**
     * Fixed word placed between the catalog/maker/model prefix and the manual type id in each
     * search-result table name; for example, prefix "cmx" and id "1" give cmxSearchResult1, and an
     * empty id gives the base table cmxSearchResult.
     */
    public static final String SEARCH_TABLE = "SearchResult";
    private SQLiteDatabase mDB = null;
    private static final String CREATE_HEAD = "create table if not exists ";
    /**
     * The index name is fixed, so only one index with this name can exist in the whole database;
     * writeSearchResult creates it and drops it again within each write.
     */
    private static final String CREATE_INDEX_HEAD = "create unique index if not exists index_search_result on ";
    private static final String CREATE_INDEX_END = "  (id)";
    private static final String LEFT_BRACKET = "[";
    private static final String RIGHT_BRACKET = "]";
    private static final String SQLITE_MASTER = "sqlite_master";
    private static final String EPMTY = "";
    private static final String INSERT_HEAD = "replace into ";
    private static final String COMMA = ",";
    private static final String SELECT_HEAD = "select * from ";
    private static final String MANUAL_FILE_LIST_SELECT_HEAD = "select id , name , file_id , res_url , page , file_size from ";
    private static final String MANUAL_PDF_DATA_SELECT_HEAD = "select id , name , file_id , res_url , page , file_size from ";
    private static final String SEARCH_SELECT_HEAD = "select id , name , file_id , res_url , page , file_size from ";
    /**
     * Each of these where clauses holds exactly two placeholders, one compared with keyword and
     * one with name; the readers rely on this when they size the parameter array at twice the
     * subquery count.
     */
    private static final String SELECT_KEYWORD_END = " where keyword like ? or name like ? escape '\\'";
    /**
     * Used only for manualFile tables: rows whose file_type is '2' are left out, and the
     * parentheses keep the OR inside that filter.
     */
    private static final String SELECT_KEYWORD_END_NO_PDF = " where file_type != '2' and  (keyword like ? or name like ?  escape '\\')";
    private static final String DATA_HEAD = "{\"data\":";
    private static final String RIGHT_BIG_BRACKET = "}";
    private static final String NO_RESULT_RETURN = "[]";
    private static final String TABLE_LEFT_BRACKET = "[";
    private static final String TABLE_RIGHT_BRACKET = "]";
    private static final String DROP_HEAD = "drop table if exists ";
    private static final String DROP_INDEX = "drop index if exists index_search_result";
    private static final String TABLE_MANUAL_FILE = "manualFile";
    private static final String TABLE_MANUAL_DATA = "manualData";
    private static final String TABLE_MANUAL_LIST = "ManualList";
    private static final String SELECT_MANUAL_TYPE_ID = "select manual_type_id from ";
    private static final String SELECT_MANUAL_FILE_ID = "select file_id from ";
    private static final String WHERE_URL_END = " where url like '%.pdf' ";
    private static final String UNION = " union ";
    private static final String WHERE_TYPE_AND_NAME = " where type = 'table' and name = ?";
    private static final String PERCENT = "%";
    private static final String KEY_MANUAL_TYPE_ID = "manual_type_id";
    private static final String KEY_FILE_ID = "file_id";

    /**
     * Number of subqueries in the SQL last built by getSearchSql; readSearchResultByKeyword reads
     * it right after that call, so it is only meaningful in that order.
     */
    private int tableCount = 0;
    /**
     * Number of subqueries in the SQL last built by getSearchManualSql, read by
     * readSearchResultByKeywordAndId right after the build.
     */
    private int manualTableCount = 0;
    /**
     * Supplies the create, insert and value SQL fragments for a search-result table and turns one
     * result's field list into bind parameters.
     */
    private ObjectBase searchResultObject = new ObjectBase(new CommonKey().searchKeyList);
    /**
     * Turns the row the cursor currently points at into one JSON object string.
     */
    private SearchJsonJointBase searchResultJsonJoint = new SearchJsonJointBase(new CommonValue().searchValueList);

    public SearchDBManager(SQLiteDatabase db) {
        mDB = db;
    }

    /**
     * Creates the search-result table for the given suffix if it does not exist, in its own
     * transaction, and returns false only when SQLite reports an error.
     */
    private boolean createSearchTable(String catalog ,String maker,String model, String manualTypeId){
        boolean result = true;
        try {
            mDB.beginTransaction();
            StringBuilder builder = new StringBuilder();
            builder.append(CREATE_HEAD)
                    .append(LEFT_BRACKET)
                    .append(catalog)
                    .append(maker)
                    .append(model)
                    .append(SEARCH_TABLE)
                    .append(manualTypeId)
                    .append(RIGHT_BRACKET)
                    .append(searchResultObject.getCreateTableSql());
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

    protected boolean writeSearchResult(ArrayList<SearchResultInfo> list , String catalog , String maker, String model, String manualTypeId){
        boolean result = true;
        // Nothing is written when the table cannot be created, and the method then returns false.
        if(createSearchTable(catalog ,maker ,model, manualTypeId)) {
            try {
                mDB.beginTransaction();

                // A unique index on id makes the replace-into below overwrite a row that already
                // has the same id instead of adding a second row with that id.
                StringBuilder index = new StringBuilder();
                index.append(CREATE_INDEX_HEAD)
                        .append(LEFT_BRACKET)
                        .append(catalog)
                        .append(maker)
                        .append(model)
                        .append(SEARCH_TABLE)
                        .append(manualTypeId)
                        .append(RIGHT_BRACKET)
                        .append(CREATE_INDEX_END);
                mDB.execSQL(index.toString());

                StringBuilder builder = new StringBuilder();
                builder.append(INSERT_HEAD)
                        .append(LEFT_BRACKET)
                        .append(catalog)
                        .append(maker)
                        .append(model)
                        .append(SEARCH_TABLE)
                        .append(manualTypeId)
                        .append(RIGHT_BRACKET)
                        .append(searchResultObject.getInsertSql())
                        .append(searchResultObject.getValueSql());
                String sql = builder.toString();
                // Null entries are skipped. All rows go into one transaction, so an error on any
                // row skips setTransactionSuccessful and the whole batch is rolled back.
                for(int i = 0;i < list.size();i++) {
                    if(list.get(i) != null) {
                        String[] sqlParameter = searchResultObject.getSqlParameter(list.get(i).getSearchArrayList());
                        mDB.execSQL(sql, sqlParameter);
                    }
                }
                mDB.setTransactionSuccessful();
            } catch (SQLiteException e) {
                result = false;
            } finally {
                // The index is dropped even after a failed write, before the transaction ends.
                // Because the name is fixed, an index left on this table would turn the next
                // create-if-not-exists for another table into a no-op, and that table would get no
                // unique id.
                mDB.execSQL(DROP_INDEX);
                mDB.endTransaction();
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Empties every search-result table of the model by dropping it and recreating it, so
     * afterwards the tables still exist but hold no rows.
     */
    protected boolean deleteAllSearchResult(String catalog , String maker, String model){
        boolean result = true;
        ArrayList<String> array = getSearchTableName(catalog ,maker ,model);
        // getSearchTableName already returns the base name when ManualList could be read; adding
        // it here means it is still dropped when that read failed and gave an empty list. The
        // duplicate does no harm because drop and create both use if exists / if not exists.
        array.add(catalog + maker + model + SEARCH_TABLE);
        try {
            mDB.beginTransaction();

            for(int i = 0;i < array.size();i++){
                StringBuilder builder = new StringBuilder();
                builder.append(DROP_HEAD)
                        .append(LEFT_BRACKET)
                        .append(array.get(i))
                        .append(RIGHT_BRACKET);
                String dropHead = builder.toString();
                mDB.execSQL(dropHead);
            }
            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
            result = false;
        } finally {
            mDB.endTransaction();
            // The tables are recreated even when a drop failed. Each suffix is found by cutting
            // the prefix and the table word off the name: with prefix "cmx", "cmxSearchResult1"
            // gives "1", "cmxSearchResult" gives "" and "cmxSearchResultx" gives "x".
            for(int i = 0; i < array.size(); i++){
                createSearchTable(catalog ,maker ,model ,array.get(i).substring((catalog + maker + model + SEARCH_TABLE).length()));
            }
        }
        return result;
    }

    /**
     * Searches only the tables tied to one manual type id. It returns "[]" when none of them exist
     * and {"data":[...]} otherwise, so callers can get two shapes of an empty result.
     */
    protected String readSearchResultByKeywordAndId(String catalog , String maker, String model, String manualTypeId, String keyword){
        String result = NO_RESULT_RETURN;
        // This call must run before manualTableCount is read, because building the SQL is what
        // sets that count.
        String sql = getSearchManualSql(catalog ,maker ,model ,manualTypeId);
        if(manualTableCount > 0) {
            // Two placeholders per subquery, each bound to the same %keyword% pattern; a manual
            // table, one PDF data table and the search table give 3 subqueries and 6 parameters.
            String[] sqlParameter = new String[manualTableCount * 2];
            for(int i = 0;i < (manualTableCount * 2); i++){
                sqlParameter[i] = PERCENT + keyword + PERCENT;
            }
            result = getResultBySQL(sql ,sqlParameter);
        }
        return result;
    }

    /**
     * Builds the UNION query for one manual type: its manualFile table, the manualData tables of
     * its PDF files and its search-result table, keeping only the tables that exist.
     */
    private String getSearchManualSql(String catalog , String maker, String model, String manualTypeId){
        ArrayList<String> arrayManualTableName = new ArrayList<>();
        arrayManualTableName.add(catalog + maker + model + TABLE_MANUAL_FILE + manualTypeId);
        // PDF table names are derived only from manual tables that exist. A non-empty PDF list
        // therefore means the manual table is already in existManualName, so the UNION in front of
        // each PDF subquery never starts the query.
        ArrayList<String> arrayManualPdfTableName = getManualPdfTableName(catalog ,maker ,model ,arrayManualTableName);
        ArrayList<String> existManualName = new ArrayList<>();
        ArrayList<String> existPdfName = new ArrayList<>();
        for(int i = 0; i < arrayManualTableName.size(); i++){
            if(checkTableExist(arrayManualTableName.get(i))){
                existManualName.add(arrayManualTableName.get(i));
            }
        }
        for(int i = 0; i < arrayManualPdfTableName.size(); i++){
            if(checkTableExist(arrayManualPdfTableName.get(i))){
                existPdfName.add(arrayManualPdfTableName.get(i));
            }
        }
        // Set before the search-result table is checked; the increment below adds that table when
        // it exists.
        manualTableCount = existManualName.size() + existPdfName.size();
        StringBuilder builder = new StringBuilder();
        for(int i = 0;i < existManualName.size();i++) {
            if(i == 0) {
                builder.append(MANUAL_FILE_LIST_SELECT_HEAD)
                        .append(LEFT_BRACKET)
                        .append(existManualName.get(i))
                        .append(RIGHT_BRACKET)
                        .append(SELECT_KEYWORD_END_NO_PDF);
            } else {
                builder.append(UNION)
                        .append(MANUAL_FILE_LIST_SELECT_HEAD)
                        .append(LEFT_BRACKET)
                        .append(existManualName.get(i))
                        .append(RIGHT_BRACKET)
                        .append(SELECT_KEYWORD_END_NO_PDF);
            }
        }
        if(existPdfName.size() > 0) {
            for(int i = 0; i < existPdfName.size(); i++){
                builder.append(UNION)
                        .append(MANUAL_PDF_DATA_SELECT_HEAD)
                        .append(LEFT_BRACKET)
                        .append(existPdfName.get(i))
                        .append(RIGHT_BRACKET)
                        .append(SELECT_KEYWORD_END);
            }
        }
        // The search-result table can exist on its own, so a UNION goes in front only when another
        // subquery precedes it, and the count is raised to keep the parameter count equal to the
        // number of placeholders.
        boolean result = checkTableExist(catalog + maker + model + SEARCH_TABLE + manualTypeId);
        if(result){
            if(builder.length() > 0) {
                builder.append(UNION);
            }
            builder.append(SEARCH_SELECT_HEAD)
                    .append(LEFT_BRACKET)
                    .append(catalog)
                    .append(maker)
                    .append(model)
                    .append(SEARCH_TABLE)
                    .append(manualTypeId)
                    .append(RIGHT_BRACKET)
                    .append(SELECT_KEYWORD_END);
            manualTableCount++;
        }
        return builder.toString();
    }

    /**
     * Works like readSearchResultByKeywordAndId, but over every manual type listed in the model's
     * ManualList table plus the base search-result tables.
     */
    protected String readSearchResultByKeyword(String catalog , String maker, String model, String keyword){
        String result = NO_RESULT_RETURN;
        // Sets tableCount as a side effect, and the next line reads it.
        String sql = getSearchSql(catalog ,maker ,model);
        if(tableCount > 0) {
            String[] sqlParameter = new String[tableCount * 2];
            for(int i = 0;i < (tableCount * 2); i++){
                sqlParameter[i] = PERCENT + keyword + PERCENT;
            }
            result = getResultBySQL(sql ,sqlParameter);
        }
        return result;
    }

    private String getSearchSql(String catalog , String maker, String model){
        ArrayList<String> arrayManualTableName = getManualFileListTableName(catalog ,maker ,model);
        ArrayList<String> arrayManualPdfTableName = getManualPdfTableName(catalog ,maker ,model ,arrayManualTableName);
        ArrayList<String> arrayTableName = getSearchTableName(catalog ,maker ,model);
        // When ManualList is readable, getSearchTableName already holds the base name, so it can
        // appear twice. Both copies pass checkTableExist and become two subqueries on one table.
        // UNION drops the repeated rows, and tableCount counts both copies, so the placeholder and
        // parameter counts still match.
        arrayTableName.add(catalog + maker + model + SEARCH_TABLE);
        ArrayList<String> existManualName = new ArrayList<>();
        ArrayList<String> existPdfName = new ArrayList<>();
        ArrayList<String> existTableName = new ArrayList<>();
        for(int i = 0; i < arrayManualTableName.size(); i++){
            if(checkTableExist(arrayManualTableName.get(i))){
                existManualName.add(arrayManualTableName.get(i));
            }
        }
        for(int i = 0; i < arrayManualPdfTableName.size(); i++){
            if(checkTableExist(arrayManualPdfTableName.get(i))){
                existPdfName.add(arrayManualPdfTableName.get(i));
            }
        }
        for(int i = 0; i < arrayTableName.size(); i++){
            if(checkTableExist(arrayTableName.get(i))){
                existTableName.add(arrayTableName.get(i));
            }
        }
        tableCount = existManualName.size() + existPdfName.size() + existTableName.size();
        StringBuilder builder = new StringBuilder();
        // Manual tables lead the query when present, so the first subquery has no UNION before it.
        // PDF tables are only looked up through existing manual tables, so the else branch loses
        // nothing by leaving them out.
        if(existManualName.size() > 0)  {
            for(int i = 0;i < existManualName.size();i++) {
                if(i == 0) {
                    builder.append(MANUAL_FILE_LIST_SELECT_HEAD)
                            .append(LEFT_BRACKET)
                            .append(existManualName.get(i))
                            .append(RIGHT_BRACKET)
                            .append(SELECT_KEYWORD_END_NO_PDF);
                } else {
                    builder.append(UNION)
                            .append(MANUAL_FILE_LIST_SELECT_HEAD)
                            .append(LEFT_BRACKET)
                            .append(existManualName.get(i))
                            .append(RIGHT_BRACKET)
                            .append(SELECT_KEYWORD_END_NO_PDF);
                }
            }
            if(existPdfName.size() > 0) {
                for(int i = 0;i < existPdfName.size();i++){
                    builder.append(UNION)
                            .append(MANUAL_PDF_DATA_SELECT_HEAD)
                            .append(LEFT_BRACKET)
                            .append(existPdfName.get(i))
                            .append(RIGHT_BRACKET)
                            .append(SELECT_KEYWORD_END);
                }
            }
            if(existTableName.size() > 0) {
                for(int i = 0;i < existTableName.size();i++){
                    builder.append(UNION)
                            .append(SEARCH_SELECT_HEAD)
                            .append(LEFT_BRACKET)
                            .append(existTableName.get(i))
                            .append(RIGHT_BRACKET)
                            .append(SELECT_KEYWORD_END);
                }
            }
        } else if(existTableName.size() > 0) {
            for(int i = 0;i < existTableName.size();i++) {
                if(i == 0) {
                    builder.append(SEARCH_SELECT_HEAD)
                            .append(LEFT_BRACKET)
                            .append(existTableName.get(i))
                            .append(RIGHT_BRACKET)
                            .append(SELECT_KEYWORD_END);
                } else {
                    builder.append(UNION)
                            .append(SEARCH_SELECT_HEAD)
                            .append(LEFT_BRACKET)
                            .append(existTableName.get(i))
                            .append(RIGHT_BRACKET)
                            .append(SELECT_KEYWORD_END);
                }
            }
        }
        return builder.toString();
    }

    /**
     * Looks the name up among the tables listed in sqlite_master. An empty name returns false
     * without a query, and any SQLite error also gives false.
     */
    private boolean checkTableExist(String tableName){
        boolean result = false;
        if(!tableName.equals(EPMTY)) {
            Cursor cursor = null;
            try {
                mDB.beginTransaction();
                StringBuilder selectBuilder = new StringBuilder();
                selectBuilder.append(SELECT_HEAD)
                        .append(LEFT_BRACKET)
                        .append(SQLITE_MASTER)
                        .append(RIGHT_BRACKET)
                        .append(WHERE_TYPE_AND_NAME);
                String selectSql = selectBuilder.toString();
                String[] sqlParameter = new String[1];
                sqlParameter[0] = tableName;
                cursor = mDB.rawQuery(selectSql, sqlParameter);
                mDB.setTransactionSuccessful();

                result = (cursor.getCount() > 0);
            } catch (SQLiteException e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                mDB.endTransaction();
            }
            return result;
        }
        return false;
    }

    /**
     * Reads every manual_type_id from the model's ManualList table and maps each one to a
     * manualFile table name. If that table is missing, the query error is swallowed and the list
     * comes back empty.
     */
    private ArrayList<String> getManualFileListTableName(String catalog , String maker, String model){
        ArrayList<String> array = new ArrayList<>();
        Cursor cursor = null;
        try {
            mDB.beginTransaction();
            StringBuilder selectBuilder = new StringBuilder();
            selectBuilder.append(SELECT_MANUAL_TYPE_ID)
                    .append(LEFT_BRACKET)
                    .append(catalog)
                    .append(maker)
                    .append(model)
                    .append(TABLE_MANUAL_LIST)
                    .append(RIGHT_BRACKET);
            String selectSql = selectBuilder.toString();
            cursor = mDB.rawQuery(selectSql, null);
            while (cursor.moveToNext()) {
                String manualTypeId = cursor.getString(cursor.getColumnIndex(KEY_MANUAL_TYPE_ID));
                array.add(catalog + maker + model + TABLE_MANUAL_FILE + manualTypeId);
            }
            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDB.endTransaction();
        }
        return array;
    }

    /**
     * For each listed manual table that exists, collects the file_id of rows whose url ends in
     * .pdf and maps each one to a manualData table name; the checkTableExist calls open
     * transactions nested inside this one.
     */
    private ArrayList<String> getManualPdfTableName(String catalog , String maker, String model, ArrayList<String> arrayName){
        ArrayList<String> array = new ArrayList<>();
        Cursor cursor = null;
        try {
            mDB.beginTransaction();
            for(int i = 0;i < arrayName.size();i++) {
                if(!checkTableExist(arrayName.get(i))) {
                    continue;
                }
                StringBuilder selectBuilder = new StringBuilder();
                selectBuilder.append(SELECT_MANUAL_FILE_ID)
                        .append(LEFT_BRACKET)
                        .append(arrayName.get(i))
                        .append(RIGHT_BRACKET)
                        .append(WHERE_URL_END);
                String selectSql = selectBuilder.toString();
                // The cursor of the previous manual table is closed before the variable is reused
                // for the next query.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = mDB.rawQuery(selectSql, null);
                while (cursor.moveToNext()) {
                    String fileId = cursor.getString(cursor.getColumnIndex(KEY_FILE_ID));
                    array.add(catalog + maker + model + TABLE_MANUAL_DATA + fileId);
                }
            }
            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDB.endTransaction();
        }
        return array;
    }

    /**
     * Lists every search-result table the model may have: one for each manual_type_id in
     * ManualList, the base name, and the base name followed by the model again. For prefix cmx,
     * model x and id 1 this gives cmxSearchResult1, cmxSearchResult and cmxSearchResultx.
     */
    private ArrayList<String> getSearchTableName(String catalog , String maker, String model){
        ArrayList<String> array = new ArrayList<>();
        Cursor cursor = null;
        try {
            mDB.beginTransaction();
            StringBuilder selectBuilder = new StringBuilder();
            selectBuilder.append(SELECT_MANUAL_TYPE_ID)
                    .append(LEFT_BRACKET)
                    .append(catalog)
                    .append(maker)
                    .append(model)
                    .append(TABLE_MANUAL_LIST)
                    .append(RIGHT_BRACKET);
            String selectSql = selectBuilder.toString();
            cursor = mDB.rawQuery(selectSql, null);
            while (cursor.moveToNext()) {
                String manualTypeId = cursor.getString(cursor.getColumnIndex(KEY_MANUAL_TYPE_ID));
                array.add(catalog + maker + model + SEARCH_TABLE + manualTypeId);
            }
            // These two names are only added when the loop above finishes; an error before this
            // point skips them and returns whatever was gathered so far, which may be nothing.
            array.add(catalog + maker + model + SEARCH_TABLE);
            array.add(catalog + maker + model + SEARCH_TABLE + model);
            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDB.endTransaction();
        }
        return array;
    }

    /**
     * Runs the query without a transaction and joins each row's JSON with commas inside
     * {"data":[...]}, so no rows gives {"data":[]}. SQLException, which also covers
     * SQLiteException, or an IllegalArgumentException gives "[]" instead.
     */
    private String getResultBySQL(String sql ,String[] sqlParameter){
        Cursor cursor = null;
        StringBuilder resultBuilder = new StringBuilder();
        String result = EPMTY;
        try {
            resultBuilder.append(DATA_HEAD);
            resultBuilder.append(LEFT_BRACKET);
            cursor = mDB.rawQuery(sql, sqlParameter);
            int i = 0;
            while (cursor.moveToNext()) {
                if(i != 0){
                    resultBuilder.append(COMMA);
                }
                resultBuilder.append(searchResultJsonJoint.getResultJsonString(cursor));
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
