// Stand-in for Fresco's com.facebook.drawee.interfaces.DraweeController (only getAnimatable).
package com.facebook.drawee.interfaces;

import android.graphics.drawable.Animatable;

public interface DraweeController {
    /**
     * @return the loaded image when it animates (e.g. an animation-list), else null
     */
    Animatable getAnimatable();
}
