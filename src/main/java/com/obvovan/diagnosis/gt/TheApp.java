/*
 * Application subclass that records its instance in a static field for getInstance. It offers a
 * static one-second guard against repeated clicks, and builds storage and cache directory paths
 * that fall back to internal storage. It also reads the app's version name from PackageManager.
 * EULA agreement and the analytics flag live in one private SharedPreferences file. The EULA
 * counts as agreed only when the stored version equals EULA_VERSION, which setEulaAgreed writes.
 */
package com.obvovan.diagnosis.gt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obvovan.diagnosis.gt.dev.util.PreferencesUtil;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;

import java.io.File;

public class TheApp extends Application {

  /**
   * 多重クリックかどうか判定する識別1
   */
  private static long lastClick = System.currentTimeMillis();

  /**
   * Assigned by the constructor, so it holds the instance the framework created once the app has
   * started.
   */
  private static TheApp myApplication;



  /**
   * Strings for shared preferences
   */
  public static final String STR_APP_NAME = "xdb";
  public static final String STR_VERSION_NAME = "appVer";


  /**
   * Fallback returned by getVersionName when no PackageInfo can be read.
   */
  private static final String STR_DEFAULT_VERSION = "";


  public static final String GOOGLE_LINK_ENG = "<http://www.google.com/analytics/learn/privacy" +
          ".html>";

  public static final String GOOGLE_LINK_JPN = "<http://www.google.co" +
          ".jp/intl/ja/analytics/privacyoverview.html>";

  /**
   * Shared prefs tag
   */
  private static final String SHARED_PREFS_EULA = "shared_prefs_eula";

  /**
   * Eula shared preferences key values
   */
  private static enum PrefsKey {
    /**
     * Keys are stored via name(), so renaming a constant changes the stored key and leaves older
     * values unread.
     */
    showEULA, EULAVersion, EnableAnalytics
  }

  /**
   * A missing key reads as EULA_DEFAULT_VERSION (1). For example, a fresh install reads 1, which
   * is not 3, so it reports not agreed.
   */
  private static final int EULA_VERSION = 3;

  private static final int EULA_DEFAULT_VERSION = 1;

  /**
   * Evaluates to "TheApp".
   */
  private static final String TAG = "" + TheApp.class.getSimpleName();


  /**
   * 生成されたインスタンスをシングルトンとして保持する
   */
  public TheApp() {
    myApplication = this;
  }

  /**
   * シングルトン対象のクラスオブジェクトを返す
   *
   * @return TheApp シングルトン対象のクラスオブジェクト
   */
  public static synchronized TheApp getInstance() {
    // The framework-created instance is normally already stored. The fallback constructs one,
    // whose constructor also assigns the field.
    if (null == myApplication) {
      myApplication = new TheApp();
    }
    return myApplication;
  }

  /**
   * 多重クリックイベントを防ぐ
   *
   * @return boolean
   */
  public static boolean isMultipleClicked() {

    // Example: lastClick 5000 ms, call at 5800 gives 800, true, and lastClick stays 5000. A call
    // at 6001 gives 1001, false, and lastClick becomes 6001. Rejected clicks never extend the
    // window, and lastClick starts at class load.
    if (System.currentTimeMillis() - lastClick <= 1000) {
      return true;
    }

    lastClick = System.currentTimeMillis();
    return false;
  }


  /**
   * get Database Update status
   *
   */
  public boolean getDBStatus(Context ctx){
    // The key is the country value followed by "dbUpdate", so each country keeps its own flag.
    String country = AppInfo.getCountry();
    return PreferencesUtil.getContentBoolean(ctx, country + "dbUpdate");
  }

  /**
   * ストレージデイレクトリのパス
   *
   */
  public String getRootFilesDir() {
    // getExternalFilesDir returns null when external storage is unavailable. The fallback uses a
    // "files" folder under the internal files dir, and both branches end with a separator.
    File rootDir = getBaseContext().getExternalFilesDir(null);
    if (rootDir != null) {
      return rootDir.getAbsolutePath() + File.separator;
    } else {
      return getBaseContext().getFilesDir().getAbsolutePath() + File.separator + "files" + File
              .separator;
    }
  }

  /**
   * キャッシュデイレクトリのパス
   *
   */
  public String getRootCachesDir() {
    // The fallback is a "caches" folder under the internal files dir, not the cache dir, and it
    // ends with a separator.
    File rootDir = getBaseContext().getExternalCacheDir();
    if (rootDir != null) {
      return rootDir.getAbsolutePath() + File.separator;
    } else {
      return getBaseContext().getFilesDir().getAbsolutePath() + File.separator + "caches" +
              File.separator;
    }
  }

  /**
   * get Application Version
   */
  public static String getVersionName(Context context) {
    PackageInfo packageInfo = getPackageInfo(context);
    return (packageInfo != null) ? packageInfo.versionName : STR_DEFAULT_VERSION;
  }

  /**
   * Returns package information for the current app.
   *
   */
  private static PackageInfo getPackageInfo(Context context) {
    PackageInfo packageInfo = null;
    try {
      // Any exception, such as a missing package, is printed and leaves packageInfo null.
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return packageInfo;
  }

  /**
   * 利用規約が表示済みかどうか判断
   *
   * @return TRUE 表示済み
   *         FALSE 未表示
   */
  public boolean isEulaAgreed() {
    final SharedPreferences sharedPrefs =
            getSharedPreferences(SHARED_PREFS_EULA, Context.MODE_PRIVATE);
    boolean isEulaAgreed = true;
    // If the preferences object is null, the version stays EULA_VERSION and the result is agreed.
    int eulaversion = EULA_VERSION;
    if (sharedPrefs != null) {
      eulaversion = sharedPrefs.getInt(PrefsKey.EULAVersion.name(), EULA_DEFAULT_VERSION);
    }
    // Only an exact match counts. A stored 2 from an older agreement reports not agreed.
    if (eulaversion == EULA_VERSION) {
      isEulaAgreed = true;
    } else {
      isEulaAgreed = false;
    }
    return isEulaAgreed;
  }

  /**
   * イベントを送信するかどうか
   *
   * @param isAnalytics イベントを送信するかどうか
   */
  public synchronized void setEnableAnalytics(boolean isAnalytics) {
    final SharedPreferences sharedPrefs =
            getSharedPreferences(SHARED_PREFS_EULA, Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
      final SharedPreferences.Editor editor = sharedPrefs.edit();
      if (editor != null) {
        // commit writes synchronously, in the same file as the EULA keys.
        editor.putBoolean(PrefsKey.EnableAnalytics.name(), isAnalytics);
        editor.commit();
      }
    }
  }

  /**
   * 利用規約を表示済みかどうか
   *
   * @param isHideEula TRUE 未表示
   *                   FALSE 表示済み
   */
  public synchronized void setEulaAgreed(boolean isHideEula) {
    final SharedPreferences sharedPrefs =
            getSharedPreferences(SHARED_PREFS_EULA, Context.MODE_PRIVATE);
    if (sharedPrefs != null) {
      final SharedPreferences.Editor editor = sharedPrefs.edit();
      if (editor != null) {
        // isEulaAgreed reads only EULAVersion, so saving EULA_VERSION marks the EULA agreed
        // whatever boolean is passed here.
        editor.putBoolean(PrefsKey.showEULA.name(), isHideEula);
        editor.putInt(PrefsKey.EULAVersion.name(), EULA_VERSION);
        editor.commit();
      }
    }
  }

  /**
   * Logs under the class TAG, and the caller's TAG goes into the message. A null thr throws
   * NullPointerException at getClass.
   */
  public static void failThrowable(final String TAG, final Throwable thr) {
    final StringBuilder sb = new StringBuilder();
    sb.append("TheApp#FailThrowable ");
    sb.append("TAG=");
    sb.append(TAG);
    sb.append(" ");
    sb.append("Throwable=");
    sb.append(thr.getClass());
    Log.e(TheApp.TAG, sb.toString(), thr);
  }
}
