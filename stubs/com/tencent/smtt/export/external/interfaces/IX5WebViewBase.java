/*
 * Declares the base web view calls and the data holders that go with them: hit-test results with
 * their payload classes, a listener for new page pictures, and a synchronized transport that hands
 * a new window's view over.
 */
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Point;

/** Stand-in for the X5 web engine's IX5WebViewBase: the page calls a web view answers, with its hit-test data. */
public interface IX5WebViewBase {

    String getUrl();

    String getTitle();

    float getScale();

    String[] getHttpAuthUsernamePassword(String host, String realm);

    void setHttpAuthUsernamePassword(String host, String realm, String username, String password);

    void setPictureListener(PictureListener listener);

    /** What lies under a touch; types as on Android's own WebView. */
    class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int ANCHOR_TYPE = 1;
        public static final int PHONE_TYPE = 2;
        public static final int GEO_TYPE = 3;
        public static final int EMAIL_TYPE = 4;
        public static final int IMAGE_TYPE = 5;
        public static final int IMAGE_ANCHOR_TYPE = 6;
        public static final int SRC_ANCHOR_TYPE = 7;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        public static final int EDIT_TEXT_TYPE = 9;

        private int type = UNKNOWN_TYPE;
        private String extra;
        private Object data;
        private Point hitTestPoint;
        private boolean fromSinglePress;

        public HitTestResult() {
        }

        public HitTestResult(int type, String extra, Object data, Point point, boolean fromSinglePress) {
            this.type = type;
            this.extra = extra;
            this.data = data;
            this.hitTestPoint = point;
            this.fromSinglePress = fromSinglePress;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }

        public Object getData() {
            return data;
        }

        public Point getHitTestPoint() {
            return hitTestPoint;
        }

        public boolean isFromSinglePress() {
            return fromSinglePress;
        }

        public static class AnchorData {
            public String mAnchorTitle;
            public String mAnchorUrl;
        }

        public static class ImageData {
            public String mPicUrl;
            public Bitmap mBmp;
        }

        public static class ImageAnchorData {
            public String mAnchorUrl;
            public String mPicUrl;
            public Bitmap mBmp;
        }
    }

    interface PictureListener {
        void onNewPicture(IX5WebViewBase view, Picture picture, boolean flag);

        void onNewPictureIfHaveContent(IX5WebViewBase view, Picture picture);
    }

    /** Hands a new window's web view back to the page that asked for it. */
    class WebViewTransport {
        private IX5WebViewBase webView;

        public synchronized void setWebView(IX5WebViewBase webView) {
            this.webView = webView;
        }

        public synchronized IX5WebViewBase getWebView() {
            return webView;
        }
    }
}
