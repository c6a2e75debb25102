/*
 * A single-line, centred text item that is ellipsized at the end, styled either from a default
 * colour and size or from values the caller passes. applyStyle sets its height and padding, and
 * the horizontal padding it stores is reused by setTopPadding. It is not clickable until a click
 * listener is set, and setItemText changes text and backgrounds only for non-empty text.
 */
package com.tencent.mtt.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class ItemTextView extends ThemeTextView
{
    private int textColor;
    private int textSize;
    private int horizontalPadding;

    public ItemTextView(Context context)
    {
        super(context);
        applyStyle(ResourceHelper.getColor(R.color.theme_color_setting_push_text_normal),
                ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hj));
    }

    public ItemTextView(Context context, int color, int size)
    {
        super(context);
        applyStyle(color, size);
    }

    private void applyStyle(int color, int size)
    {
        textColor = color;
        textSize = size;
        int lineHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.tx);
        horizontalPadding = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.tz);
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        // Height is four line-height units plus the text size. For example, a 10px line height and
        // 14px text give 10*4+14 = 54px.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight * 4
                + textSize));
        setGravity(Gravity.CENTER);
        setEllipsize(TextUtils.TruncateAt.END);
        setLines(1);
        setTextColor(textColor);
        setTextSize(textSize);
        setClickable(false);
    }

    /**
     * Keeps the horizontal padding from applyStyle and always sets the bottom padding to zero.
     */
    public void setTopPadding(int padding)
    {
        setPadding(horizontalPadding, padding, horizontalPadding, 0);
    }

    public void setItemText(String text, String imageNormal, String imagePress)
    {
        // Null or empty text leaves both the previous text and the background unchanged.
        if (!TextUtils.isEmpty(text))
        {
            setText(text);
            setBackgroundNormalPressIds(imageNormal, ViewBackgroundHelper.NONE, imagePress, ViewBackgroundHelper.NONE);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l)
    {
        // Setting a listener also makes the view clickable, which undoes the setClickable(false)
        // in applyStyle.
        setClickable(true);
        super.setOnClickListener(l);
    }
}
