/*
 * One row of the fast-spread device list, laid out as a device icon, a text column and an optional
 * arrow area, with a one-pixel divider underneath. The constructor loads drawables, sizes and
 * colours, then buildRow creates the child views. A caller then binds the row once, either to a
 * device with bindItem or to the add-device entry with bindAddDevice. Binding sets itemType, the
 * title, the icon and either a subtitle or the arrow area, which stays hidden until then.
 */
package com.tencent.mtt.browser.share.fastspread;

import MTT.MbItem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class FastSpreadItemView extends SkinLinearLayout
{
	private QBImageView2 deviceIconView;
	private QBImageView2 dividerView;
	private SkinLinearLayout contentLayout;
	private ThemeTextView titleView;
	
	private SkinLinearLayout arrowLayout;
	private QBImageView2 arrowView;
	/**
	 * Id given to the image view that showArrow creates.
	 */
	private final int arrowViewId 					= 200;
	
	private MbItem mbItem;
	/**
	 * 1 for a device whose bindType is not 2, 2 for bindType 2, 3 for the add-device entry, and 0
	 * until the row is bound.
	 */
	private int itemType;
	
	private Drawable iphoneIcon;
	private Drawable ipadIcon;
	private Drawable defaultDeviceIcon;
	private Drawable pcIcon;
	private Drawable addIcon;
	
	private final int deviceIconMargin;
	private final int defaultMargin;
	private final int titleTopMargin;
	private final int itemHeight;
	private final int titleTextSize;
	private final int subtitleTextSize;
	
	private int pressedColor;
	private int dividerColor;
	private int subtitleColor;
	private int titleColor;
	
	public FastSpreadItemView(Context context) 
	{
		super(context);
		
		iphoneIcon 						= ResourceHelper.getDrawable(R.drawable.device_iphone);
		ipadIcon 						= ResourceHelper.getDrawable(R.drawable.device_ipad);	
		// Loads the same resource as iphoneIcon, so type 1, type 2 and unmatched types all show
		// the same image.
		defaultDeviceIcon 				= ResourceHelper.getDrawable(R.drawable.device_iphone);
		pcIcon 							= ResourceHelper.getDrawable(R.drawable.device_pc);		
		addIcon 						= ResourceHelper.getDrawable(R.drawable.device_add);			
		
		deviceIconMargin 				= ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a6k);
		defaultMargin 					= 0;
		titleTopMargin 					= ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a6a);
		// The row height reuses FastSpreadView3's static defaultPadding value.
		itemHeight 						= FastSpreadView3.defaultPadding;
		titleTextSize 					= ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ady);
		subtitleTextSize 				= ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ae0);
		
		pressedColor					= ResourceHelper.getColor(R.color.fast_spread_item_pressed_color);
		dividerColor					= ResourceHelper.getColor(R.color.fast_spread_item_spliteline_color);
		subtitleColor					= ResourceHelper.getColor(R.color.theme_common_color_a1);
		titleColor						= ResourceHelper.getColor(R.color.theme_common_color_a3);
		
		// The row is fixed at itemHeight; buildRow gives itemHeight - 1 to the content row and 1
		// pixel to the divider. With itemHeight 96, that is 95 + 1.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "fast_spread_item_pressed_color");
		buildRow();
	}
	
	/**
	 * Maps deviceType 2, 3 and 4 to the iPhone, iPad and PC icons, and anything else to the
	 * default icon. The alpha is set on the shared drawable field itself, so it is reapplied on
	 * every call to follow the current night-mode setting.
	 */
	private Drawable iconForType(int iType)
	{
		Drawable returnIcon = defaultDeviceIcon;
		switch (iType)
		{
			case 1:
				break;
			case 2:
				returnIcon = iphoneIcon;
				break;
			case 3:
				returnIcon = ipadIcon;
				break;
			case 4:
				returnIcon = pcIcon;	
				break;
			default:
				break;			
		}
	    if(BrowserEngine.getInstance().getLoader().isNightMode())
	    	returnIcon.setAlpha(127);
	    else
	    	returnIcon.setAlpha(255);
		return returnIcon;
	}
	
	/**
	 * Finds the subtitle through its fixed id 1234, so it is created only on the first call and
	 * later calls just replace its text.
	 */
	private void showSubtitle(String subText)
	{
		ThemeTextView subtitleView = (ThemeTextView)contentLayout.findViewById(1234);
		if (subtitleView == null)
		{
			subtitleView = new ThemeTextView(getContext());
			subtitleView.setId(1234);
			
			ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			subtitleView.setLayoutParams(lp);
			// lp is the same object already passed to setLayoutParams, so setting the margin after
			// that call still applies.
			lp.topMargin 						= titleTopMargin;
			
			subtitleView.setTextSize(titleTextSize);
			subtitleView.setTextColor(titleColor);
			subtitleView.setGravity(Gravity.LEFT);
			subtitleView.setEllipsize(TextUtils.TruncateAt.END);
			subtitleView.setClickable(false);
			
			// Index 1 puts the subtitle directly under titleView, which is child 0 of
			// contentLayout.
			contentLayout.addView(subtitleView, 1);
		}
		
		subtitleView.setText(subText);
	}
	
	private void buildRow()	// builds the row: icon, text column, hidden arrow area, divider
	{
		SkinLinearLayout container = new SkinLinearLayout(getContext());
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight - 1));
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		// The content row is added before the divider, so in this vertical layout the divider sits
		// at the bottom.
		addView(container);
		
		dividerView = new QBImageView2(getContext());
		dividerView.setBackgroundColor(dividerColor);
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.leftMargin = 0;
		lp.rightMargin = 0;
		dividerView.setLayoutParams(lp);
		addView(dividerView);	
		
		deviceIconView = new QBImageView2(getContext());
		// The icon box takes pcIcon's intrinsic size for every device icon. If pcIcon is null,
		// deviceIconView is never attached, although bind methods still set its background.
		if (pcIcon != null)
		{
			LayoutParams iconLp = new LayoutParams(pcIcon.getIntrinsicWidth(), pcIcon.getIntrinsicHeight());
			iconLp.leftMargin = deviceIconMargin;
			iconLp.rightMargin = deviceIconMargin;
			deviceIconView.setLayoutParams(iconLp);
			deviceIconView.setClickable(false);
			container.addView(deviceIconView);
		}

		contentLayout = new SkinLinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		contentLayout.setClickable(false);
		container.addView(contentLayout);

		titleView = new ThemeTextView(getContext());
		titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		titleView.setTextSize(subtitleTextSize);
		titleView.setTextColor(subtitleColor);
		titleView.setGravity(Gravity.LEFT);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setClickable(false);
		contentLayout.addView(titleView);

		arrowLayout = new SkinLinearLayout(getContext());
		arrowLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		arrowLayout.setClickable(false);
		arrowLayout.setOrientation(LinearLayout.VERTICAL);
		// Hidden until showArrow or bindAddDevice makes it visible.
		arrowLayout.setVisibility(View.GONE);
		container.addView(arrowLayout);
	}
	
	private void showArrow()	// adds the transparent arrow view and shows its area
	{
		// Both the arrow area's width and the image's x offset use this dimension.
		int hmargin = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.e_);
		
		int marginSize = 1;
		
		QBImageView2 imageview = new QBImageView2(getContext());
		
		ViewGroup.MarginLayoutParams lpItem = new ViewGroup.MarginLayoutParams(hmargin, LayoutParams.MATCH_PARENT);
		lpItem.topMargin 						= marginSize;
		lpItem.bottomMargin 					= marginSize;
		lpItem.leftMargin 						= marginSize;
		lpItem.rightMargin 						= marginSize;
		
		imageview.setBackgroundNormalPressIds("theme_adrbar_input_btn_clear_fg_normal", ViewBackgroundHelper.NONE, "list_item_bkg_pressed", ViewBackgroundHelper.NONE);
		imageview.setId(arrowViewId);
		imageview.setLayoutParams(lpItem);
		
		arrowView 						= imageview;
		// With alpha 0 the image is not drawn, but it still takes up its width inside the visible
		// arrow area.
		arrowView.setAlpha(0);
		arrowView.setClickable(false);
		arrowView.setX(hmargin);
		// Each call creates and appends a new image view to arrowLayout.
		arrowLayout.addView(imageview);
		arrowLayout.getLayoutParams().width = hmargin;
		arrowLayout.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * Returns 0 until the row has been bound.
	 */
	public int getItemType() 
	{
		return itemType;
	}
	
	public MbItem getMbItem() 
	{
		return mbItem;
	}
	
	// shows a bound device
	public void bindItem(MbItem item)
	{
		// A null item leaves the row unchanged.
		if (item != null) 
		{
			mbItem = item;
			
			// Uses fallback string af5 when isEmpty reports the name empty; otherwise the name is
			// shown trimmed.
			titleView.setText(StringUtils.isEmpty(mbItem.deviceName) ? ResourceHelper.getStringById(com.android.browserirob.R.string.af5) : mbItem.deviceName.trim());
			deviceIconView.setBackgroundDrawable(iconForType(item.deviceType));
			// Only bindType 2 gives type 2; any other value, such as 0 or 5, gives type 1.
			itemType = item.bindType == 2 ? 2 : 1;
			
			// Type 1 shows the subtitle string afz; type 2 shows the arrow area instead.
			if (itemType == 1) 
				showSubtitle(ResourceHelper.getStringById(com.android.browserirob.R.string.afz));
			else if (itemType == 2) 
				showArrow();			
		}
	}
	
	// shows the add-device entry, with an optional subtitle
	public void bindAddDevice(String title, String subtitle)
	{
		titleView.setText(title);
		titleView.setTextColor(subtitleColor);
		
	    // Same night-mode alpha rule as iconForType, applied to the shared add icon.
	    if(BrowserEngine.getInstance().getLoader().isNightMode())
	    	addIcon.setAlpha(127);
	    else
	    	addIcon.setAlpha(255);
			
		deviceIconView.setBackgroundDrawable(addIcon);		
		itemType = 3;		
		
		// A null subtitle adds no subtitle line.
		if (subtitle != null)
		{
			showSubtitle(subtitle);
		}
		
		// Unlike showArrow, this adds no child view: the arrow area is sized from the same
		// dimension and draws the arrow image as its own background.
		arrowLayout.setLayoutParams(new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.e_), LayoutParams.MATCH_PARENT));
		arrowLayout.setNormalImages("theme_item_arrow_normal", ViewBackgroundHelper.NONE);
		arrowLayout.setVisibility(View.VISIBLE);
	}
}
