package com.tencent.mtt.base.ui.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view of the image viewer: it shows one picture, which can be faded.
 */
public class ImageDisplayView extends ImageView {

    public ImageDisplayView(Context context) {
        super(context);
    }

    /** The picture's opacity, 0 to 255. */
    public void setDisplayAlpha(int alpha) {
        setImageAlpha(alpha);
    }
}
