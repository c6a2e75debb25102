/*
 * Toolbar image button that is focusable and sizes its image to a square taken from one dimension
 * resource. setThemeImages records the image names for the normal and pressed states, and
 * applyImages hands them to the image view base class in a single call after each change.
 */
package com.tencent.mtt.browser.toolbar;

import android.content.Context;
import android.widget.ImageView;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ToolbarButton extends QBImageView2
{

    /**
     * Read once when the class loads; used for both width and height of the image.
     */
    private static final int ICON_SIZE = ResourceHelper.getDimensionPixelSize(R.dimen.f5);

    private String normalImageName = ViewBackgroundHelper.NONE;
    private String pressedOverlayName = ViewBackgroundHelper.NONE;
    private String pressedImageName = ViewBackgroundHelper.NONE;

    public ToolbarButton(Context ctx)
    {
        super(ctx);
        initImage();
    }

    @Override
    public void setScaleType(ImageView.ScaleType ss)
    {
        super.setScaleType(ss);
    }

    private void initImage()
    {
        this.setFocusable(true);
        setImageSize(ICON_SIZE, ICON_SIZE);
    }

    private void applyImages()
    {
        // The disabled-image slots stay NONE; only the three stored names change between calls.
        setImageNormalPressDisableIds(normalImageName, ViewBackgroundHelper.NONE
                , pressedImageName, pressedOverlayName, ViewBackgroundHelper.NONE, 76);

    }

    // The third argument is not used; when no pressed image exists the default pressed overlay is applied.
    public void setThemeImages(String normal, String pressed, String pressedOverlay)
    {

        this.normalImageName = normal;

        // Exactly one of pressedImageName and pressedOverlayName ends up as NONE after this
        // branch.
        if (ResourceHelper.getBitmap(pressed) == null)
        {
            this.pressedImageName = ViewBackgroundHelper.NONE;
            this.pressedOverlayName = "theme_toolbar_item_pressed";
        }
        else
        {
            this.pressedImageName = pressed;
            this.pressedOverlayName = ViewBackgroundHelper.NONE;
        }

        applyImages();
    }

  
}
