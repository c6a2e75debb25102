/*
 * Builds the browser address bar row, which has two layouts. The full layout is a row of toolbar
 * buttons around a weighted input box. The compact layout is the input box plus the url bar
 * button. The layout is chosen from the orientation and the shorter screen edge. setMode removes
 * all children, rebuilds the chosen layout and then replays the last stored page state through
 * updatePageState. That call sets button icons and enabled flags, the url bar, the back-to-app
 * hint and the input box. Clicks are dispatched by view id to engine actions, each with a stat
 * record. Tab callbacks keep the multi-window count current, and in incognito dispatchDraw paints
 * a bitmap over the children.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.addressbar.AddressBarManager.AddressBarState;
import com.tencent.mtt.browser.addressbar.TitleLookup.Entry;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.MenuListener;
import com.tencent.mtt.browser.toolbar.MultiWindowButton;
import com.tencent.mtt.browser.toolbar.ToolbarButton;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.PageObserver;
import com.tencent.mtt.browser.toolbar2.Switchable;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * Registers itself as a tab listener and menu listener in layoutFullMode, and as a panel listener
 * while attached; Switchable lets the incognito look be toggled at run time.
 */
public class AddressBarView2 extends SkinLinearLayout implements View.OnClickListener, MenuListener, PageObserver, Switchable {

	public static final String TAG = AddressBarView2.class.getSimpleName();
	/**
	 * Gets the url bar's hint type when the url bar is clicked while in state 5; setListener also
	 * hands the listener to the input box.
	 */
	public static interface AddressBarListener {

		public void onInputAction(int hintType);
		public void onTextSubmitted(String text);
	}

	
	ToolbarButton backButton;
	ToolbarButton forwardButton;
	ToolbarButton menuButton;
	ToolbarButton homeButton;
	ToolbarButton bookmarkButton;
	MultiWindowButton multiWindowButton;
	SearchButtonView urlBar; 
	
	/**
	 * Holds 0 for full and 1 for compact; starting at -1 makes the first setMode call rebuild for
	 * either mode.
	 */
	int layoutMode = -1;
	
	int pendingValue = 0;
	
	boolean isPad = DeviceUtils2.isPad();
	
	/**
	 * Holds the last non-null state given to updatePageState; it is replayed after every rebuild
	 * and read by setMode, dispatchDraw and refreshUrlBar.
	 */
	AddressBarManager.AddressBarState pageState;
	
	QBImageTextView backToAppButton;
	AddressBarView inputBox;
	/**
	 * layoutFullMode runs on every rebuild, so this flag keeps the tab listener and menu
	 * registration to a single time.
	 */
	private boolean listenersRegistered = false;
	
	AddressBarListener listener;
	/**
	 * The fixed width of every toolbar button and of the url bar in the full layout.
	 */
	private final int buttonWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.fs);

	Context context;
	
	int orientation;
	
	private boolean incognito = false;
	private Bitmap incognitoBackground = null;
	/**
	 * Half of a dimension resource; it is the gap between the incognito bitmap and the right edge.
	 */
	private int incognitoOffset = 0;
	
	public AddressBarView2(Context context) {
		
		super(context);
		this.context = context;
		
		isPad = DeviceUtils2.isPad();
		
		// The orientation must be stored before applyOrientation, because updateLayoutMode reads this
		// field to pick the layout.
		orientation = context.getResources().getConfiguration().orientation;
		
		// This builds the child views, so inputBox exists once the constructor returns, which
		// setListener, setInputEnabled and getEditText rely on.
		applyOrientation();
		
	}

	// state 为 2 时使用返回第三方应用的图标
	private void updateBackButton(byte state) {
		// Does nothing until a full layout has created the back button.
		if(backButton != null ) {

			if (state == 2) {
				backButton.setEnabled(true);
				if(DeviceUtils2.isPad()) {
					backButton.setThemeImages("theme_toolbar_btn_3rd_back_fg_normal_pad", ViewBackgroundHelper.NONE, "theme_toolbar_item_pressed");
				}
				else {
					backButton.setThemeImages("theme_toolbar_btn_3rd_back_fg_normal", ViewBackgroundHelper.NONE, "theme_toolbar_item_pressed");
				}
			}
			else {
				// Only state 0 enables the button; any other value except 2 disables it with the
				// normal icon, for example state 1.
				backButton.setEnabled(state == 0 ? true : false);
				if(DeviceUtils2.isPad()) {
					backButton.setThemeImages("theme_toolbar_btn_back_fg_normal_pad", ViewBackgroundHelper.NONE, "theme_toolbar_item_pressed");
				}
				else {
					backButton.setThemeImages("theme_toolbar_btn_back_fg_normal", ViewBackgroundHelper.NONE, "theme_toolbar_item_pressed");
				}
				
			}	
		}		
	}
	
/**
 * Creates a button, styles it by id and appends it to this row, so the call order in
 * layoutFullMode sets the left-to-right order. The id is also the key onClick switches on. Id 103
 * yields a MultiWindowButton, which the cast in layoutFullMode depends on; ids not in the switch
 * get no theme images.
 */
private ToolbarButton createToolbarButton(int id) {
		
		ToolbarButton button;
		if (id == 103) {
			button = new MultiWindowButton(context);
		} else {
			button = new ToolbarButton(context);
		}
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.FILL_PARENT);
		
		String normalImage = ViewBackgroundHelper.NONE;
		
		String normalImage2 = ViewBackgroundHelper.NONE;
		switch (id) {
		
		case 100: // 后退
			button.setThemeImages(
					isPad ? "theme_toolbar_btn_back_fg_normal_pad" : "theme_toolbar_btn_back_fg_normal",
					"theme_toolbar_btn_back_fg_pressed",
					ViewBackgroundHelper.NONE);
			// Back and forward start disabled; updatePageState enables them from the page state
			// once one is stored.
			button.setEnabled(false);
			break;
		case 101: // 前进
			button.setThemeImages(
					isPad ?  "theme_toolbar_btn_forward_fg_normal_pad" : "theme_toolbar_btn_forward_fg_normal",
					"theme_toolbar_btn_forward_fg_pressed",
					ViewBackgroundHelper.NONE);	
			button.setEnabled(false);
			break;
		case 102: // 主页
			button.setThemeImages(
					isPad ? "theme_toolbar_btn_home_fg_normal_pad" : "theme_toolbar_btn_home_fg_normal",
					"theme_toolbar_btn_home_fg_pressed",
					ViewBackgroundHelper.NONE);
			
			break;
		case 106: // 书签
			button.setThemeImages(
					"theme_toolbar_btn_bookmark_fg_normal_pad",
					"theme_toolbar_btn_home_fg_pressed",
					ViewBackgroundHelper.NONE);
			
			break;
		case 103: { // 多窗口
			button.setThemeImages("theme_toolbar_btn_multi_fg_normal",ViewBackgroundHelper.NONE, "theme_toolbar_item_pressed");
			((MultiWindowButton) button).applyCount(1, false);
			break;
		}

		case 104: { // 菜单
			button.setThemeImages(
					isPad ? "theme_toolbar_btn_menu_fg_normal_pad" : "theme_toolbar_btn_menu_fg_normal",
					"theme_toolbar_btn_menu_fg_pressed",
					ViewBackgroundHelper.NONE);
			// Adds the top-right icon to the menu button only when the engine preference reports
			// enabled, sized from two dimension resources.
			if(BrowserEngine.getInstance().getPreferences().isEnabled()) {
				button.setNeedtopRightIcon(true,null,ResourceHelper.getDimensionPixelSize(R.dimen.f1),ResourceHelper.getDimensionPixelSize(R.dimen.f2));
			}
			break;
		}

		}

		button.setFocusable(true);

		button.setLayoutParams(param);
		button.setId(id);
		button.setOnClickListener(this);
		this.addView(button);
		return button;
	}


	private void updateForwardButton(byte state) {
		if(forwardButton != null ) {
			// state 为 2 时显示预取图标
			if(state == 2) {
				forwardButton.setThemeImages("theme_toolbar_btn_prefetch_fg_normal", ViewBackgroundHelper.NONE, "theme_toolbar_item_pressed");
			}
			else {
				if (DeviceUtils2.isPad()) {
					forwardButton.setThemeImages("theme_toolbar_btn_forward_fg_normal_pad",
							ViewBackgroundHelper.NONE, "theme_toolbar_item_pressed");
				} else {
					forwardButton.setThemeImages("theme_toolbar_btn_forward_fg_normal",
							ViewBackgroundHelper.NONE, "theme_toolbar_item_pressed");
				}
			}	
			// Enabled for state 0 or 2, so the prefetch icon stays clickable; for example state 1
			// shows the normal icon, disabled.
			forwardButton.setEnabled(state == 0 || state == 2 ?  true : false);
		}
	}
	
	/**
	 * Looks up the url in TitleLookup. With no entry the back-to-app button is hidden. With an
	 * entry it shows a string resource followed by the entry text, the entry icon and the
	 * horizontal padding. updatePageState passes null for type 1 states.
	 */
	private void showHint(String url) {
		
		if(TextUtils.isEmpty(url)) {
			backToAppButton.setVisibility(View.GONE);
		}
		Entry entry = TitleLookup.getInstance().find(url);
		if(entry == null) {
			backToAppButton.setVisibility(View.GONE);
		}
		else {
			backToAppButton.setText(ResourceHelper.getStringById(R.string.anq) + entry.text);
			backToAppButton.setBackgroundNormalIds(entry.icon, ViewBackgroundHelper.NONE);

			backToAppButton.setPadding(ResourceHelper.getDimensionPixelOffset(R.dimen.a6i), backToAppButton.getPaddingTop(),
					ResourceHelper.getDimensionPixelOffset(R.dimen.a6i), backToAppButton.getPaddingBottom());
			backToAppButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The count is applied only in full mode, when the multi-window button exists and the tab
	 * count is positive; a count of 0 leaves the last shown number.
	 */
	private void updateMultiWindowNumber(boolean animate) {
		int count = BrowserEngine.getInstance().getTabManager().getTabCount();
		if(count > 0 && multiWindowButton != null && layoutMode == 0) {			
			multiWindowButton.applyCount(count, animate);
		}
	}

	private void applyOrientation() {
		updateLayoutMode(orientation);
	}
	
	/**
	 * Appends children in order: back-to-app, back, forward, url bar, home, input box, then
	 * bookmark on a pad or multi-window on a phone, then menu. The url bar and input box are
	 * created once and reused across rebuilds, so their contents survive a mode change.
	 */
	private void layoutFullMode() {
		
		setGravity(Gravity.CENTER_VERTICAL);

		backToAppButton = new QBImageTextView(getContext(), 1);
		backToAppButton.setImageId("adrbar_back_to_third_app");
		backToAppButton.imageView.setUseMaskForNightMode(true);
		backToAppButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.a6o));
		backToAppButton.setIconMargin(ResourceHelper.getDimensionPixelOffset(R.dimen.a6c));
		backToAppButton.setTextId("theme_common_btn_text_color_light");
		backToAppButton.setOnClickListener(this);
		backToAppButton.setId(107);
		backToAppButton.setVisibility(View.GONE);
		backToAppButton.setFocusable(true);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,ResourceHelper.getDimensionPixelOffset(R.dimen.a72));
		params.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6l);
		params.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6i);
		
		backToAppButton.setLayoutParams(params);
		addView(backToAppButton);
		
		backButton = createToolbarButton(100);
		forwardButton = createToolbarButton(101);
		
		if(urlBar == null) {
			urlBar = new SearchButtonView(context);
			urlBar.setId(97);
			urlBar.setOnClickListener(this);
		
		}
		RelativeLayout.LayoutParams searchParam = new RelativeLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.FILL_PARENT);	
		searchParam.addRule(RelativeLayout.RIGHT_OF,  101);
		
		urlBar.setLayoutParams(searchParam);
		urlBar.portrait = 0;
		addView(urlBar);
		
		homeButton = createToolbarButton(102);
		
		if(inputBox == null) {
			inputBox = new AddressBarView(context);
		}

		LinearLayout.LayoutParams inputBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		inputBoxParams.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.g_);
		inputBoxParams.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.g_);
		// Weight 1 lets the input box take the width left after the fixed-width buttons.
		inputBoxParams.weight = 1.0f;
		inputBox.setLayoutParams(inputBoxParams);
		inputBox.setBackgroundNormalIds(
				ViewBackgroundHelper.NONE,
				"theme_tos_home_color_bkg");
		
		inputBox.setPadding(0, 0, 0, 0);
		
		inputBox.setId(98);
		
		addView(inputBox);
		if(isPad)
			bookmarkButton = createToolbarButton(106);
		
		if(!isPad) {
			multiWindowButton = (MultiWindowButton) createToolbarButton(103);
			updateMultiWindowNumber(false);
		}
		menuButton = createToolbarButton(104);
		
		if(!listenersRegistered) {
			BrowserEngine.getInstance().getTabManager().addTabListener(this);		
			BrowserEngine.getInstance().addToMenu(this);		
			listenersRegistered = true;
		}
		
		setNormalImages(ViewBackgroundHelper.NONE,"theme_tos_home_color_bkg");
		
		// The incognito setting is reread on each full rebuild; the bitmap and offset are loaded
		// only when it is on, and setSwitched changes them later.
		incognito = BrowserEngine.getInstance().getSettings().isIncognito();
		
		if(incognito) {
			incognitoBackground = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);
			incognitoOffset = ResourceHelper.getDimensionPixelOffset(R.dimen.f3) / 2;
		}

	}
	
	/**
	 * Appends back-to-app, the weighted input box and then the url bar at the right with its own
	 * width. Clearing multiWindowButton makes updateMultiWindowNumber, getMultiWindowPoint,
	 * getMultiWindowSize and switchSkin skip it in this mode.
	 */
	private void layoutCompactMode() {
	
	setGravity(Gravity.CENTER_VERTICAL);
	multiWindowButton = null;

		
		backToAppButton = new QBImageTextView(getContext(), 1);
		backToAppButton.setImageId("adrbar_back_to_third_app");
		backToAppButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.a6o));
		backToAppButton.setIconMargin(ResourceHelper.getDimensionPixelOffset(R.dimen.a6c));
		backToAppButton.setTextId("theme_common_btn_text_color_light");
		backToAppButton.imageView.setUseMaskForNightMode(true);

		backToAppButton.setOnClickListener(this);
		backToAppButton.setId(107);
		backToAppButton.setVisibility(View.GONE);
		backToAppButton.setFocusable(true);		
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT ,ResourceHelper.getDimensionPixelOffset(R.dimen.a72));
		params.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6o);
		params.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.a6e);
		backToAppButton.setLayoutParams(params);
		addView(backToAppButton);			
		
		if(inputBox == null) {
			inputBox = new AddressBarView(context);
		}

		LinearLayout.LayoutParams inputBoxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		inputBoxParams.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.g9);
		inputBoxParams.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.g_);
		inputBoxParams.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.g_);
		inputBoxParams.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.g9);
		inputBoxParams.weight = 1.0f;
		inputBox.setLayoutParams(inputBoxParams);
		inputBox.setBackgroundNormalIds(
				ViewBackgroundHelper.NONE,
				"theme_tos_home_color_bkg");
		
		inputBox.setPadding(0, 0, 0, 0);
		
		inputBox.setId(98);
		
		addView(inputBox);
		
		if (urlBar == null) {
			urlBar = new SearchButtonView(context);
			urlBar.setId(97);
			urlBar.setOnClickListener(this);
		}

		LinearLayout.LayoutParams searchParam = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.g6), LinearLayout.LayoutParams.FILL_PARENT);

		urlBar.setLayoutParams(searchParam);

		urlBar.portrait = 1;
		
		addView(urlBar);
	
		setNormalImages(ViewBackgroundHelper.NONE,"theme_tos_home_color_bkg");

	}

	public void enable() {
	}
	
	/**
	 * Reads the orientation field, not its argument. For example, 800x480 in landscape gives a
	 * shorter edge of 480, above 320, so full mode. 480x320 in landscape gives 320, which is not
	 * above 320, so compact mode. Portrait is always compact.
	 */
	void updateLayoutMode(int unused) {
			
		int screenWidth = GdiMeasureImpl.getScreenWidth(this.getContext());
		int screenHeight = GdiMeasureImpl.getScreenHeight(this.getContext());
		
		int minEdge;
		if (screenWidth < screenHeight) {
			minEdge = screenWidth;
		} else {
			minEdge = screenHeight;
		}
		
		// 横屏且屏幕短边大于 320 时使用单行完整布局，否则使用紧凑布局
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && minEdge > 320) {
			// force is false, so the row is rebuilt only when the mode differs from the current
			// one.
			setMode(0, false);
		} else {
			setMode(1, false);
		}
	}
	
	/**
	 * A pad is always forced to mode 0. A stored type 5 state overrides the request with compact
	 * mode. For example, with a type 5 state, setMode(0) rebuilds as compact and stores 1.
	 */
	void setMode(int mode, boolean force) {
		
		if(DeviceUtils2.isPad()) {
			mode = 0;
		}
		
		if(mode != layoutMode || force){
		
			if(pageState != null && pageState.type == 5) {
				layoutMode = 1;
			}
			else {
				layoutMode = mode;
			}
			// Removing every child first is needed because both layouts re-add the reused url bar
			// and input box, and Android throws when adding a view that still has a parent.
			removeAllViews();
			
			if (layoutMode == 0) {
				layoutFullMode();
			}
			else if (layoutMode == 1) {
				layoutCompactMode();
			}
			
			// On the first build pageState is still null, so this returns without changes.
			updatePageState(pageState);			
						
			// Child layout params carry all spacing, so the row's own padding is forced to zero
			// after each rebuild.
			this.setPadding(0, 0, 0, 0);
		
		}
	}
	

	/**
	 * Needs inputBox, which exists only after a layout has been built by the constructor.
	 */
	public void setListener(AddressBarListener listener) {
		this.listener = listener;
		inputBox.setAddressListener(listener);
	}
	

	/**
	 * A null state is ignored and the previous one is kept. The full layout updates forward from
	 * arrowState, back from type and the url bar. The compact layout updates only the url bar.
	 * Then come the hint, the input box and, on a pad, the bookmark button, which is visible only
	 * for type 1.
	 */
	void updatePageState(AddressBarState state) {
		if(state == null)
			return;
		
		this.pageState = state;
		
		// For a type 5 state in full mode, the full views are replaced by the compact ones. The
		// url bar then relabels itself from each edit of the input box.
		switch(state.type) {
		case 5:
			if(layoutMode == 0) {
				removeAllViews();
				layoutCompactMode();
			}
			inputBox.addTextWatcher(urlBar);
			break;
		}
		
		if(layoutMode == 0) {
			updateForwardButton(state.arrowState);
			updateBackButton(state.type);
			urlBar.applyState(state);
		}
		else if (layoutMode == 1){
			urlBar.applyState(state);
		}
		if(state.type == 1 ) {
			// Type 1 hides the back-to-app button by giving showHint no url; other types use the
			// state summary.
			showHint((String) null);
		} else {
			showHint(state.summary);
		}

		if (inputBox != null) {
			inputBox.applyState(state);
		}
		
		if (isPad && bookmarkButton != null) {
			if (state.type == 1) {
				bookmarkButton.setVisibility(View.VISIBLE);
			} else {
				bookmarkButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * A newly attached tab changes the count, shown without animation.
	 */
	@Override
	public void onPageAttached(BrowserTab page) {
		updateMultiWindowNumber(false);
	}


	@Override
	public void onPageSwitched(BrowserTab page, boolean animate) {
		updateMultiWindowNumber(animate);
	}
	
	/**
	 * Null or empty text is ignored. Otherwise the text is set, the caret goes to its end and the
	 * edit field is activated.
	 */
	public void setInputText(String  text) {
		if(!TextUtils.isEmpty(text)) {
			if(inputBox.editText != null) {
				inputBox.editText.setText(text);
				inputBox.editText.setSelection(text.length());
				inputBox.editText.activate();
			}
		}
	}
	
	public void setInputEnabled(boolean isEnabled) {
		inputBox.setEditMode(isEnabled);
	}
	

	public void disable() {
	}

	@Override
	public void onPageDetached(BrowserTab page) {		
		updateMultiWindowNumber(true);
	}
	
	@Override
	public void setSwitched(boolean isSwitched) {
		
		incognito = isSwitched;
		
		if(incognito) {
			incognitoBackground = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);
			incognitoOffset = ResourceHelper.getDimensionPixelOffset(R.dimen.f3) / 2;
		}
		else {
			incognitoBackground = null;
		}
		
		invalidate();		
	}	
	
	public MttEditTextViewNew getEditText() {
		return inputBox.getEditText();
	}
	
	public boolean isFullMode() {
		return layoutMode == 0;
	}
	
	@Override
    public void dispatchDraw(Canvas canvas) {
		
		super.dispatchDraw(canvas);
		
		if (incognito && isFullMode() && 
				(pageState == null || pageState.type != 5) &&
				incognitoBackground != null &&
				!incognitoBackground.isRecycled()) {
			
			int left = getWidth() - incognitoBackground.getWidth() - incognitoOffset;
			
			canvas.save();
			
			canvas.drawBitmap(incognitoBackground, left, 0, null);
	    	
	    	canvas.restore();
		}
	}
	
	public View getInputContainer() {
		// Returns the clear button inside the input box's action buttons.
		return inputBox.actionButtons.clearButton;
	}
	
	/**
	 * Returns the multi-window button's top-left corner in screen coordinates: its position inside
	 * this row plus this row's screen location. For example, a row at (0, 1200) and a button at
	 * (600, 10) give (600, 1210). Returns null when the row or button is hidden or there is no
	 * button, as in compact mode or on a pad.
	 */
	public Point getMultiWindowPoint() {
		if(getVisibility() != View.VISIBLE) {
			return null;
		}
		
		int[] l = new int[2];
		getLocationOnScreen(l);
		
		Point point = multiWindowButton != null && getVisibility() == View.VISIBLE && multiWindowButton.getVisibility() == View.VISIBLE ? new Point(multiWindowButton.getLeft(),multiWindowButton.getTop()) : null;
		if (point != null) {
			return new Point(point.x + l[0], point.y + l[1]);
		}
		return null;
	}
	
	public ImageSizeInfo getMultiWindowSize() {
		// Null under the same button conditions as getMultiWindowPoint, but without checking this
		// row's visibility.
		return multiWindowButton != null && multiWindowButton.getVisibility() == View.VISIBLE ? new ImageSizeInfo(multiWindowButton.getWidth(), multiWindowButton.getHeight()) : null;
	}
	
	public void refreshUrlBar() {
		// Only the full layout's url bar is refreshed here.
		if(layoutMode == 0 && pageState != null) {
			urlBar.applyState(pageState);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	    BrowserEngine.getInstance().getTabManager().addPanelListener(this);
	}
	

	
	@Override
	public void onClick(View parent) {
		if (BrowserMenu.getIsAnimation()) {
    		return;
    	}
		
		switch(parent.getId()) {
			case 103: { // 多窗口
				StatCollector.getInstance().recordAction(205);
				BrowserEngine.getInstance().showMultiWindow(false);
				AddressBarController.getInstance().notifyStatus(6);
				break;
			}
			case 100: // 后退
			{
				StatCollector.getInstance().recordAction(201);
				// A one-time behavior report is sent only when going back from the home page.
				if(BrowserEngine.getInstance().getTabManager().getCurrentTab().isHomePage2()) {
					StatManager3.getInstance().reportBehaviorOnce("N241");
				}
				BrowserEngine.getInstance().goBack();
				AddressBarController.getInstance().notifyStatus(2);
			}
				break;	
			case 101: { // 前进
				StatCollector.getInstance().recordAction(202);
				BrowserEngine.getInstance().goForward();
				AddressBarController.getInstance().notifyStatus(3);			
			}
				break;
			case 102: { // 主页
				StatCollector.getInstance().recordAction(204);
				BrowserEngine.getInstance().sendByteMessage((byte) 0);
				AddressBarController.getInstance().notifyStatus(5);	
			}
				break;				
			case 104: { // 菜单
				StatCollector.getInstance().recordAction(203);
				BrowserEngine.getInstance().setMenuVisible(true);
				AddressBarController.getInstance().notifyStatus(4);	
			}
				break;
			case 107: { // 返回第三方应用
				// Leaves through the current tab when there is one; otherwise the browser task is
				// moved to the back.
				BrowserTab page = BrowserEngine.getInstance().getTabManager().getCurrentTab();
				if(page != null) {
					page.exitToDefault();
				}
				else {
					BrowserEngine.getInstance().moveToBack();
				}
			}
				break;
			// What happens depends on the url bar state. 1 opens the input text, 3 (refresh icon)
			// reloads the page, 2 (stop icon) stops its load, and 5 passes the hint type to the
			// listener. Any other state only records the action.
			case 97: { // 搜索按钮，按其当前状态处理
				StatCollector.getInstance().recordAction(11);
				if(urlBar.state == 1) {
					// Opens the input box text with the current incognito setting.
					BrowserEngine.getInstance().openUrlWithMode(inputBox.getUrlText(), (byte) 8, 33, BrowserEngine.getInstance().getSettings().isIncognito());
					StatManager3.getInstance().reportBehaviorOnce("H107");
				}
				else if (urlBar.state == 3) {
					BrowserEngine.getInstance().reload();
					StatManager3.getInstance().reportBehaviorOnce("N27");
				}
				else if(urlBar.state == 2) {
					StatCollector.getInstance().recordAction(12);
					BrowserEngine.getInstance().stopLoading();	
				} else if (urlBar.state == 5) {
					if (listener != null) {
						listener.onInputAction(urlBar.hintType);
					}
				}
				
			}
				break;
			case 106: {
				// add bookmark
				BrowserPage page = BrowserEngine.getInstance().getCurrentPage();
				if (page != null) {
					Bundle bundle = new Bundle();
					bundle.putString("key_url", page.getUrl());
					bundle.putString("key_title", page.getTitle());
					bundle.putInt("bm_key_from_where", 1);
					FunctionWindowManager.getInstance().openFunctionWindow(101,bundle);
				}
				StatManager3.getInstance().reportBehaviorOnce("N10");
				break;
			}
		}

	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation != orientation) {
			orientation = newConfig.orientation;
			
			updateLayoutMode(orientation);
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	    BrowserEngine.getInstance().getTabManager().removePanelListener(this);
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}	
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// 方向变化时，post 到 UI 线程再按新方向重新布局
		if(orientation != context.getResources().getConfiguration().orientation) {
			orientation = context.getResources().getConfiguration().orientation;
			post(new Runnable() {
				
				@Override
				public void run() {			
					updateLayoutMode(orientation);
				}
			});
			
		}
				
	}

	@Override
	public void switchSkin() {
		if(isPad == false) {
			if (BrowserEngine.getInstance().isLandscape() && isFullMode()) {
				setNormalImages("theme_adrbar_bkg_normal_land",ViewBackgroundHelper.NONE);
			} else {
				setNormalImages("theme_adrbar_bkg_normal",ViewBackgroundHelper.NONE);
			}
		}
		super.switchSkin();

		super.setPadding(0, 0, 0, 0);

		// 重新设置返回第三方应用按钮的左右内边距
		if (backToAppButton != null) {
			backToAppButton.setPadding(ResourceHelper.getDimensionPixelOffset(R.dimen.a6i), backToAppButton.getPaddingTop(),
					ResourceHelper.getDimensionPixelOffset(R.dimen.a6i), backToAppButton.getPaddingBottom());
		}
		
		// Reapplies the tab count colors for the new skin; skipped when the button is absent, in
		// compact mode or on a pad.
		if (multiWindowButton != null) {
			multiWindowButton.setNormalColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_normal));
			multiWindowButton.setPressedColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_toolbar_multi_windows_number_text_pressed));
		}
		
		// The incognito bitmap is reloaded for the new skin only when it is currently loaded, so
		// an off state stays off.
		if(incognitoBackground != null) {
			incognitoBackground = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_toolbar_incognito_bkg_normal);
		}
	}


	@Override
	public void onMenuShown() {
	}

	@Override
	public void onMenuHidden() {
	}
}
