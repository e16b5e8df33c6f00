/*
 * Holds one notification entry as four strings, each starting empty; Lombok's @NonNull makes the
 * generated setters throw NullPointerException on null, so a getter never returns null.
 */
package com.support.brother.sqlite.analysis.infomation;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * One entry of the HISTORY_NOTIFICATION reply.
 */
@Getter
@Setter
public class NotificationInfo extends InfoBase {

    /**
     * Each key matches the field of the same name.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_URL = "url";
    public static final String KEY_DATE = "date";

    private static final String STR_EMP = "";

    // タイトル
    @NonNull
    private String title = STR_EMP;

    // 本文
    @NonNull
    private String content = STR_EMP;

    // リンク
    @NonNull
    private String url = STR_EMP;

    // 配信日時
    @NonNull
    private String date = STR_EMP;
}
