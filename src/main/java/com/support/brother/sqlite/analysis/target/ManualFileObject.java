/*
 * Supplies SQL for a table whose columns come from the key list given at construction. It reuses
 * ObjectBase for the insert, values and bind parts and replaces only the create-table column
 * definitions.
 */
package com.support.brother.sqlite.analysis.target;

import java.util.ArrayList;

public class ManualFileObject extends ObjectBase {

    /**
     * The same list object passed to the superclass, stored again here because ObjectBase's own
     * field is private.
     */
    private ArrayList<String> keyArrayList = new ArrayList<>();

    private static final String COMMA = ",";
    private static final String LEFT_BRACKET = " (";
    private static final String RIGHT_BRACKET = ") ";
    private static final String VARCHAR = " varchar";
    private static final String STR_EMP = "";
    private static final String UNIQUE = " unique";
    private static final String ID = " file_id ";

    public ManualFileObject(ArrayList<String> keyList){
        super(keyList);
        this.keyArrayList = keyList;
    }

    /**
     * テーブルを作るSQL
     * @return result
     */
    @Override
    public String getCreateTableSql(){

        StringBuilder builder = new StringBuilder();

        try{
            builder.append(LEFT_BRACKET);
            int dateListSize = keyArrayList.size();

            // Every column, the first included, is varchar, so unlike ObjectBase a leading "id"
            // gets no autoincrement key.
            for(int i = 0 ; i < dateListSize ; i++){
                if(i != 0){
                    builder.append(COMMA);
                    builder.append(keyArrayList.get(i));
                    builder.append(VARCHAR);
                }
                else{
                    builder.append(keyArrayList.get(i));
                    builder.append(VARCHAR);
                }

                // Exact match against " file_id " including its spaces, so a key written "file_id"
                // gets no unique.
                if(keyArrayList.get(i).equals(ID)){
                    builder.append(UNIQUE);
                }
            }
            builder.append(RIGHT_BRACKET);
        }
        catch (ArrayIndexOutOfBoundsException ae) {
            return STR_EMP;
        }
        return builder.toString();
    }

}
