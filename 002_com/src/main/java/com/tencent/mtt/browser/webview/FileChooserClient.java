package com.tencent.mtt.browser.webview;

import android.content.Intent;

/** Told what the file picker a page opened returned (BrowserEngine.onFileChooserResult). */
public interface FileChooserClient {
    void doFileChooserResult(Intent data, int resultCode);
}
