/*
 * Shows a web page with zoom turned on. The address is the "url" intent extra, or a fixed privacy
 * page when that extra is missing; getLocalAssetsUrl returns it for the base web activity.
 * onCreate only adjusts mWebSettings after the base setup.
 */
package com.obvovan.diagnosis.gt.ui.display;

import android.os.Bundle;

import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseWebActivity;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

public class ProductActivity extends BaseWebActivity {



    private static final String STR_URL = "url";

    private static final String brotherUrl = "https://www.brother.co.jp/privacy/bil/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mWebSettings != null) {
            mWebSettings.setSupportZoom(true);
            mWebSettings.setBuiltInZoomControls(true);
            // Wide viewport together with overview mode fits pages laid out for wide screens to
            // the screen width when they load.
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setLoadWithOverviewMode(true);
        }
    }

    @Override
    protected String getLocalAssetsUrl() {
        String fileUrl = getIntent().getStringExtra(STR_URL);
        // Only a missing extra falls back to brotherUrl; an empty string is returned as it is.
        return fileUrl == null ? brotherUrl : fileUrl;
    }
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }
}
