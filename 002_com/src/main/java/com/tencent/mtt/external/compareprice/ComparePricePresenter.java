/*
 * Checks each loaded page URL against a whitelist fetched from the WUP manager. On a match it asks
 * the shoppingprice WUP service for price data and shows the result in a WebView toolbar pinned to
 * the bottom of the host tab. onPageLoad drives the flow: fresh cached JSON goes straight to
 * showPriceToolbar, and otherwise requestPrice sends a request whose success callback forwards the
 * reply to messageHandler. The handler turns the reply into JSON with buildPriceJson, caches it
 * per page URL with a short history list, and passes it to the toolbar page as a javascript: URL
 * once that page has loaded. Calls to the bridge's showToolBar reveal the bar and give the content
 * view a bottom margin, and links clicked in the toolbar or the trend dialog are intercepted and
 * routed through handleCompareUrl.
 */
package com.tencent.mtt.external.compareprice;

import MTT.GetShoppingPriceInfoReq;
import MTT.GetShoppingPriceInfoRsp;
import MTT.ProductInfo;
import MTT.ShoppingSuggestInfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.Releasable;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.dialog.manager.BrowserDialog;
import com.tencent.mtt.base.utils.UserAgentUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.webview.BrowserWebView;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupSender;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.urlhandler.UrlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComparePricePresenter implements IWUPRequestCallBack, Releasable
{
    /**
     * Age limit for cache entries: 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes, after which
     * getCachedJson treats an entry as stale.
     */
    final long CACHE_EXPIRE_MS = 30 * 60 * 1000;
    /**
     * Source of request ids: requestPrice copies the value into each request, then increments it,
     * so ids start at 100 and rise by one per request.
     */
    long requestSeq = 100;
 
    /**
     * Filled lazily by ensureUrlListLoaded and may stay null, in which case shouldQueryPrice
     * rejects every URL.
     */
    List<String> urlWhiteList;
    
    /**
     * Page URLs in the order their JSON was cached; cacheJson removes a URL from this list and
     * from urlCache together.
     */
    ArrayList<String> urlHistory;
    /**
     * URL keys of the whitelist entries, built once by buildUrlKeySet, used as a quick reject
     * before the substring scan in shouldQueryPrice.
     */
    HashSet<String> urlKeySet;
    
    /**
     * Pixel height of the toolbar layout, and also the bottom margin given to the content view
     * while the bar is visible, so the bar sits below the page content.
     */
    int toolbarHeight = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.af1);
 
    /**
     * Bundle keys for what 4 messages: the JSON to inject and the page URL it belongs to.
     */
    final String KEY_JSON = "json";
    final String KEY_SUCCESS_URL = "wup_succuss_url";
    
    /**
     * Action names compared against the first path segment of compareprice links in
     * handleCompareUrl.
     */
    final String ACTION_OPEN_URL = "openurl";
    final String ACTION_PUSH_TIPS = "pushtips";
    final String ACTION_MORE_PAGE = "morepage";
    final String ACTION_SHOW_HIDE = "showhide";
    final String ACTION_CLOSE = "closecompareprice";
    
    final String CLOSE_URL = "qb://compareprice/closecompareprice";
    /**
     * Asset page loaded into the toolbar WebView by initToolbar; the end of its load sets
     * pageLoaded.
     */
    final String TOOLBAR_URL = "file:///android_asset/comparePrice/html/toolbar.html";
    final String TREND_URL = "file:///android_asset/comparePrice/html/trend.html";
    
    /**
     * Last dialog opened by showTrendDialog; it is dismissed when an openurl link is followed.
     */
    BrowserDialog popupDialog;

    PublicSettings settings;
    /**
     * Tab that holds the toolbar layout; it also supplies the content view whose bottom margin
     * changes and the Context for every WebView built here.
     */
    BrowserTab hostContainer;
    /**
     * Price JSON keyed by page URL, each entry with the time it was stored.
     */
    HashMap<String, CacheEntry> urlCache;

    static String LOG_TAG = "ComparePrice";
    BrowserWebView webView;
    FrameLayout toolbarLayout;

    /**
     * Starts from the compare-price setting; here it is only read and written through its getter
     * and setter.
     */
    boolean toolbarEnabled;
    /**
     * Set before the fetch, so the whitelist is requested at most once even when the fetch returns
     * null.
     */
    private boolean urlListLoaded = false;
    
    /**
     * Becomes true when the toolbar WebView finishes loading; case 4 of messageHandler waits for
     * it before injecting JSON. Nothing in this class sets it back to false.
     */
    boolean pageLoaded;
    /**
     * URL whose JSON was last cached or shown from cache; cacheJson compares it with urlHistory to
     * decide which entries to drop.
     */
    String currentUrl;
    /**
     * Page last reported by onPageLoad or onPageChanged; results are shown only while their URL
     * still equals this page's URL.
     */
    BrowserPage currentPage;

    /**
     * Reads settings and allocates the caches only; the toolbar views are built later by
     * initToolbar, when messageHandler handles its first reply.
     */
    public ComparePricePresenter(BrowserTab container)
    {
        super();
        currentUrl = "";
        pageLoaded = false;
        settings = BrowserEngine.getInstance().getSettings();
        hostContainer = container;
        urlCache = new HashMap<String, CacheEntry>();        
        urlHistory = new ArrayList<String>();
        toolbarEnabled = BrowserEngine.getInstance().getSettings()
                .isComparePrice();
    }
   
 
    /**
     * 初始化白名单 url 列表
     */
    private void ensureUrlListLoaded()
    {
        // The flag is set first, so a null result from the WUP manager is not fetched again on
        // later calls.
        if (urlListLoaded == false)
        {
            urlListLoaded = true;
            urlWhiteList = UserAgentUtils.getWupManager().getComparePriceUrlList();
        }
    }

    /**
     * Builds urlKeySet from the whitelist and skips entries whose key is null; with a null
     * whitelist, urlKeySet keeps its old value.
     */
    private void buildUrlKeySet()
    {
        ensureUrlListLoaded();
        if (urlWhiteList != null)
        {
            urlKeySet = new HashSet<String>();
            for (int i = 0; i < urlWhiteList.size(); i++)
            {
                String szUrl = urlWhiteList.get(i);
                szUrl = UrlUtils2.getUrlKey(szUrl);
                if (szUrl != null)
                {
                    urlKeySet.add(szUrl);
                }
            }
        }
    }

    /**
     * Field names of the JSON that buildPriceJson writes and that reaches the toolbar and trend
     * pages through loadPage.
     */
    final String KEY_PRODUCT_LIST = "productInfoList";
    final String KEY_PRODUCT_NAME = "productName";
    final String KEY_PRODUCT_PRICE = "productPrice";
    final String KEY_PRODUCT_URL = "productUrl";
    final String KEY_PRODUCT_STORE_LEVEL = "productStorelevel";
    final String KEY_PRODUCT_COMMENT_NUM = "productCommentNum";
    final String KEY_PRODUCT_SALE_NUM = "productSaleNum";

    final String KEY_SHOPPING_TREND = "shoppingTrend";
    final String KEY_TREND_SITE_NAME = "shoppingTrendSiteName";
    final String KEY_TREND_LAST_DAY = "shoppingTrendLastday";
    final String KEY_TREND_MONTH = "shoppingTrendMonth";
    final String KEY_TREND_HIGHEST_PRICE = "shoppingTrendHighestPrice";
    final String KEY_TREND_LOWER_PRICE = "shoppingTrendLowerPrice";
    final String KEY_TREND_CURRENT_PRICE = "shoppingTrendCurrentPrice";
    final String KEY_TREND_TYPE = "shoppingTrendType";
    final String KEY_TREND_HISTORY_LOWEST = "shoppingTrendHistoryLowest";
    final String KEY_TREND_TITLE = "shoppingTrendTitle";
    final String KEY_TREND_PRODUCT_PRICE = "productPrice";

    final String KEY_PRICE_TILED = "shoppingPriceTiled";

    final String KEY_SUGGEST = "shoppingSuggest";
    final String KEY_SUGGEST_TITLE = "shoppingSuggestTitle";
    final String KEY_SUGGEST_URL = "shoppingSuggestUrl";
    final String KEY_SUGGEST_ORIGINAL_IMAGE = "shoppingSuggestOriginalImage";
    final String KEY_SUGGEST_PRICE = "shoppingSuggestPrice";
    final String KEY_SUGGEST_INFOS = "shoppingSuggestInfos";

    /**
     * Turns the reply's UTF-8 byte fields into a JSON string shaped as
     * shoppingPriceTiled.productInfoList, shoppingTrend and shoppingSuggest.shoppingSuggestInfos.
     * The three top-level keys are written whether or not the reply has data, holding empty arrays
     * or an empty trend object when it has none, and a missing text field becomes the literal
     * two-character value ''. Text values go through escapeQuotes because the result is embedded
     * in a single-quoted JavaScript argument. Any exception, such as a null priceTiled, yields
     * null.
     */
    String buildPriceJson(GetShoppingPriceInfoRsp rsp)
    {
        String ret = null;

        try
        {
            JSONObject root = new JSONObject();
            JSONObject trend = new JSONObject();
            JSONObject product = null;
            JSONArray suggestInfos = new JSONArray();
            JSONArray productInfos = new JSONArray();

            // Both branches attach the product array, which may be empty, so productInfoList is
            // present either way.
            if (rsp.priceTiled.productInfoList != null && rsp.priceTiled.productInfoList.size() > 0)
            {
                for (int i = 0; i < rsp.priceTiled.productInfoList.size(); i++)
                {
                    product = new JSONObject();
                    ProductInfo info = rsp.priceTiled.productInfoList.get(i);
                    if (info.name != null)
                        product.put(KEY_PRODUCT_NAME,
                                escapeQuotes(new String(info.name, "UTF-8")));
                    else
                        product.put(KEY_PRODUCT_NAME, "''");
                    if (info.price != null)
                        product.put(KEY_PRODUCT_PRICE,
                                escapeQuotes(new String(info.price, "UTF-8")));
                    else
                        product.put(KEY_PRODUCT_PRICE, "''");
                    
                    if (info.url != null)
                        product.put(KEY_PRODUCT_URL,
                                escapeQuotes(new String(info.url, "UTF-8")));
                    else
                        product.put(KEY_PRODUCT_URL, "''");

                    // Numeric fields are stored as they are, with no escaping.
                    product.put(KEY_PRODUCT_STORE_LEVEL, info.storeLevel);
                    product.put(KEY_PRODUCT_COMMENT_NUM, info.commentNum);
                    product.put(KEY_PRODUCT_SALE_NUM, info.saleNum);
                    productInfos.put(product);

                }
                product = new JSONObject();
                product.put(KEY_PRODUCT_LIST, productInfos);
                root.put(KEY_PRICE_TILED, product);
            } else
            {
                product = new JSONObject();
                product.put(KEY_PRODUCT_LIST, productInfos);
                root.put(KEY_PRICE_TILED, product);
            }

            // With no trend data, an empty object is still stored under shoppingTrend.
            if (rsp.trend != null)
            {
                if (rsp.trend.siteName != null)
                {
                    trend.put(KEY_TREND_SITE_NAME,
                            escapeQuotes(new String(rsp.trend.siteName, "UTF-8")));
                } else
                {
                    trend.put(KEY_TREND_SITE_NAME, "''");
                }

                if (rsp.trend.lastDay != null)
                {
                    trend.put(KEY_TREND_LAST_DAY,
                            escapeQuotes(new String(rsp.trend.lastDay, "UTF-8")));
                } else
                {
                    trend.put(KEY_TREND_LAST_DAY, "''");
                }

                if (rsp.trend.month != null)
                {
                    trend.put(KEY_TREND_MONTH,
                            escapeQuotes(new String(rsp.trend.month, "UTF-8")));
                } else
                {
                    trend.put(KEY_TREND_MONTH, "''");
                }

                if (rsp.trend.highestPrice != null)
                {
                    trend.put(KEY_TREND_HIGHEST_PRICE,
                            escapeQuotes(new String(rsp.trend.highestPrice, "UTF-8")));
                } else
                {
                    trend.put(KEY_TREND_HIGHEST_PRICE, "''");
                }

                if (rsp.trend.lowerPrice != null)
                {
                    trend.put(KEY_TREND_LOWER_PRICE,
                            escapeQuotes(new String(rsp.trend.lowerPrice, "UTF-8")));
                } else
                {
                    trend.put(KEY_TREND_LOWER_PRICE, "''");
                }

                if (rsp.trend.currentPrice != null)
                {
                    trend.put(KEY_TREND_CURRENT_PRICE,
                            escapeQuotes(new String(rsp.trend.currentPrice, "UTF-8")));
                } else
                {
                    trend.put(KEY_TREND_CURRENT_PRICE, "''");
                }

                if (rsp.trend.type != null)
                {
                    trend.put(KEY_TREND_TYPE,
                            escapeQuotes(new String(rsp.trend.type, "UTF-8")));
                } else
                {
                    trend.put(KEY_TREND_TYPE, "''");
                }

                if (rsp.trend.title != null)
                {
                    trend.put(KEY_TREND_TITLE,
                            escapeQuotes(new String(rsp.trend.title, "UTF-8")));
                } else
                {
                    trend.put(KEY_TREND_TITLE, "''");
                }

                if (rsp.trend.productPrice != null)
                {
                    trend.put(KEY_TREND_PRODUCT_PRICE,
                            escapeQuotes(new String(rsp.trend.productPrice, "UTF-8")));
                } else
                {
                    trend.put(KEY_TREND_PRODUCT_PRICE, "''");
                }
                trend.put(KEY_TREND_HISTORY_LOWEST, rsp.trend.historyLowest);
           
                root.put(KEY_SHOPPING_TREND, trend);
            } else
            {
                root.put(KEY_SHOPPING_TREND, trend);
            }

            // Each suggestion gets the same null-to-'' handling as the products above.
            if (rsp.suggest != null && rsp.suggest.suggestInfos != null
                    && rsp.suggest.suggestInfos.size() > 0)
            {
                for (int i = 0; i < rsp.suggest.suggestInfos.size(); i++)
                {
                    JSONObject suggest = new JSONObject();
                    ShoppingSuggestInfo info = rsp.suggest.suggestInfos.get(i);

                    if (info.title != null)
                    {
                        String title = new String(info.title, "UTF-8");
                        suggest.put(KEY_SUGGEST_TITLE,
                                escapeQuotes(title));
                    } else
                    {
                        suggest.put(KEY_SUGGEST_TITLE, "''");
                    }
                    
                    if (info.price != null)
                    {
                        suggest.put(KEY_SUGGEST_PRICE,
                                escapeQuotes(new String(info.price, "UTF-8")));
                    } else
                    {
                        suggest.put(KEY_SUGGEST_PRICE, "''");
                    }
                    if (info.url != null)
                        suggest.put(KEY_SUGGEST_URL,
                                escapeQuotes(new String(info.url, "UTF-8")));
                    else
                        suggest.put(KEY_SUGGEST_URL, "''");
                    if (info.originalImage != null)
                        suggest.put(
                                KEY_SUGGEST_ORIGINAL_IMAGE,
                                escapeQuotes(new String(info.originalImage, "UTF-8")));
                    else
                        suggest.put(KEY_SUGGEST_ORIGINAL_IMAGE, "''");
                    suggestInfos.put(suggest);
                }

                JSONObject wrapper = new JSONObject();
                wrapper.put(KEY_SUGGEST_INFOS, suggestInfos);
                root.put(KEY_SUGGEST, wrapper);

            } else
            {
                JSONObject wrapper = new JSONObject();
                wrapper.put(KEY_SUGGEST_INFOS, suggestInfos);
                root.put(KEY_SUGGEST, wrapper);
            }

             ret = root.toString();
        } catch (Exception e)
        {
            ret = null;
        }
        return ret;
    }
 
    /**
     * Replaces each single quote with |$|, so it's becomes it|$|s and cannot end the quoted
     * loadPage argument. A null argument throws, so every caller passes a freshly built, non-null
     * String.
     */
    String escapeQuotes(String src)
    {
        return src.replace("'", "|$|");       
    }
    
    /**
     * Returns the text between the first and second ~, so a~b gives b and a~b~c also gives b. A
     * null url gives an empty string. A url with no ~, or with nothing after it, gives null,
     * because split drops trailing empty parts and index 1 then throws.
     */
    public String extractAfterTilde(String url)
    {
        String ret = "";

        if (url != null)
        {
            String split[] = url.split("~");
            ret = null;
            try
            {
                ret = split[1];
            } catch (Exception e)
            {
            }
        }
        return ret;
    }
 
    /**
     * Returns the cached JSON for url, or null when the cache is empty, url is empty or there is
     * no entry. An entry older than 30 minutes is removed and reported as missing when delete is
     * true, and is still returned when delete is false. An entry stored 31 minutes ago therefore
     * makes onPageLoad send a new request, while injectCachedPage still uses it.
     */
    String getCachedJson(String url, boolean delete)
    {
        String ret = null;
        CacheEntry cache = null;
        try
        {
            if (urlCache.size() == 0 || TextUtils.isEmpty(url))
                return null;

            cache = urlCache.get(url);
            if (cache == null)
            {
                ret = null;
            } else if (System.currentTimeMillis() - cache.timestamp > CACHE_EXPIRE_MS)
            {
                if (delete)
                {
                    urlCache.remove(url);
                    ret = null;
                } else
                    ret = cache.html;
            } else
                ret = cache.html;
        } catch (Exception e)
        {
            ret = null;
        }

        return ret;
    }
 
    
    /**
     * Sets the bottom margin of the host tab's content view for Frame, Linear and Relative layout
     * params only; other param types are left unchanged. instanceof is false for null, so a
     * missing view or missing params does nothing, and setLayoutParams is called again so the view
     * lays itself out anew.
     */
    void setToolbarBottomMargin(int bottom)
    {
        if( hostContainer.getContentView() instanceof View )
        {
            View v = hostContainer.getContentView();
            if (v.getLayoutParams() instanceof FrameLayout.LayoutParams)
            {
                FrameLayout.LayoutParams param = (android.widget.FrameLayout.LayoutParams) v.getLayoutParams();
                if( param != null )
                {
                    param.bottomMargin = bottom;
                    v.setLayoutParams( param);
                }
            }
            else if (v.getLayoutParams() instanceof LinearLayout.LayoutParams)
            {
                LinearLayout.LayoutParams param = (android.widget.LinearLayout.LayoutParams) v.getLayoutParams();
                if( param != null )
                {
                    param.bottomMargin = bottom;
                    v.setLayoutParams( param);
                }
            }
            else if (v.getLayoutParams() instanceof RelativeLayout.LayoutParams)
            {
                RelativeLayout.LayoutParams param = (android.widget.RelativeLayout.LayoutParams) v.getLayoutParams();
                if( param != null )
                {
                    param.bottomMargin = bottom;
                    v.setLayoutParams( param);
                }
            }
            
        }
    }

    /**
     * Colour of the one-pixel line along the toolbar's top edge; release picks the colour again
     * from the current night-mode state.
     */
    Paint linePaint;
    /**
     * Registers this presenter with the plugin factory holder, then builds the toolbar only if the
     * compare-price setting is on. The toolbar is a FrameLayout of toolbarHeight anchored to the
     * bottom of the host tab, holding a transparent WebView with JavaScript enabled that loads
     * TOOLBAR_URL. The layout starts GONE. With the setting off nothing is built and toolbarLayout
     * stays null, so cases 1 and 3 of messageHandler call this method again.
     */
    void initToolbar(Context context)
    {
        BrowserEngine.getInstance().getPluginFactoryHolder().addListener(this);
        // Shared by every draw, so dispatchDraw allocates nothing.
        final RectF rect = new RectF();
        linePaint = new Paint();
        if (BrowserEngine.getInstance().getLoader().isNightMode() ) //夜间模式
        {
            linePaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_compare_pirce_line));
        }else{
            linePaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));       
        }
        
        if (settings.isComparePrice())
        {
            toolbarLayout = new FrameLayout(context){
                @Override
                protected void dispatchDraw(Canvas canvas)
                {
                    // Drawn after the children so the line covers the WebView; the rect spans the
                    // full width and the top pixel.
                    super.dispatchDraw(canvas);
                    rect.set(0, 0, getWidth(), 1);
                    canvas.drawRect(rect, linePaint);
                }
            };
            FrameLayout.LayoutParams lp = null;
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
             
            webView = new BrowserWebView(context);
            webView.applyNightMode(BrowserEngine.getInstance().getLoader().isNightMode());
            webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            webView.getWebSettings().setJavaScriptEnabled(true);
            
            DefaultWebViewClient client = new DefaultWebViewClient(){
                
                @Override
                public void onLoadingStateChanged(BrowserWebView view, String url,
                        boolean loading)
                {
                    super.onLoadingStateChanged(view, url, loading);
                    // Only the end of a load matters; updates while still loading are ignored.
                    if (loading) {
                        return;
                    }
                    pageLoaded = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(BrowserWebView view, String url)
                {
                   // Every navigation from the toolbar is consumed and never loaded in its
                   // WebView; handleCompareUrl ignores hosts other than compareprice.
                   handleCompareUrl(url);
                    
                    return true;
                }
                
            };
            webView.setPageClient(client);           
            toolbarLayout.addView(webView, p);
            // Registered under the name showbar before the page loads, so the toolbar page's
            // script can call the bridge, whose showToolBar posts what 2 to messageHandler.
            webView.addJavascriptInterface(new ComparePriceJsInterface( messageHandler), "showbar");
    
 
            webView.loadUrl(TOOLBAR_URL);
            hostContainer.addView(toolbarLayout, lp);
            // Added hidden; only messageHandler case 2 makes it visible.
            toolbarLayout.setVisibility(View.GONE);
        }
    }
 
    /**
     * Sends the current page's cached JSON to the given trend WebView, using the lookup that keeps
     * stale entries.
     */
    void injectCachedPage(BrowserWebView view)
    {
        String json = getCachedJson(currentPage.getUrl(), false);
        String script = "javascript:loadPage('" + json + "')";
        view.loadUrl(script);
    }
 
    /**
     * Records page as current and hides the bar when url has no fresh cached JSON or the page is
     * the home page. It never shows the bar, so a bar that is already visible stays up while the
     * cache still holds data.
     */
    public void onPageChanged(BrowserPage page, String url)
    {  
        currentPage = page;
        String json = getCachedJson(url, true);
        if (TextUtils.isEmpty(json))
            hideToolbar();
        else if( page != null && page.isHomePage() ) //首页
        {
            hideToolbar();
        }
    }
    
    /**
     * Stores json for the current page URL if that URL has no entry yet, trimming urlHistory and
     * urlCache first, then makes that URL currentUrl. When currentUrl is the last history entry,
     * only the oldest entry is dropped, and only once the list has more than five, so the list
     * never exceeds six. Otherwise every entry after currentUrl's position is dropped, or all of
     * them if it is not in the list. With history [A,B,C], currentUrl B and a new page D, C is
     * removed, giving [A,B,D].
     */
    void cacheJson(String json)
    {
        if (!TextUtils.isEmpty(json))
        {

            if (urlCache.get(currentPage.getUrl()) == null)
            {
                if (urlHistory.size() > 5 || urlHistory.size() > 0
                        && !currentUrl.equals(urlHistory.get(urlHistory.size() - 1)))
                {
                    if (currentUrl.equals(urlHistory.get(urlHistory.size() - 1)))
                    {
                        if (urlHistory.size() > 5)
                        {
                            String key = urlHistory.get(0);
                            urlHistory.remove(0);
                            urlCache.remove(key);
                        }
                    } else
                    {
                        // The scan runs over the whole list and keeps the lowest index that
                        // matches currentUrl.
                        int i = urlHistory.size() - 1;
                        int found = -1;
                        while (i > -1)
                        {
                            if (currentUrl.equals(urlHistory.get(i)))
                                found = i;
                            i--;
                        }

                        // Removes from the tail down to found, so the indexes still to be visited
                        // stay valid.
                        i = urlHistory.size() - 1;
                        while (i > found)
                        {
                            String key = urlHistory.get(i);
                            urlHistory.remove(i);
                            urlCache.remove(key);
                            i--;
                        }
                    }

                }

                CacheEntry cache = new CacheEntry();
                cache.html = json;
                cache.timestamp = System.currentTimeMillis();
                urlCache.put(currentPage.getUrl(), cache);
                urlHistory.add(currentPage.getUrl());
            }

            currentUrl = currentPage.getUrl();
        }
    }
 
    /**
     * A whitelisted URL with fresh cached JSON is shown at once; otherwise the bar is hidden and a
     * price request is sent. A URL that does not match just hides the bar, and the home page ends
     * with the bar hidden in every case.
     */
    public void onPageLoad(BrowserPage page, String url)
    {
        currentPage = page;
        if (shouldQueryPrice(url))
        {
            String json = getCachedJson(url, true);
            if (!TextUtils.isEmpty(json))
            {
                currentUrl = url;
                showPriceToolbar(json, currentUrl);
            } else
            {
                hideToolbar();
                requestPrice(url);
            }
        } else
        {
            hideToolbar();
        }
        
        if( page != null && page.isHomePage() ) //首页
        {
            hideToolbar();
        }
    }

    /**
     * One cached result: the JSON text, in the field named html, and the time it was stored in
     * epoch milliseconds, checked against the 30-minute limit.
     */
    public final class CacheEntry
    {
        String html;
        long timestamp;
    }

    /**
     * Bound to each WUP request so the success callback knows which page URL the reply belongs to.
     */
    public final class PendingRequest
    {
        public String url = null;
    }

    /**
     * Sends getShoppingPriceInfo to the shoppingprice service with the user base, a new sequence
     * id and the URL as UTF-8 bytes, with this presenter as the callback. The URL is also bound to
     * the request, so a late reply can be checked against whatever page is current by then.
     */
    void requestPrice(String url)
    {
        GetShoppingPriceInfoReq req = new GetShoppingPriceInfoReq();
        req.userBase = BrowserEngine.getInstance().getUserBase();
        req.requestId = requestSeq++;
        try
        {
            // UTF-8 is supported on every Java platform, so this conversion does not throw in
            // practice.
            req.url = url.getBytes("UTF-8");
        } catch (Exception e)
        {
        }

        PendingRequest pendingRequest = new PendingRequest();
        pendingRequest.url = url;
        WUPRequest wup = new WUPRequest(
                "shoppingprice",
                "getShoppingPriceInfo",
                this);
        wup.put("req", req);
        wup.setBindObject(pendingRequest);
        WupSender.send(wup);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase wup)
    {
    }

    
    /**
     * A URL qualifies when it contains some whitelist entry as a substring. The key set, built
     * when first needed, rejects early any URL whose key is not among the whitelist keys, and a
     * URL that passes must still contain an entry. An empty whitelist never builds the key set,
     * and the scan finds nothing, so the result is false.
     */
    boolean shouldQueryPrice(String url)
    {
        ensureUrlListLoaded();
        
        if (TextUtils.isEmpty(url) || urlWhiteList == null)
            return false;
        else
        {
            if( urlKeySet == null && urlWhiteList.size() > 0 )
            {
                buildUrlKeySet();
            }

            // If the key set could not be built, only the substring scan decides.
            if (urlKeySet != null && urlKeySet.contains(UrlUtils2.getUrlKey(url)) == false)
                return false;
            else
            {
                boolean ret = false;
                for (int i = 0; i < urlWhiteList.size(); i++)
                {
                    if (urlWhiteList.get(i) != null
                            && url.contains(urlWhiteList.get(i)))
                    {
                        ret = true;
                        break;
                    }
                }
                return ret;
            }
        }
    }
    
    /**
     * Acts only on a visible bar: it clears the content view's bottom margin, hides the layout and
     * posts a redraw of the host tab. Before initToolbar has built the bar it does nothing.
     */
    public void hideToolbar()
    {
        if( toolbarLayout != null && toolbarLayout.getVisibility() == View.VISIBLE )
        {
            setToolbarBottomMargin(0);    
            toolbarLayout.setVisibility(View.GONE);
            hostContainer.postInvalidate();
            
        }
        
    }
 
    /**
     * Passes results to messageHandler, whose handleMessage does all view work. Return code 0 with
     * a GetShoppingPriceInfoRsp becomes a what 1 message carrying the reply and the requested URL
     * under preurl, and code -3 becomes a what 3 message carrying the URL. Other codes, a null
     * reply or a missing code send nothing.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase wup, WUPResponseBase rsp)
    {
        if (wup.getBindObject() instanceof PendingRequest)
        {
            PendingRequest pendingRequest = (PendingRequest) wup
                    .getBindObject();
            String url = pendingRequest.url;

            if (rsp != null)
            {
                if (rsp.getReturnCode() != null)
                {
                    int code = rsp.getReturnCode();
                    if (code == 0)
                    {
                        Object object = rsp.get("rsp");
                        if (object != null
                                && object instanceof GetShoppingPriceInfoRsp)
                        {
                            GetShoppingPriceInfoRsp r = (GetShoppingPriceInfoRsp) object;
                            Bundle b = new Bundle();
                            b.putString("preurl", url);
                            Message msg = Message.obtain();
                            msg.obj = r;
                            msg.what = 1;                             
                            msg.setData(b);
                            messageHandler.sendMessage(msg);
                        }
                    }
                    else if (code == -3)
                    {
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.obj = url;
                        messageHandler.sendMessage(msg);
                                                
                    }

                }
            }
        }
    }
    
    /**
     * Bound to the Looper of the thread that constructs the presenter, so all toolbar view work
     * happens on that thread. Message codes: 1 carries a price reply, 2 shows the bar, 3 turns a
     * -3 reply into a what 4 with empty JSON, 4 injects JSON once the toolbar page has loaded, and
     * 5 applies a bottom margin.
     */
    Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {              
                // Builds the toolbar on first use, converts the reply, and shows it only if the
                // page that asked is still current; a reply for a page that has since changed is
                // dropped.
                case 1: //wup success
                    if( msg.obj instanceof GetShoppingPriceInfoRsp)
                    {
                        if( toolbarLayout == null )
                            initToolbar(hostContainer.getContext());
                        String json = buildPriceJson ((GetShoppingPriceInfoRsp) (msg.obj));
                        String strPreUrl = msg.getData().getString("preurl");
                        if( currentPage != null && !TextUtils.isEmpty(strPreUrl) && !TextUtils.isEmpty(currentPage.getUrl())
                                && strPreUrl.equals(currentPage.getUrl()))
                        {
                            showPriceToolbar(json, strPreUrl);
                        }
                        
                        
                    }
                    break;
                // Reached from the bridge's showToolBar after a 10 ms delay. The margin is set by
                // a separate what 5 message, so it runs in a later pass of the queue, after the
                // visibility change.
                case 2://messageHandler.showBar
                    if( currentPage.isHomePage() ) //首页
                    {
                        hideToolbar();
                    }else{
                        toolbarLayout.setVisibility(View.VISIBLE);
                        Message message = Message.obtain();
                        message.what = 5;
                        message.arg1 = toolbarHeight;
                        this.sendMessage(message);
                        StatManager3.getInstance().reportBehaviorOnce("H135");
                    }
                    break;
                // The empty string passes injectPriceJson's null check, so when the URL still
                // matches the toolbar page gets loadPage with an empty argument.
                case 3://wup failed
                    if( toolbarLayout == null )
                        initToolbar(hostContainer.getContext());                    
                    
                    // obtainMessage ties the new message to this handler, so it comes back as case
                    // 4 here.
                    Message m = this.obtainMessage(4);
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_JSON, "");
                    bundle.putString(KEY_SUCCESS_URL, (String)msg.obj);
                    m.obj = bundle;
                    this.sendMessage(m);

                    break;
                case 4: //show price toolbar
                    // Re-posts itself every 30 ms until the toolbar page has finished loading,
                    // with no retry limit; dropped when no toolbar WebView was built.
                    if((pageLoaded == true))
                    {
                        // injectPriceJson checks the URL against the current page again, since the
                        // page may have changed during the wait.
                        Bundle b = (Bundle)(msg.obj);
                        String json = b.getString(KEY_JSON);
                        injectPriceJson(json, b.getString(KEY_SUCCESS_URL));
                    }
                    else if (webView != null)
                    {
                        Message m1 = this.obtainMessage(4);
                        m1.obj = msg.obj;
                        this.sendMessageDelayed(m1, 30);                        
                    }
                        
                    break;
                case 5://setToolbarBottomMargin
                    setToolbarBottomMargin(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
    
    
    
    @Override
    public IBinder asBinder()
    {
        return null;
    }
 
    /**
     * Destroys the toolbar WebView if one was built and removes the listener that initToolbar
     * registered.
     */
    public void destroy()
    {
        if (webView != null)
            webView.destroy();
        BrowserEngine.getInstance().getPluginFactoryHolder().removeListener(this);
    }

    public void setToolbarEnabled(boolean enabled)
    {
        toolbarEnabled = enabled;
    }

    public boolean getToolbarEnabled()
    {
        return toolbarEnabled;
    }
    
    /**
     * Handles links whose host is compareprice and ignores other links. The first path segment
     * picks the action and the second only chooses which stat is reported; both are read before
     * the URL is decoded. For openurl, the decoded text after ~ is the target, opened through the
     * tab manager after any trend dialog is dismissed. closecompareprice opens function window 104
     * with a fixed bundle, morepage opens the trend dialog, and showhide does nothing.
     */
    public void handleCompareUrl(String url)
    {
        String host  = UrlUtils.getHost(url);
        if( host.equalsIgnoreCase("compareprice") ) //比价工具条内的跳转链接
        {
            String action = UrlParser.getFirstPathSegment(url);
            String second = UrlParser.getSecondPathSegment(url);
            url = UrlUtils.decode(url);
            String moreUrl = extractAfterTilde(url);
            
            if( action.equals(ACTION_OPEN_URL)) //to url
            {  
                if (popupDialog != null)
                    popupDialog.dismiss();

                if ("moreotherprice".equals(second))
                    StatManager3.getInstance().reportBehaviorOnce("ANH154");
                else if ("moresimilarity".equals(second))
                    StatManager3.getInstance().reportBehaviorOnce("ANH155");

                BrowserEngine.getInstance().getTabManager()
                        .openUrl(moreUrl, (byte) 10);
            }            
            else if( action.equals(ACTION_CLOSE)) //close window
            {
                Bundle bundle = new Bundle();
                
                bundle.putInt("ViewID", 1);
                bundle.putInt("showSecondView", 4);
                bundle.putInt("button", 1);
                FunctionWindowManager.getInstance().openFunctionWindow(104, bundle);
            }
            else if( action.equals(ACTION_MORE_PAGE)) //子窗口
            {
                if ("otherprice".equalsIgnoreCase(second))
                    StatManager3.getInstance().reportBehaviorOnce("ANH152");
                else
                    StatManager3.getInstance().reportBehaviorOnce("ANH153");
                showTrendDialog();
            }
            else if( action.equals(ACTION_SHOW_HIDE)) //显示/隐藏 顶层工具条
            {
            }
            
            
        }        
    }

    /**
     * Calls loadPage in the toolbar WebView with json as a single-quoted argument, but only when
     * matchUrl is still the current page's URL; otherwise the bar is hidden. This is the last URL
     * check before data reaches the page.
     */
    void injectPriceJson(String json, String matchUrl)

    {
        if (json != null && currentPage != null && !TextUtils.isEmpty(matchUrl)
                && !TextUtils.isEmpty(currentPage.getUrl()) && matchUrl.equals(currentPage.getUrl()))
        {
            String script = "javascript:loadPage('" + json + "');";
            webView.loadUrl(script);
        } else
            hideToolbar();
    }
    
    /**
     * For the current page, if it is not the home page, caches json and queues a what 4 message so
     * the JSON is injected once the toolbar page has loaded; otherwise it hides the bar. The bar's
     * visibility itself changes only in messageHandler case 2.
     */
    void showPriceToolbar(String json, String matchUrl)
    {
        if (currentPage != null && !TextUtils.isEmpty(matchUrl)
                && !TextUtils.isEmpty(currentPage.getUrl())
                && matchUrl.equals(currentPage.getUrl()) && !currentPage.isHomePage() )
        {
            cacheJson(json);
            Message msg = Message.obtain();
            Bundle b = new Bundle();
            b.putString(KEY_SUCCESS_URL, matchUrl);
            b.putString(KEY_JSON, json);
            msg.obj = b;
            msg.what = 4;
            messageHandler.sendMessage(msg);

        } else
            hideToolbar();
    }
    
    
    /**
     * Builds a new WebView with JavaScript enabled, shows it in a ComparePriceMoreDialog on the
     * main activity and loads the trend page, sending the current page's cached JSON in whenever a
     * load finishes. Its links go through handleCompareUrl, and its bridge posts to the same
     * handler as the toolbar's. The local webView hides the field, so the toolbar's WebView is not
     * touched. Without a main activity no dialog is shown and the bar is hidden.
     */
    void showTrendDialog()
    {
        BrowserWebView webView = new BrowserWebView(hostContainer.getContext());
        webView.getWebSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ComparePriceJsInterface(messageHandler), "showbar");
        webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        webView.setPageClient(new DefaultWebViewClient(){          
            @Override
            public void onLoadingStateChanged(BrowserWebView view, String url,
                    boolean loading)
            {
                super.onLoadingStateChanged(view, url, loading);
                if (loading) {
                    return;
                }
                injectCachedPage(view);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(BrowserWebView view, String url)
            {
                handleCompareUrl(url);
                
                return true;
            }
            
        });

        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
        if( activity != null )
        {
            popupDialog = new ComparePriceMoreDialog(activity, webView);
            popupDialog.show();
     
            webView.loadUrl(TREND_URL);
        }
        else
            hideToolbar();
    }

    /**
     * Picks the night or day colour again for the separator line and the toolbar WebView, then
     * redraws. It does nothing until initToolbar has built the toolbar, which also creates
     * webView, so webView is set whenever this branch runs.
     */
    @Override
    public void release()
    {
          if ((linePaint != null) && (toolbarLayout != null))
          {
              if (BrowserEngine.getInstance().getLoader().isNightMode() ) //夜间模式
              {
                  linePaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_compare_pirce_line));
              }else{
                  linePaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));       
              }
              webView.applyNightMode(BrowserEngine.getInstance().getLoader().isNightMode());
              toolbarLayout.invalidate();
          }        
    }
    

 

}
