/*
 * Holds troubleshooting, instruction, preload and overall totals as strings, with key constants
 * for reading them, and reports whether any of the four is still unset.
 */
package com.support.brother.sqlite.analysis.infomation;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
public class ListCountInfo extends InfoBase {

    private static final String STR_EMPTY = "";

    // キーワード
    public final static String TROUBLE_SHOOTING_TOTAL_COUNT = "TroubleshootingTotalCount";
    public final static String INSTRUCTIONS_TOTAL_COUNT = "InstructionsTotalCount";
    public final static String TROUBLE_SHOOTING_AND_INSTRUCTION_TOTAL_COUNT = "TroubleshootingAndInstructionsTotalCount";
    public final static String PRELOAD = "Preload";

    // トラブルシューティングの総数
    @NonNull
    private String troubleshootingTotalCount = STR_EMPTY;

    // マニュアルの総数
    @NonNull
    private String instructionsTotalCount = STR_EMPTY;

    // プリロード部分のマニュアル数
    @NonNull
    private String preload = STR_EMPTY;

    // 全体のデータ数
    @NonNull
    private String allTotalCount = STR_EMPTY;

    public boolean isEmpty() {
        // An empty string ends only with the empty string, so the first test, like the three
        // equals checks, is true only when its field is empty; a single empty field among the four
        // makes the result true.
        return STR_EMPTY.endsWith(troubleshootingTotalCount) || STR_EMPTY.equals(instructionsTotalCount) ||
                STR_EMPTY.equals(preload) || STR_EMPTY.equals(allTotalCount);
    }

}
