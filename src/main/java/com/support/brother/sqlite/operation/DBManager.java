package com.support.brother.sqlite.operation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.support.brother.sqlite.DBHelper;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.LanguageInfo;
import com.support.brother.sqlite.analysis.infomation.ManualDataInfo;
import com.support.brother.sqlite.analysis.infomation.ManualFileInfo;
import com.support.brother.sqlite.analysis.infomation.ManualListInfo;
import com.support.brother.sqlite.analysis.infomation.NoteInfoObject;
import com.support.brother.sqlite.analysis.infomation.OpenFileInfo;
import com.support.brother.sqlite.analysis.infomation.PdfReadInfo;
import com.support.brother.sqlite.analysis.infomation.SearchRecordInfo;
import com.support.brother.sqlite.analysis.infomation.SearchResultInfo;
import com.support.brother.sqlite.analysis.infomation.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade over one SQLite handle. Public operations go through synchronized or unsynchronized
 * wrappers that first refresh the handle and then delegate to a per-table manager. The class owns
 * the helper and the handle, and closeDBConnect releases both.
 */
public class DBManager {

    private DBHelper mHelper;

    private SQLiteDatabase mDb;

    private DeviceDBManager mDeviceDBManager;

    private UserDBManager mUserDBManager;

    private ManualListDBManager mManualListDBManager;

    private ManualFileDBManager mManualFileDBManager;

    private ManualDataDBManager mManualDataDBManager;

    private SearchDBManager mSearchDBManager;

    private HotKeywordDBManager mHotKeywordDBManager;

    private OpenFileTimesDBManager mOpenFileTimesDBManager;

    private PdfReadTimesDBManager mPdfReadTimesDBManager;

    private SearchRecordDBManager mSearchRecordDBManager;

    private SearchPdfKeywordDBManager mSearchPdfKeywordDBManager;

    private LanguageDBManager mLanguageDBManager;

    private NoteInfoDBManager mNoteInfoDBManager;

    private static final String STR_EMP = "";

    /**
     * Shared threshold for the three history tables. Their delete methods compare the current row
     * count against it with a strict greater-than.
     */
    public static final int LIMIT_COUNT = 200;

    private static final String DATA_SRT = "{\"data\":\"[]\"}";

    private static final String STR_UTF8 = "UTF-8";

    // コンストラクタ

    public DBManager(Context context) {
        // On a new instance both fields are still null, so the first branch always runs here: a
        // helper is created and a writable handle is opened immediately.
        synchronized (this) {
            if (mHelper == null) {
                mHelper = new DBHelper(context);
                if (mDb == null) {
                    mDb = mHelper.getWritableDatabase();
                } else {
                    if (!mDb.isOpen()) {
                        mDb = mHelper.getWritableDatabase();
                    }
                }
            } else {
                mDb = mHelper.getWritableDatabase();
            }
        }
    }

    /**
     * データベースの接続を切断する
     */

    public synchronized void closeDBConnect() {
        if (mDb != null) {
            mDb.close();
        }
        if (mHelper != null) {
            mHelper.close();
        }
        // DeviceDBManager

        if (mDeviceDBManager != null) {
            mDeviceDBManager = null;
        }

        // UserDBManager

        if (mUserDBManager != null) {
            mUserDBManager = null;
        }

        // ManualListDBManager

        if (mManualListDBManager != null) {
            mManualListDBManager = null;
        }

        // ManualFileDBManager

        if (mManualFileDBManager != null) {
            mManualFileDBManager = null;
        }

        // ManualDataDBManager

        if (mManualDataDBManager != null) {
            mManualDataDBManager = null;
        }

        // SearchDBManager

        if (mSearchDBManager != null) {
            mSearchDBManager = null;
        }

        // HotKeywordDBManager

        if (mHotKeywordDBManager != null) {
            mHotKeywordDBManager = null;
        }

        // OpenFileTimesDBManager

        if (mOpenFileTimesDBManager != null) {
            mOpenFileTimesDBManager = null;
        }

        if (mPdfReadTimesDBManager != null) {
            mPdfReadTimesDBManager = null;
        }

        if (mSearchRecordDBManager != null) {
            mSearchRecordDBManager = null;
        }

        if (mSearchPdfKeywordDBManager != null) {
            mSearchPdfKeywordDBManager = null;
        }

        if (mLanguageDBManager != null) {
            mLanguageDBManager = null;
        }

        if (mNoteInfoDBManager != null) {
            mNoteInfoDBManager = null;
        }
    }

    /**
     * データベースチェック
     */

    private synchronized void initDatabase() {

        // With a null handle, neither the reopen nor the lock wait runs; the getter that follows
        // opens the handle instead.
        if (mDb != null) {
            // After closeDBConnect the handle is still non-null but closed; this is the only place
            // that reopens it, because the getters below only test for null.
            if (!mDb.isOpen()) {
                if (mHelper != null) {
                    mDb = mHelper.getWritableDatabase();
                }
            }
            // ロックされている場合は一定時間待ってから処理する
            while (mDb.isDbLockedByOtherThreads() || mDb.isDbLockedByCurrentThread()) {
                // 単位はミリ秒なので、1秒待ちたい場合は1000を設定する
                long startTime = System.currentTimeMillis();
                boolean isWait = true;
                while (isWait) {
                    long endTime = System.currentTimeMillis();
                    long diff = endTime - startTime;
                    if (diff < 10) {
                        continue;
                    }
                    isWait = false;
                }
            }
        }
    }

    /**
     * DeviceDBManagerのインスタンスを生成するメソッド
     */

    private synchronized DeviceDBManager getDeviceDB() {
        // Each getter builds a new manager bound to the current handle, so a handle reopened after
        // closeDBConnect is picked up on the next call. If both the handle and the helper are
        // null, the manager receives null.
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        // The field is overwritten on every call and only read back here, so each call works with
        // the manager created for it.
        mDeviceDBManager = new DeviceDBManager(mDb);
        return mDeviceDBManager;
    }

    /**
     * UserDBManagerのインスタンスを生成するメソッド
     */

    private synchronized UserDBManager getUserDB() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mUserDBManager = new UserDBManager(mDb);
        return mUserDBManager;
    }

    /**
     * ManualListDBManagerのインスタンスを生成するメソッド
     */

    private synchronized ManualListDBManager getManualListDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mManualListDBManager = new ManualListDBManager(mDb);
        return mManualListDBManager;
    }

    /**
     * ManualFileDBManagerのインスタンスを生成するメソッド
     */

    private synchronized ManualFileDBManager getManualFileDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mManualFileDBManager = new ManualFileDBManager(mDb);
        return mManualFileDBManager;
    }

    /**
     * ManualDataDBManagerのインスタンスを生成するメソッド
     */

    private synchronized ManualDataDBManager getManualDataDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mManualDataDBManager = new ManualDataDBManager(mDb);
        return mManualDataDBManager;
    }

    /**
     * SearchDBManagerのインスタンスを生成するメソッド
     */

    private synchronized SearchDBManager getSearchDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mSearchDBManager = new SearchDBManager(mDb);
        return mSearchDBManager;
    }

    /**
     * HotKeywordDBManagerのインスタンスを生成するメソッド
     */

    private synchronized HotKeywordDBManager getHotKeywordDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mHotKeywordDBManager = new HotKeywordDBManager(mDb);
        return mHotKeywordDBManager;
    }

    /**
     * OpenFileTimesDBManagerのインスタンスを生成するメソッド
     */

    private synchronized OpenFileTimesDBManager getOpenFileTimesDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mOpenFileTimesDBManager = new OpenFileTimesDBManager(mDb);
        return mOpenFileTimesDBManager;
    }

    /**
     * PdfReadTimesDBManagerのインスタンスを生成するメソッド
     */

    private synchronized PdfReadTimesDBManager getPdfReadTimesDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mPdfReadTimesDBManager = new PdfReadTimesDBManager(mDb);
        return mPdfReadTimesDBManager;
    }

    /**
     * SearchRecordDBManagerのインスタンスを生成するメソッド
     */

    private synchronized SearchRecordDBManager getSearchRecordDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mSearchRecordDBManager = new SearchRecordDBManager(mDb);
        return mSearchRecordDBManager;
    }

    /**
     * SearchPdfKeywordDBManagerのインスタンスを生成するメソッド
     */

    private synchronized SearchPdfKeywordDBManager getSearchPdfKeywordDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mSearchPdfKeywordDBManager = new SearchPdfKeywordDBManager(mDb);
        return mSearchPdfKeywordDBManager;
    }

    /**
     * LanguageDBManagerのインスタンスを生成するメソッド
     */

    private synchronized LanguageDBManager getLanguageDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mLanguageDBManager = new LanguageDBManager(mDb);
        return mLanguageDBManager;
    }

    /**
     * NoteInfoDBManagerのインスタンスを生成するメソッド
     */

    private synchronized NoteInfoDBManager getNoteInfoDBManager() {
        if (mDb == null) {
            if (mHelper != null) {
                mDb = mHelper.getWritableDatabase();
            }
        }
        mNoteInfoDBManager = new NoteInfoDBManager(mDb);
        return mNoteInfoDBManager;
    }

    // DeviceManagerのアクセスインターフェース

    /**
     * DeviceManager 所有デバイスをデータベースに書き込むインターフェース
     *
     * @param devices デバイス一覧
     * @param userId  ユーザＩＤ
     * @return デバイスの書き込みは成功かそうでないか
     */

    public synchronized boolean deviceWriteAll(ArrayList<DeviceInfo> devices, String userId) {
        // Every public operation calls initDatabase before the getter, so a closed handle is
        // reopened and any lock has been waited out before a manager is bound to it.
        initDatabase();
        return getDeviceDB().writeAllDevice(devices, userId);
    }

    /**
     * DeviceManager 所有デバイスをデータベースから削除するインターフェース
     *
     * @return boolean
     */

    public synchronized boolean deviceDeleteAll(String userId) {
        initDatabase();
        return getDeviceDB().deleteAllDevice(userId);
    }

    /**
     * 所有デバイスをデータベースから読み取るインターフェース
     *
     * @return devices
     */

    public synchronized String getDeviceInfoFromDB(String userId) {
        initDatabase();
        return getDeviceDB().readDevice(userId);
    }

    /**
     * Device Manager デバイス一覧からデバイスをデバイス選択画面で選択した
     * デバイスの情報を読み取得するインターフェース
     *
     * @param userId ユーザID
     * @return デバイス情報
     */

    private synchronized String deviceReadCurrent(String userId) {
        // Returns the raw JSON text from the device table. readCurrentSelectedDevice is the only
        // caller and parses it.
        initDatabase();
        return getDeviceDB().readCurrentDevice(userId);
    }

    /**
     * Device Manager Device選択画面で現在選択されているDeviceを返す
     *
     * @param userId ユーザＩＤ
     * @return 画面で選択されている現在のDevice
     */

    public synchronized DeviceInfo readCurrentSelectedDevice(String userId) {
        // The row comes back as JSON text and is reshaped into an array before parsing. Only the
        // first element is used.
        String deviceInfo = deviceReadCurrent(userId);
        try {
            String handledString = JsonUtil.getJsonArrayDataWithOtherType(deviceInfo);
            JSONArray rootArray = new JSONArray(handledString);
            // An empty array makes getJSONObject(0) throw JSONException, which this method turns
            // into a null result, the same as a parse failure.
            JSONObject object = rootArray.getJSONObject(0);
            DeviceInfo deviceInfoObject = JsonUtil.getDeviceInfo(object);
            return deviceInfoObject;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Device Manager Device一覧でDevice選択画面から現在Deviceの設定変更
     * に対応するメソッド
     *
     * @param userId   ユーザＩＤ
     * @param deviceId デバイスＩＤ
     * @return 現在Deviceの設定は成功かそうでないか
     */

    public synchronized boolean deviceUpdateCurrent(String userId, String deviceId) {
        initDatabase();
        return getDeviceDB().updateCurrentDevice(userId, deviceId);
    }

    /**
     * Device Manager データベースに登録したデバイスを現在のデバイスであるかを判断し、
     * 現在Deviceであればその設定を解除するメソッド
     *
     * @param userId ユーザＩＤ
     * @return 現在Deviceを設定の解除が成功かそうでないか
     */

    public synchronized boolean clearCurrentDevice(String userId) {
        initDatabase();
        return getDeviceDB().clearCurrentDevice(userId);
    }

    /**
     * Device Manager デバイス名からデバイス情報を取得するインターフェース
     *
     * @param deviceTypeName デバイス名
     * @param userId         ユーザＩＤ
     * @return デバイス名からデバイス情報を取得
     */

    public synchronized String deviceReadInfoByModelName(String deviceTypeName,
                                                         String userId) {
        initDatabase();
        return getDeviceDB().readDeviceInfoByModelName(deviceTypeName,
            userId);
    }

    // UserManagerのアクセスインターフェース

    /**
     * User Manager ユーザ情報を取得するインターフェース
     *
     * @param info ユーザ情報
     * @return ユーザ情報を取得が成功かそうでないか
     */

    public boolean userWriteUserInfo(UserInfo info) {
        // Unlike the device methods, the user, manual, search and history wrappers are not
        // synchronized themselves. Only the initDatabase and getter steps they call take this
        // object's lock, and the delegated database work runs outside it.
        initDatabase();
        return getUserDB().writeUser(info);
    }

    /**
     * User Manager アプリ起動パスワードを変更するメソッド
     *
     * @param lockState アプリ起動パスワード
     * @return アプリ起動パスワードを変更は成功かそうでないか
     */

    public boolean userUpdateLockPassword(String lockState) {
        initDatabase();
        return getUserDB().updateLockPassword(lockState);
    }

    /**
     * User Manager ユーザ情報を削除するメソッド
     *
     * @param userId ユーザＩＤ
     * @return ユーザ情報を削除は成功かそうでないか
     */

    public boolean userDeleteUserById(String userId) {
        initDatabase();
        return getUserDB().deleteUserById(userId);
    }

    /**
     * User Manager ユーザ情報テーブルを削除するメソッド
     *
     * @return ユーザ情報テーブルを削除は成功かそうでないか
     */

    public boolean userDropTable() {
        initDatabase();
        return getUserDB().dropUserTable();
    }

    /**
     * User Manager データベースのユーザ情報から現在のユーザ情報を取得するメソッド
     *
     * @return データベースのユーザ情報から現在のユーザ情報
     */

    public UserInfo userReadCurrentUserInfo() {
        initDatabase();
        return getUserDB().readCurrentUserInfo();
    }

    /**
     * User Manager ユーザ情報に従って現在のユーザＩＤを設定に対応するメソッド
     *
     * @param userId ユーザＩＤ
     * @return 現在のユーザＩＤの設定は成功かそうでないか
     */

    public boolean userUpdateCurrent(String userId) {
        initDatabase();
        return getUserDB().updateCurrentUser(userId);
    }

    /**
     * User Manager データベースのユーザ情報から現在のユーザパスワード取得
     * を設定に対応するメソッド
     *
     * @return ユーザパスワードを取得は成功かそうでないか
     */

    public String userReadCurrentUserLock() {
        initDatabase();
        String encodeLock = getUserDB().getCurrentUserLock();
        try {
            // The stored value is expected to carry one wrapping character at each end, for
            // example a quoted string, and only the inner text is Base64-decoded. A value shorter
            // than two characters makes substring throw, and the stored text is returned
            // unchanged.
            byte[] encodeData = encodeLock.substring(1, encodeLock.length() - 1).getBytes();
            // Base64.DEFAULT accepts the standard alphabet with padding, and line breaks are
            // allowed in the input.
            byte[] decodeBytes = Base64.decode(encodeData, Base64.DEFAULT);
            //conver into UTF8
            return new String(decodeBytes, STR_UTF8);
        } catch (IndexOutOfBoundsException e) {
            // Falling back to the raw stored value means callers receive either decoded text or
            // the undecoded original, never an exception from the length check.
            return encodeLock;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the platform, so this branch only satisfies the checked
            // exception.
            return encodeLock;
        }
    }

    /**
     * User Manager
     *
     * @return 現在のユーザ情報を取得するメソッド
     */

    public UserInfo userReadCurrentUnlockedUserInfo() {
        initDatabase();
        return getUserDB().readCurrentUnlockedUserInfo();
    }

    /**
     * User Manager 現在のユーザパスワードの設定に対応するメソッド
     *
     * @param lockstate パスワード
     * @return 現在のユーザパスワードの設定は成功かそうでないか
     */

    public boolean userUpdateCurrentUserLockedState(String lockstate) {
        initDatabase();
        return getUserDB().updateCurrentUserLockedState(lockstate);
    }

    /**
     * User Manager 現在のユーザ情報をログアウトするメソッド
     *
     * @return 現在のユーザをログアウトは成功かそうでないか
     */

    public boolean userCurrentLogout() {
        initDatabase();
        return getUserDB().currentUserLogout();
    }

    // ManualListManagerのアクセスインターフェース

    /**
     * Manual List Manager マニュアル一覧情報の読み取り・更新に対応するインターフェース
     *
     * @param manualListInfo マニュアル一覧情報
     * @param modelName      モデル名
     * @param localeName     言語名
     * @param userId         ユーザＩＤ
     * @return マニュアル一覧情報の読み取り・更新は成功かそうでないか
     */

    public boolean manualListWriteInfo(ArrayList<ManualListInfo> manualListInfo,
                                       String modelName, String localeName, String userId) {
        initDatabase();
        return getManualListDBManager().insertManualList(manualListInfo, modelName,
            localeName, userId);
    }

    /**
     * Manual List Manager データベースからマニュアル一覧情報を読み込む
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param userId     ユーザＩＤ
     * @return データベースからマニュアル一覧情報
     */

    public String manualListReadList(String modelName, String localeName,
                                     String userId) {
        initDatabase();
        return getManualListDBManager().readManualList(modelName, localeName,
            userId);
    }

    /**
     * Manual List Manager マニュアル一覧情報の読み取り・更新に対応するインターフェース
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param userId     ユーザＩＤ
     * @return マニュアル一覧情報の読み取り・更新は成功かそうでないか
     */

    public Map<String, String> manualListReadUpdateTimeList(String modelName,
                                                                          String localeName, String userId) {
        initDatabase();
        return getManualListDBManager().readManualUpdateTimeList(modelName,
            localeName, userId);
    }

    /**
     * Manual List Manager マニュアル一覧情報の読み取り・更新に対応するインターフェース
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param userId     ユーザＩＤ
     * @return マニュアル一覧情報の読み取り・更新は成功かそうでないか
     */

    public Map<String, String> manualListReadShowStarList(String modelName,
                                                                        String localeName, String userId) {
        initDatabase();
        return getManualListDBManager().readManualShowStarList(modelName,
            localeName, userId);
    }

    /**
     * Manual List Manager 一冊のマニュアルに対してスタート状況の変更に
     * 対応するインターフェース
     *
     * @param modelName    モデル名
     * @param localeName   言語名
     * @param userId       ユーザＩＤ
     * @param manualListId マニュアル一覧のＩＤ
     * @return スタータ状況の設定は成功かそうでないか
     */

    public boolean manualListUpdateStar(String modelName, String localeName,
                                        String userId, String manualListId) {
        initDatabase();
        return getManualListDBManager().updateManualStarFlag(modelName,
            localeName, userId, manualListId);
    }

    /**
     * Manual List Manager マニュアルのファイルリストの更新時間をアップデートするメソッド
     *
     * @param modelName      モデル名
     * @param localeName     言語名
     * @param userId         ユーザＩＤ
     * @param manualId       マニュアルＩＤ
     * @param manualListInfo マニュアル一覧情報
     * @return マニュアルのファイルリストの更新時間の設定は成功かそうでないか
     */

    public boolean updateManualUpdateTimeById(String modelName, String localeName,
                                              String userId, String manualId, String manualListInfo) {
        initDatabase();
        return getManualListDBManager().updateManualUpdateTimeById(modelName, localeName,
            userId, manualId, manualListInfo);
    }

    /**
     * Manual List Manager データベースのマニュアル一覧情報から一気にマニュアルの状態を変更インターフェース
     *
     * @param updateList マニュアル一覧情報
     * @param deleteList マニュアル一覧情報
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param userId     ユーザＩＤ
     * @return データベースのマニュアル一覧情報から一気にマニュアルの
     * 状態を変更は成功かそうでないか
     */

    public boolean manualListUpdateALLStar(Map<String, String> updateList,
                                           ArrayList<String> deleteList, String modelName, String localeName,
                                           String userId) {
        initDatabase();
        return getManualListDBManager().updateManualAllStarFlag(updateList,
            deleteList, modelName, localeName, userId);
    }

    /**
     * Manual List Manager マニュアル一覧情報削除インターフェース
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param userId     ユーザＩＤ
     * @return マニュアル一覧情報削除は成功かそうでないか
     */

    public boolean manualListDeleteAll(String modelName, String localeName,
                                       String userId) {
        initDatabase();
        return getManualListDBManager().deleteAllContent(modelName, localeName,
            userId);
    }

    // ManualFileManagerのアクセスインターフェース

    /**
     * Manual File Manager データベースのマニュアルのファイル一覧情報の
     * 読み取り・更新インターフェース
     *
     * @param manualFileInfo マニュアルのファイル一覧情報
     * @param modelName      モデル名
     * @param localeName     言語名
     * @param manualId       マニュアルＩＤ
     * @param userId         ユーザＩＤ
     * @return マニュアルのファイル一覧情報の読み取り・更新は成功かそうでないか
     */

    public boolean manualFileWrite(ArrayList<ManualFileInfo> manualFileInfo,
                                   String modelName, String localeName, String manualId, String userId) {
        initDatabase();
        return getManualFileDBManager().insertManualFile(manualFileInfo,
            modelName, localeName, manualId, userId);
    }

    /**
     * Manual File Manager データベースのマニュアルのファイル一覧情報の読み取りインターフェース
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param manualId   マニュアルＩＤ
     * @param userId     ユーザＩＤ
     * @return マニュアルのファイル一覧情報の読み取りは成功かそうでないか
     */

    public String manualFileReadData(String modelName, String localeName,
                                     String manualId, String userId) {
        initDatabase();
        return getManualFileDBManager()
            .readManualFile(modelName, localeName, manualId, userId);
    }

    /**
     * Manual File Manager データベースのマニュアルのファイル一覧情報のデリートインターフェース
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param manualId   マニュアルＩＤ
     * @param userId     ユーザＩＤ
     * @return マニュアルのファイル一覧情報のデリートが成功かそうでないか
     */

    public boolean manualFileDeleteAll(String modelName, String localeName,
                                       String manualId, String userId) {
        initDatabase();
        return getManualFileDBManager().deleteAll(modelName, localeName,
            manualId, userId);
    }

    /**
     * Manual File Manager データベースのマニュアルのファイル一覧情報の
     * カウント取得インターフェース
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param manualId   マニュアルＩＤ
     * @param userId     ユーザＩＤ
     * @return カウント取得は成功かそうでないか
     */

    public int manualFileReadTableCount(String modelName,
                                        String localeName, String manualId, String userId) {
        initDatabase();
        return getManualFileDBManager().readTableCount(modelName,
            localeName, manualId, userId);
    }

    /**
     * Manual File Manager データベースのマニュアルのファイルの更新時間
     * 読み取りインターフェース
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param manualId   マニュアルＩＤ
     * @param userId     ユーザＩＤ
     * @param fileName   ファイル名
     * @return マニュアルのファイルの更新時間読み取りは成功かそうでないか
     */

    public String manualFileReadFileUpdateTime(String modelName,
                                               String localeName, String manualId, String userId, String fileName) {
        initDatabase();
        return getManualFileDBManager().readFileUpdateTime(
            modelName, localeName, manualId, userId, fileName);
    }

    /**
     * DBManual File Manager データベースのマニュアルの全てファイル
     * 一覧情報の読み取りインターフェース
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param manualId   マニュアルＩＤ
     * @param userId     ユーザＩＤ
     * @return 全てマニュアルファイル一覧情報の読み取りは成功かそうでないか
     */

    public Map<String, String> manualFileReadFileUpdateTimeAll(
            String modelName, String localeName, String manualId, String userId) {
        initDatabase();
        return getManualFileDBManager().readFileUpdateTimeAll(
            modelName, localeName, manualId, userId);
    }

    // ManualDataManagerのアクセスインターフェース

    /**
     * Manual Data Manager マニュアル情報の読み取り・更新インターフェース
     *
     * @param manualDataInfo マニュアル情報
     * @param modelName      モデル名
     * @param localeName     言語名
     * @param manualId       マニュアルＩＤ
     * @param userId         ユーザＩＤ
     * @return マニュアル情報の読み取り・更新は成功かそうでないか
     */

    public boolean manualDataWrite(ArrayList<ManualDataInfo> manualDataInfo,
                                   String modelName, String localeName, String manualId, String userId) {
        initDatabase();
        return getManualDataDBManager().insertManualData(manualDataInfo,
            modelName, localeName, manualId, userId);
    }

    /**
     * Manual Data Manager マニュアル情報の読み取りインターフェース
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param manualId   マニュアルＩＤ
     * @param userId     ユーザＩＤ
     * @return マニュアル情報の読み取りは成功かそうでないか
     */

    public String manualDataReadData(String modelName, String localeName,
                                     String manualId, String userId) {
        initDatabase();
        return getManualDataDBManager()
            .readManualData(modelName, localeName, manualId, userId);
    }

    /**
     * Manual Data Manager マニュアル情報のデリートインターフェース
     *
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param manualId   マニュアルＩＤ
     * @param userId     ユーザＩＤ
     * @return マニュアル情報のデリートが成功かそうでないか
     */

    public boolean manualDataDeleteAll(String modelName, String localeName,
                                       String manualId, String userId) {
        initDatabase();
        return getManualDataDBManager().deleteAll(modelName, localeName,
            manualId, userId);
    }

    // SearchManagerのアクセスインターフェース

    /**
     * Search Manager Searchにより検索されたマニュアルセクションの検索対象の読み取りインターフェース
     *
     * @param keyWord    検索単語
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param userId     ユーザＩＤ
     * @param manualId   マニュアルＩＤ
     * @return 検索単語から検索対象の読み取りが成功かそうでないか
     */

    public String searchResultByKeyword(String keyWord, String modelName,
                                        String localeName, String userId, String manualId) {
        initDatabase();
        return getSearchDBManager().readSearchResultByKeywordAndId(keyWord,
            modelName, localeName, userId, manualId);
    }

    /**
     * Search Manager Search画面にあて、検索状況を読み取りインターフェース
     *
     * @param keyWord    検索単語
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param userId     ユーザＩＤ
     * @return Search画面にあて、検索状況を読み取りは成功かそうでないか
     */

    public String searchAllResultByKeyword(String keyWord, String modelName,
                                           String localeName, String userId) {
        initDatabase();
        return getSearchDBManager().readSearchResultByKeyword(keyWord,
            modelName, localeName, userId);
    }

    /**
     * Search Manager Searchで検索した検索内容保存インターフェース
     *
     * @param info       SearchResult情報
     * @param keyWord    検索単語
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param userId     ユーザＩＤ
     * @return Searchで検索した検索内容保存は成功かそうでないか
     */

    public boolean writeSearchResult(ArrayList<SearchResultInfo> info,
                                     String keyWord, String modelName, String localeName, String userId) {
        initDatabase();
        return getSearchDBManager().writeSearchResult(info, keyWord, modelName,
            localeName, userId);
    }

    /**
     * Search Manager Searchで検索した検索内容削除インターフェース
     *
     * @param modelName      モデル名
     * @param localeName     言語名
     * @param userId         ユーザＩＤ
     * @return Searchで検索した検索内容削除は成功かそうでないか
     */

    public boolean deleteAllSearchResult(String modelName, String localeName, String userId) {
        initDatabase();
        return getSearchDBManager().deleteAllSearchResult(modelName, localeName, userId);
    }

    // HotKeywordManagerのアクセスインターフェース

    /**
     * Search Manager HOTワードを登録するデータベースメソッド
     *
     * @param hotKeyword HOTワード
     * @param modelName  モデル名
     * @param localeName 言語名
     * @param userId     ユーザＩＤ
     * @return HOTワードをデータベースへの登録は成功かそうでないか
     */

    public boolean writeHotKeyword(String hotKeyword, String modelName,
                                   String localeName, String userId) {
        initDatabase();
        return getHotKeywordDBManager().insertHotKeywordInfo(hotKeyword,
            modelName, localeName, userId);
    }

    /**
     * Search Manager Search画面のsettingボタンクリック後、
     * アプリの設定画面への処理後、deleteボタンクリック
     * HOTワードデータベースを削除するメソッド
     *
     * @param modelName          モデル名
     * @param localeName         言語名
     * @param userId             ユーザＩＤ
     * @return Search画面のsettingボタンクリック後HOTワードデータ
     * ベースを削除は成功かそうでないか
     */

    public boolean hotKeywordDeleteAll(String modelName, String localeName, String userId) {
        initDatabase();
        return getHotKeywordDBManager().deleteAllHotKeyword(modelName, localeName, userId);
    }

    /**
     * Search Manager データベースのHOTワードを読み取るメソッド
     *
     * @param modelName          モデル名
     * @param localeName         言語名
     * @param userId             ユーザＩＤ
     * @return データベースのHOTワードを読み取りは成功かそうでないか
     */

    public String readHotKeyword(String modelName, String localeName, String userId) {
        initDatabase();
        return getHotKeywordDBManager().readHotKeyword(modelName, localeName, userId);
    }

    /**
     * マニュアルのファイルを開く動作を履歴として登録する
     *
     * @param fileInfo マニュアルのファイルを開く動作を履歴情報
     * @return 管理できるファイルは成功かそうでないか
     */

    public boolean insertOpenFileTimes(OpenFileInfo fileInfo) {
        initDatabase();
        return getOpenFileTimesDBManager().insertOpenFileTimes(fileInfo);
    }

    /**
     * マニュアルのファイルを開く動作の履歴データベースから読み取る
     *
     * @return データベースからマニュアルのファイルを開く動作の履歴
     */

    public String readOpenFileTimes() {
        initDatabase();
        return getOpenFileTimesDBManager().readOpenFileTimes();
    }

    /**
     * 200個以上のファイルを開く動作の履歴を削除する
     *
     * @return ファイルを開く動作の履歴200個以上削除は成功かそうでないか
     */

    public boolean deleteOpenFileTimes() {
        initDatabase();
        // Above LIMIT_COUNT (200) entries only the manager's partial delete runs; at 200 or fewer,
        // including exactly 200, every history row is removed.
        if (getOpenFileTimesDBManager().getOpenFileCount() > LIMIT_COUNT) {
            return getOpenFileTimesDBManager().deleteOpenFileTimes();
        } else {
            // Uses the manager's full delete, so below the threshold the table is left empty
            // rather than trimmed.
            return getOpenFileTimesDBManager().deleteAll();
        }
    }

    /**
     * マニュアルのページを開く動作を履歴として登録する
     *
     * @param fileInfo マニュアルのページを開く動作を履歴情報
     * @return 管理できるページは成功かそうでないか
     */

    public boolean insertPdfReadTimes(PdfReadInfo fileInfo) {
        initDatabase();
        return getPdfReadTimesDBManager().insertPdfReadTimes(fileInfo);
    }

    /**
     * マニュアルのページを開く動作の履歴データベースから読み取る
     *
     * @return データベースからマニュアルのページを開く動作の履歴
     */

    public String readPdfReadTimes() {
        initDatabase();
        return getPdfReadTimesDBManager().readPdfReadTimes();
    }

    /**
     * 200個以上のページを開く動作の履歴を削除する
     *
     * @return ページを開く動作の履歴200個以上削除は成功かそうでないか
     */

    public boolean deletePdfReadTimes() {
        initDatabase();
        // Same threshold rule as the open-file history: more than 200 rows triggers the partial
        // delete, otherwise the whole table is cleared.
        if (getPdfReadTimesDBManager().getPdfReadCount() > LIMIT_COUNT) {
            return getPdfReadTimesDBManager().deletePdfReadTimes();
        } else {
            return getPdfReadTimesDBManager().deleteAll();
        }
    }

    /**
     * マニュアルを検索する動作を履歴として登録する
     *
     * @param fileInfo マニュアルを検索する動作の履歴情報
     * @return 管理できるマニュアルは成功かそうでないか
     */

    public boolean writewSearchRecord(SearchRecordInfo fileInfo) {
        initDatabase();
        return getSearchRecordDBManager().writeSearchRecord(fileInfo);
    }

    /**
     * マニュアルを検索する動作の履歴データベースから読み取る
     *
     * @return データベースからマニュアルのを読み取る
     */

    public String readSearchRecord() {
        initDatabase();
        return getSearchRecordDBManager().readSearchRecord();
    }

    /**
     * 200個以上のマニュアルを検索する動作の履歴を削除する
     *
     * @return マニュアルを検索する動作の履歴200個以上を削除は成功かそうでないか
     */

    public boolean deleteSearchRecord() {
        initDatabase();
        // Same threshold rule as the other histories: a count of 201 takes the partial delete,
        // while 200 or fewer clears every search record.
        if (getSearchRecordDBManager().getRecordCount() > LIMIT_COUNT) {
            return getSearchRecordDBManager().deleteSearchRecord();
        } else {
            return getSearchRecordDBManager().deleteAllSearchRecord();
        }
    }

    /**
     * データベースを生成し、初期化する
     *
     * @param languageInfos 言語情報
     * @return データベースを生成、初期化は成功かそうでないか
     */

    public boolean writeLanguageData(ArrayList<LanguageInfo> languageInfos) {
        initDatabase();
        return getLanguageDBManager().writeLanguageData(languageInfos);
    }

    /**
     * データベースの言語を変更する
     *
     * @param languageCode 言語コード
     * @return データベースの言語を変更は成功かそうでないか
     */

    public boolean updateCurrentLanguage(String languageCode) {
        initDatabase();
        return getLanguageDBManager().updateCurrentLanguage(languageCode);
    }

    /**
     * 現在選択されているアプリ言語を読み取る
     *
     * @return 現在選択されているアプリ言語を読み取りは成功かそうでないか
     */

    public String readCurrentLanguage() {
        initDatabase();
        return getLanguageDBManager().readCurrentLanguage();
    }

    /**
     * 対応されているアプリ言語を全て読み取る
     *
     * @return 対応されているアプリ言語を全て読み取りは成功かそうでないか
     */

    public ArrayList<LanguageInfo> readAllLanguage() {
        initDatabase();
        return getLanguageDBManager().readAllLanguage();
    }

    /**
     * データベースにノート情報を保存する
     *
     * @param noteInfoList ノートのリスト
     * @param modelName 選択されるモデル
     * @param languageCode 言語コード
     * @param userId ユーザＩＤ
     * @return データベースにノート情報を保存は成功かそうでないか
     */

    public boolean insertNoteInfoData(ArrayList<NoteInfoObject> noteInfoList, String modelName, String languageCode, String userId) {
        initDatabase();
        return getNoteInfoDBManager().insertNoteInfoData(noteInfoList, modelName, languageCode, userId);
    }

    /**
     * データベースから全てのノート情報を取得する
     *
     * @param manualId マニュアルＩＤ
     * @param modelName 選択されるモデル
     * @param languageCode 言語コード
     * @param userId ユーザＩＤ
     * @param pdfNo PDFの番号
     * @return データベースからを全てのノート情報を取得は成功かそうでないか
     */

    public ArrayList<NoteInfoObject> readNoteInfoObjectList(String manualId, String modelName, String languageCode, String userId, int pdfNo) {
        initDatabase();
        return getNoteInfoDBManager().readNoteInfoObjectList(manualId, modelName, languageCode, userId, pdfNo);
    }

    /**
     * データベースからノート情報を削除する
     *
     * @param modelName 選択されるモデル
     * @param languageCode 言語コード
     * @param userId ユーザＩＤ
     * @param noteId ノートのＩＤ
     * @return データベースからノート情報をを削除は成功かそうでないか
     */

    public boolean deleteNoteInfoById(String modelName, String languageCode, String userId, int noteId) {
        initDatabase();
        return getNoteInfoDBManager().deleteNoteInfoById(modelName, languageCode, userId, noteId);
    }

    /**
     * データベースのノート情報を更新する
     *
     * @param noteInfoObject ノート情報
     * @param modelName 選択されるモデル名
     * @param languageCode 言語コード
     * @param userId ユーザＩＤ
     * @return データベースのノート情報更更新は成功かそうでないか
     */

    public boolean updateNoteInfoById(NoteInfoObject noteInfoObject, String modelName, String languageCode, String userId) {
        initDatabase();
        return getNoteInfoDBManager().updateNoteInfoById(noteInfoObject, modelName, languageCode, userId);
    }

    /**
     * ノート付きのページ番号の一覧を取得する
     *
     * @param modelName 選択されるモデル名
     * @param languageCode 言語コード
     * @param userId ユーザＩＤ
     * @param manualId マニュアルＩＤ
     * @return データベースからユーザーがノート付きのマニュアルNO．の集合の取得は成功かそうでないか
     */

    public ArrayList<Integer> getHasNotePageList(String modelName, String languageCode, String userId, String manualId) {
        initDatabase();
        return getNoteInfoDBManager().getHasNotePageList(modelName, languageCode, userId, manualId);
    }

    /**
     * HDにダウンロードしたファイルの保存ファイル名を取得する
     *
     * @param modelName モデル名
     * @param languageCode 言語コード
     * @param userId ユーザＩＤ
     * @param manualId マニュアルＩＤ
     * @param pdfId PDFのＩＤ
     * @return HDにダウンロードしたファイルの保存ファイル名を取得は成功かそうでないか
     */

    public String getFileMemoAble(String modelName, String languageCode, String userId, String manualId, String pdfId) {
        initDatabase();
        // Reads through the manual-file manager even though it is grouped with the note methods,
        // so the data comes from the manual-file table.
        return getManualFileDBManager().getFileMemoAble(modelName, languageCode, userId, manualId, pdfId);
    }

    /**
     * PDFselect画面から、資料に従ってマニュアルのサイズを取得する
     *
     * @param modelName モデル名
     * @param languageCode 言語コード
     * @param userId ユーザＩＤ
     * @param manualId マニュアルＩＤ
     * @param pdfId PDFのＩＤ
     * @return PDFselect画面から、資料に従ってマニュアルサイズを取得は成功かそうでないか
     */

    public String getFileSizeById(String modelName, String languageCode, String userId, String manualId, String pdfId) {
        initDatabase();
        return getManualFileDBManager().getFileSizeById(modelName, languageCode, userId, manualId, pdfId);
    }
}
