// Stand-in for the outside UPnP/DLNA stack the video engine ships. No stack is loaded, so a device
// search finds no renderer and there is nothing to control.
package com.tencent.mtt.video.browser.export.media;

import java.util.ArrayList;

public class DlnaUpnp {
    /** Told of search results and renderer replies. */
    public interface IDlnaUpnpListener {
        void onReceivedMessage(int what, int arg1, int arg2, Object obj);
    }

    private static DlnaUpnp instance;

    public long mLocalFileLen;
    public long mLocalLastModified;
    public boolean mLocalIsDirectory;
    public boolean mLocalIsReadable;

    private boolean setup;

    public static synchronized DlnaUpnp getInstance() {
        if (instance == null) {
            instance = new DlnaUpnp();
        }
        return instance;
    }

    public boolean hasSetup() {
        return setup;
    }

    public void init() {
        setup = true;
    }

    public void start() {
    }

    public void release() {
        setup = false;
    }

    public void setIDlnaUpnpListener(IDlnaUpnpListener listener) {
    }

    /** The renderers found: none without a stack. */
    public String[] getDeviceList() {
        return new String[0];
    }

    public void pepareConnectRender(int device, String url) {
    }

    public void setUri(String url, String title, int device, int startPosition, int flags) {
    }

    public void playUri(int device) {
    }

    public void seekUri(int device, int position) {
    }

    public void stopUri(int device) {
    }

    public void getPositionInfo(int device) {
    }

    public void getMediaInfo(int device) {
    }
}
