/*
 * Checks SkinZoomImageView's zoom and pan limits with a 200x100 picture in a 100x100 view under
 * CENTER_CROP, reading scale and translation from the image matrix.
 */
package com.tencent.mtt.browser.skin;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkinZoomImageViewTest {

    /**
     * getValues fills the nine matrix entries, which MSCALE_X, MTRANS_X and MTRANS_Y index.
     */
    private static float[] values(SkinZoomImageView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v;
    }

    @Test
    public void zoomStaysBetweenCoveringAndFourTimesItAndThePictureCoversTheView() {
        SkinZoomImageView view = new SkinZoomImageView(RuntimeEnvironment.getApplication());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 100, 100);

        // Covering needs scale 1 here, since max(100/200, 100/100) is 1; a zoom by 0.5 stays at 1,
        // and a zoom by 10 is capped at 4.
        view.zoomBy(0.5f, 50, 50);
        assertEquals(1f, values(view)[Matrix.MSCALE_X], 0.001f);
        view.zoomBy(10f, 50, 50);
        assertEquals(4f, values(view)[Matrix.MSCALE_X], 0.001f);

        // At scale 4 the picture is 800x400, so x stays between 100-800 and 0 and y between
        // 100-400 and 0, keeping the view covered.
        view.moveBy(5000, 5000);
        assertEquals(0f, values(view)[Matrix.MTRANS_X], 0.001f);
        assertEquals(0f, values(view)[Matrix.MTRANS_Y], 0.001f);
        view.moveBy(-5000, -5000);
        assertEquals(100f - 800f, values(view)[Matrix.MTRANS_X], 0.001f);
        assertEquals(100f - 400f, values(view)[Matrix.MTRANS_Y], 0.001f);
    }
}
