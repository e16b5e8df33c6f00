/*
 * Builds thirteen lists of string keys, one list per kind of record, and exposes them as public
 * fields. Every key string lives in a private constant, and the constructor appends those
 * constants to the lists in a fixed order, so a caller gets fully populated lists as soon as it
 * creates an instance. The lists are instance fields, so each new object owns its own lists, and
 * nothing here stops a caller from adding, removing or replacing entries after construction. There
 * are no other methods; all behaviour sits in the field initializers and the constructor.
 */
package com.support.brother.sqlite.common;

import java.util.ArrayList;

public class CommonKey {
    /**
     * Each list starts empty here and is filled only by the constructor below. The fields are
     * public and not final, so another class can assign a different list object, and code still
     * holding the old reference will not see that change.
     */
    public ArrayList<String> manualDataList = new ArrayList<>();
    public ArrayList<String> deviceKeyList = new ArrayList<>();
    public ArrayList<String> userKeyList = new ArrayList<>();
    public ArrayList<String> manualFileKeyList = new ArrayList<>();
    public ArrayList<String> manualDataKeyList = new ArrayList<>();
    public ArrayList<String> manualListKeyList = new ArrayList<>();
    public ArrayList<String> searchKeyList = new ArrayList<>();
    public ArrayList<String> hotKeywordKeyList = new ArrayList<>();
    public ArrayList<String> fileOpenTimesKeyList = new ArrayList<>();
    public ArrayList<String> pdfReadKeyList = new ArrayList<>();
    public ArrayList<String> searchRecordKeyList = new ArrayList<>();
    public ArrayList<String> searchPdfKeywordKeyList = new ArrayList<>();
    public ArrayList<String> languageKeyList = new ArrayList<>();

    /**
     * Constants are grouped by the list they feed. The same string value appears in several
     * groups, for example "id" or "keyword", so two lists can hold an equal entry through separate
     * constants, and changing one constant's value alters only the list that adds that constant.
     */
    private static final String DEVICE_KEY_CATEGORY_NAME = "deviceCategoryName";
    private static final String DEVICE_KEY_ID = "id";
    private static final String DEVICE_KEY_MODE_NAME = "modelName";
    private static final String DEVICE_KEY_ICON_URL = "modelIconURL";
    private static final String DEVICE_KEY_MODEL_DESCRIPTION = "modelDescription";
    private static final String DEVICE_KEY_PARENT = "parent";
    private static final String DEVICE_KEY_QR_CODE_ENABLE = "qrCodeEnable";
    private static final String DEVICE_KEY_LOCAL_URL = "localUrl";
    private static final String DEVICE_KEY_SELECTED_FLAG = "selectFlag";

    /**
     * Seven user keys, all added to userKeyList in this order; the last value, "hotKeyword",
     * equals the single entry of hotKeywordKeyList.
     */
    private static final String USER_KEY_ID = "id";
    private static final String USER_KEY_NAME = "userName";
    private static final String USER_KEY_PASS_WORD = "userPassword";
    private static final String USER_KEY_LOCK_PASS_WORD = "lockPassword";
    private static final String USER_KEY_CURRENT_USER = "isCurrentUser";
    private static final String USER_KEY_IS_LOCKED = "isLocked";
    private static final String USER_KEY_HOT_KEYWORD = "hotKeyword";

    private static final String MANUAL_LIST_KEY_URL = "url";
    private static final String MANUAL_LIST_KEY_NAME = "name";
    private static final String MANUAL_LIST_KEY_UPDATE_TIME = "update_time";
    private static final String MANUAL_LIST_KEY_TYPE_ID = "manual_type_id";
    private static final String MANUAL_LIST_KEY_STAR = "star";

    /**
     * Fourteen manual file keys; unlike most groups, "id" is not first here and ends up at index
     * 11 of manualFileKeyList.
     */
    private static final String MANUAL_FILE_KEY_NAME = "name";
    private static final String MANUAL_FILE_KEY_FILE_TYPE = "file_type";
    private static final String MANUAL_FILE_KEY_URL = "url";
    private static final String MANUAL_FILE_KEY_FILE_SIZE = "file_size";
    private static final String MANUAL_FILE_KEY_FILE_ID = "file_id";
    private static final String MANUAL_FILE_KEY_SORT_NUMBER = "sortnumber";
    private static final String MANUAL_FILE_KEY_UPDATE_TIME = "update_time";
    private static final String MANUAL_FILE_KEY_PRELOAD = "preload";
    private static final String MANUAL_FILE_KEY_KEYWORD = "keyword";
    private static final String MANUAL_FILE_KEY_RES_URL = "res_url";
    private static final String MANUAL_FILE_KEY_PAGE = "page";
    private static final String MANUAL_FILE_KEY_ID = "id";
    private static final String MANUAL_FILE_KEY_SUBTYPE = "subtype";
    private static final String MANUAL_FILE_KEY_MEMO_ABLE = "memoable";

    private static final String MANUAL_DATA_KEY_ID = "id";
    private static final String MANUAL_DATA_KEY_KEYWORD = "keyword";
    private static final String MANUAL_DATA_KEY_NAME = "name";
    private static final String MANUAL_DATA_KEY_PAGE = "page";
    private static final String MANUAL_DATA_KEY_FILE_ID = "file_id";
    private static final String MANUAL_DATA_KEY_FILE_TYPE = "file_type";
    private static final String MANUAL_DATA_KEY_RES_URL = "res_url";
    private static final String MANUAL_DATA_KEY_FILE_NAME = "file_name";
    private static final String MANUAL_DATA_KEY_CATEGORY_NAME = "categoryName";
    private static final String MANUAL_DATA_KEY_FILE_SIZE = "file_size";

    private static final String SEARCH_KEY_ID = "id";
    private static final String SEARCH_KEY_KEY_WORD = "keyword";
    private static final String SEARCH_KEY_NAME = "name";
    private static final String SEARCH_KEY_PAGE = "page";
    /**
     * The constant is named RES_ID but its value, which is what searchKeyList stores, is
     * "file_id".
     */
    private static final String SEARCH_KEY_RES_ID = "file_id";
    private static final String SEARCH_KEY_FILE_TYPE = "file_type";
    private static final String SEARCH_KEY_RES_URL = "res_url";
    private static final String SEARCH_KEY_FILE_NAME = "file_name";
    private static final String SEARCH_KEY_FILE_SIZE = "file_size";

    private static final String HOT_KEYWORD_KEY_HOT_KEYWORD = "hotKeyword";

    private static final String OPEN_FILE_TIMES_KEY_ID = "id";
    private static final String OPEN_FILE_TIMES_KEY_ONLINE = "on_line";
    private static final String OPEN_FILE_TIMES_KEY_RESOURCE_ID = "resource_id";
    private static final String OPEN_FILE_TIMES_KEY_MANUAL_TYPE_ID = "manual_type_id";
    /**
     * The constant is named USER_ID but its value, which is what the list stores, is "user_name";
     * the pdf read and search record groups below do the same.
     */
    private static final String OPEN_FILE_TIMES_KEY_USER_ID = "user_name";
    private static final String OPEN_FILE_TIMES_KEY_MODEL_ID = "model_id";
    private static final String OPEN_FILE_TIMES_KEY_DATE = "date";
    private static final String OPEN_FILE_TIMES_KEY_REGION = "region";

    private static final String PDF_READ_KEY_ID = "id";
    private static final String PDF_READ_KEY_ONLINE = "on_line";
    private static final String PDF_READ_KEY_RESOURCE_ID = "resource_id";
    private static final String PDF_READ_KEY_PAGE = "page";
    private static final String PDF_READ_KEY_MANUAL_TYPE_ID = "manual_type_id";
    private static final String PDF_READ_KEY_USER_ID = "user_name";
    private static final String PDF_READ_KEY_MODEL_ID = "model_id";
    private static final String PDF_READ_KEY_DATE = "date";
    private static final String PDF_READ_KEY_REGION = "region";

    private static final String RECORD_SEARCH_KEY_ID = "id";
    private static final String RECORD_SEARCH_KEY_ONLINE = "on_line";
    private static final String RECORD_SEARCH_KEY_KEYWORD = "keyword";
    private static final String RECORD_SEARCH_KEY_TYPE = "type";
    private static final String RECORD_SEARCH_KEY_MANUAL_ID = "manual_type_id";
    private static final String RECORD_SEARCH_KEY_USER_ID = "user_name";
    private static final String RECORD_SEARCH_KEY_MODEL_ID = "model_id";
    private static final String RECORD_SEARCH_KEY_DATE = "date";
    private static final String RECORD_SEARCH_KEY_REGION = "region";

    /**
     * These values use camel case, such as "onLine" and "resourceID", where the other tracking
     * groups use "on_line" and "resource_id", so a string comparison across the two spellings will
     * not match. This group also has no "id" key.
     */
    private static final String SEARCH_PDF_KEYWORD_KEY_ONLINE = "onLine";
    private static final String SEARCH_PDF_KEYWORD_KEY_KEYWORD = "keyword";
    private static final String SEARCH_PDF_KEYWORD_KEY_RESOURCE_ID = "resourceID";
    private static final String SEARCH_PDF_KEYWORD_KEY_MANUAL_ID = "manualTypeId";
    private static final String SEARCH_PDF_KEYWORD_KEY_USER_ID = "userId";
    private static final String SEARCH_PDF_KEYWORD_KEY_MODEL_ID = "modelId";
    private static final String SEARCH_PDF_KEYWORD_KEY_DATE = "date";

    /**
     * The content group feeds manualDataList, not manualDataKeyList, which takes the MANUAL_DATA_
     * constants instead.
     */
    private static final String CONTENT_KEY_CAPTION = "caption";
    private static final String CONTENT_KEY_ERROR_CODE = "errorCode";
    private static final String CONTENT_KEY_CATEGORY_NAME = "categoryName";
    private static final String CONTENT_KEY_ID = "id";
    private static final String CONTENT_KEY_KEY_WORD = "keyword";
    private static final String CONTENT_KEY_NAME = "name";
    private static final String CONTENT_KEY_PAGE = "page";
    private static final String CONTENT_KEY_PAUSE = "pause";
    private static final String CONTENT_KEY_RES_ID = "res_id";
    private static final String CONTENT_KEY_RES_TYPE = "res_type";
    private static final String CONTENT_KEY_RES_URL = "res_url";
    private static final String CONTENT_KEY_CONTENT_TYPE = "contentType";
    private static final String CONTENT_KEY_PRELOAD = "preload";
    private static final String CONTENT_KEY_LOCAL_URL = "localUrl";

    private static final String LANGUAGE_KEY_COUNTRY = "country";
    private static final String LANGUAGE_KEY_IS_SELECTED = "isSelected";

    /**
     * Fills every list by appending constants block by block. Each list's order is the order of
     * its add calls, so moving a line changes the index at which a key is found, and calling the
     * constructor again on the same object is impossible, so the lists are filled exactly once per
     * instance.
     */
    public CommonKey() {

        // set manual data key
        manualDataList.add(CONTENT_KEY_CAPTION);
        // manualDataList ends with fourteen entries, from "caption" at index 0 to "localUrl" at
        // index 13; for example "id" lands at index 3.
        manualDataList.add(CONTENT_KEY_ERROR_CODE);
        manualDataList.add(CONTENT_KEY_CATEGORY_NAME);
        manualDataList.add(CONTENT_KEY_ID);
        manualDataList.add(CONTENT_KEY_KEY_WORD);
        manualDataList.add(CONTENT_KEY_NAME);
        manualDataList.add(CONTENT_KEY_PAGE);
        manualDataList.add(CONTENT_KEY_PAUSE);
        manualDataList.add(CONTENT_KEY_RES_ID);
        manualDataList.add(CONTENT_KEY_RES_TYPE);
        manualDataList.add(CONTENT_KEY_RES_URL);
        manualDataList.add(CONTENT_KEY_CONTENT_TYPE);
        manualDataList.add(CONTENT_KEY_PRELOAD);
        manualDataList.add(CONTENT_KEY_LOCAL_URL);

        // set device key
        deviceKeyList.add(DEVICE_KEY_CATEGORY_NAME);
        // deviceKeyList ends with nine entries, "deviceCategoryName" at index 0 through
        // "selectFlag" at index 8.
        deviceKeyList.add(DEVICE_KEY_ID);
        deviceKeyList.add(DEVICE_KEY_MODE_NAME);
        deviceKeyList.add(DEVICE_KEY_ICON_URL);
        deviceKeyList.add(DEVICE_KEY_MODEL_DESCRIPTION);
        deviceKeyList.add(DEVICE_KEY_PARENT);
        deviceKeyList.add(DEVICE_KEY_QR_CODE_ENABLE);
        deviceKeyList.add(DEVICE_KEY_LOCAL_URL);
        deviceKeyList.add(DEVICE_KEY_SELECTED_FLAG);

        // set user key
        userKeyList.add(USER_KEY_ID);
        // userKeyList ends with seven entries; for example "userPassword" is at index 2 and
        // "hotKeyword" at index 6.
        userKeyList.add(USER_KEY_NAME);
        userKeyList.add(USER_KEY_PASS_WORD);
        userKeyList.add(USER_KEY_LOCK_PASS_WORD);
        userKeyList.add(USER_KEY_CURRENT_USER);
        userKeyList.add(USER_KEY_IS_LOCKED);
        userKeyList.add(USER_KEY_HOT_KEYWORD);

        // set manual file key
        manualFileKeyList.add(MANUAL_FILE_KEY_NAME);
        // manualFileKeyList ends with fourteen entries in constant order, so "id" sits at index 11
        // rather than 0.
        manualFileKeyList.add(MANUAL_FILE_KEY_FILE_TYPE);
        manualFileKeyList.add(MANUAL_FILE_KEY_URL);
        manualFileKeyList.add(MANUAL_FILE_KEY_FILE_SIZE);
        manualFileKeyList.add(MANUAL_FILE_KEY_FILE_ID);
        manualFileKeyList.add(MANUAL_FILE_KEY_SORT_NUMBER);
        manualFileKeyList.add(MANUAL_FILE_KEY_UPDATE_TIME);
        manualFileKeyList.add(MANUAL_FILE_KEY_PRELOAD);
        manualFileKeyList.add(MANUAL_FILE_KEY_KEYWORD);
        manualFileKeyList.add(MANUAL_FILE_KEY_RES_URL);
        manualFileKeyList.add(MANUAL_FILE_KEY_PAGE);
        manualFileKeyList.add(MANUAL_FILE_KEY_ID);
        manualFileKeyList.add(MANUAL_FILE_KEY_SUBTYPE);
        manualFileKeyList.add(MANUAL_FILE_KEY_MEMO_ABLE);

        // set manual data key
        manualDataKeyList.add(MANUAL_DATA_KEY_ID);
        // This block fills manualDataKeyList, the ten MANUAL_DATA_ keys; "categoryName" lands at
        // index 8, just before "file_size" at index 9.
        manualDataKeyList.add(MANUAL_DATA_KEY_KEYWORD);
        manualDataKeyList.add(MANUAL_DATA_KEY_NAME);
        manualDataKeyList.add(MANUAL_DATA_KEY_PAGE);
        manualDataKeyList.add(MANUAL_DATA_KEY_FILE_ID);
        manualDataKeyList.add(MANUAL_DATA_KEY_FILE_TYPE);
        manualDataKeyList.add(MANUAL_DATA_KEY_RES_URL);
        manualDataKeyList.add(MANUAL_DATA_KEY_FILE_NAME);
        manualDataKeyList.add(MANUAL_DATA_KEY_CATEGORY_NAME);
        manualDataKeyList.add(MANUAL_DATA_KEY_FILE_SIZE);

        // set manual id list key
        manualListKeyList.add(MANUAL_LIST_KEY_URL);
        // manualListKeyList holds five entries: "url", "name", "update_time", "manual_type_id" and
        // "star".
        manualListKeyList.add(MANUAL_LIST_KEY_NAME);
        manualListKeyList.add(MANUAL_LIST_KEY_UPDATE_TIME);
        manualListKeyList.add(MANUAL_LIST_KEY_TYPE_ID);
        manualListKeyList.add(MANUAL_LIST_KEY_STAR);

        // set search key
        searchKeyList.add(SEARCH_KEY_ID);
        // searchKeyList gets the same nine values in the same order as manualDataKeyList minus
        // "categoryName", so indexes 0 to 7 agree across both lists while "file_size" is index 8
        // here and 9 there.
        searchKeyList.add(SEARCH_KEY_KEY_WORD);
        searchKeyList.add(SEARCH_KEY_NAME);
        searchKeyList.add(SEARCH_KEY_PAGE);
        searchKeyList.add(SEARCH_KEY_RES_ID);
        searchKeyList.add(SEARCH_KEY_FILE_TYPE);
        searchKeyList.add(SEARCH_KEY_RES_URL);
        searchKeyList.add(SEARCH_KEY_FILE_NAME);
        searchKeyList.add(SEARCH_KEY_FILE_SIZE);

        // set hot keyword key
        hotKeywordKeyList.add(HOT_KEYWORD_KEY_HOT_KEYWORD);

        // set file open times key
        fileOpenTimesKeyList.add(OPEN_FILE_TIMES_KEY_ID);
        // The hot keyword block above leaves one entry, "hotKeyword". fileOpenTimesKeyList then
        // gets eight entries, "id" at index 0 through "region" at index 7.
        fileOpenTimesKeyList.add(OPEN_FILE_TIMES_KEY_ONLINE);
        fileOpenTimesKeyList.add(OPEN_FILE_TIMES_KEY_RESOURCE_ID);
        fileOpenTimesKeyList.add(OPEN_FILE_TIMES_KEY_MANUAL_TYPE_ID);
        fileOpenTimesKeyList.add(OPEN_FILE_TIMES_KEY_USER_ID);
        fileOpenTimesKeyList.add(OPEN_FILE_TIMES_KEY_MODEL_ID);
        fileOpenTimesKeyList.add(OPEN_FILE_TIMES_KEY_DATE);
        fileOpenTimesKeyList.add(OPEN_FILE_TIMES_KEY_REGION);

        // set pdf read key
        pdfReadKeyList.add(PDF_READ_KEY_ID);
        // pdfReadKeyList is the file open times key set with "page" inserted at index 3, so from
        // "manual_type_id" onward each index is one higher; for example "region" is 7 there and 8
        // here.
        pdfReadKeyList.add(PDF_READ_KEY_ONLINE);
        pdfReadKeyList.add(PDF_READ_KEY_RESOURCE_ID);
        pdfReadKeyList.add(PDF_READ_KEY_PAGE);
        pdfReadKeyList.add(PDF_READ_KEY_MANUAL_TYPE_ID);
        pdfReadKeyList.add(PDF_READ_KEY_USER_ID);
        pdfReadKeyList.add(PDF_READ_KEY_MODEL_ID);
        pdfReadKeyList.add(PDF_READ_KEY_DATE);
        pdfReadKeyList.add(PDF_READ_KEY_REGION);

        // set search record key
        searchRecordKeyList.add(RECORD_SEARCH_KEY_ID);
        // searchRecordKeyList holds nine entries; "keyword" and "type" take indexes 2 and 3, where
        // pdfReadKeyList has "resource_id" and "page", and from index 4 ("manual_type_id") to 8
        // ("region") the two lists match.
        searchRecordKeyList.add(RECORD_SEARCH_KEY_ONLINE);
        searchRecordKeyList.add(RECORD_SEARCH_KEY_KEYWORD);
        searchRecordKeyList.add(RECORD_SEARCH_KEY_TYPE);
        searchRecordKeyList.add(RECORD_SEARCH_KEY_MANUAL_ID);
        searchRecordKeyList.add(RECORD_SEARCH_KEY_USER_ID);
        searchRecordKeyList.add(RECORD_SEARCH_KEY_MODEL_ID);
        searchRecordKeyList.add(RECORD_SEARCH_KEY_DATE);
        searchRecordKeyList.add(RECORD_SEARCH_KEY_REGION);

        // set search pdf keyword key
        searchPdfKeywordKeyList.add(SEARCH_PDF_KEYWORD_KEY_ONLINE);
        // searchPdfKeywordKeyList holds seven entries and, having no "id", starts with "onLine" at
        // index 0 and ends with "date" at index 6.
        searchPdfKeywordKeyList.add(SEARCH_PDF_KEYWORD_KEY_KEYWORD);
        searchPdfKeywordKeyList.add(SEARCH_PDF_KEYWORD_KEY_RESOURCE_ID);
        searchPdfKeywordKeyList.add(SEARCH_PDF_KEYWORD_KEY_MANUAL_ID);
        searchPdfKeywordKeyList.add(SEARCH_PDF_KEYWORD_KEY_USER_ID);
        searchPdfKeywordKeyList.add(SEARCH_PDF_KEYWORD_KEY_MODEL_ID);
        searchPdfKeywordKeyList.add(SEARCH_PDF_KEYWORD_KEY_DATE);

        // set language key
        languageKeyList.add(LANGUAGE_KEY_COUNTRY);
        // languageKeyList ends with two entries, "country" at index 0 and "isSelected" at index 1.
        languageKeyList.add(LANGUAGE_KEY_IS_SELECTED);
    }
}
