/*
 * Holds the strings online, resourceID, manualTypeId, userId, modelId, date and region, with
 * Lombok accessors that reject null, and flattens them into a positional list.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class OpenFileInfo extends InfoBase {
    public static final String KEY_ONLINE = "onLine";
    public static final String KEY_FILE_ID = "fileID";
    public static final String KEY_MODEL_ID = "modelID";
    public static final String KEY_DATE = "date";
    private static final String STR_EMP = "";
    @Setter(AccessLevel.NONE)
    private ArrayList<String> openFileTimesArrayList = new ArrayList<>();

    @NonNull
    private String online = STR_EMP;

    @NonNull
    private String resourceID = STR_EMP;
    @NonNull
    private String manualTypeId = STR_EMP;
    @NonNull
    private String userId = STR_EMP;
    @NonNull
    private String modelId = STR_EMP;

    @NonNull
    private String date = STR_EMP;

    @NonNull
    private String region = STR_EMP;


    /**
     * Refills one shared list on every call with 8 entries: null at index 0, then online,
     * resourceID, manualTypeId, userId, modelId, date and region. Later calls overwrite lists
     * returned earlier, and code reading the list must expect null at index 0.
     */
    public ArrayList<String> getOpenFileTimesArrayList() {
        openFileTimesArrayList.clear();
        openFileTimesArrayList.add(null);
        openFileTimesArrayList.add(online);
        openFileTimesArrayList.add(resourceID);
        openFileTimesArrayList.add(manualTypeId);
        openFileTimesArrayList.add(userId);
        openFileTimesArrayList.add(modelId);
        openFileTimesArrayList.add(date);
        openFileTimesArrayList.add(region);
        return openFileTimesArrayList;
    }


}
