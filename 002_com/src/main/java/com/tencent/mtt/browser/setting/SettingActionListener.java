/*
 * Declares a callback that receives an integer action id and a Bundle.
 */
package com.tencent.mtt.browser.setting;

import android.os.Bundle;

public abstract interface SettingActionListener {
	public abstract void onAction(int id, Bundle data);
}
