/*
 * Holds per-item flags and the content view for an editable list. The empty callbacks are hooks
 * that subclasses override. Every flag defaults to false except visible, swipeEnabled and
 * clickable, which default to true.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.view.View;

/**
 *  可编辑列表中每个Item的信息
 */
public class EditableItemBase{
	/** 是否可以被选择 */
	private boolean selectable;
	/** 是否可以被编辑 */
	private boolean editable;
	/** 是否可以被拖拽 */
	private boolean draggable;
	/** 是否需要固定该Item */
	private boolean pinned;
	/** 是否可见 */
	private boolean visible = true;
	/** 是否支持滑出菜单 */
	public boolean swipeEnabled = true;
	/** 偏移量 */
	public int offset = 0;
	/** 该view是否可以相应onClick和onLongClick */
	public boolean clickable = true;
	/** 该view是否可以相应长按事件 */
	public boolean longPressEnabled = false;
	/** 正常的View */
	public View contentView;
	/**
	 * The base versions of these callbacks do nothing.
	 */
	public void onPrepare() {};
	public void onSelectionChanged(boolean selected) {};
	public void onLayoutChanged(int left, int top) {};
	public void setParentEnabled(boolean value){
		// Affects the container that holds contentView, not contentView itself, and only while
		// contentView is attached to a parent.
		if(contentView != null && contentView.getParent() != null){
			((View)contentView.getParent()).setEnabled(value);
		}
	}
	public void onRecycle(){};
	public void onReset(){};
	/** 设置该Item是否可以被选择 */
	public void setSelectable(boolean value){
		selectable = value;
	}
	/** 设置该Item是否可见 */
	public void setVisible(boolean value){
		visible = value;
	}
	/** 设置Item是否需要被编辑 */
	public void setEditable(boolean value){
		editable = value;
	}
	/** 设置是否能被拖拽 */
	public void setDraggable(boolean value){
		draggable = value;
	}
	/** 设置该Item是否需要固定 */
	public void setPinned(boolean value){
		pinned = value;
	}
	/** 查询是否为固定状态 */
	public boolean isPinned(){
		return pinned;
	}
	/** 查询是否可以被选择 */
	public boolean isSelectable(){
		return selectable;
	}
	/** 查询是否可以被编辑 */
	public boolean isEditable(){
		return editable;
	}
	/** 查询是否可见 */
	public boolean isVisible(){
		return visible;
	}
	public boolean isDraggable() {
		return draggable;
	}
}
