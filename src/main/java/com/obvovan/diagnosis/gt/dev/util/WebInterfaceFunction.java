/*
 * Holds constants shared between native screens and WebView pages, such as intent and flag keys,
 * JavaScript function names, JSON field names and folder paths. It also builds "javascript:" URL
 * strings that call a page function with no arguments, one or two single-quoted strings or a bare
 * boolean. String arguments first pass through htmlEncode, which backslash-escapes single quotes
 * and backslashes so the text stays inside its quoted literal. It also offers a permission check
 * through PermissionChecker, HTML-to-text decoding and a QR text test.
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.text.Html;

import com.obvovan.diagnosis.gt.TheApp;

/**
 * JS & java interface
 */

public class WebInterfaceFunction {

    // 日志标记
    public static final String TAG = "Common_class";
    public static final String MATERIAL_URL = "http://www.shop.example";
    // domino type
    public static final String DOMINO_TYPE = "TYPE=ALERT";
    // 没有权限
    public static final String NO_PERMISSION = "NoPermission";
    // （用于其他界面是否更新了信息）
    public static final String STR_IS_UPDATE = "update";
    // 是否更新了DB
    public static final String DB_UPDATE_FLAG = "dbUpdate";
    // 根文件
    public static final String ROOT_FOLDER_FILES = TheApp.getInstance().getRootFilesDir();
    // 用于获得图片等资源信息
    public static final String ROOT_FOLDER_CACHES = TheApp.getInstance().getRootCachesDir();
    // 是否为第一次搜索
    public static final String IS_FIRST = "isFirst";
    public static final String STR_JSON_DATA = "jsonData";
    public static final String DIRECTIONS = "directions";
    /**
     * Prefix that makes a URL string run as script when loaded into a WebView.
     */
    public static final String STR_JS_INTERFACE = "javascript:";
    // from Activity
    public static final String FROM_ACTIVITY = "FromActivity";
    // app start
    public static final String APP_START = "AppStart";
    public static final String TROUBLE = "trouble";
    public static final String UTF8 = "utf-8";
    /**
     * Names of functions expected on the page side; each is passed as the function argument of the
     * builders below.
     */
    public static final String JS_CONTENT_FUNCTION_LOAD_DATA = "setDataFormActivity";
    public static final String JS_CONTENT_REFRESH_ICON = "refreshIcon";
    public static final String JS_FILE_LIST_SHOW_INDEX = "showIndex";
    public static final String JS_FILE_LIST_HIDE_INDEX = "hideIndex";
    public static final String JS_CONTENT_FUNCTION_SET_PAGE = "setPageListFromActivity";
    // 停止timer
    public static final String JS_STOP_TIMEOUT = "stopTimeout";
    // 返回
    public static final String JS_CONTENT_FUNCTION_CLEAR = "clearData";
    // json种的常量定义
    public static final String PRODUCT = "product";
    public static final String STR_FUNCTION_TYPE_ID = "type";
    public static final String ERROR_CODE = "errorCode";
    public static final String MATERIAL = "material";
    public static final String STR_FUNCTION_ICON = "functionIcon";
    public static final String STR_FUNCTION_TEXT = "functionText";
    /**
     * Field names read from JSON; the trailing comments describe what each field holds.
     */
    public static final String DEVICE_NAME = "modelName";// 设备名
    public static final String DEVICE_ID = "id";// 设备ID
    public static final String DEVICE_CATEGORY_NAME = "deviceCategoryName";// 设备类型名
    public static final String STR_MANUAL_TYPE_ID = "manualTypeId";
    public static final String STR_MANUAL_NAME = "manualName";
    // 日本隐私声明
    public static final String PRIVACY_PROTECTION_PROTOCOL_URL_JP = "https://jp.maker.example/privacy/";
    // 英文隐私声明
    public static final String PRIVACY_PROTECTION_PROTOCOL_URL_EN = "https://www.maker.example/privacy/index.htm";

    /**
     * 用于构建JS方法
     *
     * @param function 方法名
     * @return 返回要执行的js字符
     */
    public static String createJSFunction(String function) {
        StringBuilder builder = new StringBuilder();
        // For example, createJSFunction("clearData") produces javascript:clearData().
        builder.append(STR_JS_INTERFACE).append(function).append("(").append(")");
        return builder.toString();
    }

    // javascript:test('data')
    public static String createJSFunctionWithData(String function, String data) {
        StringBuilder builder = new StringBuilder();
        // For example, function setDataFormActivity with the data it's produces
        // javascript:setDataFormActivity('it\'s'); a null data value throws inside htmlEncode.
        builder.append(STR_JS_INTERFACE).append(function).append("('").append(htmlEncode(data)).append("')");
        return builder.toString();
    }

    // javascript:test('data','manualTypeId')
    public static String createJSFunctionWithData(String function, String data, String manualTypeId) {
        StringBuilder builder = new StringBuilder();
        // Both arguments are escaped separately and joined as two quoted literals separated by a
        // comma.
        builder.append(STR_JS_INTERFACE).append(function).append("('").append(htmlEncode(data)).append("','").append(htmlEncode(manualTypeId)).append("')");
        return builder.toString();
    }

    public static String createJSFunctionWithBoolean(String function, boolean flag) {
        StringBuilder builder = new StringBuilder();
        // The boolean is appended unquoted as true or false, so the page receives a boolean
        // literal rather than a string.
        builder.append(STR_JS_INTERFACE).append(function).append("(").append(flag).append(")");
        return builder.toString();
    }

    /**
     * 是否有权限
     *
     * @param context    上下文对象
     * @param permission 权限
     * @return 是否有对应权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // PermissionChecker can also report an app-op denial, which counts as not granted here.
        return PermissionChecker.checkSelfPermission(
                context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * 自定义HTMLEncode
     *
     * @param str 要转码的字符串
     * @return 转码后的字符串
     */
    public static String htmlEncode(String str) {
        StringBuilder builder = new StringBuilder();
        // Walks each char, so a null input throws on length(); for example, a\b'c becomes a\\b\'c.
        for (int j = 0; j < str.length(); j++) {
            char c = str.charAt(j);
            switch (c) {
                case '\'':
                    builder.append("\\'");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                // All other characters are copied unchanged.
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * HtmlDecode
     *
     * @param str
     * @return 解码后的字符串
     */
    public static String htmlDecode(String str) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // The one-argument fromHtml is used only below Android N; toString keeps the text with
            // entities decoded and markup dropped, so &lt;b&gt; becomes <b>.
            return Html.fromHtml(str).toString();
        } else {
            // From Android N the COMPACT mode flag is passed.
            return Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT).toString();
        }
    }

    /**
     * 检测QRCODE是否符合规则
     *
     * @param str 二维码字符
     * @return 返回是否符合规则
     */
    public static boolean checkQRCodeResult(String str) {
        if (str == null) {
            // Null text is rejected before the substring test.
            return false;
        } else {
            // Accepts the text if it contains TYPE=ALERT anywhere, with matching case; its
            // position and the rest of the text are not checked.
            if (str.contains(DOMINO_TYPE)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
