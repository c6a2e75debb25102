/*
 * A page container that stacks the radar pages. The constructor pushes a home AroundVideoPage
 * built from the static pendingData, and showDetail and showGroupList each push a new page. Every
 * push is followed by forward() to move to that page.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;

import java.util.ArrayList;

public class RadarWindow extends PageContainer {

    public RadarWindow(Context context) {
        super(context);
        // Must be set before showHome, which builds the page from this.context.
        this.context = context;

        showHome();
    }

    Context context = null;

    private void showHome() {
        AroundVideoPage homePage =new AroundVideoPage(this.context, new FrameLayout.LayoutParams(-1, -1), this, pendingData);
        // Cleared after being handed to the home page, so each value is used by one window only.
        pendingData = null;
        addPage(homePage);
        forward();
    }

    public void showDetail(RadarInfo.VideoGroup videos, String title) {
        AroundVideoPage mv = new AroundVideoPage(context, new FrameLayout.LayoutParams(-1, -1), this,
                videos, title);

        addPage(mv);
        forward();
    }

    public void showGroupList(ArrayList<RadarInfo.VideoGroup> groups) {
        RadarListPage mv = new RadarListPage(context, new FrameLayout.LayoutParams(-1, -1), this,
                groups);
        addPage(mv);
        forward();
    }

    @Override
    public void onImageLoadConfigChanged() {
        super.onImageLoadConfigChanged();
    }

    @Override
    public void switchSkin() {

    }

    @Override
    public void reload() {


    }

    @Override
    public void loadUrl(String str) {

    }

    @Override
    public void stopLoading() {

    }

    @Override
    public String getTitle() {

        return ResourceHelper.getStringById(R.string.video_home_radar);
    }

    @Override
    public void playAudio() {

    }

    @Override
    public void pauseAudio() {

    }

    @Override
    public void destroy() {
        // webViewClient is cleared before the container's own teardown runs.
        webViewClient = null;
        super.destroy();
    }

    /**
     * Static and shared by all windows; it must be set before constructing a RadarWindow to reach
     * its home page.
     */
    public static RadarInfo pendingData = null;

    @Override
    public void removeSelectionView() {

    }
}
