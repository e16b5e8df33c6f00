/*
 * Holds a single result string under the key result, defaulting to empty; the Lombok setter
 * rejects null.
 */
package com.support.brother.sqlite.analysis.infomation;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
public class DownloadPermissionInfo extends InfoBase {

    public static final String KEY_RESULT = "result";

    private static final String STR_EMP = "";

    @NonNull
    private String result = STR_EMP;
}
