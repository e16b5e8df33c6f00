/*
 * Holds a file update time as a string, defaulting to empty, with a getter generated by Lombok.
 */
package com.support.brother.sqlite.analysis.infomation;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class FileUpdateTimeInfo extends InfoBase {

    public final static String KEY_FILE_UPDATE_TIME = "fileUpdateTime";

    private static final String STR_EMP = "";

    // ファイルのアップデート時間
    @NonNull
    private String fileUpdateTime = STR_EMP;

    public void setFileUpdateTime(@NonNull String fileUpdateTime) {

        this.fileUpdateTime = fileUpdateTime;
    }
}
