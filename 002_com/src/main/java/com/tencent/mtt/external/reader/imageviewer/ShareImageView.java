/*
 * Image reader screen for sharing a page image. The top bar shows a fixed resource title, and
 * share() sends a ShareInfo built from shareContent and the current bitmap. saveToFile writes the
 * bitmap to a .png-named file named after the current tab's title. setShareContent must be called
 * before share(), which reads it without a null check.
 */
package com.tencent.mtt.external.reader.imageviewer;

import android.content.Context;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.io.File;

public class ShareImageView extends ImageReader {

    private ShareInfo shareContent;


    public ShareImageView(Context context, SkinLinearLayout root, ImageViewerWindow viewer) {
        super(context, root, viewer);
    }

    /**
     * Builds the name from the tab title. The characters : * ? " < > | are removed, titles over 10
     * characters keep 9 plus "...", and / becomes _. For example, "News/Today: Top Stories"
     * becomes "News_Toda...". It then gets "_", a resource string, "_" and a dash-free UUID, plus
     * .png.
     */
    private File createShareFile() {
        BrowserPage currentTabView = BrowserEngine.getInstance().getTabManager().getCurrentWindow();
        String title = currentTabView != null ? currentTabView.getTitle() : null;

        if (TextUtils.isEmpty(title)) {
            title = "no title";
        }

        String realTitle = title;
        realTitle = realTitle.replaceAll("[:*?\"<>|]", "");

        if (!TextUtils.isEmpty(realTitle) && realTitle.length() > 10) {
            realTitle = realTitle.substring(0, 9) + "...";
        }

        realTitle = realTitle.replace('/', '_');
        realTitle = realTitle + "_" + ResourceHelper.getStringById(R.string.uq);
        realTitle = realTitle + "_"
                + ChannelInfo.getUuid().toString().replace("-", "");
        File dir = BrowserFileHelper.getDownloadDir();
        // The name is made unique against the download directory, then joined to saveDir below;
        // the full path is stripped of the same characters again.
        String fileName = FileUtils.renameFileIfExist(
                dir.getAbsolutePath(), realTitle + ".png");


        String filePath = saveDir + "/";
        if (!TextUtils.isEmpty(realTitle)) {
            filePath += fileName;
        }
        filePath = filePath.replaceAll("[:*?\"<>|]", "");
        return new File(filePath);
    }

    public void setShareContent(ShareInfo c) {
        shareContent = c;
    }

    @Override
    public void updatePageHint() {
		topBar.setTitle(ResourceHelper.getStringById(R.string.uz));
    }

    @Override
    protected void share() {
        String txt = ResourceHelper.getStringById(R.string.ur);
        String url = shareContent.getUrl();
        String title = shareContent.getTitle();

        if (!TextUtils.isEmpty(title)) {
            txt += title;
        }

        ShareInfo info = new ShareInfo(1);
        info.setThumbnail(bitmap);
        // Without a bitmap, the share carries only the null thumbnail and the display mode, with
        // no title, text or link.
        if (null != bitmap) {
            info.setTitle(title).setDescription(txt).setUrl(url).setSubType(1).setLimit(100);
        }

        info.setDisplayMode(4);
        BrowserEngine.getInstance().share(info);
    }

    @Override
    protected void saveToFile() {
        BrowserFileHelper.saveImageInBackground(createShareFile(), bitmap, true);
    }
}
