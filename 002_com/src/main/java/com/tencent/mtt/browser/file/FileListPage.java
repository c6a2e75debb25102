/*
 * A FilePage that shows one file list in a FileGridLayout backed by a FileListAdapter2 controller.
 * setController must run before createInitialView, because createInitialView installs that
 * controller as the grid's adapter; setController also registers this page as the adapter's
 * selector. A columns value (2 in landscape, 1 otherwise) is recomputed on page-state and size
 * changes. Resume and pause go to the grid, and destroy goes to the controller.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.R;

public class FileListPage extends com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout implements FilePage{

	private FileGridLayout gridView = null;
	private FileListAdapter2 controller = null;
	protected FilePageParam pageParam = null;		
	
	private boolean isDirectory = false;
	private boolean ready = false;
	private int columns;
	private OnFocusChangeListener focusListener = null;
	boolean editMode  = false;
	
    public FileListPage(Context context, FilePageParam param)
    {
    	super(context);
    	
    	pageParam = param;	
    	// subType 2 marks a directory page; the flag is passed to the grid as its isTabFolder
    	// argument.
    	if(pageParam.subType == 2){    		
    		isDirectory = true;    		
    	}
		
		columns = com.tencent.mtt.browser.engine.BrowserEngine.getInstance().isLandscape() ? 2 : 1;
        // The grid's first span count comes from the screen-based FileGridLayout column count, not
        // from the columns field set just above.
        gridView = new FileGridLayout(getContext(), true, isDirectory,FileGridLayout.getColumnCount());      
		gridView.setWatermark(
		    com.tencent.mtt.base.resource.ResourceHelper.getBitmapById(R.drawable.filesystem_watermark_default), 
		    com.tencent.mtt.base.resource.ResourceHelper.getString(com.android.browserirob.R.string.x4));        
    }
    
	public void setColumns(int i){
		
		if(columns != i){			
			columns = i;
			// onReload is empty in this class, so a change here only updates the stored value.
			onReload();
		}
		
	}
		
	@Override
	public void setController(FileController c) {
		
		// Throws ClassCastException unless the controller is a FileListAdapter2.
		controller = (FileListAdapter2)c;
		controller.setSelector(this);
	}

	@Override
	public void setEditMode(boolean enableEdit) {
		editMode = enableEdit;
	}
	
	@Override
	public void onPageState(boolean onPage, int pageState) {
		
		ready = onPage;
	    
		// Columns are recomputed only when the page goes off screen.
		if(!ready)
		{
		     int  columns = com.tencent.mtt.browser.engine.BrowserEngine.getInstance().isLandscape() ? 2 : 1;		     
		     setColumns(columns);
		}
		    
	}
	
	public boolean isReady(){
		return ready;
	}

	@Override
	public void onPageScrolled(int pageState) {
		
		if(gridView != null)
		{
		}
	}
	
	@Override
	public void createInitialView() {
		
		// Uses the controller stored by setController, so that call has to come first.
		gridView.setAdapter(controller);

		LinearLayout.LayoutParams gridLayout = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);		
		int padding = com.tencent.mtt.base.resource.ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.tl);
		gridLayout.setMargins(padding, padding, padding, padding);
		gridView.setLayoutParams(gridLayout);
		
		addView(gridView);			
	}
	
	@Override
	public void onResume() {
		gridView.finishDragDrop();
	}

	@Override
	public void onPause() {
		gridView.findDraggedPosition();
	}

	@Override
	public void onDestroy() {
		// Needs a controller already set; destroying the page only asks it to refresh.
		controller.onRefresh();
	}
	
	@Override
	public void onReload() {
		
	}
	
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);		
	    if(!ready)
	    {
	       setColumns(com.tencent.mtt.browser.engine.BrowserEngine.getInstance().isLandscape() ? 2 : 1);
	    }
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus){
	
		super.onWindowFocusChanged(hasFocus);
		if(focusListener != null)
			focusListener.onFocusChange(this, hasFocus);
	}
	
	@Override
	public void setOnFocusChangeListener (OnFocusChangeListener l){
	
		super.setOnFocusChangeListener(l);
		// The listener is also kept here so that onWindowFocusChanged can report window focus
		// changes to it, not only view focus changes.
		focusListener = l;
	}
	

	@Override
	public FileController getController() {
		
		return controller;
	}
	
	@Override
	public com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView getEditableContainer(){
		return gridView;
	}
		
	@Override
	public FilePageParam getPageParam() {
		return pageParam;
	}
		
	@Override
	public boolean isEditMode() {
		
		return editMode;
	}

	@Override
	public void onContentChanged() {
		if(controller != null)
			controller.setSortMode((byte) 2);
		
	}

}
