/*
 * Looks up a localized UI string by a string key, one method per screen group. Each call builds a
 * new HashMap of that group's keys to resource strings, loading every string in the group, and
 * returns the entry for button_id. An unknown or null key returns null. Lookups use the constants'
 * values, not their names, so SEARCH_BUTTON_ID is matched by "search_title_name_id".
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;

import com.obvovan.diagnosis.gt.R;

import java.util.HashMap;
import java.util.Map;

public class BrStringMapUtil {

    /**
     * The values, not the names, are the keys callers must pass, e.g. "info_version_button_id" for
     * the version button text.
     */
    private static final String INFO_TITLE_ITEM_ID = "info_title_id";
    private static final String INFO_INSTRUCTIONS_BUTTON_ID = "info_instructions_button_id";
    private static final String INFO_VERSION_BUTTON_ID = "info_version_button_id";
    private static final String INFO_LICENSE_BUTTON_ID = "info_license_button_id";
    private static final String INFO_CACHE_BUTTON_ID = "info_cache_button_id";
    private static final String INFO_PRE_DOWNLOAD_ID = "info_pre_download_id";
    private static final String INFO_PRIVACY_POLICY_ID = "info_privacy_policy_id";
    private static final String INFO_END_USER_LICENSE_ID = "info_end_user_license_id";

    private static final String SELECT_DEVICE_TITLE_ID ="select_device_title_id";

    private static final String SEARCH_KEY_WORDS_ID = "keywords_title_id";
    private static final String SEARCH_TITLE_CONTENT_ID = "search_id";
    /**
     * This key and SEARCH_BUTTON_ID both resolve to the same resource, search_bar_text_item.
     */
    private static final String SEARCH_TITLE_NAME = "name_device_search";
    private static final String SEARCH_BUTTON_ID = "search_title_name_id";
    private static final String SEARCH_RESULT_ID = "search_result_id";
    private static final String INFO_USER_LOGIN_ID ="info_user_login_id";


    public static String getInfoButtonItemString(Context context, String button_id) {
        Map<String, String> map = new HashMap<>();
        map.put(INFO_TITLE_ITEM_ID, context.getString(R.string.info_title_item));
        map.put(INFO_INSTRUCTIONS_BUTTON_ID, context.getString(R.string.info_guidance_button_item));
        map.put(INFO_VERSION_BUTTON_ID, context.getString(R.string.info_version_button_item));
        map.put(INFO_LICENSE_BUTTON_ID, context.getString(R.string.info_license_button_item));
        map.put(INFO_CACHE_BUTTON_ID, context.getString(R.string.info_clear_cache_button_item));
        map.put(INFO_PRE_DOWNLOAD_ID, context.getString(R.string.info_pre_load_button_item));
        map.put(INFO_PRIVACY_POLICY_ID, context.getString(R.string.info_privacy_policy_item));
        map.put(INFO_END_USER_LICENSE_ID, context.getString(R.string.info_end_user_license_item));
        return map.get(button_id);
    }

    /**
     * Only "select_device_title_id" yields a string here; any other key returns null.
     */
    public static String getDeviceSelectValueString(Context context, String button_id){
        Map<String, String> map = new HashMap<>();
        map.put(SELECT_DEVICE_TITLE_ID, context.getString(R.string.device_select_title_item));
        return map.get(button_id);
    }

    public static String getSearchValueString(Context context, String button_id){
        Map<String, String> map = new HashMap<>();
        map.put(SEARCH_KEY_WORDS_ID, context.getString(R.string.search_frequent_keywords_item));
        map.put(SEARCH_TITLE_CONTENT_ID, context.getString(R.string.search_title_item));
        // Both keys load search_bar_text_item, so either one returns the search bar text.
        map.put(SEARCH_TITLE_NAME, context.getString(R.string.search_bar_text_item));
        map.put(SEARCH_BUTTON_ID, context.getString(R.string.search_bar_text_item));
        map.put(SEARCH_RESULT_ID, context.getString(R.string.search_result_label));
        return map.get(button_id);
    }

    /**
     * Same entries as getSearchValueString except "keywords_title_id", which returns null here.
     */
    public static String getScanValueString(Context context, String button_id){
        Map<String, String> map = new HashMap<>();
        map.put(SEARCH_TITLE_CONTENT_ID, context.getString(R.string.search_title_item));
        map.put(SEARCH_TITLE_NAME, context.getString(R.string.search_bar_text_item));
        map.put(SEARCH_BUTTON_ID, context.getString(R.string.search_bar_text_item));
        map.put(SEARCH_RESULT_ID, context.getString(R.string.search_result_label));
        return map.get(button_id);
    }

}
