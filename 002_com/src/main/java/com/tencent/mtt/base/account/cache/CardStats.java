/*
 * Reports navigation-card events to the beacon service as string maps, mostly request outcomes
 * from CardRequester with duration, network type, Wi-Fi IP and the new-user flag. Each report
 * builds a fresh HashMap and sends it under a fixed event name through
 * BeaconManager.reportUserAction.
 */
package com.tencent.mtt.base.account.cache;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.network.WifiLoginHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.beacon.BeaconManager;

import java.util.HashMap;

public class CardStats {

    public static final String TAG = CardStats.class.getSimpleName();

    /**
     * Maps the connection to a code: 0 for not connected or unrecognized, 1 Wi-Fi, 2 2G, 3 3G, 4
     * 4G. Wi-Fi is checked first, so it wins over any mobile mode.
     */
    public static int currentNetworkType() {
        int type = 0;
        if (Apn.isNetworkConnected()) {
            if (Apn.isWifiMode()) {
                type = 1;
            } else if (Apn.is3GMode()) {
                type = 3;
            } else if (Apn.is2GMode()) {
                type = 2;
            } else if (Apn.is4GMode()) {
                type = 4;
            }
        }
        return type;
    }

    public static void reportErrorCode(int errorCode, int sectionId, String fileName) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("errorCode", "" + errorCode);
        data.put("sectionId", "" + sectionId);
        data.put("fileName", "" + fileName);
        BeaconManager.getInstance().reportUserAction("NaviCard3", data);
    }

    /**
     * requestType uses the stats numbering, with 4 for pool and 5 for upload, and an unknown type
     * leaves the event name empty. errorType is 0 for a transport failure, 1 for a missing or
     * non-zero return code and -2 for success, sent as an empty string; errorCode -1 means no code
     * was available.
     */
    public static void reportRequest(int requestType, int errorType, String netWorkErrorMsg, int errorCode, long reqStartTime) {
        String event = "";
        switch (requestType) {
            case 1:
                event = "NaviCard2_CardList";
                break;
            case 2:
                event = "NaviCard2_CardInfo";
                break;
            case 3:
                event = "NaviCard2_CardOpt";
                break;
            case 4:
                event = "NaviCard2_CardPool";
                break;
            case 5:
                event = "NaviCard2_CardUpload";
                break;
        }

        // Elapsed milliseconds since the request started; e.g. a start of 1000 and a current time
        // of 1350 give 350.
        long duringTime = System.currentTimeMillis() - reqStartTime;

        HashMap<String, String> data = new HashMap<String, String>();
        if (errorType == -2) // success
            data.put("errorType", "");
        else
            data.put("errorType", errorType + "");

        data.put("errorCode", errorCode + "");
        data.put("netWorkType", currentNetworkType() + "");

        String ip = "";
        // Any failure to read the Wi-Fi IP leaves it as an empty string instead of aborting the
        // report.
        try {
            ip = WifiLoginHelper.getWifiIpAddress(BrowserEngine.getInstance().getContext());
        } catch (Exception e) {
        }

        data.put("IP", ip);
        data.put("duringTime", duringTime + "");
        data.put("netWorkErrorMsg", netWorkErrorMsg);
        data.put("isNewUser", BrowserEngine.getInstance().getSettings().isNeedRequestDefaultNaviCards()? 1+"":0+"");

        BeaconManager.getInstance().reportUserAction(event, data);
    }

    /**
     * Success is errorType -2 with errorCode 0 and an empty network message.
     */
    public static void reportRequestSuccess(int requestType, long reqStartTime) {
        reportRequest(requestType, -2, "", 0, reqStartTime);
    }


    /**
     * Only the first 8 characters of the image hash are kept as the version; e.g. a 32-character
     * hash becomes its 8-character prefix, and a null hash sends an empty string.
     */
    public static void reportCardLayout(int sectionId, String imageMD5, int iconWidth, int iconHeight, int screenWidth, int screenHeight, boolean isLandscape) {
        String str = "";
        if (imageMD5 != null) {
            str = imageMD5.length() > 8 ? imageMD5.substring(0, 8) : imageMD5;
        }

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("sectionId", sectionId + "");
        data.put("version", str);
        data.put("cardWidth", iconWidth + "");
        data.put("cardHeight", iconHeight + "");
        data.put("screenWidth", screenWidth + "");
        data.put("screenHeight", screenHeight + "");
        data.put("screenOrientation", (isLandscape ? 1 : 0) + "");

        BeaconManager.getInstance().reportUserAction("NaviCard6", data);
    }

    public static void reportFileLoad(String filePath) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("filePath", filePath);

        BeaconManager.getInstance().reportUserAction("NaviCard7", data);
    }
}
