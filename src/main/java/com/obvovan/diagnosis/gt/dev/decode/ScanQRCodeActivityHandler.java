package com.obvovan.diagnosis.gt.dev.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obvovan.diagnosis.gt.dev.decode.camera.CameraManager;
import com.obvovan.diagnosis.gt.ui.decode.ScanQRCodeActivity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the scan loop of ScanQRCodeActivity: asks the camera for a preview frame, decodes it on a
 * decode thread within the activity's framing rectangle, asks for the next frame when nothing was
 * found, and hands a found code to ScanQRCodeActivity.handleDecode. Message 1 restarts the loop.
 */
public final class ScanQRCodeActivityHandler extends Handler {

    /**
     * RESTART_PREVIEW and the two DECODE_* ids are handled by this main-thread handler. DECODE
     * goes to decodeHandler on the decode thread.
     */
    private static final int RESTART_PREVIEW = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int DECODE = 4;

    /**
     * Decode mode bits: one-dimensional bar codes, QR codes (both: 0x300).
     */
    private static final int BARCODE_MODE = 0x100;
    /**
     * A decodeMode with neither bit set gives an empty format set.
     */
    private static final int QRCODE_MODE = 0x200;

    /**
     * quitSynchronously waits at most this long for a running decode, so the UI thread is never
     * held longer.
     */
    private static final long QUIT_WAIT_MS = 500L;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanQRCodeActivity activity;

    private final CameraManager cameraManager;

    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    private final HandlerThread decodeThread = new HandlerThread("decode");

    private final Handler decodeHandler;

    /**
     * The loop starts in SUCCESS so that the first restartPreviewAndDecode starts it. In PREVIEW
     * or DONE, a restart does nothing.
     */
    private State state = State.SUCCESS;

    /**
     * Starts the decode thread and the camera preview.
     *
     * @param activity      the scan screen
     * @param cameraManager the opened camera
     * @param decodeMode    BARCODE_MODE and/or QRCODE_MODE bits
     */
    public ScanQRCodeActivityHandler(final ScanQRCodeActivity activity,
                                     final CameraManager cameraManager, final int decodeMode) {
        // The main looper makes handleMessage run on the UI thread, where it can call into the
        // activity.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                    BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODABAR,
                    BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                    BarcodeFormat.ITF));
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        multiFormatReader.setHints(hints);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
                // Every message counts as handled; ids other than DECODE are dropped.
                return true;
            }
        });
        // The preview runs from here, but no frame is requested until restartPreviewAndDecode. The
        // startPreview call made there is then a no-op.
        cameraManager.startPreview();
    }

    @Override
    public void handleMessage(final Message message) {
        switch (message.what) {
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // Going back to SUCCESS lets restartPreviewAndDecode start the loop again after
                // the activity has handled the result.
                state = State.SUCCESS;
                activity.handleDecode((Result) message.obj);
                break;
            case DECODE_FAILED:
                // Nothing found in this frame: try the next one.
                state = State.PREVIEW;
                // Each failed frame asks for exactly one more, so at most one frame request is
                // outstanding.
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decode thread; no result reaches the activity afterwards.
     */
    public void quitSynchronously() {
        // Setting DONE first makes later restart calls do nothing.
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(QUIT_WAIT_MS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller can still see the interrupt.
            Thread.currentThread().interrupt();
        }
        // Results posted before the decode thread ended are dropped, so they never reach the
        // activity.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * Starts decoding preview frames again after a handled result.
     */
    public void restartPreviewAndDecode() {
        // This guard stops a restart while already previewing from requesting a second frame.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.startPreview();
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Decodes one NV21 frame, on the decode thread. The frame comes in the camera's landscape
     * orientation while the screen is portrait, so its luminance plane is turned a quarter
     * clockwise before the activity's framing rectangle (portrait, camera-resolution units) is
     * cut from it.
     */
    private void decode(final byte[] data, final int width, final int height) {
        Result rawResult = null;
        // Without a framing rectangle no decode is tried. DECODE_FAILED is still sent, so the loop
        // keeps asking for frames.
        Rect rect = activity.getFramingRectInPreview();
        if (rect != null) {
            // Only the first width × height bytes are used. That is the luminance plane of NV21;
            // the chroma bytes after it are ignored.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixel (x, y) moves to row x, column height − 1 − y of a height-wide image.
                    // With width 4 and height 3, (0, 0) lands at index 2, the top-right.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // Width and height swap because the turned image is height wide and width tall. The
            // rectangle must lie inside it.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height,
                    width, rect.left, rect.top, rect.width(), rect.height(), false);
            try {
                // decodeWithState keeps the hints set in the constructor, which a plain decode
                // call would clear.
                rawResult = multiFormatReader.decodeWithState(
                        new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // no code in this frame
            } finally {
                // Resetting in finally keeps one frame's reader state out of the next, even after
                // a failure.
                multiFormatReader.reset();
            }
        }
        if (rawResult != null) {
            // Results go to this main-thread handler, not to decodeHandler.
            obtainMessage(DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }
}
