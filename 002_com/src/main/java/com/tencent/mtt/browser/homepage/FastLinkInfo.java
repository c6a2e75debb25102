package com.tencent.mtt.browser.homepage;

import com.tencent.mtt.base.account.fastlink.AccountInfo2;

public class FastLinkInfo {

	public int action = 4;
	public AccountInfo2 item = null;
	public AccountInfo2 target = null;

	public int fromIndex = -1;
	public int toIndex = -1;

	public boolean persisted = true;
	
	
	public int getItemId() {
		return item != null ? item.id : -1;
	}
	
	public int getSecondId(){
	        return target != null ? target.id : -1;
	}
	

	/**
	 * Compares action, both item ids and both indexes, and ignores persisted. A missing item counts as
	 * id -1, so two infos with no items and the same indexes match.
	 */
	public boolean isSameAs(FastLinkInfo info) {
		if (info == null) {
			return false;
		}

		if (action != info.action || getItemId() != info.getItemId()
				|| getSecondId() != info.getSecondId()
				|| fromIndex != info.fromIndex
				|| toIndex != info.toIndex) {
			return false;
		}

		return true;
	}
}
