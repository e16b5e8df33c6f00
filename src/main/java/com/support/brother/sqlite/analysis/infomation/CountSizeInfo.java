/*
 * Holds the whole file size and the preload portion's size as strings, with key constants for
 * reading them; both fields default to empty and the Lombok setters reject null.
 */
package com.support.brother.sqlite.analysis.infomation;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class CountSizeInfo extends InfoBase {

    private static final String STR_EMPTY = "";

    // キーワード
    public final static String ALL_FILE_SIZE = "AllFileSize";
    public final static String PRELOAD_FILE_SIZE = "PreloadFileSize";

    // 全体ファイルサイズ
    @NonNull
    private String allFileSize = STR_EMPTY;

    // プリロード部分のファイルサイズ
    @NonNull
    private String preloadFileSIze = STR_EMPTY;

    // 常に空ではないとみなす
    public boolean isEmpty() {
        // Returns false whatever the field values are, even when both sizes are still empty.
        return false;
    }

}
