/*
 * Holds a country string and an isSelected flag string, both defaulting to empty, and packs them
 * into a two-element list on request.
 */
package com.support.brother.sqlite.analysis.infomation;

import java.util.ArrayList;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class LanguageInfo extends InfoBase {

    public static final String KEY_COUNTRY = "country";
    public static final String KEY_IS_SELECTED = "isSelected";

    private static final String STR_EMPTY = "";

    @NonNull
    private String country = STR_EMPTY;

    @NonNull
    private String isSelected = STR_EMPTY;

    private ArrayList<String> languageArrayList = new ArrayList<>();

    public void setCountry(@NonNull String country) {

        this.country = country;
    }

    public void setIsSelected(@NonNull String isSelected) {

        this.isSelected = isSelected;
    }

    public ArrayList<String> getLanguageArrayList() {
        // Rebuilding on each call keeps exactly two elements, country then isSelected, reflecting
        // the current fields; the same list object is reused.
        languageArrayList.clear();
        languageArrayList.add(country);
        languageArrayList.add(isSelected);
        return languageArrayList;
    }
}
