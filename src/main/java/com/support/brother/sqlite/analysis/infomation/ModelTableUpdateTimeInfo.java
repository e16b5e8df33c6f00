/*
 * Holds one string, modelTableUpdateTime, with Lombok accessors; Lombok's equality compares only
 * that field and ignores InfoBase state.
 */
package com.support.brother.sqlite.analysis.infomation;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class ModelTableUpdateTimeInfo extends InfoBase {
    public static final String KEY_MODEL_TABLE_UPDATE_TIME = "modelTableUpdateTime";
    @NonNull
    private String modelTableUpdateTime = "";
}
