package com.obvovan.diagnosis.gt.dev.decode.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera (legacy android.hardware.Camera API), shows its preview on the scan
 * screen's surface and hands single preview frames (NV21 bytes) to a decode handler.
 */
public final class CameraManager {

    /**
     * How far a preview size's aspect ratio may differ from the screen's.
     */
    private static final float MAX_ASPECT_DISTORTION = 0.15f;

    private final Context context;

    private Camera camera;

    /**
     * Filled in openDriver's search loop, which stops at the opened back camera.
     * getDisplayOrientation reads its orientation later.
     */
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    /**
     * This flag makes startPreview and stopPreview safe to call repeatedly.
     */
    private boolean previewing;

    /**
     * Display rotation (Surface.ROTATION_*) of the scan screen.
     */
    private int rotation;

    /**
     * Preview size chosen in openDriver, in the camera's own (landscape) orientation.
     */
    private Point cameraResolution;

    private Handler previewHandler;

    private int previewMessage;

    /**
     * Hands the next preview frame to the handler set by requestPreviewFrame, once.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera cam) {
            // The handler is copied to a local, so the null check and the send use the same
            // handler.
            Handler handler = previewHandler;
            if (handler != null && cameraResolution != null) {
                // arg1 and arg2 are the preview size in the camera's landscape orientation, not
                // the screen's.
                handler.obtainMessage(previewMessage, cameraResolution.x,
                        cameraResolution.y, data).sendToTarget();
                // One request delivers one frame; requestPreviewFrame must be called again for the
                // next.
                previewHandler = null;
            }
        }
    };

    public CameraManager(final Context context) {
        this.context = context;
    }

    public void setRotation(final int rotation) {
        this.rotation = rotation;
    }

    public boolean isOpen() {
        return camera != null;
    }

    /**
     * Opens the camera, sets its preview size and orientation and shows the preview on the holder.
     *
     * @param holder the surface that shows the preview
     * @throws IOException when no camera can be opened or the surface cannot take the preview
     */
    public void openDriver(final SurfaceHolder holder) throws IOException {
        // When a camera is already open, only the surface, parameters and orientation are set
        // again.
        Camera theCamera = camera;
        if (theCamera == null) {
            // The search stops at the first back camera that opens. An open failure ends it at
            // once instead of trying another camera.
            for (int id = 0; id < Camera.getNumberOfCameras() && theCamera == null; id++) {
                Camera.getCameraInfo(id, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        theCamera = Camera.open(id);
                    } catch (RuntimeException e) {
                        // in use by another app or camera permission refused
                        throw new IOException(e);
                    }
                }
            }
            if (theCamera == null) {
                throw new IOException("No back camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size size = findPreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is set only when supported; otherwise the camera keeps its default
        // mode.
        if (focusModes != null && focusModes.contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        theCamera.setParameters(parameters);
        // Frames report this size as their width and height, so it must match the size just set.
        cameraResolution = new Point(size.width, size.height);
        // This turns only the on-screen preview. Frame bytes stay landscape, which is why the
        // decoder rotates them.
        theCamera.setDisplayOrientation(getDisplayOrientation());
    }

    /**
     * Releases the camera.
     */
    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Clearing the flag makes a reopened camera start its preview again.
            previewing = false;
        }
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback is cleared before stopping, so no frame arrives after the
            // stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * Asks for one preview frame. It arrives at the handler as message what with arg1/arg2 the
     * frame's width/height and obj its NV21 bytes.
     *
     * @param handler the handler that decodes the frame
     * @param what    the message id
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        // While not previewing the request is ignored, so no frame arrives and the loop waits for
        // a restart.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * The largest supported preview size that fits the screen and has about the screen's aspect
     * ratio; the camera's current size when there is none.
     */
    private Camera.Size findPreviewSize(final Camera.Parameters parameters) {
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null) {
            return best;
        }
        Point screen = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(screen);
        // Sizes are compared in landscape terms because preview sizes are landscape. For a
        // 1920×1080 screen the ratio is 1.778: 1280×720 passes, while 640×480 (1.333) is 0.444 off
        // and fails.
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);
        float screenRatio = (float) screenLong / screenShort;
        int bestArea = 0;
        for (Camera.Size size : sizes) {
            float ratio = (float) size.width / size.height;
            if (size.width <= screenLong && size.height <= screenShort
                    && Math.abs(ratio - screenRatio) <= MAX_ASPECT_DISTORTION
                    && size.width * size.height > bestArea) {
                best = size;
                bestArea = size.width * size.height;
            }
        }
        return best;
    }

    /**
     * Degrees to turn the back camera's image so that it shows upright at the screen's rotation.
     */
    private int getDisplayOrientation() {
        int degrees;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        // Adding 360 keeps the value non-negative before the %. Orientation 90 at ROTATION_90
        // gives 0; at ROTATION_270 it gives (90 − 270 + 360) % 360 = 180.
        return (cameraInfo.orientation - degrees + 360) % 360;
    }
}
