/*
 * Shows a popup menu as a dialog. Item views go into a PopupMenu container, and each item's
 * position is recorded by id so it can later be enabled, hidden or checked. When shown, the menu
 * measures the container, places the window beside an anchor point and plays a short
 * scale-and-fade. Items and header must be added before show(). show() sets the static showing
 * reference and dismiss() clears it. updateLayout() measures and places the menu again after its
 * contents change.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.HashMap;

public class BrowserPopupMenu extends BaseDialog implements DialogInterface.OnDismissListener {
	/** The BrowserPopupMenu on screen now (one at a time), null when none. */
	private static BrowserPopupMenu showing;

	public static BrowserPopupMenu getShowing() {
		return showing;
	}

	protected String pressedItemBgKey = "theme_popup_item_bkg_pressed";
	
	protected String menuBgKey = "theme_browser_menu_bg_drawable";
	
	
	protected int itemTextSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hl);
	protected String fastLinkTextKey = "theme_tos_home_fastlink_text_normal";

	protected PopupMenu container;
	
	private int itemCount = 0;
	
	private int popupWidth = 0;
	
	private int popupHeight = 0;
	
	private int maxWidth = 0;
	
	private int spacing = 0;
	
	private int anchorGap = 0;
	
	private int anchorOffset = 0;

	private HashMap<Integer, Integer> itemIndexById = new HashMap<Integer, Integer>();
	
	private boolean dismissed = false;
	
	private boolean hasContent = false;
	
	private boolean animateOnShow = true;
		
	private boolean vibrateEnabled = false;
	
	private boolean shouldVibrate = true;
	
	private boolean animated = true;
	private Point anchor;
	private AnimationSet animSet;
	private ScaleAnimation scaleAnim;
	private Animation alphaAnim;
	
	private ItemFilter itemFilter = null;
	
	
	// Returns the cached screen width, reading it from the engine on first use
	private int getScreenWidth() {
		if (screenWidth == 0) {
			screenWidth =  BrowserEngine.getInstance().getScreenWidth();
		}
		return screenWidth;
	}
	

	/**
	 * Delegates with no dimming and vibration enabled, then sets the window animation resource to
	 * 0, so only the container's own animation set in show() plays.
	 */
	public BrowserPopupMenu(Context context) {
		this(context, false, true);
		getWindow().setWindowAnimations(0);
	}

	/**
	 * Order matters here. requestWindowFeature must come before setContentView, which
	 * initContainer calls. The screen size is cached first because initContainer passes
	 * getScreenHeight() to the container. Instance field initializers, including menuBgKey and the
	 * zeroed screen fields, have already run when this body starts.
	 */
	public BrowserPopupMenu(Context context, boolean dim, boolean vibrateEnabled) {
		super(context, R.style.o);
		setScreenSize(getScreenWidth(), getScreenHeight());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (dim) {	
			dimBackground();
		}
		initContainer();	
		
		this.vibrateEnabled = vibrateEnabled;
		this.setOnDismissListener(this);
	}

	private int screenWidth = 0;
	private int screenHeight = 0;
	
	
	private void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}
	
	public static void vibrate (boolean vibrateEnabled) {
		long [] pattern = {10, 20};
		DeviceUtils2.vibrate(pattern, vibrateEnabled);
	}
	
	/**
	 * Fills two output arrays. anchorOffsets gets the scale pivot as fractions of the popup's own
	 * size, and point gets the window's top-left corner. With no anchor it returns at once and
	 * leaves the caller's defaults. The local popupWidth/popupHeight come from the container, not
	 * from the same-named fields.
	 */
	private void computeAnchorOffset(float [] anchorOffsets, int [] point) {
		if (anchor == null) {
			return;
		}
		
		int anchorX = anchor.x;
		int anchorY = anchor.y;
		
		int rightMargin = getScreenWidth();		
		int contentHeight = getScreenHeight();		
		int bottomMargin = 0;
		
		BrowserToolbar toolbar = BrowserEngine.getInstance().getMenuPage();
		if (toolbar != null && toolbar.isShowing()) {
			bottomMargin += BrowserEngine.getInstance().getNavBarHeight();
		}
		
		int popupWidth = container.getMenuWidth();
		int popupHeight = container.getMenuHeight();
		
		// The popup flips to the left of the anchor only when it would reach the right edge and
		// there is at least as much room left of the anchor as right of it. Example: screen 1080,
		// anchorX 900, width 400: 1300 >= 1080 and 180 <= 900, so x = 500 with pivot 1.0 (right
		// edge).
		if ( (anchorX + popupWidth >= rightMargin)
				&& (rightMargin - anchorX <= anchorX) ) {
			anchorOffsets[0] = 1.0f;
			point[0] = anchorX - popupWidth;
		} else {
			anchorOffsets[0] = 0;
			point[0] = anchorX;
		}
		
		// 不能超出屏幕
		if (point[0] < 0) {
			point[0] = 0;
		}
		
		// If the popup fits below the anchor, it opens downward from the top edge. Otherwise its
		// bottom is pinned to contentHeight - bottomMargin and the pivot is where the anchor falls
		// inside it. Example: height 1800, margin 0, popup 600, anchorY 1500 gives y = 1200 and
		// pivot (1500-1200)/600 = 0.5.
		if (anchorY + popupHeight < contentHeight - bottomMargin) {
			anchorOffsets[1] = 0.0f;
			point[1] = anchorY;
		} else {
			point[1] = contentHeight - bottomMargin - popupHeight;
			anchorOffsets[1] = (float)(anchorY - point[1]) / (float)popupHeight;
						
			if (anchorOffsets[1] > 1) {
				anchorOffsets[1] = 1.0f;
			}
		
			if (anchorOffsets[1] < 0) {
				anchorOffsets[1] = 0.0f;
			}	
		}
		
		
		// 不能超出屏幕
		if (point[1] < 0) {
			point[1] = 0;
		}		
	}
	
	/**
	 * A value of 0 means not yet read. It prefers the engine's content height. If that is also 0,
	 * it takes the screen height minus two dimension resources and the status bar height.
	 */
	private int getScreenHeight() {
		if (screenHeight == 0) {
			BrowserEngine browserEngine = BrowserEngine.getInstance();
			screenHeight = browserEngine.getContentHeight();			
			if (screenHeight == 0) {
				screenHeight = browserEngine.getScreenHeight()
						- ResourceHelper.getDimensionPixelSize(R.dimen.a5c)
						- ResourceHelper.getDimensionPixelSize(R.dimen.u4)							 
						- browserEngine.getStatusBarHeightInternal();
			}
		}
		return screenHeight;
	}
	
	/**
	 * Touches outside the window cancel the dialog. The background uses menuBgKey unless
	 * setBackgroundKeyed is called later.
	 */
	private void initContainer() {
		container = new PopupMenu(getContext(), getScreenHeight());

		setContentView(container);
		setCanceledOnTouchOutside(true);

		setBackgroundKeyed(menuBgKey);
	}

	/**
	 * Returns null when the filter rejects the id, so callers must check the result. The view id
	 * is set to itemId, so a shared listener can tell items apart by view id.
	 */
	public QBImageTextView addMenuItem(int itemId, View.OnClickListener listener) {
		if (itemFilter != null) {
			if (!itemFilter.accept(itemId)) {
				return null;
			}
		}
		QBImageTextView item = PopupMenuItemFactory.createItem(getContext(), itemId);
		item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.yy)));
		item.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		item.setTextSize(itemTextSize);
		item.setTextNormalIds("theme_menu_item_text_normal", 
				"theme_menu_item_text_pressed", ViewBackgroundHelper.NONE, 127);
		item.setFocusable(true);
		item.setClickable(true);
		item.setId(itemId);
		item.setOnClickListener(listener);
		addItemView(item, itemId);		
		return item;
	}
	
	/**
	 * Only items added through this method are PopupMenuCheckItems, the type setItemChecked can
	 * toggle.
	 */
	public SkinLinearLayout addSwitchMenuItem(int itemId, View.OnClickListener listener, int labelId, boolean isChecked) { 
		if (itemFilter != null) {
			if (!itemFilter.accept(itemId)) {
				return null;
			}
		}		
		PopupMenuCheckItem checkItem = new PopupMenuCheckItem(getContext(), isChecked);
		checkItem.label.setText(ResourceHelper.getStringById(labelId));
		checkItem.setFocusable(true);
		checkItem.setClickable(true);
		checkItem.setId(itemId);
		checkItem.setOnClickListener(listener);		
		addItemView(checkItem, itemId);
		
		return checkItem;
	}

	public void setGravity(int gravity) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = gravity;

	}

	public void setAnchor(Point point) {
		anchor = point;
	}

	/**
	 * Only the first header is kept. Later calls do nothing, because hasContent stays true. The
	 * header is inserted at index 0 and is not entered in itemIndexById.
	 */
	public void addHeaderView(View view) {
		if (!hasContent && container != null) {
			view.setPadding(0, 0, 0, 0);
			view.setTag(PopupMenu.DEFAULT_MODE);
			container.addView(view, 0);	
			hasContent = true;
		}
	}
	
	/**
	 * The filter only affects items added after it is set. Items already in the container stay.
	 */
	public void setItemFilter(ItemFilter filter) {
		this.itemFilter = filter;
	}
	
	/**
	 * The stored index is later used to look the item up in container.getItems(), so items
	 * need to be added through here for those positions to match. If an id is used twice, the map
	 * points only at the later item. With no container, the item is dropped and not counted.
	 */
	public void addItemView(SkinLinearLayout item, int itemId) {
		if (itemFilter != null) {
			if (!itemFilter.accept(itemId)) {
				return;
			}
		}
		if (container != null) {
			item.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.z4), 0, 0, 0);
			container.addItem(item);
			// Post-increment: the first accepted item gets index 0, the second 1, and so on.
			itemIndexById.put(itemId, itemCount++);	
		}
	}
	
	/**
	 * Goes through addHeaderView, so this is ignored if a header already exists.
	 */
	public void addTitle(String title) {
		QBImageTextView titleView = new QBImageTextView(getContext());
		titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper
											.getDimensionPixelSize(R.dimen.yy)));
		titleView.setTextId("popup_title_text");
		titleView.setTextSize(itemTextSize);
		titleView.setText(title);	
		titleView.setUseMaskForNightMode(true);
		addHeaderView(titleView);
	}
	
	/**
	 * Builds a two-line header whose row heights come from the font sizes via
	 * StringUtils.getStringHeight. Alpha is set explicitly in both modes: 0.7 at night, 1.0
	 * otherwise.
	 */
	public void addTitleAndItem(String title, String item) {
		int titleSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hn);
		int itemSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hh);	
		int titleheight = StringUtils.getStringHeight(titleSize);
		int itemHeight = StringUtils.getStringHeight(itemSize);	
		int titleMarginTop = ResourceHelper.getDimensionPixelOffset(R.dimen.z5);
		int itemMarginTop = ResourceHelper.getDimensionPixelOffset(R.dimen.z6);
		int itemMarginBt = ResourceHelper.getDimensionPixelOffset(R.dimen.z7);
		SkinLinearLayout addView = new SkinLinearLayout(getContext());
		addView.setOrientation(LinearLayout.VERTICAL);
		addView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ThemeTextView titleView = new ThemeTextView(getContext());		
		titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);	
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleheight);
		lp.topMargin = titleMarginTop;
		titleView.setLayoutParams(lp);
		
		titleView.setTextColorKey("popup_title_text");
		titleView.setTextSize(titleSize);
		titleView.setText(title);
		titleView.setPadding( ResourceHelper.getDimensionPixelSize(R.dimen.z4), 0, 0, 0);
		
		ThemeTextView itemView = new ThemeTextView(getContext());
		itemView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
		lp.topMargin = itemMarginTop;
		lp.bottomMargin = itemMarginBt;
		itemView.setLayoutParams(lp);
		itemView.setTextColorKey("popup_item_text");
		itemView.setTextSize(itemSize);
		itemView.setText(item);
		itemView.setPadding(ResourceHelper.getDimensionPixelSize(R.dimen.z4), 0, 0, 0);
		
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {		
			ViewAlphaHelper.setAlpha(addView, 0.7f);			
		} else {
			ViewAlphaHelper.setAlpha(addView, 1.0f);
		}
		
		addView.addView(titleView);
		addView.addView(itemView);
		
		addHeaderView(addView);	
	}
	
	/**
	 * Every icon item uses the fixed id 604, both for the filter and for the index map. With
	 * several icon items, id lookups reach only the latest one.
	 */
	public void addIconMenuItem(String label, String description, String icon,
			View.OnClickListener listener, Bundle data, boolean isUrl) {
		if (itemFilter != null) {
			if (!itemFilter.accept(604)) {
				return;
			}
		}
		
		QBImageTextView item = null;
		// The URL case passes the drawable the WebImageView holds right after setImageUrl. The
		// other case passes no icon. The icon margin is applied only in the URL case.
		if (isUrl) {
			WebImageView iconView = new WebImageView(getContext());
			iconView.setImageUrl(icon);			
			item = PopupMenuItemFactory.createItemWithIcon(getContext(),
					label, description, iconView.getDrawable(), data);
		}else {			
			item = PopupMenuItemFactory.createItemWithIcon(getContext(),
					label, description, null, data);
		}
		
		if (item != null) {
			item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.yy)));
			item.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			item.setTextSize(itemTextSize);
			item.setTextNormalIds("theme_menu_item_text_normal", 
					"theme_menu_item_text_normal", ViewBackgroundHelper.NONE, 80);				
			if (isUrl) {
				int imageTextmargin = ResourceHelper.getDimensionPixelOffset(R.dimen.k_);
				item.setIconMargin(imageTextmargin);
			}
			item.setOnClickListener(listener);
			item.setId(604);
			addItemView(item, 604);
		}
	
	}

	/**
	 * Uses the event coordinates against the decor view's size. A point exactly on the width or
	 * height still counts as inside.
	 */
	public boolean isOutsideTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		View view = getWindow().getDecorView();
		return (x < 0) || (y < 0) || (x > view.getWidth())
				|| (y > view.getHeight());
	}

	/**
	 * Registered in the constructor as the dialog's own dismiss listener. The showing reference is
	 * cleared in dismiss() instead.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	public void setContainerGravity(int gravity) {
		container.setMenuGravity(gravity);
	}

	/**
	 * Ids that were never added or were filtered out are ignored. This depends on itemIndexById
	 * matching the order of container.getItems().
	 */
	public void setItemEnabled(int itemId, boolean enabled) {
		if (itemIndexById.get(itemId) != null) {
			int index = itemIndexById.get(itemId).intValue();
			SkinLinearLayout item = container.getItems().get(index);
			item.setEnabled(enabled);
		}		
	}
	
	/**
	 * Does nothing before the container exists.
	 */
	public void setBackgroundKeyed(String bgKey) {
		if (container != null) {
			container.setResourceKeys(bgKey, ViewBackgroundHelper.NONE);
		}
	}
	
	/**
	 * Turning this off in show() skips placement at the anchor as well as the animation.
	 */
	public void setAnimateOnShow(boolean anim) {
		animateOnShow = anim;
	}
	
	/**
	 * Dims what lies behind the window to half strength. It has effect when called before show(),
	 * as the constructor does.
	 */
	public void dimBackground() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();		
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);	
	}
	
	/**
	 * GONE removes the item from layout, so it takes no space, unlike a disabled item.
	 */
	public void hideItem(int itemId) {
		if (itemIndexById.get(itemId) != null) {
			int index = itemIndexById.get(itemId).intValue();
			SkinLinearLayout item = container.getItems().get(index);
			item.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Ignored for ids not in the map and for items that are not PopupMenuCheckItems.
	 */
	public void setItemChecked(int itemId, boolean checked) {
		if (itemIndexById.get(itemId) != null) {
			int index = itemIndexById.get(itemId).intValue();
			SkinLinearLayout item = container.getItems().get(index);
			PopupMenuCheckItem v = null;
			if (item instanceof PopupMenuCheckItem) {
				v = ((PopupMenuCheckItem)item);
			}
			
			if (v != null) {
				v.setChecked(checked);
			}
		}		
	}
	
	/**
	 * Counts the container's item list rather than itemCount. Returns 0 when the container or its
	 * list is null.
	 */
	public int getItemCount() {
		if (container == null || container.getItems() == null) {
			return 0;
		}
		
		return container.getItems().size();
	}
	
	/**
	 * Only ACTION_DOWN outside the window is consumed. Dialog.cancel() ends in dismiss(), which
	 * clears showing. Every other event returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& isOutsideTouch(ev)) {
			cancel();
			consumed = true;
		}
		return consumed;
	}
	
	@Override
	public void show() {
		// Must come before computeAnchorOffset, which reads the container's measured width and
		// height.
		container.measureMenu();
		
		if (animateOnShow && anchor != null) {
			float [] anchorOffsets = new float[2];
			anchorOffsets[0] = 1.0f;
			anchorOffsets[1] = 0;
			int [] point = new int[2];
			point[0] = 0;
			point[1] = 0;
			computeAnchorOffset(anchorOffsets, point);
			
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// LEFT|TOP gravity makes lp.x and lp.y absolute offsets from the top-left corner,
			// matching the point computed above.
			lp.gravity = Gravity.LEFT|Gravity.TOP;
			lp.x = point[0];
			lp.y = point[1];	
			lp.height = container.menuHeight;
			lp.width = container.menuWidth;
			window.setAttributes(lp);
			

				// The popup grows from 90% to full size around the computed pivot while fading in
				// from transparent, over 80 ms. The true argument makes both animations share one
				// interpolator.
				animSet = new AnimationSet(true);
				scaleAnim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
						Animation.RELATIVE_TO_SELF, anchorOffsets[0], 
						Animation.RELATIVE_TO_SELF, anchorOffsets[1]);

				alphaAnim = new AlphaAnimation(0.0f, 1.0f);

				animSet.addAnimation(scaleAnim);
				animSet.addAnimation(alphaAnim);
				animSet.setDuration(80);
				container.setAnimation(animSet);
		
		} 
		
		if (shouldVibrate) {
			vibrate(vibrateEnabled);
		}
		
		// The showing reference is set before super.show(), so it points at this menu during
		// showing.
		showing = this;
		super.show();
	}
	
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Clears the reference only if it still points here, so dismissing an older menu keeps a
		// newer one registered.
		if (showing == this) showing = null;
	}
	
	/**
	 * Returning false drops the item before it reaches the container. Icon items are checked with
	 * id 604.
	 */
	public interface ItemFilter {
		public boolean accept(int itemId);
	}
	
	public ItemFilter getItemFilter() {
		return itemFilter;
	}
	
	/**
	 * Unlike show(), this runs whether or not animateOnShow is set, and it changes only y, gravity
	 * and height, not x or width. With no anchor, computeAnchorOffset returns early, point stays
	 * {0,0}, and the window moves to y = 0.
	 */
	public void updateLayout() {
		container.remeasureMenu();
		float [] anchorOffsets = new float[2];
		anchorOffsets[0] = 1.0f;
		anchorOffsets[1] = 0;
		int [] point = new int[2];
		point[0] = 0;
		point[1] = 0;
		computeAnchorOffset(anchorOffsets, point);
		
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.y = point[1];
		lp.gravity = Gravity.LEFT|Gravity.TOP;
		lp.height = container.menuHeight;
		window.setAttributes(lp);		
	}
}
