/*
 * Shares by handing the content to the package com.qzone through ShareIntentHelper. execute
 * records a stat, runs the base execute and marks the content ready. shareContent forwards the
 * action type, text, URL and image path to the helper. An exception from the helper shows a bottom
 * toast instead of propagating.
 */
package com.tencent.mtt.browser.share;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class QzoneShareTarget extends ShareTaskWithUi {

    // Returns whether the Qzone app is installed.
    public static boolean setDialogListener() {
        // getApplicationInfo throws NameNotFoundException when the package is absent, which leaves
        // flag false.
        boolean flag = false;
        try {
            BrowserEngine.getInstance().getContext().getPackageManager()
                    .getApplicationInfo("com.qzone", 8192);
            flag = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return flag;
    }

    @Override
    public String getName() {
        return ResourceHelper.getStringById(R.string.pg);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public Bitmap getIcon() {
        return ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.share_btn_qzone);
    }

    @Override
    public void execute() {
        StatCollector.getInstance().recordAction(266);
        super.execute();
        markContentReady();
    }

    @Override
    protected void shareContent(int actionType, String shareText, String url,
            Bitmap shareImage, String imagePath, Bitmap screenshot, Bitmap thumbnail) {
        try {
            String qzoneAppName = "com.qzone";
            ShareIntentHelper helper = new ShareIntentHelper(BrowserEngine.getInstance()
                    .getContext());
            // None of the bitmaps is forwarded; only imagePath carries an image, and the last
            // argument is null.
            helper.shareToApp(actionType, shareText, url, imagePath,
                    qzoneAppName, null);
        } catch (Exception e) {
            ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.ox),
                    0);
            return;
        }
    }

    @Override
    protected void finalizeContent() {
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void ensureReady() {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
    
    @Override
    public String getTypeId() {
        // Returns type id 6, the same as the mood share target, and getType also matches it with
        // 3.
        return String.valueOf(6);
    }
}
