/*
 * Fetches two kinds of server configuration over WUP, a domain whitelist and a JS API whitelist,
 * and writes the results into shared state: the WUP config manager from UserAgentUtils, the
 * browser settings and the security manager. Callers go through requestDomain or requestJsApi,
 * which store a listener, build a request with the matching create method and hand it to
 * WupSender. Each create method returns a request only on its first call per instance. Results
 * come back through onWUPTaskSuccess or onWUPTaskFail, which tell the two kinds apart only by
 * request type 67 (the 0x43 set on the JS API request). They apply the response before notifying
 * the listener. JS API responses are also saved to a data file, and loadLocalWhitelist reads a
 * saved file back, falling back to a bundled asset.
 */
package com.tencent.mtt.base.wup;

import MTT.DomainWhiteListReq;
import MTT.DomainWhiteListRsp;
import MTT.JSApiGetWhitelistReq;
import MTT.JSApiGetWhitelistRsp;
import MTT.JSApiWhitelistItem;

import android.os.IBinder;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainWhiteListCallBack implements IWUPRequestCallBack {
    /**
     * Receives success and failure for domain requests; requestDomain overwrites it on every call,
     * so only the latest caller is told.
     */
    private RequestListener2 domainListener = null;
    private RequestListener2 jsApiListener = null;
    /**
     * Set by the first createDomainRequest and never cleared in this class, so every later create
     * call on the same instance returns null.
     */
    private boolean domainRequested = false;
    private boolean jsApiRequested = false;

    /**
     * useDw is true when createDomainRequest got no bind object, which forces type 0; otherwise
     * the manager's current type is sent along with the engine token and the default user agent.
     */
    private DomainWhiteListReq buildDomainRequest(boolean useDw)
    {
        DomainWhiteListReq req = new DomainWhiteListReq();
        if (useDw)
            req.type = 0;
        else
            req.type = UserAgentUtils.getWupManager().getType();

        req.token = BrowserEngine.getInstance().getWupFactory().getToken();
        req.domain = UserAgentUtils.getDefaultUserAgent();
        return req;
    }

    /**
     * Opens a file from the jsApi asset folder, for example "jsApiDomain.ini" becomes
     * "jsApi/jsApiDomain.ini"; the caller must close the stream.
     */
    public static InputStream openJsApiAsset(String fileName) throws IOException
    {
        return BrowserEngine.getInstance().getContext().getAssets().open(getJsApiDirectory() + "/" + fileName);
    }

    public static String getJsApiDirectory(){
        return "jsApi";
    }

    /**
     * Parses the pipe-separated entries of domain group 62. Before parsing it clears the rule
     * address, sets the qvod type to 1 and empties the F2V list, so a response that lacks those
     * entries puts them back to these defaults.
     */
    private void applyRuleList(ArrayList<String> ruleList)
    {
        WupConfig wupManager = UserAgentUtils.getWupManager();

        PublicSettings settings = BrowserEngine.getInstance().getSettings();

        String ruleAddrValue = null;
        int exRuleVersion = -1;
        wupManager.setRuleAddr(ruleAddrValue);
        settings.setQvodSupportType(1);
        List<String> f2vList = UserAgentUtils.getWupManager().getF2vList();
        f2vList.clear();

        for (int i = 0; i < ruleList.size(); i++)
        {
            String rule = ruleList.get(i);
            if (rule == null)
                continue;
            // The pipe is escaped because split takes a regex. For example "RuleAddr|a|5" gives
            // ["RuleAddr","a","5"], while "|" alone gives an empty array, which the length check
            // skips.
            String[] fields = rule.split("\\|");

            if (fields.length <= 0)
                continue;

            if (fields[0].equals("RuleAddr"))
            {

                if (fields.length > 1)
                {
                    ruleAddrValue = fields[1];
                    wupManager.setRuleAddr(ruleAddrValue);
                }

                // A non-numeric version abandons the rest of the rule list, not just this entry.
                // The updated flag is raised only on an increase, but the version is stored either
                // way: with 3 stored, "5" sets the flag and stores 5, while "2" stores 2 without
                // the flag.
                if (fields.length > 2 && fields[2] != null)
                {
                    try
                    {
                        exRuleVersion = Integer.parseInt(fields[2]);
                    }
                    catch (NumberFormatException e)
                    {
                        return;
                    }
                    if (settings.getExtendRuleVersion() < exRuleVersion)
                        settings.setExtendRuleUpdated(true);
                    settings.setExtendRuleVersion(exRuleVersion);
                }
            }
            else if (fields[0].equals("Switch"))
            {
                // Position 1 sets the qvod type and position 2 the bdhd type, so "Switch|0|2"
                // gives qvod 0 and bdhd 2. Later positions are parsed but ignored, and the first
                // non-numeric field stops this entry.
                int switchItem;

                for (int index = 1; index < fields.length; index++)
                {
                    try
                    {
                        switchItem = Integer.parseInt(fields[index]);
                    }
                    catch (NumberFormatException e)
                    {
                        break;
                    }

                    switch (index)
                    {
                        case 1:
                            settings.setQvodSupportType(switchItem);
                            break;
                        case 2:
                            settings.setBdhdSupportType(switchItem);
                            break;
                        default:
                            break;
                    }
                }
            }
            else if (fields[0].equals("F2V") && fields.length > 1)
                f2vList.add(fields[1]);
        }
    }

    /**
     * Prefers the saved jsApiDomain.ini in the data directory and otherwise decodes the bundled
     * asset. Both are read as a UTF-8 JSApiGetWhitelistRsp and set the static config version as a
     * side effect. An I/O or decode failure returns null, and the version then stays unchanged.
     */
    public static ArrayList<JSApiWhitelistItem> loadLocalWhitelist() {
        ArrayList<JSApiWhitelistItem> resultItems = null;

        File file = new File(BrowserFileHelper.getDataDir(), "jsApiDomain.ini");
        if (!file.exists()) {
            InputStream in = null;
            try {
                in = openJsApiAsset("jsApiDomain.ini");
                byte[] data = new byte[in.available()];
                in.read(data);

                if (data != null) {
                    JceInputStream jceis = new JceInputStream(data);
                    jceis.setServerEncoding("UTF-8");
                    JSApiGetWhitelistRsp rsp = new JSApiGetWhitelistRsp();
                    rsp.readFrom(jceis);

                    // The stored version is what createJsApiRequest later puts into its request.
                    WupConfig.jsApiConfigVersion = rsp.version;
                    resultItems = rsp.items;
                }
            } catch (IOException e) {
            }
            finally
            {
                if (in != null)
                    FileUtils.closeQuietly(in);
            }

        } else {
            try {
                byte[] data = FileUtils.read(file);
                if (data != null) {
                    JceInputStream jceis = new JceInputStream(data);
                    jceis.setServerEncoding("UTF-8");
                    JSApiGetWhitelistRsp rsp = new JSApiGetWhitelistRsp();
                    rsp.readFrom(jceis);
                    WupConfig.jsApiConfigVersion = rsp.version;
                    resultItems = rsp.items;
                }
            } catch (Exception e) {
            }
        }

        return resultItems;
    }

    /**
     * No binder backs this callback, so null is returned.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * A nonzero code returns before the need-request flag is cleared, so the list is still marked
     * as needed. A null or empty item list leaves the in-memory list and the saved file untouched
     * but still clears the flag. A response whose "rsp" is missing also clears it.
     */
    public static void handleJsApiResponse(WUPResponseBase response) {
        if (response != null) {
            JSApiGetWhitelistRsp rsp = (JSApiGetWhitelistRsp) response
                    .get("rsp");
            if (rsp != null) {
                if (rsp.code != 0) {
                    return;
                }
                ArrayList<JSApiWhitelistItem> jsApiList = rsp.items;

                // The in-memory list is cleared and reloaded only when the manager actually has a
                // list.
                if (jsApiList != null
                        && jsApiList.size() > 0
                        && UserAgentUtils.getWupManager().getJsApiList() != null) // 如果有jsApi列表
                {
                    UserAgentUtils.getWupManager().getJsApiList().clear();
                    WupConfig.saveJsApiItems(rsp.items);
                }

                // Saving to disk does not depend on the manager's list, so the file can be updated
                // even when the in-memory list was not.
                if (jsApiList != null && jsApiList.size() > 0) // 保存氛围列表
                    saveWhitelist(rsp);
            }

            BrowserEngine.getInstance().getSettings().setNeedReqJsApiList(false);
        }
    }


    /**
     * Serializes the whole response with Jce in UTF-8 into the JS API domain file in the data
     * directory. It returns true only when FileUtils.save reports success; an exception in
     * encoding or saving yields false.
     */
    private static boolean saveWhitelist(Object dataObject)
    {
        boolean bSaved = false;
        if (dataObject != null)
        {
            JceStruct model = (JSApiGetWhitelistRsp) dataObject;
            try {
                JceOutputStream jceos = new JceOutputStream();
                jceos.setServerEncoding("UTF-8");
                model.writeTo(jceos);
                String jsonDomainFileName = BrowserFileHelper.getJsApiDomainFileName();
                bSaved = FileUtils.save(new File(BrowserFileHelper.getDataDir(), jsonDomainFileName), jceos.toByteArray());
            } catch (Exception e) {
            }
        }
        return bSaved;
    }

    /**
     * Returns null after the first call on this instance. The request carries the common user base
     * and the version last loaded or received.
     */
    public WUPRequest createJsApiRequest(Object bindObject)
    {
        if (jsApiRequested)
            return null;

        jsApiRequested = true;
        JSApiGetWhitelistReq req = new JSApiGetWhitelistReq();
        req.userBase = BrowserEngine.getInstance().getCommUserBase();
        req.version = WupConfig.jsApiConfigVersion;
        WUPRequest wupRequest = new WUPRequest("jsapi", "getWhitelistData");
        wupRequest.put("req", req);
        wupRequest.setRequestCallBack(this);
        // 0x43 is 67, the value both onWUPTask methods test to route a result to the JS API path;
        // the two must stay equal.
        wupRequest.setType((byte) 0x43);
        wupRequest.setBindObject(bindObject);
        return wupRequest;
    }

    /**
     * rsp.code is kept as the rule version. Most group keys replace one manager list by clearing
     * it and adding the new entries, so an empty group empties the list. Keys 19, 20 and 52 are
     * collected for the security manager; 46 and 48 set user agent strings; 55 and 59 set settings
     * strings; 62 goes to applyRuleList; 49 and unknown keys are ignored. With no "rsp" nothing is
     * saved and the need flag stays set.
     */
    public void handleDomainResponse(WUPResponseBase response)
    {

        if (response != null)
        {
            DomainWhiteListRsp rsp = (DomainWhiteListRsp) response.get("rsp");
            if (rsp != null)
            {
                int nRuleVersion = rsp.code;
                String strTemp = "";
                Map<Integer, ArrayList<String>> domainGroups = rsp.domainGroups;

                // Stays null unless a key 19, 20 or 52 arrives. It is created on the first such
                // key even if that group is empty, so it can be an empty map.
                Map<Integer, ArrayList<String>> tempDomainGroups = null;

                if (domainGroups != null)
                {
                    for (Map.Entry<Integer, ArrayList<String>> entry: domainGroups.entrySet())
                    {
                        ArrayList<String> list = entry.getValue();
                        Integer key = entry.getKey();
                        switch (key)
                        {
                            case 0:
                                if (UserAgentUtils.getWupManager().getList0() != null)
                                    UserAgentUtils.getWupManager().getList0().clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().getList0().addAll(list);
                                break;
                            case 4:
                                if (UserAgentUtils.getWupManager().getList4() != null)
                                    UserAgentUtils.getWupManager().getList4().clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().getList4().addAll(list);
                                break;
                            case 21:
                                if (UserAgentUtils.getWupManager().getList21() != null)
                                    UserAgentUtils.getWupManager().getList21().clear();

                                // Unlike the other lists, group 21 hands the response's own list
                                // to the manager instead of copying into the existing one.
                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().setList21(list);
                                break;
                            case 42:
                                if (UserAgentUtils.getWupManager().getList42() != null)
                                    UserAgentUtils.getWupManager().getList42().clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().getList42().addAll(list);
                                break;
                            case 43:
                                if (UserAgentUtils.getWupManager().list43 != null)
                                    UserAgentUtils.getWupManager().list43.clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().list43.addAll(list);
                                break;
                            case 52:
                            case 20:
                            case 19:
                            {
                                if (tempDomainGroups == null)
                                    tempDomainGroups = new HashMap<Integer, ArrayList<String>>();
                                if (list != null && list.size() > 0)
                                    tempDomainGroups.put(key, list);
                            }
                            break;
                            case 49:
                            break;
                            case 46:
                                // Only the first entry is used, trimmed, so [" abc "] becomes
                                // "abc". An absent or empty group leaves the previous string in
                                // place. A blank entry passes isEmpty and is stored as "" after
                                // trimming.
                                if (list == null || list.size() == 0)
                                    strTemp = "";
                                else
                                    strTemp = list.get(0);
                                if (!TextUtils.isEmpty(strTemp)) {
                                    WupConfig.setUaStringA(strTemp.trim());
                                }
                                break;

                            case 48:
                                if (list == null || list.size() == 0)
                                    strTemp = "";
                                else
                                    strTemp =	list.get(0);
                                if (!TextUtils.isEmpty(strTemp)) {
                                    WupConfig.setUaStringB(strTemp.trim());
                                }
                                break;

                            case 53:
                            {
                                if (UserAgentUtils.getWupManager().getList53() != null)
                                    UserAgentUtils.getWupManager().getList53().clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().getList53().addAll(list);
                            }
                            break;

                            case 55:
                            {
                                // An absent or empty group stores "", so the previous app id is
                                // replaced, unlike keys 46 and 48.
                                String appid = "";
                                if (list != null && list.size() != 0)
                                {
                                    appid = list.get(0);
                                }
                                BrowserEngine.getInstance().getSettings().setWechatAppid(appid);
                            }
                            break;

                            case 58:
                            {
                                // Clear and add happen while holding the list's monitor, so code
                                // that synchronizes on the same list sees either the old or the
                                // new contents. If the manager returns null, the group is skipped.
                                List<String> specialUAWL = UserAgentUtils.getWupManager().getList58();
                                if(specialUAWL == null)
                                    break;
                                synchronized (specialUAWL)
                                {
                                    specialUAWL.clear();
                                    if (list != null && list.size() != 0)
                                        specialUAWL.addAll(list);
                                }
                            }
                            break;
                            case 59:
                            {
                                String pattern = "";
                                if (list != null && list.size() != 0)
                                {
                                    pattern = list.get(0);
                                }
                                BrowserEngine.getInstance().getSettings().setCallWechatPattern(pattern);
                            }
                            break;
                            case 60:
                            {
                                if (UserAgentUtils.getWupManager().getList60() != null)
                                    UserAgentUtils.getWupManager().getList60().clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().getList60().addAll(list);
                            }
                            break;
                            case 62:
                            {
                                applyRuleList(list);
                                break;
                            }
                            case 64:
                            {
                                // Here an empty group still goes through addAll, and the manager's
                                // list is used without a null check.
                                List<String> list64 = UserAgentUtils.getWupManager().getList64();
                                synchronized (list64)
                                {
                                    list64.clear();
                                    if (list != null)
                                        list64.addAll(list);
                                }
                            }
                            break;

                            case 65:
                            {
                                if (UserAgentUtils.getWupManager().getList65() != null)
                                    UserAgentUtils.getWupManager().getList65().clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().getList65().addAll(list);
                            }
                            break;
                            case 66:
                            {
                                if (UserAgentUtils.getWupManager().getList66() != null)
                                    UserAgentUtils.getWupManager().getList66().clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().getList66().addAll(list);
                            }
                            break;
                            case 70:
                            {
                                if (UserAgentUtils.getWupManager().getList70() != null)
                                    UserAgentUtils.getWupManager().getList70().clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().getList70().addAll(list);
                            }
                            break;
                            case 74:
                            {
                                // copyList gives the same clear-then-fill result as the other
                                // cases.
                                copyList(list, UserAgentUtils.getWupManager().getList74());
                                break;
                            }
                            case 71:
                            {
                                if (UserAgentUtils.getWupManager().getList71() != null)
                                    UserAgentUtils.getWupManager().getList71().clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().getList71().addAll(list);
                            }
                            break;
                            case 72:
                            {
                                if (UserAgentUtils.getWupManager().getList72() != null)
                                    UserAgentUtils.getWupManager().getList72().clear();

                                if (list != null && list.size() != 0)
                                    UserAgentUtils.getWupManager().getList72().addAll(list);
                            }
                            break;
                            default:
                                break;
                        }
                    }
                }

                // The version and the persisted config are written only after every group has been
                // applied.
                UserAgentUtils.getWupManager().setRuleVersion(nRuleVersion);
                UserAgentUtils.getWupManager().saveConfig();

                // Receives null when the response had none of groups 19, 20 or 52.
                BrowserEngine.getInstance().getSecurityManager().applyDomainGroups(tempDomainGroups);

                BrowserEngine.getInstance().getSettings().setNeedReqDomainWhiteList(false);
            }
        }

    }

    /**
     * The listener is replaced even when no new request is built. The result of the earlier
     * request then goes to this listener.
     */
    public void requestJsApi(RequestListener2 listener, Object bindObject) {
        jsApiListener = listener;
        WUPRequest req = createJsApiRequest(bindObject);
        if (null != req)
            WupSender.send(req);
    }

    /**
     * Always clears the destination first, so a null or empty source leaves it empty; a null
     * destination makes the call do nothing.
     */
    public void copyList(ArrayList<String> sourceList, ArrayList<String> destList)
    {
        if (destList != null)
            destList.clear();

        if (sourceList != null && sourceList.size() > 0)
        {
            if (destList != null)
                destList.addAll(sourceList);
        }
    }

    /**
     * Sets no type, so the callbacks route its result to the domain handler unless its type
     * happens to be 67. A null bind object makes buildDomainRequest send type 0.
     */
    public WUPRequest createDomainRequest(Object bindObject)
    {
        if (domainRequested)
            return null;

        domainRequested = true;
        WUPRequest wupRequest = new WUPRequest("CMD_DOMAIN_WHITE_LIST", "getDomain");
        wupRequest.put("req", buildDomainRequest(bindObject == null));
        wupRequest.setRequestCallBack(this);
        wupRequest.setBindObject(bindObject);
        return wupRequest;
    }

    public void requestDomain(RequestListener2 listener, Object bindObject) {
        domainListener = listener;
        WUPRequest req = createDomainRequest(bindObject);
        if (null != req)
            WupSender.send(req);
    }

    /**
     * A null request notifies nobody. Any request not of type 67 counts as a domain request.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase req)
    {
        if (req != null && req.getType() == 67) {
            if (jsApiListener != null)
                jsApiListener.onFail(req.getBindObject());
        } else if (domainListener != null && req != null)
            domainListener.onFail(req.getBindObject());
    }

    /**
     * The handlers run before the listeners, so listeners see the configuration already applied. A
     * null request still runs the domain handler but skips the listener, and the cost is recorded
     * in every case.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase req, WUPResponseBase rsp)
    {
        if (req != null && req.getType() == 67) {
            handleJsApiResponse(rsp);

            if (jsApiListener != null && req != null && rsp != null)
                jsApiListener.onSuccess(req.getBindObject(), rsp.getContextFeature());
        } else {
            handleDomainResponse(rsp);

            if (domainListener != null && req != null && rsp != null)
                domainListener.onSuccess(req.getBindObject(), rsp.getContextFeature());
        }

        WupCostRecorder.getInstance().recordCost(req, rsp);
    }
}
