/*
 * Adapter base that maps the adapter's ItemInfo entries to typed data objects. It can return all
 * the data, the data at the checked positions, or check the entries that match a given list and
 * return them. The item click, long-click and check-change callbacks do nothing here, and a long
 * click is reported as not handled. A Handler on the main looper is available to subclasses.
 */
package com.tencent.mtt.browser.file;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class  FileItemSelector<T> extends com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter implements  com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter.ItemListener {

    protected Handler  mainHandler = new Handler(Looper.getMainLooper());
    
	public   FileItemSelector(com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView container) {
		super(container);
	}

	/**
	 * Nothing is taken out of the adapter here. The method calls check on the position of each
	 * entry whose data appears in filelist, and returns those data in adapter order.
	 */
	public  ArrayList<T>  removeItems(List<T> filelist){
		
		int index = 0;
		ArrayList<T> lstFileInfo = new ArrayList<T>();		
		// The method works on a copy, so the caller's list is untouched. Each match is removed
		// from the copy, so a value that appears n times in filelist matches at most n entries.
		// The loop stops early once the copy is empty.
		lstFileInfo.addAll(filelist);	
		
		final ArrayList<T> removedFiles = new ArrayList<T>();
				
		Collection<ItemInfo> items = this.getItems();		
		Iterator<ItemInfo> itr = items.iterator();
	    
		while(itr!= null && itr.hasNext() && !lstFileInfo.isEmpty()){
			
			 ItemInfo item = itr.next();
			 if(lstFileInfo.remove(item.data)){		
				 this.check(index);	
				 removedFiles.add((T)item.data);				
			 }
			 // index is incremented for every visited entry, so it always equals the entry's
			 // position in getItems order, matched or not.
			 index++;			 
		} 		
		return removedFiles;	
	}	
	
	@Override
	public void onItemClick(View v, int position, com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase comparator) {

	}

	@Override
	public boolean onItemLongClick(View v, int position) {
			
		return false;
	}
	@Override
	public void onItemCheckChanged(View v, int position, boolean isChecked) {
	}
	
	public  ArrayList<T>  getSelectedItems(){
		
		ArrayList<T> selectedFiles = new ArrayList<T>();		
		// Each checked position is looked up in turn. Entries that are null or carry null data are
		// skipped, so the result can be shorter than the number of checked positions.
		ArrayList<Integer>  filterIndex = this.getCheckedPositions();
		
		if(filterIndex != null && filterIndex.size() > 0){
			
			Iterator<Integer> lstIndex = filterIndex.iterator();
			while(lstIndex!= null && lstIndex.hasNext()){
				
				Integer index = lstIndex.next();
				ItemInfo aItem =   getItem(index);
				if(aItem == null || aItem.data == null)
					continue;
				
				T obj = (T)aItem.data;					
				if(obj != null)
					selectedFiles.add(obj);								
			}			
		}			
		return selectedFiles;
	}
	
	public  ArrayList<T>  getAllItems(){
		
		ArrayList<T> allFiles = new ArrayList<T>();		
		Collection<ItemInfo> items = this.getItems();	
			
		Iterator<ItemInfo>  itr = items.iterator();
		while(itr!= null && itr.hasNext()){
			
			ItemInfo aItem = itr.next();
			if(aItem == null || aItem.data == null)
				continue;
			
			T obj =(T)aItem.data;			
			if(obj != null)
				allFiles.add(obj);				
		}	
		return allFiles;	
	}		
}
