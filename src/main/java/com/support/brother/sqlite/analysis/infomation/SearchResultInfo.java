/*
 * Holds one search hit with nine string fields, each empty after construction and guarded against
 * null by the generated setters. Unlike SearchDBResultInfo, it also carries file_name, and its
 * list getter includes id and page. The KEY_ constants give one text name per field.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class SearchResultInfo extends InfoBase {

    /**
     * Public and shared across calls; the getter refills it on each call.
     */
    @Setter(AccessLevel.NONE)
    public ArrayList<String> searchArrayList = new ArrayList<>();

    @NonNull private String id;
    @NonNull private String keyword;
    @NonNull private String name;
    @NonNull private String page;
    @NonNull private String res_id;
    @NonNull private String file_type;
    @NonNull private String res_url;
    @NonNull private String file_name;
    @NonNull private String file_size;

    private static final String STR_EMP = "";

    /**
     * Each key spells its field name, except KEY_WORK, which is keyword, and KEY_PDF_PAGE, which
     * is page.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_WORK = "keyword";
    public static final String KEY_NAME = "name";
    public static final String KEY_PDF_PAGE = "page";
    public static final String KEY_RES_ID = "res_id";
    public static final String KEY_FILE_TYPE = "file_type";
    public static final String KEY_RES_URL = "res_url";
    public static final String KEY_FILE_NAME = "file_name";
    public static final String KEY_FILE_SIZE = "file_size";

    /**
     * Starting every field as empty keeps the getters and getSearchArrayList free of null until a
     * caller sets values, and the setters allow only non-null strings.
     */
    public SearchResultInfo() {
        id = STR_EMP;
        keyword = STR_EMP;
        name = STR_EMP;
        page = STR_EMP;
        res_id = STR_EMP;
        file_type = STR_EMP;
        res_url = STR_EMP;
        file_name = STR_EMP;
        file_size = STR_EMP;
    }

    /**
     * The list is cleared before adding, so each call returns the nine fields once.
     * The order matches the field declarations.
     */
    public ArrayList<String> getSearchArrayList() {
        // For a hit with id "7" and page "3", the list reads ["7", keyword, name, "3", ...], with
        // id at index 0 and file_size at index 8.
        searchArrayList.clear();
        searchArrayList.add(id);
        searchArrayList.add(keyword);
        searchArrayList.add(name);
        searchArrayList.add(page);
        searchArrayList.add(res_id);
        searchArrayList.add(file_type);
        searchArrayList.add(res_url);
        searchArrayList.add(file_name);
        searchArrayList.add(file_size);
        return searchArrayList;
    }
}
