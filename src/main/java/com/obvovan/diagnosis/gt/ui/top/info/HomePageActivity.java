/*
 * Shows a web page with pinch zoom and wide-viewport layout. The address comes from the "link"
 * extra, or a fixed home page when none is given, and getLocalAssetsUrl supplies it to
 * BaseWebActivity.
 */
package com.obvovan.diagnosis.gt.ui.top.info;

import android.content.Intent;
import android.os.Bundle;

import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseWebActivity;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;

public class HomePageActivity extends BaseWebActivity{

    public static final String KEY_LINK = "link";
    private static final String homePageLink = "http://www.homepage.example";
    private static final String STR_EMPTY = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings object comes from the base class; when it is null, the zoom and viewport
        // options are simply left unset.
        if (mWebSettings != null) {
            mWebSettings.setSupportZoom(true);
            mWebSettings.setBuiltInZoomControls(true);
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setLoadWithOverviewMode(true);
        }
    }

    /**
     * No tag-based DB connection or progress dialog is used here, so null is returned for every
     * tag.
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }

    @Override
    protected String getLocalAssetsUrl() {
        Intent intent = getIntent();
        String link = intent.getStringExtra(KEY_LINK);
        // A null or empty extra falls back to the fixed home page, so callers may omit the extra.
        if (link != null && !link.equals(STR_EMPTY)){
            return link;
        }
        return homePageLink;
    }
}
