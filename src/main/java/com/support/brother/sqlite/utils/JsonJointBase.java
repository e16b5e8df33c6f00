package com.support.brother.sqlite.utils;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the current row of a cursor into one JSON object, with one string member per key of the
 * list given to the constructor (the CommonValue lists, whose names are those the server uses).
 * A key whose column is missing or NULL gets "".
 */
public class JsonJointBase {

    private static final String STR_EMP = "";

    private ArrayList<String> keyList;

    public JsonJointBase(ArrayList<String> keyList) {
        this.keyList = keyList;
    }

    /**
     * JSON text of the cursor's current row
     *
     * @param cursor cursor placed on a row
     * @return {"key":"value",...}
     */
    public String getResultJsonString(Cursor cursor) {
        JSONObject object = new JSONObject();
        try {
            for (String key : keyList) {
                // getColumnIndex gives -1 for a column the cursor lacks, so that key gets ""
                // rather than failing the row.
                int index = cursor.getColumnIndex(getColumnName(key));
                String value = index < 0 ? null : cursor.getString(index);
                // Every key is always present, so readers need no has() check. SQL NULL and a
                // missing column both come out as "".
                object.put(key, value == null ? STR_EMP : value);
            }
        } catch (JSONException ignore) {
            // put with a non-null name and a string value does not throw
        }
        return object.toString();
    }

    /**
     * The column that holds the value of key
     */
    protected String getColumnName(String key) {
        // Subclasses override this where a reply key and its column have different names.
        return key;
    }
}
