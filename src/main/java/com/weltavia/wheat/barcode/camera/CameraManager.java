/*
 * Owns the single Camera. openDriver picks the back-facing camera or the first one, opens it,
 * attaches the preview surface, applies CameraConfigurationManager settings, sets the display
 * orientation and maps the crop rectangle from surface pixels to preview pixels. The previewing
 * flag gates the callback, buffer and autofocus calls, so they do nothing before startPreview or
 * after stopPreview. buildLuminanceSource cuts that mapped rectangle out of each frame. The
 * expected order is openDriver, startPreview, setPreviewCallbackWithBuffer, then stopPreview and
 * closeDriver.
 */
package com.weltavia.wheat.barcode.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it.
 *
 */
final class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();

    /**
     * Build.VERSION.SDK is a string; if it does not parse, the level becomes 10000.
     */
    static final int SDK_INT;
    static {
        int sdkInt;
        try {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException nfe) {
            sdkInt = 10000;
        }
        SDK_INT = sdkInt;
    }

    private final Context context;
    private final CameraConfigurationManager configManager;

    private Rect framingRect;
    private Rect framingRectInPreview;
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * -1 means no camera has been chosen yet; once chosen, the id is kept across closeDriver and
     * openDriver.
     */
    private int cameraId = -1;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private boolean previewing;
    private int cameraDisplayOrientation;

    CameraManager(Context context) {
        this.context = context;
        this.configManager = new CameraConfigurationManager();
    }

    /**
     * Does nothing if a camera is already open.
     */
    public void openDriver(SurfaceHolder holder, Rect cropFrame) throws IOException {
        if (camera == null) {
            if (cameraId == -1) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int nu = Camera.getNumberOfCameras();
                for (int i = 0; i < nu; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraId = i;
                        break;
                    }
                }
                // Falls back to camera 0 when cameras exist but none faces back.
                if (cameraId == -1 && nu > 0) {
                    cameraId = 0;
                }
            }
            // If no back-facing camera was found, the first camera is used instead.
            camera = Camera.open(cameraId);

            if (camera == null) {
                throw new IOException();
            }
            try {
                camera.setPreviewDisplay(holder);
                // get the surface frame.
                Rect frame = holder.getSurfaceFrame();
                surfaceWidth = frame.width();
                surfaceHeight = frame.height();
                configManager.initFromCameraParameters(camera, surfaceWidth, surfaceHeight);
                configManager.setDesiredCameraParameters(camera);
                cameraParameters = camera.getParameters();

                // set display orientation
                setCameraDisplayOrientation();

                this.framingRect = cropFrame;
                initFramingRectInPreview();

            } catch (IOException | RuntimeException re) {
                // Releasing and clearing camera on failure lets a later openDriver try again from
                // the start.
                camera.release();
                camera = null;
                // rethrow so we know
                throw re;
            }

            //open the flashlight.
            FlashlightManager.enableFlashlight();
        }
    }

    Camera.Parameters getCameraParameters() {
        return cameraParameters;
    }

    /**
     * With no crop, the whole surface is used as given. Otherwise, for a 720x1280 surface, a
     * 640x480 preview and orientation 90, the preview counts as 480x640, so left 180 maps to
     * 180*480/720 = 120 and top 320 maps to 320*640/1280 = 160.
     */
    private void initFramingRectInPreview() {
        if (framingRect == null) {
            framingRectInPreview = new Rect(0, 0, surfaceWidth, surfaceHeight);
        } else {
            Point cameraResolution = configManager.getCameraResolution();
            int previewWidth;
            int previewHeight;
            if (cameraDisplayOrientation != 0 && cameraDisplayOrientation != 180) {
                previewWidth = cameraResolution.y;
                previewHeight = cameraResolution.x;
            } else {
                previewWidth = cameraResolution.x;
                previewHeight = cameraResolution.y;
            }
            int left = framingRect.left * previewWidth / surfaceWidth;
            int right = framingRect.right * previewWidth / surfaceWidth;
            int top = framingRect.top * previewHeight / surfaceHeight;
            int bottom = framingRect.bottom * previewHeight / surfaceHeight;
            framingRectInPreview = new Rect(left, top, right, bottom);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            //close the flash light.
            FlashlightManager.disableFlashlight();

            camera.release();
            camera = null;
            cameraParameters = null;
        }
    }

    private void setCameraDisplayOrientation() {
        int rotation;
        Camera.CameraInfo info = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int degress = windowManager.getDefaultDisplay().getRotation();
        // Turns the Surface.ROTATION_* constant into degrees.
        switch (degress) {
            case Surface.ROTATION_0: degress = 0; break;
            case Surface.ROTATION_90: degress = 90; break;
            case Surface.ROTATION_180: degress = 180; break;
            case Surface.ROTATION_270: degress = 270; break;
        }
        // A front camera is mirrored, so its angle is negated. With sensor 270 and display 90:
        // (270+90)%360 = 0, then (360-0)%360 = 0. A back camera with sensor 90 and display 0 gives
        // (90-0+360)%360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + degress) % 360;
            rotation = (360 - rotation) % 360;
        } else {
            rotation = (info.orientation - degress + 360) % 360;
        }

        camera.setDisplayOrientation(rotation);
        cameraDisplayOrientation = rotation;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        if (camera != null && previewing) {
            camera.setPreviewCallbackWithBuffer(cb);
            Point previewSize = getPreviewSize();
            int previewFormat = cameraParameters.getPreviewFormat();
            // Bytes per frame are width*height*bitsPerPixel/8; a 640x480 NV21 preview at 12 bits
            // gives 460800. Only this one buffer is queued.
            int buffsize = previewSize.x * previewSize.y;
            buffsize = buffsize * ImageFormat.getBitsPerPixel(previewFormat) / 8;
            byte[] buffer = new byte[buffsize];
            camera.addCallbackBuffer(buffer);
        }
    }

    /**
     * Ignored when the camera is closed or not previewing.
     */
    void addCallbackBuffer(byte[] buffer) {
        if (camera != null && previewing) {
            camera.addCallbackBuffer(buffer);
        }
    }

    public void requestAutoFocus(Camera.AutoFocusCallback cb) {
        if (camera != null && previewing) {
            camera.autoFocus(cb);
        }
    }

    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width,
            int height) {
        Rect rect = framingRectInPreview;
        int previewFormat = configManager.getPreviewFormat();
        String previewFormatString = configManager.getPreviewFormatString();
        PlanarYUVLuminanceSource source = null;
        // NV16, NV21 and the "yuv420p" string all begin with a Y plane, so each is read the same
        // way; any other format throws IllegalArgumentException.
        switch (previewFormat) {
			case ImageFormat.NV16:
			case ImageFormat.NV21:
				source = new PlanarYUVLuminanceSource(data, width, height,
						rect.left, rect.top, rect.width(), rect.height());
				break;

			default:
				// The Y data comes first in this format too, so it can be read.
				if ("yuv420p".equals(previewFormatString)) {
					source = new PlanarYUVLuminanceSource(data, width, height,
							rect.left, rect.top, rect.width(), rect.height());
				}
		}
		if (source != null) {
			return source;
		} else {
			throw new IllegalArgumentException("Unsupported picture format: "
					+ previewFormat + '/' + previewFormatString);
		}
    }

    int getCameraDisplayOrientation() {
        return cameraDisplayOrientation;
    }

    Point getPreviewSize() {
        return configManager.getCameraResolution();
    }

    public Context getContext() {
        return context;
    }
}
