/*
 * Robolectric tests of the QR scan screens, run with a local ContentServer and a fake back-facing
 * camera. setUp starts the server on a free port, points the gt.server.url property at it, marks
 * the EULA agreed and registers camera 0; tearDown clears the property and stops the server.
 * openScanner builds the scan activity and fires the preview surface callbacks so the camera
 * starts previewing; showFrame then finds that camera by reflection and pushes an NV21 frame built
 * by frame, which draws a ZXing QR matrix. openScanner must run before showFrame, which asserts
 * the preview is running and relies on the scanner field set there.
 */
package com.obvovan.diagnosis.gt.ui.decode;

import static com.obvovan.diagnosis.gt.StandIns.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvovan.diagnosis.gt.R;
import com.obvovan.diagnosis.gt.TheApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.content.ContentServer;

/**
 * Scanning a QR code: the host's camera hands the scan screen a preview frame with a code in it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest {

    private ContentServer server;
    /**
     * Kept so a test can pause and resume the same scan screen behind an open dialog.
     */
    private ActivityController<ScanQRCodeActivity> scanner;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() gives the address the app is pointed at.
        server = ContentServer.start(0);
        System.setProperty("gt.server.url", server.url());
        TheApp.getInstance().setEulaAgreed(true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Without registered camera info Robolectric reports no camera; this adds a back camera
        // with id 0.
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        System.clearProperty("gt.server.url");
        server.stop();
    }

    @Test
    public void validCodeOpensResultListForModelAndErrorCode() throws Exception {
        ScanQRCodeActivity activity = openScanner();
        showFrame(activity, "SERIAL=A1&MODELNAME=GT-100&ERRORCODE=1203&DATE=2024");

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanQRCodeResultListActivity.class.getName(), next.getComponent().getClassName());
        // The device JSON holds the quoted model name and contentData holds the error code, both
        // taken from the scanned text's fields.
        assertTrue(next.getStringExtra(ScanQRCodeActivity.KEY_DEVICE_JSON).contains("\"GT-100\""));
        assertTrue(next.getStringExtra("contentData").contains("1203"));
        // Recorded requests are maps of parameters; a search with the error code as KEYWORD shows
        // the scan led to a server lookup.
        assertTrue(server.requests().stream().anyMatch(r -> "getContentsBySearch".equals(r.get("API_NAME"))
                && "1203".equals(r.get("KEYWORD"))));
    }

    @Test
    public void codeWithoutFieldsShowsErrorDialogAndScanningGoesOn() throws Exception {
        ScanQRCodeActivity activity = openScanner();
        String tag = "ScanQRCodeActivity.error.qr.code.dialog";
        // showFrame returns the camera so later frames can be pushed straight through its preview
        // callback.
        Camera camera = showFrame(activity, "https://example.com/?MODELNAME=GT-100");
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);

        // the next frame is decoded again
        shadowOf(camera).invokePreviewCallback(frame(camera, "MODELNAME=GT-100"));
        // The dialog appearing again proves the new frame was decoded; no activity started means
        // this text is rejected too.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // the screen pauses and resumes behind the dialog; answering it still brings scanning back
        scanner.pause().resume();
        // Looked up again by tag rather than reusing the earlier reference, since the dialog now
        // open is the second one.
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
        // showFrame asserts the camera is previewing, so this also checks the preview was
        // restarted after the answer.
        showFrame(activity, "MODELNAME=GT-100");
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
    }

    @Test
    public void refusedCameraPermissionShowsDialog() {
        // setup alone makes this activity request the CAMERA permission.
        ScanQRCodeIntentActivity activity = Robolectric.buildActivity(ScanQRCodeIntentActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));

        // The test answers the request itself, passing the request code 2002 and a denial, as the
        // system would after the user refuses.
        activity.onRequestPermissionsResult(2002, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling commits the dialog fragment posted by the permission callback.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("ScanQRCodeIntentActivityno.camera.permission.dialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }

    /** Opens the scan screen and lets its preview surface appear. */
    private ScanQRCodeActivity openScanner() {
        scanner = Robolectric.buildActivity(ScanQRCodeActivity.class).setup();
        ScanQRCodeActivity activity = scanner.get();
        SurfaceView preview = activity.findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are copied to an array first, so a callback that changes the holder's list
        // cannot break the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        // Runs work posted from surfaceCreated so the camera is open and previewing before the
        // test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The camera delivers a preview frame holding a QR code of the text. */
    private Camera showFrame(ScanQRCodeActivity activity, String text) throws Exception {
        // Reads the camera held inside the activity's cameraManager field by reflection, so frames
        // reach the same preview callback the activity set.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "cameraManager"), "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(frame(camera, text));
        return camera;
    }

    /** An NV21 frame of the camera's preview size, white, with the code in its middle. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is 2/5 of the frame height square; with a 640x480 preview, side is 192 and the
        // code starts at left 224, top 144.
        int side = size.height * 2 / 5;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full Y plane of width*height bytes followed by interleaved VU bytes for half
        // that again; 640x480 gives 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        // 0xFF luma is white and 0x80 chroma means no color, so the frame is a plain white image.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Row-major Y index; dark modules set luma to 0, which is black.
                    nv21[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return nv21;
    }
}
