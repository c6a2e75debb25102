/*
 * Keeps one shared manager that links the bookshelf engine, a reader engine loaded at runtime, and
 * the browser tabs for novel reading. Its main path renders snapshot bitmaps of reading pages:
 * getPageBitmap takes the Bundle stored for a position, builds a ChapterContent from it, and
 * drawPageBitmap sets up the reader with size, fonts, theme and text, then paints a title bar and
 * a navigation bar onto the result. Bitmaps are kept in bitmapCache under keys made of position,
 * light mode and orientation, and the position-keyed maps bundles, titles, sources and chapters
 * are shared state that releaseCache removes again. Other methods send page requests to the
 * current NovelPageContainer or open a URL instead, switch screen orientation, lay a full-tab
 * image over a tab with a temporary status bar color, and interpret chapter pay codes.
 */
package com.tencent.mtt.external.novel.engine;

import MTT.BookSerialContent;
import MTT.NovelSysConfig;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.external.novel.model.ChapterContent;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.external.novel.ui.BookQuanPage;
import com.tencent.mtt.external.novel.ui.NovelContentActivity;
import com.tencent.mtt.external.novel.ui.NovelStorePage;
import com.tencent.mtt.external.novel.ui.NovelNavView;
import com.tencent.mtt.external.novel.ui.NovelPageContainer;
import com.tencent.mtt.external.novel.ui.NovelTitleBar2;
import com.tencent.mtt.external.novel.ui.PortalPage;
import com.tencent.mtt.external.novel.ui.NovelWindowManager;
import com.tencent.mtt.external.novel.ui.PurchaseView;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;
import com.tencent.mtt.external.reader.ReaderPluginManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Registers itself with the bookshelf engine in its constructor, so onNovelEvent can swap in a new
 * config.
 */
public class NovelReaderManager implements NovelEngineListener
{

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static NovelReaderManager instance = null;
    public static Intent intent = null;
    /**
     * Reading state per position; getPageBitmap and openBookContent read it, drawPageBitmap adds
     * reader keys to it, and releaseCache removes an entry.
     */
    public Map<Integer, Bundle> bundles = new HashMap();
    /**
     * Created on the first drawPageBitmap call and reused after that; ReaderCallback also uses it.
     */
    private IReader reader = null;
    /**
     * Keys are "" + position + lightMode + isLandscape, for example "3truefalse"; drawPageBitmap
     * also looks up a key built from the tab id in place of the position.
     */
    public Map<String, Bitmap> bitmapCache = new HashMap();
    /**
     * A position that has a title here counts as cached for hasCachedPage and releaseCache, even
     * when no bitmap was stored for it.
     */
    public Map<Integer, String> titles = new HashMap();
    /**
     * Book id per position, written by cacheBitmap and removed by releaseCache.
     */
    public Map<Integer, String> sources = new HashMap();
    /**
     * Created by the first showOverlay(show=true) and set back to null on hide; its tag holds the
     * status bar color that was in place before the overlay changed it.
     */
    private QBImageView2 overlayView;
    /**
     * Set only when showOverlay hid the top bar, so the hide path knows to show it again.
     */
    private boolean overlayShown = false;
    /**
     * releaseCache removes entries using the chapter URL, or the stored title when no URL is
     * given.
     */
    public Map<String, ChapterContent> chapters = new HashMap();
    public Map<String, Integer> positions = new HashMap();
    /**
     * Loaded from the cache in the constructor and replaced when event type 20 arrives.
     */
    public NovelSysConfig config;
    /**
     * showOverlay passes displayMode == 1 as the isLandscape argument of getPageBitmap.
     */
    public static int displayMode = 1;
    /** The reader's height before the page has been measured: 0 lets setupReaderViewSize take it from the screen. */
    public static int defaultReaderHeight = 0;

    /**
     * Runs once through getInstance; the listener is added before downloads resume, so events from
     * the resumed downloads reach this object.
     */
    public NovelReaderManager() {
        NovelBookshelfEngine.getInstance().addListener(this);
        this.config = NovelCacheManager.getInstance().loadSysConfig();
        NovelBookshelfEngine.getInstance().resumeDownloads();
    }

    /**
     * With isLandscape true the shorter screen side becomes the width and the longer the height;
     * otherwise the reverse. Screen 1080x1920 in landscape gives width 1080 and height 1920.
     */
    public static int setupReaderViewSize(IReader reader, int customHeight, boolean isLandscape) {
        BrowserEngine engine = BrowserEngine.getInstance();
        engine.getSettings().getNovelOrientation();
        int screenWidth, screenHeight;
        if (isLandscape) {
            screenWidth = Math.min(engine.getScreenHeight(), engine.getScreenWidth());
            screenHeight = Math.max(engine.getScreenHeight(), engine.getScreenWidth());
        } else {
            screenWidth = Math.max(engine.getScreenHeight(), engine.getScreenWidth());
            screenHeight = Math.min(engine.getScreenHeight(), engine.getScreenWidth());
        }
        // With no custom height, the height loses the status bar when it is shown and gains the
        // nav bar height: 1920 - 60 + 0 = 1860.
        if (customHeight <= 0) {
            int contentHeight = screenHeight;
            if (engine.getSettings().isStatusBarShow()) {
                contentHeight = screenHeight - engine.getStatusBarHeightInternal();
            }
            screenHeight = contentHeight + NovelWindowManager.getNavBarHeight();
        } else {
            screenHeight = customHeight;
        }
        // Margins from dimension resources and the computed size go to the reader as one bundle
        // through action 3.
        Bundle params = new Bundle();
        params.putInt("left_margin", ResourceHelper.getDimensionPixelSize(R.dimen.aix));
        params.putInt("top_margin", ResourceHelper.getDimensionPixelSize(R.dimen.aiv));
        params.putInt("right_margin", ResourceHelper.getDimensionPixelSize(R.dimen.aiy));
        params.putInt("bottom_margin", ResourceHelper.getDimensionPixelSize(R.dimen.aiw));
        params.putInt("view_width", screenWidth);
        params.putInt("view_height", screenHeight);
        // A null reader still gets the height back, so callers can use this only to measure.
        if (reader != null) {
            reader.doAction(3, params, (Object)null);
        }
        // The returned height is the one drawPageBitmap uses to size its bitmap.
        return screenHeight;
    }

    /**
     * Returns null when the reader cannot be loaded, setup throws, or the bitmap cannot be
     * allocated; otherwise a bitmap holding the reader page plus the two bars.
     */
    private Bitmap drawPageBitmap(ChapterContent ch, Bundle bundle, boolean lightMode, boolean isLandscape) {
        BrowserEngine engine = BrowserEngine.getInstance();
        engine.getSettings().getNovelOrientation();
        int screenWidth;
        if (isLandscape) {
            screenWidth = Math.min(engine.getScreenHeight(), engine.getScreenWidth());
            Math.max(engine.getScreenHeight(), engine.getScreenWidth());
        } else {
            screenWidth = Math.max(engine.getScreenHeight(), engine.getScreenWidth());
            Math.min(engine.getScreenHeight(), engine.getScreenWidth());
        }
        int screenHeight;
        try {
            // The reader is loaded from the plugin directory once; if loading returns null, the
            // field stays null and the next call tries again.
            if (reader == null) {
                ReaderPluginManager env = ReaderPluginManager.getInstance();
                env.init();
                reader = (IReader)DexPluginLoader.newInstance(env.getPluginDir(), "mttreader.jar", "com.tencent.mttreader.MTTReader", true);
                if (reader == null) return null;
            }

            // Each render configures the reader again from the current activity, size, paths,
            // listener and fonts, so changed settings take effect on the next snapshot.
            reader.doAction(2, true, (Object)null);
            Activity activity = FunctionWindowManager.getInstance().getMainActivity();
            reader.setActivity(activity);
            QBFrameLayout readerView = new QBFrameLayout(engine.getContext());
            screenHeight = setupReaderViewSize(reader, 0, isLandscape);
            reader.setLibsPath(ReaderPluginManager.getInstance().getPluginDir() + "/", BrowserFileHelper.getReaderTempPathSafe());
            reader.setRootView(readerView);
            reader.setListener(new ReaderCallback());
            applyReaderFonts(reader);
        } catch (Exception e) {
            return null;
        }

        NovelThemeColors.applyReaderTheme(reader);

        // Line spacing is 13 dp plus twice the preference value; a value of 2 gives 17 dp.
        int lineSpacing = ResourceHelper.dpToPx(13 + engine.getPreferences().getAutoupdateDownloadId() * 2);
        reader.doAction(9, lineSpacing, (Object)null);

        // The word count becomes the reader position, and the text is cut to that count plus 500
        // characters: count 1200 on a 5000-character chapter keeps the first 1700; a 900-character
        // chapter is kept whole.
        int charCount = bundle.getInt("book_serial_words_num");
        bundle.putInt("Position", charCount);
        reader.doAction(7, bundle, (Object)null);

        String chapterText = "";
        if (!TextUtils.isEmpty(ch.content)) {
            String fullText = ch.content;
            int maxLength = ch.content.length();
            chapterText = fullText.substring(0, Math.min(maxLength, charCount + 500));
        }

        // These keys are the ones getPageBitmap reads back when book_bundle_save is set.
        bundle.putString("Title", ch.title);
        bundle.putInt("ChapterID", ch.serialId);
        bundle.putString("Chapter", ch.serialTitle);
        bundle.putInt("TotalChapter", bundle.getInt("book_serial_num"));
        bundle.putString("Content", chapterText);
        reader.doAction(19, bundle, (Object)null);

        Bitmap canvasBitmap = null;
        int renderHeight = 0;
        try {
            // Render height is the reader height less the bottom offset.
            renderHeight = screenHeight - NovelWindowManager.getBottomOffset();
            // A bitmap cached under the tab-based key is removed from the map and reused only when
            // it is not recycled and has the same size; otherwise a new RGB_565 bitmap is made.
            String cacheKey = "" + engine.getTabManager().getCurrentTab().getTabId() + lightMode + isLandscape;
            if (bitmapCache.containsKey(cacheKey)) {
                canvasBitmap = bitmapCache.get(cacheKey);
                bitmapCache.remove(cacheKey);
                if (canvasBitmap == null || canvasBitmap.isRecycled() ||
                    canvasBitmap.getWidth() != screenWidth ||
                    canvasBitmap.getHeight() != renderHeight) {
                    canvasBitmap = null;
                }
            }
            if (canvasBitmap == null) {
                canvasBitmap = Bitmap.createBitmap(screenWidth, renderHeight, Bitmap.Config.RGB_565);
            }
        } catch (Throwable e) {
            return null;
        }

        // The reader draws the page into the bitmap, shifted down by the bottom offset.
        if (canvasBitmap != null) {
            bundle.putFloat("offsetX", 0.0F);
            bundle.putFloat("offsetY", (float)NovelWindowManager.getBottomOffset());
            reader.doAction(28, bundle, canvasBitmap);
        }

        Canvas canvas = new Canvas(canvasBitmap);

        // The title bar is measured with MeasureSpec.EXACTLY (1073741824) at full width and the
        // dimension height, then drawn at the top of the canvas.
        NovelTitleBar2 titleBar = new NovelTitleBar2(engine.getContext(), isLandscape);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, 1073741824);
        int heightSpec = ResourceHelper.getDimensionPixelSize(R.dimen.agu);
        int heightSpecMeasure = View.MeasureSpec.makeMeasureSpec(heightSpec, 1073741824);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        titleBar.setTitle(bundle.getString("book_from_where"));
        titleBar.updateSourceTitle(bundle.getInt("book_copyright_cp_id"), bundle.getString("book_id"), bundle.getString("book_title"));
        titleBar.measure(widthSpec, heightSpecMeasure);
        titleBar.layout(0, 0, screenWidth, heightSpec);
        titleBar.draw(canvas);

        NovelNavView navView = new NovelNavView(engine.getContext(), isLandscape);
        // The nav bar is twice the title bar height plus an extra offset; the canvas moves down to
        // renderHeight - navHeight, e.g. 1800 - (2 * 120 + 20) = 1540, so it is drawn at the
        // bottom.
        int navHeight = ResourceHelper.getDimensionPixelSize(R.dimen.agu) * 2 +
                       ResourceHelper.getDimensionPixelOffset(R.dimen.ah5);
        int navHeightSpec = View.MeasureSpec.makeMeasureSpec(navHeight, 1073741824);
        navView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        navView.measure(widthSpec, navHeightSpec);
        navView.layout(0, 0, screenWidth, navHeight);
        canvas.translate(0.0F, (float)(renderHeight - navHeight));
        navView.draw(canvas);

        return canvasBitmap;
    }

    /**
     * Returns null for null input; serialInfo and serialInfo.serial are read without checks, so
     * they must be present. Pay fields are copied only when payInfo exists, and payable is cleared
     * for any code accepted by isSpecialChapterCode.
     */
    public static ChapterContent buildChapter(BookSerialContent serialContent, String bookId, int position) {
        if (serialContent == null) return null;
        ChapterContent ch = new ChapterContent();
        ch.content = serialContent.content;
        ch.author = serialContent.serialInfo.author;
        ch.bookName = serialContent.serialInfo.bookName;
        ch.serialId = serialContent.serialInfo.serial.serialId;
        ch.serialUrl = serialContent.serialInfo.serial.serialUrl;
        ch.serialTitle = serialContent.serialInfo.serial.serialTitle;
        ch.bookId = bookId;
        ch.serialCount = serialContent.serialInfo.serialCount;
        ch.updateTime = serialContent.serialInfo.updateTime;
        ch.position = position;
        if (serialContent.payInfo != null) {
            ch.payStatus = serialContent.payInfo.payStatus;
            ch.price = serialContent.payInfo.price;
            ch.balance = serialContent.payInfo.balance;
            ch.payMode = serialContent.payInfo.payMode;
            ch.payTip = serialContent.payInfo.payTip;
            ch.originalPrice = serialContent.payInfo.originalPrice;
            ch.discountPrice = serialContent.payInfo.discountPrice;
            if (isSpecialChapterCode(ch.payStatus)) ch.payable = false;
        }
        return ch;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized NovelReaderManager getInstance() {
        if (instance == null) {
            instance = new NovelReaderManager();
        }
        return instance;
    }

    /**
     * The stored font info holds the name at index 1 and the file path at index 2; when the path
     * does not point to an existing file, the stored info is cleared and the reader gets a null
     * path.
     */
    public static void applyReaderFonts(IReader reader) {
        if (reader == null) return;
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        String[] fonts = settings.getNovelFontInfo();
        String famliyFontPath = null;
        String fontName = null;
        if (fonts != null && fonts.length >= 3 && !TextUtils.isEmpty(fonts[2])) {
            File fontFile = new File(fonts[2]);
            if (fontFile.exists() && fontFile.isFile()) {
                famliyFontPath = fontFile.getAbsolutePath();
                fontName = fonts[1];
            } else {
                settings.setNovelFontInfo(null, null, null);
            }
        }
        // If the reader throws on the font path, it is sent null, the setting is cleared and the
        // name is dropped, so the spacing step below uses the default.
        try {
            reader.doAction(4, famliyFontPath, (Object)null);
        } catch (Throwable e) {
            reader.doAction(4, null, (Object)null);
            settings.setNovelFontInfo(null, null, null);
            fontName = null;
        }
        // Fonts whose name contains "siyuanheiti" get "1.7" through action 11; all others, and no
        // font, get "1.5". Failures here are ignored.
        try {
            if (TextUtils.isEmpty(fontName)) {
                reader.doAction(11, "1.5", (Object)null);
            } else if (fontName.contains("siyuanheiti")) {
                reader.doAction(11, "1.7", (Object)null);
            } else {
                reader.doAction(11, "1.5", (Object)null);
            }
        } catch (Throwable e) {}
    }

    /**
     * landscape=true flips the stored setting: stored 1 requests adaptOrientation(0) and stores 2,
     * any other value requests adaptOrientation(1) and stores 1. landscape=false reapplies the
     * stored value without changing it.
     */
    public static void toggleOrientation(boolean landscape) {
        int orientation = BrowserEngine.getInstance().getSettings().getNovelOrientation();
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (landscape) {
            if (orientation == 1) {
                getInstance().setOrientation(activity, adaptOrientation(0));
                BrowserEngine.getInstance().getSettings().setNovelOrientation(2);
            } else {
                getInstance().setOrientation(activity, adaptOrientation(1));
                BrowserEngine.getInstance().getSettings().setNovelOrientation(1);
            }
        } else if (orientation == 1) {
            getInstance().setOrientation(activity, adaptOrientation(1));
        } else {
            getInstance().setOrientation(activity, adaptOrientation(0));
        }
    }

    /**
     * Maps code 2 to 10, 3 to 20, 4 to 50, and any other code to 0.
     */
    public static int getPriceTier(int chapterCode) {
        int tier = 0;
        switch (chapterCode) {
            case 2: tier = 10; break;
            case 3: tier = 20; break;
            case 4: tier = 50; break;
        }
        return tier;
    }

    /**
     * True for nine fixed codes; buildChapter marks chapters with these pay states as not payable.
     */
    public static boolean isSpecialChapterCode(int code) {
        return code == 1005 || code == 1009 || code == 1002 || code == 1003 ||
               code == 1004 || code == 1010 || code == 1011 || code == 1012 || code == 1013;
    }

    /**
     * From SDK 9 on, 0 and 1 become 6 and 7, the sensor-following landscape and portrait values;
     * other inputs and older SDKs pass through unchanged.
     */
    private static int adaptOrientation(int orientation) {
        if (DeviceUtils2.getSdkVersion() >= 9) {
            if (orientation == 0) return 6;
            if (orientation == 1) return 7;
        }
        return orientation;
    }

    /**
     * A negative position, or a cache miss with createIfMissing false, gives null. A hit returns
     * the stored value even when that value is null.
     */
    public Bitmap getPageBitmap(int position, boolean isLandscape, boolean createIfMissing) {
        if (position < 0) return null;

        Bitmap result = null;
        boolean lightMode = BrowserEngine.getInstance().getSettings().isLightOpened();
        // Pages are cached per position, light mode and orientation
        String cacheKey = "" + position + lightMode + isLandscape;

        if (bitmapCache.containsKey(cacheKey)) {
            result = bitmapCache.get(cacheKey);
        } else if (createIfMissing) {
            Bundle bundle = bundles.get(position);
            if (bundle == null) return null;

            ChapterContent ch;
            // A saved bundle is rebuilt from the Content, ChapterID, Title and Chapter keys that
            // drawPageBitmap wrote earlier; otherwise the chapter is fetched through the bookshelf
            // engine by book_serial_id and book_id.
            boolean inBackstack = Boolean.valueOf(bundle.getBoolean("book_bundle_save"));
            if (inBackstack) {
                String bookId = bundle.getString("Content");
                int chNum = bundle.getInt("ChapterID");
                String title = bundle.getString("Title");
                String chapterTitle = bundle.getString("Chapter");
                ch = new ChapterContent();
                ch.content = bookId;
                ch.serialId = chNum;
                ch.title = title;
                ch.serialTitle = chapterTitle;
            } else {
                int chapterId = bundle.getInt("book_serial_id");
                SerialNavigator navigator = new SerialNavigator();
                navigator.bookId = bundle.getString("book_id");
                ch = NovelBookshelfEngine.getInstance().getChapterContent(chapterId, navigator, false, 0, "", 100, 0, false);
            }

            Bitmap bitmap = drawPageBitmap(ch, bundle, lightMode, isLandscape);
            result = bitmap;
            // The result is stored even when null, so a failed render is not tried again until
            // releaseCache removes the key.
            bitmapCache.put(cacheKey, bitmap);
        }

        return result;
    }

    /**
     * Reads the shared instance's map rather than this object's.
     */
    public ChapterContent getChapter(String key) {
        return getInstance().chapters.get(key);
    }

    /**
     * An unknown position does nothing; otherwise the bundle is marked as coming from the
     * multi-window path before the novel activity opens.
     */
    public void openBookContent(int position) {
        Bundle bundle = bundles.get(position);
        if (bundle != null) {
            bundle.putBoolean("book_content_from_multi", true);
            FunctionWindowManager.getInstance().openNovelActivity(bundle, true, 0, 0);
        }
    }

    /**
     * A null bitmap is not stored, but the title and book id are still recorded, so hasCachedPage
     * reports the position as cached.
     */
    public void cacheBitmap(int position, Bitmap bitmap, String title, String bookId, boolean isLandscape) {
        boolean lightMode = BrowserEngine.getInstance().getSettings().isLightOpened();
        if (bitmap != null) {
            bitmapCache.put("" + position + lightMode + isLandscape, bitmap);
        }
        titles.put(position, title);
        sources.put(position, bookId);
    }

    /**
     * When the current page is not a NovelPageContainer, a URL is built from pageType and the
     * bundle's query: 21 loads the content URL into a new container and returns, 22 uses the shelf
     * config for shelf_cp_id (default 0), 25 opens the chapter list, and any other type opens an
     * empty URL. Otherwise the request goes to the container as a page message.
     */
    public void openNovelPage(int pageType, Bundle bundle, boolean animate) {
        int cpId = 0;
        if (bundle != null && bundle.containsKey("shelf_cp_id")) {
            cpId = bundle.getInt("shelf_cp_id");
        }
        TabManager tabManager = BrowserEngine.getInstance().getTabManager();
        if (tabManager != null) {
            BrowserPage currentPage = tabManager.getCurrentTab().getCurrentPage();
            if (currentPage == null || !(currentPage instanceof NovelPageContainer)) {
                String url = "";
                switch (pageType) {
                    case 21:
                        url = "qb://ext/novel/content?" + NovelUrlUtils.bundleToQuery(bundle);
                        NovelPageContainer container = new NovelPageContainer(FunctionWindowManager.getInstance().getMainActivity());
                        container.loadUrl(url);
                        return;
                    case 22:
                        url = PortalPage.getShelfConfig(cpId).url + "?" + NovelUrlUtils.bundleToQuery(bundle);
                        break;
                    case 25:
                        url = "qb://ext/novel/chapterlist?" + NovelUrlUtils.bundleToQuery(bundle);
                        break;
                }
                BrowserEngine.getInstance().openUrl(url, (byte)10, 1);
                return;
            }
            ((NovelPageContainer)currentPage).postPageMessage(pageType, bundle, animate);
        }
    }

    /**
     * The page comes from the content activity (page type 30) when it is in front, or else from
     * the current container (type 23); nothing happens when neither has one.
     */
    public void updateChapterInfo(int position, String title) {
        PortalPage page = null;
        TabManager tabManager = BrowserEngine.getInstance().getTabManager();
        if (tabManager != null) {
            BrowserPage currentPage = tabManager.getCurrentTab().getCurrentPage();
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity != null && activity instanceof NovelContentActivity) {
                page = (BookQuanPage)((NovelContentActivity)activity).getNovelContentContainer().findPage(30);
            } else if (currentPage != null && currentPage instanceof NovelPageContainer) {
                page = (NovelStorePage)((NovelPageContainer)currentPage).findPageByType(23);
            }
            if (page != null) {
                // For position 1 the anchor is the current URL after its first '#': "page#ch5"
                // gives "ch5"; a URL without '#' is passed whole.
                if (position == 1) {
                    String source = page.getSourceUrl();
                    String buStr = page.getCurrentUrl();
                    String bu = buStr;
                    if (!TextUtils.isEmpty(buStr) && buStr.contains("#")) {
                        int ix = buStr.indexOf("#");
                        if (ix < buStr.length()) {
                            bu = buStr.substring(ix + 1);
                        } else {
                            bu = null;
                        }
                    }
                    if (!TextUtils.isEmpty(source) && source.contains("#")) {
                        int ix = source.indexOf("#");
                        if (ix < source.length()) {
                            source.substring(ix + 1);
                        }
                    }
                    page.setAnchor(bu);
                }
                page.updateChapterInfo(position, title);
            }
        }
    }

    /**
     * Bitmap and title cleanup happens only for a position that has a title; chapters and bundles
     * are cleaned up in every case.
     */
    public void releaseCache(int position, String chapterUrl, boolean clearAll, boolean lightMode, boolean isLandscape) {
        if (titles.containsKey(position)) {
            ArrayList<String> keysToRemove = new ArrayList();
            // clearAll covers all four light-mode and orientation keys; otherwise only the key for
            // the given pair is dropped. Each bitmap found is recycled before its key is removed.
            if (clearAll) {
                keysToRemove.add("" + position + "true" + "true");
                keysToRemove.add("" + position + "false" + "true");
                keysToRemove.add("" + position + "false" + "false");
                keysToRemove.add("" + position + "true" + "false");
            } else {
                keysToRemove.add("" + position + lightMode + isLandscape);
            }
            Iterator<String> keyIter = keysToRemove.iterator();
            while (keyIter.hasNext()) {
                String key = keyIter.next();
                if (bitmapCache.containsKey(key)) {
                    Bitmap bitmap = bitmapCache.get(key);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmapCache.remove(key);
                }
            }
            // An empty chapterUrl falls back to the stored title, which then serves as the key
            // removed from chapters.
            if (titles.containsKey(position)) {
                String title = chapterUrl;
                if (TextUtils.isEmpty(chapterUrl)) {
                    title = titles.get(position);
                }
                titles.remove((Object)Integer.valueOf(position));
                chapterUrl = title;
            }
            sources.remove((Object)Integer.valueOf(position));
            // When the last title is gone, the whole cache is cleared, including entries stored
            // under tab-based keys by drawPageBitmap.
            if (titles.size() < 1) {
                bitmapCache.clear();
                titles.clear();
                sources.clear();
            }
        }
        if (!TextUtils.isEmpty(chapterUrl)) {
            chapters.remove(chapterUrl);
        }
        bundles.remove((Object)Integer.valueOf(position));
    }

    /**
     * Showing needs tabId to name an existing tab, since that tab receives the overlay view;
     * hiding restores the saved status bar color, removes the view, and shows the top bar again if
     * showing hid it.
     */
    public void showOverlay(int tabId, boolean show) {
        if (show) {
            Activity activity = FunctionWindowManager.getInstance().getMainActivity();
            // The overlay is created only once per show cycle; the status bar color in place at
            // that point is saved in its tag before being replaced with the theme color, or a
            // fixed value when the preference is off.
            if (overlayView == null) {
                overlayView = new QBImageView2(activity);
                Integer savedColor = ChannelInfo.getStatusBarColor(activity);
                int authorColor = NovelThemeColors.getCurrentBgColor();
                if (!BrowserEngine.getInstance().getPreferences().isAutoupdateAuthor()) {
                    authorColor = -255;
                }
                overlayView.setTag(savedColor);
                ChannelInfo.setStatusBarColor(activity.getWindow(), authorColor);
            }

            BrowserTab parentTab = null;
            ViewParent currentParent = overlayView.getParent();
            parentTab = BrowserEngine.getInstance().getTabManager().getTabById(tabId);
            // The view moves to the target tab only when it has a different parent, removing it
            // from the old one first.
            if (parentTab != currentParent) {
                if (currentParent != null && currentParent instanceof ViewGroup) {
                    ((ViewGroup)currentParent).removeView(overlayView);
                }
                android.widget.FrameLayout.LayoutParams frameParams =
                    new android.widget.FrameLayout.LayoutParams(-1, -1);
                parentTab.addView(overlayView, frameParams);
            }

            // Window flag 1024 is FLAG_FULLSCREEN; in that mode the overlay is pushed down by the
            // status bar height.
            boolean fullscreenMode = false;
            if (activity != null) {
                WindowManager.LayoutParams windowParams = activity.getWindow().getAttributes();
                if (windowParams != null && (windowParams.flags & 1024) != 0) {
                    fullscreenMode = true;
                }
            }
            android.widget.FrameLayout.LayoutParams existingParams =
                (android.widget.FrameLayout.LayoutParams)overlayView.getLayoutParams();
            boolean hasTopMargin = existingParams.topMargin > 0;
            // The layout is updated only when whether a top margin is present differs from
            // fullscreen mode.
            if (hasTopMargin != fullscreenMode) {
                int marginTop = fullscreenMode ? BrowserEngine.getInstance().getStatusBarHeightInternal() : 0;
                existingParams.topMargin = marginTop;
                parentTab.updateViewLayout(overlayView, (android.view.ViewGroup.LayoutParams)existingParams);
            }

            overlayView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.yiya_voice_bg_color));
            // The tab id is used as the position, so the image is the page cached or rendered for
            // that id.
            Bitmap pageBitmap = getPageBitmap(tabId, displayMode == 1, true);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(pageBitmap);
            overlayView.setBackgroundDrawable(bitmapDrawable);
            // Visibility 0 is View.VISIBLE; only then is the top bar hidden and overlayShown set.
            if (BrowserEngine.getInstance().getMenuPage().getVisibility() == 0) {
                overlayShown = true;
                BrowserEngine.getInstance().getTabManager().getTabContainer().setTopBarVisible(false, false, false, false);
            }
        } else if (overlayView != null) {
            Object statusBarColor = overlayView.getTag();
            if (statusBarColor != null && (statusBarColor instanceof Integer)) {
                Window window = FunctionWindowManager.getInstance().getMainActivity().getWindow();
                ChannelInfo.setStatusBarColor(window, ((Integer)statusBarColor).intValue());
            }
            // Falls back to the tab with the given id when the view has no ViewGroup parent.
            ViewParent overlayParent = overlayView.getParent();
            ViewGroup parentView = null;
            if (overlayParent instanceof ViewGroup) {
                parentView = (ViewGroup)overlayParent;
            } else {
                parentView = BrowserEngine.getInstance().getTabManager().getTabById(tabId);
            }
            if (parentView != null) {
                parentView.removeView(overlayView);
            }
            overlayView = null;
            if (overlayShown) {
                overlayShown = false;
                BrowserEngine.getInstance().getTabManager().getTabContainer().setTopBarVisible(true, false, false, false);
            }
        }
    }

    /**
     * A null activity falls back to the current one; a finishing activity, or one already in that
     * orientation, is left alone.
     */
    public void setOrientation(Activity activity, int orientation) {
        if (activity == null) {
            activity = FunctionWindowManager.getInstance().getCurrentActivity();
        }
        if (activity != null && !activity.isFinishing() &&
            activity.getRequestedOrientation() != orientation) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * Only type 20 events carrying a NovelSysConfig change state; all other events are ignored.
     */
    @Override
    public void onNovelEvent(NovelEngineEvent event) {
        if (event.type == 20 && event.data instanceof NovelSysConfig) {
            this.config = (NovelSysConfig)event.data;
        }
    }

    /**
     * The message is dropped when there is no current tab or its page is not a NovelPageContainer.
     */
    public void sendToNovelUi(String message, int type) {
        BrowserTab currentTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
        if (currentTab != null) {
            BrowserPage currentPage = currentTab.getCurrentPage();
            if (currentPage instanceof NovelPageContainer) {
                ((NovelPageContainer)currentPage).sendToNovelPage(message, type);
            }
        }
    }

    /**
     * Shows a 3000 ms toast titled with actionName plus a full-width comma; a tap closes the
     * content activity with id 125 if it is open, then opens the shelf URL for shelf_cp_id or
     * posts page type 22 to the current container.
     */
    public void showChapterHint(String text, String actionName, String packageName, final Bundle extras) {
        String title = actionName + "\uff0c";
        NotifyToast notify = new NotifyToast(title, packageName, 3000);
        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FunctionWindowManager.getInstance().getActivityById(125) != null) {
                    ((NovelContentActivity)FunctionWindowManager.getInstance()
                        .getActivityById(125)).finishWithAnim(false);
                }
                TabManager tabManager = BrowserEngine.getInstance().getTabManager();
                if (tabManager != null) {
                    BrowserPage currentPage = tabManager.getCurrentTab().getCurrentPage();
                    if (currentPage == null || !(currentPage instanceof NovelPageContainer)) {
                        int cpId = 0;
                        if (extras != null && extras.containsKey("shelf_cp_id")) {
                            cpId = extras.getInt("shelf_cp_id");
                        }
                        BrowserEngine.getInstance().openUrl(PortalPage.getShelfConfig(cpId).url, (byte)10, 1);
                    } else {
                        ((NovelPageContainer)currentPage).postPageMessage(22, extras, true);
                    }
                }
            }
        });
        notify.show();
    }

    /**
     * Based on titles alone, so a position recorded by cacheBitmap with a null bitmap still
     * counts.
     */
    public boolean hasCachedPage(int position) {
        return titles.containsKey(position);
    }

    /**
     * Only reader action 25 is handled: a new PurchaseView is passed back to the reader through
     * action 35. The other callbacks do nothing.
     */
    class ReaderCallback implements IReaderCallbackListener {
        ReaderCallback() {}

        @Override
        public void callbackAction(int i, Object p2, Object bundle) {
            switch (i) {
                case 25:
                    PurchaseView purchaseView = new PurchaseView(BrowserEngine.getInstance().getContext(), null);
                    if (reader != null) {
                        reader.doAction(35, purchaseView, (Object)null);
                    }
            }
        }

        @Override
        public void openBookFailed() {}

        @Override
        public void notifyScrollThumbRatio(float p1) {}

        @Override
        public void onScroll(float p1) {}

        @Override
        public void onScrollBegin(float p1) {}

        @Override
        public void onScrollEnd(float p1) {}

        @Override
        public void onScaleBegin(float p1) {}

        @Override
        public void onScaleEnd(float p1) {}

        @Override
        public void onSingleTap(int p1, int p2) {}
    }
}
