/*
 * The contract for a browser page: binding a controller, edit mode, lifecycle and page-state
 * callbacks, view creation, reload and content-change hooks, and access to the page's parameters
 * and its editable list container.
 */
package com.tencent.mtt.browser.file;

public interface FilePage {

	public void setController(FileController controller);
	public void setEditMode(boolean enableEdit);	
	public void onPageState(boolean onPage, int pageState);	
	public void onPageScrolled(int pageState);	
	public void createInitialView();
	public void onResume();
	public void onPause();
	public void onDestroy();
	public void onReload();
	
	public FileController getController();
	
	public FilePageParam  getPageParam();
	
	public com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView getEditableContainer();
	
	public boolean isEditMode(); 
	
	public void onContentChanged();	
	
}
