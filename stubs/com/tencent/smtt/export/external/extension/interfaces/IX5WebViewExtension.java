package com.tencent.smtt.export.external.extension.interfaces;

/** Stand-in for the X5 web engine's IX5WebViewExtension: the engine's own side of a web view. */
public interface IX5WebViewExtension {

    void setWebViewClientExtension(IX5WebViewClientExtension client);

    void setWebChromeClientExtension(IX5WebChromeClientExtension client);

    IX5WebChromeClientExtension getWebChromeClientExtension();

    IX5WebSettingsExtension getSettingsExtension();

    boolean isEditingMode();

    void setTextFieldInLongPressStatus(boolean inLongPress);
}
