/*
 * Decides whether a server upgrade response is worth acting on, and how to act on it. isUpdatable
 * chains four checks over the response's type and source codes, its URLs and core compatibility.
 * The other public checks test whether a package is already on disk, whether an update may run
 * silently over Wi-Fi, and whether a direct download applies. Two private limits keep counters in
 * BrowserEngine's settings, so calling the checks that use them uses up a count.
 */
package com.tencent.mtt.browser.update.dialog;

import MTT.UpgradeRsp;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.x5.utils.BrowserxWalkUtils;

import java.io.File;

public class UpdateFilter {
    final String tag = "DevUser";

    public UpdateFilter() {

    }

    /**
     * Increments the stored daily count and saves it only while it stays below the maximum. With
     * count 1 and max 3, today becomes 2, is saved, and false is returned. With count 2, today
     * becomes 3 and true is returned without saving.
     */
    private boolean reachedDailyLimit() {
        boolean result;

        int today = BrowserEngine.getInstance().getSettings().getAutoupdateDialogCount();
        today += 1;
        if (today >= BrowserEngine.getInstance().getSettings().getAutoupdateDialogMaxCount()) {
            return true;
        }

        result = false;
        BrowserEngine.getInstance().getSettings().setAutoupdateDialogCount(today);
        return result;
    }

    final int maxRetryCnt = 3;
    /**
     * Allows three passes. Stored counts 0, 1 and 2 are raised to 1, 2 and 3 and return false. A
     * stored 3 becomes 4, exceeds maxRetryCnt, and returns true with nothing saved.
     */
    private boolean reachedRetryLimit() {
        boolean result = false;

        int cnts = BrowserEngine.getInstance().getSettings().getUpgradeIncrQarCount() + 1;
        if (cnts > maxRetryCnt) {
            result = true;
        } else {
            result = false;
            BrowserEngine.getInstance().getSettings().setUpgradeIncrQarCount(cnts);
        }

        return result;
    }

    private boolean hasVersionAndType(UpgradeRsp rsp) {
        return rsp.type != 0 && rsp.source != 0;
    }

    private boolean isRspUsable(UpgradeRsp rsp) {
        // Order matters here. Type 4 is rejected before anything else, and types 3 and 5 are
        // decided only by both URLs being non-empty, before either source check runs.
        if (rsp.type == 4) {
            return false;
        } else if (rsp.type == 3 || rsp.type == 5) {
            return !StringUtils.isEmpty(rsp.diffUrl) && !StringUtils.isEmpty(rsp.downloadUrl);
        } else if (rsp.source == 5 && rsp.type != 5) {
            return false;
        } else if (rsp.source == 2 && rsp.type == 3) {
            return false;
        }

        return true;
    }

    // 类型2、5在isXWalkEnabled()为真时过滤
    private boolean isX5Compatible(UpgradeRsp rsp) {
        if ((rsp.type == 2 || rsp.type == 5) && BrowserxWalkUtils.isXWalkEnabled()) {
            return false;
        }

        return true;
    }

    // 类型2需通过兼容性检查
    private boolean isSdkSupported(UpgradeRsp rsp) {
        if (rsp.type == 2 && !(BrowserxWalkUtils.getInstance(BrowserEngine.getInstance().getContext()).isCompatible(rsp.coreVersion) && Build.VERSION.SDK_INT >= 0)) {
            return false;
        }

        return true;
    }

    public boolean isPackageReady(UpgradeRsp rsp) {
        if (UpdateDownloader.getInstance().isFileReady(rsp.downloadUrl)) {
            return true;
        }

        // For type 3, a file at the path that UpdateManager's handler stores after a successful
        // rebuild also counts as ready.
        if (rsp.type == 3) {
            String qarApkPath = BrowserEngine.getInstance().getSettings().getUpgradeIncrQarPath();
            if (!TextUtils.isEmpty(qarApkPath) && new File(qarApkPath).exists()) {
                return true;
            }
        }

        return false;
    }

    public boolean shouldAutoUpdate(UpgradeRsp rsp, boolean expl) {
        boolean auto = Apn.isWifiMode()
                && BrowserEngine.getInstance().getSettings().isWifiAutoUpdateEnabled()
                && rsp.silentMode == 1
                && rsp.source != 2
                && rsp.type != 5
                && !expl;
        return auto;
    }

    public boolean isDownloadReady(String url) {
        // Because of short-circuit evaluation, the daily counter is only consulted and advanced
        // when the file is ready.
        return UpdateDownloader.getInstance().isFileReady(url) && !reachedDailyLimit();
    }

    public boolean canSilentlyCreate(UpgradeRsp rsp) {
        // Flag 16384 is the one UpdateManager.createQarAsync adds after building qar1. The retry
        // counter is used up only when both earlier conditions hold.
        return rsp.type == 3
                && FlagSettings.hasFlag(16384)
                && !reachedRetryLimit();
    }

    public boolean isUpdatable(UpgradeRsp rsp) {
        return hasVersionAndType(rsp) && isRspUsable(rsp) && isX5Compatible(rsp) && isSdkSupported(rsp);

    }

    // 是否满足直接下载条件
    public boolean isDirectDownload(UpgradeRsp rsp) {
        return rsp != null && rsp.type == 4 && !TextUtils.isEmpty(rsp.downloadUrl);
    }
}
