/*
 * Keeps server-sent configuration in process-wide static collections that every instance shares: a
 * string map for single values, a map of named string lists and the JS API whitelist. load reads
 * them from one JCE file in the app's files folder, and saveConfig writes them all back. Getters
 * and setters read or change single entries, and list getters hand out the live lists. The IP-list
 * request and its callback fill the per-network WUP server list and the QProxy server list.
 * Changes reach disk only through saveConfig, apply or a successful IP-list reply.
 */
package com.tencent.mtt.base.wup;

import MTT.JSApiWhitelistItem;
import MTT.JoinIPInfo;
import MTT.RouteIPListReq;
import MTT.RouteIPListRsp;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * What the WUP servers told this browser, kept across runs in one JCE-encoded file: the domain
 * lists the server pushes (numbered groups and named lists), the WUP server addresses per network,
 * the login state (uin, sub-uin, verify key, login data and result) and the channel. Values that
 * the server never sent read as empty.
 */
public class WupConfig implements IWUPRequestCallBack {
    /**
     * Kept under Context.getFilesDir(); without a context, configFile returns null and load and
     * saveConfig do nothing.
     */
    private static final String FILE_NAME = "wup_config.dat";
    /** Address types asked of the IP-list service: WUP servers and QProxy servers. */
    static final int IP_TYPE_WUP = 1;
    /**
     * Sent in RouteIPListReq.types and matched against JoinIPInfo.type in onWUPTaskSuccess.
     */
    static final int IP_TYPE_QPROXY = 2;
    /** A saved server list is asked for again after a day. */
    static final long SERVER_LIST_LIFETIME_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Static and written as tag 3; readFrom passes the current value as the default for that tag.
     */
    public static int jsApiConfigVersion = 0;

    /**
     * Static, so every WupConfig instance reads and writes the same collections; the accessors
     * here lock the collection they touch.
     */
    private static final HashMap<String, String> values = new HashMap<>();
    private static final HashMap<String, ArrayList<String>> lists = new HashMap<>();
    private static final ArrayList<JSApiWhitelistItem> jsApiItems = new ArrayList<>();

    /**
     * Bound at construction to the shared list objects, so readFrom, which refills lists in place,
     * updates these fields too.
     */
    public ArrayList<String> list43 = list("43");
    public ArrayList<String> statReportUrls = list("statReportUrls");
    public ArrayList<String> statReportUrlPatterns = list("statReportUrlPatterns");
    /** The network type the browser last applied: 0 mobile, 1 Wi-Fi. */
    public int netType = 0;
    /**
     * Mirrors the last setRuleVersion value; the field itself is not saved, while ruleVersion in
     * values is.
     */
    public int settingsVersion = 0;

    /**
     * Set before the file is read, so a failed read is not retried by a later load.
     */
    private boolean ready = false;
    /**
     * Counts onQProxyFail calls since the last QProxy server list arrived; at 3,
     * isQProxyEnabledByServer turns false.
     */
    private int qproxyFailures = 0;

    /**
     * Creates and registers an empty list on first use, so each name maps to one list object for
     * the process and this method never returns null.
     */
    private static ArrayList<String> list(String name) {
        synchronized (lists) {
            ArrayList<String> list = lists.get(name);
            if (list == null) {
                list = new ArrayList<>();
                lists.put(name, list);
            }
            return list;
        }
    }

    private static String value(String name) {
        synchronized (values) {
            String value = values.get(name);
            // Missing names read as "", which is why an absent number fails to parse in intValue,
            // getUin and isServerListExpired.
            return value == null ? "" : value;
        }
    }

    /**
     * Null removes the entry, so it then reads as "" again.
     */
    private static void setValue(String name, String value) {
        synchronized (values) {
            if (value == null) {
                values.remove(name);
            } else {
                values.put(name, value);
            }
        }
    }

    private static int intValue(String name, int fallback) {
        try {
            // Example: a missing ruleVersion reads "", parsing throws, and fallback 0 is returned;
            // a saved "12" gives 12.
            return Integer.parseInt(value(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- the saved file

    public boolean isReady() {
        return ready;
    }

    /** Reads the saved file once; a missing or broken file leaves everything empty. */
    public void load() {
        if (ready) {
            return;
        }
        ready = true;
        File file = configFile();
        if (file == null || !file.exists()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            readFrom(bytes.toByteArray());
        } catch (IOException | RuntimeException e) {
            // An unreadable file counts as no saved config.
        }
        // Runs even after a failed read: while no firstChannel is saved, the current channel is
        // recorded as the first one, and once it is non-empty, later channel changes leave it
        // alone.
        if (TextUtils.isEmpty(value("firstChannel"))) {
            setValue("firstChannel", value("channel"));
        }
    }

    @SuppressWarnings("unchecked")
    void readFrom(byte[] data) {
        // The templates only tell the JCE reader the element types of each map and list; their
        // contents are not kept.
        JceInputStream in = new JceInputStream(data);
        HashMap<String, String> valueTemplate = new HashMap<>();
        valueTemplate.put("", "");
        HashMap<String, ArrayList<String>> listTemplate = new HashMap<>();
        ArrayList<String> strings = new ArrayList<>();
        strings.add("");
        listTemplate.put("", strings);
        ArrayList<JSApiWhitelistItem> itemTemplate = new ArrayList<>();
        itemTemplate.add(new JSApiWhitelistItem());
        // Tags 0 to 3 match the order toByteArray writes them, and none is required.
        HashMap<String, String> savedValues = (HashMap<String, String>) in.read((Object) valueTemplate, 0, false);
        HashMap<String, ArrayList<String>> savedLists = (HashMap<String, ArrayList<String>>) in.read((Object) listTemplate, 1, false);
        ArrayList<JSApiWhitelistItem> savedItems = (ArrayList<JSApiWhitelistItem>) in.read((Object) itemTemplate, 2, false);
        jsApiConfigVersion = in.read(jsApiConfigVersion, 3, false);
        if (savedValues != null) {
            synchronized (values) {
                // putAll merges, so names that are in memory but not in the file keep their
                // values.
                values.putAll(savedValues);
            }
        }
        if (savedLists != null) {
            for (String name : savedLists.keySet()) {
                // Kept in the same list objects, which callers may hold.
                ArrayList<String> list = list(name);
                // Clearing first makes the saved list replace, rather than extend, what the list
                // held.
                list.clear();
                list.addAll(savedLists.get(name));
            }
        }
        if (savedItems != null) {
            synchronized (jsApiItems) {
                jsApiItems.clear();
                jsApiItems.addAll(savedItems);
            }
        }
    }

    byte[] toByteArray() {
        JceOutputStream out = new JceOutputStream();
        synchronized (values) {
            // Each collection is copied while its lock is held, so the JCE writer encodes a
            // snapshot that other threads cannot change midway.
            out.write(new HashMap<>(values), 0);
        }
        synchronized (lists) {
            HashMap<String, ArrayList<String>> copy = new HashMap<>();
            for (String name : lists.keySet()) {
                copy.put(name, new ArrayList<>(lists.get(name)));
            }
            out.write(copy, 1);
        }
        synchronized (jsApiItems) {
            out.write(new ArrayList<>(jsApiItems), 2);
        }
        out.write(jsApiConfigVersion, 3);
        return out.toByteArray();
    }

    /**
     * Overwrites the whole file each time; IO errors are swallowed, leaving memory ahead of disk
     * until a later save succeeds.
     */
    public void saveConfig() {
        File file = configFile();
        if (file == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(toByteArray());
        } catch (IOException e) {
            // Kept in memory; saved again by the next change.
        }
    }

    /** Saves the settings changed by the browser, such as the network type. */
    public void apply() {
        // netType lives in a field, so it is copied into values here; only then does saveConfig
        // include it.
        setValue("netType", String.valueOf(netType));
        saveConfig();
    }

    private static File configFile() {
        Context context = BrowserEngine.getInstance().getContext();
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }

    // ---- channel, identity and login state

    public static String getChannelId() {
        return value("channel");
    }

    public static String getChannel() {
        return getChannelId();
    }

    /** The channel this browser was first installed from. */
    public String getFirstChannel() {
        return value("firstChannel");
    }

    public static String getGuid() {
        return BrowserEngine.getInstance().getWupFactory().getGuid();
    }

    /** The client description sent with native tips: the QUA and the channel. */
    public static String getClientInfo() {
        // Example: a QUA of "Q" with channel "abc" gives "Q&CHANNEL=abc"; with no channel saved,
        // the result ends in "&CHANNEL=".
        return DeviceUtils2.getQua() + "&CHANNEL=" + getChannelId();
    }

    public static String getShareServerUrl() {
        return value("shareServerUrl");
    }

    public String getUserAgent() {
        return UserAgentUtils.getDefaultUserAgent();
    }

    public long getUin() {
        try {
            // An unset uin reads "", which fails to parse and gives 0.
            return Long.parseLong(value("uin"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setUin(long uin) {
        setValue("uin", String.valueOf(uin));
    }

    public void setUin(String uin) {
        // The string is stored unchecked; a value that is not a number makes getUin return 0.
        setValue("uin", uin);
    }

    public String getSubUin() {
        return value("subUin");
    }

    public void setSubUin(long subUin) {
        setValue("subUin", String.valueOf(subUin));
    }

    public void setSubUin(String subUin) {
        setValue("subUin", subUin);
    }

    /** Null when no key is held; the login sends an MD5 of the APK range the key names. */
    public String getVerifyKey() {
        String key = value("verifyKey");
        // Maps the empty read of a missing key to null, so callers can test for null.
        return key.isEmpty() ? null : key;
    }

    public void setVerifyKey(String key) {
        setValue("verifyKey", key);
    }

    public void setLoginData(String loginData) {
        setValue("loginData", loginData);
    }

    public void setLoginResult(String loginResult) {
        setValue("loginResult", loginResult);
    }

    /** The QProxy authorisation that the login returned. */
    public String getQAuth() {
        // The QAuth is the stored loginData, and getAuthToken below returns loginResult;
        // setLoginData and setLoginResult fill them.
        return value("loginData");
    }

    public String getAuthToken() {
        return value("loginResult");
    }

    public void setNoWifiLoginFlag(byte flag) {
        setValue("noWifiLoginFlag", String.valueOf(flag));
    }

    // ---- domain lists

    /** The domain list type asked for, by the network type last applied. */
    public int getType() {
        return netType;
    }

    public int getConfigVersion() {
        // A missing or non-numeric ruleVersion gives 0.
        return intValue("ruleVersion", 0);
    }

    public void setRuleVersion(int version) {
        setValue("ruleVersion", String.valueOf(version));
        // Only this setter updates both the saved ruleVersion and the field.
        settingsVersion = version;
    }

    public void setRuleAddr(String address) {
        setValue("ruleAddr", address);
    }

    public static void setUaStringA(String ua) {
        setValue("uaStringA", ua);
    }

    public static void setUaStringB(String ua) {
        setValue("uaStringB", ua);
    }

    public static void saveJsApiItems(ArrayList<JSApiWhitelistItem> items) {
        synchronized (jsApiItems) {
            jsApiItems.clear();
            if (items != null) {
                jsApiItems.addAll(items);
            }
        }
    }

    public ArrayList<JSApiWhitelistItem> getJsApiList() {
        // Returns the shared list itself, so readFrom and saveJsApiItems change what the caller
        // holds.
        return jsApiItems;
    }

    public ArrayList<String> getList0() {
        return list("0");
    }

    public ArrayList<String> getList4() {
        return list("4");
    }

    public ArrayList<String> getList21() {
        return list("21");
    }

    public void setList21(ArrayList<String> domains) {
        ArrayList<String> list = list("21");
        // The identity check covers being passed getList21()'s own result: clearing it first would
        // empty domains before addAll copied it.
        if (list != domains) {
            list.clear();
            // Null domains leave list 21 empty.
            if (domains != null) {
                list.addAll(domains);
            }
        }
    }

    public ArrayList<String> getList42() {
        return list("42");
    }

    public ArrayList<String> getList53() {
        return list("53");
    }

    public ArrayList<String> getList58() {
        return list("58");
    }

    public ArrayList<String> getList60() {
        return list("60");
    }

    public ArrayList<String> getList64() {
        return list("64");
    }

    public ArrayList<String> getList65() {
        return list("65");
    }

    public ArrayList<String> getList66() {
        return list("66");
    }

    public ArrayList<String> getList70() {
        return list("70");
    }

    public ArrayList<String> getList71() {
        return list("71");
    }

    public ArrayList<String> getList72() {
        return list("72");
    }

    public ArrayList<String> getList74() {
        return list("74");
    }

    public List<String> getF2vList() {
        return list("f2v");
    }

    public ArrayList<String> getBlockedUrlList() {
        return list("blockedUrls");
    }

    public ArrayList<String> getComparePriceUrlList() {
        return list("comparePriceUrls");
    }

    public ArrayList<String> getCpAppList() {
        return list("cpApps");
    }

    public ArrayList<String> getDangerousHostList() {
        return list("dangerousHosts");
    }

    public ArrayList<String> getPluginDomains() {
        return list("pluginDomains");
    }

    public ArrayList<String> getQProxyBlackDomains() {
        return list("qproxyBlackDomains");
    }

    public ArrayList<String> getQProxyWhiteDomains() {
        return list("qproxyWhiteDomains");
    }

    public ArrayList<String> getSniffDomainRules() {
        return list("sniffDomains");
    }

    public ArrayList<String> getSwitchUaList() {
        return list("switchUa");
    }

    public ArrayList<String> getVideoHostBlacklist() {
        return list("videoHostBlacklist");
    }

    public ArrayList<String> getVideoHostWhitelist() {
        return list("videoHostWhitelist");
    }

    public ArrayList<String> getVideoSameLayerDomains() {
        return list("videoSameLayerDomains");
    }

    // ---- servers

    /** The WUP servers saved for the current network type. */
    public Vector<String> getServerList() {
        synchronized (lists) {
            // Copied under the lists lock, so the caller's Vector does not change when a later
            // IP-list reply refills the list. Example: with netType 1, this reads list "servers1".
            return new Vector<>(list("servers" + netType));
        }
    }

    public String getSavedServerUrl(int index) {
        synchronized (lists) {
            ArrayList<String> servers = list("servers" + netType);
            // Out-of-range indexes, including any index on an empty list, give null instead of
            // throwing.
            return index >= 0 && index < servers.size() ? servers.get(index) : null;
        }
    }

    public ArrayList<String> getPreferredServerList() {
        return list("preferredServers");
    }

    public boolean isServerListExpired(int networkType) {
        long savedAt;
        try {
            // A network that was never answered has no serversTime entry, so parsing "" fails and
            // the list counts as expired.
            savedAt = Long.parseLong(value("serversTime" + networkType));
        } catch (NumberFormatException e) {
            return true;
        }
        // The list expires once more than 86,400,000 ms have passed since it was saved; a list
        // exactly a day old is still current.
        return System.currentTimeMillis() - savedAt > SERVER_LIST_LIFETIME_MILLIS;
    }

    /** QProxy counts as enabled by the server while it names QProxy servers and they keep working. */
    public boolean isQProxyEnabledByServer() {
        // Example: a saved QProxy list with 2 failures is enabled; a third onQProxyFail disables
        // it until a new list resets the count.
        return !getPreferredServerList().isEmpty() && qproxyFailures < 3;
    }

    public void onQProxyFail(int errorCode, String reason) {
        // The error code and reason are not kept; only the count matters.
        qproxyFailures++;
    }

    /** Asks for the WUP servers (unless onlyProxy) and the QProxy servers of this network. */
    public WUPRequest buildIpListRequest(boolean onlyProxy) {
        RouteIPListReq req = new RouteIPListReq();
        req.userBase = BrowserEngine.getInstance().getUserBase();
        ArrayList<Integer> types = new ArrayList<>();
        if (!onlyProxy) {
            types.add(IP_TYPE_WUP);
        }
        // QProxy servers are always asked for; with onlyProxy false, the types list is [1, 2].
        types.add(IP_TYPE_QPROXY);
        req.types = types;
        WUPRequest request = new WUPRequest("proxyip", "getIPListByRouter", this);
        request.put("req", req);
        // The network type at request time is bound, so onWUPTaskSuccess files the reply under
        // that network even if netType has changed meanwhile.
        request.setBindObject(netType);
        return request;
    }

    /** The JS API whitelist; the domain lists come with WupRequestManager.buildConfigRequest. */
    public WUPRequest buildConfigListRequest() {
        return BrowserEngine.getInstance().getDomainWhiteListCallBack().createJsApiRequest(null);
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        Object reply = response.get("rsp");
        if (!(reply instanceof RouteIPListRsp) || ((RouteIPListRsp) reply).ipInfos == null) {
            return;
        }
        // Falls back to the current netType if the bind object is not an Integer.
        int networkType = request.getBindObject() instanceof Integer ? (Integer) request.getBindObject() : netType;
        for (JoinIPInfo info : ((RouteIPListRsp) reply).ipInfos) {
            // Null entries and entries without addresses are skipped; types other than 1 and 2 are
            // ignored.
            if (info == null || info.addresses == null) {
                continue;
            }
            if (info.type == IP_TYPE_WUP) {
                synchronized (lists) {
                    ArrayList<String> servers = list("servers" + networkType);
                    servers.clear();
                    servers.addAll(info.addresses);
                }
                // The save time is recorded per network, which isServerListExpired reads.
                setValue("serversTime" + networkType, String.valueOf(System.currentTimeMillis()));
            } else if (info.type == IP_TYPE_QPROXY) {
                synchronized (lists) {
                    ArrayList<String> servers = getPreferredServerList();
                    servers.clear();
                    servers.addAll(info.addresses);
                }
                // A fresh QProxy list clears the failure count, re-enabling QProxy if it had been
                // switched off.
                qproxyFailures = 0;
            }
        }
        // Saves once after all entries, even when none matched a known type.
        saveConfig();
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        // Failures are reported to WupRequestManager with the request's failure reason; nothing
        // held here changes.
        WupRequestManager.getInstance().onIpListFailed(false, request.getFailedReason());
    }
}
