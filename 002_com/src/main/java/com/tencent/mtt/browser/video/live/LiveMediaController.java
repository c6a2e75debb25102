/*
 * Opens a TipStore dialog when the player calls request, and keeps the player's control button in
 * step with it. request shows the dialog only when none is showing, passes the player's web URL to
 * SummaryDialog and sets button 41 to status 3. Dismissing the dialog clears the field, answers
 * the player through onResponse(true) and sets button 41 back to 0. destory removes the dismiss
 * listener before closing, so it skips that callback.
 */
package com.tencent.mtt.browser.video.live;

import android.content.DialogInterface;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

public class LiveMediaController extends VideoMediaAbilityControllerBase implements DialogInterface.OnDismissListener
{  
    TipStore dialog;
    protected IH5VideoMediaController mediaController;
    
    public LiveMediaController(IH5VideoMediaController mc) {
        super(BrowserEngine.getInstance().getContext(), mc);
        this.mediaController = mc;
    }
    
    @Override
    public void request(Object data) {
        
        // A request that arrives while the dialog is showing is ignored, so only one dialog is
        // open at a time.
        boolean isValid = dialog != null && dialog.isShowing();
        if (isValid) {
            return;
        }
        super.request(data);
        dialog = new TipStore(FunctionWindowManager.getInstance().getCurrentActivity(), this.mediaController);
        dialog.setOnDismissListener(this);
        dialog.show();
        SummaryDialog.getInstance().setWebUrl(this.mediaController.getWebUrl());
        StatManager3.getInstance().reportBehaviorOnce("N393");
        this.mediaController.setControllerBtnStatus(41, 3);
    }
    
    @Override
    public void onVideoStartShowing() {
    }
    
    @Override
    public void cancel() {
        // Dismissing here still runs onDismiss, so the player gets its response and the button
        // resets.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    @Override
    public void destory() {
        if (dialog != null && dialog.isShowing()) {
            // Removing the listener first keeps this dismissal from calling onResponse or
            // resetting the button.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        dialog = null;
        
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the field lets the next request open a new dialog.
        this.dialog = null;

        this.mediaController.onResponse(true,  null, this);
        this.mediaController.setControllerBtnStatus(41, 0);
    }
}
