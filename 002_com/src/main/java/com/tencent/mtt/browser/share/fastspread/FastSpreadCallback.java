/*
 * Declares the callbacks a fast-spread listener receives: bind changes, server responses with an
 * error type, loaded items, expand toggles, show and hide, selection changes and raw data.
 */
package com.tencent.mtt.browser.share.fastspread;

import MTT.GetMbResponse;
import MTT.MbItem;
import MTT.MessageBindChange;

import java.util.ArrayList;

public interface FastSpreadCallback 
{
	public void onBindChange(MessageBindChange msg);
	public void onMbResponse(GetMbResponse resp, int errType);
	public void onItemsLoaded(ArrayList<MbItem> list);
	public void onStateToggled(boolean isExpand);
	public void onShow();
	public void onHide();
	public void onSelectionChanged(int pos);
	public void onDataReceived(byte[] buffer);
}
