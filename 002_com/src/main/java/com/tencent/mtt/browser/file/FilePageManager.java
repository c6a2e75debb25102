/*
 * Controller for the page stack in a FilePageContainer. Most FileController calls are passed on to
 * the controller of the container's current page; with no such controller they return false or 0,
 * or do nothing. It also builds the page views and the path bar through the FileBrowserWindow
 * host. It keeps a list of toolbar config arrays, one per page view created, indexed like the
 * container's children. onRefresh, onStart and setListener do nothing.
 */
package com.tencent.mtt.browser.file;

import android.content.Intent;
import android.view.View;

import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;

import java.util.ArrayList;
import java.util.List;

public class FilePageManager implements FileController {

    FilePageParam           pageParam;
    FileBrowserWindow       host;
    FilePageContainer       container;
    
    FilePathBar             pathBar;
	/**
	 * Index i holds the configs for the container's child i. createPageView appends to the list
	 * and removeToolbars trims it, so both must follow the page views one to one.
	 */
	List<WindowStyle[]>     pageToolbars = new ArrayList<WindowStyle[]>();  
	
	public FilePageManager(FileBrowserWindow host, FilePageParam pageParam, FilePage homePage){
		
	    this.host  = host;
		this.pageParam = pageParam;
		this.container = (FilePageContainer)homePage;
	}

	private FileController getCurrentController() {
		
		if(container != null){
			FilePage page = container.getCurrentPage();
			if(page != null)
				return page.getController();
		}
		return null;
	}
	
	public View createPageView(FilePageParam param)
	{	
		WindowStyle[] configs = host.createPageConfigs(param);		        
		// The configs are appended when the view is made, so page views must be added to the
		// container in the order they were created.
		pageToolbars.add(configs);
        
	    
		return host.createBarView(param);
	}

	public View createPathBar(FilePageContainer container){
		
		pathBar = new FilePathBar(host, container, pageParam);
		return pathBar.createRootView();
	}
	

	@Override
	public void onRefresh() {
	}

	@Override
	public void onStart() {
		
	}		

	@Override
	public void setListener(FileChangeListener listener) {
		
	}


	@Override
	public boolean canGoBack() {
	
		FileController controller = getCurrentController(); 
		return controller != null? controller.canGoBack() : false;
	}


	@Override
	public void setEditMode(boolean editMode) {
				
		FileController controller = getCurrentController(); 
		if(controller != null)				
			controller.setEditMode(editMode);
			
	}


	@Override
	public boolean isEditMode() {

		FileController controller = getCurrentController(); 
		return controller != null? controller.isEditMode() : false;
	
	}


	@Override
	public boolean hasSelection() {

		FileController controller = getCurrentController(); 
		return controller != null? controller.hasSelection() : false;
	}


	@Override
	public boolean isBusy() {
		
		FileController controller = getCurrentController(); 
		return controller != null? controller.isBusy() : false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		FileController controller = getCurrentController(); 
		if(controller != null)								
			controller.onActivityResult(requestCode, resultCode, data);
	}

	public ArrayList<FSFileInfo> getSelectedFiles(){
		
		ArrayList<FSFileInfo> selectedFiles = null;
		FileController controller =  getCurrentController();
		// Returns null, not an empty list, when there is no current controller or it is not a
		// FileListPage2.
		if(controller != null && controller instanceof FileListPage2)				
			selectedFiles = ((FileListPage2)controller).getSelectedItems();
		
		return selectedFiles;
	}

	public void removeToolbars(int index, int removeSize)
	{
		if(pageToolbars != null){
			
			int size = pageToolbars.size();
			if(index < 0 || index > (size -1))
				return;
			
			// The count is clamped to the end of the list. For example, size 5, index 3 and
			// removeSize 4 give 3 + 4 > 4, so removeCount is 5 - 3 = 2 and entries 3 and 4 are
			// removed.
			int removeCount = (index + removeSize <= (size - 1))? removeSize : (size - index);
			
			// Entries are removed from the highest index down, so each removal never shifts a
			// position that is still waiting to be removed.
			for(int i = index + removeCount - 1; i>= index; i--){
				
				pageToolbars.remove(i);	
			}		
		}		
	}
	
	public void updatePath(FilePageParam param){
		
		if(pathBar != null)
			pathBar.updatePageParam(param);
		
	}

	public View createInitialView(){
		
		return createPageView(pageParam);
	}


	@Override
	public void setSelectable(boolean select) {
		FileController controller = getCurrentController(); 
		if(controller != null)								
			controller.setSelectable(select);
	}

	@Override
	public void selectAll(boolean select) {
		FileController controller = getCurrentController();
		if(controller != null)
			controller.selectAll(select);
	}

	public WindowStyle getCurrentToolbar()
	{	

		WindowStyle currentTabBarConfig = null;
		if(container != null){
	
			int currentIndex = container.getCurrentIndex();
		    // Needs one config array for each container child; a current index beyond pageToolbars
		    // throws IndexOutOfBoundsException.
		    WindowStyle[] configs = pageToolbars.get(currentIndex);
		    // index 1 holds the edit mode toolbar, index 0 the normal one
		    currentTabBarConfig = container.isEditMode()? configs[1] : configs[0];	
		}			
		return currentTabBarConfig;
	}


	@Override
	public void setSortMode(byte sortMode) {
		FileController controller = getCurrentController(); 
		if(controller != null)				
			controller.setSortMode(sortMode);
	}


	@Override
	public byte getSortMode() {
		FileController controller = getCurrentController(); 
		// Returns 0 when there is no current page controller.
		return controller != null?  controller.getSortMode(): 0 ;
	}

	/**
	 * Makes the host reload its current config.
	 */
	public void refreshHost(){
		
		if(host != null)
	      host.refreshCurrentConfig();
	}
}
