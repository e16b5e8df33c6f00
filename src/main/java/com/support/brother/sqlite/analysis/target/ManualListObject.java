/*
 * Builds create-table column definitions for a table keyed by the list given at construction,
 * marking manual_type_id as unique. The insert, values and bind SQL are inherited from ObjectBase.
 */
package com.support.brother.sqlite.analysis.target;

import java.util.ArrayList;

public class ManualListObject extends ObjectBase{

  /**
   * The same list object the superclass gets, so both generate SQL from identical columns.
   */
  private ArrayList<String> keyArrayList = new ArrayList<>();

  private static final String COMMA = ",";
  private static final String LEFT_BRACKET = " (";
  private static final String RIGHT_BRACKET = ") ";
  private static final String VARCHAR = " varchar";
  private static final String STR_EMP = "";
  private static final String UNIQUE = " unique";
  private static final String ID = "manual_type_id";

  public ManualListObject(ArrayList<String> keyList){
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

      // Keys [manual_type_id, name] give " (manual_type_id varchar unique,name varchar) "; all
      // columns are varchar, and unique is added on an exact match only.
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
