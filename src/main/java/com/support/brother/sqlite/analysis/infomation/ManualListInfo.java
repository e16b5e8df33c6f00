/*
 * Holds a manual list entry's url, name, update time, manual type id and star as strings, with
 * Lombok accessors that reject null, and flattens them into a five-entry list.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class ManualListInfo extends InfoBase {
    private static final String STR_EMP = "";

    @Setter(AccessLevel.NONE)
    private ArrayList<String> manualListArrayList = new ArrayList<>();

    public static final String KEY_URL = "url";
    public static final String KEY_NAME = "name";
    public static final String KEY_UPDATE_TIME = "update_time";
    public static final String KEY_MANUAL_TYPE_ID = "manual_type_id";
    @NonNull
    private String url = STR_EMP;

    @NonNull
    private String name = STR_EMP;
    @NonNull
    private String updateTime = STR_EMP;
    @NonNull
    private String manualTypeId = STR_EMP;
    /**
     * Defaults to "0" rather than the empty string.
     */
    @NonNull
    private String star = "0";

    /**
     * Refills one shared list on each call in the order url, name, updateTime, manualTypeId, star,
     * so lists returned earlier are overwritten too.
     */
    public ArrayList<String> getManualListArrayList() {
        manualListArrayList.clear();
        manualListArrayList.add(url);
        manualListArrayList.add(name);
        manualListArrayList.add(updateTime);
        manualListArrayList.add(manualTypeId);
        manualListArrayList.add(star);
        return manualListArrayList;
    }
}
