/*
 * Wraps one keyword, left empty when constructed with null, and also exposes it as a one-element
 * list.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class KeyWordInfo extends InfoBase {
    // キーワード
    private String keyword = "";
    // 人気検索キーワードのリスト
    private ArrayList<String> hotKeywordList = new ArrayList<>();

    public KeyWordInfo(String keyword){
        if (keyword != null) {
            this.keyword = keyword;
        }
    }

    public String getKeyword() {
        return keyword;
    }

    public ArrayList<String> getHotKeywordList() {
        // Clearing first keeps the list at exactly one element however often this is called; the
        // same list object is returned each time.
        hotKeywordList.clear();
        hotKeywordList.add(keyword);
        return hotKeywordList;
    }
}
