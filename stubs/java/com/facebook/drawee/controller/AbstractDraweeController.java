// Stand-in for Fresco's com.facebook.drawee.controller.AbstractDraweeController. The image is
// loaded through Android itself: "res://<package>/<id>" (and "res:///<id>") from the resources,
// "file://" paths and "content://" / "android.resource://" URIs through the ContentResolver.
// Network URIs are not loaded.
package com.facebook.drawee.controller;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;

public class AbstractDraweeController implements DraweeController {
    private static final String TAG = "DraweeController";

    private Context context;
    private final Uri uri;
    private final boolean autoPlayAnimations;
    private Drawable drawable;
    private boolean loaded;

    public AbstractDraweeController(Context context, Uri uri, boolean autoPlayAnimations) {
        this.context = context;
        this.uri = uri;
        this.autoPlayAnimations = autoPlayAnimations;
    }

    public boolean isAutoPlayAnimations() {
        return autoPlayAnimations;
    }

    @Override
    public Animatable getAnimatable() {
        Drawable d = getDrawable(null);
        return d instanceof Animatable ? (Animatable) d : null;
    }

    /**
     * Loads the image once; the context is used when Fresco was not initialised.
     */
    public synchronized Drawable getDrawable(Context fallback) {
        if (context == null) {
            context = fallback;
        }
        // The image loads once, synchronously on the calling thread, at first request, unlike
        // Fresco, which fetches it in the background.
        if (!loaded && context != null) {
            loaded = true;
            drawable = load(context, uri);
        }
        return drawable;
    }

    private static Drawable load(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            String scheme = uri.getScheme();
            if ("res".equals(scheme)) {
                String last = uri.getLastPathSegment();
                if (last == null) {
                    return null;
                }
                int id = Integer.parseInt(last);
                if (id == 0) {
                    return null;
                }
                return context.getResources().getDrawable(id, context.getTheme());
            } else if (scheme == null || "file".equals(scheme)) {
                return Drawable.createFromPath(uri.getPath());
            } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                InputStream in = context.getContentResolver().openInputStream(uri);
                try {
                    return Drawable.createFromStream(in, uri.toString());
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + uri + ": " + e);
        }
        // Network schemes such as http end here as null, while Fresco downloads them; failures
        // only log.
        return null;
    }
}
