/*
 * Defines what a file view controller offers: refresh and start hooks, back navigation, edit and
 * selection modes, a busy flag, activity results, and a sort mode given as a byte code.
 */
package com.tencent.mtt.browser.file;

import android.content.Intent;

public interface FileController {

	public void onRefresh();
	public void onStart();	
	public void setListener(FileChangeListener listener);
	public boolean canGoBack();
	public void setEditMode(boolean editable);
	public boolean isEditMode();
	public boolean hasSelection();
	public boolean isBusy();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void setSortMode(byte sort);
	public byte  getSortMode();
	public void setSelectable(boolean select);
	/** Checks every item (true) or clears the checks (false). */
	public void selectAll(boolean select);
}
