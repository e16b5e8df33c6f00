package com.support.brother.sqlite.utils;

import java.util.ArrayList;

/**
 * JSON for the rows of the offline search. The tables searched keep the resource id in the
 * column file_id, while the search reply calls it res_id.
 */
public class SearchJsonJointBase extends JsonJointBase {

    private static final String KEY_RES_ID = "res_id";
    private static final String COLUMN_FILE_ID = "file_id";

    public SearchJsonJointBase(ArrayList<String> keyList) {
        super(keyList);
    }

    @Override
    protected String getColumnName(String key) {
        // Only res_id is renamed, so res_id reads the file_id column. Every other key reads the
        // column of the same name.
        return KEY_RES_ID.equals(key) ? COLUMN_FILE_ID : key;
    }
}
