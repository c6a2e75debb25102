/*
 * Lets a page start a download or read offline collected content through the bridge. Each public
 * method first passes hasJsPermission, which is keyed on hostUrl and the calling method's name,
 * and then hands off. downloadFile turns a JSON description into a DownloadTask for the engine's
 * download manager, and the two offline getters forward to CollectHelper.
 */
package com.tencent.mtt.browser.jsapi;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.jsbridge.JsBridgeHost;
import com.tencent.mtt.browser.x5.extension.collect.CollectHelper;

import org.json.JSONObject;

public class DownloadJsApi {

    protected JsBridgeHost jsHost = null;
    private String hostUrl;

    public DownloadJsApi(JsBridgeHost host, String sUrl) {
        jsHost = host;
        hostUrl = sUrl;
    }
    
    /**
     * url, filename and filesize are all required; if any is missing, flagParse turns false and no
     * task is started. The size goes through text to a double and is truncated to a long, so
     * 1024.7 becomes 1024; an unparsable size leaves the task's default.
     */
    private void downloadFromJson(String json) {
        if (StringUtils.isEmpty(json)) {
            return;
        }

        JSONObject jsonObject = null;
        String url = null;
        String filename = null;
        String filesize = null;
        boolean flagParse = true;
        try {
            jsonObject = new JSONObject(json);
            url = (String) jsonObject.get("url");
            filename = (String) jsonObject.get("filename");
            filesize = "" + jsonObject.get("filesize");

        } catch (Exception e) {
            flagParse = false;
            url = null;
            filename = null;
            filesize = null;
        }

        String isNeedNotify = "true";
        String isNeedShowDialog = "true";
        String isNeedHideDowload = "false";

        // After a failed parse jsonObject is null, so optString throws, the catch keeps the
        // defaults, and no task is started anyway.
        try {
            isNeedShowDialog = jsonObject.optString("needdialog", isNeedShowDialog);
            isNeedNotify = jsonObject.optString("neednotification", isNeedNotify);
            isNeedHideDowload = jsonObject.optString("hidedownload", isNeedHideDowload);
        } catch(Exception e) {}

        if (flagParse) {
            DownloadTask task = new DownloadTask();
            task.url = url;
            task.fileName = filename;
            try {
                task.fileSize = (long) Double.parseDouble(filesize);
            } catch (NumberFormatException e) {
            }

            // neednotification is compared ignoring case but needdialog exactly, so "FALSE" turns
            // off the notification but not the dialog.
            if(isNeedNotify != null){
                if(isNeedNotify.equalsIgnoreCase("false")) {
                    task.needNotify = false;
                }
            }

            if (isNeedHideDowload != null) {
                if (isNeedHideDowload.equalsIgnoreCase("true")) {
                    // ORs in the 0x20 bit, keeping any status bits already set.
                    task.status |= 0x20;
                }
            }

            if (isNeedShowDialog != null){
                if (isNeedShowDialog.equals("false")) {
                    task.showDialog = false;
                }
            }
            BrowserEngine.getInstance().getDownloadManager().startDownload(task);
        }
    }

    public String getBase64ImageOffLine(String base64Url) {
        if (!hasJsPermission()) {
            return null;
        }
        return CollectHelper.getInstance().getBase64Image(base64Url);
    }

    public String getNewsContentOffLine(String contentId) {
        if (!hasJsPermission()) {
            return null;
        }
        return CollectHelper.getInstance().getNewsContentOffLine(contentId);
    }

    public void downloadFile(String json) {
        if (hasJsPermission()) {
            downloadFromJson(json);
        }

    }
    
    /**
     * Builds the key from hostUrl and the name of the public method two frames up. A host
     * permission of 1 grants access, otherwise the trusted-domain test decides. Because the frame
     * index is fixed, this must be called directly from the public bridge method.
     */
    protected boolean hasJsPermission() {
        // 验证域名安全性
        // 栈帧[3]为调用本方法的接口方法
        String methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
        String hm = hostUrl + "." + methodName;
        if (jsHost.getMethodPermission(hm) == 1) {
            return true;
        } else {
            return jsHost.isTrustedDomain();
        }
    }
}
