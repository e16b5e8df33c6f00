/*
 * Holds one device model's descriptive fields as strings, each named by a key constant, and
 * reports whether a concrete model is selected. Every field starts empty except the QR code flag,
 * which starts at the not-enabled value, and the Lombok setters reject null.
 */
package com.support.brother.sqlite.analysis.infomation;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class DeviceInfo extends InfoBase{

    private final static String STR_EMPTY = "";

    public final static String KEY_DEVICE_CATEGORY_NAME = "deviceCategoryName";
    public final static String KEY_DEVICE_ID = "id";
    public final static String KEY_MODEL_NAME = "modelName";
    public final static String KEY_MODEL_ICON_URL = "modelIconURL";
    public final static String KEY_MODEL_DESCRIPTION = "modelDescription";
    public final static String KEY_PARENT = "parent";
    public final static String KEY_QR_CODE_ENABLE = "qrCodeEnable";

    /**
     * Default for qrCodeEnable, so a new instance reads as QR code not enabled until a value is
     * set.
     */
    public final static String STR_QR_CODE_NOT_ENABLE = "0";

    // 機種カテゴリー名
    @NonNull
    private String deviceCategoryName = STR_EMPTY;

    // デバイスID
    @NonNull
    private String id = STR_EMPTY;

    // 機種名
    @NonNull
    private String modelName = STR_EMPTY;

    // アイコンURL
    @NonNull
    private String modeIconURL = STR_EMPTY;

    // 機体説明文
    @NonNull
    private String modelDescription = STR_EMPTY;

    // 親ノード名
    @NonNull
    private String parent = STR_EMPTY;

    // QRコード利用可能
    @NonNull
    private String qrCodeEnable = STR_QR_CODE_NOT_ENABLE;

    /**
     * 選択中の機種があるか？
     * 親の機種カテゴリーは除く。
     * @return 存在チェック結果
     */
    public boolean isSelectedDevice(){
        // Both the model name and the id must be non-empty, so an entry with only a category name
        // or parent filled in returns false.
        return !STR_EMPTY.equals(modelName) && !STR_EMPTY.equals(id);
    }
}
