/*
 * Lays out the home navigation page: a spacer as tall as the address bar's top offset, then a
 * scroll view holding a search bar, a FastLinkContainer and a FoldSectionView that starts hidden.
 * Activating the page claims address bar flag 512 and queues a fold section refresh on the main
 * looper; deactivating it releases the flag. Many BrowserPage methods are empty or return fixed
 * values. Snapshots record the page over the tab container's background into a Picture, with or
 * without the address bar. Overscroll is off in portrait and on in other orientations.
 */
package com.tencent.mtt.browser.homepage.fastlink;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.DimenRemapper;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;

public class HomeNavPage extends HomePageBase {
    private View spacer = null;
    private FoldSectionView foldSection = null;
    private FastLinkContainer frequentList = null;
    private OrientedScrollView contentView = null;

    /**
     * The bottom margin is shared by all three children of the scroll view.
     */
    private int bottomMargin = ResourceHelper.getResources2().getDimensionPixelSize(R.dimen.bv);
    private int horizontalMargin = DimenRemapper.getRemappedDimen(R.dimen.a6s);

    private int cardMargin = DimenRemapper.getRemappedDimen(R.dimen.a6o);
    /**
     * The last seen orientation starts at portrait, which matches overscroll being disabled in
     * initViews.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    public HomeNavPage(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundColor(ResourceHelper.getColor("theme_tos_home_color_bkg"));
        setOrientation(LinearLayout.VERTICAL);

        spacer = new View(context);
        spacer.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        AddressBarController.topOffset));
        // The spacer keeps the content below the address bar's top offset.
        addView(spacer);

        contentView = new OrientedScrollView(getContext());
        contentView.setStartOverscrollEnabled(false);
        contentView.setEndOverscrollEnabled(false);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        addView(contentView, lp);

        SearchBarView searchView = new SearchBarView(context);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int ht = ResourceHelper.getDimensionPixelOffset(R.dimen.a6u);
        lp.setMargins(horizontalMargin, ht, horizontalMargin, bottomMargin);
        contentView.addView(searchView, lp);

        frequentList = new FastLinkContainer(context);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(cardMargin, 0, cardMargin, bottomMargin);
        contentView.addView(frequentList, lp);

        foldSection = new FoldSectionView(context);
        // The section stays hidden until refreshVisibility decides from its items.
        foldSection.setVisibility(GONE);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ht = ResourceHelper.getDimensionPixelOffset(R.dimen.a6d);
        lp.setMargins(horizontalMargin, ht, horizontalMargin, bottomMargin);
        contentView.addView(foldSection, lp);
    }

    @Override
    public Bitmap createThumbnail(Bitmap arg0, int i, int j) {
        return null;
    }

    @Override
    public void loadUrl2(String s, int i, byte byte0, Bundle bundle) {

    }

    @Override
    public void active() {
        // Flag 512 is held while the page is active; deactive releases the same flag.
        AddressBarController.getInstance().showAddressBarFor(512);
        requestRefresh();
    }

    @Override
    public void back(boolean exitIfNone) {
    }

    @Override
    public boolean can(int flag) {
        // Flag 9 always reports false; every other flag is decided by the base class.
        if (flag == 9)
            return false;
        return super.can(flag);
    }

    @Override
    public void deactive() {
        AddressBarController.getInstance().releaseFlags(512);

    }

    @Override
    public void destroy() {
    }

    @Override
    public int getPreferredHeight() {
        return 1;
    }

    @Override
    public void forward() {

    }

    /**
     * The handler is bound to the main looper, so message 0 refreshes the fold section on the UI
     * thread whatever thread calls requestRefresh. Other message codes are ignored.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (foldSection != null) {
                        foldSection.refreshVisibility();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void requestRefresh() {
        // Each call queues its own message, so repeated calls each cause a refresh.
        uiHandler.sendEmptyMessage(0);
    }

    @Override
    public ShareInfo getShareBundle() {
        return null;
    }

    /**
     * Acts on foldSection.
     */
    public void refreshFoldSection() {
        // Unlike requestRefresh, this runs at once on the caller's thread.
        if (foldSection != null) {
            foldSection.refreshVisibility();
        }
    }

    @Override
    public void setWebViewClient(PageEventListener client) {
    }

    @Override
    public boolean isSelectMode() {
        return false;
    }

    @Override
    public void loadUrl(String url) {
    }

    @Override
    public boolean needsGetureBackForwardAnimation(int dir, boolean horzVerticalOnly) {
        return false;
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real change of orientation toggles overscroll; a repeated value does nothing.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                contentView.setStartOverscrollEnabled(false);
                contentView.setEndOverscrollEnabled(false);
            } else {
                contentView.setStartOverscrollEnabled(true);
                contentView.setEndOverscrollEnabled(true);
            }
        }
    }

    @Override
    public void onImageLoadConfigChanged() {

    }

    @Override
    public void onSkinChanged() {

    }

    @Override
    public boolean pageDown(boolean top) {
        return false;
    }

    @Override
    public boolean pageUp(boolean top) {
        return false;
    }

    @Override
    public void pauseAudio() {

    }

    @Override
    public void playAudio() {

    }

    @Override
    public void refreshSkin() {
    }

    @Override
    public void reload() {

    }

    @Override
    public void removeSelectionView() {

    }

    @Override
    public void shutdown() {
        // On shutdown only the fold panel's cache is refreshed.
        if (foldSection != null) {
            foldSection.refreshPanelCache();
        }
    }

    @Override
    public Picture snapshotVisible(int width, int height, BrowserPage.SnapshotMode mode, int flags) {
        // The page is invalidated first.
        invalidate();
        View addressBar = getAddressBarView();

        // With bit 0 of flags set the address bar is left out and the page is shifted up by its height
        boolean includeAddressBar = (flags & 1) == 0;
        // Example: with bit 0 set and a top offset of 120, the picture is getHeight() - 120 tall
        // and drawing is shifted up 120, so the area under the address bar falls outside it.
        int addressBarHeight = (addressBar != null && !includeAddressBar) ? AddressBarController.getInstance().getTopOffset() : 0;

        Picture pic = new Picture();
        Canvas canvas = pic.beginRecording(getWidth(), getHeight() - addressBarHeight);

        int vis = getVisibility();
        // Forced visible while recording so draw produces content; the saved visibility is
        // restored after endRecording.
        setVisibility(View.VISIBLE);
        // save and restore keep the translation to the page drawing, so the address bar is drawn
        // at the picture's origin.
        canvas.save();
        canvas.translate(0, -addressBarHeight);
        // The tab container's background is drawn before the page, so the page content appears above it.
        BrowserEngine.getInstance().getTabManager().getTabContainer().drawBackground(canvas);
        draw(canvas);
        canvas.restore();

        if (addressBar != null && includeAddressBar) {
            int addressBarVis = addressBar.getVisibility();
            // includeAddressBar is always true inside this branch, so the bar is made visible for
            // drawing and then put back to its saved visibility.
            addressBar.setVisibility(includeAddressBar ? VISIBLE : INVISIBLE);

            // The bar is measured within the page width and top offset before it is drawn into the
            // same canvas.
            addressBar.measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(AddressBarController.getInstance().getTopOffset(), MeasureSpec.AT_MOST));
            addressBar.draw(canvas);
            addressBar.setVisibility(addressBarVis);
        }
        pic.endRecording();
        setVisibility(vis);

        return pic;
    }

    @Override
    public Picture snapshotWholePage(int width, int height, BrowserPage.SnapshotMode mode, int flags) {
        // A whole-page snapshot is the same as the visible one, with the size arguments passed
        // through.
        return snapshotVisible(width, height, mode, flags);
    }

    @Override
    public void stopLoading() {
    }
}
