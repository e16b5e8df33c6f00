/*
 * Stores one search result row as eight string fields, all empty at construction and kept non-null
 * by the setters. getSearchArrayList copies six of them into a single reused list, in the order
 * callers receive.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class SearchDBResultInfo extends InfoBase {

    /**
     * The field is public, so code can read it directly. It holds values only after
     * getSearchArrayList has run, and each later call overwrites it.
     */
    @Setter(AccessLevel.NONE)
    public ArrayList<String> searchArrayList = new ArrayList<>();

    @NonNull private String keyword;
    @NonNull private String name;
    @NonNull private String res_id;
    @NonNull private String file_type;
    @NonNull private String res_url;
    @NonNull private String page;
    @NonNull private String id;
    @NonNull private String fileSize;

    private static final String STR_EMP = "";

    public static final String KEY_ID = "id";
    public static final String KEY_WORK = "keyword";
    public static final String KEY_NAME = "name";
    /**
     * The key text is file_size while the field is named fileSize.
     */
    public static final String KEY_FILE_SIZE = "file_size";
    public static final String KEY_RES_ID = "res_id";
    public static final String KEY_FILE_TYPE = "file_type";
    public static final String KEY_RES_URL = "res_url";
    public static final String KEY_PAGE = "page";

    public SearchDBResultInfo() {
        keyword = STR_EMP;
        name = STR_EMP;
        res_id = STR_EMP;
        file_type = STR_EMP;
        res_url = STR_EMP;
        page = STR_EMP;
        id = STR_EMP;
        fileSize = STR_EMP;
    }

    /**
     * Like the other list getters, this one clears the list first, so each call refills the same
     * list with six entries. Page and id are not included.
     */
    public ArrayList<String> getSearchArrayList() {
        // fileSize comes last even though page and id are declared before it, so positions are
        // keyword 0, name 1, res_id 2, file_type 3, res_url 4 and fileSize 5.
        searchArrayList.clear();
        searchArrayList.add(keyword);
        searchArrayList.add(name);
        searchArrayList.add(res_id);
        searchArrayList.add(file_type);
        searchArrayList.add(res_url);
        searchArrayList.add(fileSize);
        return searchArrayList;
    }
}
