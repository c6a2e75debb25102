/*
 * Builds the browser's bottom bar of five equal-width buttons (back, forward, home, multi-window,
 * menu) and keeps their look and enabled state in step with the browser engine. The constructor
 * creates the buttons, then registers the bar as tab, menu and panel listener, so page events
 * update the tab count and menu events toggle the menu button's selected state. Navigation state
 * arrives through setNavState as a ToolbarModel, which updateBackButton and updateForwardButton
 * read to pick images and enable buttons. Clicks are routed by view id to engine actions, each
 * recorded as a stat and reported to the address bar controller. Show, hide, drawing and skin
 * changes share the keepShown and isIncognito fields.
 */
package com.tencent.mtt.browser.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.MenuListener;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.PageObserver;
import com.tencent.mtt.browser.toolbar2.Switchable;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.browser.toolbar2.ToolbarModel;
import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class BrowserToolbar extends SkinLinearLayout implements View.OnClickListener, View.OnLongClickListener, MenuListener, PageObserver, Switchable
{
	private ToolbarButton backButton;
	private ToolbarButton forwardButton;
	private MultiWindowButton multiWindowButton;
	private ToolbarButton menuButton;
	private ToolbarButton homeButton;
	/**
	 * Navigation state of the current page, set only through setNavState; while it is null the
	 * back and forward update methods return without touching the buttons.
	 */
	private ToolbarModel navState;
	private TabManager pageManager;

	/**
	 * Read from the engine settings once per instance; afterwards only setSwitched changes it.
	 */
	boolean isIncognito = BrowserEngine.getInstance().getSettings().isIncognito();
	/**
	 * Bitmap drawn over the bar in incognito mode; null outside it, and reloaded by switchSkin
	 * while incognito.
	 */
	Bitmap incognitoBackground;
	int incognitoMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.f3);
    /**
     * When true, the end of a hide slide (and of animateVisibility) leaves the bar visible instead
     * of setting it GONE.
     */
    boolean keepShown;
    
    /**
     * Device type cached once; it picks the _pad image variants in createButton, resetButtons and
     * switchSkin, while the update methods ask DeviceUtils2 again each time.
     */
    boolean isPad = DeviceUtils2.isPad();

    public BrowserToolbar(Context context)
    {
        super(context);

        // Buttons are built before the bar registers as a listener, since the callbacks below
        // dereference multiWindowButton and menuButton.
        initViews();
		pageManager=BrowserEngine.getInstance().getTabManager();
		pageManager.addTabListener(this);

		//listen for menu events...
		BrowserEngine.getInstance().addToMenu(this);
		BrowserEngine.getInstance().getTabManager().addPanelListener(this);
    }

    // ids: 100 back, 101 forward, 102 home, 103 multi-window, 104 menu
    private ToolbarButton createButton(int id)
    {
        // Builds one button for an id in 100..104, sets its images and start state, makes this bar
        // its click listener and appends it to the layout; any other id gets a plain button with
        // no images.
        ToolbarButton rc;

        // Only id 103 creates the subclass, which is what makes the MultiWindowButton cast in
        // initViews hold.
        if (id == 103)
            rc = new MultiWindowButton(this.getContext());
        else
            rc = new ToolbarButton(this.getContext());

        System.nanoTime();
        // Each button gets weight 1 in this horizontal layout, so the five share the width
        // equally, placed left to right in the order initViews creates them.
        rc.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        String normalImageId = null;
        String pressedImageId = null;

        switch (id)
        {
        case 100:
            normalImageId = isPad ? "theme_toolbar_btn_back_fg_normal_pad" : "theme_toolbar_btn_back_fg_normal";
            pressedImageId = "theme_toolbar_btn_back_fg_pressed";
            
            // Back and forward start disabled; updateBackButton and updateForwardButton enable
            // them once a navState is set.
            rc.setEnabled(false);
            rc.setThemeImages(normalImageId, pressedImageId, ViewBackgroundHelper.NONE);
            break;

        case 101:
            normalImageId = isPad ? "theme_toolbar_btn_forward_fg_normal_pad" : "theme_toolbar_btn_forward_fg_normal";
            pressedImageId = "theme_toolbar_btn_forward_fg_pressed";
            rc.setEnabled(false);
            rc.setThemeImages(normalImageId, pressedImageId, ViewBackgroundHelper.NONE);
            break;

        case 102:
            normalImageId = isPad ? "theme_toolbar_btn_home_fg_normal_pad" : "theme_toolbar_btn_home_fg_normal";
            pressedImageId = "theme_toolbar_btn_home_fg_pressed";
            rc.setThemeImages(normalImageId, pressedImageId, ViewBackgroundHelper.NONE);
            break;

        case 103:
            ((MultiWindowButton) rc).applyCount(1, false);
            normalImageId = "theme_toolbar_btn_multi_fg_normal";
            pressedImageId = "theme_toolbar_item_pressed";

            // Here the pressed name goes in the overlay position and NONE in the pressed position,
            // the reverse of the other buttons.
            rc.setThemeImages(normalImageId, ViewBackgroundHelper.NONE, pressedImageId);
            break;

        case 104:
        	normalImageId = isPad ? "theme_toolbar_btn_menu_fg_normal_pad" : "theme_toolbar_btn_menu_fg_normal";
            pressedImageId = "theme_toolbar_btn_menu_fg_pressed";
            // Only the menu button gets a long-click listener, matching the single case in
            // onLongClick.
            rc.setOnLongClickListener(this);
            
            // The red dot is added only while the preference asks for it; clearMenuRedDot removes
            // it and turns the preference off.
            if (BrowserEngine.getInstance().getPreferences().shouldShowMenuRedDot()) {
            	rc.setNeedtopRightIcon(true, null,
            			ResourceHelper.getDimensionPixelSize(R.dimen.f1),
            			ResourceHelper.getDimensionPixelSize(R.dimen.f2));
            } 
            
            rc.setThemeImages(normalImageId, pressedImageId, ViewBackgroundHelper.NONE);
            
            break;
        }

        rc.setId(id);
        rc.setOnClickListener(this);

        addView(rc);

        return rc;
    }

    /**
     * Sets up the multiwindow button with the current number of active tab.
     * 
     * @param animate Set to true if you wish to animate the change.
     */
    private void refreshWindowCount(boolean animate)
	{
    	// A count below 1 is not passed on, so the button keeps showing its last number.
    	final int count = pageManager.getTabCount();
    	if (count > 0)
    		multiWindowButton.applyCount(count, animate);
	}
	/**
	 * Triggers animation for showing and hiding the toolbar.
	 * @param show Set to true to show the toolbar. Otherwise, hide.
	 */
	private void animateSlide(final boolean show)
	{
		// Target translation: 0 puts the bar in place, its height moves it fully below; e.g. with
		// a height of 120 px a show jumps to 120 and slides to 0 in 300 ms, a hide slides to 120.
		final int end = (show ? 0 : this.getHeight());

		// Shown, the bar slides up from below its place.
		if (show)
			setTranslationY(this.getHeight());
		ViewPropertyAnimatorWrapper.animate(this).translationY(end).setDuration(300L).withEndAction(new Runnable()
		{
			@Override
			public void run()
			{
				// Slid out, the bar leaves as a hide without animation does (unless a show came
				// meanwhile), back in its place for the next show.
				if (!show)
				{
					if (!keepShown)
						setVisibility(View.GONE);
					setTranslationY(0);
				}
			}
		}).start();
	}
	
    private void initViews()
    {
    	System.nanoTime();
    	if (isIncognito)
    	{
    		// Loaded only in incognito mode; drawIncognitoBackground checks for null and recycled
    		// bitmaps before drawing it.
    		incognitoBackground = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);

    	}
    	
    	// The loader's readMode flag picks the read-mode background over the normal one;
    	// switchSkin makes the same choice, resetButtons always takes the normal one.
    	if (BrowserEngine.getInstance().getLoader().readMode)
    		this.setBackgroundNormalPressIntIds(
    				com.tencent.mtt.R.drawable.theme_toolbar_read_bkg_normal,0, ViewBackgroundHelper.NONE);
    	else
    		this.setBackgroundNormalPressIntIds(
    				com.tencent.mtt.R.drawable.theme_toolbar_bkg_normal,0, ViewBackgroundHelper.NONE);
        backButton = createButton(100);
        forwardButton = createButton(101);
        homeButton = createButton(102);
        multiWindowButton = (MultiWindowButton) createButton(103);
        menuButton = createButton(104);

        this.setPadding(0, 0, 0, 0);
    }
	/**
	 * Refreshes the back button UI...
	 */
	private void updateBackButton()
	{
		if (navState!=null) {
			// For a favorite page with no forward history the back button is enabled whatever
			// canGoBack says and shows the 3rd back image; otherwise it shows the plain back image
			// and is enabled only when canGoBack is true.
			if (navState.isFavorite() && !navState.canGoForward()) {
	            backButton.setEnabled(true);
	            
	            if (DeviceUtils2.isPad())
	                backButton.setThemeImages(
		        			"theme_toolbar_btn_3rd_back_fg_normal_pad"
		        			, ViewBackgroundHelper.NONE
		        			, "theme_toolbar_item_pressed");
	            else
	            	backButton.setThemeImages(
	            			"theme_toolbar_btn_3rd_back_fg_normal"
	            			, ViewBackgroundHelper.NONE
	            			, "theme_toolbar_item_pressed");
	        } else {
	            backButton.setEnabled(navState.canGoBack());
	            if (DeviceUtils2.isPad())
	                backButton.setThemeImages(
	        			"theme_toolbar_btn_back_fg_normal_pad"
	        			, ViewBackgroundHelper.NONE
	        			, "theme_toolbar_item_pressed");
	            else
	            	backButton.setThemeImages(
	            			"theme_toolbar_btn_back_fg_normal"
	            			, ViewBackgroundHelper.NONE
	            			, "theme_toolbar_item_pressed");

	        }
		}
	}
	
	private void updateForwardButton()
	{
		if (navState!=null) {
			// canRefresh swaps in the prefetch image, which has no pad variant; otherwise the
			// forward image for the device type is used.
			if (navState.canRefresh()) {
				forwardButton.setThemeImages(
						"theme_toolbar_btn_prefetch_fg_normal"
						, ViewBackgroundHelper.NONE
						, "theme_toolbar_item_pressed");
			} else {
	            if (DeviceUtils2.isPad())
	                forwardButton.setThemeImages(
	        			"theme_toolbar_btn_forward_fg_normal_pad"
	        			, ViewBackgroundHelper.NONE
	        			, "theme_toolbar_item_pressed");
	            else
	            	forwardButton.setThemeImages(
		    			"theme_toolbar_btn_forward_fg_normal"
		    			, ViewBackgroundHelper.NONE
		    			, "theme_toolbar_item_pressed");
			}
			// For either image the enabled state is taken from canStop.
			forwardButton.setEnabled(navState.canStop());
		}
	}
	
	private void refreshNavButtons()
	{
		updateBackButton();
		updateForwardButton();
		this.postInvalidate();
	}
	/**
	 * @see com.tencent.mtt.browser.menu.MenuListener#onMenuShown()
	 */
	@Override
	public void onMenuShown()
	{
		menuButton.setSelected(true);
	}

	public void setNavState(ToolbarModel navState)
	{
		this.navState=navState;
		this.refreshNavButtons();
	}
	/**
	 * @see com.tencent.mtt.browser.toolbar2.PageObserver#onPageAttached(com.tencent.mtt.browser.toolbar2.BrowserTab)
	 */
	@Override
	public void onPageAttached(BrowserTab page)
	{
		// A page being added updates the count without the slide.
		refreshWindowCount(false);
	}
	/**
	 * @see com.tencent.mtt.browser.toolbar2.PageObserver#onPageSwitched(com.tencent.mtt.browser.toolbar2.BrowserTab, boolean)
	 */
	@Override
	public void onPageSwitched(BrowserTab page, boolean isNew)
	{
		// Only a switch to a newly created page animates the count change.
		refreshWindowCount(isNew);
	}

	public void setKeepShown(boolean keepShown)
	{
		this.keepShown = keepShown;
	}
	
	/**
	 * @see com.tencent.mtt.browser.menu.MenuListener#onMenuHidden()
	 */
	@Override
	public void onMenuHidden()
	{
		menuButton.setSelected(false);
	}
	/**
	 * @see com.tencent.mtt.browser.toolbar2.PageObserver#onPageDetached(com.tencent.mtt.browser.toolbar2.BrowserTab)
	 */
	@Override
	public void onPageDetached(BrowserTab page)
	{
		// Removal always animates, so closing a tab slides the number after the delay applyCount
		// waits.
		refreshWindowCount(true);
	}
	/**
	 * @see com.tencent.mtt.browser.toolbar2.Switchable#setSwitched(boolean)
	 */
	@Override
	public void setSwitched(boolean switched)
	{
		// Loads the incognito bitmap when switched on and drops the reference when off; invalidate
		// then redraws through onDraw.
		this.isIncognito = switched;
		
		if (isIncognito)
			incognitoBackground = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);
		else incognitoBackground = null;
		invalidate();
	}
	
	public void resetButtons()
	{
        String normalImageId = null;
        String pressedImageId = null;
        
		// Unlike initViews and switchSkin, this always uses the normal background, whatever the
		// loader's readMode.
		this.setBackgroundNormalPressIntIds(
			com.tencent.mtt.R.drawable.theme_toolbar_bkg_normal,0, ViewBackgroundHelper.NONE);

        normalImageId = isPad ? "theme_toolbar_btn_back_fg_normal_pad" : "theme_toolbar_btn_back_fg_normal";
        pressedImageId = "theme_toolbar_btn_back_fg_pressed";
        
        // Back and forward are disabled here; resetToolBar follows with refreshNavButtons to
        // enable them again from navState.
        backButton.setEnabled(false);
        backButton.setThemeImages(normalImageId, pressedImageId, ViewBackgroundHelper.NONE);
        
        normalImageId = isPad ? "theme_toolbar_btn_forward_fg_normal_pad" : "theme_toolbar_btn_forward_fg_normal";
        pressedImageId = "theme_toolbar_btn_forward_fg_pressed";
        forwardButton.setEnabled(false);
        forwardButton.setThemeImages(normalImageId, pressedImageId, ViewBackgroundHelper.NONE);
        
    	normalImageId = isPad ? "theme_toolbar_btn_menu_fg_normal_pad" : "theme_toolbar_btn_menu_fg_normal";
        pressedImageId = "theme_toolbar_btn_menu_fg_pressed";
        
        if (BrowserEngine.getInstance().getPreferences().shouldShowMenuRedDot()) {
        	menuButton.setNeedtopRightIcon(true, null,
        			ResourceHelper.getDimensionPixelSize(R.dimen.f1),
        			ResourceHelper.getDimensionPixelSize(R.dimen.f2));
        } 
        
        menuButton.setThemeImages(normalImageId, pressedImageId, ViewBackgroundHelper.NONE);
        
        normalImageId = isPad ? "theme_toolbar_btn_home_fg_normal_pad" : "theme_toolbar_btn_home_fg_normal";
        pressedImageId = "theme_toolbar_btn_home_fg_pressed";
        homeButton.setThemeImages(normalImageId, pressedImageId, ViewBackgroundHelper.NONE);
        
        // Puts the count back to 1 without animation; applyCount skips the update when the button
        // already shows 1.
        multiWindowButton.applyCount(1, false);
        normalImageId = "theme_toolbar_btn_multi_fg_normal";
        pressedImageId = "theme_toolbar_item_pressed";

        multiWindowButton.setThemeImages(normalImageId, ViewBackgroundHelper.NONE, pressedImageId);
	}
	
	/** Back to the normal look, buttons as the page allows and shown (after a read page). */
	public void resetToolBar()
	{
		// Order matters: resetButtons disables back and forward, and refreshNavButtons then
		// re-enables them as navState allows; the other way round they would stay disabled.
		resetButtons();
		refreshNavButtons();
		setVisibility(View.VISIBLE);
	}

	/** How the toolbar shows under a page: a read page passes View.GONE. */
	public void setToolBarMode(int visibility)
	{
		setVisibility(visibility);
	}

	/** Disabled, no button takes a tap; enabled, back and forward follow the page again. */
	public void setToolBarEnabled(boolean enabled)
	{
		setEnabled(enabled);
		homeButton.setEnabled(enabled);
		multiWindowButton.setEnabled(enabled);
		menuButton.setEnabled(enabled);
		// Back and forward are disabled in both cases; when enabling, refreshNavButtons turns them
		// back on from navState, and with no navState they stay off.
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		if (enabled)
			refreshNavButtons();
	}

	/** Lays the toolbar out when it has not been yet, so that it can be drawn into a snapshot. */
	public void prepareDraw()
	{
		// Runs only when the bar has no width yet or a layout is pending, so a bar already laid
		// out is left alone.
		if (getWidth() < 1 || isLayoutRequested())
		{
			// Falls back to the screen width when the bar has never been measured; the height is
			// always forced to the toolbar height constant.
			int width = getWidth() > 0 ? getWidth() : BrowserEngine.getInstance().getScreenWidth();
			measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(DensityUtils.DimenConstants.TOOLBAR_HEIGHT, View.MeasureSpec.EXACTLY));
			// Laying out at (0, 0) also positions the buttons, so their sizes become available to
			// getMultiWindowSize.
			layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	public void animateVisibility(final boolean visible)
	{
		// With visible true the bar moves from 0 down to its height, otherwise from its height up
		// to 0, over 200 ms on an accelerating curve.
		final int start =  (visible ? 0 : this.getHeight());
		final int end = (visible ? this.getHeight() : 0);

		TranslateAnimation translate = new TranslateAnimation(0, 0, start, end);
		translate.setDuration (200);
		translate.setInterpolator(new AccelerateInterpolator());
		translate.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// At the end a true visible sets the bar GONE unless keepShown is set; both cases
				// clear the tab manager's push-expanded flag.
				if (visible)
				{
					if (!keepShown) 
						setVisibility(View.GONE);
				}
				BrowserEngine.getInstance().getTabManager().setPushExpanded(false);
			}
		});
		startAnimation(translate);
	}

	public boolean isShowing()
	{
		return (getVisibility() == View.VISIBLE);
	}

	public void clearMenuRedDot()
	{
        // Acts only while the preference is on, clearing the icon and persisting the change so
        // createButton and resetButtons do not add it again.
        if (BrowserEngine.getInstance().getPreferences().shouldShowMenuRedDot()) {
        	menuButton.setNeedTopRightIcon(false);
        	BrowserEngine.getInstance().getPreferences().setShowMenuRedDot(false);
        } 
	}

	public void show()
	{
		animateSlide(true);
	}

	public void hide()
	{
		animateSlide(false);
	}

	public ImageSizeInfo getMultiWindowSize()
	{
		// Both sizes are 0 until the bar has been laid out; prepareDraw can force that.
		return new ImageSizeInfo(multiWindowButton.getWidth(), multiWindowButton.getHeight());
	}
	
	public Point getMultiWindowLocation()
	{
		int[] screenPos = new int[2];
		getLocationOnScreen(screenPos);
		// getLeft and getTop are relative to this bar, their parent, so adding the bar's screen
		// position gives the button's top-left on screen; e.g. bar at (0, 1800) and button left
		// 432 gives (432, 1800).
		return new Point(screenPos[0] + multiWindowButton.getLeft(), screenPos[1] + multiWindowButton.getTop());
	}
	
    @Override
    public void onClick(View v)
    {
    	// Taps are dropped while the menu is animating.
    	if (BrowserMenu.getIsAnimation())
    		return;
    	
        switch (v.getId())
        {
        case 100:
        	StatCollector.getInstance().recordAction(201);
        	// A back tap whose current tab reports isHomePage2 also sends a once-only behavior
        	// report.
        	if (BrowserEngine.getInstance().getTabManager().getCurrentTab().isHomePage2())
        	{
        		StatManager3.getInstance().reportBehaviorOnce("N241");
        	}
            BrowserEngine.getInstance().goBack();
			AddressBarController.getInstance().notifyStatus(2);
            break;

        case 101:
        	StatCollector.getInstance().recordAction(202);
            BrowserEngine.getInstance().goForward();
			AddressBarController.getInstance().notifyStatus(3);
            break;

        case 102:
        	StatCollector.getInstance().recordAction(204);
        	BrowserEngine.getInstance().sendByteMessage((byte) 0);
			AddressBarController.getInstance().notifyStatus(5);
            break;

        case 103:
        	StatCollector.getInstance().recordAction(205);
        	BrowserEngine.getInstance().showMultiWindow(false);
			AddressBarController.getInstance().notifyStatus(6);
            break;

        case 104:
        	StatCollector.getInstance().recordAction(203);
            BrowserEngine.getInstance().setMenuVisible(true);
    		AddressBarController.getInstance().notifyStatus(4);
            break;
        }
    }

    void drawIncognitoBackground(Canvas canvas)
    {
    	// A recycled bitmap is skipped because drawing one throws.
    	if (isIncognito && incognitoBackground != null && !incognitoBackground.isRecycled())
    	{
	    	// Right-aligns the bitmap against the screen width, not the view width, leaving
	    	// incognitoMargin on the right; e.g. screen 1080, bitmap 200, margin 16 gives x = 864.
	    	final int x1 = BrowserEngine.getInstance().getScreenWidth() - incognitoBackground.getWidth() - incognitoMargin;
	    	final int y = 0;
	
	    	canvas.save();
	    	canvas.drawBitmap(incognitoBackground, x1, y, null);
	    	canvas.restore();
    	}
    }
    
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawIncognitoBackground(canvas);
	}

	/**
	 * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
	 */
	@Override
	public boolean onLongClick(View v)
	{
		// True consumes the long press, so the framework does not also deliver onClick for it;
		// other ids return false.
		boolean rc = true;
		
		switch (v.getId())
        {
		// Only the menu button handles a long press: a short vibration, then the address bar input
		// opens and a once-only behavior report is sent.
		case 104:
    		DeviceUtils2.vibrate(new long[] {
    				10,20}, true);
			AddressBarController.getInstance().showInput(true);
	        StatManager3.getInstance().reportBehaviorOnce("H14");
			break;
			
		default:
			rc = false;
		}		
        return rc;
	}

	/**
	 * @see com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout#setVisibility(int)
	 */
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
	}

	/**
	 * @see com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout#switchSkin()
	 */
	@Override
	public void switchSkin()
	{
		super.switchSkin();

		// Back and forward images are re-applied from navState (nothing happens without one),
		// while menu and home are reset to their fixed images for the device type.
		updateBackButton();
		updateForwardButton();
		
		if (isPad) {
			menuButton.setThemeImages("theme_toolbar_btn_menu_fg_normal_pad", "theme_toolbar_btn_menu_fg_pressed", ViewBackgroundHelper.NONE);
			homeButton.setThemeImages("theme_toolbar_btn_home_fg_normal_pad", "theme_toolbar_btn_home_fg_pressed", ViewBackgroundHelper.NONE);
		} else {
			menuButton.setThemeImages("theme_toolbar_btn_menu_fg_normal", "theme_toolbar_btn_menu_fg_pressed", ViewBackgroundHelper.NONE);
			homeButton.setThemeImages("theme_toolbar_btn_home_fg_normal", "theme_toolbar_btn_home_fg_pressed", ViewBackgroundHelper.NONE);
		}
		
		multiWindowButton.setThemeImages("theme_toolbar_btn_multi_fg_normal",ViewBackgroundHelper.NONE,"theme_toolbar_item_pressed");
		multiWindowButton.setNormalColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_normal));
		multiWindowButton.setPressedColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_pressed));

		// The incognito bitmap is reloaded only while incognito, so the next onDraw uses the new
		// skin's version.
		if (isIncognito)
			incognitoBackground = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);
		
		if (BrowserEngine.getInstance().getLoader().readMode)
    		this.setBackgroundNormalPressIntIds(
    				com.tencent.mtt.R.drawable.theme_toolbar_read_bkg_normal,0, ViewBackgroundHelper.NONE);
    	else
    		this.setBackgroundNormalPressIntIds(
    				com.tencent.mtt.R.drawable.theme_toolbar_bkg_normal,0, ViewBackgroundHelper.NONE);
		this.setPadding(0, 0, 0, 0);
	}
}
