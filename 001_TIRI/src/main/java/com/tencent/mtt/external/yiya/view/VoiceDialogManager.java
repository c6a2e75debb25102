/*
 * Opens a voice dialog chosen by style number and returns the dialog it created, or null when it
 * created none. Styles 0 and 1 open the web-page record dialog, of which one exists at a time.
 * Style 2 toggles the text-input dialog, which is kept in a field so that a second call can close
 * it.
 */
package com.tencent.mtt.external.yiya.view;

import android.app.Dialog;
import android.content.Context;

import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.inputmethod.InputMethodTarget;
import com.tencent.mtt.external.yiya.inhost.IYiyaEntry;

public class VoiceDialogManager implements IYiyaEntry {
	
	private VoiceInputDialog mVoiceInputDialog = null;
    @Override
    public void initRes(int[] resId) {	
    }

    @Override
    public Dialog show(Context context, int style, InputMethodTarget aTarget) {
    	BaseDialog dlg = null;
    	switch (style) {
    		case 0:
    		case 1:
    			if(!VoiceRecordDialog.isRecordDialogShowing()){
    				VoiceRecordDialog settingDlg = new VoiceRecordDialog(context);
    	    		dlg = settingDlg;
    				settingDlg.show(style);
    			}
    			break;
    			
    		case 2://返回文字
    			// A repeat style-2 call while the dialog is shown closes it and returns null.
    			if(mVoiceInputDialog != null && mVoiceInputDialog.isShowing()){
    				mVoiceInputDialog.shutdown();
    				mVoiceInputDialog = null; 
    			} else {
    				mVoiceInputDialog = new VoiceInputDialog(context);
        			dlg = mVoiceInputDialog;
        			mVoiceInputDialog.show(style, aTarget);
    			}
    			break;
    	}
    	return dlg;
    }
    
    public BaseDialog getVoiceDialog(int style){
    	BaseDialog dialog = null;
    	switch (style) {
    		case 2://返回文字
    			dialog = mVoiceInputDialog;
    			break;
    		default:
    			// Null when no record dialog is open.
    			dialog = VoiceRecordDialog.getInstance();
    			break;
    	}
    	return dialog;
    }
    
}
