// Stand-in for Fresco's com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder:
// collects the URI and the auto-play flag and builds a controller.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;

public class PipelineDraweeControllerBuilder {
    private final Context context;
    private Uri uri;
    private boolean autoPlayAnimations;

    PipelineDraweeControllerBuilder(Context context) {
        this.context = context;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        this.autoPlayAnimations = autoPlay;
        return this;
    }

    public DraweeController build() {
        // Fresco builds a PipelineDraweeController fed by its image pipeline; this keeps only
        // these values.
        return new AbstractDraweeController(context, uri, autoPlayAnimations);
    }
}
