/*
 * Expands a FileListItemView content view when its item is prepared and collapses it when the item
 * is recycled; any other content view is left alone.
 */
package com.tencent.mtt.browser.file;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;

public class FileEditableRecyclerView extends EditableItemBase {
	   
	/**
	 * 刷新显示的contentView
	 * */
 
    @Override
    public void onPrepare() {
   	 
	    if ( contentView != null && contentView instanceof FileListItemView) {
	    	((FileListItemView) contentView).expandLayout();
	    }
		
    }

    @Override
    public void onRecycle() {
       
    	if ( contentView != null && contentView instanceof FileListItemView) {
    		((FileListItemView) contentView).collapseLayout();
    	}
    	
    }
}
