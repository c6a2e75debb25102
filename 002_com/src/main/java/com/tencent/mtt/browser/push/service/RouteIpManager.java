/*
 * Keeps the ordered list of push server addresses for the current network, with one list per APN
 * key (Wi-Fi keys also include the SSID), and persists each list in the service's preferences. A
 * list comes from preferences or, if none is stored, from an asynchronous WUP route request whose
 * success callback saves type 10 entries through saveAddresses. Both the load and save paths
 * append a fallback host, and a default host fills an empty list. createConnection builds a
 * ServerAddress for the current index and counts attempts, advanceAddress moves to the next
 * address after two attempts, and resetRetry clears the counters. List and index changes
 * synchronize on addressList.
 */
package com.tencent.mtt.browser.push.service;

import MTT.JoinIPInfo;
import MTT.RouteIPListReq;
import MTT.RouteIPListRsp;
import MTT.UserBase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.network.ServerAddress;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class RouteIpManager implements IWUPRequestCallBack {
    private PushRemoteService service;
    private ArrayList<String> addressList = new ArrayList<String>();
    /**
     * Index of the address createConnection uses; reset to 0 whenever the list is reloaded.
     */
    private int currentIndex;
    /**
     * Address switches since resetRetry; it limits advanceAddress to fewer switches than the list
     * has entries.
     */
    private int retryCount;
    /**
     * Connections created for the current address; advanceAddress switches once this reaches 2.
     */
    private int attemptCount;
    /**
     * APN key the current list belongs to; a mismatch in currentAddress triggers a reload.
     */
    private String apnKey;

    public RouteIpManager(PushRemoteService s) {
        service = s;
    }

    private void saveAddresses(String key, List<String> addresses) {
        // isNetworkReady returns false, so this return is not taken.
        if (isNetworkReady(service)) {
            return;
        }

        synchronized (addressList) {
            if (addresses.isEmpty()) {
                return;
            }

            SharedPreferences.Editor editor = service.getPrefs().edit();
            // Stored as a "|"-joined string under a per-APN key; loadAddresses splits it back with
            // an escaped regex.
            editor.putString("pref_addr_" + key, TextUtils.join("|", addresses)).commit();

            // The old address is read before the list is replaced so the reconnect decision below
            // can compare against it. synchronized is reentrant, so the nested lock in
            // currentAddress does not block here.
            String lastAddress = currentAddress();

            apnKey = key;
            addressList.clear();
            addressList.addAll(addresses);
            // 附带增加备用地址
            if (!addressList.contains("jpush.push.example:14000")) {
                addressList.add("jpush.push.example:14000");
            }

            service.refreshPushes();

            // 索引越界则重设
            if (currentIndex >= addressList.size()) {
                currentIndex = 0;
            }

            // Reconnect from index 0 unless the data connection is up and the old address is
            // either still listed or is the default host. For example, old address A with a new
            // list [A, B] keeps the connection.
            boolean retry = true;
            if (lastAddress != null && service.isDataConnected()) {
                // 之前的地址仍在新列表中，或者是默认地址时，不重连
                if (!addresses.contains(lastAddress)) {
                    if ("tpush.push.example:8080".equals(lastAddress)) {
                        retry = false;
                    }
                } else {
                    retry = false;
                }
            }
            if (retry) {
                currentIndex = 0;
                service.retryPush();
            }
        }
    }

    public static boolean isNetworkReady(Context context) {
        return false;
    }

    private void loadAddresses() {
        synchronized (addressList) {
            addressList.clear();
            if (isNetworkReady(service)) {
                addressList.add("203.0.113.10" +
                        ":" + "51625");
            } else {
                apnKey = currentApnKey();

                final String key = service.getPrefs().getString("pref_addr_" +
                        apnKey, null);
                if (!TextUtils.isEmpty(key)) {
                    // TextUtils.split takes a regex, hence the escaped pipe.
                    for (String addr : TextUtils.split(key, "\\|")) {
                        addressList.add(addr);
                    }
                } else {
                    // The route request is asynchronous, so the default host fills the list until
                    // its callback saves real addresses.
                    requestRouteIpList();
                }

                // 增加默认地址
                if (addressList.isEmpty()) {
                    addressList.add("tpush.push.example:8080");
                }
                if (!addressList.contains("jpush.push.example:14000")) {
                    addressList.add("jpush.push.example:14000");
                }
            }

            // 重新计算地址后，重置地址索引
            currentIndex = 0;
        }
    }

    private String currentAddress() {
        synchronized (addressList) {
            // Returns null when no APN key is available.
            String thisApnKey = currentApnKey();
            if (thisApnKey != null) {
                // 如果地址列表已经为空或者apn已切换，则重新加载地址列表
                if (addressList.isEmpty() || !thisApnKey.equals(apnKey)) {
                    loadAddresses();
                }
                if (!addressList.isEmpty()) {
                    if (currentIndex < 0 ||
                            currentIndex >= addressList.size()) {
                        currentIndex = 0;
                    }
                    return addressList.get(currentIndex);
                }
            }
        }
        return null;
    }

    private static String currentApnKey() {
        int apnType = Apn.getApnTypeS();
        String apn = Apn.getApnName(apnType);
        // For apnType 4 the Wi-Fi SSID is appended, so each Wi-Fi network keeps its own stored
        // list.
        if (apnType == 4) {
            apn += Apn.getWifiSSID();
        }
        return apn;
    }

    private void requestRouteIpList() {
        RouteIPListReq req = new RouteIPListReq();
        // The user base is cloned before apnName is set, so the engine's own object is not
        // modified.
        UserBase base = (UserBase) BrowserEngine.getInstance().getUserBase().clone();
        base.apnName = currentApnKey();
        req.userBase = base;
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Only route type 10 is requested, the same type onWUPTaskSuccess saves.
        list.add(10);
        req.types = list;

        WUPRequest wup = new WUPRequest("proxyip", "getIPListByRouter");
        wup.put("req", req);
        wup.setRequestCallBack(this);

        WupSender.send(wup);
    }

    ServerAddress createConnection() {
        String addr = currentAddress();
        if (!TextUtils.isEmpty(addr)) {
            try {
                ServerAddress server = new ServerAddress(addr);
                // 长连接，关闭读超时
                server.setReadTimeout(0);
                server.setConnectTimeout(20000);
                // Counts attempts on the current address for advanceAddress.
                attemptCount++;
                return server;
            } catch (MalformedURLException e) {
            }
        }
        return null;
    }

    void updateAddresses(List<String> addrs) {
        final String key = currentApnKey();
        saveAddresses(key, addrs);
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase base) {
    }

    @Override
    public void onWUPTaskSuccess(final WUPRequestBase base, final WUPResponseBase rsp) {
        if (rsp.isSuccess()) {
            final RouteIPListRsp routeList = (RouteIPListRsp) rsp.get("rsp");
            if (routeList != null) {

                // Entries are saved under the server's routeKey. If it differs from currentApnKey,
                // the next currentAddress call reloads the list from preferences.
                for (JoinIPInfo info : routeList.ipInfos) {
                    switch (info.type) {
                        case 10:// 推送
                            saveAddresses(routeList.routeKey, info.addresses);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public String getHttpProxyUrl() {
        synchronized (addressList) {
            for (String addr : addressList) {
                // Returns the first address on port 80 or 8080 as an HTTP URL, or null if there is
                // none.
                if (addr.endsWith(":80") || addr.endsWith(":8080")) {
                    return "http://" + addr;
                }
            }
        }
        return null;
    }

    public String getAddressesString() {
        synchronized (addressList) {
            return addressList == null || addressList.size() == 0 ? "" : TextUtils.join(",", addressList
                    .toArray());
        }
    }

    public boolean isOnLastAddress() {
        if (addressList == null || addressList.size() == 0) {
            return false;
        }
        // True when the index points at the last entry; an empty list gives false.
        return currentIndex == addressList.size() - 1;
    }

    boolean advanceAddress() {
        // 连续两次失败后更换到下一个地址
        if (attemptCount >= 2) {
            synchronized (addressList) {
                if (++retryCount < addressList.size()) {
                    attemptCount = 0;
                    currentIndex++;
                    if (currentIndex >= addressList.size()) {
                        currentIndex = 0;
                    }
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    boolean hasFailedTwice() {
        // True only at exactly 2, so a third createConnection on the same address makes this
        // false.
        return attemptCount == 2;
    }

    void resetRetry() {
        attemptCount = 0;
        synchronized (addressList) {
            retryCount = 0;
        }
    }
}
