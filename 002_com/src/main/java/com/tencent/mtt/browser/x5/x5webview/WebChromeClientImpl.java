/*
 * Receives X5 core chrome callbacks for one page container. Window, dialog, geolocation, progress
 * and title events go to the page, its tab, shared helpers and engine storage. Fullscreen video is
 * shown by laying a black, touch-absorbing container over the main activity's decor view. The
 * view, its callback and the prior orientation are tracked until onHideCustomView takes it down.
 * The password save and replace answers chosen in WebChromeClientExtensionImpl's dialog are
 * forwarded to the page through this class.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.webview.JsDialogs;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.GeolocationPromptHelper;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.toolbar2.FullscreenManager;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.proxy.X5ProxyWebChromeClient;

/**
 * Chrome client that routes window, JS dialog, geolocation, progress, title and fullscreen-video
 * callbacks to the owning X5PageContainer and its tab.
 */
public class WebChromeClientImpl extends X5ProxyWebChromeClient
{
    /**
     * Set by the constructor. WebChromeClientExtensionImpl reads it directly when it is built.
     */
    X5PageContainer webPage = null;

    public WebChromeClientImpl( X5PageContainer page )
    {
        super( X5WebCoreEngine.getInstance().getWizard() );
        webPage = page;
    }

    /**
     * A replace answer becomes the page's resume message, while forwardSavePassword below becomes
     * its remember message.
     */
    public void forwardReplacePassword( String domain, String username,
            String password, Message resend )
    {
        webPage.sendResumeMessage( domain, username, password, resend );
    }

    private boolean customViewShowing = false;

    public boolean isCustomViewShowing()
    {
        return customViewShowing;
    }

    public void forwardSavePassword( String domain, String username,
            String password, Message resend )
    {
        webPage.sendRememberMessage( domain, username, password, resend );
    }

    @Override
    public void onCloseWindow( IX5WebViewBase view )
    {
        // A window-close request from the page closes the whole tab, looked up by the owning tab's
        // id.
        BrowserEngine.getInstance().getTabManager().closeTabById(
                webPage.owningTab.getTabId());
    }

    @Override
    public boolean onCreateWindow( final IX5WebViewBase view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        // resultMsg is handed to the tab, and false is still returned to the core.
        webPage.owningTab.openNewWindow(webPage, isDialog, isUserGesture, resultMsg);
        return false;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt( String origin, GeolocationPermissionsCallback callback )
    {
        // The prompt is shown on the main activity, with the core callback wrapped for the helper.
        GeolocationPromptHelper.showPrompt( FunctionWindowManager.getInstance().getMainActivity(), 
                origin, new GeolocationPromptHelper.CallbackWrapper( callback ) );
    }

    @Override
    @TargetApi(7)
    public void onGeolocationStartUpdating( ValueCallback<Location> locationCallback, ValueCallback<Bundle> errorCallback )
    {
        BrowserEngine.getInstance().getDataStorage().startLocating( locationCallback, errorCallback );
    }

    @Override
    public void onGeolocationStopUpdating()
    {
        // Stopping location updates resets the engine's data storage instead of just detaching
        // callbacks.
        BrowserEngine.getInstance().getDataStorage().reset();
    }

    /**
     * Non-null exactly while a custom view is shown. Both show methods check it to refuse a second
     * view.
     */
    private View customView;

    protected FrameLayout customViewContainer;

    private IX5WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Saved by either show method and restored by onHideCustomView.
     */
    private int originalOrientation;

    @Override
    public void onHideCustomView()
    {
        // Without a shown view or a main activity this returns at once, and every field keeps its
        // value.
        if ( customView == null || 
                FunctionWindowManager.getInstance().getMainActivity() == null )    
        {
            return;
        }
        
        // Removes window flag 1, which the show methods added.
        FullscreenManager.getInstance().removeWindowFlag( null, 1 );

        FrameLayout decor = (FrameLayout) FunctionWindowManager.getInstance().getMainActivity().getWindow()
                .getDecorView();
        decor.removeView( customViewContainer );
        // The fields are cleared before the callback runs, so a show request made from inside
        // onCustomViewHidden would be accepted.
        customViewContainer = null;
        customView = null;
        if ( customViewCallback != null )
            customViewCallback.onCustomViewHidden();
        customViewCallback = null;

        FunctionWindowManager.getInstance().getMainActivity().setRequestedOrientation( originalOrientation );
    }

    @Override
    public boolean onJsAlert( IX5WebViewBase view, String url, String message,
            JsResult result )
    {
        return JsDialogs.showJsAlert( webPage.getContext(), url, message, result );
    }

    @Override
    public boolean onJsConfirm( IX5WebViewBase view, String url,
            String message, JsResult result )
    {
        return JsDialogs.showJsConfirm( webPage.getContext(), url, message, result );
    }

    @Override
    public boolean onJsPrompt( IX5WebViewBase view, String url, String message,
            String defaultValue, JsPromptResult result )
    {
        return JsDialogs.handleJsPrompt( webPage.getContext(), webPage, url,
                message, defaultValue, result );
    }

    @Override
    public void onProgressChanged( IX5WebViewBase view, int progress )
    {
        // The page and tab get the new progress only when the web client wants loading status and
        // the page's progressVisible is false.
        if ( webPage.webClient.needNotifyLoadingStatus() )
        {
            if ( !webPage.progressVisible )
            {
                webPage.setProgress(progress, false);
                webPage.owningTab.onProgressChanged(webPage, progress);
            }
        }
    }

    @Override
    public void onReceivedTitle( IX5WebViewBase view, String title )
    {
        webPage.owningTab.onReceivedTitle( webPage, title );
        // The snapshot is saved after the tab has the title, so the recovery data includes it.
        AbnormalRecoveryManager.getInstance().savePage( webPage.owningTab );
    }

    /**
     * Shared by every show: the video fills its container and the container fills the decor view.
     */
    protected static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT );

    protected static final FrameLayout.LayoutParams centeredParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER );

    /**
     * Only one custom view at a time. A second request is turned down at once through its own
     * callback, and the current view stays. requestedOrientation is applied as the activity orientation and undone
     * in onHideCustomView.
     */
    @Override
    public void onShowCustomView( View viewinput, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback )
    {
        if ( customView != null )
        {
            callback.onCustomViewHidden();
        } else
        {
            originalOrientation = FunctionWindowManager.getInstance().getMainActivity().getRequestedOrientation();

            FrameLayout decor = (FrameLayout) FunctionWindowManager.getInstance().getMainActivity().getWindow()
                    .getDecorView();
            customViewContainer = new FullScreenContainer(
                    BrowserEngine.getInstance().getContext() );
            customViewContainer.addView( viewinput, fullScreenParams );
            decor.addView( customViewContainer, fullScreenParams );
            customView = viewinput;

            FullscreenManager.getInstance().addWindowFlag( null, 1 );

            customViewCallback = callback;

            FunctionWindowManager.getInstance().getMainActivity().setRequestedOrientation( requestedOrientation );
        }
    }

    @Override
    public void onShowCustomView( View viewinput, IX5WebChromeClient.CustomViewCallback callback )
    {
        // Same as the overload above, but the activity orientation is left as it is. The saved
        // value is still recorded, so hiding restores the same orientation.
        if ( customView != null )
        {
            callback.onCustomViewHidden();
        } else
        {
            originalOrientation = FunctionWindowManager.getInstance().getMainActivity().getRequestedOrientation();

            FrameLayout decor = (FrameLayout) FunctionWindowManager.getInstance().getMainActivity().getWindow()
                    .getDecorView();
            customViewContainer = new FullScreenContainer(
                    BrowserEngine.getInstance().getContext() );
            customViewContainer.addView( viewinput, fullScreenParams );
            decor.addView( customViewContainer, fullScreenParams );
            customView = viewinput;

            FullscreenManager.getInstance().addWindowFlag( null, 1 );

            customViewCallback = callback;
        }
    }

    /**
     * A black backdrop whose onTouchEvent returns true. Touches the video does not take are
     * consumed here and don't reach views beneath it in the decor.
     */
    static class FullScreenContainer extends FrameLayout
    {
        public FullScreenContainer( Context context )
        {
            super( context );
            setBackgroundColor( Color.BLACK );
        }

        @Override
        public boolean onTouchEvent( MotionEvent evt )
        {
            return true;
        }
    }

    @Override
    @TargetApi(7)
    public void openFileChooser( ValueCallback<Uri[]> uploadMsg, String acceptType, String capture, boolean multiple )
    {
        // The helper's first argument is passed as null. The accept type, capture and multiple
        // flags go through unchanged.
        FileChooserHelper.openFileChooser( null, uploadMsg, acceptType, capture, multiple );
    }

}
