package com.tencent.mtt.extension;

import android.content.Intent;
import android.view.KeyEvent;

/** The QR plug-in's side of the scanning screen: the activity's life and its buttons are passed on to it. */
public interface ICaptureActivityImpl {
    void IOnCreate();

    void IOnStart();

    void IOnResume();

    void IOnPause();

    void IOnDestroy();

    boolean IOnKeyDown(int keyCode, KeyEvent event);

    void IOnActivityResult(int requestCode, int resultCode, Intent data);

    void setPID(String pid);

    void setQrcodeDes(String description);

    void onLightControlClick();

    void onTopRightButtonClick();

    void onBottomQrcodeLayoutClick();

    void onBottomOnecodeLayoutClick();
}
