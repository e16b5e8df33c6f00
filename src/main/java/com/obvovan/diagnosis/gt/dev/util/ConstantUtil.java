/*
 * Holds string keys, limits and format pieces shared across the app, plus helpers that format the
 * current time in a fixed zone, check whether app notifications are enabled, read the installed
 * version name and build a device-information JSON payload. getSendUserInfo gathers seven
 * key/value pairs, including the date from getCurrentTime and the region from AppInfo, and writes
 * them by hand into one object inside a {"data":[...]} envelope. The time helpers and
 * notificationPermissionIsOpened are static, while getVersion and getSendUserInfo are instance
 * methods, so callers need an instance of this class for those two.
 */
package com.obvovan.diagnosis.gt.dev.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.obvovan.diagnosis.gt.ui.generic.AppInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 程序的常量公用类
 */
public class ConstantUtil {

    // 点击通知栏跳转过来的入口
    public static final String FROM_NOTIFICATION = "from notification";
    // 需要提示用户打开通知权限
    public static final String NEED_OPEN_NOTIFICATION_PERMISSION = "need.open.Notification.permission";
    // 通知的标题
    public static final String KEY_NOTIFICATION_TITLE = "notification_title";
    // 通知的内容
    public static final String KEY_NOTIFICATION_CONTENT = "notification_content";
    // 通知的日期
    public static final String KEY_NOTIFICATION_DATE = "notification_date";
    // 获取历史通知的日期
    public static final String KEY_GET_HISTORY_DATE = "historyDate";
    // 链接地址
    public static final String KEY_NOTIFICATION_LINK = "notification_link";
    // 通知列表数据
    public static final String KEY_NOTIFICATION_LIST = "notification_list";
    // 便签是否可
    public static final String KEY_MEMO_ABLE = "memoable";
    // 文件ID
    public static final String KEY_FILE_ID = "file_id";
    // 文件的路径
    public static final String KEY_FILE_PATH = "file_path";
    // From Home
    public static final String FROM_HOME = "isFromHome";
    // From Scan Result
    public static final String FROM_SCAN = "isFromScanResult";
    // 闪屏的时间
    public static final String APP_FIRST_OPEN_TIME = "appFirstOpenTime";
    // 是否发送上传用户数据
    public static final String IS_SEND_USER_INFO = "is_send_user_info";
    // 语言发生变化
    public static final String LANGUAGE_CHANGE = "language change";
    // 之前的日期
    public static final String KEY_UPLOAD_TOKEN_DATE = "uploadTokenDate";
    // token令牌是否上传
    public static final String KEY_IS_UPLOAD_TOKEN = "isUploadToken";
    // token更新的时间限制
    public static final long TOKEN_UPDATE_LIMIT = 30 * 24 * 60 * 60 * 1000L;
    // 默认通知列表图标大小
    public static final int NOTE_DELETE_ICON_SIZE = 35;
    public static final int NOTE_MIN_WIDTH = 60;
    public static final int NOTE_MIN_HEIGHT = 40;
    // 设置字体大小
    public static final String SETTING_TEXT = "settingText";
    public static final int NOT_TEXT_SIZE = 14;
    // 用于设置首次进入文件也二分段加载的位置
    public static final String PDF_DATA_SHOW_INDEX = "pdf_data_show_index";
    public static final String FILE_LIST_SHOW_INDEX = "file_list_show_index";
    // 国家
    public static final String COUNTRY = "ES";
    public static final String COUNTRY_VN = "VN";
    // 语言选项卡
    public static final String LAN_JAPAN = "日本語";
    public static final String LAN_ITALY = "Italiano";
    public static final String LAN_VIETNAM = "Tiếng Việt";
    public static final String LAN_FRANCE = "Français";
    public static final String LAN_CHINA = "简体中文";
    public static final String LAN_GERMANY = "Deutsch";
    public static final String LAN_SPAIN = "Español";
    public static final String LAN_ENGLISH = "English";
    // 语言选项卡标记
    public static final String LANGUAGE_COUNTRY = "country";
    public static final String LANGUAGE_IS_SELECTED = "isSelected";
    public static final String LANGUAGE_NO_SELECTED = "0";
    public static final String LANGUAGE_SELECTED = "1";
    public static final String LANGUAGE_ES = "es";
    public static final String LANGUAGE_VI = "vi";
    // 标识，监听通知传递的数据
    public static final String TAG_NOTIFICATION = "tag.notification";
    // 获取设备号
    public static final String DEVICE_ID = "device_Id";
    public static final String STR_HOME = "home";
    public static final String STR_SCAN = "scan";
    /**
     * Empty JSON array text; NO_DATA_DB below is the same empty array inside the {"data":...}
     * envelope that getSendUserInfo produces.
     */
    public static final String NO_DATA = "[]";
    public static final String NO_DATA_DB = "{\"data\":[]}";
    public static final String STR_ANDROID = "Android";
    /**
     * Day-only pattern, so getCurrentTime and every usage record dated with it carry no time of
     * day; DATE_FORMAT_SECOND adds a 24-hour clock.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_FORMAT_SECOND = "yyyy-MM-dd HH:mm:ss";
    /**
     * Both time helpers format in this fixed offset, not the device zone, so every device produces
     * the same date for the same instant; for example, 20:00 UTC is already the next calendar day
     * here because 20 + 9 passes midnight.
     */
    private static final String TIME_ZONE = "GMT+9";
    /**
     * Punctuation pieces that getSendUserInfo joins into JSON text by hand.
     */
    private static final String QUOTE = "\"";
    private static final String RIGHT_BIG_BRACKET = "}";
    private static final String RIGHT_BRACKET = "]";
    private static final String LEFT_BRACKET = "[";
    private static final String LEFT_BIG_BRACKET = "{";
    private static final String COMMA = ",";
    private static final String COLON = ":";
    // 发送信息
    private static final String DATA_HEAD = "{\"data\":";
    /**
     * JSON_KEY and JSON_VALUE only name the two slots of each pair map inside getSendUserInfo and
     * never appear in its output.
     */
    private static final String JSON_KEY = "JSON_KEY";
    private static final String JSON_KEY_OS_NAME = "os_name";
    private static final String JSON_KEY_OS_VERSION = "os_version";
    private static final String JSON_KEY_MOBILE_TYPE = "mobile_type";
    private static final String STR_PHONE = "Mobile Phone";
    private static final String STR_TABLET = "Mobile Tablet";
    private static final String JSON_KEY_MOBILE_DEVICE = "mobile_device";
    private static final String JSON_KEY_UDSERIES = "udseries";
    private static final String JSON_KEY_OS_DATE = "date";
    private static final String JSON_KEY_OS_REGION = "region";
    private static final String JSON_VALUE = "JSON_VALUE";
    private static final String STR_SPACE = " ";
    private static final String STR_EMPTY = "";

    /**
     * 获取当前时间
     *
     * @return 当前时间
     */
    public static String getCurrentTime() {
        try {
            // A new formatter is built on every call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
            TimeZone tz = TimeZone.getTimeZone(TIME_ZONE);
            dateFormat.setTimeZone(tz);
            // DateFormat.format(Object) accepts the boxed Long of epoch milliseconds and formats
            // it as a date.
            return dateFormat.format(System.currentTimeMillis());
        } catch (NullPointerException e) {
            // On a NullPointerException the caller gets an empty string instead of an exception,
            // so a record or payload built from it can carry an empty date.
            return "";
        }
    }

    /**
     * 获取当前时间,精确到秒
     *
     * @return 当前时间
     */
    public static String getCurrentTimeToSecond() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_SECOND, Locale.getDefault());
            TimeZone tz = TimeZone.getTimeZone(TIME_ZONE);
            dateFormat.setTimeZone(tz);
            // Same steps as getCurrentTime, with hour, minute and second added to the pattern.
            return dateFormat.format(System.currentTimeMillis());
        } catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * 判断通知是否被打开
     *
     * @param context 上下文对象
     * @return 是否打开
     */
    public static boolean notificationPermissionIsOpened(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // Reflects whether the user has this app's notifications switched on, read through the
        // support-library compat wrapper.
        return manager.areNotificationsEnabled();
    }

    /**
     * 获取当前app的版本号
     *
     * @return app的版本号
     */
    public String getVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays empty when the package lookup throws NameNotFoundException, because the catch
        // block leaves it unchanged.
        String version = "";
        try {
            // Flags 0 requests no optional package data; only versionName is read from the result.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * 需要上传的数据
     *
     * @param context  上下文对象
     * @param udSeries 设备型号
     * @return json后的数据
     */
    public String getSendUserInfo(Context context, String udSeries) {
        // One map per pair in a list, so the list order fixes the order of fields in the output
        // text.
        List<Map<String, String>> items = new ArrayList<>();
        Map<String, String> item = new HashMap<>();
        item.put(JSON_KEY, JSON_KEY_OS_NAME);
        item.put(JSON_VALUE, STR_ANDROID);
        items.add(item);
        Map<String, String> item1 = new HashMap<>();
        item1.put(JSON_KEY, JSON_KEY_OS_VERSION);
        item1.put(JSON_VALUE, android.os.Build.VERSION.RELEASE);
        items.add(item1);
        Map<String, String> item2 = new HashMap<>();
        item2.put(JSON_KEY, JSON_KEY_MOBILE_TYPE);
        // LARGE and larger screen-size classes are reported as a tablet, and everything smaller as
        // a phone.
        item2.put(JSON_VALUE, isTabletDevice(context) ? STR_TABLET : STR_PHONE);
        items.add(item2);
        Map<String, String> item3 = new HashMap<>();
        item3.put(JSON_KEY, JSON_KEY_MOBILE_DEVICE);
        item3.put(JSON_VALUE, Build.BRAND + " " + Build.MODEL);
        items.add(item3);
        Map<String, String> item4 = new HashMap<>();
        item4.put(JSON_KEY, JSON_KEY_UDSERIES);
        // A null udSeries is appended by StringBuilder as the four letters null between quotes.
        item4.put(JSON_VALUE, udSeries);
        items.add(item4);
        Map<String, String> item5 = new HashMap<>();
        item5.put(JSON_KEY, JSON_KEY_OS_DATE);
        item5.put(JSON_VALUE, getCurrentTime());
        items.add(item5);
        Map<String, String> item6 = new HashMap<>();
        item6.put(JSON_KEY, JSON_KEY_OS_REGION);
        item6.put(JSON_VALUE, AppInfo.getOSRegion());
        items.add(item6);
        StringBuilder builder = new StringBuilder();
        // Opens the envelope, the array and the single object, giving {"data":[{ before the first
        // pair.
        builder.append(DATA_HEAD);
        builder.append(LEFT_BRACKET);
        builder.append(LEFT_BIG_BRACKET);
        String valueStr;
        for (int i = 0; i < items.size(); i++) {
            // A comma goes before every pair except the first, so seven pairs produce six commas.
            if (i != 0) {
                builder.append(COMMA);
            }
            builder.append(QUOTE).append(items.get(i).get(JSON_KEY)).append(QUOTE);
            builder.append(COLON);
            valueStr = items.get(i).get(JSON_VALUE);
            // Values are placed between quotes exactly as stored, so the result reads like
            // {"data":[{"os_name":"Android","os_version":"...",...,"region":"..."}]}.
            builder.append(QUOTE).append(valueStr).append(QUOTE);
        }
        // Closes the object, the array and the envelope in the reverse order of opening.
        builder.append(RIGHT_BIG_BRACKET);
        builder.append(RIGHT_BRACKET);
        builder.append(RIGHT_BIG_BRACKET);
        return builder.toString();
    }

    /**
     * 是否是平板
     *
     * @param context 上下文对象
     * @return 是否是平板
     */
    private boolean isTabletDevice(Context context) {
        // Masking screenLayout keeps only the size class, so SMALL and NORMAL fall below LARGE and
        // return false, while LARGE and XLARGE return true.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // html标签的解码方法，将网页上的尖括号(&lt;)双引号(&quot;)替换成标准的<>
    public static String replaceChars(String str) {
        // The replacement order matters: &amp; is decoded last, so "&amp;lt;" becomes "&lt;" and
        // not "<". This throws on a null input.
        return str.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("&amp;", "&");
    }
}
