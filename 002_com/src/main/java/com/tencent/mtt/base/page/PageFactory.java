package com.tencent.mtt.base.page;

import android.text.TextUtils;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.video.radar.RadarWindow;
import com.tencent.mtt.external.collect.inhost.ICollectResManager;
import com.tencent.mtt.external.market.inhost.IQQMarketInterface;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.news.article.ReadContainer;
import com.tencent.mtt.external.novel.ui.NovelPageContainer;
import com.tencent.mtt.external.pagecache.TabAppView;
import com.tencent.mtt.external.yiya.inhost.YiyaWidgetActivity;

public class PageFactory {
    /**
     * The tab whose context builds most pages and which receives their events.
     */
    private BrowserTab client;

    public PageFactory(BrowserTab client) {
        this.client = client;
    }

    public BrowserPage createPageForUrl(String url) {
        BrowserPage page = null;
        if (!TextUtils.isEmpty(url)) {
            String urlLowerCase = url.toLowerCase().trim();
            if (urlLowerCase.contains("qb://home")) {
                // The home page is reused from the tab container and created on first use.
                HomeContentView p = BrowserEngine.getInstance().getTabManager().getTabContainer();
                if (!p.hasHomePage()) {
                    p.initHomePage();
                }
                HomePageBase base = p.getHomePage();
                page = base;
                // The lowercased, trimmed URL is what gets loaded, so any mixed case in the
                // original is not kept.
                base.loadUrl(urlLowerCase);

            } else if (urlLowerCase.contains("qb://ext/read")) {
                page = new ReadContainer(client.getContext());
                page.setWebViewClient(client);
            } else if (urlLowerCase.contains("qb://ext/novel") || urlLowerCase.startsWith("qb://ext/novel/txwx")) {
                // Built on the main activity from FunctionWindowManager instead of the tab's
                // context.
                NovelPageContainer novelPageContainer = new NovelPageContainer(FunctionWindowManager.getInstance().getMainActivity());
                page = novelPageContainer;
                novelPageContainer.setWebViewClient(client);
            } else if (urlLowerCase.contains("qb://ext/collect/")) {
                // Both steps load plug-in classes by name through DexPluginLoader; initRes runs
                // only when the returned object implements ICollectResManager.
                Object oInstance = DexPluginLoader.invokeMethod("com.tencent.mtt.collect.jar",
                        "com.tencent.mtt.external.collect.CollectResManager", "getInstance",
                        5006, new Class[0], new Object[0]);

                if (oInstance instanceof ICollectResManager) {
                    ((ICollectResManager) oInstance).initRes(ICollectResManager.ResIDs);
                }

                oInstance = DexPluginLoader.newInstance("com.tencent.mtt.collect.jar",
                        "com.tencent.mtt.external.collect.ui.CollectView",
                        5006, new Object[]{client.getContext()});
                // The plug-in view is used only when it is a PageContainer; otherwise page stays
                // null.
                if (oInstance instanceof PageContainer) {
                    ((PageContainer) oInstance).setWebViewClient(client);
                    page = (PageContainer) oInstance;

                }

            } else if (urlLowerCase.contains("qb://video/aroundvideo")) {
                page = new RadarWindow(client.getContext());
                page.setWebViewClient(client);
            } else if (urlLowerCase.contains("qb://market/")) {
                // A missing market interface, or a linkage error thrown by the market code, leaves
                // page null.
                IQQMarketInterface iqqmi = QQMarketManager.getInstance().getMarketInterface();
                if (iqqmi != null) {
                    try {
                        page = iqqmi.getQQMarketContainer(client);
                    } catch (NoClassDefFoundError ncdfe) {
                    } catch (NoSuchMethodError nsme) {
                    }
                }
            } else if (urlLowerCase.contains("qb://ext/voice")) {
                // The voice plug-in's result page; null when the plug-in is absent.
                page = YiyaWidgetActivity.loadContainer(client.getContext(), client);
            } else if (urlLowerCase.contains("qb://ext/tabapp")) {
                // Unlike the other new pages, TabAppView is built without a context.
                page = new TabAppView();
                page.setWebViewClient(client);
            }
        }
        return page;
    }
}
