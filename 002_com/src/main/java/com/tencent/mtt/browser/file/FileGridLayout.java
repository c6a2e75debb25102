/*
 * Sizes a file grid from the screen. The item width is worked out once from the narrower screen
 * side and kept in a static cache; on tablets it uses 35% of the longer side instead. The column
 * count divides the container width by the item width plus its padding on both sides. An
 * orientation change clears the cache and resets the span count.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;

import com.android.browserirob.R;

public class FileGridLayout extends com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableGridView  {

	
	private static final int itemPadding = com.tencent.mtt.base.resource.ResourceHelper.getDimensionPixelSize(R.dimen.tk);
	/**
	 * The cache is static, so every grid shares it. A value of 0 means it is not computed yet, and
	 * getItemWidth fills it on first use.
	 */
	private static int cachedItemWidth = 0;
	
	public FileGridLayout(Context context, boolean bSupportCheckBox, boolean isTabFolder, int columns) {
		super(context, bSupportCheckBox, isTabFolder, columns);	
	}

	private static int getContainerWidth(){

		if(com.tencent.mtt.base.utils.DeviceUtils.isTablet()){
	    	
	    	int minPageWidth =  (int) ((float)Math.max(com.tencent.mtt.browser.engine.BrowserEngine.getInstance().getScreenWidth(), 
	    			         com.tencent.mtt.browser.engine.BrowserEngine.getInstance().getScreenHeight())* 0.35f )  ;

	    	return minPageWidth;
	    	  
	    }else{
	    	
	    	return com.tencent.mtt.browser.engine.BrowserEngine.getInstance().getScreenWidth();
	    }
	}
	public static int getColumnCount(){
	
		// Integer division drops any partial column. For example, a container of 1080 px, an item
		// width of 300 and an itemPadding of 10 give 1080 / 320 = 3 columns.
		return getContainerWidth() / (getItemWidth() + itemPadding * 2); 
	}
	
	
	public static int getItemWidth(){

		if(cachedItemWidth <= 0){
			
	    	int minPageWidth =  com.tencent.mtt.base.utils.DeviceUtils.isTablet()? getContainerWidth() :   
	    		            Math.min(com.tencent.mtt.browser.engine.BrowserEngine.getInstance().getScreenWidth(), 
	    			                 com.tencent.mtt.browser.engine.BrowserEngine.getInstance().getScreenHeight()) ;
	  
	    	// The page width minus the tl margin on both sides is split into three, and both side
	    	// paddings are then taken off. For example, a page of 1080, a margin of 30 and a
	    	// padding of 10 give (1080 - 60) / 3 - 20 = 320.
	    	cachedItemWidth = (minPageWidth  - com.tencent.mtt.base.resource.ResourceHelper.getDimensionPixelSize(R.dimen.tl) * 2) / 3 - itemPadding * 2;		
		}		
		return cachedItemWidth;		
	}
	
	
	@Override
	protected void onOrientationChanged() {
	
		super.onOrientationChanged();
		// The cache must be cleared before getColumnCount runs, because that method calls
		// getItemWidth; otherwise the width from the old orientation would be reused.
		cachedItemWidth = 0;		
		setSpanCount(getColumnCount());	
	}	
}
