/*
 * Turns JSON text into the app's Info objects in two steps. First, changeToJsonStringData or
 * getJsonArrayDataWithOtherType pulls the "data" value out as text without letting a parse error
 * escape. Then a list parser such as getManualFileInfoList reads that array text into a typed
 * array, with one Info per element in the same order. The single-object readers take either a
 * parsed JSONObject or the whole reply text, and the as...List helpers narrow an InfoBase array
 * back to one subclass. A member missing from an element becomes "" through optString unless a
 * default constant is given, and every value is kept as a string, with no number conversion.
 */
package com.support.brother.sqlite.analysis;

import com.support.brother.sqlite.analysis.infomation.CountInfo;
import com.support.brother.sqlite.analysis.infomation.CountSizeInfo;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.DownloadPermissionInfo;
import com.support.brother.sqlite.analysis.infomation.FileUpdateTimeInfo;
import com.support.brother.sqlite.analysis.infomation.HomePageInfo;
import com.support.brother.sqlite.analysis.infomation.InfoBase;
import com.support.brother.sqlite.analysis.infomation.KeyWordInfo;
import com.support.brother.sqlite.analysis.infomation.ListCountInfo;
import com.support.brother.sqlite.analysis.infomation.ManualDataInfo;
import com.support.brother.sqlite.analysis.infomation.ManualFileInfo;
import com.support.brother.sqlite.analysis.infomation.ManualListInfo;
import com.support.brother.sqlite.analysis.infomation.ModelTableUpdateTimeInfo;
import com.support.brother.sqlite.analysis.infomation.NotificationInfo;
import com.support.brother.sqlite.analysis.infomation.ScanQRCodeEnableStatusInfo;
import com.support.brother.sqlite.analysis.infomation.SearchDBResultInfo;
import com.support.brother.sqlite.analysis.infomation.SearchResultInfo;
import com.support.brother.sqlite.analysis.infomation.UserAuthenticationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parsers for the replies of the server and for the JSON text the DB managers return. Both have
 * the form {"data":...} with the same keys, so one parser reads either. An error reply is an
 * object with a "code" member and no data.
 */
public class JsonUtil {

    /**
     * The string helpers return this instead of throwing, so callers test for "" rather than
     * catching an exception.
     */
    private static final String STR_EMPTY = "";
    /**
     * This is the text of an empty array, which a list parser reads as zero entries instead of
     * failing.
     */
    private static final String NO_DATA = "[]";

    private static final String KEY_DATA = "data";
    private static final String KEY_CODE = "code";
    private static final String KEY_HOT_KEYWORD = "hotKeyword";

    /**
     * The class has only static members, so no instance is ever made.
     */
    private JsonUtil() {
    }

    /**
     * エラー情報を取得する
     *
     * @param data サーバの返信
     * @return the error object as text when the reply is an object with "code", otherwise ""
     */
    public static String getErrorInformation(String data) {
        // Any text that is not a JSON object, including an array reply, lands in the catch and
        // yields "".
        try {
            JSONObject object = new JSONObject(data);
            if (object.has(KEY_CODE)) {
                // Returns the object as JSONObject re-serialises it, so the reply's whitespace is
                // not kept: a reply of { "code" : 5 } comes back as {"code":5}.
                return object.toString();
            }
        } catch (JSONException e) {
            // not a JSON object: no error information
        }
        return STR_EMPTY;
    }

    /**
     * "data"の値を文字列で返す
     *
     * @param data    {"data":...} of the server or of a DB manager
     * @param keyWord data type of the request
     * @return the value of "data" as JSON text, "" when there is none
     */
    public static String changeToJsonStringData(String data, String keyWord) {
        // Null or empty input is answered without parsing, so no exception is created for it.
        if (data == null || STR_EMPTY.equals(data)) {
            return STR_EMPTY;
        }
        try {
            // opt gives null when the key is absent, so a reply without "data" does not throw
            // here.
            Object value = new JSONObject(data).opt(KEY_DATA);
            // An explicit {"data":null} is treated the same as a missing member.
            if (value == null || JSONObject.NULL.equals(value)) {
                return STR_EMPTY;
            }
            // toString gives JSON text for an array or object but the bare characters for a
            // string. For example, {"data":[1,2]} gives [1,2], while {"data":"abc"} gives abc
            // without quotes.
            return value.toString();
        } catch (JSONException e) {
            return STR_EMPTY;
        }
    }

    /**
     * {"data":[...]} から配列部分を返す
     *
     * @return the array as JSON text, "[]" when there is none
     */
    public static String getJsonArrayDataWithOtherType(String data) {
        try {
            // getJSONArray throws when "data" is missing or is not an array, so both {"data":{}}
            // and text that is not an object give "[]".
            return new JSONObject(data).getJSONArray(KEY_DATA).toString();
        } catch (JSONException e) {
            return NO_DATA;
        }
    }

    /**
     * Every field defaults to "" when its member is missing, except the QR flag, which has its own
     * default.
     */
    public static DeviceInfo getDeviceInfo(JSONObject object) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceCategoryName(object.optString(DeviceInfo.KEY_DEVICE_CATEGORY_NAME));
        info.setId(object.optString(DeviceInfo.KEY_DEVICE_ID));
        info.setModelName(object.optString(DeviceInfo.KEY_MODEL_NAME));
        info.setModeIconURL(object.optString(DeviceInfo.KEY_MODEL_ICON_URL));
        info.setModelDescription(object.optString(DeviceInfo.KEY_MODEL_DESCRIPTION));
        info.setParent(object.optString(DeviceInfo.KEY_PARENT));
        // When the element has no QR member, the device counts as not QR-enabled rather than
        // getting "".
        info.setQrCodeEnable(object.optString(DeviceInfo.KEY_QR_CODE_ENABLE,
                DeviceInfo.STR_QR_CODE_NOT_ENABLE));
        return info;
    }

    public static ManualListInfo[] getManualInfoList(String data) throws JSONException {
        // Expects array text, such as the output of getJsonArrayDataWithOtherType. Input of "" or
        // object text throws JSONException, while "[]" gives a zero-length array.
        JSONArray array = new JSONArray(data);
        ManualListInfo[] result = new ManualListInfo[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, so one bad element fails the
            // whole list.
            JSONObject object = array.getJSONObject(i);
            ManualListInfo info = new ManualListInfo();
            info.setUrl(object.optString(ManualListInfo.KEY_URL));
            info.setName(object.optString(ManualListInfo.KEY_NAME));
            info.setUpdateTime(object.optString(ManualListInfo.KEY_UPDATE_TIME));
            info.setManualTypeId(object.optString(ManualListInfo.KEY_MANUAL_TYPE_ID));
            result[i] = info;
        }
        return result;
    }

    public static ManualFileInfo[] getManualFileInfoList(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        ManualFileInfo[] result = new ManualFileInfo[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ManualFileInfo info = new ManualFileInfo();
            info.setName(object.optString(ManualFileInfo.KEY_NAME));
            info.setFile_id(object.optString(ManualFileInfo.KEY_FILE_ID));
            info.setFile_type(object.optString(ManualFileInfo.KEY_FILE_TYPE));
            info.setFile_size(object.optString(ManualFileInfo.KEY_FILE_SIZE));
            info.setUrl(object.optString(ManualFileInfo.KEY_URL));
            info.setSort_number(object.optString(ManualFileInfo.KEY_SORT_NUMBER));
            info.setUpdateTime(object.optString(ManualFileInfo.KEY_UPDATE_TIME));
            info.setPreload(object.optString(ManualFileInfo.KEY_PRELOAD));
            info.setKeyword(object.optString(ManualFileInfo.KEY_KEYWORD));
            info.setSubtype(object.optString(ManualFileInfo.KEY_SUBTYPE));
            // memoable falls back to MEMO_ABLE when the member is absent, unlike the other fields,
            // which fall back to "".
            info.setMemoable(object.optString(ManualFileInfo.KEY_MEMO_ABLE, ManualFileInfo.MEMO_ABLE));
            result[i] = info;
        }
        return result;
    }

    public static ManualDataInfo[] getManualDataInfoList(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        ManualDataInfo[] result = new ManualDataInfo[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ManualDataInfo info = new ManualDataInfo();
            info.setId(object.optString(ManualDataInfo.KEY_ID));
            info.setKeyword(object.optString(ManualDataInfo.KEY_WORK));
            info.setName(object.optString(ManualDataInfo.KEY_NAME));
            info.setPage(object.optString(ManualDataInfo.KEY_PDF_PAGE));
            info.setFile_id(object.optString(ManualDataInfo.KEY_FILE_ID));
            info.setFile_type(object.optString(ManualDataInfo.KEY_FILE_TYPE));
            info.setRes_url(object.optString(ManualDataInfo.KEY_RES_URL));
            info.setFile_name(object.optString(ManualDataInfo.KEY_FILE_NAME));
            info.setCategoryName(object.optString(ManualDataInfo.KEY_CATEGORY_NAME));
            info.setFileSize(object.optString(ManualDataInfo.KEY_FILE_SIZE));
            result[i] = info;
        }
        return result;
    }

    public static SearchResultInfo[] getSearchResultInfoList(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        SearchResultInfo[] result = new SearchResultInfo[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            SearchResultInfo info = new SearchResultInfo();
            info.setId(object.optString(SearchResultInfo.KEY_ID));
            info.setKeyword(object.optString(SearchResultInfo.KEY_WORK));
            info.setName(object.optString(SearchResultInfo.KEY_NAME));
            info.setPage(object.optString(SearchResultInfo.KEY_PDF_PAGE));
            info.setRes_id(object.optString(SearchResultInfo.KEY_RES_ID));
            info.setFile_type(object.optString(SearchResultInfo.KEY_FILE_TYPE));
            info.setRes_url(object.optString(SearchResultInfo.KEY_RES_URL));
            info.setFile_name(object.optString(SearchResultInfo.KEY_FILE_NAME));
            info.setFile_size(object.optString(SearchResultInfo.KEY_FILE_SIZE));
            result[i] = info;
        }
        return result;
    }

    /**
     * Reads the DB managers' rows. Unlike getSearchResultInfoList, it takes the page from KEY_PAGE
     * instead of KEY_PDF_PAGE, reads no file name and stores the size through setFileSize.
     */
    public static SearchDBResultInfo[] getSearchResultInfoListFromDB(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        SearchDBResultInfo[] result = new SearchDBResultInfo[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            SearchDBResultInfo info = new SearchDBResultInfo();
            info.setId(object.optString(SearchDBResultInfo.KEY_ID));
            info.setKeyword(object.optString(SearchDBResultInfo.KEY_WORK));
            info.setName(object.optString(SearchDBResultInfo.KEY_NAME));
            info.setPage(object.optString(SearchDBResultInfo.KEY_PAGE));
            info.setRes_id(object.optString(SearchDBResultInfo.KEY_RES_ID));
            info.setFile_type(object.optString(SearchDBResultInfo.KEY_FILE_TYPE));
            info.setRes_url(object.optString(SearchDBResultInfo.KEY_RES_URL));
            info.setFileSize(object.optString(SearchDBResultInfo.KEY_FILE_SIZE));
            result[i] = info;
        }
        return result;
    }

    public static KeyWordInfo[] getKeyword(JSONObject object) throws JSONException {
        // Throws JSONException when "hotKeyword" is missing or is not an array. The method takes
        // an already parsed object, not text.
        JSONArray array = object.getJSONArray(KEY_HOT_KEYWORD);
        KeyWordInfo[] result = new KeyWordInfo[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // getString also accepts elements that are not strings and returns their text, so a
            // number keyword does not fail.
            result[i] = new KeyWordInfo(array.getString(i));
        }
        return result;
    }

    public static HomePageInfo[] getHomePageInfoList(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        HomePageInfo[] result = new HomePageInfo[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            HomePageInfo info = new HomePageInfo();
            info.setRegion(object.optString(HomePageInfo.KEY_REGION));
            info.setLink(object.optString(HomePageInfo.KEY_LINK));
            result[i] = info;
        }
        return result;
    }

    public static NotificationInfo[] getNotificationInfo(String data) throws JSONException {
        JSONArray array = new JSONArray(data);
        NotificationInfo[] result = new NotificationInfo[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            NotificationInfo info = new NotificationInfo();
            info.setTitle(object.optString(NotificationInfo.KEY_TITLE));
            info.setContent(object.optString(NotificationInfo.KEY_CONTENT));
            info.setUrl(object.optString(NotificationInfo.KEY_URL));
            info.setDate(object.optString(NotificationInfo.KEY_DATE));
            result[i] = info;
        }
        return result;
    }

    public static ScanQRCodeEnableStatusInfo getScanQRCodeEnableStatus(JSONObject object) {
        ScanQRCodeEnableStatusInfo info = new ScanQRCodeEnableStatusInfo();
        // Both flags fall back to VALUE_UN_ENABLE, so a reply without them disables QR scanning in
        // both places.
        info.setDeviceQRCodeEnable(object.optString(ScanQRCodeEnableStatusInfo.KEY_DEVICE_QR_CODE_ENABLE,
                ScanQRCodeEnableStatusInfo.VALUE_UN_ENABLE));
        info.setTopQRCodeEnable(object.optString(ScanQRCodeEnableStatusInfo.KEY_TOP_QR_CODE_ENABLE,
                ScanQRCodeEnableStatusInfo.VALUE_UN_ENABLE));
        return info;
    }

    public static ModelTableUpdateTimeInfo getModelTableUpdateTime(JSONObject object) {
        ModelTableUpdateTimeInfo info = new ModelTableUpdateTimeInfo();
        info.setModelTableUpdateTime(object.optString(ModelTableUpdateTimeInfo.KEY_MODEL_TABLE_UPDATE_TIME));
        return info;
    }

    public static CountInfo getTotalCount(JSONObject object) {
        CountInfo info = new CountInfo();
        info.setTotalCount(object.optString(CountInfo.KEY_TOTAL_COUNT));
        return info;
    }

    /**
     * Parses one object, not an array. Each count missing from it stays "", and the counts are
     * kept as text.
     */
    public static ListCountInfo getListCount(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        ListCountInfo info = new ListCountInfo();
        info.setTroubleshootingTotalCount(object.optString(ListCountInfo.TROUBLE_SHOOTING_TOTAL_COUNT));
        info.setInstructionsTotalCount(object.optString(ListCountInfo.INSTRUCTIONS_TOTAL_COUNT));
        info.setAllTotalCount(object.optString(ListCountInfo.TROUBLE_SHOOTING_AND_INSTRUCTION_TOTAL_COUNT));
        info.setPreload(object.optString(ListCountInfo.PRELOAD));
        return info;
    }

    /**
     * The sizes are copied as text exactly as the reply gives them, and a missing size becomes "".
     */
    public static CountSizeInfo getCountSize(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        CountSizeInfo info = new CountSizeInfo();
        info.setAllFileSize(object.optString(CountSizeInfo.ALL_FILE_SIZE));
        info.setPreloadFileSIze(object.optString(CountSizeInfo.PRELOAD_FILE_SIZE));
        return info;
    }

    /**
     * This reader and the two below each parse the whole reply text as one object and read a
     * single member. Text that is not an object throws JSONException.
     */
    public static DownloadPermissionInfo getDownloadPermission(String data) throws JSONException {
        DownloadPermissionInfo info = new DownloadPermissionInfo();
        info.setResult(new JSONObject(data).optString(DownloadPermissionInfo.KEY_RESULT));
        return info;
    }

    public static UserAuthenticationInfo getUserAuthentication(String data) throws JSONException {
        UserAuthenticationInfo info = new UserAuthenticationInfo();
        info.setResult(new JSONObject(data).optString(UserAuthenticationInfo.KEY_RESULT));
        return info;
    }

    public static FileUpdateTimeInfo getFileUpdateTimeInfo(String data) throws JSONException {
        FileUpdateTimeInfo info = new FileUpdateTimeInfo();
        info.setFileUpdateTime(new JSONObject(data).optString(FileUpdateTimeInfo.KEY_FILE_UPDATE_TIME));
        return info;
    }

    /**
     * This helper and the others below all delegate to asList, each with its own subclass.
     */
    public static ArrayList<DeviceInfo> asDeviceInfoList(InfoBase[] infoList) {
        return asList(infoList, DeviceInfo.class);
    }

    public static ArrayList<DownloadPermissionInfo> asDownloadPermissionInfoList(InfoBase[] infoList) {
        return asList(infoList, DownloadPermissionInfo.class);
    }

    public static ArrayList<FileUpdateTimeInfo> asFileUpdateTimeInfoList(InfoBase[] infoList) {
        return asList(infoList, FileUpdateTimeInfo.class);
    }

    public static ArrayList<HomePageInfo> asHomePageInfoList(InfoBase[] infoList) {
        return asList(infoList, HomePageInfo.class);
    }

    public static ArrayList<ManualDataInfo> asManualDataInfoList(InfoBase[] infoList) {
        return asList(infoList, ManualDataInfo.class);
    }

    public static ArrayList<ManualFileInfo> asManualFileInfoList(InfoBase[] infoList) {
        return asList(infoList, ManualFileInfo.class);
    }

    public static ArrayList<ManualListInfo> asManualListInfoList(InfoBase[] infoList) {
        return asList(infoList, ManualListInfo.class);
    }

    public static ArrayList<SearchDBResultInfo> asSearchDBResultInfoList(InfoBase[] infoList) {
        return asList(infoList, SearchDBResultInfo.class);
    }

    public static ArrayList<SearchResultInfo> asSearchResultInfoList(InfoBase[] infoList) {
        return asList(infoList, SearchResultInfo.class);
    }

    public static ArrayList<UserAuthenticationInfo> asUserAuthenticationInfoList(InfoBase[] infoList) {
        return asList(infoList, UserAuthenticationInfo.class);
    }

    /**
     * 表示用に文字参照を元の文字に戻す (search names and pages)
     */
    public static String reBackToOriganData(String data) {
        // Only delegates to translateSpecialHtmlChar, so the result is the same.
        return translateSpecialHtmlChar(data);
    }

    /**
     * HTMLの文字参照を文字に変換する。&amp; is replaced last so that "&amp;lt;" gives "&lt;".
     */
    public static String translateSpecialHtmlChar(String data) {
        // For example, "&lt;b&gt; &amp;amp;" becomes "<b> &amp;". References not listed here, such
        // as numeric ones other than &#39;, stay as they are, and a null data throws
        // NullPointerException.
        return data.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    // keeps the entries of the wanted type, in order
    private static <T extends InfoBase> ArrayList<T> asList(InfoBase[] infoList, Class<T> type) {
        // Always returns a new, non-null list. A null array gives an empty list, and entries of
        // any other subclass are dropped.
        ArrayList<T> result = new ArrayList<>();
        if (infoList != null) {
            for (InfoBase info : infoList) {
                // isInstance is false for null, so null entries are skipped too. For example,
                // [DeviceInfo, HomePageInfo, null] with DeviceInfo.class gives a list of one.
                if (type.isInstance(info)) {
                    result.add(type.cast(info));
                }
            }
        }
        return result;
    }
}
