/*
 * Holds one PDF reading record as eight string fields and flattens them into an ordered list
 * through getPdfReadTimesArrayList. Every field starts as an empty string. The Lombok setters
 * refuse null for each field, so index 0 is the only null the list holds.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class PdfReadInfo extends InfoBase {

    /**
     * No setter is generated, so the list created here stays the one object for this instance, and
     * callers get the same instance on every call.
     */
    @Setter(AccessLevel.NONE)
    private ArrayList<String> pdfReadTimesArrayList = new ArrayList<>();

    @NonNull private String online;
    @NonNull private String resourceId;
    @NonNull private String page;
    @NonNull private String manualTypeId;
    @NonNull private String userId;
    @NonNull private String modelId;
    @NonNull private String date;
    @NonNull private String region;

    private static final String STR_EMP = "";

    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MANUAL_ID = "manualTypeId";
    public static final String RESOURCE_ID = "resourceID";
    public static final String KEY_PAGE = "page";
    public static final String KEY_DATE = "date";
    public static final String KEY_MODEL_ID = "modelID";
    public static final String KEY_ONLINE = "onLine";

    public PdfReadInfo() {
        online = STR_EMP;
        resourceId = STR_EMP;
        page = STR_EMP;
        manualTypeId = STR_EMP;
        userId = STR_EMP;
        modelId = STR_EMP;
        date = STR_EMP;
        region = STR_EMP;
    }

    /**
     * Index 0 is always null and the eight fields follow from index 1, giving nine entries.
     * Because the list is cleared and refilled in place, a list returned earlier changes when this
     * is called again.
     */
    public ArrayList<String> getPdfReadTimesArrayList() {
        pdfReadTimesArrayList.clear();
        pdfReadTimesArrayList.add(null);
        pdfReadTimesArrayList.add(online);
        pdfReadTimesArrayList.add(resourceId);
        pdfReadTimesArrayList.add(page);
        pdfReadTimesArrayList.add(manualTypeId);
        pdfReadTimesArrayList.add(userId);
        pdfReadTimesArrayList.add(modelId);
        pdfReadTimesArrayList.add(date);
        pdfReadTimesArrayList.add(region);
        return pdfReadTimesArrayList;
    }
}
