/*
 * Models one PDF keyword search event with seven string fields that start empty and cannot be set
 * to null. getSearchPdfKeywordArrayList writes them, in declaration order, into one list owned by
 * the object.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class SearchPdfKeywordInfo extends InfoBase {

    @NonNull private String onLine;
    @NonNull private String keyword;
    @NonNull private String resourceID;
    @NonNull private String manualTypeId;
    @NonNull private String userId;
    @NonNull private String modelID;
    @NonNull private String date;

    /**
     * Only the getter fills this public list. Reading the field before that call gives an empty
     * list. After it, the field gives the values as of the last call, not the current fields.
     */
    @Setter(AccessLevel.NONE)
    public ArrayList<String> searchPdfKeywordArrayList = new ArrayList<>();
    private static final String STR_EMP = "";

    private static final String KEY_ONLINE = "onLine";
    private static final String KEY_KEYWORD = "keyword";
    private static final String KEY_RESOURCE_ID = "resourceID";
    private static final String KEY_MANUAL_ID = "manualTypeId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MODEL_ID = "modelId";
    private static final String KEY_DATE = "date";

    /**
     * Every field starts as the empty constant, so a new object's getters and list never return
     * null.
     */
    public SearchPdfKeywordInfo() {
        onLine = STR_EMP;
        keyword = STR_EMP;
        resourceID = STR_EMP;
        manualTypeId = STR_EMP;
        userId = STR_EMP;
        modelID = STR_EMP;
        date = STR_EMP;
    }

    /**
     * This getter clears the list first, so every call returns the same seven values. There is
     * no leading null slot here.
     */
    public ArrayList<String> getSearchPdfKeywordArrayList() {
        // Resulting positions are onLine 0, keyword 1, resourceID 2, manualTypeId 3, userId 4,
        // modelID 5 and date 6.
        searchPdfKeywordArrayList.clear();
        searchPdfKeywordArrayList.add(onLine);
        searchPdfKeywordArrayList.add(keyword);
        searchPdfKeywordArrayList.add(resourceID);
        searchPdfKeywordArrayList.add(manualTypeId);
        searchPdfKeywordArrayList.add(userId);
        searchPdfKeywordArrayList.add(modelID);
        searchPdfKeywordArrayList.add(date);
        return searchPdfKeywordArrayList;
    }

}
