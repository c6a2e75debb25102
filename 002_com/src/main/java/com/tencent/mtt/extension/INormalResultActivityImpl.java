package com.tencent.mtt.extension;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.mtt.external.qrcode.inhost.NormalResultActivity;

/** The QR plug-in's side of the page that shows a scanned text or link. */
public interface INormalResultActivityImpl {
    void setActivity(NormalResultActivity activity);

    void IOnCreate(Bundle savedInstanceState);

    boolean IOnKeyDown(int keyCode, KeyEvent event);
}
