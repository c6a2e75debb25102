/*
 * Wraps a web view's focused input as an InputMethodTarget, keeping a local copy of its text that
 * replaceText sets and pasteText appends to, while each change is also sent to the web view. Back
 * and forward flags are only stored for callers to read.
 */
package com.tencent.mtt.browser.clipboard;

import com.tencent.mtt.base.ui.dialog.LongTextDialog;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The focused input of a web page as a target of clipboard text. It also keeps whether the
 * page can go back and forward, for the input toolbar's buttons.
 */
public class ClipboardInputTarget implements InputMethodTarget {
    private final IX5WebView webView;
    private String text = "";
    private boolean canGoBack;
    private boolean canGoForward;

    public ClipboardInputTarget(IX5WebView webView) {
        this.webView = webView;
    }

    public void setButtonStatus(boolean back, boolean forward) {
        canGoBack = back;
        canGoForward = forward;
    }

    public boolean canGoBack() {
        return canGoBack;
    }

    public boolean canGoForward() {
        return canGoForward;
    }

    @Override
    public String getInputText() {
        // The local copy starts empty and holds only changes made through this object, not text
        // read from the page.
        return text;
    }

    @Override
    public boolean isPasswordType() {
        return false;
    }

    @Override
    public boolean isPhoneType() {
        return false;
    }

    @Override
    public String getDraftTag() {
        return null;
    }

    @Override
    public void replaceText(CharSequence newText) {
        // Null becomes empty text, which is also sent to the web view.
        text = newText == null ? "" : newText.toString();
        if (webView != null) {
            webView.replaceAllInputText(text);
        }
    }

    @Override
    public void pasteText(String clip) {
        // A null clip or no web view changes nothing, not even the local copy.
        if (clip != null && webView != null) {
            text = text + clip;
            webView.pasteText(clip);
        }
    }

    @Override
    public void onShowClipboardDialog(ClipboardDialog dialog) {
    }

    @Override
    public void onShowLongTextDialog(LongTextDialog dialog) {
    }
}
