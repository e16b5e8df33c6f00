/*
 * Holds one manual file's attributes as strings, with Lombok-generated getters and setters, and
 * flattens them into a positional string list. The setters Lombok generates for @NonNull fields
 * throw NullPointerException on null, so every field holds at least the empty string. The KEY_*
 * constants name the same attributes, but the list is built by position, not by key.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class ManualFileInfo extends InfoBase {
    public static final String KEY_FILE_ID = "file_id";
    /**
     * file name
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "url";
    /**
     * file size
     */
    public static final String KEY_FILE_SIZE = "file_size";
    /**
     * file type
     */
    public static final String KEY_FILE_TYPE = "file_type";
    /**
     * sort number
     */
    public static final String KEY_SORT_NUMBER = "sortnumber";
    public static final String KEY_UPDATE_TIME = "update_time";
    public static final String KEY_PRELOAD = "preload";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_SUBTYPE = "subtype";
    public static final String KEY_MEMO_ABLE = "memoable";

    /**
     * Fixed value written at index 10 of the flattened list; no field backs it, so it is "0" for
     * every file.
     */
    private static final String DEFAULT_PAGE = "0";
    private static final String FLAG_PRELOAD = "1";
    public static final String STR_EMP = "";
    public static final String MEMO_ENABLE = "0";
    public static final String MEMO_ABLE = "1";
    @Setter(AccessLevel.NONE)
    private ArrayList<String> manualFileList = new ArrayList<>();

    /**
     * file name
     */
    @NonNull
    private String name = STR_EMP;
    @NonNull
    private String file_id = STR_EMP;
    @NonNull
    private String file_type = STR_EMP;
    @NonNull
    private String file_size = STR_EMP;

    @NonNull
    private String url = STR_EMP;
    /**
     * sort number
     */
    @NonNull
    private String sort_number = STR_EMP;
    @NonNull
    private String updateTime = STR_EMP;
    @NonNull
    private String preload = STR_EMP;
    @NonNull
    private String keyword = STR_EMP;
    @NonNull
    private String subtype = STR_EMP;
    @NonNull
    private String memoable = MEMO_ABLE;

    /**
     * True only for the exact string "1", so the empty default, "true" or " 1" all give false.
     */
    public boolean isNeedPreload() {
        return FLAG_PRELOAD.equals(preload);
    }

    /**
     * Clears and refills the same list instance on every call, so a list returned earlier changes
     * under its holder and must be copied to keep a snapshot. The 14 entries are name, file_type,
     * url, file_size, file_id, sort_number, updateTime, preload, keyword, url again, "0", file_id
     * again, subtype, memoable; readers go by index, so reordering or inserting shifts every later
     * position.
     */
    public ArrayList<String> getManualFileList() {
        manualFileList.clear();
        manualFileList.add(name);
        manualFileList.add(file_type);
        manualFileList.add(url);
        manualFileList.add(file_size);
        manualFileList.add(file_id);
        manualFileList.add(sort_number);
        manualFileList.add(updateTime);
        manualFileList.add(preload);
        manualFileList.add(keyword);
        manualFileList.add(url);
        manualFileList.add(DEFAULT_PAGE);
        manualFileList.add(file_id);
        manualFileList.add(subtype);
        manualFileList.add(memoable);
        return manualFileList;
    }
}
