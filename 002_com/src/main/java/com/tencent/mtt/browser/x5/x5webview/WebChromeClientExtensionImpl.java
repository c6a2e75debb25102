/*
 * Answers X5 core extension callbacks for one page container. Long-press hit tests reach a
 * context-menu handler, and favorite, password and not-responding prompts become dialogs whose
 * button clicks answer the core through JsResult, Message or Runnable. Fullscreen flash and video,
 * wake-lock, read-mode and metadata events are passed to the browser engine or the page. The page
 * is taken from the WebChromeClientImpl given to the constructor, so that client must already hold
 * it. The page's web view must also exist, because the long-click listener is installed on it
 * right away. The inner LongPressListener mostly delegates back to the same page.
 */
package com.tencent.mtt.browser.x5.x5webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.android.browserirob.R;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.CommonDialog.ButtonType;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.x5.core.X5WebCoreEngine;
import com.tencent.mtt.browser.x5.readmode.ReadModeManager;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.X5ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.HashMap;

public class WebChromeClientExtensionImpl extends
        X5ProxyWebChromeClientExtension
{
    /**
     * Kept so password dialogs can hand their answer back through its forward methods.
     */
    WebChromeClientImpl chrome = null;

    X5PageContainer webPage = null;

    /**
     * The same handler serves the web view's long clicks and the hit-test callbacks below, so
     * cancelLongPress dismisses whichever menu it opened.
     */
    LongPressListener longPressHandler = null;

    public WebChromeClientExtensionImpl( WebChromeClientImpl chrome )
    {
        super( X5WebCoreEngine.getInstance().getWizard() );
        this.chrome = chrome;
        webPage = this.chrome.webPage;
        longPressHandler = new LongPressListener();
        webPage.getWebView().getView().setOnLongClickListener(
                longPressHandler );
    }

    public void cancelLongPress()
    {
        longPressHandler.dismissMenu();
    }

    /**
     * Holding one token object lets releaseWakeLock remove exactly the entry that acquireWakeLock
     * added to the engine.
     */
    private Object wakeLockToken = new Object();

    @Override
    public void acquireWakeLock()
    {
        BrowserEngine.getInstance().addToMenu( wakeLockToken );
    }

    @Override
    public void addFlashView( View video, ViewGroup.LayoutParams layoutParams )
    {
        BrowserEngine.getInstance().addContentView( video, layoutParams );
    }

    @Override
    public void exitFullScreenFlash()
    {
        // Undoes requestFullScreenFlash: window flag 1 is removed and restoreFullscreen gets the
        // same (4, 2) arguments that applyFullscreen received.
        BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag( null, 1 );
        BrowserEngine.getInstance().getSettingManager().restoreFullscreen( null, 4, 2 );
    }

    @Override
    public Context getApplicationContex()
    {
        return BrowserEngine.getInstance().getContext();
    }

    @Override
    public void h5videoExitFullScreen( String title )
    {
        if ( null != webPage && null != webPage.getWebView() )
        {
            // Turns back on the scroll bars that h5videoRequestFullScreen turned off. It does
            // nothing when the page or its web view is absent.
            webPage.getWebView().setVerticalScrollBarEnabled( true );
            webPage.getWebView().setHorizontalScrollBarEnabled( true );
        }
    }

    @Override
    public void h5videoRequestFullScreen( String title )
    {
        if ( null != webPage && null != webPage.getWebView() )
        {
            webPage.getWebView().setVerticalScrollBarEnabled( false );
            webPage.getWebView().setHorizontalScrollBarEnabled( false );
            // The page menu is hidden as well as the scroll bars while the video is full screen.
            webPage.hideMenu();
        }
    }

    /**
     * Shows the url in an editable box and the title as text. Returning true tells the core the
     * request is handled, and resultMsg is answered later by the dialog.
     */
    @Override
    public boolean onAddFavorite( IX5WebViewExtension view, final String title,
            String url, final JsResult resultMsg )
    {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(ResourceHelper.getStringById( R.string.x5_add_favorite ));
        builder.setButton1(ResourceHelper.getStringById( R.string.aja ),
                ButtonType.GREEN);
        builder.setButton2(ResourceHelper.getStringById( R.string.be ),
                ButtonType.DEFAULT);

        final CommonDialog dialog = builder.build();
        final SearchInputView input = dialog.createInputBox( url );
        dialog.addCenteredText( title, false );
        // Any dismissal that is not preceded by a confirm cancels the JS result.
        dialog.setOnDismissListener( new DialogInterface.OnDismissListener()
        {

            @Override
            public void onDismiss( DialogInterface dialogInterface )
            {
                resultMsg.cancel();
            }
        } );
        dialog.setClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                switch ( v.getId() )
                {
                // View id 100 confirms the result and stores a bookmark from the box's current
                // text, which the user may have edited, plus the original title.
                case 100:

                    resultMsg.confirm();
                    // This listener is cleared before dismiss() so the dismissal does not cancel a
                    // result that was just confirmed.
                    dialog.setOnDismissListener( null );
                    BrowserEngine
                            .getInstance()
                            .getBookmarkEngine()
                            .addBookmark( 
                                    input.getInputText(), title, 819087957, true );
                    dialog.dismiss();
                    break;
                case 101:
                    resultMsg.cancel();
                    dialog.dismiss();
                    break;
                default:
                    break;
                }

            }
        } );
        // With cancel disabled, only a button click closes the dialog.
        dialog.setCancelable( false );
        dialog.show();
        return true;
    }

    @Override
    public void onAllMetaDataFinished( IX5WebViewExtension view,
            HashMap<String,String> metaData )
    {
        webPage.onMetaDataReceived( metaData );
    }

    @Override
    public void onBackforwardFinished( int step )
    {
        // A back/forward step served from history loads nothing more, so the bar goes away.
        webPage.hideProgress(null);
    }

    @Override
    public void onHitTestResultFinished( IX5WebViewExtension extension,
            IX5WebViewBase.HitTestResult hitTest )
    {
        // type 9 marks an editable text field
        if ( hitTest.getType() == 9 )
        {
            extension.setTextFieldInLongPressStatus( true );
        }
        // The menu is anchored to the current web view's view. This line expects a web view to be
        // present when the hit test arrives.
        longPressHandler.showContextMenu( 
                webPage.getWebViewOrNull().getView(), hitTest );

    }
    
    @Override
    public void onHitTestResultForPluginFinished( IX5WebViewExtension extension,
            IX5WebViewBase.HitTestResult hitTest, Bundle extra )
    {
        // The plugin variant hands the extra bundle to the handler so it can restore its menu
        // instead of opening a new one.
        longPressHandler.restoreMenu( webPage.getWebViewOrNull(), hitTest, extra );
    }

    /**
     * True while the not-responding dialog is on screen, so repeated callbacks don't stack
     * dialogs.
     */
    boolean pageNotRespondingShowing = false;

    @Override
    public boolean onPageNotResponding( final Runnable r )
    {
        // The dialog is built in a runnable posted to the engine handler, and true is returned
        // before it exists.
        BrowserEngine.getInstance().getHandler().post( new Runnable()
        {
            @Override
            public void run()
            {
                // A request that arrives while the dialog is showing is dropped, and its runnable
                // is never run.
                if ( !pageNotRespondingShowing )
                {
                    DialogBuilder builder = new DialogBuilder();
                    builder.setButton1(ResourceHelper.getStringById( R.string.ale ),
                            ButtonType.RED);
                    builder.setButton2(ResourceHelper.getStringById( R.string.alf ),
                            ButtonType.DEFAULT);

                    final CommonDialog dlg = builder.build();
                    dlg.addDefaultText(ResourceHelper.getStringById( R.string.ald ));
                    dlg.setOnDismissListener( new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss( DialogInterface dialogInterface )
                        {
                            // Any dismissal clears the flag, including the dismiss() calls in the
                            // click handler.
                            pageNotRespondingShowing = false;
                        }
                    } );
                    dlg.setClickListener( new View.OnClickListener()
                    {
                        @Override
                        public void onClick( View v )
                        {
                            switch ( v.getId() )
                            {
                            // View id 100 raises the exit flag first and then asks the engine to
                            // exit the app.
                            case 100:
                                ShutManager.exitRequested = true;
                                BrowserEngine.getInstance().exitApp();
                                dlg.dismiss();
                                pageNotRespondingShowing = false;
                                break;
                            case 101:
                                // View id 101 runs the core's runnable before closing the dialog.
                                r.run();
                                dlg.dismiss();
                                pageNotRespondingShowing = false;
                                break;
                            default:
                                break;
                            }
                        }
                    } );
                    dlg.show();
                    // The flag is set only after show(), so it is raised once the dialog is on
                    // screen.
                    pageNotRespondingShowing = true;
                }
            }
        } );
        return true;
    }

    @Override
    public void onPrepareX5ReadPageDataFinished( IX5WebViewExtension view,
            HashMap<String,String> pageData )
    {
        ReadModeManager.getInstance().reportPage( webPage.getWebViewOrNull(),
                pageData );
    }

    @Override
    public void onPromptNotScalable( IX5WebViewExtension view )
    {
        ToastHelper.showBottomToast(
                "当前页面不支持缩放", 1 );
    }

    @Override
    public void onPromptScaleSaved( IX5WebViewExtension view )
    {
        ToastHelper.showBottomToast(
                "已记住当页比例，双击屏幕可复原", 1);
    }

    /**
     * Returns false only when resend is null, leaving the prompt to the core. With no current
     * activity it returns true but shows nothing and forwards nothing.
     */
    @Override
    public boolean onSavePassword( final String domain,
            final String username, final String password, final boolean isReplace,
            final Message resend )
    {
        if ( resend == null )
        {
            return false;
        }
        Activity mActivity = FunctionWindowManager.getInstance().getCurrentActivity();
        if ( mActivity != null )
        {
            final CommonDialog dlg = new CommonDialog( mActivity, null,
                    ResourceHelper.getStringById( R.string.x5_save_password_remember ),
                    ResourceHelper
                            .getStringById( R.string.x5_save_password_notnow ) )
            {
                @Override
                public void onWindowFocusChanged( boolean hasFocus )
                {
                    super.onWindowFocusChanged( hasFocus );
                    // Losing window focus answers as a replace, using a copy of resend made by
                    // Message.obtain, and closes the dialog.
                    if ( !hasFocus )
                    {
                        Message msg = Message.obtain( resend );
                        chrome.forwardReplacePassword( domain, username,
                                password, msg );
                        dismiss();
                    }
                }
            };
            dlg.setButtonSizes( ButtonType.GREEN, ButtonType.DEFAULT );
            // Only the message text depends on isReplace. The buttons are the same in both cases.
            if ( isReplace )
            {
                dlg.addDefaultText( ResourceHelper
                        .getStringById( R.string.x5_save_replace_password_message ) );
            }
            else
            {
                dlg.addDefaultText( ResourceHelper
                        .getStringById( R.string.x5_save_password_message ) );
            }
            dlg.setClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    switch ( v.getId() )
                    {
                    // View id 100 saves the credentials, password included.
                    case 100:
                        chrome.forwardSavePassword( domain, username, password,
                                resend );
                        dlg.dismiss();
                        break;
                    case 101:
                        // View id 101 replaces when isReplace is set, and otherwise saves with a
                        // null password.
                        if ( isReplace )
                        {
                            chrome.forwardReplacePassword( domain, username,
                                    password, resend );
                        }
                        else
                        {
                            chrome.forwardSavePassword( domain, username, null,
                                    resend );
                        }
                        dlg.dismiss();
                        break;
                    default:
                        break;
                    }
                }
            } );
            dlg.setCancelable( false );
            dlg.show();
        }
        return true;

    }

    @Override
    public void onX5ReadModeAvailableChecked( HashMap<String,String> pageData )
    {
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing
        // "available" key counts as not readable.
        boolean isReadable = Boolean.parseBoolean( pageData.get( "available" ) );
        String category = pageData.get( "category" );
        if ( isReadable )
        {
            // Reported only when the page is readable.
            StatManager3.getInstance().reportBehaviorOnce(
                    "N125" );
        }
        // The readability flag and category are passed to the page with false as the second
        // argument, whatever the result.
        webPage.updateVideoState( isReadable, false, category );
    }

    @Override
    public void releaseWakeLock()
    {
        BrowserEngine.getInstance().removeFromMenu( wakeLockToken );
    }

    @Override
    public void requestFullScreenFlash()
    {
        // Adds window flag 1 and applies fullscreen with (4, 2). exitFullScreenFlash reverses both
        // calls.
        BrowserEngine.getInstance().getSettingsLoader().addWindowFlag( null, 1 );
        BrowserEngine.getInstance().getSettingManager().applyFullscreen( null, 4, 2 );
    }

    /**
     * A context-menu handler whose queries and actions read from or act on the page container of
     * the enclosing instance.
     */
    private class LongPressListener extends WebContextMenuHandler
    {

        LongPressListener()
        {
            // The local plugin service implementation is set on the factory before this handler is
            // bound to it.
            BrowserEngine.getInstance().getPluginFactory().setLocalPluginServiceImpl( PluginService.getInstance() );
            BrowserEngine.getInstance().getPluginFactory().bindPluginService( this );
        }
        
        @Override
        public void onHitTest( IX5WebViewBase.HitTestResult result )
        {
            webPage.showHitTestMenu( result );
        }

        public void pasteText( String data )
        {
            webPage.pasteText( (CharSequence) data );
        }

        public void setSelectMode( boolean inSelect )
        {
            webPage.enterSelectionMode( inSelect );
        }

        @Override
        public IX5WebView getWebView()
        {
            return webPage.getWebViewOrNull();
        }

        public void showSelectionDialog( boolean select )
        {
            webPage.showTextSelectionDialog( select );
        }

        @Override
        public IX5WebViewBase.HitTestResult getHitTestResult()
        {
            // Null when the page has no web view. The null-check here avoids calling
            // getHitTestResult on a missing view.
            return webPage.getWebViewOrNull() != null
                    ? webPage.getWebViewOrNull().getHitTestResult() : null;
        }

        @Override
        public DialogInterface.OnCancelListener getOnCancelListener()
        {
            return webPage.createCancelListener();
        }

        @Override
        public DialogInterface.OnDismissListener getOnDismissListener()
        {
            return webPage.createDismissListener();
        }

        public void removeSelection()
        {
            webPage.removeSelectionView();
        }

        @Override
        public ShareInfo createShareData()
        {
            return webPage.getShareBundle();
        }

        public void registerClipboard()
        {
            webPage.registerClipboardListener();
        }

        public boolean isPasswordInput()
        {
            // Unlike getHitTestResult, this and doFingerSearch call the web view without a
            // null-check.
            return webPage.getWebViewOrNull().inputNodeIsPasswordType();
        }

        public void doFingerSearch()
        {
            webPage.getWebViewOrNull().doFingerSearchIfNeed();
        }

        @Override
        public Point getLastTouchPoint()
        {
            return webPage.getPressPoint();
        }

        @Override
        public byte getSourceType()
        {
            // Always reports source type 0.
            return 0;
        }

        @Override
        public void refreshState()
        {
            webPage.refreshSettings();
        }

        @Override
        public boolean isNightMode()
        {
            return BrowserEngine.getInstance().getSkinManager().isNightMode();
        }

        @Override
        public void reloadImagesIfNeeded()
        {
            webPage.onImageLoadConfigChanged();
        }

        @Override
        public void reload()
        {
            webPage.reload();
        }

        @Override
        public void setNightMode( boolean nightMode )
        {
            // The nightMode argument is not used. The page refreshes its skin, and isNightMode
            // reads the state from the skin manager.
            webPage.refreshSkin();
        }

        @Override
        public void setFullScreen( boolean fullscreen )
        {
        }

        @Override
        public void openUrl( String url )
        {
            // Menu-opened urls go through the page's menu action with byte 0.
            webPage.onMenuAction( url, (byte) 0 );
        }
    }
}
