/*
 * Puts a WebImageView icon and a ThemeTextView label side by side or stacked in a centered layout.
 * The mode given to the constructor fixes both the orientation and the child order. setIconMargin
 * later places the gap on the icon side that faces the label. Enabled state and skin changes are
 * passed down to both children, and an optional badge drawer paints over them and refreshes with
 * the skin.
 */
package com.tencent.mtt.base.ui.iconlabel;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.BadgeDrawer;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class IconTextView extends SkinLinearLayout
{
    public WebImageView icon;

    public ThemeTextView label;

    // 1, 2: horizontal (icon first / label first); 3, 4: vertical (icon first / label first)
    private int layoutMode = 1;

    /**
     * Last value passed to setIconMargin; the margin itself lives in the icon's layout params.
     */
    private int iconMargin = 0;

    private BadgeDrawer drawCallback;

    public IconTextView(Context context, int mode)
    {
        super(context);
        // Centers the pair inside the layout in both directions, whatever the orientation.
        setGravity(Gravity.CENTER);
        icon = new WebImageView(context);
        // Gives the icon its day or night placeholder color before any image is loaded.
        icon.refreshDefaultDrawable();
        label = new ThemeTextView(context);
        layoutMode = mode;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        icon.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(layoutParams);

        // The mode is read once here; a value other than 1 to 4 adds neither child.
        switch (layoutMode)
        {
            case 1:
                setOrientation(LinearLayout.HORIZONTAL);
                addView(icon);
                addView(label);
                break;
            case 2:
                setOrientation(LinearLayout.HORIZONTAL);
                addView(label);
                addView(icon);
                break;
            case 3:
                setOrientation(LinearLayout.VERTICAL);
                addView(icon);
                addView(label);
                break;
            case 4:
                setOrientation(LinearLayout.VERTICAL);
                addView(label);
                addView(icon);
                break;
        }
    }

    public void setLabelTextSize(float size)
    {
        // The size is taken in pixels, not scaled units, so callers pass an already resolved
        // dimension.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setIconMargin(int margin)
    {
        iconMargin = margin;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
        // The margin goes on the icon side facing the label; e.g. mode 2 (label then icon,
        // horizontal) sets leftMargin. For any other mode no margin field changes.
        switch (layoutMode)
        {
            case 1:
                layoutParams.rightMargin = iconMargin;
                break;
            case 2:
                layoutParams.leftMargin = iconMargin;
                break;
            case 3:
                layoutParams.bottomMargin = iconMargin;
                break;
            case 4:
                layoutParams.topMargin = iconMargin;
                break;
        }
        // Reapplies the edited params so the layout is requested again.
        updateViewLayout(icon, layoutParams);
    }

    public void setLabelText(CharSequence text)
    {
        label.setText(text);
    }

    @Override
    public void dispatchDraw(Canvas canvas)
    {
        // The badge is drawn after the children so it is painted over them.
        super.dispatchDraw(canvas);
        if (drawCallback != null)
        {
            drawCallback.draw(this, canvas);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Passes the state to both children so their state-based drawables and colors follow this
        // view.
        super.setEnabled(enabled);
        icon.setEnabled(enabled);
        label.setEnabled(enabled);
    }

    
    
	@Override
	public void switchSkin() 
	{
        // The background is refreshed only when one is set.
        if (resourceManager.hasBackground())
        {
        	resourceManager.refresh();
        }     
        
        // Each child re-reads its own skin resources; the badge refreshes last, if present.
        icon.switchSkin();
        label.switchSkin();
        
        if(drawCallback != null)
        	drawCallback.refresh();
	}
}
