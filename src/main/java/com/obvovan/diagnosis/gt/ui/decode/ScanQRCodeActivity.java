/*
 * Scans a QR code from the camera preview, takes a model name and an error code out of its text,
 * and looks up matching content, first in a local database and then on a server, before opening
 * ScanQRCodeResultListActivity with the results. onResume opens the camera once the preview
 * surface exists, either at once or through the surfaceCreated callback, and creates a
 * ScanQRCodeActivityHandler; handleDecode takes each decoded Result. The first time the camera
 * opens, the scan frame is computed and the viewfinder overlay is inflated from a stub. Lookups
 * run as async tasks behind progress dialogs, and failures end in tagged alert dialogs. onClick
 * then resumes scanning, reopens the camera or finishes the activity, depending on the dialog's
 * tag.
 */
package com.obvovan.diagnosis.gt.ui.decode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.dev.dbclient.AwsConnectionAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.DBConnectionUtil;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnection;
import com.obvovan.diagnosis.gt.dev.dbclient.HttpConnectionFactory;
import com.obvovan.diagnosis.gt.dev.dbclient.ResultParameter;
import com.obvovan.diagnosis.gt.dev.dbclient.SearchDataAsyncTask;
import com.obvovan.diagnosis.gt.dev.dbclient.exception.SearchIfHaveNetAsyncTask;
import com.obvovan.diagnosis.gt.dev.decode.InactivityTimer;
import com.obvovan.diagnosis.gt.dev.decode.ScanQRCodeActivityHandler;
import com.obvovan.diagnosis.gt.dev.decode.camera.CameraManager;
import com.obvovan.diagnosis.gt.dev.util.NetUtil;
import com.obvovan.diagnosis.gt.dev.util.PermissionUtil;
import com.obvovan.diagnosis.gt.ui.base.BaseActivity;
import com.obvovan.diagnosis.gt.ui.dialog.DialogFactory;
import com.obvovan.diagnosis.gt.ui.generic.AppInfo;
import com.obvovan.diagnosis.gt.ui.generic.UniqueIDInfo;
import com.google.zxing.Result;
import com.support.brother.remoteui.annotations.Preconditions;
import com.support.brother.remoteui.ui.dialog.AlertDialogFragment;
import com.support.brother.remoteui.ui.dialog.DialogFragmentManager;
import com.support.brother.remoteui.ui.dialog.ProgressDialogFragment;
import com.support.brother.sqlite.analysis.JsonUtil;
import com.support.brother.sqlite.analysis.infomation.DeviceInfo;
import com.support.brother.sqlite.analysis.infomation.SearchDBResultInfo;
import com.support.brother.sqlite.analysis.infomation.SearchResultInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The class of ScanQRCodeActivity.
 */
public final class ScanQRCodeActivity extends BaseActivity implements
        SurfaceHolder.Callback, ProgressDialogFragment.OnCancelListener,
        AlertDialogFragment.OnClickListener {

    /**
     * Intent extra key under which getContentsList passes the raw device JSON to the result list
     * activity.
     */
    public static final String KEY_DEVICE_JSON = "deviceJson";

    /**
     * The scale of screen size. A few digits represent scale and how much a
     * display is extended and contracted horizontally.
     */
    private static final int SCALING_WIDTH = 2;

    /**
     * The scale of screen size. A few digits represent scale and how much a
     * display is extended and contracted vertically.
     */
    private static final int SCALING_HEIGHT = 3;

    /**
     * Request code that onActivityResult checks; a RESULT_OK reply with this code finishes the
     * scanner.
     */
    private static final int PRELOAD_REQUEST_CODE = 101;

    /**
     * The cursor of judging whether surface is exist.
     */
    private boolean isHasSurface = false;

    /**
     * The cursor of judging whether resource is loaded well.
     */
    private boolean isInflate = false;

    /**
     * The object of surface view.
     */
    private SurfaceView scanPreview = null;

    /**
     * The object of view finder view.
     */
    private ViewfinderView mViewfinderView;

    /**
     * The object of view stub.
     */
    private ViewStub mViewStub;

    /**
     * The framing rectangle.
     */
    private Rect framingRect = null;
    /**
     * Scan frame in camera-resolution units, shifted down by the density-scaled top offset.
     * framingRect holds the same frame scaled to the preview view's size. Both stay null until
     * initQRCodeCollector runs.
     */
    private Rect framingRectInPreview = null;

    /**
     * The object of screen rotation value.
     */
    private int rotation;

    /**
     * The object of inactivity timer.
     */
    private InactivityTimer inactivityTimer;

    /**
     * The object of scan qr code activity handler.
     */
    private ScanQRCodeActivityHandler scanQRCodeActivityHandler;

    /**
     * The object of camera manager.
     */
    private CameraManager cameraManager;

    /**
     * The string of unique id.
     */
    private String uniqueId = "";

    /**
     * The dialog tags below are built from the simple class name so that onClick, onCancel and
     * hasDialogShow can tell the dialogs apart by tag.
     */
    private static final String TAG = ScanQRCodeActivity.class.getSimpleName();
    private static final String TAG_PROGRESS_GET_URL_WITH_CODE = TAG
            + ".get.url.with.code.progress.dialog";
    private static final String TAG_PROGRESS_GET_SCAN_DEVICE_INFO = TAG
            + ".get.scan.device.info.progress.dialog";
    private static final String TAG_ALERT_NO_SUBTITLES_DIALOG = TAG
            + ".no.subtitles.dialog";
    private static final String TAG_NET_WORK_ERROR = TAG
            + ".network.error.dialog";
    private static final String TAG_ALERT_NO_RESULT_DIALOG = TAG
            + ".no.result.dialog";
    private static final String TAG_ALERT_CREATE_QR_CODE_ERROR_DIALOG = TAG
            + ".error.qr.code.dialog";
    private static final String TAG_ALERT_CAMERA_ERROR_DIALOG = TAG
            + ".error.camera.dialog";
    /**
     * Unlike the other tags, this one has no class-name prefix; onClick still matches it exactly.
     */
    private static final String TAG_ALERT_NO_CAMERA_PERMISSION_DIALOG =
            "no.camera.permission.dialog";

    /**
     * STR_EMP resets the parsed fields and is one of the empty-result forms; TAG_NULL_CHARACTER is
     * compared against the parsed fields and passed to the file-size lookup.
     */
    private static final String STR_EMP = "";
    private static final String TAG_NULL_CHARACTER = "";

    /**
     * BRACKET, DATA_SRT and STR_EMP together are the three forms a lookup result takes when it
     * holds no rows; each result check compares against all three.
     */
    private static final String BRACKET = "[]";
    private static final String DATA_SRT = "{\"data\":[]}";

    /**
     * Intent extra key for the raw content string sent to the result list.
     */
    private static final String KEY_CONTENT_DATA_STR = "contentData";

    /**
     * Extra key used when the database result list is sent, that is, when the server list is
     * empty.
     */
    private static final String KEY_SEARCH_RESULT_DB = "FromDB";

    /**
     * Extra key used when the server result list has entries.
     */
    private static final String KEY_SEARCH_RESULT_SERVER = "FromServer";

    /**
     * Separator between the key=value fields in the scanned QR text.
     */
    private static final String DOMINO_AND = "&";

    /**
     * Charset used to URL-encode the scanned error code.
     */
    private static final String ENCODE_UTF_8 = "UTF-8";

    /**
     * Raw JSON array of the scanned device, saved by onGetContentInfo and forwarded to the result
     * list.
     */
    private String deviceJson;

    /**
     * The object of device info which scanned.
     */
    private DeviceInfo scanDeviceInfo;

    /**
     * Initialize screen display.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while the scanner is in the foreground.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan_qr_code);
        UniqueIDInfo uniqueIDInfo = UniqueIDInfo
                .getUniqueIDInfo(getBaseContext());
        // The unique id is passed later as a parameter of the content search connection.
        uniqueId = uniqueIDInfo.getUniqueId();
        // The rotation is read once here and handed to each CameraManager that initCamera creates.
        rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        initActionBar();
        scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
        mViewStub = (ViewStub) findViewById(R.id.viewStub);
        // The timer is resumed and paused together with scanning and is shut down in onDestroy.
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        // The camera is opened before super.onResume. initCamera may return without opening it
        // while a scan error or no-result dialog is showing.
        initCamera();
        super.onResume();
    }

    /**
     * Initialize camera.
     */
    private void initCamera() {
        // While a QR-code error or no-result dialog is up, the camera is left closed so scanning
        // does not resume behind it. onClick calls this method again once such a dialog is
        // dismissed.
        boolean isCreateQRCodeErrorDialog = DialogFragmentManager
                .hasDialogFragmentShowingWithTag(getSupportFragmentManager(),
                        TAG_ALERT_CREATE_QR_CODE_ERROR_DIALOG);
        boolean isNoResultDialog = DialogFragmentManager
                .hasDialogFragmentShowingWithTag(getSupportFragmentManager(),
                        TAG_ALERT_NO_RESULT_DIALOG);
        if (isCreateQRCodeErrorDialog || isNoResultDialog) {
            return;
        }
        // A new CameraManager is built on every resume because onPause closes the driver of the
        // previous one.
        cameraManager = new CameraManager(getApplication());
        cameraManager.setRotation(rotation);
        // Clearing the handler lets initCamera(SurfaceHolder) create a new one; if it were still
        // set, that method would show the camera error dialog instead.
        scanQRCodeActivityHandler = null;
        if (scanPreview != null) {
            // If the surface still exists, the camera opens at once. Otherwise the callback is
            // registered and surfaceCreated opens the camera when the surface appears.
            if (isHasSurface) {
                initCamera(scanPreview.getHolder());
            } else {
                scanPreview.getHolder().addCallback(this);
            }
        } else {
            displayFrameworkBugMessageAndExit();
            return;
        }
        if (inactivityTimer != null) {
            inactivityTimer.onResume();
        } else {
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Restart the camera preview after a delay.
     *
     * @param delayMS delay time in millisecond
     */
    public void restartPreviewAfterDelay(final long delayMS) {

        // Does nothing until both the handler and the inflated viewfinder exist, so calls made
        // before the first camera open are dropped.
        if (scanQRCodeActivityHandler != null && mViewfinderView != null) {
            // message 1 restarts the preview
            scanQRCodeActivityHandler.sendEmptyMessageDelayed(1, delayMS);
            mViewfinderView.setOnResumeInvalidate();
        }
    }

    @Override
    protected void onPause() {
        // The handler is stopped and cleared before the camera driver is closed below; a null
        // handler is what the next initCamera expects.
        if (inactivityTimer != null) {
            if (scanQRCodeActivityHandler != null) {
                scanQRCodeActivityHandler.quitSynchronously();
                scanQRCodeActivityHandler = null;
            }
            inactivityTimer.onPause();
        }
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        // Removed only while no surface exists. Once the surface exists, the callback stays
        // attached so surfaceDestroyed can clear isHasSurface.
        if (!isHasSurface && scanPreview != null) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (inactivityTimer != null) {
            // Releases the inactivity timer when the activity is destroyed.
            inactivityTimer.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Create progress dialog by tag.
     *
     * @param tag the tag of dialog
     */
    @Override
    protected ProgressDialogFragment createProgressDialogByTag(
            final String tag) {
        // Every progress tag gets the same dialog; the tag argument is not used.
        return DialogFactory.createFileListProgressDialog(getBaseContext());
    }

    /**
     * Initialize api for camera
     *
     * @param surfaceHolder
     */
    private void initCamera(final SurfaceHolder surfaceHolder) {
        if (cameraManager != null) {
            // Skips a second openDriver call on the same camera manager.
            if (cameraManager.isOpen()) {
                return;
            }
            try {
                // openDriver may throw IOException, which the catch below turns into the camera
                // error dialog.
                cameraManager.openDriver(surfaceHolder);
                if (scanQRCodeActivityHandler == null) {
                    scanQRCodeActivityHandler = new ScanQRCodeActivityHandler(
                            ScanQRCodeActivity.this,
                            cameraManager,
                            768);
                    // Decoding starts only when no blocking dialog is showing. Otherwise the
                    // handler exists but waits until onClick calls restartPreviewAfterDelay.
                    if (!hasDialogShow()) {
                        scanQRCodeActivityHandler.restartPreviewAndDecode();
                        if (mViewfinderView != null) {
                            mViewfinderView.setOnResumeInvalidate();
                        }
                    }
                    // Runs once per activity instance. The frame is computed from the now-open
                    // camera's resolution before the overlay is inflated, because
                    // setViewFinderFrame reads framingRect.
                    if (!isInflate) {
                        initQRCodeCollector();
                        if (mViewStub == null) {
                            displayFrameworkBugMessageAndExit();
                            return;
                        }
                        // ViewStub.inflate replaces the stub in the layout and can be called only
                        // once; isInflate keeps a later resume from calling it again.
                        mViewfinderView = (ViewfinderView) mViewStub.inflate();
                        if (mViewfinderView == null) {
                            displayFrameworkBugMessageAndExit();
                            return;
                        }
                        mViewfinderView.setViewFinderFrame(getFramingRect());
                        isInflate = true;
                    }
                } else {
                    // Reached only if a handler survived from before; initCamera() clears it, so a
                    // normal resume does not land here.
                    displayFrameworkBugMessageAndExit();
                }
            } catch (IOException ioe) {
                displayFrameworkBugMessageAndExit();
            }
        } else {
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Compute the scanning frame in camera and in view coordinates.
     */
    private void initQRCodeCollector() {
        if (cameraManager == null || scanPreview == null) {
            displayFrameworkBugMessageAndExit();
            return;
        }
        // Needs the camera resolution, so this method runs only after openDriver has succeeded.
        int cameraHeight = cameraManager.getCameraResolution().y;
        int cameraWidth = cameraManager.getCameraResolution().x;
        if (cameraHeight == 0 || cameraWidth == 0) {
            displayFrameworkBugMessageAndExit();
            return;
        }
        // The frame is computed in camera-resolution units with the axes swapped, so the camera's
        // y size serves as the horizontal extent. For a 1920x1080 resolution: topWidth is 1080,
        // widthUsed is 540, startLeft is (1080-540)/2 = 270 and startTop is (1920-540)/3 = 460.
        int screenHeight = cameraHeight;
        int screenWidth = cameraWidth;
        // The frame is a square half the length of the shorter side. It is centred horizontally
        // and has a third of the leftover vertical space above it.
        int topWidth = Math.min(screenHeight, screenWidth);
        int widthUsed = topWidth / SCALING_WIDTH;
        int startLeft = (screenHeight - widthUsed) / SCALING_WIDTH;
        int startTop = (screenWidth - widthUsed) / SCALING_HEIGHT;
        int viewStartLeft = startLeft;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.
                getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        // This value times the display density moves both rectangles down by the same pixel
        // amount; at density 2.0 that is 90 px.
        float floatViewPaddingTop = 45.0f;
        float d = dm.density;
        int viewStartTop = startTop + (int) (floatViewPaddingTop * d);
        int viewHeightUsed = widthUsed;
        int viewRight = startLeft + widthUsed;
        int viewBottom = startTop + viewHeightUsed;
        int heightUsed = widthUsed;
        // With the example values and density 2.0, this gives (270, 550, 810, 1090); the offset is
        // added to both top and bottom.
        framingRectInPreview = new Rect(viewStartLeft, viewStartTop,
                viewRight, viewBottom + (int) (floatViewPaddingTop * d));
        // A view that has not been measured yet reports 0 here, which collapses framingRect to
        // zero width and height.
        int previewWidth = scanPreview.getWidth();
        int previewHeight = scanPreview.getHeight();
        // Horizontal values are scaled by previewWidth over the camera y size, and vertical values
        // by previewHeight over the camera x size. For a 720x1280 view with the example: left is
        // 270*720/1080 = 180, top is 460*1280/1920 = 306 (truncated) and the side is 360. At
        // density 2.0, framingRect is (180, 396, 540, 756).
        int actualStartLeft = startLeft * previewWidth / screenHeight;
        int actualStartTop = startTop * previewHeight / screenWidth;
        int actualWidthUsed = widthUsed * previewWidth / screenHeight;
        int actualHeightUsed = heightUsed * previewHeight / screenWidth;
        framingRect = new Rect(actualStartLeft, actualStartTop
                + (int) (floatViewPaddingTop * d), actualStartLeft
                + actualWidthUsed,
                actualStartTop
                        + actualHeightUsed + (int) (floatViewPaddingTop
                        * d));
    }

    /**
     * Initialize actionbar.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar, the internal error dialog is shown and the custom bar is
        // skipped; scanning still continues.
        if (actionBar == null) {
            DialogFactory.createInternalErrorDialog(getBaseContext()).
                    show(getSupportFragmentManager(),
                            TAG_ALERT_NO_SUBTITLES_DIALOG);
            return;
        }
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // setDisplayOptions overwrites every display flag and leaves only the custom view, so the
        // title and home-as-up stay hidden whatever the two calls above set.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.content_activity_actionbar_layout);
        setActionBarListener(actionBar);
    }

    /**
     * Set actionbar listener.
     * @param actionBar the object of support action bar
     */
    private void setActionBarListener(final ActionBar actionBar) {
        // The search and refresh buttons of the shared action bar layout are hidden here; only the
        // back button stays active, and it finishes the activity.
        View v = actionBar.getCustomView();
        TextView tv = (TextView) v.findViewById(R.id.action_bar_title);
        tv.setText(R.string.scan_title_item);
        View searchImg = v.findViewById(
                R.id.action_search_item_button);
        searchImg.setVisibility(View.GONE);
        View refreshImg = v.findViewById(
                R.id.action_refresh_item_button);
        refreshImg.setVisibility(View.GONE);
        View backImg = v.findViewById(
                R.id.action_back_item_button);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
    }

    /**
     * To obtain the value of region of surface frame.
     * @return the object of rectangle value of the frame
     */
    public Rect getFramingRectInPreview() {
        // Frame in camera-resolution units; null until the first camera open computes it.
        return framingRectInPreview;
    }

    /**
     * To obtain the value of region of display frame.
     * @return the object of rectangle value of the frame
     */
    public Rect getFramingRect() {
        // Frame in preview-view pixels; null until the first camera open computes it, after which
        // initCamera hands it to the viewfinder.
        return framingRect;
    }

    /**
     * Display framework bug message and exit.
     */
    private void displayFrameworkBugMessageAndExit() {
        // Only shows the camera error dialog. The activity finishes when that dialog is clicked in
        // onClick, and callers return on their own afterwards.
        DialogFactory.createCameraErrorDialog(getBaseContext())
                .show(getSupportFragmentManager(),
                        TAG_ALERT_CAMERA_ERROR_DIALOG);
    }

    /**
     * Create surface.
     *
     * @param surfaceHolder the object of surface holder
     */
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        // A second creation without an intervening surfaceDestroyed is treated as a camera error.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(surfaceHolder);
        } else {
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Destroy surface.
     *
     * @param holder the object of surface holder
     */
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Clearing the flag makes the next initCamera() wait for surfaceCreated again.
        isHasSurface = false;
    }

    /**
     * Called by the surface cycle when the view surface's size is
     * changed.
     *
     * @param holder the object of surface holder
     * @param format the view format of changed surface
     * @param width the width of view surface which is changed
     * @param height the height of view surface which is changed
     */
    public void surfaceChanged(final SurfaceHolder holder, final int format,
                               final int width, final int height) {
    }

    /**
     * Handle the decode result.
     *
     * @param result the result of decode
     */
    public void handleDecode(final Result result) {
        // The overlay and timer pause first. Scanning resumes only through
        // restartPreviewAfterDelay from onClick or onCancel, or through a new resume.
        if (mViewfinderView != null) {
            mViewfinderView.setOnPauseInvalidate();
        }
        if (inactivityTimer != null) {
            inactivityTimer.onPause();
        }
        // Reset so values from an earlier scan cannot pass the empty checks below.
        deviceName = STR_EMP;
        errorInfo = STR_EMP;
        String content = result.getText();
        // Both keys must follow an ampersand, so a text that has MODELNAME= only at its very start
        // fails here and shows the QR-code error dialog.
        boolean hasModelNameKey = content.contains("&MODELNAME=");
        boolean hasErrorCodeKey = content.contains("&ERRORCODE=");
        if (hasModelNameKey && hasErrorCodeKey) {
            // Example: X&MODELNAME=ABC&ERRORCODE=E 1 splits into X, MODELNAME=ABC and ERRORCODE=E
            // 1. This gives deviceName ABC and, after URL encoding, errorInfo E+1.
            String[] info = content.split(DOMINO_AND);
            if (info.length > 0) {
                try {
                    for (int i = 0; i < info.length; i++) {
                        boolean isModelNameField = info[i].
                                contains("MODELNAME=");
                        boolean isErrorCodeField = info[i].
                                contains("ERRORCODE=");
                        // A field that holds both keys counts as the model name, and a later field
                        // with the same key overwrites an earlier one.
                        if (isModelNameField) {
                            String[] value = info[i].trim().
                                    split("MODELNAME=");
                            // A field that is only the key, or that has text before the key and
                            // nothing after it, splits into too few parts. The resulting index
                            // error is caught below as a QR-code error.
                            deviceName = value[1].trim();
                        } else if (isErrorCodeField) {
                            String[] value = info[i].trim().
                                    split("ERRORCODE=");
                            String errorValue = value[1].trim();
                            try {
                                // The encoded error code is what the server connection and the
                                // database search in onGetContentInfo receive.
                                errorInfo = URLEncoder.encode(errorValue,
                                        ENCODE_UTF_8);
                            } catch (UnsupportedEncodingException e) {
                                errorInfo = errorValue;
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    DialogFactory.createQRCodeErrorDialog(getBaseContext()).
                            show(getSupportFragmentManager(),
                                    TAG_ALERT_CREATE_QR_CODE_ERROR_DIALOG);
                    return;
                }
                boolean isNullMODELNAME = deviceName.equals(TAG_NULL_CHARACTER);
                boolean isNullERRORCODE = errorInfo.equals(TAG_NULL_CHARACTER);
                // Both values must be non-empty before the database lookup starts.
                if (isNullMODELNAME || isNullERRORCODE) {
                    DialogFactory.createQRCodeErrorDialog(getBaseContext()).
                            show(getSupportFragmentManager(),
                                    TAG_ALERT_CREATE_QR_CODE_ERROR_DIALOG);
                } else {
                    // Only the model name drives the device lookup; errorInfo is used later by
                    // onGetContentInfo.
                    getDeviceFromDBAndServers(deviceName);
                }
            } else {
                DialogFactory.createQRCodeErrorDialog(getBaseContext()).
                        show(getSupportFragmentManager(),
                                TAG_ALERT_CREATE_QR_CODE_ERROR_DIALOG);
            }
        } else {
            DialogFactory.createQRCodeErrorDialog(getBaseContext()).
                    show(getSupportFragmentManager(),
                            TAG_ALERT_CREATE_QR_CODE_ERROR_DIALOG);
        }
    }

    /**
     * Server rows from the last content search; the content listener clears this list before each
     * result.
     */
    private ArrayList<SearchResultInfo> contentInfoArrayList =
            new ArrayList<SearchResultInfo>();

    /**
     * Database rows from the last content search, also cleared before each result.
     */
    private ArrayList<SearchDBResultInfo> searchDBResultInfoList =
            new ArrayList<SearchDBResultInfo>();

    /**
     * Set by handleDecode from the QR text and read by the lookups that follow it.
     */
    private String deviceName = STR_EMP;

    private String errorInfo = STR_EMP;

    /**
     * Running content task, kept so onCancel can stop it when its progress dialog is cancelled.
     */
    private SearchIfHaveNetAsyncTask getContentTask = null;

    /**
     * Running device-info task, kept for the same purpose.
     */
    private SearchDataAsyncTask getDeviceInfoTask = null;

    /**
     * Handle click event.
     *
     * @param fragment the object of alert dialog fragment
     * @param which    the id which defines what button is clicked
     */
    public void onClick(final AlertDialogFragment fragment, final int which) {

        String tag = fragment.getTag();
        // The no-result and QR-code error dialogs both resume scanning: restartPreviewAfterDelay
        // queues a restart when a handler exists.
        if (TAG_ALERT_NO_RESULT_DIALOG.equals(tag)) {
            restartPreviewAfterDelay(1L);
            fragment.dismiss();
            // A resume while this dialog was up left the camera closed; it opens now.
            if (scanQRCodeActivityHandler == null) {
                initCamera();
            }
        }
        if (TAG_ALERT_CREATE_QR_CODE_ERROR_DIALOG.equals(tag)) {
            restartPreviewAfterDelay(1L);
            fragment.dismiss();
            if (scanQRCodeActivityHandler == null) {
                initCamera();
            }
        }
        // A camera error ends the activity.
        if (TAG_ALERT_CAMERA_ERROR_DIALOG.equals(tag)) {
            fragment.dismiss();
            finish();
        }
        // Network errors only restart the preview. initCamera() does not wait on this dialog, so
        // the camera was opened on resume.
        if (TAG_NET_WORK_ERROR.equals(tag)) {
            restartPreviewAfterDelay(1L);
            fragment.dismiss();
        }
        if (TAG_ALERT_NO_CAMERA_PERMISSION_DIALOG.equals(tag)) {
            // The positive button opens the system settings screen through PermissionUtil; any
            // other button finishes the activity.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                PermissionUtil.toOSSettingActivity(this, 111);
            } else {
                finish();
            }
        }
    }

    /**
     * Handle cancel event.
     *
     * @param fragment the object of progress dialog fragment
     */
    public void onCancel(final ProgressDialogFragment fragment) {

        // Cancelling a progress dialog stops its task and resumes scanning. A task that is already
        // cleared is ignored, so the preview is not restarted twice.
        if (TAG_PROGRESS_GET_SCAN_DEVICE_INFO.equals(fragment.getTag())) {
            if (getDeviceInfoTask != null) {
                getDeviceInfoTask.cancel(true);
                getDeviceInfoTask.canceled(true);
                getDeviceInfoTask = null;
                restartPreviewAfterDelay(1L);
            }
        }
        if (TAG_PROGRESS_GET_URL_WITH_CODE.equals(fragment.getTag())) {
            if (getContentTask != null) {
                getContentTask.cancel(true);
                getContentTask.canceled(true);
                getContentTask = null;
                restartPreviewAfterDelay(1L);
            }
        }
    }

    private void getDeviceFromDBAndServers(String modelName) {
        // The local database is tried first with the model name and the country. Any of the three
        // empty forms counts as a miss and sends the request to the server behind the device-info
        // progress dialog.
        String deviceInfoJson = Preconditions.
                checkNotNull(dbManager).deviceReadInfoByModelName(
                        modelName, AppInfo.getCountry());
        if (deviceInfoJson.equals(STR_EMP)
                || deviceInfoJson.equals(BRACKET)
                || deviceInfoJson.equals(DATA_SRT)) {
            // The server request uses the deviceName field, which handleDecode set to the same
            // model name.
            HttpConnection connection = HttpConnectionFactory.
                    createGetDeviceInfoByModelNameConnection(
                            deviceName);
            getDeviceInfoTask = executeSearchTaskForGetData(
                    TAG_PROGRESS_GET_SCAN_DEVICE_INFO,
                    connection,
                    getResultListenerForScanDeviceInfo());
        } else {
            // A local hit is converted by JsonUtil and then handled exactly like a server reply.
            deviceInfoJson = JsonUtil.
                    getJsonArrayDataWithOtherType(deviceInfoJson);
            onGetScanDeviceInfo(deviceInfoJson);
        }
    }

    /**
     * Get the result listener.
     *
     * @return The result listenre.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getResultListenerForScanDeviceInfo() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {

            public void onOutputResult(final ResultParameter resultParameter,
                                       final String info) {
                // Success passes the content value on. A failure shows the network error dialog
                // when offline and the no-result dialog otherwise.
                if (resultParameter.isSuccessful()) {
                    String contentData = resultParameter.getContentValue();
                    onGetScanDeviceInfo(Preconditions.
                            checkNotNull(contentData));
                } else if (resultParameter.isFailure()) {
                    if (!NetUtil.isNetworkAvailable(getBaseContext())) {
                        DialogFactory.createNetWorkErrorDialog(
                                getBaseContext()).show(
                                getSupportFragmentManager(),
                                TAG_NET_WORK_ERROR);
                    } else {
                        showNoResultsErrorDialog();
                    }

                }
            }
        };
    }

    /**
     * Save the device info.
     *
     * @param data The device info.
     */
    public void onGetScanDeviceInfo(final String data) {
        // An empty device list is treated as no match when the network is up and is put down to
        // the connection otherwise.
        if (STR_EMP.equals(data)
                || BRACKET.equals(data)
                || DATA_SRT.equals(data)) {
            if (NetUtil.isNetworkAvailable(getBaseContext())) {
                showNoResultsErrorDialog();
            } else {
                DialogFactory.createNetWorkErrorDialog(
                        getBaseContext()).show(
                        getSupportFragmentManager(),
                        TAG_NET_WORK_ERROR);
            }
        } else {
            onGetContentInfo(data);
        }
    }

    /**
     * Search the contents for the scanned device and error code.
     */
    private void onGetContentInfo(final String data) {
        try {
            deviceJson = data;
            // Only the first device in the array is used. An empty array or non-array text throws
            // JSONException, which is handled like an empty result.
            scanDeviceInfo = JsonUtil
                    .getDeviceInfo(new JSONArray(data).getJSONObject(0));
            // A server connection and a database search for the same device and error code are
            // both handed to one task. Its result reports through getDataOrigin which of the two
            // supplied it.
            HttpConnection connection = HttpConnectionFactory
                    .createGetContentsBySearchConnection(
                            userInfo.getUserName(), userInfo
                                    .getUserPassword(),
                            scanDeviceInfo.getId(), errorInfo,
                            uniqueId, "");

            DBConnectionUtil dbFunc = DBConnectionFactory
                    .createSearchAllByKeyWord(
                            Preconditions.checkNotNull(dbManager),
                            Preconditions.checkNotNull(
                                    userInfo).getUserName(),
                            Preconditions.checkNotNull(
                                    scanDeviceInfo)
                                    .getModelName(), errorInfo);
            getContentTask = executeSearchTaskForGetDataIfHaveNet(
                    TAG_PROGRESS_GET_URL_WITH_CODE, dbFunc,
                    connection, getResultListenerForGetContent());

        } catch (JSONException e) {
            if (NetUtil.isNetworkAvailable(getBaseContext())) {
                showNoResultsErrorDialog();
            } else {
                DialogFactory.createNetWorkErrorDialog(
                        getBaseContext()).show(
                        getSupportFragmentManager(),
                        TAG_NET_WORK_ERROR);
            }
        }
    }

    /**
     * Get the result listener.
     *
     * @return The result listenre.
     */
    private AwsConnectionAsyncTask.OnParameterResultListener getResultListenerForGetContent() {
        return new AwsConnectionAsyncTask.OnParameterResultListener() {

            public void onOutputResult(final ResultParameter resultParameter,
                                       final String info) {
                if (resultParameter.isSuccessful()) {
                    String contentData = resultParameter.getContentValue();
                    // Both lists are cleared first so a result of one origin never leaves the
                    // other list holding a previous search's rows. getContentsList then picks the
                    // server list when it is non-empty.
                    if (contentInfoArrayList != null) {
                        contentInfoArrayList.clear();
                    }
                    if (searchDBResultInfoList != null) {
                        searchDBResultInfoList.clear();
                    }
                    if (resultParameter.getDataOrigin().equals(
                            ResultParameter.DataOrigin.FROM_SERVER)) {
                        contentInfoArrayList = JsonUtil
                                .asSearchResultInfoList(resultParameter
                                        .getInfoList());
                    } else {
                        searchDBResultInfoList = JsonUtil
                                .asSearchDBResultInfoList(resultParameter
                                        .getInfoList());
                        for (SearchDBResultInfo searchDBResultInfo :
                                searchDBResultInfoList) {
                            // Database rows whose file size is empty or the text null get it from
                            // dbManager, looked up by country, model, user and resource id.
                            if (searchDBResultInfo.getFileSize().equals("")
                                    || searchDBResultInfo.
                                    getFileSize().equals("null")) {
                                searchDBResultInfo.setFileSize(
                                        Preconditions.
                                                checkNotNull(dbManager).
                                                getFileSizeById(AppInfo.
                                                                getCountry(),
                                                        Preconditions.
                                                                checkNotNull(
                                                                        scanDeviceInfo)
                                                                .getModelName(),
                                                        Preconditions.
                                                                checkNotNull(
                                                                        userInfo).
                                                                getUserName(),
                                                        searchDBResultInfo.
                                                                getRes_id(),
                                                        TAG_NULL_CHARACTER));
                            }

                        }
                    }
                    // Only server results are written to the database, stored under the user,
                    // model and country.
                    if (resultParameter.getDataOrigin().equals(
                            ResultParameter.DataOrigin.FROM_SERVER)) {
                        Preconditions.checkNotNull(dbManager).
                                writeSearchResult(contentInfoArrayList,
                                        Preconditions.checkNotNull(userInfo)
                                                .getUserName(),
                                        Preconditions.checkNotNull(scanDeviceInfo)
                                                .getModelName(),
                                        AppInfo.getCountry(), STR_EMP);
                    }
                    // contentData, not the parsed lists, decides below whether any results exist.
                    onGetContentData(Preconditions.checkNotNull(contentData));
                } else if (!NetUtil.isNetworkAvailable(getBaseContext())) {
                    DialogFactory.createNetWorkErrorDialog(
                            getBaseContext()).show(
                            getSupportFragmentManager(),
                            TAG_NET_WORK_ERROR);
                } else {
                    showNoResultsErrorDialog();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes the scanner when an activity started with PRELOAD_REQUEST_CODE reports
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK
                && requestCode == PRELOAD_REQUEST_CODE) {
            finish();
        }
    }

    /**
     * Judge whether search result of server contains error or not.
     *
     * @param data search result of server
     */
    public void onGetContentData(final String data) {
        // Checks the same three empty forms as the device lookup, with the same split between
        // no-result and network dialogs.
        if (BRACKET.equals(data)
                || STR_EMP.equals(data)
                || DATA_SRT.equals(data)) {
            if (NetUtil.isNetworkAvailable(getBaseContext())) {
                showNoResultsErrorDialog();
            } else {
                DialogFactory.createNetWorkErrorDialog(
                        getBaseContext()).show(
                        getSupportFragmentManager(),
                        TAG_NET_WORK_ERROR);
            }
        } else {
            getContentsList(data);
        }

    }

    /**
     * Open the result list with the search result.
     *
     * @param data search result of server.
     */
    private void getContentsList(final String data) {
        // The result list receives the raw data, the device JSON and one of the two lists: the
        // server list when it has entries, otherwise the database list, which may be empty.
        Intent intent = new Intent();
        intent.putExtra(KEY_CONTENT_DATA_STR, data);
        if (this.contentInfoArrayList != null && contentInfoArrayList.size() > 0) {
            intent.putExtra(KEY_SEARCH_RESULT_SERVER, this.contentInfoArrayList);
        } else {
            intent.putExtra(KEY_SEARCH_RESULT_DB, this.searchDBResultInfoList);
        }
        intent.putExtra(KEY_DEVICE_JSON, deviceJson);
        intent.setClass(this,
                ScanQRCodeResultListActivity.class);
        startActivity(intent);

    }

    /**
     * Show no result error dialog.
     */
    private void showNoResultsErrorDialog() {
        // Its tag makes initCamera keep the camera closed, and onClick resumes scanning when the
        // dialog is clicked.
        DialogFactory.createNoResultDialog(getBaseContext()).
                show(getSupportFragmentManager(),
                        TAG_ALERT_NO_RESULT_DIALOG);
    }

    /**
     * Get the object of scan activity handler.
     *
     * @return the object of Activity Handler
     */
    public ScanQRCodeActivityHandler getScanQRCodeActivityHandler() {
        // Null before the camera opens and after onPause.
        return scanQRCodeActivityHandler;
    }

    /**
     * get the object of Crop Rect
     *
     * @return the object of MCrop Rect
     */
    public Rect getMCropRect() {
        return mCropRect;
    }

    /**
     * Create DB Connection function by tag.
     *
     * @param dialogTag the tag of dialog
     * @return null
     */
    @Override
    protected DBConnectionUtil createDBConnectionFunctionByTag(
            final String dialogTag) {
        return null;
    }

    /**
     * Makes the same check as the start of initCamera(); initCamera(SurfaceHolder) uses it to hold
     * back decoding while one of these dialogs is up.
     */
    private boolean hasDialogShow() {
        boolean isCreateQRCodeErrorDialog = DialogFragmentManager
                .hasDialogFragmentShowingWithTag(getSupportFragmentManager(),
                        TAG_ALERT_CREATE_QR_CODE_ERROR_DIALOG);
        boolean isNoResultDialog = DialogFragmentManager
                .hasDialogFragmentShowingWithTag(getSupportFragmentManager(),
                        TAG_ALERT_NO_RESULT_DIALOG);
        return isCreateQRCodeErrorDialog || isNoResultDialog;
    }

    private Rect mCropRect = null;

}
