/*
 * Multi-line text editor whose height is capped so it fits in the screen space left by the browser
 * bars. Both constructors call getLineAtCursor, which sets top-left gravity, multi-line input,
 * text colour, line spacing and text size from resources. On each measure pass, onMeasureSize
 * takes the height left over from pasteText, subtracts the view's vertical margins and, when not
 * full screen, one more dimension. It then clamps the measured height to that value, but never
 * below minHeight. setTopOffset feeds reservedHeight into that calculation, so it should be set
 * before layout.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.base.MttCtrlEditTextViewBaseNew;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.TabManager;

public class LongTextEdit extends MttCtrlEditTextViewBaseNew
{
	/**
	 * Pixels subtracted in pasteText; stays 0 until setTopOffset is called.
	 */
	private int reservedHeight = 0;
    /**
     * Lower bound on the measured height, applied even when the space left over is smaller.
     */
    private int minHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.pz);

    public LongTextEdit(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        getLineAtCursor();
    }

    public LongTextEdit(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        getLineAtCursor();
    }

    /**
     * Runs from both constructors, so every instance gets the same input, colour, spacing and
     * text-size setup.
     */
    private void getLineAtCursor()
    {
        // 51 = top | left
        setGravity(51);
        applyImeOptions(6);
        setSingleLine(false);
        setInputCallbackActive(false);
        setSuffixEnabled(false);
        Resources r = getResources();
        setTextColor(r.getColor(com.tencent.mtt.R.color.share_input_text));
        setLineSpacing((float)r.getDimensionPixelSize(com.android.browserirob.R.dimen.qu), 1.0F);
        applyTextSize(0, (float)r.getDimensionPixelSize(com.android.browserirob.R.dimen.hk));
    }

    // Screen height left after the bars and the reserved height
    private int pasteText()
    {
    	FeatureFlags vm = BrowserEngine.getInstance().getViewManager();
        int topHeight = vm.getTopBarHeight();
        int barsHeight = vm.getBottomBarHeight() + topHeight;
        // The tab height comes from a static field on TabManager and is read on each call, not
        // cached.
        int tabHeight = TabManager.statusBarHeight;
        return BrowserEngine.getInstance().getScreenHeight() - barsHeight - reservedHeight - tabHeight;
    }

    @Override
    protected boolean onSuffixClick(View view)
    {
        boolean flag = true;
        // For a view with id 0x10004, the click closes the view manager's input controller and is
        // consumed; in every other case, including a missing controller, the base class handles
        // it.
        if(view.getId() == 0x10004)
        {
        	FeatureFlags vm = BrowserEngine.getInstance().getViewManager();
            if(vm.getInputController() != null)
            {
                vm.getInputController().close(true, true);
                return flag;
            }
        }
        flag = super.onSuffixClick(view);
        return flag;
    }

    /** The editor's own measure, then the height cap of onMeasureSize. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Worked example: pasteText 800, margins 10 and 10, not full screen with offset 20, gives
     * availableHeight 760. A measured height of 900 becomes 760, and 500 stays 500. The result is
     * then raised to minHeight if it is smaller.
     */
    protected void onMeasureSize(int width, int height)
    {
        int offset;
        if(!BrowserEngine.getInstance().getViewManager().isFullScreen())
        {
            offset = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.py);
        } else
        {
            offset = 0;
        }
        // Assumes the parent gives this view MarginLayoutParams; any other layout params type
        // makes this cast throw ClassCastException.
        ViewGroup.MarginLayoutParams layoutparams = (ViewGroup.MarginLayoutParams)getLayoutParams();
        int availableHeight = pasteText() - layoutparams.topMargin - layoutparams.bottomMargin - offset;
        int measuredHeight = height;
        // When the bars and margins use up the screen (availableHeight 0 or less), the measured
        // height is kept instead of being clamped to a non-positive value.
        if(availableHeight > 0)
        {
            measuredHeight = Math.min(availableHeight, height);
        }
        setMeasuredDimension(width, Math.max(measuredHeight, minHeight));
    }
    
    /**
     * The dialog's top offset (the bars above the editor), stored as reservedHeight, the pixels
     * onMeasureSize subtracts from the height limit.
     */
    public void setTopOffset(int offset) {
    	reservedHeight = offset;
    }
}
