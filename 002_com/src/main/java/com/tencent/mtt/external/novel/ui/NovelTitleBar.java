/*
 * Builds a three-button title bar from a TitleBarConfig. The constructor passes config.style to
 * NovelTopBar and then creates left, center and right buttons, with host as click listener for the
 * left and right ones. updateItem later changes one button by position (0 left, 1 center, 2
 * right), and an empty title hides and disables it.
 */
package com.tencent.mtt.external.novel.ui;

import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NovelTitleBar extends NovelTopBar {
    /**
     * Passed as the click listener to the left and right buttons.
     */
    protected PortalPage host;

    private TitleBarConfig config;


    public NovelTitleBar(PortalPage host, TitleBarConfig config) {
        super(host.getContext(), config.style);
        this.host = host;
        this.config = config;

        initButtons();
    }

    /**
     * 初始化按钮
     */
    private void initButtons() {
        leftButton = addLeftButton(config.titleText, config.leftIconName, host, config.leftFlag);
        // The center button shows the subtitle only, with no icon, a flag of 0 and no listener.
        centerButton = addCenterButton(config.subtitleText, "", 0, null, 0);
        rightButton = addRightButton(config.rightText, config.rightIconName, host, config.rightFlag);
    }
    
    /**
     * Any position other than 0, 1 or 2 is ignored. A non-empty title makes the button visible and
     * enabled again.
     */
    public void updateItem(int itemPosition, String title)
    {
    	switch (itemPosition)
    	{
    		case 0: // left
    			if (!TextUtils.isEmpty(title))
    			{
					leftButton.setVisibility(View.VISIBLE);
    				leftButton.setEnabled(true);
					leftButton.setText(title);
	                invalidate();
    			}
    			else
    			{
					leftButton.setVisibility(View.INVISIBLE);
					leftButton.setEnabled(false);
					invalidate();
    			}
    			break;
    		case 1: // center
    			if (!TextUtils.isEmpty(title))
    			{
					centerButton.setVisibility(View.VISIBLE);
					centerButton.setEnabled(true);
					centerButton.setText(title);
	                invalidate();
    			}
    			else
    			{
					centerButton.setVisibility(View.INVISIBLE);
					centerButton.setEnabled(false);
					invalidate();
    			}
    			break;
    		case 2: // right
    			// Titles are matched ignoring case: "Share" gets the share icon and shareId, and
    			// "search" gets the search icon and searchId. Any other text clears the images and
    			// takes rightFlag as its id.
    			if (TextUtils.isEmpty(title))
    			{
					rightButton.setVisibility(View.INVISIBLE);
					rightButton.setEnabled(false);
					invalidate();
    			}
    			else if (title.equalsIgnoreCase("share"))
    			{
    				rightButton.setVisibility(View.VISIBLE);
    				rightButton.setImageNormalPressIds(config.shareIcon, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_store_share_color_pressed");
    				rightButton.setId(config.shareId);
					rightButton.setEnabled(true);
					invalidate();
    			}
    			else if (title.equalsIgnoreCase("search"))
    			{
    				rightButton.setVisibility(View.VISIBLE);
    				rightButton.setImageNormalPressIds(config.searchIcon, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_nav_store_share_color_pressed");
    				rightButton.setId(config.searchId);
					rightButton.setEnabled(true);
					invalidate();
    			}
    			else 
    			{
    				rightButton.setVisibility(View.VISIBLE);
    				rightButton.setImageNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
    				rightButton.setText(title);
					rightButton.setId(config.rightFlag);
					rightButton.setEnabled(true);
					invalidate();
    			}
    			break;
    	}
    }
    
    /**
     * Holds plain values read in initButtons, and again in updateItem for the right button. The
     * defaults are empty texts, null icons, zero flags and ids, and style 1.
     */
    public static class TitleBarConfig {
        public String titleText = "";
        public String subtitleText = "";
        public String rightText = "";
        public String leftIconName = null;
        public String rightIconName = null;
        
        public int leftFlag = 0;
        public int centerFlag = 0;
        public int rightFlag = 0;

        public int shareId = 0;
        public int searchId = 0;
        public String shareIcon = null;
        public String searchIcon = null;
        
        public int style = 1;
    }
}
