// Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView: an ImageView that shows the
// image of the controller it is given and, when asked to, starts its animation.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        Drawable drawable = null;
        boolean autoPlay = false;
        if (controller instanceof AbstractDraweeController) {
            AbstractDraweeController c = (AbstractDraweeController) controller;
            drawable = c.getDrawable(getContext());
            autoPlay = c.isAutoPlayAnimations();
        }
        // A view given any other controller shows nothing; Fresco instead fills the view when its
        // controller's background load ends.
        setImageDrawable(drawable);
        if (autoPlay && drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    public DraweeController getController() {
        return controller;
    }
}
