/*
 * Builds one list row as a QBListItemContent from an optional icon, label and extra image. Each
 * non-null view is styled with theme resource names and dimensions, given linear layout params and
 * added to the row with its own index (1, 2 or 4). Nothing is created when the factory has no
 * context.
 */
package com.tencent.mtt.base.ui.iconlabel;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ListItemFactory
{
    /**
     * Resolved once, when the class is first loaded, so ResourceHelper must be usable by then.
     */
    public static final int DEFAULT_MARGIN =
            ResourceHelper.getDimensionPixelSize(R.dimen.en);
    
    private Context context = null;
    
    public ListItemFactory(Context ctx)
    {
        this.context = ctx;
    }
    
    public QBListItemContent createItem(QBImageView2 icon, ThemeTextView label, QBImageView2 extra)
    {
        // A null context gives a null row, so callers must check the result.
        if(context == null)
            return null;
        
        LinearLayout.LayoutParams layoutParams = null;
        // One dimension serves as both the left padding and the margin; right and vertical padding
        // are zero.
        int padding = ResourceHelper.getDimensionPixelSize(R.dimen.a0s);
        QBListItemContent content = new QBListItemContent(context);
        // The row, icon and label are set not clickable; only the extra image is left clickable.
        content.setClickable(false);
        content.setPaddingLeft(padding);
        content.setPaddingRight(0);
        content.setVerticalPadding(0);
        content.setMargin(padding);
        
        if(icon != null)
        {
            // The icon gets a square box of width by width, centered vertically.
            int width = ResourceHelper.getDimensionPixelSize(R.dimen.a0r);
            icon.setImageNormalIds("theme_icon_search_list_normal");
            icon.setClickable(false);
            
            layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            content.addChildWithParams(icon, layoutParams, 1);
        }
        
        if(label != null)
        {
            // The label is single-line with an ellipsis at the end and takes MATCH_PARENT width,
            // so long text is cut rather than wrapped.
            label.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
            label.setTextColorNormalIds("theme_common_color_a1");
            label.setClickable(false);
            label.setSingleLine(true);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            content.addChildWithParams(label, layoutParams, 2);
        }
        
        if(extra != null)
        {
            int width = ResourceHelper.getDimensionPixelSize(R.dimen.a26);
            // The same resource name is given for the normal and pressed image, with NONE for the
            // second value of each pair.
            extra.setImageNormalPressIds("theme_adrbar_input_select_fill_fg_normal", ViewBackgroundHelper.NONE, 
                    "theme_adrbar_input_select_fill_fg_normal", ViewBackgroundHelper.NONE);
            extra.setClickable(true);
            // CENTER draws the image unscaled in the middle of the fixed-width, full-height slot.
            extra.setScaleType(ImageView.ScaleType.CENTER);
            
            layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Icon, label and extra are added with indexes 1, 2 and 4.
            content.addChildWithParams(extra, layoutParams, 4);
        }
        
        return content;
    }
}
