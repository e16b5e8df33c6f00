/*
 * Records one search with its keyword, type, user, manual, model, date and region as eight
 * non-null strings, and exposes them as a positional list.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class SearchRecordInfo extends InfoBase {

    @NonNull private String onLine;
    @NonNull private String modelId;
    @NonNull private String date;
    @NonNull private String type;
    @NonNull private String user;
    @NonNull private String manualId;
    @NonNull private String keyword;
    @NonNull private String region;

    /**
     * No setter exists and getRecordArrayList is the only writer, so the public field reflects the
     * last call.
     */
    @Setter(AccessLevel.NONE)
    public ArrayList<String> recordArrayList = new ArrayList<>();

    private static final String STR_EMP = "";

    private static final String KEY_DATA = "data";
    private static final String KEY_ONLINE = "onLine";
    private static final String KEY_MODEL_ID = "modelID";
    private static final String KEY_TYPE = "type";

    /**
     * The two TYPE_ constants are the values this class defines for the type field; nothing here
     * checks that type holds one of them.
     */
    public static final String TYPE_KEYWORD = "1";
    public static final String TYPE_ERROR_CODE = "2";
    public static final String KEY_ID = "id";
    public static final String KEY_USER = "user";
    public static final String KEY_MANUAL_ID = "manualID";

    public SearchRecordInfo() {
        onLine = STR_EMP;
        modelId = STR_EMP;
        date = STR_EMP;
        type = STR_EMP;
        user = STR_EMP;
        manualId = STR_EMP;
        keyword = STR_EMP;
        region = STR_EMP;
    }

    /**
     * The list has nine entries: null at index 0, then onLine, keyword, type, manualId, user,
     * modelId, date and region. This differs from the declaration order, where keyword is seventh,
     * so callers that index the list must follow this method rather than the fields. Clearing
     * first keeps repeated calls from growing the list.
     */
    public ArrayList<String> getRecordArrayList() {
        recordArrayList.clear();
        recordArrayList.add(null);
        recordArrayList.add(onLine);
        recordArrayList.add(keyword);
        recordArrayList.add(type);
        recordArrayList.add(manualId);
        recordArrayList.add(user);
        recordArrayList.add(modelId);
        recordArrayList.add(date);
        recordArrayList.add(region);
        return recordArrayList;
    }
}
