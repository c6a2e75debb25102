/*
 * Receives the id of the clicked view; ItemDialog passes item positions.
 */
package com.tencent.mtt.base.ui.dialog;

public interface ButtonClickCallback {
    
    void onItemClick(int position);

}
