/*
 * Provides the shared layout and click routing for address-bar suggestion rows. The constructor
 * loads common icons and the hint text and picks a background by device type. It then calls
 * createViews() to build the icon, content and action-button views, and makes the row its own
 * click listener. Subclasses fill contentLayout and override setItem(). onClick() forwards a tap
 * on the row to onContentClick() and a tap on the action button to onActionClick() of the
 * registered ItemActionListener.
 */
package com.tencent.mtt.browser.addressbar.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * Base row for a suggestion: icon on the left, content in the middle, an action button on the
 * right and a bottom divider added by addDivider().
 */
public abstract class SuggestionItemView extends QBRelativeLayout implements View.OnClickListener
{
	/**
	 * Set by setItem() and null until then.
	 */
	public SearchSuggestion item;
	public WebImageView iconView;
	public QBFrameLayout contentLayout;
	public QBImageTextView actionButton;
	public SkinnableView divider;
	public ItemActionListener listener;

	/**
	 * These are set before the constructor calls createViews(), so a subclass can already use them
	 * there.
	 */
	protected final int smallTextSize = ResourceHelper.getDimensionPixelOffset(R.dimen.hh);
	protected final int paddingSmall = ResourceHelper.getDimensionPixelOffset(R.dimen.hu);
	protected final int separatorWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.gi);

	public Bitmap searchIcon;
	public Bitmap siteIcon;

	public final String hintText;

	/**
	 * createViews() is called from here, so a subclass override runs before that subclass's own fields
	 * are initialized.
	 */
	public SuggestionItemView(Context context)
	{
		super(context);
		item = null;
		listener = null;
		searchIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_icon_search_normal);
		siteIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_icon_site_normal);
		hintText = ResourceHelper.getStringById(R.string.a3);
		if(DeviceUtils2.isTablet())
		{
			// Tablets get the list's background color; other devices keep a transparent row.
			setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_adrbar_input_list_bkg));
		} else
		{
			setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.transparent));
		}
		createViews();
		setOnClickListener(this);
	}

	public void createViews()
	{
		iconView = new WebImageView(getContext());
		// Ids 990, 991 and 992 link the views through RelativeLayout rules: contentLayout sits
		// right of the icon and left of the action button.
		iconView.setId(990);
		int iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.gj);
		int iconG = ResourceHelper.getDimensionPixelSize(R.dimen.gl);
		iconView.setLoadEnabled(BrowserEngine.getInstance().getTabsController().isLoadImageEnabled());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
		lp.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.gk) + 1;
		lp.rightMargin = iconG;
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		iconView.refreshDefaultDrawable();
		iconView.setDefaultResId(com.tencent.mtt.R.drawable.theme_icon_search_normal);
		addView(iconView, lp);
		contentLayout = new QBFrameLayout(getContext());
		contentLayout.setId(991);
		lp = new RelativeLayout.LayoutParams(-1, -1);
		lp.addRule(RelativeLayout.RIGHT_OF, 990);
		// The rule names 992 before the action button exists; RelativeLayout looks such ids up
		// among its children when it lays them out.
		lp.addRule(RelativeLayout.LEFT_OF, 992);
		addView(contentLayout, lp);
		actionButton = new QBImageTextView(getContext(), 1);
		actionButton.setOnClickListener(this);
		actionButton.setId(992);
		// The button's image part is drawn as a thin vertical line, separatorWidth wide, between
		// the content and the button text.
		actionButton.imageView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_color_setting_item_line));
		LinearLayout.LayoutParams viewLP = (LinearLayout.LayoutParams)actionButton.imageView.getLayoutParams();
		viewLP.width = separatorWidth;
		viewLP.height = ResourceHelper.getDimensionPixelOffset(R.dimen.amb);
		viewLP.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ge);
		actionButton.imageView.setLayoutParams(viewLP);
		actionButton.setText(ResourceHelper.getStringById(R.string.bw));
		actionButton.setTextSize(ResourceHelper.getDimensionPixelOffset(R.dimen.hl));
		actionButton.setTextId("theme_adrbar_input_direct_right_btn_text_normal");
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, -1);
		int g = ResourceHelper.getDimensionPixelOffset(R.dimen.gt);
		lp.rightMargin = g;
		lp.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ge);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(actionButton, lp);
	}

	/**
	 * item must be non-null; its summary field is used as the icon's image URL.
	 */
	public void setItem(SearchSuggestion item)
	{
		this.item = item;
		iconView.setImageUrl(this.item.summary);
	}

	public void setListener(ItemActionListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Adds a 1-pixel line across the bottom. Each call adds another line, so a subclass calls it
	 * once after building its views.
	 */
	public void addDivider()
	{
		divider = new SkinnableView(getContext());
		divider.setResourceKeys(ViewBackgroundHelper.NONE, "theme_color_setting_item_line");
		LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		addView(divider, lp);
	}

	@Override
	public void onClick(View view)
	{
		// Taps before setListener() are ignored.
		if(listener == null)
		{
			return;
		}
		// Both the row and actionButton send their taps here; taps from any other view are
		// ignored.
		if(view == this)
		{
			listener.onContentClick(this);
			return;
		}
		if(view == actionButton)
		{
			listener.onActionClick(this);
			return;
		} else
		{
			return;
		}
	}

	/**
	 * Receives the taps routed by onClick(), together with the row that was tapped.
	 */
	public static interface ItemActionListener
	{
		public abstract void onContentClick(SuggestionItemView itemView);

		public abstract void onActionClick(SuggestionItemView itemView);
	}
}
