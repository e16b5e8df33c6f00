/*
 * Turns one device record into SQL pieces for a device table whose column names come from
 * CommonKey's deviceKeyList. setDeviceDate stores the device's values in a fixed order.
 * getDeviceColumnNames lines those values up with the keys and fills the last two columns itself.
 * The other methods build text fragments from the same key list: column definitions for creating
 * the table, the column list and matching placeholder list for an insert, and a set clause for an
 * update by id. Every fragment follows the key list's order, so values bound to it must follow
 * that order too.
 */
package com.support.brother.sqlite.analysis.target;

import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.common.CommonKey;

import java.util.ArrayList;

public class DeviceObject {

    /**
     * Holds the values of the device last passed to setDeviceDate, with position j matching key j
     * of deviceKeyList; it is empty until that method runs.
     */
    private ArrayList<String> deviceDateList = new ArrayList<>();

    private static final String COMMA = ",";
    private static final String LEFT_BRACKET = " (";
    private static final String RIGHT_BRACKET = ") ";
    private static final String VARCHAR = " varchar";
    private static final String QUESTION_MARK = "?";
    private static final String UNIQUE = " unique";
    private static final String SET = " set ";
    private static final String VALUES = "values ";
    private static final String STR_EMP = "";
    private static final String ID = "id";
    private static final String EQUAL_MARK = " = ";
    private static final String WHERE_ID = " where  id = ?";
    /**
     * Written into the last column of every row array built by getDeviceColumnNames.
     */
    private static final String SELECT_FLAG = "0";


    /**
     * デバイスの情報を設定する
     * @param modelInfo
     */
    public void setDeviceDate(DeviceInfo modelInfo) {
        // Starting a new list keeps each call at seven entries instead of adding them after an
        // earlier device's values.
        deviceDateList = new ArrayList<>();
        deviceDateList.add(modelInfo.getDeviceCategoryName());
        deviceDateList.add(modelInfo.getId());
        deviceDateList.add(modelInfo.getModelName());
        deviceDateList.add(modelInfo.getModeIconURL());
        deviceDateList.add(modelInfo.getModelDescription());
        deviceDateList.add(modelInfo.getParent());
        deviceDateList.add(modelInfo.getQrCodeEnable());
    }

    /**
     * デバイス情報をカラム値の配列に変換する
     *
     * @return columnNames
     */
    public String[] getDeviceColumnNames() {

        // The array is as long as the key list: the first size-2 slots take stored device values
        // and the last two are fixed. For example, with nine keys, indexes 0 to 6 get the seven
        // values from setDeviceDate, index 7 gets an empty string and index 8 gets "0".
        int deviceKeyListSize = new CommonKey().deviceKeyList.size();
        String[] columnNames = new String[deviceKeyListSize];

        try {
            for (int j = 0; j < deviceKeyListSize - 2; j++) {
                columnNames[j] = deviceDateList.get(j);
            }

            // With fewer than two keys this index is negative, so the array write throws and the
            // catch returns the array as filled so far.
            columnNames[deviceKeyListSize - 2] = STR_EMP;
            columnNames[deviceKeyListSize - 1] = SELECT_FLAG;
        } catch (ArrayIndexOutOfBoundsException ae) {
            // 範囲外の場合はそこまでの結果を返す
        }
        return columnNames;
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
            int dateListSize = new CommonKey().deviceKeyList.size();

            // Keys [category, id, name] become " (category varchar,id varchar unique,name varchar)
            // "; every column is varchar.
            for(int i = 0 ; i < dateListSize ; i++){
                if(i != 0){
                    builder.append(COMMA);
                    builder.append(new CommonKey().deviceKeyList.get(i));
                    builder.append(VARCHAR);
                }
                else{
                    builder.append(new CommonKey().deviceKeyList.get(i));
                    builder.append(VARCHAR);
                }
                // Checked after the type is written so that unique follows varchar; the match
                // against "id" is exact and case-sensitive.
                if(new CommonKey().deviceKeyList.get(i).equals(ID)){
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

    /**
     * インサートするSQL
     *
     * @return result
     */
    public String getInsertSql(){

        StringBuilder builder = new StringBuilder();

        try{
            builder.append(LEFT_BRACKET);
            int dateListSize = new CommonKey().deviceKeyList.size();

            // Gives the insert's column list, e.g. " (category,id,name) ", in the same order as
            // getValueSql's placeholders.
            for(int i = 0 ; i < dateListSize ; i++){
                if(i != 0){
                    builder.append(COMMA);
                    builder.append(new CommonKey().deviceKeyList.get(i));
                }
                else{
                    builder.append(new CommonKey().deviceKeyList.get(i));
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
            int dateListSize = new CommonKey().deviceKeyList.size();
            // VALUES ends in a space and LEFT_BRACKET starts with one, so three keys give "values
            // (?,?,?) "; the caller binds one value per key, in key order.
            builder.append(VALUES);
            builder.append(LEFT_BRACKET);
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

    /**
     * 更新用SQL文字列の作成
     * @return amendment
     */
    public String getUpdateSql() {

        StringBuilder builder = new StringBuilder();
        try {
            builder.append(SET);

            // Keys a, b, c give " set a = ?,b = ?,c = ? where  id = ?", so an update binds one
            // value per key and then the id last.
            for (int i = 0; i < new CommonKey().deviceKeyList.size(); i++) {
                if (i == 0) {
                    builder.append(new CommonKey().deviceKeyList.get(i));
                    builder.append(EQUAL_MARK);
                    builder.append(QUESTION_MARK);
                } else {
                    builder.append(COMMA);
                    builder.append(new CommonKey().deviceKeyList.get(i));
                    builder.append(EQUAL_MARK);
                    builder.append(QUESTION_MARK);
                }
            }
            builder.append(WHERE_ID);
        } catch (ArrayIndexOutOfBoundsException e) {
            return STR_EMP;
        }
        return builder.toString();
    }
}
