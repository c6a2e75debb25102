/*
 * Builds the home page search box as a vertical layout holding a weather card, a search bar with
 * an engine icon, a hint and a search button, and a row of tappable hot words with a refresh
 * button. Hot words come from the homepage manager into SearchData. SearchData sorts them by rank
 * and fills the row with as many as fit the computed width, moving each shown word into a shown
 * list that is recycled once the pool runs low. A forced refresh builds a new panel into the
 * hidden one of two LayoutRecorder panels, swaps them and fades the flipper to the new front.
 * Tapping the search bar shows a HotWordContainer and runs a fold animation. Its end callback
 * opens the address bar input window and subscribes to it. When that window stops, the state
 * switches to stopped and the container folds back and is released.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.cache.HomepageConfig;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.QBBezierAnimView;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.addressbar.AddressBarSearchButton;
import com.tencent.mtt.browser.addressbar.input.AddressBarInputView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.homepage.DimenRemapper;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.content.HomepageSnapshotView;
import com.tencent.mtt.browser.homepage.content.HotWord;
import com.tencent.mtt.browser.homepage.content.HotWordContainer;
import com.tencent.mtt.browser.homepage.content.HotWordManager;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.setting.SearchEngineManager2;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * 搜索框
 */
public class SearchView extends SkinLinearLayout
implements View.OnClickListener, AddressBarInputView.InputWindowListener, HotWordManager.HotWordListener,
        SearchEngineManager2.Listener, PropertyAnimator.AnimatorListener{
    /**
     * Shared by all instances; multiplied by four to form the horizontal text padding charged to
     * each hot word when fitting words into the row.
     */
    public static final int padding = ResourceHelper.getDimensionPixelSize(
            R.dimen.co);
    final public static String TAG = SearchView.class.getSimpleName();
    SkinLinearLayout resultContainer = null;
    LayoutRecorder frontResultPanel = null;
    LayoutRecorder backResultPanel = null;
    FadeViewFlipper resultFlipper = null;
    SkinLinearLayout searchBar = null;
    AddressBarSearchButton searchIcon;
    ThemeTextView searchHintText;
    ThemeTextView searchButton;
    QBImageView2 refreshButton = null;



    public final int maxHotWords = 3;

    final int horizontalMargin = ResourceHelper.
            getDimensionPixelSize(R.dimen.ct);

    final int iconSize = ResourceHelper.
            getDimensionPixelSize(R.dimen.g1);
    final int rowSpacing = ResourceHelper.
            getDimensionPixelSize(R.dimen.d8);

    final int buttonWidth = ResourceHelper.
            getDimensionPixelSize(R.dimen.d9);

    int mode = 0;
    /**
     * Search bar height and its top and bottom margins are read through DimenRemapper, while the
     * other sizes come straight from ResourceHelper.
     */
    final int searchBarHeight = DimenRemapper.
            getRemappedDimen(R.dimen.d2);
    final int topMargin = DimenRemapper.
            getRemappedDimen(R.dimen.d4);
    final int bottomMargin = DimenRemapper.
            getRemappedDimen(R.dimen.d5);


    final int rowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.dc);

    final int resultBottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.db);

    /**
     * Holds the hot word pool, the shown list and the width budget; it keeps its state across
     * refreshes, so each buildSuggestions call continues from what earlier calls consumed.
     */
    SearchData searchData = new SearchData();
    /**
     * refreshResults and the hot word long-press menu both do nothing while this flag is set.
     */
    boolean isDestroyed = false;

    //  输入窗口的状态
    final int STATE_NONE = 0;
    /**
     * Input window states kept in inputState: showInputWindow sets SHOWING, onInputWindowStop sets
     * STOPPED, and onAnimationEnd picks its branch by comparing against STOPPED.
     */
    final int STATE_SHOWING = 1;
    final int STATE_STOPPED = 2;
    final int STATE_DISMISSED = 3;

    AddressBarInputView currentInputWindow = null;
    /**
     * Created lazily by showInputWindow and set back to null in onAnimationEnd after a stop, so a
     * non-null value means the container is showing or folding.
     */
    HotWordContainer hotWordContainer = null;
    BrowserEngine engine = BrowserEngine.getInstance();
    PublicSettings settings = engine.getPublicSettings();
    /**
     * Read from the loader's search-home flag; onInputWindowStop uses it to decide whether the
     * container folds back with animation.
     */
    boolean hasFocusOnStart = false;
    /**
     * showInputWindow checks this to choose between the fold animation and calling the animation
     * callbacks directly.
     */
    boolean isAnimated = true;
    /**
     * Starts at 0, the value of STATE_NONE.
     */
    int inputState = 0;
    private WeatherCard weatherCard = null;


    /**
     * The engine listener is registered before initViews so checkDefaultEngine has run before
     * initSearchBar reads the current engine icon. The first refreshResults fills the front panel
     * in place, with no swap, spin or layout replay.
     */
    public SearchView(Context context) {
        super(context);

        this.setFocusable(false);
        hasFocusOnStart = BrowserEngine.getInstance().getLoader().isSearchHomeEnabled();

        registerSearchListener();

        initViews();

        refreshResults(false, false, false);

        BrowserEngine engine = BrowserEngine.getInstance();
        engine.getHomepageManager().addListener(this);
    }

    /**
     * Builds a panel with one HotwordView per non-null word. Every word except the one at the last
     * index gets itemSpacing as its right margin, and the panel is centered in the flipper. An
     * empty list yields an empty panel.
     */
    SkinLinearLayout buildResultView(ArrayList<HotWord> hotWords){
        SkinLinearLayout newResultPanel = new SkinLinearLayout(this.getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        newResultPanel.setLayoutParams(lp);
        newResultPanel.setGravity(Gravity.CENTER);

        int size = hotWords.size();
        int i = 0;
        for (i = 0; i < size; i++) {
            HotWord word = hotWords.get(i);
            if (word != null) {
                HotwordView hotwordView = createHotwordView();
                hotwordView.setHotWord(word);
                if (i != size - 1) {
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) hotwordView.getLayoutParams();
                    lp1.rightMargin = searchData.itemSpacing;
                    hotwordView.setLayoutParams(lp1);
                }
                newResultPanel.addView(hotwordView);
            }
        }
        return newResultPanel;
    }

    /**
     * Remembers the last measure specs and layout bounds so replayLayout() can replay them right away on
     * new content, without waiting for a layout pass from the parent.
     */
    private class LayoutRecorder extends SkinLinearLayout{
        int w = 0;
        int h = 0;

        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;

        public LayoutRecorder(Context context) {
            super(context);
        }

        /**
         * Calls measure and layout directly with the last recorded specs and bounds, so new
         * children are placed at once. Before the first real layout pass all recorded values are
         * 0.
         */
        public void replayLayout(){
            this.onMeasure(w,h);
            this.onLayout(true,l,t,r,b);
            this.invalidate();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right,
                int bottom) {
            // Bounds are stored before delegating so replayLayout can reuse exactly what the
            // parent last assigned.
            l = left;
            t = top;
            r = right;
            b = bottom;

            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The raw measure specs are stored, not sizes, so replayLayout passes them back
            // unchanged.
            w = widthMeasureSpec;
            h = heightMeasureSpec;

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Fired by SearchEngineManager2 after registerSearchListener subscribed this view; only the
     * icon follows the engine.
     */
    @Override
    public void onSearchEngineChanged(){
        updateSearchIcon();
    }

    /**
     * Picks one of three paths. With no url, the word's text is opened by type. If the url
     * normalizes to null or to something starting with "#", the text is used as the query instead.
     * Otherwise the raw url, not the normalized one, is loaded into the home page, and nothing
     * happens if there is no home page. A null word is ignored.
     */
    void openHotWord(HotWord word, byte sourceType, int from){
        if(word != null){
            String url = word.url;
            if(StringUtils.isEmpty(url)){
                String text = word.text;
                if(!StringUtils.isEmpty(text)){
                    BrowserEngine.getInstance().openUrlByType(text,sourceType, from);
                }
            }else{
                String validUrl = UrlUtils2.normalizeUrl(url);
                if(validUrl == null || validUrl.startsWith("#")){
                    String query = word.text;
                    if(!StringUtils.isEmpty(query)){
                        BrowserEngine.getInstance().openUrlByType(query,sourceType, from);
                    }
                }
                else {
                    HomePageBase home = BrowserEngine.getInstance().getTabManager().getTabContainer().getHomePage();
                    if(home != null){
                        home.loadUrl2(url, from, sourceType, null);
                    }
                }
            }
        }
    }

    /**
     * Orders hot words by ascending rank. Since every shown word's rank rises by one, words shown
     * less often sort first: ranks 2, 0, 1 sort as 0, 1, 2.
     */
    private static class HitCountComparator implements Comparator {
        public int compareHitCount(HotWord a, HotWord b) {
            if(a.rank > b.rank)
                return 1;
            else if(a.rank < b.rank)
                return -1;
            return 0;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // The raw Comparator casts both sides, so a non-HotWord element in the sorted list
            // raises ClassCastException.
            return compareHitCount((HotWord) lhs, (HotWord) rhs);
        }
    }

    /**
     * Also called with null from showInputWindow and onInputWindowStop when they skip the
     * animation.
     */
    @Override
    public void onAnimationStart(PropertyAnimator animation) {

    }

    /**
     * The row shows only when the settings flag for hot words and the argument are both true. Work
     * is done only on an actual change. The 250 ms fade-in runs only if the container is attached
     * and this view is shown. requestLayout is needed because GONE changes this view's height.
     */
    public void setResultVisible(boolean resultVisible){
        if(resultContainer != null){
            int visibility = settings.isNavpageHotwordShow(9) && resultVisible ? View.VISIBLE : View.GONE;
            if(visibility != resultContainer.getVisibility()){
                resultContainer.setVisibility(visibility);

                if(visibility == View.VISIBLE && resultContainer.getParent() != null && isShown()){
                    AlphaAnimation anim = new AlphaAnimation(0, 1);
                    anim.setDuration(250);
                    resultContainer.startAnimation(anim);
                }

                this.requestLayout();
                postInvalidate();
            }
        }
    }

    /**
     * If an input window already exists, the method only subscribes to it. Otherwise a refresh
     * click goes through showInputWindow, whose animation end calls back here with isRefresh
     * false. That call opens the address bar input window and then subscribes, so
     * onInputWindowStop arrives later.
     */
    public void onSearchClicked(boolean isRefresh, boolean isAnimate){

        if(AddressBarController.getInstance().hasInputWindow()){
            AddressBarInputView inputView = AddressBarController.getInstance().getInputWindow();
            if(inputView != null)
                inputView.addInputWindowListener(this);
        }else{
            if(isRefresh){
                showInputWindow();
            }else{
                AddressBarController.getInstance().showInputWindow(1, false, false);
                AddressBarInputView inputView = AddressBarController.getInstance().getInputWindow();
                if(inputView != null)
                    inputView.addInputWindowListener(this);
            }
        }
    }

    /**
     * Stops early when destroyed. Each call asks SearchData for a fresh selection, which consumes
     * words from the pool, so repeated forced refreshes rotate through the pool. Without isForce
     * the front panel's content is replaced in place, and isEnable replays its last layout. With
     * isForce the back panel receives the content and the two panels swap before the flipper
     * fades.
     */
    public void refreshResults(boolean isForce, boolean isAnimate, boolean isEnable) {

        if(isDestroyed){
            return;
        }

        ArrayList<HotWord> suggestions = getHotwords();

        boolean isShowSearchHotword = suggestions != null && suggestions.size() > 0;

        setResultVisible(isShowSearchHotword);

        // When no words are available the row is hidden and both panels keep their old content.
        if(resultContainer.getVisibility() != View.VISIBLE){
            return;
        }

        SkinLinearLayout newResultPanel = buildResultView(suggestions);
        if(isForce){
            if(isAnimate){
                startRefreshAnimation();
            }
            backResultPanel.removeAllViews();
            backResultPanel.addView(newResultPanel);

            // After the swap, frontResultPanel always names the panel on display, which is what
            // the non-forced path writes into.
            LayoutRecorder temp = frontResultPanel;
            frontResultPanel = backResultPanel;
            backResultPanel = temp;
            resultFlipper.showView(frontResultPanel, true);
        }else{
            frontResultPanel.removeAllViews();
            frontResultPanel.addView(newResultPanel);
            if(isEnable && frontResultPanel != null){
                frontResultPanel.replayLayout();
            }
        }
    }

    /**
     * Merges the new pool with the words already shown, then does a forced refresh without the
     * refresh-button spin.
     */
    @Override
    public void onHotWordsUpdated() {
        searchData.reloadHotwords();
        refreshResults(true, false, false);
        invalidate();
    }

    @Override
    public void onAnimationCancel(PropertyAnimator animation) {

    }

    @Override
    public void onHotWordsFailed() {

    }

    /**
     * Reached at the end of the container's fold animation, or directly when animation is skipped.
     * In any state other than stopped it goes on to open the input window. After a stop it hides
     * the keyboard, reloads the container and drops the reference, so the next showInputWindow
     * creates a new one.
     */
    @Override
    public void onAnimationEnd(PropertyAnimator animation) {
        if(hotWordContainer != null){
            if(inputState != STATE_STOPPED){
                onSearchClicked(false, false);
            }else{
                BrowserEngine.getInstance().getKeyEventHelper().hideKeyboard();
                hotWordContainer.reload();
                hotWordContainer = null;
            }

        }
    }

    @Override
    public void onAnimationRepeat(PropertyAnimator animation) {

    }

    /**
     * The calls fix the vertical child order: weather card first, then search bar, then the hot
     * word row.
     */
    void initViews(){
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);

        this.setBackgroundNormalPressIntIds(com.tencent.mtt.R.drawable.theme_home_nav_folder_bkg, 0, ViewBackgroundHelper.NONE);
        this.setPadding(0, 0, 0, 0);

        this.setOrientation(LinearLayout.VERTICAL);

        initResultPanels();
        initSearchBar();
        initSearchButtons();
    }

    @Override
    public void onInputWindowDismiss(AddressBarInputView win) {

    }

    /**
     * checkDefaultEngine runs before the listener is added, so the icon set during initSearchBar
     * already reflects the default engine.
     */
    public void registerSearchListener(){
        long current = System.currentTimeMillis();
        SearchEngineManager2 toolbarManager = BrowserEngine.getInstance().getToolbarManager();
        toolbarManager.checkDefaultEngine();
        toolbarManager.addListener(this);
    }

    /**
     * The bar and the search button share the onClick handler. The icon and hint are not clickable
     * so taps on them fall through to the bar. The hint has weight 1 and takes the width left
     * between the icon and the fixed-width button.
     */
    void initSearchBar(){
        int searchIconMargin = ResourceHelper.getDimensionPixelSize(R.dimen.d_);
        int searchTextMargin = ResourceHelper.getDimensionPixelSize(R.dimen.da);
        searchBar = new SkinLinearLayout(this.getContext());
        searchBar.setFocusable(true);
        searchBar.setBackgroundNormalPressIntIds(com.tencent.mtt.R.drawable.theme_home_nav_search_bar, 0, ViewBackgroundHelper.NONE);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams searchBarLP = new LayoutParams(LayoutParams.MATCH_PARENT, searchBarHeight);
        searchBarLP.setMargins(horizontalMargin, topMargin, horizontalMargin, bottomMargin);
        searchBar.setLayoutParams(searchBarLP);
        // onClick treats ids 0 and 1, the bar and the search button, as the same search action.
        searchBar.setId(0);
        searchBar.setClickable(true);
        searchBar.setOnClickListener(this);
        searchBar.setPadding(0, 0, 0, 0);

        this.addView(searchBar);

        //  搜索图标
        searchIcon = new AddressBarSearchButton(this.getContext());
        int defaultIconSize = ResourceHelper.getDimensionPixelSize(R.dimen.g1);
        searchIcon.setImageSize(defaultIconSize, defaultIconSize);

        LinearLayout.LayoutParams imageViewLP = new LinearLayout.LayoutParams(
                iconSize, iconSize);
        imageViewLP.setMargins(searchIconMargin, 0, 0, 0);
        searchIcon.setLayoutParams(imageViewLP);

        updateSearchIcon();
        searchIcon.setClickable(false);

        searchBar.addView(searchIcon);

        //  搜索图标旁的文字提示
        searchHintText= new ThemeTextView(this.getContext());
        searchHintText.setText(ResourceHelper.getStringById(R.string.abw));
        searchHintText.setTextColorKey("theme_color_searchview_text");
        searchHintText.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        searchHintText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        searchHintText.setClickable(false);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        param.leftMargin = searchTextMargin;
        param.weight = 1;
        searchHintText.setLayoutParams(param);

        searchBar.addView(searchHintText);


        searchButton = new ThemeTextView(this.getContext());
        searchButton.setBackgroundRes(com.tencent.mtt.R.drawable.theme_home_nav_search_button,
                com.tencent.mtt.R.drawable.theme_home_nav_search_button_pressed, ViewBackgroundHelper.NONE);
        searchButton.setText(ResourceHelper.getStringById(R.string.abx));
        searchButton.setTextColorKey("theme_color_searchview_button_text");
        searchButton.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
        searchButton.setClickable(true);
        searchButton.setOnClickListener(this);
        searchButton.setId(1);
        searchButton.setPadding(0, 0, 0, 0);
        searchButton.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        searchButton.setLayoutParams(buttonLP);

        searchBar.addView(searchButton);
    }

    /**
     * Works out the width budget for hot words and builds the hot word row. The smaller screen
     * side is used, so the budget is the same in either orientation. For example, with a 720 px
     * side, inset 20, horizontalMargin 16, btnSize 40, searchButtonMargin 10, both edits 0 and
     * iconSize 40, windowWidth is 678 and availableWidth is 678 - 32 - 40 - 20 - 60 = 526.
     */
    void initSearchButtons(){

        int btnSize = ResourceHelper.getDimensionPixelSize(R.dimen.de);
        int searchButtonMargin = ResourceHelper.getDimensionPixelSize(R.dimen.df);
        int inputEdit = ResourceHelper.getDimensionPixelSize(R.dimen.cv);
        int skinEdit = ResourceHelper.getDimensionPixelSize(R.dimen.cw);

        //  initSearchData
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics() ;
        int screenwidth = Math.min(dm.widthPixels, dm.heightPixels);
        int inset = HomePageBase.isTablet ?
                CardList.computeSideMargin(screenwidth) : ResourceHelper.getDimensionPixelSize(R.dimen.bv);

        // The inset is subtracted once per side, and tablets use the card list's side margin
        // instead of a fixed dimension.
        int windowWidth = screenwidth - (inset) - (inset) - 2;
        searchData.availableWidth = windowWidth - (horizontalMargin * 2) - btnSize
                - (searchButtonMargin * 2) - inputEdit - skinEdit - (int)(iconSize * 1.5);

        //  文字距离边距的「内边距」
        searchData.textPadding = padding * 4;

        // Starts GONE; only setResultVisible makes it visible, once there are words and the
        // setting allows it.
        resultContainer = new SkinLinearLayout(getContext());
        resultContainer.setFocusable(false);
        resultContainer.setOrientation(LinearLayout.HORIZONTAL);
        resultContainer.setVisibility(View.GONE);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        layoutParams.setMargins(horizontalMargin, 0, (int) (horizontalMargin * 1.5F), resultBottomMargin);

        resultContainer.setLayoutParams(layoutParams);

        this.addView(resultContainer);

        // Has weight 1 so it takes the row width left after the fixed-width refresh button.
        resultFlipper = new FadeViewFlipper(this.getContext());
        LinearLayout.LayoutParams lpResultFlipper = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT ,rowHeight);
        lpResultFlipper.weight = 1;
        resultFlipper.setLayoutParams(lpResultFlipper);
        resultFlipper.setAnimationDuration(200);

        // The two recorders start as front and back, and refreshResults swaps these references on
        // every forced refresh.
        frontResultPanel = new LayoutRecorder(this.getContext());
        LayoutParams paramsRow = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        frontResultPanel.setLayoutParams(paramsRow);
        resultFlipper.addView(frontResultPanel);
        backResultPanel = new LayoutRecorder(this.getContext());
        LayoutParams paramsRow2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        backResultPanel.setLayoutParams(paramsRow2);
        resultFlipper.addView(backResultPanel);
        resultContainer.addView(resultFlipper);

        refreshButton = new QBImageView2(getContext());
        refreshButton.setFocusable(true);
        // Id 2 routes clicks to a forced, animated refresh in onClick.
        refreshButton.setId(2);
        refreshButton.setImageSize(btnSize, btnSize);
        ViewAlphaHelper.setAlpha(refreshButton, 0.8f);
        refreshButton.setOnClickListener(this);
        refreshButton.setClickable(true);
        refreshButton.setImageNormalIds("theme_home_nav_search_hotword_btn_refresh_fg_normal");
        refreshButton.setScaleType(ImageView.ScaleType.CENTER);

        refreshButton.setPadding(searchButtonMargin, 0, searchButtonMargin, 0);

        // The width includes the horizontal padding on both sides, so the btnSize image sits
        // centered with the padding as extra touch area.
        LayoutParams paramsRefresh = new LayoutParams(btnSize + (searchButtonMargin * 2), rowHeight);
        refreshButton.setLayoutParams(paramsRefresh);

        resultContainer.addView(refreshButton);
    }

    void initResultPanels()
    {
        // Added first, so it sits above the search bar.
        weatherCard = new WeatherCard(getContext());
        LayoutParams lpCard = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(weatherCard, lpCard);
    }

    /**
     * Every hot word view gets id 3, and onClick then reads the word from the view itself.
     */
    HotwordView createHotwordView() {
        HotwordView newView = new HotwordView(this.getContext());
        LinearLayout.LayoutParams newParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        newView.setLayoutParams(newParam);
        newView.setGravity(Gravity.CENTER);
        newView.setId(3);
        newView.setTextSize(searchData.textSize);
        newView.setOnClickListener(this);

        return newView;
    }

    public boolean isResultVisible(){
        return resultContainer != null && resultContainer.getVisibility() == View.VISIBLE;
    }

    public int getSearchBarTop(){
        return searchBar.getTop();
    }

    /**
     * Dims the button, spins it once around its center over 400 ms, then restores 0.8 alpha. The
     * pivot uses the current size, so before layout it would be the top-left corner.
     */
    void startRefreshAnimation(){
        ViewAlphaHelper.setAlpha(refreshButton, 0.5019608f);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                refreshButton.getWidth() / 2, refreshButton.getHeight() / 2);

        rotateAnimation.setDuration(400);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                ViewAlphaHelper.resetAlpha(refreshButton, 0);
                ViewAlphaHelper.setAlpha(refreshButton, 0.8f);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        refreshButton.startAnimation(rotateAnimation);
    }

    /**
     * Stops page loading only when the current tab's navigation state is 0. The container is
     * reused if one exists, and its content alpha is reset in case an earlier fold left it faded.
     * inputState is set to SHOWING before the fold starts, so onAnimationEnd takes the branch that
     * opens the input window.
     */
    void showInputWindow(){
        BrowserEngine engine = BrowserEngine.getInstance();
        BrowserTab tab = engine.getTabManager().getCurrentTab();

        if(tab != null && tab.getNavigationState() == 0){
            engine.stopLoading();

        }
        if(hotWordContainer == null){
            hotWordContainer = new HotWordContainer(getContext());
        }
        HomepageSnapshotView hotWordContainerContent = hotWordContainer.getContent();
        hotWordContainerContent.resetAlpha();
        BrowserEngine.getInstance().getKeyEventHelper().attachView(hotWordContainer);
        hotWordContainerContent.setListener(this);
        inputState = STATE_SHOWING;

        if(isAnimated){
            hotWordContainerContent.animateFold(true);
        }
        else{
            // Running both callbacks in order reproduces an instant fold, ending with the input
            // window opening.
            onAnimationStart(null);
            onAnimationEnd(null);
        }
    }

    /**
     * 更新搜索按钮,与搜索引擎同步
     */
    public void updateSearchIcon(){
        searchIcon.setIcon(BrowserEngine.getInstance().getToolbarManager().getCurrentIcon());
    }

    /**
     * Each call recomputes unless SearchData already cached a list; once cached, every later call
     * returns that same list.
     */
    public ArrayList<HotWord> getHotwords(){
        return searchData.buildSuggestions();
    }

    /**
     * The first call fills SearchData's cache, which buildSuggestions then returns from that point
     * on.
     */
    ArrayList<HotWord> getCachedHotwords(){
        return searchData.getSuggestions();
    }

    public void refreshHotwords(){
        getCachedHotwords();
    }

    /**
     * Ids 0 and 1 start a search through the container and input window, id 2 forces an animated
     * refresh, and id 3 opens the tapped hot word.
     */
    @Override
    public void onClick(View v) {
        if(v != null){
            if(v.getId() == 0 || v.getId() == 1){
                StatCollector.getInstance().recordAction(124);
                onSearchClicked(true, true);
                StatManager.getInstance().reportBehaviorOnce("N128");
            }else if(v.getId() == 2){
                refreshResults(true, true, false);
                StatManager.getInstance().reportBehaviorOnce("H106");
            }else if(v.getId() == 3){
                if(v instanceof HotwordView){
                    HotWord word = ((HotwordView) v).getHotWord();
                    openHotWord(word, (byte) 14, 33);
                }
            }
        }
    }

    /**
     * Acts only after showInputWindow made a container. The fold-back animates only when
     * search-home focus was on at start and the input window is not full screen. STATE_STOPPED is
     * set before the fold so the end callback takes the closing branch.
     */
    @Override
    public void onInputWindowStop(AddressBarInputView win) {
        if(this.hotWordContainer != null){
            boolean isAnimate = hasFocusOnStart;
            AddressBarInputView inputWindow = AddressBarController.getInstance().getInputWindow();
            if(inputWindow != null && inputWindow.isFullScreen()){
                isAnimate = false;
            }
            inputState = STATE_STOPPED;

            if(isAnimate){
                hotWordContainer.getContent().animateFold(false);
            }else{
                onAnimationStart(null);
                onAnimationEnd(null);
            }

            if(inputWindow != null && inputWindow.isPanelVisible()){
                StatManager.getInstance().reportBehaviorOnce("N129");
            }
        }
    }

    /**
     * hotWords is the pool of candidates still unshown. shownList gets each word as it is
     * displayed, and is poured back into the pool when the pool runs low. cachedSuggestions, once
     * set, short-circuits all selection.
     */
    private static class SearchData{
        final int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hi);
        final int itemSpacing = ResourceHelper.getDimensionPixelSize(R.dimen.dd);
        int availableWidth = 0;
        int textPadding = 0;

        ArrayList<HotWord> hotWords = null;
        /**
         * 保存当前展示的list
         */
        ArrayList<HotWord> shownList = null;
        /**
         * 保存计算得出的当前用于显示的热词
         */
        ArrayList<HotWord> cachedSuggestions = null;

        /**
         * Account shortcuts are tried only on the first build. If present, they are returned as
         * they stand, with no sorting or width fitting.
         */
        boolean accountChecked = false;

        /**
         * Replaces the pool with the manager's list and empties shownList, creating it on first
         * use.
         */
        void reloadHistory(){
            BrowserEngine engine = BrowserEngine.getInstance();
            hotWords = engine.getHomepageManager().getHotWords(9);
            if (hotWords != null)
                ;
            if (shownList == null) {
                shownList = new ArrayList<HotWord>();
            } else {
                shownList.clear();
            }
        }

        /**
         * For each word in src with text, every dest word whose text matches ignoring case is
         * removed from dest, and its url is copied into the src word. For example, shown "News"
         * with url a and a new pool holding "news" with url b gives shown "News" with url b and a
         * pool without "news". Null or empty lists are skipped.
         */
        void mergeMatching(ArrayList<HotWord> src,ArrayList<HotWord> dest){

            long current =System.currentTimeMillis();
            if(src != null && src.size() > 0
                    && dest != null && dest.size() > 0){
                Iterator<HotWord> iterator2;
                HotWord word2;
                for (HotWord word: src){
                    if (word != null){
                        String str1 = word.text;
                        if (!StringUtils.isEmpty(str1)){
                            iterator2 = dest.iterator();
                            while((iterator2 != null) && iterator2.hasNext()){
                                word2 = iterator2.next();
                                String str2 = word2.text;
                                if (!StringUtils.isEmpty(str2)
                                        && str1.equalsIgnoreCase(str2)){
                                    word.url = word2.url;
                                    iterator2.remove();
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * The first time, shownList is only created; later, words already shown are removed from
         * the new pool so they do not repeat.
         */
        public void reloadHotwords(){
            BrowserEngine engine = BrowserEngine.getInstance();
            hotWords = engine.getHomepageManager().getHotWords(9);
            if (hotWords != null)
                ;
            if(shownList == null){
                shownList = new ArrayList<HotWord>();
            }else{
                mergeMatching(shownList, hotWords);
            }
        }


        public ArrayList<HotWord> getSuggestions(){
            return getCachedSuggestions();
        }

        /**
         * Fills the cache once with a computed list; after that buildSuggestions returns this list
         * unchanged.
         */
        ArrayList<HotWord> getCachedSuggestions(){
            if(cachedSuggestions == null){
                cachedSuggestions = buildSuggestions();
            }

            return cachedSuggestions;
        }

        /**
         * Greedy width fitting over the rank-sorted pool. Each word is charged its text width plus
         * textPadding, plus itemSpacing after the first pick. Words that do not fit are skipped
         * but stay in the pool, while chosen ones move to shownList.
         */
        public ArrayList<HotWord> buildSuggestions(){

            if(cachedSuggestions != null){
                return cachedSuggestions;
            }else{
                if (!this.accountChecked) {
                    this.accountChecked = true;
                    ArrayList<HotWord> accountHotwordsList = this.loadAccountSuggestions();
                    if (accountHotwordsList != null && accountHotwordsList.size() > 0) {
                        return accountHotwordsList;
                    }
                }

                if(hotWords == null){
                    reloadHistory();
                }

                // Recycling step: with 4 words left in the pool and 6 in shownList, the pool
                // becomes 10 words and shownList empties.
                if(hotWords == null || hotWords.size() <= 5){
                    if(hotWords == null){
                        hotWords = new ArrayList<HotWord>();
                    }
                    if (shownList != null && shownList.size() > 0) {
                        hotWords.addAll(shownList);
                        shownList.clear();
                    }
                }

                Collections.sort(hotWords, new HitCountComparator());

                ArrayList<HotWord> suggestions = new ArrayList<HotWord>();

                int width = availableWidth;

                // tryCount grows for every element examined, including null and empty ones.
                // Because the test is <=, at most 11 elements are looked at per call.
                int maxTry = 10;
                int tryCount = 0;

                Iterator<HotWord> iterator = hotWords.iterator();
                while(iterator.hasNext() && (tryCount <= maxTry)){
                    final HotWord hotWord = iterator.next();
                    tryCount ++;
                    if(hotWord != null){
                        final String hotword = hotWord.text;
                        if(StringUtils.isEmpty(hotword))
                            continue;
                        int calculatedWidth = StringUtils.getStringWidth(hotword,  textSize) + textPadding;
                        // The item spacing is added once a word is already chosen, so only the
                        // first word is charged its text width alone.
                        int totalWidth = calculatedWidth + (suggestions.size() > 0 ? itemSpacing : 0);

                        if(totalWidth > width)
                            continue;

                        // A word object already picked in this pass is dropped from the pool
                        // instead of being shown twice.
                        if(suggestions.contains(hotWord)){
                            iterator.remove();
                            continue;
                        }

                        // A chosen word leaves the pool and its rank goes up by one, so it sorts
                        // after less-shown words on the next build.
                        iterator.remove();
                        shownList.add(hotWord);
                        int rank = hotWord.rank;
                        rank += 1;
                        hotWord.rank = rank;
                        suggestions.add(hotWord);

                        // Example: with width 600 and words costing 180 each, the remaining width
                        // goes 420, then 228 and 36 as the second and third words add 12 for spacing. The
                        // loop stops early only when the width reaches zero or below.
                        width -= totalWidth;
                        if(width <= 0)
                            break;
                    }
                }

                return suggestions;
            }
        }

        /**
         * Returns the shortcuts list itself, and only when the config is loaded and the list is
         * non-empty; otherwise null.
         */
        ArrayList<HotWord> loadAccountSuggestions(){
            if(HomepageConfig.getInstance().isLoaded()){
                ArrayList<HotWord> hotwordsList = HomepageConfig.getInstance().shortcuts;
                if(hotwordsList != null && hotwordsList.size() > 0){
                    return hotwordsList;
                }
            }

            return null;
        }
    }

    /**
     * After the base skin switch, restores the zero paddings set when the views were built and
     * reskins both flipper panels.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();

        this.setPadding(0, 0, 0, 0);
        if(resultFlipper != null){
            resultFlipper.skinChildren();
        }
        searchBar.setPadding(0, 0, 0, 0);
        searchButton.setPadding(0, 0, 0, 0);
    }

    /**
     * A text view bound to one HotWord. Taps are handled by SearchView.onClick through id 3. A
     * long press opens a popup menu, and the view stays selected until the menu is dismissed.
     */
    class HotwordView extends com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView
            implements DialogInterface.OnDismissListener {

        HotWord hotWord;

        public HotwordView(Context context) {
            super(context);
            this.setLongClickable(true);
            this.setFocusable(true);
            this.setClickable(true);
            this.setTextColorKeys("theme_home_nav_search_hotword_normal", "theme_home_nav_push_text_pressed");
        }

        public HotWord getHotWord(){
            return this.hotWord;
        }

        /**
         * The word must not be null, since its text is read at once; buildResultView passes only
         * non-null words.
         */
        public void setHotWord(HotWord word){
            this.hotWord = word;
            setText(word.text);
        }

        /**
         * 播放打开动画
         */

        void showLoadingAnimation(){
            // Only when the engine is ready and the multi-window button position and size are
            // known. A copy of the text flies along a bezier curve from above this view to the
            // horizontal center of that button's top edge. For example, with the parent at (0,
            // 300), left 100, width 80, top 10 and height 30, the start is (140, 300).
            if(NavItemView2.isEngineReady()){
                Point bitmapOrignialPoint =
                        AddressBarController.getInstance().getAddressBarView().getMultiWindowPoint();
                ImageSizeInfo imageInfo = AddressBarController.getInstance().getAddressBarView().getMultiWindowSize();

                if(bitmapOrignialPoint != null && imageInfo != null){
                    int bitmapDestPointX = bitmapOrignialPoint.x + (imageInfo.width /2);
                    int bitmapDestPointY = bitmapOrignialPoint.y;

                    int[] location = new int[2];
                    if(this.getParent() instanceof View){
                        ((View) getParent()).getLocationOnScreen(location);
                    }

                    int animOriginalPointX = location[0] + getLeft() + getWidth() / 2;
                    int animOriginalPointY = location[1] + getTop() - getHeight() / 3;


                    QBBezierAnimView anim = new QBBezierAnimView();
                    anim.setAnimPoint(animOriginalPointX, animOriginalPointY, bitmapDestPointX, bitmapDestPointY);

                    anim.setContentText(getContext(), getText().toString(), (int)getTextSize());
                    anim.show();
                    anim.startBezierAnim();
                }
            }
        }

        /**
         * super runs first. The menu is shown only when not destroyed and the word has text. The
         * result is true whenever the word qualifies, even if no activity is available to host the
         * menu.
         */
        @Override
        public boolean performLongClick() {
            super.performLongClick();
            boolean result = false;
            if(!isDestroyed && hotWord != null && !StringUtils.isEmpty(hotWord.text)){
                this.setSelected(true);
                Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                if(activity != null){
                    final BrowserPopupMenu menu = new BrowserPopupMenu(activity);
                    Point point = this.getScreenLocation();
                    menu.setAnchor(point);
                    menu.setOnDismissListener(this);

                    OnClickListener listener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            menu.dismiss();

                            // Item 500 opens the word only while an active tab exists and then
                            // plays the fly animation. Item 501 opens it with a different
                            // from-value. Both dismiss the menu first.
                            switch (v.getId()) {
                                case 500:
                                    if (hotWord != null) {
                                        BrowserEngine engine = BrowserEngine
                                                .getInstance();
                                        boolean hasTab = engine.getTabManager()
                                                .hasActiveTab();

                                        if (hasTab) {
                                            openHotWord(hotWord,
                                                    (byte) 14,
                                                    15);
                                            showLoadingAnimation();
                                        }
                                    }
                                    break;
                                case 501:
                                    if (hotWord != null) {
                                        openHotWord(hotWord,
                                                (byte) 14,
                                                2);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    };

                    menu.addMenuItem(500,
                            listener);
                    menu.addMenuItem(501,
                            listener);

                    menu.show();
                }
                result = true;
            }
            return result;
        }

        /**
         * Adds the parent's on-screen position to this view's parent-relative left and top.
         * Without a View parent, the parent-relative values are returned as they are.
         */
        Point getScreenLocation(){
            int left = getLeft();
            int top = getTop();
            Point point = new Point(left, top);

            ViewParent parent = getParent();
            if(parent != null && parent instanceof View){
                View view = (View)parent;
                int[] location = new int[2];
                view.getLocationOnScreen(location);

                point.x += location[0];
                point.y += location[1];
            }
            return point;
        }

        /**
         * Clears the selected state set when the long-press menu opened.
         */
        @Override
        public void onDismiss(DialogInterface arg0) {
            this.setSelected(false);
        }
    }

    @Override
    public String toString() {
        return "SearchView";
    }
}
