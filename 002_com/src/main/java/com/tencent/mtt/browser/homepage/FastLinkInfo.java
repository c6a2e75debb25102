package com.tencent.mtt.browser.homepage;

import com.tencent.mtt.base.account.fastlink.AccountInfo2;

public class FastLinkInfo {

	public int type = 4;
	public AccountInfo2 firstItem = null;
	public AccountInfo2 secondItem = null;

	public int firstIndex = -1;
	public int secondIndex = -1;

	public boolean enabled = true;
	
	
	public int getFirstId() {
		return firstItem != null ? firstItem.id : -1;
	}
	
	public int getSecondId(){
	        return secondItem != null ? secondItem.id : -1;
	}
	

	/**
	 * Compares type, both item ids and both indexes, and ignores enabled. A missing item counts as
	 * id -1, so two infos with no items and the same indexes match.
	 */
	public boolean isSameAs(FastLinkInfo info) {
		if (info == null) {
			return false;
		}

		if (type != info.type || getFirstId() != info.getFirstId()
				|| getSecondId() != info.getSecondId()
				|| firstIndex != info.firstIndex
				|| secondIndex != info.secondIndex) {
			return false;
		}

		return true;
	}
}
