/*
 * Builds the data behind the multi-window switcher: one MultiWindowInfo per tab with a title and a
 * bitmap, plus a blurred, quarter-scale background taken from the current tab. reloadWindows
 * rebuilds the list from TabManager and renders thumbnails synchronously only in a range around
 * the current tab. loadThumbnailsAsync fills in the rest through TaskManager tasks, whose results
 * come back through the handler to the ThumbnailListener. When thumbnails are disabled, each entry
 * takes its page's web icon instead. On OutOfMemoryError, thumbnail work returns null and blur
 * work keeps the previous bitmap. release recycles the shared bitmaps and empties the list.
 */
package com.tencent.mtt.browser.multiwindow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.task.DefaultTaskListener;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskManager;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.browser.webview.BrowserWebView;
import com.tencent.mtt.browser.x5.x5webview.WebIconDatabase;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThumbnailCache
{
    
    /**
     * Created by the first getInstance call. The enabled flag passed on later calls is ignored.
     */
    static ThumbnailCache instance = null;
    
    public interface ThumbnailListener
    {
        void onThumbnailReady(int index, MultiWindowInfo info);
    }
    
    /**
     * Quarter-scale, stack-blurred background built by updateBlurThumbnail. release recycles it
     * and sets it to null.
     */
    Bitmap blurBitmap = null;
    
    /**
     * One thumbnail shared by every home-page tab that has no cached reader page. It is set by the
     * first non-full home-page capture and reused until release recycles it.
     */
    Bitmap homeBitmap = null;
    
    final String backgroundKey = "background";
    /**
     * Holds only the screen-sized compositing canvas, under backgroundKey. It is reused across
     * blur rebuilds until the collector reclaims it or refreshBackground clears the map.
     */
    Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    
    ThumbnailCache(boolean enabled)
    {
        
        tabManager = BrowserEngine.getInstance().getTabManager();
        novelEngine = NovelReaderManager.getInstance();
        this.enabled = enabled;
    }
    
    public static ThumbnailCache getInstance(boolean enabled)
    {
        if( instance == null )
            instance = new ThumbnailCache(enabled);
        return instance;
    }
    
    /*
     * return count of windows remain after removing
     */
    public int removeWindow( MultiWindowInfo info )
    {
        // Closes the tab, then removes the entry by equals. If info is not in the list, the
        // returned size is unchanged.
        tabManager.closeTabById(info.tabId);
        windows.remove(info);
        return windows.size();
    }
        
        
    /**
     * Renders a fresh bitmap unless the page is a home page with no reader page, full is false and
     * homeBitmap exists; in that case the shared bitmap is returned. A BrowserWebView is captured
     * directly. A tab with a cached reader page uses the reader's bitmap. Any other page is
     * snapshotted as a Picture and rasterised, at full size for home pages in landscape on large
     * screens.
     */
    Bitmap createThumbnail( int tabId, BrowserPage view, boolean full )
    {
        if( view  ==null )
            return null;
    
        Bitmap bitmap = null;
        if( novelEngine.hasCachedPage(tabId) || !view.isHomePage() || full || homeBitmap ==null)
        {
            if( view instanceof BrowserWebView )
                bitmap = captureNovelThumbnail( (BrowserWebView)view, full);
            else if( novelEngine.hasCachedPage(tabId))
            {
                // Requests the portrait form of the reader page whenever the device is not in
                // landscape.
                boolean f = !BrowserEngine.getInstance().isLandscape();
                Bitmap origin = novelEngine.getPageBitmap(tabId, f, true );
                bitmap = scaleBitmap( origin, full );
            }
            else
            {
                Picture picture = null;
                if( DeviceUtils2.isLargeScreen && BrowserEngine.getInstance().isLandscape() && view.isHomePage())
                {
                    picture = snapshotPage(view);
                    bitmap = pictureToBitmap(picture, view, true);
                }
                else
                {
                    picture = snapshotPage(view);
                    bitmap = pictureToBitmap(picture, view, full);
                }
            }
            // Only non-full home-page results become the shared bitmap, so a full capture never
            // replaces it.
            if( !novelEngine.hasCachedPage(tabId) && view.isHomePage() && !full ) //regardless of Landscape
                homeBitmap = bitmap;
        }
        else
        {
            bitmap = homeBitmap;
        }        
        return bitmap;
    }
    
    /**
     * Thumbnail geometry comes from resources. Heights are derived as width * ratio / baseWidth,
     * and the row heights decide how many rows fit on screen.
     */
    final int baseWidth = ResourceHelper.getDimensionPixelSize(R.dimen.abb);
    final int thumbnailRatio = ResourceHelper.getDimensionPixelSize(R.dimen.abc);
    final int landscapeHeight = ResourceHelper.getDimensionPixelSize(R.dimen.abd);
    final int portraitRowHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.abf);
    final int landscapeRowHeight = ResourceHelper.getDimensionPixelOffset(R.dimen.abg);
    /**
     * In portrait when not full, it copies the top-left screenWidth by
     * screenWidth*thumbnailRatio/baseWidth region of origin into a new RGB_565 bitmap, cropping
     * without scaling. For example, a width of 720 with ratio 1000 and base 720 gives a 720x1000
     * region. In landscape, or when full, origin is returned unchanged.
     */
    Bitmap scaleBitmap( Bitmap origin, boolean full )
    {
        Bitmap source = origin;
        // A null or zero-width source yields no thumbnail.
        if( source ==null  || source.getWidth()<=0 )
        {
            source = null;
            return null;
        }
        int thumbnailWidth = 0;
        int thumbnailHeight = 0;
        
        //Portrait
        if( !full && !BrowserEngine.getInstance().isLandscape() )
        {
            thumbnailWidth = BrowserEngine.getInstance().getScreenWidth();
            // The multiplication happens before the division so integer precision is not lost
            // first.
            thumbnailHeight = thumbnailWidth * thumbnailRatio/baseWidth;
            if( thumbnailWidth <= 0 || thumbnailHeight <= 0 )
                return null;
            try{
                Bitmap bitmap = Bitmap.createBitmap(
                        thumbnailWidth, 
                        thumbnailHeight, 
                        Bitmap.Config.RGB_565);                 
                if( bitmap == null)
                    return null;
                Canvas c = new Canvas(bitmap);
                c.drawBitmap(source, 
                        new Rect(0,0,thumbnailWidth, thumbnailHeight), 
                        new Rect(0,0,thumbnailWidth, thumbnailHeight), null);                
                return bitmap;
            } catch (OutOfMemoryError e )                
            {
                return null;
            }
        }
        
        //Landscape or full size
        else
        {
            return origin;
        }
    }
    
    /**
     * Full size means screen width by the picture's height. Otherwise the height comes from the
     * ratios, and landscape first subtracts the status bar height from the width: width 1280 with
     * a 40-pixel bar gives 1240*landscapeHeight/baseWidth. A page whose title equals one specific
     * resource string is rendered in ARGB_8888. Other pages use RGB_565, which has no alpha and
     * takes half the memory.
     */
    Bitmap pictureToBitmap(Picture p, BrowserPage view,  boolean full)
    {
        Bitmap bitmap = null;
        if( p == null || p.getWidth()<=0 )
        {
            p = null;
            return null;
        }
        int thumbnailWidth = 0;
        int thumbnailHeight = 0;
        if( full )
        {
            thumbnailHeight = p.getHeight();
            thumbnailWidth = BrowserEngine.getInstance().getScreenWidth();
        }
        else
        {
            thumbnailWidth = BrowserEngine.getInstance().getScreenWidth();
            if( BrowserEngine.getInstance().isLandscape())
                thumbnailHeight = (thumbnailWidth - BrowserEngine.getInstance().getStatusBarHeight()) * landscapeHeight /baseWidth;
            else
                thumbnailHeight = thumbnailWidth * thumbnailRatio/baseWidth;
        }
        
        String title = view.getTitle();
        if( title !=null && title.equals(ResourceHelper.getStringById(R.string.avx)))
            bitmap = ColorUtils.createBitmap( 
                null, 
                p, 
                thumbnailWidth, 
                thumbnailHeight,
                Bitmap.Config.ARGB_8888 );
        else
            bitmap = ColorUtils.createBitmap( 
                    null, 
                    p, 
                    thumbnailWidth, 
                    thumbnailHeight,
                    Bitmap.Config.RGB_565 );

        return bitmap;        
    }
    
    /**
     * When full, the height is the screen height. Otherwise it is the portrait thumbnail height
     * derived from the screen width, whatever the orientation.
     */
    Bitmap captureNovelThumbnail( BrowserWebView view, boolean full )
    {
        int w = BrowserEngine.getInstance().getScreenWidth();
        int h = full ? 
                BrowserEngine.getInstance().getScreenHeight() : 
                    w * thumbnailRatio/baseWidth;
        return view.captureBitmap(w,h, BrowserPage.SnapshotMode.RESPECT_WIDTH,1 );        
    }
    
    Picture snapshotPage( BrowserPage page )
    {
        int ws = BrowserEngine.getInstance().getScreenWidth();
        int hs = BrowserEngine.getInstance().getScreenHeight();                
        // Snapshots the visible page at screen size, keeping the page's width fitted to the screen
        // width.
        return page.snapshotVisible( ws, hs, BrowserPage.SnapshotMode.RESPECT_WIDTH, 1);        
    }    
        
    
    String safeTitle(String title)
    {
        // Null, empty and whitespace-only titles are replaced by a resource string.
        if( title == null || "".equals(title.trim()) )
            return ResourceHelper.getStringById(R.string.a3);
        return title;   
    }
    
    /**
     * Rebuilt by reloadWindows. Handler messages and ThumbnailTask.index carry positions in this
     * list.
     */
    List<MultiWindowInfo> windows = new ArrayList<MultiWindowInfo>();
    TabManager tabManager = null;
    NovelReaderManager novelEngine = null;
    boolean enabled = true;
    public boolean isEditing = false;
    /**
     * After reloadWindows, holds the current tab's index. addWindowItem uses it as the centre of
     * the range it renders.
     */
    public int windowCount = 0;
    /**
     * Number of rows that fit on screen, plus one. The default of 5 applies until reloadWindows
     * runs.
     */
    int visibleCount = 5;
    public void reloadWindows()
    {
        int rowHeight = BrowserEngine.getInstance().isLandscape() ? landscapeRowHeight : portraitRowHeight; 
        // For example, a screen height of 1920 with 400-pixel rows gives 1920/400+1 = 5. Both this
        // value and windowCount must be set before the loop, because addWindowItem reads them.
        visibleCount = ( BrowserEngine.getInstance().getScreenHeight() / rowHeight + 1);
        if (windows.size() > 0)
            windows.clear();

        windowCount = tabManager.getCurrentTabIndex();
        ArrayList<BrowserTab> tabs = tabManager.getTabs();
        for (int i = 0; i < tabs.size(); i++)
            addWindowItem(tabs.get(i), i);
    }
    
    /**
     * Builds the background from a full-size thumbnail. For a normal page it draws the screen
     * capture at the top, the thumbnail below it, and a gray footer of nav-bar height under that,
     * onto a screen-sized ARGB canvas. The canvas is then scaled by a quarter. A page with a
     * cached reader page is scaled directly instead. Finally the native library blurs the result
     * in place.
     */
    void updateBlurThumbnail (int tabId, BrowserPage page )
    {
        try {
            Bitmap bitmap = createThumbnail(tabId, page, true);
            if (bitmap != null) {

                if (!novelEngine.hasCachedPage(tabId)) {
                    final int barHeight = AddressBarController.getInstance().getBarHeight();

                    //1. create canvas
                    Bitmap bitmapHeader = getCurrentSnapshot(true);
                    Bitmap bitmapFooter = Bitmap.createBitmap(
                            BrowserEngine.getInstance().getScreenWidth(),
                            BrowserEngine.getInstance().getNavBarHeight(),
                            Bitmap.Config.RGB_565);

                    {
                        Canvas c = new Canvas(bitmapFooter);
                        c.drawColor(Color.GRAY);
                    }
                    final Paint paint = new Paint();

                    //2. draw top and bottom bars
                    int topHeight = 0;
                    // The thumbnail is pushed below the header only while the address bar is
                    // shown, meaning its bar height is nonzero and its top is not GONE. Otherwise
                    // the thumbnail is drawn at y 0 over the header.
                    if (bitmapHeader != null
                            && barHeight != 0
                            && AddressBarController.getInstance().getAddressBarTop() != View.GONE) {
                        topHeight = bitmapHeader.getHeight();
                        
                    }

                    Bitmap bitmapAll = null;
                    // Reuses the soft-cached canvas while it is still reachable, and does not
                    // clear it before drawing.
                    SoftReference<Bitmap> softBitmapAll = bitmapCache.get(backgroundKey);
                    if (softBitmapAll != null)
                        bitmapAll = softBitmapAll.get();
                    if (bitmapAll == null) {
                        //background container
                        bitmapAll = Bitmap.createBitmap(BrowserEngine.getInstance().getScreenWidth(),
                                BrowserEngine.getInstance().getScreenHeight()-BrowserEngine.getInstance().getStatusBarHeightInternal(),
                                Bitmap.Config.ARGB_8888);
                        bitmapCache.put(backgroundKey, new SoftReference<Bitmap>(bitmapAll));
                    }
                    Canvas c = new Canvas(bitmapAll);

                    if (bitmapHeader != null)
                        c.drawBitmap(bitmapHeader, 0f, 0f, paint);
                    // thumbnail
                    c.drawBitmap(bitmap, 0f, topHeight, paint);
                    if (bitmapFooter != null)
                        c.drawBitmap(bitmapFooter, 0f, topHeight + bitmap.getHeight(), paint);

                    // The header and footer have already been drawn into the canvas, so they can
                    // be recycled now.
                    if( bitmapHeader !=null )
                        bitmapHeader.recycle();
                    if( bitmapFooter !=null )
                        bitmapFooter.recycle();

                    //3. draw blur bitmap
                    final int width = bitmapAll.getWidth();
                    final int height = bitmapAll.getHeight();

                    // A quarter scale cuts the blur's pixel count sixteenfold. For example, a
                    // 1080x1845 canvas becomes 270x461.
                    final float ratio = 0.25f;
                    Matrix matrix = new Matrix();
                    matrix.postScale(ratio, ratio);

                    blurBitmap = Bitmap.createBitmap(bitmapAll, 0, 0, width,
                            height, matrix, true);

                } else {
                    Matrix matrix = new Matrix();
                    matrix.postScale(0.25f, 0.25f);
                    blurBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix,
                            true);
                }
                // Blurs in place with range 15. This does nothing if the native library failed to
                // load.
                libblur.getInstance().stackBlur(blurBitmap, 15);
            }
        } catch (OutOfMemoryError e) {

        }
    }
    
    ThumbnailListener listener = null;
    /**
     * Runs on the looper of the thread that created the cache. msg.what carries the list index and
     * msg.obj carries the bitmap, which may be null. An index past the end of the list is dropped,
     * for example after release has emptied it.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int index = msg.what;
            Bitmap bitmap = msg.obj==null ? null : (Bitmap)msg.obj;
            if( index < windows.size() )
            {
                MultiWindowInfo info = windows.get(index);
                info.bitmap = bitmap;
                if( listener !=null )
                    listener.onThumbnailReady(index, info);
            }
        }
    };
    
    /**
     * Background job that renders one non-full thumbnail. index is the list position reported
     * back, and slot is the tab id passed to createThumbnail.
     */
    class ThumbnailTask extends NetTask
    {
        public BrowserPage page;
        public int index;
        public Bitmap bitmap;
        
        public int slot;
        
        public void setParams( BrowserPage page, int index, int slot )
        {
            this.page = page;
            this.index = index;
            this.slot = slot;
        }
        
        public Bitmap getBitmap()
        {
            return bitmap;
        }
        
        public int getIndex()
        {
            return index;
        }

        @Override
        public void run()
        {
            // Once the switcher is hidden, rendering is skipped and bitmap stays null, but
            // listeners are still notified.
            if( MultiWindowManager.isShowing() )
                bitmap = createThumbnail(slot, page, false);
                
            notifyListeners(3);
        }

        /**
         * Has no effect, so a queued or running task still completes.
         */
        @Override
        public void cancel()
        {
        }
        
    }
    
    /** Replaces the listener that hears of each thumbnail as it is made. */
    public void setThumbnailListener(ThumbnailListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early when the list fits in the visible rows, because reloadWindows has already
     * rendered every entry in that case. Otherwise it stores the listener and queues one task for
     * each entry that lacks a bitmap and whose tab still exists with a page.
     */
    public void loadThumbnailsAsync( ThumbnailListener listener )
    {
        if( windows.size() <= visibleCount )
            return;
        
        this.listener = listener;
        ArrayList<BrowserTab> tabs = tabManager.getTabs();
        int size = windows.size(); 
        for( int i = 0; i < size; i++)
        {
            MultiWindowInfo info = windows.get(i);
            BrowserTab tab = findTab(tabs, info.tabId);
            if( info.bitmap ==null && tab != null && tab.getCurrentPage()!=null)
            {
                ThumbnailTask task = new ThumbnailTask();                    
                task.setParams(tab.getCurrentPage(), i, info.tabId );
                task.addListener( new DefaultTaskListener()
                {                    
                    @Override
                    public void onTaskCompleted(NetTask netTask)
                    {
                        if( netTask instanceof ThumbnailTask )
                        {
                            if( !MultiWindowManager.isShowing() )
                                return;
                            int index = ((ThumbnailTask)netTask).getIndex();
                            Bitmap bitmap = ((ThumbnailTask)netTask).getBitmap();
                            // Sending through the handler moves the list update and the listener
                            // call onto the handler's thread, whichever thread completed the task.
                            handler.sendMessage( handler.obtainMessage(index, bitmap));                            
                        }                        
                    } } );
                
                TaskManager.getInstance().execute(task);
            }
        }
    }
    

    private BrowserTab findTab(ArrayList<BrowserTab> tabs, int tabId)
    {
        for (BrowserTab t : tabs)
            if (t.getId() == tabId)
                return t;
        return null;
    }

    /**
     * Skips tabs without a current page, so list positions can fall behind tab positions. The
     * title comes from the reader's source map when the tab has an entry there. In thumbnail mode,
     * the entry at the current tab's index triggers a blur rebuild.
     */
    void addWindowItem(BrowserTab tab, int index)
    {
        BrowserPage page = tab.getCurrentPage();
        if (page == null)
            return;

        MultiWindowInfo info = new MultiWindowInfo();
        info.tabId = tab.getId();                    
        if (novelEngine.sources.containsKey(info.tabId))
            info.title = novelEngine.sources.get(info.tabId);
        else
            info.title = safeTitle(page.getTitle());

        if (enabled)
        {
            if( index == windowCount)
                updateBlurThumbnail( info.tabId, page );

            {
                final int size = tabManager.getTabs().size(); 
                // Renders only a visibleCount-wide range: the first rows when the current tab
                // index is 0 or there are fewer tabs than rows, the last rows when the current tab
                // is near the end, and otherwise the range starting at windowCount-1. For example,
                // 20 tabs with 5 rows and current index 8 renders tabs 7 to 11.
                if( windowCount == 0 || size < visibleCount )
                {
                   if( index < visibleCount )
                       info.bitmap = createThumbnail(info.tabId, page, false);
                }
                else if( size - windowCount < visibleCount  )
                {
                    if( index >= size - visibleCount )
                        info.bitmap = createThumbnail(info.tabId, page, false);
                }
                else if( index < windowCount -1  + visibleCount && index >= windowCount-1 )
                    info.bitmap = createThumbnail(info.tabId, page, false);
            }

            // Home pages outside the range still get a thumbnail, usually the shared homeBitmap.
            if( page.isHomePage()&& info.bitmap == null )
                info.bitmap = createThumbnail(info.tabId, page, false);
        }
        else
        {
            // With thumbnails disabled, the page's web icon stands in for the picture.
            info.bitmap = WebIconDatabase.getInstance().getIconForPageUrl(page.getUrl());
        }
        windows.add(info);        
    }


    /*
     *  To specify which window is the main window
     */
    public boolean isCurrentIndex(int index)
    {
        // Compares the argument with the current tab id, not with a list position.
        return tabManager.getCurrentTabId() == index ;
    }
    
    public Bitmap getCurrentSnapshot(boolean includeStatusBar)
    {
        return tabManager.captureScreen(includeStatusBar);        
    }

    public BrowserTab createWindow()
    {
        // Creates, attaches and activates the tab. The windows list is not updated until the next
        // reload.
        BrowserTab newTab = tabManager.createTab( (byte)0x01);
        tabManager.attachTab(newTab,false, true );
        tabManager.activateTabById( newTab.getId() );
        return newTab;
    }

    public List<MultiWindowInfo> getWindows()
    {
        return windows;
    }
    
    public Bitmap getBlurBitmap()
    {
        // Returns null once the bitmap has been recycled, so callers never receive a recycled
        // bitmap.
        if( blurBitmap!=null && !blurBitmap.isRecycled() )
            return blurBitmap;
        else
            return null;
    }
    
    public void clearListener() 
    {
        listener = null;
    }

    public void refreshBackground()
    {
        // Clearing the map forces a new canvas to be allocated before the blur is rebuilt from the
        // current tab.
        bitmapCache.clear();
        updateBlurThumbnail(tabManager.getCurrentTabId(), tabManager.getCurrentWindow());
    }
    
    public int getVisibleCount(){return visibleCount;}

    public void cancelEdit() {
        isEditing = false;
    }

    public void release()
    {
        // Emptying the list makes pending handler messages find no index. The soft-cached canvas
        // in bitmapCache is kept.
        windows.clear();
        clearListener();
        if( blurBitmap != null )
        {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        if( homeBitmap !=null )
        {
            homeBitmap.recycle();
            homeBitmap = null;
        }
    }

    public void closeWindow( MultiWindowInfo info )
    {        
        int tabId = info.tabId;
        // Activates the chosen tab by its id and leaves the list unchanged.
        tabManager.activateTabById(tabId);
    }

}
