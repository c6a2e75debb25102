/*
 * List view for bookmarks whose constructor flag picks select mode. The base class gets the
 * inverse of that flag, and swiping and touch follow the inherited selectable field.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.content.Context;
import android.view.KeyEvent;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class BookmarkListView extends EditableListView
{
	public static final String TAG = BookmarkListView.class.getSimpleName();
	boolean selectMode;
	
	public BookmarkListView(Context ctx, boolean selectModel) {
		super(ctx, !selectModel, false);
		selectMode = selectModel;
        setSwipeEnabled(selectable);
        setTouchEnabled(selectable);
        setResourceKeys(ViewBackgroundHelper.NONE, "theme_list_bg");
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        // Back key presses are always consumed on key down, so only onKeyUp acts on them.
        case KeyEvent.KEYCODE_BACK:
        {
            return true;
        }
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if ( selectMode ) {
    		return super.onKeyUp(keyCode, event);
    	}
        // Outside select mode, a back release in mode 1 calls onCardClicked(0) and is consumed;
        // every other release goes to the base class.
        if ( keyCode == KeyEvent.KEYCODE_BACK && mode == 1 ) {
        	onCardClicked(0);
        	return true;
        }
        return super.onKeyUp(keyCode, event);
	}
}
