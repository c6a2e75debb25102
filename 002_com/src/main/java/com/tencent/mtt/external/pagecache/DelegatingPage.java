/*
 * Presents a tabbed pager of child browser pages as one BrowserPage. Navigation, loading and
 * lifecycle calls go to the page that a PageProvider reports as current. When there is no provider
 * or no current page, they do nothing or return false or null. Skin and image-loading changes fan
 * out to every page the provider lists, and the container's own skin work waits behind a dirty
 * flag until refreshSkin runs, usually from active. An inner listener ties the page to the
 * PageCacheManager: it reports the page count as its cost and lets the manager select a tab, which
 * the next active call turns into a re-registration.
 */
package com.tencent.mtt.external.pagecache;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.View;

import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.ExtraProvider;
import com.tencent.mtt.browser.toolbar2.PageEventListener;
import com.tencent.mtt.uifw2.base.ui.viewpager.PagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBPageTab;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabPagerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.HashMap;

public abstract class DelegatingPage extends TabPagerLayout implements BrowserPage,ExtraProvider{

    protected boolean initialized = false;
    /**
     * Source of the child pages; null until setPageProvider is called. Every forwarding method
     * checks it for null except setWebViewClient and the cost listener.
     */
    PageProvider delegateProvider = null;
    /**
     * Listener stored by setWebViewClient; it is also passed to TabAppUtils.isSettingEnabled
     * whenever the image-loading setting is read.
     */
    PageEventListener webViewClient = null;

    public DelegatingPage() {
        super(BrowserEngine.getInstance().getContext());
        // Caches the image-loading setting so active can detect a later change; webViewClient is
        // still null at this point.
        imageLoadConfig = TabAppUtils.isSettingEnabled(webViewClient);
        // skinDirty starts true, so this applies switchSkin once; no provider is set yet, so no
        // child page is refreshed here.
        refreshSkin();
    }

    @Override
    public HashMap<String, String> getExtraHeaders() {
        HashMap<String, String> extra = new HashMap<String, String>();
        // A fresh map holding this one header is built on each call.
        extra.put("x5-page-mode","no-title");
        return extra;
    }

    public void setPageProvider(PageProvider p) {
        this.delegateProvider = p;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Once the adapter is installed, the tab strip is attached, sized to
        // TabAppUtils.tabWidthMin, stripped of both dividers and given its page and tab skins.
        setTabAttached(true);
        setTabHeight(TabAppUtils.tabWidthMin);
        getTab().setShowTopDivider(false);
        getTab().setShowBottomDivider(false);
        setPageSkin("read_portal_title_bkg", ViewBackgroundHelper.NONE);
        setTabSkin("qqmarket_tab_scrollbar_horizontal_fg_normal",ViewBackgroundHelper.NONE);
        // An adapter that also listens for page changes is registered on the view pager so swipes
        // reach it; otherwise the pager's listener is not touched.
        if(adapter instanceof QBViewPager.OnPageChangeListener){
            getViewPager().setOnPageChangeListener((QBViewPager.OnPageChangeListener)adapter);
        }
    }

    /**
     * True between active and deactive; read by isActive.
     */
    boolean active = false;

    @Override
    public void active() {
        active = true;
        // selected is set by the cache manager through TabCountListener.setCost; initTabs
        // re-registers the page and clears the flag.
        if (tabListener.selected) {
            initTabs();
        }
        // Does real work only if onSkinChanged marked the skin dirty since the last refresh.
        refreshSkin();
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
                ap.active();
            }
        }
        // Re-reads the image setting, and only if it differs from the cached value, pushes the
        // change to every child page; that call also updates the cache when a provider exists.
        boolean loadIMgNew = TabAppUtils.isSettingEnabled(webViewClient);
        if (loadIMgNew != imageLoadConfig) {
            onImageLoadConfigChanged();
        }
    }

    public void setTabHidden(boolean hide){
        QBPageTab tab = getTab();
        if(tab!=null){
            tab.setVisibility(hide?View.GONE:View.VISIBLE);
        }
    }

    public boolean isActive() {
        return this.active;
    }

    @Override
    public void back(boolean useAnim) {
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
                ap.back(useAnim);
            }
        }
    }

    /**
     * Clears the selection flag and registers the listener with the cache manager, using the
     * current number of tab views as its index; for example, three tabs give index 3.
     */
    public void initTabs() {
        tabListener.selected = false;
        int index = getTabContainer().getChildCount();
        PageCacheManager.getInstance().addItem(tabListener,index);
    }


    @Override
    public boolean can(int funcId) {
        boolean back = false;
        switch (funcId){
            case 1:
                back = true;
                break;
            case 4:
                back = true;
                break;
            case 5:
                back = true;
                break;
            case 7:
                back = true;
                break;
            case 9:
                if (delegateProvider != null) {
                    BrowserPage ap = delegateProvider.getCurrentPage ();
                    if (ap != null) {
                        back = ap.can(funcId);
                    }
                }
                break;
        }
        return back;
    }

    @Override
    public boolean canGoBack() {
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
               return ap.canGoBack();
            }
        }
        return false;
    }

    @Override
    public boolean canGoForward() {
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
               return ap.canGoForward();
            }
        }
        return false;
    }

    @Override
    public void deactive() {
        this.active = false;
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
                ap.deactive();
            }
        }
    }

    @Override
    public void destroy() {
        if (delegateProvider != null) {
            delegateProvider.release();
        }
        PageCacheManager.getInstance().removeItem(tabListener);
    }

    @Override
    public String getRestoreUrl() {
        return getUrl();
    }

    @Override
    public void forward() {
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage();
            if (ap != null) {
                ap.forward();
            }
        }
    }

    @Override
    public String getUrl() {
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
               return ap.getUrl();
            }
        }
        return null;
    }

    @Override
    public boolean isSelectMode() {
        return false;
    }

    @Override
    public void loadUrl(String url) {
        if(delegateProvider!=null){
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
                ap.loadUrl(url);
            }
        }
    }

    @Override
    public boolean needsGetureBackForwardAnimation(int gestureDirection, boolean pageOrImage) {
        return false;
    }

    @Override
    public boolean isHomePage() {
        return false;
    }

    @Override
    public void onActivityPause() {
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
                ap.onActivityPause();
            }
        }
    }

    @Override
    public void onActivityResume() {
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
                ap.onActivityResume();
            }
        }
        // Resuming also reruns active, so the tab re-registration, a deferred skin refresh and the
        // image-setting check happen after the current page resumes.
        active();
    }

    /**
     * Image-loading setting last seen; active compares against it to detect a change.
     */
    boolean imageLoadConfig = true;
    @Override
    public void onImageLoadConfigChanged() {
        if (delegateProvider != null) {
            // The cached value is refreshed only when a provider exists; without one, active keeps
            // seeing a difference and calls this again.
            imageLoadConfig = TabAppUtils.isSettingEnabled(webViewClient);
            BrowserPage[] tabs = delegateProvider.getPages();
            for (BrowserPage browserPage : tabs) {
                browserPage.onImageLoadConfigChanged();
            }
        }
    }

    /**
     * Starts true so the first refreshSkin call applies the skin; onSkinChanged sets it again.
     */
    boolean skinDirty = true;
    @Override
    public void onSkinChanged() {
        // Only marks the container dirty, so its own switchSkin waits for the next refreshSkin,
        // while child pages are told at once.
        skinDirty = true;
        if (delegateProvider != null) {
            BrowserPage[] tabs = delegateProvider.getPages();
            for (BrowserPage browserPage : tabs) {
                browserPage.onSkinChanged();
            }
        }
    }

    @Override
    public boolean pageDown(boolean useAnim) {
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
               return ap.pageDown(useAnim);
            }
        }
        return false;
    }

    @Override
    public boolean pageUp(boolean useAnim) {
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
                return ap.pageUp(useAnim);
            }
        }
        return false;
    }

    @Override
    public void playAudio() {

    }
    @Override
    public void pauseAudio() {

    }

    @Override
    public void refreshSkin() {
        if (skinDirty) {
            // The flag is cleared before the work, so repeated calls do nothing until the next
            // onSkinChanged; for example, two skin changes followed by active apply switchSkin
            // once.
            skinDirty = false;
            switchSkin();
            if (delegateProvider != null) {
                BrowserPage[] tabs = delegateProvider.getPages();
                for (BrowserPage browserPage : tabs) {
                    browserPage.refreshSkin();
                }
            }
        }
    }

    @Override
    public void reload() {
        if(delegateProvider!=null){
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
                ap.reload();
            }
        }
    }

    @Override
    public void removeSelectionView() {
        if (delegateProvider != null) {
            BrowserPage ap = delegateProvider.getCurrentPage ();
            if (ap != null) {
                ap.removeSelectionView();
            }
        }
    }

    @Override
    public void setWebViewClient(PageEventListener client) {
        webViewClient = client;
        // delegateProvider is used without a null check, so setPageProvider must be called
        // before this.
        this.delegateProvider.setWebViewClient2(client);
    }

    @Override
    public void stopLoading() {
        if(delegateProvider!=null){
            BrowserPage ap = delegateProvider.getCurrentPage();
            if (ap != null) {
                ap.stopLoading();
            }
        }
    }

    /**
     * Single cache entry for this page, shared by initTabs and destroy so that registration and
     * removal use the same object.
     */
    final TabCountListener tabListener = new TabCountListener();


    /**
     * Cache-manager entry whose cost is the provider's page count and through which the manager
     * selects a tab.
     */
    class TabCountListener implements PageCacheManager.CostedItem{

        public boolean selected = false;

        @Override
        public int getCost() {
            // Reads the provider without a null check, so setPageProvider must have been called
            // first.
            return DelegatingPage.this.delegateProvider.getPages().length;
        }

        @Override
        public void setCost(int i) {
            // Only positive indexes select a tab; 0 or a negative value is ignored and leaves
            // selected as it was.
            if(i>0){
                DelegatingPage.this.delegateProvider.selectTab(i);
                selected = true;
            }
        }
    }


    /**
     * Supplies the pages behind the tabs: the full list for fan-out calls, the current page for
     * forwarded calls, plus tab titles, tab selection and release.
     */
    public interface PageProvider {
        String getTabTitle(int i);

        BrowserPage[] getPages();

        void release();

        void selectTab(int i);

        BrowserPage getCurrentPage();

        void setWebViewClient2(PageEventListener client);
    }


    @Override
    public Picture snapshotVisible(int percentstxt, int percentsimg, SnapshotMode mode, int rule) {
        Picture picture = new Picture();
        // Records what the view draws at its current width and height into a Picture; the
        // percentage, mode and rule arguments are not used.
        Canvas canvas = picture.beginRecording(getWidth(), getHeight()+0);
        canvas.save();
        canvas.translate(0, 0);
        draw(canvas);
        canvas.restore();
        picture.endRecording();
        return picture;
    }

    @Override
    public Picture snapshotWholePage(int percentstxt, int percentsimg,SnapshotMode mode, int rule) {
        // The whole-page snapshot is the same as the visible one.
        return snapshotVisible(percentstxt,percentsimg,mode,rule);
    }
}
