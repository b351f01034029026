package com.weltavia.wheat;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Robolectric's own MediaStore.Images.Media hands back an empty picture for any uri; this one reads the picture
 * behind the uri, as the phone does, so a picture picked from the album holds its pixels (e.g. a QR code).
 */
@Implements(MediaStore.Images.Media.class)
public class AlbumBitmapShadow {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        InputStream in = cr.openInputStream(url);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
