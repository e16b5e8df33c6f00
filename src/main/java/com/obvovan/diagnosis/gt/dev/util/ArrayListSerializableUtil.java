/*
 * Wraps a list of string-keyed maps in a Serializable so ActionSheet can carry it in a Bundle
 * through putSerializable. Lombok's @NonNull makes the constructor and setter throw
 * NullPointerException on null. Serialization also needs every map value to be Serializable.
 */
package com.obvovan.diagnosis.gt.dev.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import lombok.NonNull;

public class ArrayListSerializableUtil implements Serializable {

    private ArrayList<Map<String, Object>> content = new ArrayList<>();

    public ArrayListSerializableUtil(@NonNull ArrayList<Map<String, Object>> content) {
        this.content = content;
    }

    public ArrayList<Map<String, Object>> getContent() {
        return content;
    }

    public void setContent(@NonNull ArrayList<Map<String, Object>> content) {
        this.content = content;
    }
}
