/*
 * Holds one total count as a string, defaulting to empty; Lombok generates its accessors, and the
 * setter rejects null.
 */
package com.support.brother.sqlite.analysis.infomation;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class CountInfo extends InfoBase {

    // キーワード
    public final static String KEY_TOTAL_COUNT = "totalCount";

    // 総数
    @NonNull
    private String totalCount = "";


}
