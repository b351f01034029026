// Stand-in for Fresco (Facebook image library) com.facebook.drawee.backends.pipeline.Fresco:
// initialize keeps the application context, newDraweeControllerBuilder builds a controller that
// loads its image through the Android resources (see PipelineDraweeControllerBuilder).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    private static Context appContext;

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder(appContext);
    }
}
