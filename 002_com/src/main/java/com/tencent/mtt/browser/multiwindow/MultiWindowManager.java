/*
 * Drives the multi-window switcher through a lazily created singleton that decides once, at
 * construction, between a card container and a legacy panel, and leaves window data to the
 * ThumbnailCache singleton. show reloads the window list from the cache, pauses the current X5
 * page's timers and notifies WindowStateListeners, then posts a task that registers the chosen
 * view for key events and displays it. hide2 undoes this: it releases cache data, unregisters the
 * last key handler, resumes the timers, clears the showing flag and notifies the listeners.
 * Removing, creating and restoring windows are passed on to the cache and to the active view.
 */
package com.tencent.mtt.browser.multiwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.find.FindDialog;
import com.tencent.mtt.browser.multiwindow.item.MultiWindowContainer;
import com.tencent.mtt.browser.multiwindow.item.MultiWindowPanel;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowManager
{

	/**
	 * Assigned only by getInstance in this class, using the engine context, so the mode chosen in
	 * the constructor stays fixed for as long as this instance lives.
	 */
	static MultiWindowManager instance = null;
	
	/**
	 * Starts true. The constructor clears it on SDK 14 or lower, or when the page controller
	 * config lacks card-mode support. Later methods branch on it to pick cardView or legacyView,
	 * and only one of the two is created.
	 */
	public static boolean isCardModeEnabled = true;
	
	MultiWindowContainer cardView = null;
	MultiWindowPanel legacyView = null;
	ThumbnailCache thumbnailCache = null;

	/**
	 * Read only through getCurrentIndex. Nothing in this class uses it itself.
	 */
	int currentIndex = 0; 

	/**
	 * Static so ThumbnailCache tasks can test it through isShowing() without an instance. show
	 * sets it once a non-empty list is loaded, and hide2 clears it at its end.
	 */
	static boolean isShowing = false;
	
	private MultiWindowManager(Context context){
		
	    // The mode has to be settled before the cache is fetched because the flag is passed to it.
	    // ThumbnailCache.getInstance keeps the flag from its first call and ignores later ones.
	    if( DeviceUtils2.getSdkVersion() <= 14 || !BrowserEngine.getInstance().getPageController().getConfig().supportsCardMode )
	        isCardModeEnabled = false;
	    
	    thumbnailCache = ThumbnailCache.getInstance(isCardModeEnabled);
		
	    if( isCardModeEnabled )
	    {
	        cardView = new MultiWindowContainer( context );
	    }
	    else
	    {
	        legacyView = new MultiWindowPanel( context );
			// The panel gets a back reference to this manager. The card container is given none
			// here.
			legacyView.manager = this;
	    }
	    
	}
	
	public static MultiWindowManager getInstance(){
		if( instance == null )	
			instance = new MultiWindowManager( BrowserEngine.getInstance().getContext() );
		return instance;
	}
	
    public static boolean hasInstance(){
        return instance != null;
    }
    
	public static boolean isShowing()
	{
	    return isShowing;
	}
	
	
	public void setCurrentIndex(int index)
	{
	    this.currentIndex = index;
	}
	
	public void removeWindow( MultiWindowInfo info )
	{
	    // The cache closes the tab and returns how many entries remain. Removing the only window
	    // returns 0, and a fresh window is then created straight away.
	    int num = thumbnailCache.removeWindow(info);
	    if( num == 0 )
	        addNewWindow();
	}
	
	
	List<WindowStateListener> listeners = null;
	/**
	 * Ignores null and listeners already present (by equals), and creates the list on first use.
	 */
	public void addListener( WindowStateListener listener )
	{
	    if( listener == null )
	        return;
	    if( listeners == null )
	        listeners = new ArrayList();
	    if( !listeners.contains(listener))
	        listeners.add(listener);
	}

	public void show( boolean isEdit )
	{
	    // Guards against re-entry while the switcher is already up.
	    if( isShowing )
	        return;
	    
	    // Edit state lives on the cache. isEditing() reads it back, and hide2 clears it through
	    // cancelEdit.
	    thumbnailCache.isEditing = isEdit;
	    thumbnailCache.reloadWindows();
	    List<MultiWindowInfo> windows = getWindows();
	    // Tabs without a current page are skipped during the reload. If every tab lacks a page,
	    // nothing is shown and isShowing stays false.
	    if( windows.size() < 1)
	        return;
	    isShowing = true;
	    
		if( isCardModeEnabled )
			cardView.setSwitching(true);
		
        if( FindDialog.getInstance() !=null )
            FindDialog.getInstance().hide();
        
        // Pauses the current X5 web view's timers while the switcher covers the page; hide2
        // resumes them.
        if( EngineConfig.getInstance().isX5Enabled() )
        {
            BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
            if( tab !=null )
            {
                BrowserPage webView = tab.getCurrentPage();
                if( webView!=null && webView instanceof X5PageContainer)
                {
                    IX5WebView x5WebView = ((X5PageContainer) webView).getWebView();
                    if( x5WebView !=null )
                        x5WebView.pauseTimers();
                }
            }
        }
        
        setWindowVisible(true);
        
        // The Handler binds to the calling thread's looper. Posting to it defers key registration
        // and display to a later loop pass, after the visibility callbacks have run.
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {            
                //dismissSecurityDialog
                AddressBarController.getInstance().dismissSecurityDialog();
            
                if( isCardModeEnabled )
                {
                    BrowserEngine.getInstance().getKeyEventHelper().register( cardView ); 
                    cardView.show();
                }
                else
                {
                    BrowserEngine.getInstance().getKeyEventHelper().register( legacyView );
                    legacyView.showPanel();
                }
            }
        });
        
	}
	
	
	public void restoreWindow( MultiWindowInfo info )
	{
	    thumbnailCache.closeWindow(info);
	}
	
	private void setWindowVisible(boolean bVisibl)
	{
	    // Updates the current activity's system bar flags, then notifies listeners in the order
	    // they were added.
	    Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
	    
        if(bVisibl)
            FunctionWindowManager.enableSystemBarFlag(activity);	    
        else
            FunctionWindowManager.refreshSystemBar(activity);	        

        if( listeners !=null )
        {
            for( WindowStateListener l : listeners)
            {
                if( bVisibl )
                    l.onWindowShown();
                else
                    l.onWindowHidden();
            }
        }
	    
	}
	
	public void removeListener( WindowStateListener listener )
	{
	    if( listeners !=null && listeners.contains(listener))
	        listeners.remove(listener);
	}
        
    public boolean hasWindowAt(int index)
    {
        return thumbnailCache.isCurrentIndex(index);
    }
 
	public void hide2()
	{		
		// Reports a behavior stat, and in card mode notifies the setting manager, before the cache
		// releases its list and bitmaps and editing ends.
		StatManager3.getInstance().reportBehaviorOnce("N215");
	    if( isCardModeEnabled )
	        BrowserEngine.getInstance().getSettingManager().notifyChanged(null, 5, 2);
	    	        
	    if( thumbnailCache != null )
	    {
	        thumbnailCache.release();
	        thumbnailCache.cancelEdit();
	    }    

	    // Exceptions from view or engine calls are swallowed here, so the flag reset and listener
	    // callbacks below still run.
	    try{
	        if( isCardModeEnabled )
            {
	            if( cardView !=null)
                    cardView.setSwitching(false);
	            // Unregisters the last key handler registered, which is the view that show
	            // registered for its mode.
	            BrowserEngine.getInstance().getKeyEventHelper().unregisterLast(); 
            }
            else
                BrowserEngine.getInstance().getKeyEventHelper().unregisterLast();
	        if( EngineConfig.getInstance().isX5Enabled() )
            {
                BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
                if( tab !=null )
                {
                    BrowserPage webView = tab.getCurrentPage();
                    if( webView!=null && webView instanceof X5PageContainer)
                    {
                        ((X5PageContainer) webView).getWebView().resumeTimers();
                    }
                }
            }	        
	    } catch( Exception e ){}
	    isShowing = false;
	    setWindowVisible(false);
	}
	
	/**
	 * Reflects the card container's switching flag, which show sets and hide2 clears. Always false
	 * in legacy mode.
	 */
	public boolean isCardVisible()
	{
	    if( isCardModeEnabled && cardView !=null )
	        return cardView.isSwitching();
	    return false;
	}
	
	public MultiWindowContainer getCardView()
	{
		return (isCardModeEnabled ? cardView : null);
	}
	
	public int getCurrentIndex()
	{
	    return currentIndex;
	}
	
	public void release()
	{
	    if( cardView !=null )
	        cardView.reset();
        if( legacyView !=null )
            legacyView.refreshTabs();
	}
	
	/**
	 * The cache creates, attaches and activates a new tab. Card mode then opens it from the card
	 * view, and legacy mode closes the panel.
	 */
	public void addNewWindow()
	{
	    BrowserTab newTab = thumbnailCache.createWindow();
	    if( isCardModeEnabled )
	        cardView.openWindowFromView(newTab);
	    else
	        legacyView.dismissPanel();
	}
	
	public void openBlankWindow()
	{	    
        // Card mode opens the window for the current tab id. Legacy mode passes a null tab to
        // onTabTapped.
        if( isCardModeEnabled )
            cardView.openWindow(BrowserEngine.getInstance().getTabManager().getCurrentTabId());
        else
            legacyView.onTabTapped( null );
	}
	
    public List<MultiWindowInfo> getWindows()
    {
        return thumbnailCache.getWindows();
    }

    public Drawable getBackground()
    {
        // Prefers the cache's blurred background and wraps it in a new drawable on each call.
        // getBlurBitmap returns null when no blur exists or it was recycled, and the theme
        // drawable is used then.
        if( thumbnailCache.getBlurBitmap() != null )
        {
            return new BitmapDrawable( BrowserEngine.getInstance().getContext().getResources(), 
                                       thumbnailCache.getBlurBitmap() );
        }
        else
            return BrowserEngine.getInstance().getContext().getResources().getDrawable( R.drawable.theme_muti_window_bg );
    }
    
	public int getWindowCount()
	{
		// reloadWindows sets this field to the current tab's index, not to the size of the list.
		return thumbnailCache.windowCount;
	}
	
	public boolean isEditing()
	{
	    return thumbnailCache.isEditing;
	}
	
	public void clearCache()
	{
	    // Drops the cached compositing canvas and rebuilds the blur from the current tab.
	    thumbnailCache.refreshBackground();
	}
	
	public int getVisibleCount()
	{
	    // Computed by reloadWindows from the screen height. It stays 5 until the first reload.
	    return thumbnailCache.getVisibleCount();
	}
	

}
