/*
 * Hosts a WebView that loads the page URL a subclass supplies from getLocalAssetsUrl, keeps
 * file-scheme links inside the view and hands every other link to openNotificationUrl. Subclasses
 * push data into the page through helper methods that each build a JavaScript URL with
 * WebInterfaceFunction and post its load to mHandler. The lifecycle overrides pause and resume
 * WebView timers and destroy the view after a delay. initView runs in onCreate, so the helpers
 * need onCreate to have run before they are called.
 */
package com.obvovan.diagnosis.gt.ui.base;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.util.WebInterfaceFunction;
import com.support.brother.remoteui.annotations.Preconditions;

/**
 * Description of WebView script control for common page
 */
public abstract class BaseWebActivity extends BaseActivity {
    public static final String EXTRA_JAVASCRIPT_INTERFACE_NAME = "control";
    public static final String HTML_HEAD = "<head>";
    public static final String HTML_BODY = "<body>";
    protected WebView mWebView;
    protected WebSettings mWebSettings;
    /**
     * Created with the activity, so it is bound to the looper of the thread that constructs it,
     * and posted page calls run there in the order they were posted.
     */
    private Handler mHandler = new Handler();

    /**
     * A null return skips the initial load in onCreate.
     */
    protected abstract String getLocalAssetsUrl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initView();
        if (getLocalAssetsUrl() != null && mWebView != null) {
            mWebView.loadUrl(getLocalAssetsUrl());
        }
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView_common_layout);
        mWebView.setHapticFeedbackEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            // Every branch returns true, so the WebView never navigates by itself: file links are
            // reloaded explicitly and all others are delegated.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL is consumed and ignored.
                if (url == null) {
                    return true;
                }
                // The scheme check ignores case, so a URL starting "FILE:" stays in this view,
                // while an https link goes to openNotificationUrl.
                if ("file".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                    view.loadUrl(url);
                } else {
                    try {
                        // ActivityNotFoundException is swallowed, so a link no app can open leaves
                        // the current page unchanged.
                        openNotificationUrl(url);
                    } catch (ActivityNotFoundException e) {
                        // no application can handle this link
                    }
                }
                return true;
            }
        });
        initWebViewSetting(mWebView);
    }

    /**
     * Set the webView parameters
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebViewSetting(WebView mWebView) {
        // Consuming every long click suppresses the WebView's default long-press handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDomStorageEnabled(true);
        // Scripts in file pages may read other file URLs, but universal access from file URLs
        // stays off.
        mWebSettings.setAllowFileAccessFromFileURLs(true);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        // The parameter shadows the field, so this assignment points the field at whatever view a
        // subclass passes in.
        this.mWebView = mWebView;
    }

    @Override
    protected void onDestroy() {
        // The zoom-controls timeout is used here only as the length of the destroy delay.
        final long timeout = ViewConfiguration.getZoomControlsTimeout();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.stopLoading();
            // Child views are removed and loading is stopped first, and destroy is deferred, so
            // super.onDestroy runs before the WebView is destroyed.
            mWebView.postDelayed(
                    new Runnable() {
                        @Override
                        public synchronized void run() {
                            mWebView.destroy();
                        }
                    },
                    timeout);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            // pauseTimers pauses layout, parsing and JavaScript timers for all WebViews in the
            // process, not only this one, and onResume resumes them.
            mWebView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mWebView != null) {
            mWebView.resumeTimers();
        }
        super.onResume();
    }

    /**
     * Clear html page
     */
    protected void clearWebViewPage() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Calls the page's clearData function with no arguments, wrapped as a JavaScript
                // URL.
                Preconditions.checkNotNull(mWebView).loadUrl(WebInterfaceFunction.createJSFunction("clearData"));
            }
        });
    }

    /**
     * Make html search label node
     */
    protected void addWebAddSearchLabel(final String modelName, final String categoryName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passes the model name first and the category name second.
                Preconditions.checkNotNull(mWebView).loadUrl(WebInterfaceFunction.createJSFunctionWithData(
                        "makeSearchLabelNode", modelName, categoryName));
            }
        });
    }

    /**
     * Add search label to html page
     */
    protected void loadWebAddSearchLabel(final String key) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Preconditions.checkNotNull(mWebView).loadUrl(WebInterfaceFunction.createJSFunctionWithData(
                        "addSearchLabel", key));
            }
        });
    }

    /**
     * Set the div data of html page
     */
    protected void loadWebSetDivData(final String currentComment) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Preconditions.checkNotNull(mWebView).loadUrl(WebInterfaceFunction.createJSFunctionWithData(
                        "setDivData", currentComment));
            }
        });

    }

    /**
     * Make empty label node in html page
     */
    protected void loadWebNullLabelNode() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passes STR_EMPTY as the single argument to the page's makeNullLabelNode
                // function.
                Preconditions.checkNotNull(mWebView).loadUrl(WebInterfaceFunction.createJSFunctionWithData(
                        "makeNullLabelNode",STR_EMPTY));
            }
        });
    }

    /**
     * Clear the html search result list
     */
    protected void loadNoSearchResult() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Calls the page's clearResultList function with STR_EMPTY as its argument.
                Preconditions.checkNotNull(mWebView).loadUrl(WebInterfaceFunction.createJSFunctionWithData(
                        "clearResultList",STR_EMPTY));
            }
        });
    }

    /**
     * Sends the search key to the page's setKey function and, like the other helpers, queues the
     * call on mHandler.
     */
    protected void loadWebPageSearchKey(final String key) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Preconditions.checkNotNull(mWebView).loadUrl(WebInterfaceFunction.createJSFunctionWithData(
                        "setKey",key));
            }
        });
    }
}
