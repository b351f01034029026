package com.weltavia.wheat.barcode.decoding;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 从图片中解析二维码 (用于从相册选图扫码)
 */
public class QRCodeDecoder {

    private static final String TAG = "QRCodeDecoder";

    /**
     * Images are scaled down to at most this many pixels on the long side before decoding, which
     * keeps album photos from running the decoder out of memory.
     */
    private static final int MAX_DECODE_SIDE = 1024;

    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    static {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
    }

    private QRCodeDecoder() {
    }

    /**
     * 同步解析bitmap中的二维码. Slow: call it off the main thread.
     *
     * @return the text of the QR code, or null when the bitmap is null or holds no readable code
     */
    public static String syncDecodeQRCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap source = scaleDown(bitmap);
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource luminanceSource = new RGBLuminanceSource(width, height, pixels);

        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(HINTS);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(luminanceSource)));
        } catch (NotFoundException e) {
            // A second try with the global binarizer handles evenly lit, low-contrast images.
            try {
                result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(luminanceSource)));
            } catch (NotFoundException e2) {
                Log.d(TAG, "no QR code found in the image");
            }
        } finally {
            reader.reset();
            if (source != bitmap) {
                source.recycle();
            }
        }
        return result == null ? null : result.getText();
    }

    private static Bitmap scaleDown(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longSide = Math.max(width, height);
        if (longSide <= MAX_DECODE_SIDE) {
            return bitmap;
        }
        float scale = (float) MAX_DECODE_SIDE / longSide;
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }
}
