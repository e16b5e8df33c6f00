/*
 * Shows a downloaded file in a web view, using the DownloadKey passed in the intent. onCreate
 * checks that the key has a path and that the file exists, then sets up a custom action bar. A
 * path ending in ".txt" is loaded directly; any other file opens a bundled preview page. That page
 * calls back through the "control" JavaScript bridge, whose methods post messages to mHandler,
 * which then passes filePath into the page with a script call. If a check fails, an OK dialog is
 * shown that finishes the activity.
 */
package com.obvovan.diagnosis.gt.ui.display;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.util.WebInterfaceFunction;
import com.obvovan.diagnosis.gt.ui.base.BaseWebActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.top.TopActivity;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.server.converter.util.download.DownloadKey;

import java.io.File;

public class FileDisplayActivity extends BaseWebActivity {

    /**
     * Message code sent by the page's getFilePath call; the handler answers by calling the page's
     * playUrl with the path.
     */
    private static final int LOAD_HTML = 0;

    private static final int LOAD_FILE = 1;

    private static final String IMAGE_URL = "file:///android_asset/imagePreview.html";

    private static final String FILE_PATH_HEAD = "file:///";

    /**
     * Set in onCreate only after the key passes its checks; until then it stays empty, and the
     * handler would pass that empty string to the page.
     */
    private String filePath = "";

    /**
     *  intent 传值 key
     */
    public static final String EXTRA_INTENT_DOWNLOAD_KEY = "intent_download_key";

    private DownloadKey downloadKey;


    /**
     * Created with the activity on the main thread, so its messages run there. Bridge calls arrive
     * on a WebView thread and post here instead of touching mWebView directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWebView != null) {
                switch (msg.what) {
                    case LOAD_HTML:
                        // Builds a javascript: URL that calls the named page function with
                        // filePath as its argument; the LOAD_FILE case does the same with
                        // setPreviewUrl.
                        mWebView.loadUrl(WebInterfaceFunction.createJSFunctionWithData("playUrl", filePath));
                        break;
                    case LOAD_FILE:
                        mWebView.loadUrl(WebInterfaceFunction.createJSFunctionWithData("setPreviewUrl", filePath));
                        break;
                }
            }
        }
    };

    @Override
    protected String getLocalAssetsUrl() {
        // No asset URL is supplied; onCreate picks the page and loads it itself.
        return null;
    }

    public class JsInteraction {
        @JavascriptInterface
        public void getFilePath() {
            mHandler.sendEmptyMessage(LOAD_HTML);
        }

        @JavascriptInterface
        public void setImage() {
            mHandler.sendEmptyMessage(LOAD_FILE);
        }

        @JavascriptInterface
        public void back() {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadKey = (DownloadKey) getIntent().getSerializableExtra(EXTRA_INTENT_DOWNLOAD_KEY);
        // A null key, a null path, or (below) a path with no file stops setup here. The action bar
        // is left unset, no page is loaded, and the dialog's OK finishes the activity.
        if (null == downloadKey || null == downloadKey.getFilePath()) {
            showAlertDialog(R.string.file_open_fail);
            return;
        }
        filePath = downloadKey.getFilePath();
        File currentFile = new File(filePath);
        if (!currentFile.exists()) {
            showAlertDialog(R.string.file_open_fail);
            return;
        }
        initActionBar();
        if (mWebView != null) {
            // The bridge is added before loadUrl so that scripts in the page can reach control
            // when they run.
            mWebView.addJavascriptInterface(new JsInteraction(), "control");
            if (filePath.endsWith(".txt")) {
                mWebView.loadUrl(FILE_PATH_HEAD + filePath);
            } else {
                mWebView.loadUrl(IMAGE_URL);
            }
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
            actionBar.setElevation(0);
            setActionBarListener(actionBar);
        }
    }

    private void setActionBarListener(ActionBar actionBar) {
        setTitle();
        View mCustomView = actionBar.getCustomView();
        // Only an "isFromScanResult" extra equal to "scan" shows the home button. Otherwise the
        // home button is removed and the right slot is made invisible but still takes up its
        // space.
        if (getIntent().getStringExtra("isFromScanResult") != null && getIntent().getStringExtra("isFromScanResult").equals("scan")) {
            mCustomView.findViewById(R.id.title_right_home).setVisibility(View.VISIBLE);
            mCustomView.findViewById(R.id.title_right).setVisibility(View.GONE);
        } else {
            mCustomView.findViewById(R.id.title_right_home).setVisibility(View.GONE);
            mCustomView.findViewById(R.id.title_right).setVisibility(View.INVISIBLE);
        }
        mCustomView.findViewById(R.id.action_back_item_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCustomView.findViewById(R.id.title_home_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP brings back an existing TopActivity and drops the activities above it;
                // the "isFromHome" extra tells it where the request came from.
                Intent intent = new Intent(FileDisplayActivity.this, TopActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isFromHome", "home");
                startActivity(intent);
            }
        });
    }

    private void setTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View mCustomView = actionBar.getCustomView();
            TextView titleTextView = (TextView) mCustomView.findViewById(R.id.action_bar_title);
            // downloadKey is non-null here because this runs only through initActionBar, after
            // onCreate's checks. The title is the key's preview name, not the raw path.
            titleTextView.setText(Preconditions.checkNotNull(downloadKey).getFilePreViewName());
        }
    }

    /**
     *  显示对话框
     */
    private void showAlertDialog(int msgId) {
        DialogFactory.createOkAlert(this, msgId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(String tag) {
        // No database connection or progress dialog is made for any tag here.
        return null;
    }

    @Override
    protected ProgressDialogFragment createProgressDialogByTag(String tag) {
        return null;
    }
}
