/*
 * Manages a stack of reading-mode pages inside one PageContainer. loadUrl sorts an incoming
 * address by read type, turns it into a Bundle and a ReadInstance, and pushes a portal, app or
 * article page; for restore addresses it then opens the saved article on top through
 * openSummaryForward. Articles opened from inside the reader are either flipped in directly or
 * added hidden and revealed when a DelayedDialog reports ready. Going back either flips to the
 * previous view or plays a ContentDialog transition, and that dialog's dismissal pops the top page
 * through the handler. Most BrowserPage queries are answered by the current page's host page from
 * getHostPage.
 */
package com.tencent.mtt.external.news.article;

import MTT.ReadOpInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.account.fastlink.AccountInfo2;
import com.tencent.mtt.base.account.fastlink.SnapshotManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.PageFlipView;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.addressbar.SlidingBarLayout;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.push.tips.PushItem;
import com.tencent.mtt.browser.push.tips.PushManager;
import com.tencent.mtt.browser.push.tips.PushMessage2;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.x5.x5webview.SelectionView;
import com.tencent.mtt.external.read.ReadCallback2;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadManager;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollDispatch;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.Date;
import java.util.HashMap;

/**
 * 阅读模式阅读器
 * 
 */
public class ReadContainer extends PageContainer implements PageFlipView.FlipOutListener, ReadCallback2 , ScrollDispatch.Scrollable {
    
    /**
     * Callback reached through notifyListener; showTransition passes false once its dialog is on
     * screen.
     */
    public static interface StateListener {
        
        public void onStateChanged(boolean enabled);
    }
    
    /**
     * Set by setListener and cleared by clearListener; while null, notifyListener does nothing.
     */
    private StateListener       listener;
    
    /**
     * Kept so that removePreDrawListener can unregister the same instance that showTransition
     * added.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * summary_type value that opens the picture viewer at news_pic_viewer_index; 0 opens a
     * ReadNewsPage and 1 opens a ReadPicContentFrameView.
     */
    private final byte          summaryType = 2;
    private final byte          pictureType = 3;
    /**
     * Filled by loadFromBundle; getUrl falls back to it when there is no host page, and
     * isFirstRead takes its cid from it.
     */
    private String              url         = "";
    public String               title       = "";
    private int                 appId       = 0;
    /**
     * Wall-clock milliseconds stamped when timing starts; 0 means no start is recorded, so
     * recordStayTime(true) then reports nothing.
     */
    private long                lastPauseTime = 0L;
    /**
     * Set once the reveal step of the current transition has run; showSummaryDialog and
     * showTransition reset it for each new transition.
     */
    boolean pageLoaded = false;
    /**
     * Set once a transition dialog has swapped the views; the posted pre-draw runnable acts only
     * while this is true and pageLoaded is false.
     */
    boolean waitingForShow = false;
    
    /**
     * Non-null from showTransition until handler message 2 pops the page and clears it.
     */
    ContentDialog transitionDialog = null;

    /**
     * Cleared while openSummaryPage moves forward and set again at the end of every back call.
     */
    public boolean isBackNav = true;
    
    //是否在进入、退出阅读模式过程中
    public boolean isTransitioning = false;

    
    /**
     * Read from the landscape state once, in the constructor; can(11) answers with its negation.
     */
    public boolean selectModeAvailable = true;

    // Whether the portal may show its swipe guide here; the setting decides whether it is still due.
    public boolean guideEnabled = true;

    // Set once an article page of this container has been left.
    public boolean deactivated = false;
    
    /**
     * Bit field written by setFlag. Bit 0 (value 1) hides the app page title, marks news pages
     * inside_tabapp, allows scrolling both ways and lets onPageStarted reach the superclass. For
     * example, setFlag(0, true) on 0 gives 1.
     */
    int flags = 0;

    public ReadContainer(Context context) 
    {
        super(context, true);
        
        // Captured once, so a later rotation does not update it.
        selectModeAvailable = BrowserEngine.getInstance().isLandscape();
        
        setBackgroundColor(ResourceHelper.getColor(R.color.read_list_bkg));
        
        // Starts the stay-time clock; deactive later reports the elapsed time.
        recordStayTime(false);

        // Cached for appId, which is still 0 here; onImageLoadConfigChanged compares the live
        // setting against this copy.
        imageLoadEnabled = ReadManager.isSyncEnabled(appId);
        
        BrowserEngine.getInstance().scheduleDelayedCheck();
        
        // Queues the message when the push item for this id is missing or its alert is off.
        // Setting the static ReadManager.debugEnabled before queueing keeps later containers from
        // queueing it again while that flag stays true.
        PushItem item = PushManager.getInstance().getPushItem(13872);
        if ((item == null || (item != null && !item.isOnOffAlert())) && !ReadManager.debugEnabled) {
            ReadManager.debugEnabled = true;
            PushMessage2 msg = new PushMessage2();
            
            msg.status = "0";
            msg.action = "mtt.authorize";
            msg.url = "qb://ext/read";
            
            BrowserEngine.getInstance().getPushData().addMessage(msg);
        }
        
    }
    
    /**
     * Created during construction, so it runs on the Looper of the constructing thread. Message 2
     * pops the top page and drops the transition dialog; message 3, sent by syncTitleBar, asks a
     * picture frame page to create its reader. Other codes are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                popPage();
                transitionDialog = null;
                break;
            case 3:
                // Only picture frame pages react; any other page in msg.obj is skipped.
                if(msg.obj instanceof ReadPicContentFrameView){
                    ((ReadPicContentFrameView)msg.obj).createReader();
                }
                break;

            default:
                break;
            }
        }
    };
    
    /**
     * Covers a page that was added hidden with a DelayedDialog showing img (a black view for
     * picture types) and reveals the page through onPageShown when the dialog reports ready. With
     * no current activity it returns at once, so the page stays added but hidden. The dialog is
     * handed to the instance, so instance.dismissIfReady can close it later.
     */
    private void showSummaryDialog(final PageView page, int type, View img, final ReadInstance instance) {
        
        if (FunctionWindowManager.getInstance().getCurrentActivity() == null)
            return;
        
        // Reset so that the guard in onPageShown lets this page be revealed.
        waitingForShow = false;
        pageLoaded = false;
        DelayedDialog dialog = new DelayedDialog(FunctionWindowManager.getInstance().getCurrentActivity(), true, true,
                instance);
        dialog.setWindowAnimation(com.android.browserirob.R.style.b3);
        dialog.setContentWithFooter(img);
        dialog.setListener(new DelayedDialog.Listener() {

            @Override
            public void onReady() {
                onPageShown(page, instance);
            }
        });
        dialog.show();
        instance.setDialog(dialog);
    }
    
    private String restoreUrl = "";
    
    /**
     * Plays the back transition. A snapshot of the from page fills a ContentDialog. Once the
     * dialog shows, the views are swapped and waitingForShow is set, and the next pre-draw pass
     * schedules the dismissal. Dismissal posts message 2, which pops the top page. With no current
     * activity nothing happens, so no page is popped.
     */
    private void showTransition(final ReadPortalSource from, final ReadPortalSource to)
    {
        if (FunctionWindowManager.getInstance().getCurrentActivity() == null)
            return;

        pageLoaded = false;
        waitingForShow = false;

        boolean isPicture = false;
        boolean hasPreview = false;
        
        // hasPreview can only be true for a picture frame, which also sets isPicture, so the
        // animation choice below depends on isPicture alone.
        if (from instanceof ReadPicContentFrameView) {
            hasPreview = ((ReadPicContentFrameView) from).mUsePager;
            isPicture = true;
        }
        
        transitionDialog = new ContentDialog(FunctionWindowManager.getInstance().getCurrentActivity(), isPicture, from.getTabSource());
        
        if (hasPreview || isPicture) {
            transitionDialog.setWindowAnimation(com.android.browserirob.R.style.b4);
        } else {
            transitionDialog.setWindowAnimation(com.android.browserirob.R.style.bn);
        }
        
        
        transitionDialog.setListener(new ContentDialog.Listener(){

            @Override
            public void onShown() {

                // Both sources are cast to View here; callers pass PageViews.
                final View fromView = (View) from;
                final View toView = (View) to;
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                
                // Opens the gate for the posted pre-draw runnable; a redraw is forced so that
                // runnable gets a chance to run.
                waitingForShow = true;
                forceLayout();
                invalidate();

                BrowserEngine.getInstance().getSettingsLoader().notifySettingChanged(null, 32);

                notifyListener(false);
            }

            @Override
            public void onDismissed() {
                // Goes through the handler so the pop runs later from the message queue, not
                // inside the dismiss callback.
                handler.sendEmptyMessage(2);
            }});
        
        QBImageView2 img = new QBImageView2(BrowserEngine.getInstance().getContext());
        Bitmap bmp = null;
        // An OutOfMemoryError while taking the snapshot is swallowed, and the dialog then shows an
        // empty image view.
        try{
            bmp = from.getSnapshot();
        }catch(OutOfMemoryError error){}
        
        if(bmp!=null)
            img.setImageBitmap(bmp);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        transitionDialog.setContentWithSpacer(img);
        transitionDialog.show();
        
        // Returning true lets every frame draw. The work is posted so it runs after the current
        // draw pass. Only the first pass after onShown (waitingForShow true, pageLoaded false)
        // schedules the dismissal and unregisters this listener.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener(){

            @Override
            public boolean onPreDraw() {

                post(new Runnable(){

                    @Override
                    public void run() {
                        if(waitingForShow && !pageLoaded){
                            if(transitionDialog!=null)
                                transitionDialog.scheduleDismiss();
                            pageLoaded = true;
                            waitingForShow = false;
                            removePreDrawListener();
                        }
                       
                    }});
                
                return true;
            }};
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }
    
    /**
     * Builds the app page that fills the container; with flag bit 0 set, no_title is added to the
     * caller's params before the page reads them.
     */
    private ReadSummaryView createAppPage(Bundle params, ReadInstance instance) {

        if ((flags & 1) != 0) {
            params.putBoolean("no_title", true);
        }
        ReadSummaryView appPage = new ReadSummaryView(params, instance, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        appPage.isForceNotFullscreen();
        return appPage;
    }
    
    private String channel = "";

    private boolean imageLoadEnabled = false;
    
    /**
     * Returns null for an empty address or when parsing its parameters throws. Title and appid
     * come from the light app entry found for the address, else "" and -1. The -1 later makes
     * loadFromBundle read both values from the URL itself.
     */
    private Bundle buildPageBundle(String inputUrl) {

        if (TextUtils.isEmpty(inputUrl))
            return null;
        
        String realUrl = inputUrl;
        // When both markers are present, extractTitle gives the address used for the lookup and
        // the parameter parsing, while inputUrl is still what goes into the bundle.
        if (inputUrl != null && inputUrl.contains("&mttappid=") && inputUrl.contains("&mtttitle=")){
            realUrl = ReadManager.extractTitle(inputUrl);
        }

        String targetTitle = "";
        int targetAppId = -1;
        AccountInfo2 info = BrowserEngine.getInstance().getLightAppManager().getAppInfoByUrl(realUrl);
        if (info != null) {
            targetTitle = info.title;
            targetAppId = info.appId;
        }
        
        try {
            HashMap<String, String> params = UrlUtils.getUrlParam(realUrl);
            if (realUrl.contains("mttChannel")) {
                inputUrl = inputUrl.substring(0, inputUrl.indexOf("mttChannel") - 1);
                if (params != null && params.size() > 0)
                    channel = params.get("mttChannel");
            }else if (realUrl.contains("b_f")){
                if (params != null && params.size() > 0)
                    channel = params.get("b_f");
            }
        } catch (Exception e) {
            return null;
        } 
        
        Bundle bundle = new Bundle();
        bundle.putString("url", inputUrl);
        bundle.putString("title", targetTitle);
        bundle.putInt("appid", targetAppId);
        bundle.putString("b_f", channel);

        return bundle;
    }

    /**
     * True only when the pushhint parameter equals "1", ignoring case.
     */
    private boolean hasPushHint(final String url) {

        String hint = UrlUtils.getDataFromQbUrl(url, "pushhint");
        return (!TextUtils.isEmpty(hint) && hint.equalsIgnoreCase("1"));
    }
    
    /**
     * Accepts anything Long.parseLong accepts, such as "42" or "-5". Null, "" and "12a" all throw
     * and give false.
     */
    private boolean isNumeric(String str){
        try {
            Long.parseLong(str);
            return true;
        }catch (Exception e){
        }
        return false;
    }
    
    /**
     * Overwrites url, title and appid in the caller's bundle with this container's fields, so
     * loadFromBundle must run first. The channel is added under outter_stat_channel.
     */
    public ReadInstance createPageParams(Bundle bundle){
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putInt("appid", appId);
        bundle.putString("outter_stat_channel", channel);

        ReadInstance instance = new ReadInstance(bundle, appId, this);
        return instance;
    }
    
    /**
     * Sets or clears one bit of flags, for example setFlag(0, false) on 3 gives 2.
     */
    public void setFlag(int index, boolean isSet){
        if (isSet) {
            flags |= 1 << index;
        } else {
            flags &= ~(1 << index);
        }
    }

    /**
     * Opens an article from inside the reader. It acts only when the current page is a
     * ReadSummaryView or a PortalPage, or the type is summaryType. Type 0 is pushed and flipped to
     * at once. Types 1 and summaryType are added hidden and disabled and revealed through
     * showSummaryDialog. Any other type adds nothing, and then notifyPageChanged is not called
     * either.
     */
    public void openSummaryPage(Bundle params, final ReadInstance instance) {

        isBackNav = false;

        PageView p = null;
        View cover = null;
        // getInt gives 0 when the key is missing, so a bundle without summary_type opens a news
        // page.
        int type = params.getInt("summary_type");
        PageView cur = getCurrentPage();
        if ((cur instanceof ReadSummaryView || type == summaryType || cur instanceof PortalPage)) {
            if (type == 0) {
                // Records a restore address for this article so loadUrl can reopen it later
                // through content_restore.
                appendRestoreParams(params.getString("summary_id"), instance, type);
                if ((flags & 1) != 0) {
                    params.putBoolean("inside_tabapp", true);
                }
                p = new ReadNewsPage(params, instance, false, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else if (type == 1) {
                appendRestoreParams(params.getString("summary_id"), instance, type);
                p = new ReadPicContentFrameView(params, instance,
                        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                cover = new ImageView(BrowserEngine.getInstance().getContext());
                cover.setBackgroundColor(Color.BLACK);
                
            } else if (type == summaryType && !(cur instanceof ReadPicContentFrameView)) {

                int index = params.getInt("news_pic_viewer_index");
                p = new ReadPicContentFrameView(params, instance, true, index, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                cover = new ImageView(BrowserEngine.getInstance().getContext());
                cover.setBackgroundColor(Color.BLACK);
            }

            if (p != null) {
                if (type == 0) {
                    addPage(p);
                    forward();
                } else {
                    p.setVisibility(View.GONE);
                    // A disabled page makes back choose the dialog transition instead of a plain
                    // flip to the previous view.
                    p.enabled = false;
                    addPage(p);
                    showSummaryDialog(p,type, cover, instance);
                }
                notifyPageChanged();
            }
        }
    }

    /**
     * Runs when the summary dialog is ready. Because waitingForShow is set just before the check,
     * the branch runs whenever pageLoaded is false, which is once after showSummaryDialog's reset.
     * It shows the page, flips to it, marks the instance's dialog as pending and shown, and lets
     * the instance dismiss it.
     */
    void onPageShown(PageView page, final ReadInstance instance) {

        // Queues message 3, so a picture frame page creates its reader on the next handler turn.
        syncTitleBar(page);
        waitingForShow = true;
        if(waitingForShow&&!pageLoaded){
            pageLoaded = true;
            waitingForShow = false;
            if(page instanceof View){
                ((View)page).setVisibility(View.VISIBLE);
                forward();
            }
            postInvalidate();
            instance.dialogPending = true;
            instance.dialogShown = true;
            instance.dismissIfReady();
            isTransitioning = false;
        }
    }
    
    /** The article has loaded its content: the host page's title and address are now its own. */
    public void notifyReady(SummaryReaderView page) {
        notifyPageChanged();
    }

    /** The dialog covering a newly opened page is gone, so that page is what shows now. */
    public void onDialogDismissed() {
        notifyPageChanged();
    }

    /**
     * webViewClient is inherited; when it is null no one hears of the page change.
     */
    public void notifyPageChanged() {

        if (webViewClient != null)
            webViewClient.onPageOpened(this);
    }
    
    public void updateMenu(BrowserPage preView){
        // Refreshes the menu only while it is on screen.
        if(BrowserMenu.isShowing())
            BrowserMenu.getInstance().updateStatus(preView);
    }

    public void setListener(StateListener listener) {

        this.listener = listener;
    }
    
    

    /**
     * Also asks the recovery manager to save the current tab, so the saved state carries the new
     * address.
     */
    public void setRestoreUrl(String url){
        restoreUrl = url;
        AbnormalRecoveryManager.getInstance().saveCurrentTab();
    }
    public void appendRestoreParams(String newsId,final ReadInstance instance,int type){
        String url = instance.getDisplayUrl();
        url = TextUtils.isEmpty(UrlUtils.getDataFromQbUrl(url, "type")) ? (url+"&type="+type):(url);
        url = url + "&content_restore="+newsId + "&isrestore=1";
        setRestoreUrl(url);
    }
    
    /**
     * With false it stamps the current time. With true it reports the seconds since the stamp as a
     * read op, working from hour, minute and second fields rather than from the raw millisecond
     * difference. Both branches of the true case clear the stamp.
     */
    @Override
    public void recordStayTime(boolean isStart){
        
        if(isStart){
            if(lastPauseTime!=0){
                Date date = new Date(lastPauseTime);
                
                int lastDay = date.getDate();
                int lastH = date.getHours();
                int lastMinute = date.getMinutes();
                int lastS = date.getSeconds();
                
                date = new Date(System.currentTimeMillis());
                int currentDay = date.getDate();
                int currentH = date.getHours();
                int currentMinute = date.getMinutes();
                int currentS = date.getSeconds();
                
                int h = 0;
                // A change of day of month counts the hours as if midnight was crossed once. For
                // example, 23:00:00 to 01:00:00 gives h = (24-23)+1 = 2 and an index of 7200.
                if(lastDay != currentDay){
                    h = (24-lastH) + currentH;
                }else{
                    h = currentH - lastH;
                }
                
                if(h>=0){
                    
                    lastPauseTime = 0;

                    ReadOpInfo opinfo = new ReadOpInfo();
                    opinfo.opType = 17;
                    
                    // Example on the same day: a pause at 10:59:50 and a resume at 11:00:10 give h
                    // = 1, so index = ((60+0-59)*60)+10-50 = 20 seconds.
                    int index = ((h*60 + currentMinute-lastMinute)*60 + currentS-lastS); 
                    StatManager3.getInstance().reportReadOpWithIndex(opinfo, index);
                }else{
                    lastPauseTime = 0;
                }
            }
        }else{
            lastPauseTime = System.currentTimeMillis();
        }
    }

    /**
     * Going back, it plays the transition from the current page to the previous one; both must
     * implement ReadPortalSource. Otherwise it pops the top page through handler message 2.
     */
    public void switchPage(boolean hasAnim, boolean isBack, String targetTab) {
        PageView dest = getLastPage();
        PageView cur = getCurrentPage();
        if (isBack) {
            showTransition((ReadPortalSource) cur, (ReadPortalSource) dest);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public boolean canFlipOut()
    {
        return false;
    }

    public void clearListener() {

        this.listener = null;
    }

    @Override
    public void active()
    {
        // Order matters here: the stay timer is restarted before reading mode applies its settings
        // and toolbar mode.
        super.active();
        recordStayTime(false);
        enterReadMode();
        
        setVisibility(View.VISIBLE);
        
        AddressBarController.getInstance().showAddressBarDelayed(false, true, 0, 6);
        
        // Picks up any change in the sync setting for the current appId that happened while the
        // container was inactive.
        onImageLoadConfigChanged();
        
        // hasInstance is checked first, so no player manager is asked for unless one already
        // exists.
        if (VideoPlayerManager.hasInstance()) {
            VideoPlayerManager.getInstance().exitFullScreenPlayers((byte) 0);
        }
        
    }

    @Override
    public SelectionView getSelectionView() {

        // Only a SummaryReaderView host page has a selection view; any other page gives null.
        BrowserPage page = getHostPage();
        if (page instanceof SummaryReaderView) {
            SelectionView sv = ((SummaryReaderView) page).getSelectionView();
            if(sv == null)
                return null;
            
            return sv;
        }
        return null;
    }

    /**
     * Scrolling is allowed in both directions only while flag bit 0 is set; direction is not used.
     */
    @Override
    public boolean canScrollForward(int direction) {

        return ((flags & 1) != 0);
    }

    @Override
    public boolean canScrollBackward(int direction) {

        return ((flags & 1) != 0);
    }
    
    /**
     * Flags 1, 2, 7 and 9 are answered by the current page (false with no page). 4 and 5 are
     * always true, 10 only on tablets, 11 only when select mode was unavailable at construction,
     * and anything else is false.
     */
    @Override
    public boolean can(int flag)
    {
        switch (flag) {
            case 1:
            case 2:
            case 7:
            case 9:
                return getCurrentPage() != null ? getCurrentPage().can(flag) : false;
            case 4:
            case 5:
                return true;
            case 10:
                return DeviceUtils2.isTablet() ? true : false;
            case 11:
                return !selectModeAvailable ? true : false;
        }
        return false;
    }

    @Override
    public void deactive() {

        // Stops the timer and reports the stay, then reverts the setting applied by enterReadMode
        // and puts the top bar and toolbar back.
        super.deactive();
        recordStayTime(true);
        
        BrowserEngine.getInstance().getSettingManager().revertSetting(null, 3, 1);
        HomeContentView home = BrowserEngine.getInstance().getTabManager().getTabContainer();
        home.resetTopBar();
        
        BrowserEngine.getInstance().getToolbar().setToolBarEnabled(true);
        BrowserEngine.getInstance().getToolbar().resetToolBar();
    }
    
    @Override
    public String getPageTitle() {

        BrowserPage page = getHostPage();
        return page != null ? page.getTitle() : "";
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);
 
    }
    
    @Override
    public String getSelectedText() {

        BrowserPage page = getHostPage();
        if (page instanceof SummaryReaderView) {
            return ((SummaryReaderView) page).getSelectedText();
        }
        return null;
    }

    /**
     * Resolves to the read info of the current page, which must implement ReadPortalSource; with
     * no current page it is null.
     */
    @Override
    public BrowserPage getHostPage() {

        ReadPortalSource source = getCurrentSummaryPage();
        if (source != null) {
            return source.getReadInfo();
        }
        return null;
    }

    @Override
    public IX5WebView getWebView() {

        BrowserPage page = getHostPage();
        if (page instanceof SummaryReaderView) {
            return ((SummaryReaderView) page).getCoreWebView();
        }
        return null;
    }

    @Override
    public String getPageUrl() {

        BrowserPage page = getHostPage();

        return page != null ? page.getUrl() : "";
    }
    
    @Override
    public String getRestoreUrl(){
        return restoreUrl;
    }

    /**
     * Falls back to the container's own title when there is no host page, unlike getPageTitle,
     * which gives "".
     */
    @Override
    public String getTitle() {

        BrowserPage page = getHostPage();
        return page != null ? page.getTitle() : title;
    }

    /**
     * Falls back to the loaded url field when there is no host page, unlike getPageUrl, which
     * gives "".
     */
    @Override
    public String getUrl() {

        BrowserPage page = getHostPage();
        return page != null ? page.getUrl() : url;
    }
    
    /**
     * True only when the read count for the cid in url is exactly 1; false when the url has no
     * cid.
     */
    public boolean isFirstRead() {
        String cid = ReadUrlHelper.getCidFromUrl(url);
        if(cid != null)
            return (ReadManager.getInstance().getReadCount(cid) == 1);
        return false;
    }
    
    public ReadPortalSource getCurrentSummaryPage(){
        PageView cur = getCurrentPage();
        if (cur != null)
            return (ReadPortalSource) cur;
        else
            return null;
    }

    @Override
    public boolean isSelectMode() {

        return isSelectionActive();
    }

    /**
     * Copies url, title and appid from the bundle. Certain addresses are rewritten to a portal URL
     * in the url field, while targetUrl keeps the decoded original. When the title is empty and
     * appid is -1, both are read from that address, and a portal address overrides them with the
     * snapshot portal title and a fixed app id. A missing appid key reads as 0, so the fallback
     * does not run then.
     */
    public void loadFromBundle(Bundle bundle) {

        String targetUrl = url;

        if (bundle != null) {
            url = bundle.getString("url");
            targetUrl = url;
            if (ReadManager.isTencentWeibo(url))
                url = ReadManager.weiboPortalUrl(url);
            
            targetUrl = UrlUtils.decode(targetUrl);
            
            title = bundle.getString("title");
            appId = bundle.getInt("appid");
        }

        if (TextUtils.isEmpty(title) && appId == -1) {
            title = UrlUtils.getDataFromQbUrl(targetUrl, "mtttitle");
            title = UrlUtils.decode(title);
            
            String appid = UrlUtils.getDataFromQbUrl(targetUrl, "mttappid");
            if (!TextUtils.isEmpty(appid)) {
                try {
                    // A non-numeric mttappid leaves appId at -1; an empty one leaves it unchanged.
                    appId = Integer.parseInt(appid);
                }catch(NumberFormatException e){
                    appId = -1;
                }
            }

            if (ReadManager.isPortalUrl(targetUrl)) {
                title = SnapshotManager.readPortalTitle;
                appId = 13872;
            }
        }
    }

    /**
     * True only when the host page is a SummaryReaderView with selected text.
     */
    public boolean isSelectionActive() {

        BrowserPage p = getHostPage();
        return p != null && p instanceof SummaryReaderView ? ((SummaryReaderView) p).hasTextSelection() : false;
    }
    
    /**
     * Used when restoring: every accepted page is added and flipped to without animation, with no
     * dialog and no restore address. Non-news pages are still marked disabled, so back later uses
     * the transition for them. notifyPageChanged runs even when nothing was added.
     */
    public void openSummaryForward(Bundle params, final ReadInstance instance) {

        // Null params count as type 0.
        int type = (params != null) ? params.getInt("summary_type") : 0;
        ReadPortalSource cur = getCurrentSummaryPage();
        if ((cur instanceof ReadSummaryView || cur instanceof PortalPage || type == summaryType)) {
            PageView p = null;
            if (type == 0) {
                p = new ReadNewsPage(params, instance, false, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
            } else if (type == 1) {
                p = new ReadPicContentFrameView(params, instance, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else if (type == summaryType) {

                int index = params.getInt("news_pic_viewer_index");
                p = new ReadPicContentFrameView(params, instance, true, index, new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }

            if (p != null) {
                if (type == 0) {
                    addPage(p);
                    forward(false);
                } else {
                    p.enabled = false;
                    addPage(p);
                    forward(false);
                }
                syncTitleBar(p);
            }
        }
        
        notifyPageChanged();
    }
    
    /**
     * Sends message 3 with the page; it is handled on a later handler turn, and only picture frame
     * pages react to it.
     */
    public void syncTitleBar(PageView page){
        Message msg = new Message();
        msg.what = 3;
        msg.obj = page;
        handler.sendMessage(msg);
    }
    
    /**
     * The flag is passed straight through to the listener, if one is set.
     */
    public void notifyListener(boolean off) {

        if (listener != null) {
            listener.onStateChanged(off);
        }
    }

    
    /**
     * Any non-empty light value counts; loadUrl stores the result in the instance's autoPlay.
     */
    public boolean hasLightParam(String url) {
        String light = UrlUtils.getDataFromQbUrl(url, "light");
        return !TextUtils.isEmpty(light);
    }

    
    /**
     * Ignored during an animation. The current page's own history is used first. Otherwise the
     * previous page is activated, and the current page is flipped away when enabled, or given the
     * dialog transition when it was opened hidden. After that, a tab in navigation state 0 is
     * stopped and reset; in any other state a paused instance reports op 117 once and is unpaused.
     */
    @Override
    public void back(boolean animation) {

        if (isInAnimation())
            return;
        
        PageView currentPage = getCurrentPage();

        if (currentPage != null) 
        {
            if( currentPage.canGoBack() ) {
                currentPage.back(animation);
            }else{
                // Assumes a previous page exists whenever the current one cannot go back itself.
                PageView preView = getLastPage();
                preView.active();
                
                if(currentPage.enabled){
                    currentPage.deactive();
                    viewFlipper.showPrevious();
                }else{
                    switchPage(animation,true,"");
                }
                
                // A summary page returned to scrolls to its comments, and a portal page reopens
                // its tab with an empty argument.
                if(preView instanceof ReadSummaryView)
                    ((ReadSummaryView)preView).applyScrollToComment();
                
                if(preView instanceof PortalPage)
                    ((PortalPage)preView).openTab("");
            }
        }
        
        isBackNav = true;

        BrowserTab currentTab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
        if(currentTab != null && currentTab.getNavigationState() == 0)
        {
            currentTab.stopAndReset();
        }
        else{
            PageView cur = getCurrentPage();
            if(cur != null){
                ReadPortalSource portal = (ReadPortalSource)cur;
                // paused is set by loadUrl for a portal opened from a non-restore address, so this
                // report follows the first back from such a portal.
                if(portal.getTabSource() != null && portal.getTabSource().paused){
                    ReadOpInfo opinfo = new ReadOpInfo();
                    opinfo.opType = 117;
                    StatManager3.getInstance().reportReadOp(opinfo);
                    portal.getTabSource().paused = false;
                }
            }
        }
    }
    
    /**
     * Only a portal page can switch tabs; any other current page ignores the argument.
     */
    public void setCurrentPageArg(String arg) {
        PageView page = getCurrentPage();
        if (page instanceof PortalPage) {
            ((PortalPage) page).goToTab(arg);
        }
    }
    
    
    /**
     * Compares the live sync setting with the cached copy and notifies pages only on a change. For
     * example, cached false and live true update the cache and notify every page, while equal
     * values do nothing.
     */
    @Override
    public void onImageLoadConfigChanged(){
        
        if(imageLoadEnabled != ReadManager.isSyncEnabled(appId)){
            imageLoadEnabled = ReadManager.isSyncEnabled(appId);
            for(PageView page : pages){
                page.onImageLoadConfigChanged();
            }
        }
        
    }
    
    @Override
    public void onPageStarted(BrowserPage page, String url,Bitmap favIcon){
        
        // Page-start events reach the superclass only while flag bit 0 is set.
        if ((flags & 1) != 0){
            super.onPageStarted(page, url,favIcon);
        }
    }
    
    @Override
    public void onReceivedTitle(BrowserPage page, String title)
    {
        // On tablets the container's loaded title replaces the one the page reported.
        if(DeviceUtils2.isTablet())
            super.onReceivedTitle(page, this.title);
        else
            super.onReceivedTitle(page, title);
    }
    
    /**
     * Removes the listener that showTransition registered; the posted pre-draw runnable calls it
     * once its work is done.
     */
    public void removePreDrawListener(){
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

    }
    
    @Override
    public void removeSelectionView() {

        BrowserPage page = getHostPage();
        if (page != null && page instanceof SummaryReaderView) {
            ((SummaryReaderView) page).removeSelectionView();
        }
    }

    @Override
    public boolean needsGetureBackForwardAnimation(int direction, boolean isHomeMode)
    {
        // Only a ReadNewsPage can ask for the gesture animation; any other current page gives
        // false.
        ReadPortalSource source = getCurrentSummaryPage();
        if(source instanceof ReadNewsPage)
        {
            return ((ReadNewsPage) source).supportsGestureAnimation;
        }
        return false;
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void playAudio() {
    }

    @Override
    public void reload() {

        // Reload is forwarded to the current page only; it is skipped when there is none.
        PageView page = getCurrentPage();
        if(page != null)
            page.reload();
    }

    /**
     * Records the container into a Picture. Bit 1 of width (value 2) adds the address bar: the
     * height grows by the container's top margin, the content is drawn shifted down by it, and a
     * visible bar is drawn at the top. For example, width 2 with a top margin of 120 records
     * getHeight()+120 rows with the content starting at 120.
     */
    @Override
    public Picture snapshotVisible(int offsetX, int offsetY, BrowserPage.SnapshotMode snapshotMode, int width) {

        // The skin is refreshed first so the recording uses current colours.
        refreshSkin();
        
        boolean includeAddress = (width & 1 << 1) != 0;
        int addressBarHeight = 0;
        if (includeAddress) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                if (lp instanceof FrameLayout.LayoutParams)
                    addressBarHeight = ((FrameLayout.LayoutParams) lp).topMargin;
                else if (lp instanceof LinearLayout.LayoutParams)
                    addressBarHeight = ((LinearLayout.LayoutParams) lp).topMargin;
            }
        }

        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(getWidth(), getHeight() + addressBarHeight);

        canvas.save();
        canvas.translate(0, addressBarHeight);
        draw(canvas);
        canvas.restore();

        if (includeAddress) {
            SlidingBarLayout ad = AddressBarController.getInstance().getAddressBar();
            if (ad != null) {
                if (ad.getBarVisibility() == View.VISIBLE) {
                    ad.draw(canvas);    
                }
            }
        }
        picture.endRecording();
        return picture;
    }

    /**
     * Delegates to the host page. An OutOfMemoryError makes the engine clear memory, and the
     * result is then null.
     */
    @Override
    public Picture snapshotWholePage(int scale, int shot_w, BrowserPage.SnapshotMode mode, int snapshotFlag) {
        Picture picture = null;
        try {
            BrowserPage page = getHostPage();
            if (page != null) {
                picture = page.snapshotWholePage(scale, shot_w, mode, snapshotFlag);
            }
        } catch (OutOfMemoryError e) {
            BrowserEngine.getInstance().clearMemory(com.android.browserirob.R.string.mi);
        }
        return picture;
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void switchSkin()
    {
        // Every page is refreshed before the container's own background is reset to the reading
        // colour.
        for(PageView page : pages)
        {
            page.refreshSkin();
        }
        
        setBackgroundColor(ResourceHelper.getColor(R.color.read_list_bkg));
    }
    
    /**
     * Removes the last child view as the top page and moves currentIndex back one. It notifies the
     * client, deactivates the removed page and makes it visible again after showTransition hid it.
     * The menu is then updated for the previous page when that page is a BrowserPage.
     */
    public void popPage(){
        PageView cur = getCurrentPage();
        PageView pre = getLastPage();
        currentIndex--;
        removeViews(getChildCount() - 1, 1);
        if (webViewClient != null) {
            webViewClient.onPageOpened(this);
        }
        cur.deactive();
        cur.setVisibility(View.VISIBLE);
        if (pre instanceof BrowserPage) {
            updateMenu((BrowserPage) pre);
        }
    }
    
    public void dismissFullscreenVideo() {
        // Removal is requested only while the home container holds an extra view.
        HomeContentView home = BrowserEngine.getInstance().getTabManager().getTabContainer();
        if (home.getExtraView() != null) {
            home.removeExtraViewLater();
        }
    }
    
    //阅读模式的默认配置
    public void enterReadMode() {
        
        BrowserEngine.getInstance().getSettingManager().applySetting(FunctionWindowManager.getInstance().getMainActivity(), 3, 1);
        BrowserEngine.getInstance().getToolbar().setToolBarMode(8);
    }

    /**
     * Sorts the address by read type. 5 opens a portal. 4 opens the portal at its fixed address,
     * then restores an article. 3 rebuilds an app page from a restore address, then restores an
     * article. 0 opens an app page. 6 and 7 open a portal with scrollto and cid. Any other type
     * opens a news page, falling back to the portal when no bundle can be built. The raw address
     * is then added to history.
     */
    @Override
    public void loadUrl(String url) 
    {
        Bundle params = null;
        PageView page = null;
        boolean hasHint = hasPushHint(url);
        boolean hasLightParam = hasLightParam(url);
        // The raw address becomes the restore address before any page is built; openSummaryForward
        // does not change it.
        restoreUrl = url;

        int type = ReadUrlHelper.getReadType(url);
        if(type == 5)
        {
            params = buildPageBundle(url);
            if (params != null) {
                loadFromBundle(params);
                ReadInstance instance = createPageParams(params);
                instance.loaded = hasHint;
                page = new PortalPage(instance, null, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                addPage(page);
                forward();
            }
        }else if (type != 6 && type != 7) {
            if (type == 4) {
                params = buildPageBundle("qb://ext/read/portal");
                if (params != null) {
                    loadFromBundle(params);
                    ReadInstance instance = createPageParams(params);
                    String extraType = UrlUtils.getDataFromQbUrl(url, "cid");
                    page = new PortalPage(instance,extraType, true, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    addPage(page);
                    forward();
                }

                if (page != null) {
                    // The portal's own instance is reused when it has one; otherwise one is built
                    // from the portal bundle.
                    ReadInstance instance = ((PortalPage)page).getCurrentPortal();
                    String id = UrlUtils.getDataFromQbUrl(url, "content_restore");
                    String sourceCid = UrlUtils.getDataFromQbUrl(url, "sourcecid");
                    String isFromRestore = UrlUtils.getDataFromQbUrl(url, "isrestore");
                    if(instance!=null){
                        instance.loaded = hasHint;
                        // Without isrestore the instance is marked paused, so the first back from
                        // the portal reports op 117.
                        if(TextUtils.isEmpty(isFromRestore)){
                            instance.paused = true;
                        }
                    }else{
                        instance = createPageParams(params);
                        instance.loaded = hasHint;
                        if(TextUtils.isEmpty(isFromRestore)){
                            instance.paused = true;
                        }
                    }
                    // content_restore must parse as a long; when missing or malformed, no article
                    // is opened.
                    if (isNumeric(id)) {
                        params = new Bundle();
                        params.putString("summary_id", id);
                        // Normal-type addresses restore as a news page (0) and the rest as a
                        // picture frame (1).
                        params.putInt("summary_type", ReadManager.isNormalType(url) ? 0 : 1);
                        params.putString("source_cid",sourceCid);
                        openSummaryForward(params, instance);
                    }
                }

            }else if (type == 3) {

                params = new Bundle();
                // content_restore is stripped so the app page's own address does not lead back to
                // the article.
                String realUrl = ReadManager.removeQueryParam(url, "content_restore");
                params.putString("url", realUrl);
                String targetTitle = UrlUtils.decode(UrlUtils.getDataFromQbUrl(realUrl, "mtttitle"));

                String targetAppID = UrlUtils.getDataFromQbUrl(realUrl, "mttappid");
                String channel = UrlUtils.getDataFromQbUrl(realUrl, "cid");
                int intAppId = -1;
                // A missing mttappid gives appid 0, while an unparsable one keeps -1. With an
                // empty title, -1 makes loadFromBundle read both values from the URL again.
                if (!TextUtils.isEmpty(targetAppID)) {
                    try {
                        intAppId = Integer.parseInt(targetAppID);
                    } catch (NumberFormatException e) {
                    }
                } else {
                    intAppId = 0;
                }
                params.putString("title", targetTitle);
                params.putInt("appid", intAppId);
                params.putString("b_f", channel);
                params.putBoolean("is_restore",true);
                loadFromBundle(params);
                ReadInstance instance = createPageParams(params);
                instance.autoPlay = hasLightParam;
                page = createAppPage(params, instance);
                addPage(page);
                forward();

                String id = UrlUtils.getDataFromQbUrl(url, "content_restore");
                if (isNumeric(id)) {
                    params = new Bundle();
                    params.putString("summary_id", id);
                    params.putInt("summary_type", ReadManager.isNormalType(realUrl) ? 0 : 1);

                    instance.loaded = hasHint;
                    openSummaryForward(params, instance);
                }
            } else if (type == 0) {

                params = buildPageBundle(url);
                if (params != null) {
                    loadFromBundle(params);
                    ReadInstance instance = createPageParams(params);
                    instance.autoPlay = hasLightParam;
                    page = createAppPage(params, instance);
                    addPage(page);
                    forward();
                }

            } else {
                // A null bundle here, from an empty or unparsable address, makes the reader fall
                // back to the portal.
                params = buildPageBundle(url);
                if (params != null) {
                    loadFromBundle(params);
                    ReadInstance instance = createPageParams(params);
                    instance.loaded = hasHint;
                    page = new ReadNewsPage(params, instance, true, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
                    addPage(page);
                    forward();
                } else {
                    params = buildPageBundle("qb://ext/read/portal");
                    if (params != null) {
                        loadFromBundle(params);
                        ReadInstance instance = createPageParams(params);
                        instance.loaded = hasHint;
                        page = new PortalPage(instance,"", new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT));
                        addPage(page);
                        forward();
                    }
                }
            }
        }else{
            params = buildPageBundle(url);
            if (params != null) {
                loadFromBundle(params);
                ReadInstance instance = createPageParams(params);
                instance.loaded = hasHint;
                String target = UrlUtils.getDataFromQbUrl(url, "scrollto");
                instance.scrollTo = target;
                String extraType = UrlUtils.getDataFromQbUrl(url, "cid");
                page = new PortalPage(instance,extraType, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                addPage(page);
                forward();
            }
        }

        // Uses the title left by the last loadFromBundle; when no branch built a bundle, that is
        // the title from earlier state.
        BrowserEngine.getInstance().getBookmarkHelper().addRecord(title, url);
        
        // On tablets the title of the page now on top is pushed to the client right away.
        if(DeviceUtils2.isTablet()){
            page = getCurrentPage();
            if(page != null && webViewClient != null){
                webViewClient.onReceivedTitle(page, title);
            }
        }
    }
}
