/*
 * Serves as the base for the table objects: it keeps the column-name list passed to its
 * constructor and a string bind array. From the list it builds SQL fragments for creating the
 * table, naming the insert columns and listing one placeholder per column. ManualFileObject and
 * ManualListObject override only the create-table part. All fragments follow the list's order, so
 * values must be supplied in that order. Because the list is held by reference, later changes to
 * it show in every fragment.
 */
package com.support.brother.sqlite.analysis.target;

import java.util.ArrayList;

public class ObjectBase {

    /**
     * Private, so subclasses that need the keys keep the same list again in their own field.
     */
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

    public ObjectBase(ArrayList<String> arrayList){
        this.keyArrayList = arrayList;
    }

    /**
     * バインドの設定を返す
     * @param valueList
     * @return result
     */
    public String[] getSqlParameter(ArrayList<String> valueList){

        // Copies valueList into a String array of equal length, index for index; null entries stay
        // null and an empty list gives an empty array.
        int valueListSize = valueList.size();
        String[] result = new String[valueListSize];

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

            // Keys [id, name, url] give " (id integer PRIMARY KEY AUTOINCREMENT ,name varchar,url
            // varchar) "; the id rule is checked only at index 0, and the match is exact.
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

            // Keys [id, name] give " (id,name) ", in the same order as getValueSql's placeholders.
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
            // The placeholder count always equals the key count; for example, three keys give
            // "values  (?,?,?) ".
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
