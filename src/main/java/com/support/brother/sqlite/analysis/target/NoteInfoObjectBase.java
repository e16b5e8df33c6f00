/*
 * Turns a list of column names into SQL fragments for one table and copies bind values into an
 * array. The constructor keeps a reference to the caller's list, so every later call reads its
 * current contents. getCreateTableSql, getInsertSql and getValueSql walk the keys in the same
 * order, so the insert's column list, its placeholders and the array from getSqlParameter line up
 * position by position. The caller must therefore supply values in key order. Bind values are held
 * as Object here, so they are not limited to strings.
 */
package com.support.brother.sqlite.analysis.target;

import java.util.ArrayList;

public class NoteInfoObjectBase {

    private ArrayList<String> keyArrayList = new ArrayList<>();

    private static final String COMMA = ",";
    private static final String LEFT_BRACKET = " (";
    private static final String RIGHT_BRACKET = ") ";
    private static final String VARCHAR = " varchar";
    private static final String QUESTION_MARK = "?";
    private static final String VALUES = "values ";
    private static final String STR_EMP = "";
    private static final String ID = "id";
    private static final String UNIQUE = " unique";
    private static final String AUTOINCREMENT_ID = " integer PRIMARY KEY AUTOINCREMENT ";

    /**
     * No copy is made, so adding or removing keys afterwards changes the SQL these methods return.
     */
    public NoteInfoObjectBase(ArrayList<String> arrayList){
        this.keyArrayList = arrayList;
    }

    /**
     * バインドの設定を返す
     * @param valueList
     * @return result
     */
    public Object[] getSqlParameter(ArrayList<Object> valueList){

        // The result has the same length as valueList, with each element at the same index; an
        // empty list gives an empty array and a null list throws on size().
        int valueListSize = valueList.size();
        Object[] result = new Object[valueListSize];

        try{
            for(int i = 0 ; i < valueListSize ; i++){
                result[i] = valueList.get(i);
            }
        }catch (ArrayIndexOutOfBoundsException ae){
            // 範囲外の場合はそこまでの結果を返す
        }

        return result;
    }

    /**
     * テーブルを作るSQL
     *
     * @return result
     */
    public String getCreateTableSql(){

        StringBuilder builder = new StringBuilder();

        try{
            builder.append(LEFT_BRACKET);
            int dateListSize = keyArrayList.size();

            // Only the first key can become an autoincrement primary key, and only when it is
            // exactly "id": keys [id, title] give " (id integer PRIMARY KEY AUTOINCREMENT ,title
            // varchar) ". An "id" at any other position is a plain varchar.
            for(int i = 0 ; i < dateListSize ; i++){
                if(i != 0){
                    builder.append(COMMA);
                    builder.append(keyArrayList.get(i));
                    builder.append(VARCHAR);
                }else{
                    if(keyArrayList.get(i).equals(ID)){
                        builder.append(keyArrayList.get(i));
                        builder.append(AUTOINCREMENT_ID);
                    }
                    else{
                        builder.append(keyArrayList.get(i));
                        builder.append(VARCHAR);
                    }
                }
            }
            builder.append(RIGHT_BRACKET);
        }
        catch (ArrayIndexOutOfBoundsException ae){
            return STR_EMP;
        }
        return builder.toString();
    }

    /**
     * インサートするSQL
     *
     * @return result
     */
    public String getInsertSql(){

        StringBuilder builder = new StringBuilder();

        try{
            builder.append(LEFT_BRACKET);
            int dateListSize = keyArrayList.size();

            // Column order here matches getValueSql's placeholder order, so the nth column pairs
            // with the nth placeholder.
            for(int i = 0 ; i < dateListSize ; i++){
                if(i != 0){
                    builder.append(COMMA);
                    builder.append(keyArrayList.get(i));
                }
                else{
                    builder.append(keyArrayList.get(i));
                }
            }
            builder.append(RIGHT_BRACKET);
        }catch (ArrayIndexOutOfBoundsException ae){
            return STR_EMP;
        }
        return builder.toString();
    }

    /**
     * valuesのSQL
     * @return value
     */
    public String getValueSql(){

        StringBuilder builder = new StringBuilder();

        try{
            int dateListSize = keyArrayList.size();
            builder.append(VALUES);
            builder.append(LEFT_BRACKET);
            // Writes one ? per key; an empty key list gives "values  () ".
            for(int i = 0 ; i < dateListSize ; i++){
                if(i != 0){
                    builder.append(COMMA);
                    builder.append(QUESTION_MARK);
                }
                else{
                    builder.append(QUESTION_MARK);
                }
            }
            builder.append(RIGHT_BRACKET);
        }catch (ArrayIndexOutOfBoundsException ae){
            return STR_EMP;
        }
        return builder.toString();
    }
}
