package com.weltavia.wheat.barcode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

/**
 * Picks the preview size and focus mode for the scanner camera, and remembers the preview
 * format so that CameraManager can wrap the frames in a luminance source.
 */
final class CameraConfigurationManager {

    private static final String TAG = CameraConfigurationManager.class.getSimpleName();

    /** Smallest preview the decoder works well with. */
    private static final int MIN_PREVIEW_PIXELS = 320 * 240;
    /** Largest preview worth decoding; bigger frames only slow the decoder down. */
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private Point cameraResolution;
    private int previewFormat;
    private String previewFormatString;

    CameraConfigurationManager() {
    }

    /**
     * Reads the formats and sizes the camera offers and picks the preview size whose shape is
     * closest to the surface. The surface is usually portrait while camera sizes are landscape,
     * so the surface is compared with its sides in landscape order.
     */
    void initFromCameraParameters(Camera camera, int surfaceWidth, int surfaceHeight) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        previewFormatString = parameters.get("preview-format");
        Log.d(TAG, "Default preview format: " + previewFormat + '/' + previewFormatString);

        int longSide = Math.max(surfaceWidth, surfaceHeight);
        int shortSide = Math.min(surfaceWidth, surfaceHeight);
        cameraResolution = findBestPreviewSize(parameters, longSide, shortSide);
        Log.d(TAG, "Camera resolution: " + cameraResolution);
    }

    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Log.d(TAG, "Setting preview size: " + cameraResolution);
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);

        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null) {
            // Auto focus suits requestAutoFocus(), which the scanner calls again and again.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }
        camera.setParameters(parameters);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    int getPreviewFormat() {
        return previewFormat;
    }

    String getPreviewFormatString() {
        return previewFormatString;
    }

    /**
     * Among the sizes within the pixel bounds, takes the one whose aspect ratio is closest to
     * the surface, and the larger one on a tie. Falls back to the camera's current size.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, int longSide, int shortSide) {
        Camera.Size current = parameters.getPreviewSize();
        Point best = current != null ? new Point(current.width, current.height) : new Point(640, 480);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty() || longSide <= 0 || shortSide <= 0) {
            return best;
        }
        float screenRatio = (float) longSide / (float) shortSide;
        float bestDiff = Float.MAX_VALUE;
        int bestPixels = 0;
        for (Camera.Size size : sizes) {
            int pixels = size.width * size.height;
            if (pixels < MIN_PREVIEW_PIXELS || pixels > MAX_PREVIEW_PIXELS) {
                continue;
            }
            int sizeLong = Math.max(size.width, size.height);
            int sizeShort = Math.min(size.width, size.height);
            // An exact match of the surface wins at once.
            if (sizeLong == longSide && sizeShort == shortSide) {
                return new Point(size.width, size.height);
            }
            float diff = Math.abs((float) sizeLong / (float) sizeShort - screenRatio);
            if (diff < bestDiff - 0.001f || (Math.abs(diff - bestDiff) <= 0.001f && pixels > bestPixels)) {
                bestDiff = diff;
                bestPixels = pixels;
                best = new Point(size.width, size.height);
            }
        }
        return best;
    }
}
