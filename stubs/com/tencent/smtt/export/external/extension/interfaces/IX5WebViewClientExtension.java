/*
 * Unlike the X5 SDK, where this interface's methods are abstract, each has a default body here
 * that does nothing or returns false.
 */
package com.tencent.smtt.export.external.extension.interfaces;

/** Stand-in for the X5 web engine's IX5WebViewClientExtension: the engine's extra page callbacks; each does nothing unless overridden. */
public interface IX5WebViewClientExtension {

    default void handlePluginTag(String url, String mimeType, boolean isCanPlay, String message) {
    }

    default void hideAddressBar() {
    }

    default void onDoubleTapStart() {
    }

    default void onFlingScrollBegin(int velocityY, int velocityX, int speed) {
    }

    default void onFlingScrollEnd() {
    }

    default void onHideListBox() {
    }

    default void onInputBoxTextChanged(IX5WebViewExtension view, String text) {
    }

    default void onMissingPluginClicked(String mime, String pageUrl, String swfUrl, int reason) {
    }

    default void onNativeCrashReport(int crashType, String crashAddress) {
    }

    default void onPinchToZoomStart() {
    }

    default void onPreReadFinished() {
    }

    default void onPromptScaleSaved() {
    }

    default void onReportAdFilterInfo(int popupCount, int noscriptCount, String hostName, boolean isHost) {
    }

    default void onScrollChanged(int x, int y, int oldX, int oldY) {
    }

    default void onSetButtonStatus(boolean back, boolean forward) {
    }

    default void onShowListBox(String[] items, int[] ids, int[] checked, int selectIndex) {
    }

    default void onShowMutilListBox(String[] items, int[] ids, int[] checked, int[] selectIndexes) {
    }

    default void onSlidingTitleOffScreen(int x, int y) {
    }

    default void onSoftKeyBoardHide(int keyboardHeight) {
    }

    default void onSoftKeyBoardShow() {
    }

    default void onTransitionToCommitted() {
    }

    default void onUploadProgressChange(int viewId, int position, String fileName) {
    }

    default void onUploadProgressStart(int viewId) {
    }

    default boolean preShouldOverrideUrlLoading(IX5WebViewExtension view, String url) {
        return false;
    }
}
