/*
 * Builds fourteen public ordered lists of string keys, one per record kind such as content,
 * device, user, manual and search. The keys live in private constants, so outside code reaches the
 * strings only through these lists. Each instance gets its own empty lists from the field
 * initializers, and the constructor then fills every list in a fixed order. A key's index is
 * therefore set by where its add call sits, not by where its constant is declared. Some lists
 * share strings, and one list reuses another group's constants in a different order. The lists
 * stay mutable after construction, so callers sharing one instance see each other's changes.
 */
package com.support.brother.sqlite.common;

import java.util.ArrayList;

/**
 * <h1>Common value</h1>
 * Classes include variables commonly used
 *
 */
public class CommonValue {
    //Manual table
    private static final String MANUAL_VAL_URL = "url";
    /**
     * Only the constructor reads these manual constants. The same four strings are also declared
     * again under the manual list group, so manualValueList and manualListValueList end up equal
     * in content and order.
     */
    private static final String MANUAL_VAL_UPDATE_TIME = "update_time";
    private static final String MANUAL_VAL_NAME = "name";
    private static final String MANUAL_VAL_TYPE_ID = "manual_type_id";

    //Manual file table
    private static final String MANUAL_FILE_VAL_NAME = "name";
    private static final String MANUAL_FILE_VAL_FILE_TYPE = "file_type";
    private static final String MANUAL_FILE_VAL_URL = "url";
    private static final String MANUAL_FILE_VAL_FILE_SIZE = "file_size";
    private static final String MANUAL_FILE_VAL_FILE_ID = "file_id";
    /**
     * The stored key is "sortnumber", all lowercase with no separator, unlike the snake_case keys
     * around it; a lookup spelled "sort_number" would not match.
     */
    private static final String MANUAL_FILE_VAL_SORT_NUMBER = "sortnumber";
    private static final String MANUAL_FILE_VAL_UPDATE_TIME = "update_time";
    private static final String MANUAL_FILE_VAL_PRELOAD = "preload";
    private static final String MANUAL_FILE_VAL_KEYWORD = "keyword";
    private static final String MANUAL_FILE_VAL_SUBTYPE = "subtype";
    private static final String MANUAL_FILE_VAL_MEMO_ABLE = "memoable";

    //manual data table
    private static final String MANUAL_DATA_VAL_ID = "id";
    private static final String MANUAL_DATA_VAL_KEYWORD = "keyword";
    private static final String MANUAL_DATA_VAL_NAME = "name";
    private static final String MANUAL_DATA_VAL_PAGE = "page";
    private static final String MANUAL_DATA_VAL_FILE_ID = "file_id";
    private static final String MANUAL_DATA_VAL_FILE_TYPE = "file_type";
    private static final String MANUAL_DATA_VAL_RES_URL = "res_url";
    /**
     * Declared before file name, but the constructor adds file name first, so in
     * manualDataValueList "file_name" sits at index 7 and "categoryName" at index 8.
     */
    private static final String MANUAL_DATA_VAL_CATEGORY_NAME = "categoryName";
    private static final String MANUAL_DATA_VAL_FILE_NAME = "file_name";
    private static final String MANUAL_DATA_VAL_FILE_SIZE = "file_size";

    //manual list table
    private static final String MANUAL_LIST_VAL_URL = "url";
    private static final String MANUAL_LIST_VAL_NAME = "name";
    private static final String MANUAL_LIST_VAL_UPDATE_TIME = "update_time";
    private static final String MANUAL_LIST_VAL_MANUAL_TYPE_ID = "manual_type_id";

    //Content table
    private static final String CONTENT_VAL_CAPTION = "caption";
    /**
     * Content keys mix camelCase such as "errorCode" and "contentType" with snake_case such as
     * "res_id". Each string is kept exactly as written, so any match depends on exact case and
     * spelling.
     */
    private static final String CONTENT_VAL_ERROR_CODE = "errorCode";
    private static final String CONTENT_VAL_CATEGORY_NAME = "categoryName";
    private static final String CONTENT_VAL_ID = "id";
    private static final String CONTENT_VAL_KEY_WORD = "keyword";
    private static final String CONTENT_VAL_NAME = "name";
    private static final String CONTENT_VAL_PAGE = "page";
    private static final String CONTENT_VAL_PAUSE = "pause";
    private static final String CONTENT_VAL_RES_ID = "res_id";
    private static final String CONTENT_VAL_RES_TYPE = "res_type";
    private static final String CONTENT_VAL_RES_URL = "res_url";
    private static final String CONTENT_VAL_CONTENT_TYPE = "contentType";
    private static final String CONTENT_VAL_PRELOAD = "preload";

    //Device table
    private static final String DEVICE_VAL_DEVICE_CATEGORY_NAME = "deviceCategoryName";
    private static final String DEVICE_VAL_ID = "id";
    private static final String DEVICE_VAL_MODE_NAME = "modelName";
    private static final String DEVICE_VAL_MODEL_ICON_URL = "modelIconURL";
    private static final String DEVICE_VAL_MODEL_DESCRIPTION = "modelDescription";
    private static final String DEVICE_VAL_PARENT = "parent";
    private static final String DEVICE_VAL_QR_CODE_ENABLE = "qrCodeEnable";

    //User table
    private static final String USER_VAL_ID = "id";
    private static final String USER_VAL_NAME = "userName";
    private static final String USER_VAL_PASS_WORD = "password";
    private static final String USER_VAL_LOCK_PASS_WORD = "lockPassword";
    private static final String USER_VAL_CURRENT_USER = "isCurrentUser";

    //Search table
    private static final String SEARCH_VAL_ID = "id";
    /**
     * These nine search keys feed two lists: all of them go into searchValueList, and five are
     * reused in a different order for searchResultList.
     */
    private static final String SEARCH_VAL_KEY_WORD = "keyword";
    private static final String SEARCH_VAL_NAME = "name";
    private static final String SEARCH_VAL_PAGE = "page";
    private static final String SEARCH_VAL_RES_ID = "res_id";
    private static final String SEARCH_VAL_FILE_TYPE = "file_type";
    private static final String SEARCH_VAL_RES_URL = "res_url";
    private static final String SEARCH_VAL_FILE_NAME = "file_name";
    private static final String SEARCH_VAL_FILE_SIZE = "file_size";

    //Hot keyword
    private static final String HOT_KEYWORD_VAL_HOT_KEYWORD = "hotKeyword";

    //File open table
    private static final String OPEN_FILE_TIMES_VAL_ONLINE = "on_line";
    /**
     * File open, PDF read and search record each declare their own constants for the shared
     * strings "on_line", "manual_type_id", "user_name", "model_id", "date" and "region". Editing
     * one constant changes only its own list.
     */
    private static final String OPEN_FILE_TIMES_VAL_RESOURCE_ID = "resource_id";
    private static final String OPEN_FILE_TIMES_VAL_MANUAL_TYPE_ID = "manual_type_id";
    private static final String OPEN_FILE_TIMES_VAL_USER_ID = "user_name";
    private static final String OPEN_FILE_TIMES_VAL_MODEL_ID = "model_id";
    private static final String OPEN_FILE_TIMES_VAL_DATE = "date";
    private static final String OPEN_FILE_TIMES_VAL_REGION = "region";

    //PDF read table
    private static final String PDF_READ_VAL_ONLINE = "on_line";
    private static final String PDF_READ_VAL_RESOURCE_ID = "resource_id";
    private static final String PDF_READ_VAL_PAGE = "page";
    private static final String PDF_READ_VAL_MANUAL_TYPE_ID = "manual_type_id";
    private static final String PDF_READ_VAL_USER_ID = "user_name";
    private static final String PDF_READ_VAL_MODEL_ID = "model_id";
    private static final String PDF_READ_VAL_DATE = "date";
    private static final String PDF_READ_VAL_REGION = "region";

    //Record search
    private static final String RECORD_SEARCH_VAL_ONLINE = "on_line";
    /**
     * Record search holds keyword and type where PDF read holds resource_id and page, so both
     * lists have 8 entries.
     */
    private static final String RECORD_SEARCH_VAL_KEYWORD = "keyword";
    private static final String RECORD_SEARCH_VAL_TYPE = "type";
    private static final String RECORD_SEARCH_VAL_MANUAL_ID = "manual_type_id";
    private static final String RECORD_SEARCH_VAL_USER = "user_name";
    private static final String RECORD_SEARCH_VAL_MODEL_ID = "model_id";
    private static final String RECORD_SEARCH_VAL_DATE = "date";
    private static final String RECORD_SEARCH_VAL_REGION = "region";

    //PDF search record table
    private static final String SEARCH_PDF_KEYWORD_VAL_ONLINE = "onLine";
    /**
     * These keys use camelCase forms such as "onLine" and "resourceID" rather than "on_line" and
     * "resource_id", and there is no region key. The list therefore has 7 entries, against 8 for
     * the record search list.
     */
    private static final String SEARCH_PDF_KEYWORD_VAL_KEYWORD = "keyword";
    private static final String SEARCH_PDF_KEYWORD_VAL_RESOURCE_ID = "resourceID";
    private static final String SEARCH_PDF_KEYWORD_VAL_MANUAL_ID = "manualTypeId";
    private static final String SEARCH_PDF_KEYWORD_VAL_USER_ID = "userId";
    private static final String SEARCH_PDF_KEYWORD_VAL_MODEL_ID = "modelId";
    private static final String SEARCH_PDF_KEYWORD_VAL_DATE = "date";

    //Table data value
    public ArrayList<String> contentValueList = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so every add below finds a non-null
     * list. Because each instance gets new lists, a change made through one instance is not seen
     * by another.
     */
    public ArrayList<String> deviceValueList = new ArrayList<>();
    public ArrayList<String> userValueList = new ArrayList<>();
    public ArrayList<String> manualValueList = new ArrayList<>();
    public ArrayList<String> manualFileValueList = new ArrayList<>();
    public ArrayList<String> manualDataValueList = new ArrayList<>();
    public ArrayList<String> manualListValueList = new ArrayList<>();
    public ArrayList<String> searchValueList = new ArrayList<>();
    /**
     * Holds only five keys, a subset of searchValueList reordered so that page comes last.
     */
    public ArrayList<String> searchResultList = new ArrayList<>();
    /**
     * Holds a single key, so its size is 1 after construction unless a caller changes it.
     */
    public ArrayList<String> hotKeywordValueList = new ArrayList<>();
    public ArrayList<String> fileOpenTimesValueList = new ArrayList<>();
    public ArrayList<String> pdfReadValueList = new ArrayList<>();
    public ArrayList<String> searchRecordValueList = new ArrayList<>();
    public ArrayList<String> searchPdfKeywordValueList = new ArrayList<>();

    /**
     * CommonValue
     *
     * Constructors
     */
    public CommonValue() {
        {//Register and retrieve data in Content Table
            // Content keys are added in declaration order: get(0) is "caption" and get(12) is
            // "preload", 13 entries in all. Any positional read depends on this order.
            contentValueList.add(CONTENT_VAL_CAPTION);
            contentValueList.add(CONTENT_VAL_ERROR_CODE);
            contentValueList.add(CONTENT_VAL_CATEGORY_NAME);
            contentValueList.add(CONTENT_VAL_ID);
            contentValueList.add(CONTENT_VAL_KEY_WORD);
            contentValueList.add(CONTENT_VAL_NAME);
            contentValueList.add(CONTENT_VAL_PAGE);
            contentValueList.add(CONTENT_VAL_PAUSE);
            contentValueList.add(CONTENT_VAL_RES_ID);
            contentValueList.add(CONTENT_VAL_RES_TYPE);
            contentValueList.add(CONTENT_VAL_RES_URL);
            contentValueList.add(CONTENT_VAL_CONTENT_TYPE);
            contentValueList.add(CONTENT_VAL_PRELOAD);
        }

        {//Register and retrieve data to the DeviceTable

            // Seven device keys; index 2 is "modelName" and index 6 is "qrCodeEnable".
            deviceValueList.add(DEVICE_VAL_DEVICE_CATEGORY_NAME);
            deviceValueList.add(DEVICE_VAL_ID);
            deviceValueList.add(DEVICE_VAL_MODE_NAME);
            deviceValueList.add(DEVICE_VAL_MODEL_ICON_URL);
            deviceValueList.add(DEVICE_VAL_MODEL_DESCRIPTION);
            deviceValueList.add(DEVICE_VAL_PARENT);
            deviceValueList.add(DEVICE_VAL_QR_CODE_ENABLE);
        }
        {//Register and retrieve data to the UserTable
            // Five user keys, from "id" at index 0 to "isCurrentUser" at index 4.
            userValueList.add(USER_VAL_ID);
            userValueList.add(USER_VAL_NAME);
            userValueList.add(USER_VAL_PASS_WORD);
            userValueList.add(USER_VAL_LOCK_PASS_WORD);
            userValueList.add(USER_VAL_CURRENT_USER);
        }
        {//Register and retrieve data to the manual table
            // Gets the same four strings in the same order as manualListValueList below, though
            // from separate constants.
            manualValueList.add(MANUAL_VAL_URL);
            manualValueList.add(MANUAL_VAL_UPDATE_TIME);
            manualValueList.add(MANUAL_VAL_NAME);
            manualValueList.add(MANUAL_VAL_TYPE_ID);
        }

        {//Register and retrieve data to the manual file table
            // Eleven manual file keys; "sortnumber" lands at index 5 and "memoable" at index 10.
            manualFileValueList.add(MANUAL_FILE_VAL_NAME);
            manualFileValueList.add(MANUAL_FILE_VAL_FILE_TYPE);
            manualFileValueList.add(MANUAL_FILE_VAL_URL);
            manualFileValueList.add(MANUAL_FILE_VAL_FILE_SIZE);
            manualFileValueList.add(MANUAL_FILE_VAL_FILE_ID);
            manualFileValueList.add(MANUAL_FILE_VAL_SORT_NUMBER);
            manualFileValueList.add(MANUAL_FILE_VAL_UPDATE_TIME);
            manualFileValueList.add(MANUAL_FILE_VAL_PRELOAD);
            manualFileValueList.add(MANUAL_FILE_VAL_KEYWORD);
            manualFileValueList.add(MANUAL_FILE_VAL_SUBTYPE);
            manualFileValueList.add(MANUAL_FILE_VAL_MEMO_ABLE);
        }

        {//Register and retrieve data to the manual data table
            manualDataValueList.add(MANUAL_DATA_VAL_ID);
            manualDataValueList.add(MANUAL_DATA_VAL_KEYWORD);
            manualDataValueList.add(MANUAL_DATA_VAL_NAME);
            manualDataValueList.add(MANUAL_DATA_VAL_PAGE);
            manualDataValueList.add(MANUAL_DATA_VAL_FILE_ID);
            manualDataValueList.add(MANUAL_DATA_VAL_FILE_TYPE);
            manualDataValueList.add(MANUAL_DATA_VAL_RES_URL);
            // File name is added ahead of category name, the reverse of the declaration order
            // above, giving "file_name" index 7 and "categoryName" index 8. Moving these lines
            // shifts both positions.
            manualDataValueList.add(MANUAL_DATA_VAL_FILE_NAME);
            manualDataValueList.add(MANUAL_DATA_VAL_CATEGORY_NAME);
            manualDataValueList.add(MANUAL_DATA_VAL_FILE_SIZE);
        }

        {//Register and retrieve data to the manual list table
            manualListValueList.add(MANUAL_LIST_VAL_URL);
            manualListValueList.add(MANUAL_LIST_VAL_NAME);
            manualListValueList.add(MANUAL_LIST_VAL_UPDATE_TIME);
            manualListValueList.add(MANUAL_LIST_VAL_MANUAL_TYPE_ID);
        }
        {//Register and retrieve data to the search table
            // Nine search keys in declaration order, so "page" is index 3 here.
            searchValueList.add(SEARCH_VAL_ID);
            searchValueList.add(SEARCH_VAL_KEY_WORD);
            searchValueList.add(SEARCH_VAL_NAME);
            searchValueList.add(SEARCH_VAL_PAGE);
            searchValueList.add(SEARCH_VAL_RES_ID);
            searchValueList.add(SEARCH_VAL_FILE_TYPE);
            searchValueList.add(SEARCH_VAL_RES_URL);
            searchValueList.add(SEARCH_VAL_FILE_NAME);
            searchValueList.add(SEARCH_VAL_FILE_SIZE);
        }
        {//Register and retrieve data to the search result
            // Reuses search constants in the order id, name, res_id, res_url, page. That puts
            // "page" at index 4 here against index 3 in searchValueList, so the two lists cannot
            // be swapped when read by position.
            searchResultList.add(SEARCH_VAL_ID);
            searchResultList.add(SEARCH_VAL_NAME);
            searchResultList.add(SEARCH_VAL_RES_ID);
            searchResultList.add(SEARCH_VAL_RES_URL);
            searchResultList.add(SEARCH_VAL_PAGE);
        }
        {//Register and retrieve data to the Hot keyword table
            // One entry, so this list's size is 1.
            hotKeywordValueList.add(HOT_KEYWORD_VAL_HOT_KEYWORD);
        }

        {//Register and retrieve data to the File open table
            // Seven file-open keys, ending with "region" at index 6.
            fileOpenTimesValueList.add(OPEN_FILE_TIMES_VAL_ONLINE);
            fileOpenTimesValueList.add(OPEN_FILE_TIMES_VAL_RESOURCE_ID);
            fileOpenTimesValueList.add(OPEN_FILE_TIMES_VAL_MANUAL_TYPE_ID);
            fileOpenTimesValueList.add(OPEN_FILE_TIMES_VAL_USER_ID);
            fileOpenTimesValueList.add(OPEN_FILE_TIMES_VAL_MODEL_ID);
            fileOpenTimesValueList.add(OPEN_FILE_TIMES_VAL_DATE);
            fileOpenTimesValueList.add(OPEN_FILE_TIMES_VAL_REGION);
        }

        {//Register and retrieve data to the PDF read table
            // Same keys as the file-open list but with "page" inserted at index 2. This pushes
            // every later key one place on: "region" is index 7 here but index 6 there.
            pdfReadValueList.add(PDF_READ_VAL_ONLINE);
            pdfReadValueList.add(PDF_READ_VAL_RESOURCE_ID);
            pdfReadValueList.add(PDF_READ_VAL_PAGE);
            pdfReadValueList.add(PDF_READ_VAL_MANUAL_TYPE_ID);
            pdfReadValueList.add(PDF_READ_VAL_USER_ID);
            pdfReadValueList.add(PDF_READ_VAL_MODEL_ID);
            pdfReadValueList.add(PDF_READ_VAL_DATE);
            pdfReadValueList.add(PDF_READ_VAL_REGION);
        }

        {//Register and retrieve data to the Search record table
            // Eight keys; "keyword" and "type" take indexes 1 and 2, where the PDF read list has
            // "resource_id" and "page".
            searchRecordValueList.add(RECORD_SEARCH_VAL_ONLINE);
            searchRecordValueList.add(RECORD_SEARCH_VAL_KEYWORD);
            searchRecordValueList.add(RECORD_SEARCH_VAL_TYPE);
            searchRecordValueList.add(RECORD_SEARCH_VAL_MANUAL_ID);
            searchRecordValueList.add(RECORD_SEARCH_VAL_USER);
            searchRecordValueList.add(RECORD_SEARCH_VAL_MODEL_ID);
            searchRecordValueList.add(RECORD_SEARCH_VAL_DATE);
            searchRecordValueList.add(RECORD_SEARCH_VAL_REGION);
        }

        {//Register and retrieve data to the PDF search keyword
            // Seven camelCase keys with no region, so "date" is last at index 6.
            searchPdfKeywordValueList.add(SEARCH_PDF_KEYWORD_VAL_ONLINE);
            searchPdfKeywordValueList.add(SEARCH_PDF_KEYWORD_VAL_KEYWORD);
            searchPdfKeywordValueList.add(SEARCH_PDF_KEYWORD_VAL_RESOURCE_ID);
            searchPdfKeywordValueList.add(SEARCH_PDF_KEYWORD_VAL_MANUAL_ID);
            searchPdfKeywordValueList.add(SEARCH_PDF_KEYWORD_VAL_USER_ID);
            searchPdfKeywordValueList.add(SEARCH_PDF_KEYWORD_VAL_MODEL_ID);
            searchPdfKeywordValueList.add(SEARCH_PDF_KEYWORD_VAL_DATE);
        }
    }

}
