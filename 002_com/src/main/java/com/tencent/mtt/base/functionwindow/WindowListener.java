/*
 * Declares the callbacks a function window receives: events with two int arguments, show, hide,
 * pause, resume and release steps, skin changes, back-key and close checks, state changes and
 * activity results.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Intent;

public interface WindowListener
{
    public void onWindowEvent(int env, int param);

    public void onWindowShow();

    public void onWindowHide();

    public void onWindowRelease();

    public void onWindowPause();

    public void onWindowResume();

    public void onSkinChanged();

    public boolean isInterceptBack();
    
    public boolean onBackPressed(int keyCode);
    
    public boolean canClose();
    
    public void onWindowStateChanged(int state);
    
    public void onWindowResult(int requestCode, int resultCode, Intent data);

}
