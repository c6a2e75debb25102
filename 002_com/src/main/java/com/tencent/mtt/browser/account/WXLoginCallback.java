/*
 * Callbacks for a login flow: input-method visibility, a ready QR code bitmap, the login result
 * with error and extras, progress, dialog confirmation and whether a captcha is shown.
 */
package com.tencent.mtt.browser.account;

import android.graphics.Bitmap;
import android.os.Bundle;

public interface WXLoginCallback {
    
    public void onInputMethodShown();
    public void onInputMethodHidden();
    public void onQRCodeReady(Bitmap bmp);
    public void onLoginResultReceived(String login, int error, Bundle info);
    
    public void onProgress(int progress);
    public void onResultDialogConfirmed(int keyCode);
    
    public boolean isCaptchaShown();

}
