/*
 * Holds one manual entry's ten string fields, each named by a key constant, and flattens them into
 * a list in a fixed order. Every field defaults to empty and the Lombok setters reject null; the
 * list has no setter and is filled only by its getter.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class ManualDataInfo extends InfoBase {

    public final static String KEY_ID = "id";
    public final static String KEY_WORK = "keyword";
    public final static String KEY_NAME = "name";
    public final static String KEY_PDF_PAGE = "page";
    public final static String KEY_FILE_ID = "file_id";
    public final static String KEY_FILE_TYPE = "file_type";
    public final static String KEY_RES_URL = "res_url";
    public final static String KEY_FILE_NAME = "file_name";
    public final static String KEY_CATEGORY_NAME = "categoryName";
    public final static String KEY_FILE_SIZE = "file_size";

    private static final String STR_EMP = "";

    /**
     * Buffer reused by getManualDataArrayList; AccessLevel.NONE suppresses the Lombok setter so
     * outside code cannot replace it.
     */
    @Setter(AccessLevel.NONE)
    private ArrayList<String> manualDataArrayList = new ArrayList<>();

    // ID
    @NonNull
    private String id = STR_EMP;
    // キーワード名
    @NonNull
    private String keyword = STR_EMP;
    // 項目名
    @NonNull
    private String name = STR_EMP;
    // 開始ページ
    @NonNull
    private String page = STR_EMP;
    // ファイルID
    @NonNull
    private String file_id = STR_EMP;
    // ファイルタイプ
    @NonNull
    private String file_type = STR_EMP;
    // ファイルのサーバURL
    @NonNull
    private String res_url = STR_EMP;
    // ファイル名
    @NonNull
    private String file_name = STR_EMP;
    // カテゴリ名
    @NonNull
    private String categoryName = STR_EMP;
    // ファイルサイズ
    @NonNull
    private String fileSize = STR_EMP;

    public ArrayList<String> getManualDataArrayList() {
        // Clearing first means each call yields exactly ten entries in the order id, keyword,
        // name, page, file_id, file_type, res_url, file_name, categoryName, fileSize, the same
        // order as the key constants. Because the same list object is returned every time, a list
        // held from an earlier call is overwritten by the next call.
        manualDataArrayList.clear();
        manualDataArrayList.add(id);
        manualDataArrayList.add(keyword);
        manualDataArrayList.add(name);
        manualDataArrayList.add(page);
        manualDataArrayList.add(file_id);
        manualDataArrayList.add(file_type);
        manualDataArrayList.add(res_url);
        manualDataArrayList.add(file_name);
        manualDataArrayList.add(categoryName);
        manualDataArrayList.add(fileSize);
        return manualDataArrayList;
    }
}
