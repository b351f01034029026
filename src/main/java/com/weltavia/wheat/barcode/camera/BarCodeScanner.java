/*
 * Scans barcodes from the live camera preview. start opens the camera through CameraManager,
 * starts the preview, keeps autofocus going when the focus mode allows it, and registers a preview
 * callback that has a single buffer. Each frame is posted to a background decode thread, rotated
 * to match the display orientation, cropped and decoded with ZXing. The outcome goes back to the
 * main looper: a hit calls Callback, and a miss hands the frame buffer back to the camera so the
 * next frame can arrive. started, decodeThread and decodeHandler are shared across threads under
 * lock, and stop undoes start.
 */
package com.weltavia.wheat.barcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

public class BarCodeScanner {

    /**
     * Wait between one finished autofocus and the next request, which is posted through uiHandler.
     */
    private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

    private final CameraManager cameraManager;

    private final MultiFormatReader multiFormatReader;

    private final Callback callback;

    /**
     * Guards started, decodeThread and decodeHandler, which are used from the caller's thread, the
     * camera callbacks, the decode thread and the main looper.
     */
    private final Object lock = new Object();

    /**
     * Bound to the main looper, so Callback, buffer returns and autofocus requests all run on the
     * main thread.
     */
    private final UIHandler uiHandler = new UIHandler(Looper.getMainLooper());

    private boolean started;

    private HandlerThread decodeThread;

    private DecodeHandler decodeHandler;

    /**
     * Holds the rotation buffer between frames without pinning memory; it is read and replaced
     * under this object's monitor, not under lock.
     */
    private SoftReference<byte[]> dataCache;

    public BarCodeScanner(Context context, List<BarcodeFormat> decodeFormats,
                          String characterSet, Callback callback) {
        this.callback = callback;
        cameraManager = new CameraManager(context);
        multiFormatReader = new MultiFormatReader();
        // POSSIBLE_FORMATS is always set, and CHARACTER_SET only when one is given.
        HashMap<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>(3);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        multiFormatReader.setHints(hints);
    }

    /**
     * A second call while started returns at once; the decode thread starts here, but its handler
     * is only created on the first preview frame.
     */
    public void start(SurfaceHolder surfaceHolder, Rect cropFrame)
            throws IOException {
        synchronized (lock) {
            if (started) {
                return;
            }
            started = true;
            decodeThread = new HandlerThread("barcode-decoding");
            decodeThread.start();
        }

        try {
            cameraManager.openDriver(surfaceHolder, cropFrame);
            cameraManager.startPreview();
        } catch (IOException | RuntimeException e) {
            // started is already true here, so stop() quits the thread and releases the camera
            // before the exception is rethrown.
            stop();
            throw e;
        }

        String focusMode = cameraManager.getCameraParameters().getFocusMode();

        // Only auto and macro modes get an autofocus request; autoFocusCallback then keeps
        // rescheduling it.
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) ||
                Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode)) {
            cameraManager.requestAutoFocus(autoFocusCallback);
        }

        //set the callback, to get the preview data.
        cameraManager.setPreviewCallbackWithBuffer(previewCallback);
    }


    /**
     * Pending messages on both handlers are cleared under lock, so no queued frame, result or
     * focus request runs after stop; the camera is shut down outside the lock.
     */
    public void stop() {
        synchronized (lock) {
            if (!started) {
                return;
            }
            started = false;
            if (decodeHandler != null) {
                decodeHandler.removeCallbacksAndMessages(null);
                decodeHandler = null;
            }
            decodeThread.quit();
            decodeThread = null;
            uiHandler.removeCallbacksAndMessages(null);
        }

        cameraManager.stopPreview();
        cameraManager.closeDriver();
    }

    /**
     * Decode the preview data.
     * @param data data of picture.
     */
    private void decode(byte[] data) {
        // Kept so that a failed frame returns the camera's own buffer, not the rotated copy.
        byte[] originData = data;
        byte[] newData = null; // reuseable array.
        Point cameraResolution = cameraManager.getPreviewSize();
        int width = cameraResolution.x;
        int height = cameraResolution.y;
        int orientation = cameraManager.getCameraDisplayOrientation();
        // Only the first width*height bytes, the Y plane, are used. Example: a 640x480 preview at
        // 90 fills a 307200-byte array and becomes 480x640, which matches the swapped sizes
        // CameraManager used for the crop rectangle.
        if (orientation != 0) {
            int max = width * height;
            switch (orientation) {
                case 90:
                case 270:
                    synchronized (BarCodeScanner.this) {
                        if (dataCache != null) {
                            newData = dataCache.get();
                            dataCache = null;
                        }
                        // A cached array is reused only if it holds at least max bytes; a larger
                        // one is fine because only the first max bytes are written.
                        if (newData != null && newData.length >= max) {
                            // Reuse.
                        } else {
                            // New array.
                            newData = new byte[max];
                        }
                    }
                    if (orientation == 90) {
                        rotateImage90Degree(data, width, height, newData);
                    } else {
                        rotateImage270Degree(data, width, height, newData);
                    }
                    int temp = width;
                    width = height;
                    height = temp;
                    data = newData;
                    break;
                case 180:
                    // At 180 the Y plane is reversed in place inside the camera buffer, and width
                    // and height stay the same.
                    reverseArray(data, max);
                    break;
            }
        }

        PlanarYUVLuminanceSource source = cameraManager
                .buildLuminanceSource(data, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // continue
        } finally {
            // The reader is reset for each frame; the rotation array goes back to the cache only
            // if the cache is empty or its referent was cleared.
            multiFormatReader.reset();
            if (newData != null) {
                synchronized (BarCodeScanner.this) {
                    if (dataCache == null || dataCache.get() == null) {
                        // Keep reuse data.
                        dataCache = new SoftReference<byte[]>(newData);
                    }
                }
            }
        }
        // A result that finishes after stop() is dropped instead of being posted.
        synchronized (lock) {
            if (!started) {
                return;
            }
            if (rawResult != null) {
                uiHandler.obtainMessage(UIHandler.MSG_SUCCESS,
                        rawResult).sendToTarget();
            } else {
                uiHandler.obtainMessage(UIHandler.MSG_FAIL,
                        originData).sendToTarget();
            }
        }
    }

    /**
     * Rotate 180 degree.
     *
     * @param data Image data
     * @param length Array length
     */
    private static void reverseArray(byte[] data, int length) {
        // Swapping from both ends moves byte i to length-1-i, which turns a row-major plane by 180
        // degrees.
        int i = 0;
        int j = length - 1;
        while (i < j) {
            byte temp = data[i];
            data[i] = data[j];
            data[j] = temp;
            i++;
            j--;
        }
    }

    /**
     * Rotate 90 degree.
     *
     * @param data Image data
     * @param width Image data width
     * @param height Image data height
     * @param newData Image data rotated
     */
    private static void rotateImage90Degree(byte[] data, int width, int height,
            byte[] newData) {
        int h = height;
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // The output is h wide and w tall. With width 4 and height 3, pixel (0,0) lands at
                // 0*3+3-1-0 = 2, the right end of the first output row.
                int newOffset = (x * h) + h - 1 - y;
                newData[newOffset] = data[offset + x];
            }
        }
    }

    /**
     * Rotate 270 degree.
     *
     * @param data Image data
     * @param width Image data width
     * @param height Image data height
     * @param newData Image data rotated
     */
    private static void rotateImage270Degree(byte[] data, int width,
            int height, byte[] newData) {
        int w = width, h = height;
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Pixel (x,y) goes to output row w-1-x, column y. With width 4 and height 3, (0,0)
                // lands at 3*3+0 = 9, the start of the last row.
                int newOffset = ((w - 1 - x) * h) + y;
                newData[newOffset] = data[offset + x];
            }
        }
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            synchronized (lock) {
                if (!started) {
                    return;
                }
                // Created lazily on decodeThread's looper; stop() sets it to null, so the next
                // start builds a new one for the new thread.
                if (decodeHandler == null) {
                    decodeHandler = new DecodeHandler(decodeThread.getLooper());
                }
                decodeHandler.obtainMessage(DecodeHandler.MSG_DECODE, data).sendToTarget();
            }
        }
    };

    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            synchronized (lock) {
                if (!started) {
                    return;
                }
                //auto focus every AUTOFOCUS_INTERVAL_MS.
                Message message = uiHandler.obtainMessage(UIHandler.MSG_AUTO_FOCUS);
                // Posting the next request after a delay keeps focus cycling without calling
                // autoFocus from inside its own callback.
                uiHandler.sendMessageDelayed(message, AUTOFOCUS_INTERVAL_MS);
            }
        }
    };

    private class DecodeHandler extends Handler {
        static final int MSG_DECODE = 1;

        public DecodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The lock is released before decoding, so stop() is not blocked by a slow decode;
            // unknown codes throw.
            synchronized (lock) {
                if (!started) {
                    return;
                }
            }
            switch (msg.what) {
				case MSG_DECODE:
					decode((byte[]) msg.obj);
					break;
				default:
					throw new RuntimeException("unknow message code");
            }
        }
    }

    private class UIHandler extends Handler {
        static final int MSG_SUCCESS = 1;
        static final int MSG_FAIL = 2;
        static final int MSG_AUTO_FOCUS = 3;

        UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages still queued when stop() runs are ignored here.
            synchronized (lock) {
                if (!started) {
                    return;
                }
            }
            switch (msg.what) {
				case MSG_SUCCESS:
					Result finalRawResult = (Result) msg.obj;
					callback.onBarCodeDetected(finalRawResult);
					break;
				case MSG_FAIL:
					// Giving the buffer back lets the camera deliver another frame; after a
					// success the buffer is not given back.
					cameraManager.addCallbackBuffer((byte[]) msg.obj);
					break;
				case MSG_AUTO_FOCUS:
					cameraManager.requestAutoFocus(autoFocusCallback);
					break;
				default:
					throw new RuntimeException("unknow message code");
            }
        }
    }

    public interface Callback {
        void onBarCodeDetected(Result finalRawResult);
    }
}
