/*
 * Shows a grid menu of share targets for one ShareInfo and runs the target the user taps.
 * setShareInfo stores the request and calls calculateLayout, which may change the request to a
 * local-file share and then adds items in one or two groups through addItem. addItem creates each
 * target through ShareHandlerFactory to get its name and icon and disables items based on the
 * display mode, sub-type and current page. onItemClick passes the tapped type back to the factory,
 * hands over the ShareInfo, runs the target and closes the menu.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.read.ReadCallback2;

import java.io.File;

public class ShareMenuDialog extends GridMenuDialog implements GridMenuDialog.ItemClickListener {

    private ShareInfo shareInfo;

    public ShareMenuDialog(Context context) {
        super(context);
        this.autoDetach = true;
        setItemClickListener(this);
        // The grid shows six columns in landscape and four in portrait.
        this.landscapeColumns = 6;
        this.portraitColumns = 4;
        this.menuWidth = ResourceHelper.getDimensionPixelSize(R.dimen.q5);
    }

    /**
     * The type decides both the ShareTarget and the item, and level picks the group the item goes
     * into.
     */
    private void addItem(int type, int level) {
        ShareTarget target = ShareHandlerFactory.create(type);
        ShareMenuItem item = new ShareMenuItem(getContext(), type, target.getName(), target.getIcon());
        // Type 10 is disabled when the sub-type is 10 but the display mode isn't 7, and it is
        // always disabled in display mode 11.
        if (type == 10) {
            if (this.shareInfo.getSubType() == 10 && this.shareInfo.getDisplayMode() != 7) {
                item.setEnabled(false);
            }
            if (this.shareInfo.getDisplayMode() == 11) {
                item.setEnabled(false);
            }
        }
        // For types 10, 0, 9 and 7 outside display mode 7, the page checked is the host view in
        // mode 12 and the current page otherwise. If that page is a ReadCallback2, the item is
        // disabled, except type 0 stays enabled when a source path is set.
        if (!(type != 10 && type != 0 && type != 9 && type != 7 || this.shareInfo == null || this.shareInfo.getDisplayMode() == 7)) {
            Object obj;
            BrowserPage page = BrowserEngine.getInstance().getCurrentPage();
            if (this.shareInfo.getDisplayMode() == 12) {
                obj = this.shareInfo.getHostView();
            } else {
                obj = page;
            }
            if ((obj instanceof ReadCallback2) && (type != 0 || TextUtils.isEmpty(this.shareInfo.getSrcPath()))) {
                item.setEnabled(false);
            }
        }
        addItem(level, item);
    }

    private void calculateLayout() {
        int index = 0;
        String url = UrlUtils2.resolveUrl(this.shareInfo.getUrl());
        // An existing local file is shared as a file.
        if (url.startsWith("file://")) {
            String filePath = UrlUtils.decode(url).replaceFirst("file://", "");
            if (new File(filePath).exists()) {
                this.shareInfo.setType(4);
                this.shareInfo.setSrcPath(filePath);
            }
        }
        // Requests with no web URL (empty, file, type 2, or display modes 4, 5, 6 and 9) get type
        // 0 in the first group only when a source path exists. Every other request gets types 10,
        // 0, 9 and 7 in the first group.
        if (TextUtils.isEmpty(url) || url.startsWith("file://") || this.shareInfo.getType() == 2 || this.shareInfo.getDisplayMode() == 5 || this.shareInfo.getDisplayMode() == 4 || this.shareInfo.getDisplayMode() == 6 || this.shareInfo.getDisplayMode() == 9) {
            if (!TextUtils.isEmpty(this.shareInfo.getSrcPath())) {
                addItem(0, 0);
                index = 1;
            }
        } else {
            addItem(10, 0);
            addItem(0, 0);
            addItem(9, 0);
            addItem(7, 0);
            index = 1;
        }
        // The remaining targets go in group 1 if a first group was filled, or in group 0
        // otherwise.
        addItem(3, index);
        if (WeChatShare.isWeChatAvailable()) {
            addItem(1, index);
            addItem(8, index);
        }
        if (QQShareHandler.isSupported(this.shareInfo.getType(), url)) {
            addItem(4, index);
        }
        addItem(2, index);
        addItem(11, index);
        if (FriendsCircleShareTarget.canShareWebpage(url, this.shareInfo.getType())) {
            addItem(12, index);
        }
        addItem(5, index);
        // groupCount is 1 when only the shared group was built and 2 when a first group comes
        // before it.
        this.groupCount = index + 1;
    }

    @Override
    public void onItemClick(int index) {
        // The index received here is the item's share type, not its position, and it goes straight
        // to the factory.
        ShareTarget target = ShareHandlerFactory.create(index);
        target.shareTo(this.shareInfo);
        target.execute();
        if (index == 0) {
            StatManager3.getInstance().reportBehaviorOnce("N186");
        }
        dismiss();
    }

    public void setShareInfo(ShareInfo shareInfo) {
        if (shareInfo != null) {
            this.shareInfo = shareInfo;
            // The layout is built each time a non-null ShareInfo is set, and a null one is
            // ignored, keeping the old request and items.
            calculateLayout();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the groups after the base dismiss drops the items calculateLayout added.
        this.groups.clear();
    }
}
