/*
 * Holds the pairing values parsed from a URL's uuid, minver and ver parameters, plus the local
 * Wi-Fi address and the fixed port 9999. LanFileTransfer both listens on this port and puts it in
 * the URLs it announces.
 */
package com.tencent.mtt.browser.share.lanfile;

import android.net.Uri;

import com.tencent.mtt.base.network.WifiLoginHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.Serializable;

public class TransferConfig implements Serializable
{
    public String uuid = null;
    public int version = Integer.parseInt("100");
    public int minVersion = Integer.parseInt("100");
    public String clientToken = null;

    public String host = WifiLoginHelper.getWifiIpAddress(BrowserEngine.getInstance().getContext());
    public int port = 9999;

    /**
     * Absent parameters keep their defaults; a non-numeric minver or ver makes Integer.parseInt
     * throw NumberFormatException.
     */
    public TransferConfig(String url)
    {
        Uri uri = Uri.parse(url);

        String uuid = uri.getQueryParameter("uuid");
        if (uuid != null) {
            this.uuid = uuid;
        }
        String minver = uri.getQueryParameter("minver");
        if (minver != null) {
            this.minVersion = Integer.parseInt(minver);
        }
        String ver = uri.getQueryParameter("ver");
        if (ver != null)
            this.version = Integer.parseInt(ver);
    }
}
