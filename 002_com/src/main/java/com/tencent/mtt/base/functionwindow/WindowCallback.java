/*
 * Receives the back presses that an active PageStack forwards through dispatchBack.
 */
package com.tencent.mtt.base.functionwindow;

public interface WindowCallback {

	void onWindowBack();

}
