package com.tencent.smtt.export.internal.interfaces;

import android.webkit.ValueCallback;

/** Stand-in for the X5 web engine's IUIClientBase: the browser UI the core asks for pickers and fullscreen. */
public interface IUIClientBase {

    void enterFullscreen();

    void exitFullscreen();

    void runOnUiThread(Runnable r);

    void showColorDialog(ValueCallback<Integer> callback, int initColor);

    void showDateDialog(ValueCallback<String> callback, int mode);
}
