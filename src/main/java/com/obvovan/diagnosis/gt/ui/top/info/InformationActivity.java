/*
 * Shows the bundled info page in a WebView and exposes a JavaScript object named "control" that
 * lets the page open other screens, fetch localized button labels or close this one. onCreate
 * makes sure a DBManager exists, applies the stored language and then registers the bridge.
 * onPause asks the page to stop its timeout through a posted loadUrl call. The device record read
 * by the preload action can be replaced through updateDeviceInfo.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.util.BrStringMapUtil;
import com.obvovan.diagnosis.gt.dev.util.WebInterfaceFunction;
import com.obvovan.diagnosis.gt.ui.base.BaseWebActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.display.ProductActivity;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.guidance.GuidanceDialogFragment;
import com.obvovan.diagnosis.gt.ui.guidance.GuidanceTipsDialogUtility;
import com.obvovan.diagnosis.gt.ui.preload.PreDownloadActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.operation.DBManager;

public class InformationActivity extends BaseWebActivity implements GuidanceDialogFragment.OnDismissListener {
    private static final String TAG = "Tag." + InformationActivity.class.getSimpleName();
    private static final String ALERT_NO_DEVICE_SELECTED = TAG + "no.device.selected";
    /**
     * The page is loaded from the app's assets folder and returned by getLocalAssetsUrl.
     */
    private static final String HTTP_UTL = "file:///android_asset/info.html";
    private static final String STR_URL = "url";
    protected static final String FMTAG_GUIDANCE_SHOW = TAG + "guidance.show";

    /**
     * The handler is created on the main thread during construction, so posted work runs on the
     * main looper, where WebView calls belong.
     */
    private Handler mHandler =new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dbManager may still be null after the base setup; it is created here because the
        // language is read from it on the next line.
        if (dbManager == null){
            dbManager = new DBManager(getBaseContext());
        }
        AppInfo.setLanguage(getBaseContext(),dbManager.readCurrentLanguage());
        // The page script reaches JsInteraction through the name "control", so renaming either
        // side breaks the page's buttons.
        Preconditions.checkNotNull(mWebView).addJavascriptInterface(new JsInteraction(), "control");
    }

    /**
     * Replaces the inherited device record, which goToPreloadActivity checks to decide whether a
     * device is selected.
     */
    public void updateDeviceInfo(DeviceInfo deviceInfo){
        this.deviceInfo = deviceInfo;
    }

    @Override
    protected void onPause() {
        // Runs the page's stopTimeout function when the activity pauses. Because the call is
        // posted, it executes after onPause returns.
        loadWebViewPageAndFunction(WebInterfaceFunction.createJSFunction("stopTimeout"));
        super.onPause();
    }

    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }

    /**
     * The URL or javascript: call is loaded through the handler, which keeps loadUrl on the main
     * thread even when the caller is on another thread.
     */
    private void loadWebViewPageAndFunction(final String url){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Preconditions.checkNotNull(mWebView).loadUrl(url);
            }
        });
    }

    @Override
    protected String getLocalAssetsUrl() {
        return HTTP_UTL;
    }

    private class JsInteraction {

        @JavascriptInterface
        public void goToInstructionsActivity(){
            // Shows the guidance dialog with this activity as its dismiss listener; onDismiss does
            // nothing.
            GuidanceTipsDialogUtility.createGuidanceInstance(InformationActivity.this, InformationActivity.this)
                    .show(getSupportFragmentManager(), FMTAG_GUIDANCE_SHOW);
        }

        @JavascriptInterface
        public void goToVersionActivity(){
            Intent intent = new Intent();
            intent.setClass(InformationActivity.this, VersionActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToLicenseActivity(){
            Intent intent = new Intent();
            intent.setClass(InformationActivity.this, LicenseActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToClearCacheActivity(){
            Intent intent = new Intent();
            intent.setClass(InformationActivity.this, CacheActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToPrivacyActivity(){
            Intent intent = new Intent();
            intent.setClass(InformationActivity.this,ProductActivity.class);
            // The country code "ja" selects the Japanese privacy page, and any other country gets
            // the general one. The chosen page is passed to ProductActivity in the "url" extra.
            if(AppInfo.getCountry().equals("ja")){
                intent.putExtra(STR_URL,"https://www.vendor-jp.example/privacy/");
            }else{
                intent.putExtra(STR_URL,"https://www.vendor.example/privacy/index.htm");
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToUserLoginActivity(){
            Intent intent = new Intent();
            intent.setClass(InformationActivity.this,UserLoginActivity.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void goToEndUserLicense(){
            Intent intent = new Intent();
            intent.setClass(InformationActivity.this,EndUserLicense.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void back(){
            InformationActivity.this.finish();
        }

        @JavascriptInterface
        public String getButtonValueString(String val){
            // Lets the page ask for a label: BrStringMapUtil maps the page's key to display text
            // using this context.
            return BrStringMapUtil.getInfoButtonItemString(getBaseContext(), val);
        }

        @JavascriptInterface
        public void goToPreloadActivity(){
            // Preloading needs a selected device; without one, a cancel-only dialog is shown
            // instead. deviceInfo must be non-null here or checkNotNull throws.
            if (Preconditions.checkNotNull(deviceInfo).isSelectedDevice()) {
                Intent intent = new Intent();
                intent.setClass(InformationActivity.this, PreDownloadActivity.class);
                startActivity(intent);
            }
            else {
                DialogFactory.createNoDeviceSelectedDialogOnlyWithCancel(getBaseContext()).show(
                        getSupportFragmentManager(),
                        ALERT_NO_DEVICE_SELECTED
                );
            }
        }
    }

    /**
     * Nothing happens when the guidance dialog closes, so the info page stays as it was.
     */
    @Override
    public void onDismiss(GuidanceDialogFragment tips) {
        //do nothing here
    }
}
