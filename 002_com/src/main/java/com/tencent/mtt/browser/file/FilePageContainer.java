/*
 * Hosts a path bar above a PageFlipView that holds a stack of file pages; the last child is the
 * current page. A FilePageManager, given through setController before createInitialView, builds
 * the pages and keeps one toolbar config per page, so each addition or removal of a page view is
 * mirrored in its toolbar list. The flip view's step callbacks are turned into main-looper
 * messages. Step 0 posts message 2, which drops the extra views and the top toolbar entry and then
 * updates the path. Step 2 posts message 1, which updates the path, refreshes the page and
 * refreshes the host.
 */
package com.tencent.mtt.browser.file;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;

import java.util.List;

public class FilePageContainer extends com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout implements Handler.Callback, FilePage{

	Handler handler;

	com.tencent.mtt.base.functionwindow.PageFlipView pageWindow;
	FilePageManager pageManager;
	
	boolean editMode = false;
	
	FilePageParam pageParam;
	
	public FilePageContainer(Context context, FilePageParam pageParam) {
		super(context);
		
		this.pageParam = pageParam;
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		// This object is the callback, so handleMessage runs on the main thread for the messages
		// sent from the flip listener.
		handler = new Handler(Looper.getMainLooper(), this);		
	}

	public FilePageParam getCurrentParam(){		
		
		if(pageWindow != null){

			View page = pageWindow.getCurrentView();
			if(page != null && page instanceof FilePage){
				
				return ((FilePage)page).getPageParam();					
			}
		}		
		
		return null;
	}
	
	public void removePagesAfter(int index, boolean animPage){
		
		if(pageWindow != null){
			
			int size = pageWindow.getChildCount();
			// An index out of range does nothing at all, including no flip.
			if(index < 0 || index >= size)
				return;
			
		    // The pages strictly between index and the top are removed, but the top child stays.
		    // For example, 5 children and index 1 give removeSize 5 - 1 - 2 = 2, which drops
		    // children 2 and 3 and leaves 0, 1 and the old 4. The toolbar entries at the same
		    // positions go too, so the two lists stay aligned.
		    int removeSize = size - 1 - (index + 1);
		    if(removeSize > 0)
		    {
		    	pageWindow.removeViews(index + 1,removeSize);
		    	pageManager.removeToolbars(index + 1, removeSize);
		    }
		    
		    pageWindow.animateFlip(true);
		}				
	}
		
	@Override
	public void setController(FileController controller) {
		
		// Throws ClassCastException unless the controller is a FilePageManager.
		pageManager = (FilePageManager)controller;
	}

	/**
	 * Needs pageWindow, which only createInitialView creates.
	 */
	public void addPages(List<FilePageParam> pageList, boolean backAnim){
		
		if(pageManager == null || pageList == null || pageList.size() <= 0)
			return;
		
		int newSize = pageList.size();		
		
		for(int i = 0; i < newSize; i++){			
			FilePageParam param = pageList.get(i);			
			View page = pageManager.createPageView(param);
			page.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			pageWindow.addView(page);			
		}
		
		// Every child except the last one is hidden, or except the last two when backAnim is set.
		// For example, 4 children without backAnim give viewsNum 2, so children 0 to 2 are hidden;
		// with backAnim, viewsNum is 1, so children 2 and 3 stay visible.
		int viewsNum = pageWindow.getChildCount() - (backAnim? 3 : 2) ;
		
		for(int i = 0; i <= viewsNum; i++){
			
			View v = pageWindow.getChildAt(i);
			if(v != null)
				v.setVisibility(View.GONE);
		}
		
		pageWindow.flipNext(backAnim);
	}
	
	@Override
	public boolean isEditMode() {
		return editMode;
	}
	
	@Override
	public void onPageState(boolean onPage, int pageState) {
		
	}

	@Override
	public void onPageScrolled(int pageState) {
		
	}
	
	@Override
	public void setEditMode(boolean mode) {
		editMode = mode;
		// pageWindow exists only after createInitialView, so this call has to come after it.
		View page = pageWindow.getCurrentView();
		if(page != null && page instanceof FilePage)
			((FilePage)page).setEditMode(mode);
		
	}

	public WindowStyle getCurrentToolbar(){
		
		return pageManager != null? pageManager.getCurrentToolbar() : null;
	}

	@Override
	public void createInitialView() {
		
		// The path bar is added first, so in this vertical layout it sits above the flip view.
		addView(pageManager.createPathBar(this));
		
		pageWindow = new  com.tencent.mtt.base.functionwindow.PageFlipView(getContext());
		pageWindow.setId(1);
		pageWindow.setCardMode(false);
		pageWindow.setShowMask(true);
		pageWindow.edgeTrigger = com.tencent.mtt.browser.engine.BrowserEngine.getInstance().getSettings().isEdgeFlipEnabled();
		pageWindow.addListener(new com.tencent.mtt.uifw2.base.ui.widget.StateCallback() {
	
			@Override
			public void onStep(int step) {
			
				switch(step)
				{
					// Steps are not handled inline but posted to the handler: step 0 becomes
					// message 2 and step 2 becomes message 1.
					case 0:
						handler.sendEmptyMessage(2);
						break;
					case 2:
						handler.sendEmptyMessage(1);
						
					default:
						break;					
				}
			}
	
			@Override
			public void onStart(int direction) {
				
			}
	
			@Override
			public void onProgress(float progress, int direction) {
				
			}
	
			@Override
			public void onFinish() {
				
			}
			
		});
		
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		pageWindow.setLayoutParams(rlp);
		addView(pageWindow);
			
		// The first page is made through the manager's createPageView, so its toolbar config lands
		// at index 0, matching child 0.
		View page = pageManager.createInitialView();
		page.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		pageWindow.addView(page);		
			
		if(page != null && page instanceof FilePage){
			
			FilePageParam param = ((FilePage)page).getPageParam();
			pageManager.updatePath(param);
		}
		pageManager.refreshHost();
		pageWindow.resetState();
		
	}
	
	@Override
	public void onResume() {
        
		View page = pageWindow.getCurrentView();
		if(page != null && page instanceof FilePage){							
			((FilePage)page).onResume();			
		}			
	}

	@Override
	public void onPause() {
		
		View page = pageWindow.getCurrentView();
		if(page != null && page instanceof FilePage){							
			((FilePage)page).onPause();			
		}
	}

	@Override
	public void onDestroy() {
	}
	
	@Override
	public void onReload() {
		
	}
	
	public FilePage  getCurrentPage(){
		// The cast is not checked, so a child that is not a FilePage throws ClassCastException.
		return pageWindow != null? (FilePage)pageWindow.getCurrentView() : null;
	}
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
			// Shows the new current page's path, refreshes the page if it is Refreshable, then
			// refreshes the host's config.
			case 1:
			{	
				View page = pageWindow.getCurrentView();
				if(page != null && page instanceof FilePage){
					
					FilePageParam param = ((FilePage)page).getPageParam();
					pageManager.updatePath(param);
					
					if(page instanceof Refreshable)
						((Refreshable)page).refresh();
					
				}				
				pageManager.refreshHost();
			}
				break;
			case 2:
				// The index is read before removeExtraViews runs, so it is the old top position,
				// and that toolbar entry is the one removed.
				int index = getCurrentIndex();
			    pageWindow.removeExtraViews();
			    pageManager.removeToolbars(index, 1);			    
			    
				View page = pageWindow.getCurrentView();
				if(page != null && page instanceof FilePage){
					
					FilePageParam param = ((FilePage)page).getPageParam();
					pageManager.updatePath(param);
				}
				onContentChanged();
				pageManager.refreshHost();
				break;
			default:
		}		
		// Returning false lets the Handler go on to its own handleMessage; the work above is
		// already done.
		return false;
	}


	@Override
	public FileController getController() {
		return pageManager;
	}
	
	@Override
	public com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView getEditableContainer() {		
		return null;
	}
	@Override
	public void onContentChanged() {
		
		FilePage page = getCurrentPage();
		if(page != null && page instanceof Refreshable)
			((Refreshable)page).refresh();
		
	}

	@Override
	public FilePageParam getPageParam() {

		return pageParam;
	}
	
	public int getCurrentIndex(){
		
		// This is the index of the top child; it is 0 before pageWindow exists, the same as with a
		// single page.
		return pageWindow != null? (pageWindow.getChildCount() - 1) : 0;
	}
	
	public boolean handleBack(){
		
		if(pageWindow != null){
			
			// A back press during a flip is consumed without starting another flip.
			if(pageWindow.flipping)
				return true;
			
			// With more than one page, back flips to the previous one; with a single page it
			// returns false so the caller can handle the press.
			if(pageWindow.getChildCount() > 1){
				
				pageWindow.animateFlip(true);
				return true;
			}
		}
		return false;
	}

}
