/*
 * Accumulates function entries, each a map from keys to values, in insertion order.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class FunctionInfo extends InfoBase {
    // 機能情報を保持するリスト
    private List<Map<String, Object>> functionInfoList = new ArrayList<>();

    public List<Map<String, Object>> getFunctionInfoList() {
        // Returns the live list itself, so changes made by callers alter this object's contents.
        return functionInfoList;
    }

    /**
     * setter
     * @param map 追加する機能情報
     */
    public void setFunctionInfoList(Map<String, Object> map){
        // Each call appends one map rather than replacing the list, so passing the same map twice
        // stores it twice.
        functionInfoList.add(map);
    }
}
