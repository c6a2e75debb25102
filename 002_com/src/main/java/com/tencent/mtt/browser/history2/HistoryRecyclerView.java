/*
 * Sets up the editable history list and controls how the back key reaches it. The edit flag is
 * fixed at construction: it goes inverted into the base constructor, and later onKeyUp uses it to
 * pass keys either straight to the base class or through its own back-key branch. The list fills
 * its parent and uses the theme list background.
 */
package com.tencent.mtt.browser.history2;

import android.content.Context;
import android.view.KeyEvent;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class HistoryRecyclerView extends EditableListView {
	
	public static final String TAG = HistoryRecyclerView.class.getSimpleName();
	
    boolean editMode;	// 编辑模式?
    
	public HistoryRecyclerView(Context context, boolean editMode) {
		
		// 非编辑模式下能拖动
		super(context, !editMode, false);
		
		this.editMode = editMode;
		
		// 本布局
		setWatermarkVisible(true);
		setSwipeEnabled(selectable);
		setTouchEnabled(false);
		setResourceKeys(ViewBackgroundHelper.NONE,
				"theme_list_bg");

		// 大小
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
				RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.MATCH_PARENT);
		setLayoutParams(lp);
	}
	
	//屏蔽一下
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

        switch (keyCode) {
            // Back key down is always consumed here and is not passed on from onKeyDown; the back
            // action happens on key up instead.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
		
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Starts as true, so the findDraggedPosition path still reports the key as consumed.
        boolean ret = true;

        // 编辑模式?
        if(editMode) {
            ret = super.onKeyUp(keyCode, event);
        }
        else {
            // 返回键
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // In edit mode (1), back calls findDraggedPosition (back to mode 0) instead of
                    // the base handler and is still reported as handled.
                    if(mode != 1) {
                        ret = super.onKeyUp(keyCode, event);
                    }
                    else
                        findDraggedPosition();
                    break;
                default:
                    ret = super.onKeyUp(keyCode, event);
                    break;
            }
        }

        return ret;
    }
}
