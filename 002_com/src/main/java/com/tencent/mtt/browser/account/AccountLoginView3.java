/*
 * Base layout shared by the account login pages. It is a vertical skinned layout whose weighted
 * scroll view holds contentRoot, a RelativeLayout that subclasses fill. It offers helpers:
 * createItemView builds an icon-over-label item, roundBitmap frames a bitmap in a rounded tile,
 * and addBottomTip adds a footer tip on tall portrait screens. Clicks go to the listener set by
 * the owning window. onConfigurationChanged rescales the banner and shows or hides the tip.
 * refreshContent, onShown and onSkinChanged do nothing here.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.iconlabel.WebImageView;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class AccountLoginView3 extends SkinLinearLayout implements View.OnClickListener
{
    /**
     * Ids given to children so that relative layouts can refer to them; contentRoot gets
     * idContainer and bottomTip gets idTip.
     */
    public final int idIcon = 100001;
    public final int idContainer = 100002;
    public final int idTip = 100003;

    public static final int SIDE_MARGIN = com.tencent.mtt.base.resource.ResourceHelper
            .getDimensionPixelOffset(R.dimen.abo);

    public static final int ITEM_SPACING = com.tencent.mtt.base.resource.ResourceHelper
            .getDimensionPixelOffset(R.dimen.abn);

    public static final int ITEM_PADDING = com.tencent.mtt.base.resource.ResourceHelper
            .getDimensionPixelOffset(R.dimen.abp);

    public static final int LOGO_SIZE = com.tencent.mtt.base.resource.ResourceHelper
            .getDimensionPixelOffset(R.dimen.acd);

    public static final int TEXT_SIZE_SMALL = com.tencent.mtt.base.resource.ResourceHelper
            .getDimensionPixelOffset(R.dimen.hs);

    public static final int TEXT_SIZE_MEDIUM = com.tencent.mtt.base.resource.ResourceHelper
            .getDimensionPixelOffset(R.dimen.hm);

    public static final int DIVIDER_HEIGHT = com.tencent.mtt.base.resource.ResourceHelper
            .getDimensionPixelOffset(R.dimen.hj);

    public static final int FOOTER_HEIGHT = com.tencent.mtt.base.resource.ResourceHelper
            .getDimensionPixelOffset(R.dimen.ae0);
    /**
     * Sets the icon row height in createItemView and the tile size in roundBitmap.
     */
    protected final int iconSize = ResourceHelper.getDimensionPixelOffset(R.dimen.aca);
    
    
    protected Context context;

    protected RelativeLayout contentRoot;

    protected QBImageView2 bannerView;

    private Drawable bannerDrawable;

    protected ThemeTextView bottomTip;

    protected String defaultText = "";

    
    private OrientedScrollView contentLayout;

    /**
     * While this is null, clicks passed to onClick are dropped.
     */
    protected View.OnClickListener clickListener = null;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public AccountLoginView3(Context context) {
        super(context);
        this.context = context;
        createContentRoot();

    }

    private void createContentRoot() {

        setOrientation(LinearLayout.VERTICAL);

        // create main content root
        contentLayout = new OrientedScrollView(context);
        // Width and height -1 (match parent) with weight 1 let the scroll view take the height
        // left after other children such as the bottom tip.
        contentLayout.setOrientation((byte) 1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        lp.weight = 1;
        this.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_list_bg));
        contentLayout.setLayoutParams(lp);
        addView(contentLayout);

        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        contentRoot = new RelativeLayout(context);
        contentRoot.setId(idContainer);
        contentLayout.addView(contentRoot, mlp);
    }

	/**
	 * iconUrl must not be null, because startsWith is called on it. A value such as
	 * "QBNATIVELOGOPREFIX_123" splits into exactly two parts, parses to resource 123, and draws
	 * that bitmap through roundBitmap. An id that is zero, negative or unparsable keeps the
	 * default drawable, and any exception is ignored.
	 */
	public View createItemView(String iconUrl,String name)
	{

		int iconTopMargin       = ResourceHelper.getDimensionPixelOffset(R.dimen.al2);
		// This local shadows the field: the row height below uses this.iconSize, while
		// setImageSize uses this local value.
		int iconSize            = ResourceHelper.getDimensionPixelOffset(R.dimen.al3);
		int textTopMargin       = ResourceHelper.getDimensionPixelOffset(R.dimen.al4);
		int textSize            = ResourceHelper.getDimensionPixelOffset(R.dimen.al5);
		
		SkinLinearLayout item = new SkinLinearLayout(this.getContext());
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -2);
		item.setLayoutParams(param);
		item.setOrientation(LinearLayout.VERTICAL);

		WebImageView icon = new WebImageView(this.getContext());
		icon.refreshDefaultDrawable();
		LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.iconSize);
		
		icon.setScaleType(ImageView.ScaleType.CENTER);
		icon.setLayoutParams(iconParam);
		// Set after setLayoutParams but on the same params object, so it still applies at layout.
		iconParam.gravity = Gravity.CENTER_HORIZONTAL;
		icon.setImageSize(iconSize, iconSize);
		iconParam.topMargin = iconTopMargin;
		if(iconUrl.startsWith("QBNATIVELOGOPREFIX_")) {
			try {
				String[] urlInfoStr = iconUrl.split("_");
				if(urlInfoStr != null && urlInfoStr.length == 2) {
					int resId= StringUtils.parseInt(urlInfoStr[1], -1);
					if(resId > 0){
						icon.setImageBitmap(roundBitmap(ResourceHelper.getBitmapById(resId)));
					}

				}
			}catch(Exception e) {
			}
		}else
		{
			icon.setImageUrl(iconUrl);
		}

		// 图片alpha渐变
        if (QBUIAppEngine.sIsDayMode) {
			ViewAlphaHelper.applyAlpha(icon, 1.0F);
		} else {
			ViewAlphaHelper.applyAlpha(icon, 0.5F);
		}
		icon.setUseMaskForNightMode(true);
		item.addView(icon);


		ThemeTextView text = new ThemeTextView(this.getContext());
		LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(-1, -2);
		text.setLayoutParams(textParam);
		text.setTextSize(textSize);

		text.setGravity(Gravity.CENTER);
		text.setText(name);
		textParam.topMargin = textTopMargin;
		// Reusing the icon's top margin as the text's bottom margin gives the item equal space
		// above and below.
		textParam.bottomMargin = iconTopMargin;
		text.setThemeColor("theme_color_setting_item_explain_text");
		item.addView(text);

		return  item;


	}
    
    public void refreshContent()

    {

    }

    public void onShown() {

    }

    public void onSkinChanged() {

    }

    /**
     * The tile is iconSize + framePadding square. The frame drawable fills it; then a white fill
     * and the scaled source are drawn inside the rectangle from framePadding to iconSize, with
     * rounded clipping unless DISABLE_CLIP_PATH is set. For example, size 100 with padding 4 gives
     * a 104-pixel tile with the image in (4,4)-(100,100). An exception or out-of-memory error
     * falls back to the login icon bitmap.
     */
    public Bitmap roundBitmap(Bitmap bitmap)
    {

        Bitmap roundCorner = null;

        try {
            Drawable frameBitmap = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_item_bg_normal);
            int framePadding = ResourceHelper.getDimensionPixelOffset(R.dimen.acc);

            roundCorner = Bitmap.createBitmap(iconSize + framePadding, iconSize  + framePadding, Bitmap.Config.ARGB_8888);

            int cornerRadius = ResourceHelper.getDimensionPixelOffset(R.dimen.acb);

            if (roundCorner != null && bitmap != null) {

                Canvas canvas = new Canvas(roundCorner);

                frameBitmap.setBounds(0, 0, iconSize + framePadding, iconSize + framePadding);
                frameBitmap.draw(canvas);

                // Save and restore limit the rounded clip to the white fill and the image, not the
                // frame.
                canvas.save();

                if (!DeviceUtils2.DISABLE_CLIP_PATH) {
                    RectF rt = new RectF();
                    Path rundPath = new Path();
                    rundPath.reset();
                    rt.set(framePadding, framePadding, iconSize, iconSize);
                    rundPath.addRoundRect(rt, cornerRadius, cornerRadius, Path.Direction.CW);
                    canvas.clipPath(rundPath);
                }

                canvas.drawColor(Color.WHITE);

                canvas.drawBitmap(bitmap,
                        new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                        new Rect(0 + framePadding, 0 + framePadding, iconSize,
                                iconSize), new Paint());

                canvas.restore();
            }
        } catch (Exception e) {

            roundCorner = null;

        } catch (OutOfMemoryError e) {

            roundCorner = null;

        }
        
        if (roundCorner == null)
        {
            roundCorner = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.account_icon_login);
        }

        return roundCorner;

    }

    /**
     * Nothing is added on screens under 480 pixels high or in landscape, so bottomTip can stay
     * null; later code checks for that.
     */
    protected void addBottomTip() {
        int screenHeight = BrowserEngine.getInstance().getScreenHeight();
        if (screenHeight < 480 || BrowserEngine.getInstance().isLandscape()) {
            return;
        }

        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ResourceHelper
                        .getDimensionPixelOffset(R.dimen.alg));
        mlp.setMargins(SIDE_MARGIN, 0, SIDE_MARGIN, ResourceHelper
                .getDimensionPixelOffset(R.dimen.alb));
        mlp.gravity = Gravity.BOTTOM;

        bottomTip = new ThemeTextView(context);
        bottomTip.setId(idTip);
        addView(bottomTip, mlp);
        // Moves the tip to the end of the child order, below the weighted scroll view.
        bottomTip.bringToFront();
        bottomTip.setTextSize(ResourceHelper
                .getDimensionPixelOffset(R.dimen.ala));

        bottomTip.setText(ResourceHelper.getStringById(R.string.avc));
        bottomTip.setThemeColor("theme_color_setting_item_explain_text");
        bottomTip.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.BOTTOM);

    }

    @Override
    public void onClick(View view) {
        if(clickListener!=null)
            clickListener.onClick(view);
    }


    /**
     * Scales the banner height with the screen width to keep its aspect ratio. For example, a
     * 720x200 banner on a 480-wide screen gets 200*480/720 = 133 (integer division).
     * bannerDrawable is the image bannerView shows; without one the height is left as it is.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (bannerView != null) {
            ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
            bannerDrawable = bannerView.getDrawable();
            if (lp != null && bannerDrawable != null) {

                int bannerHeight = bannerDrawable.getIntrinsicHeight();
                int bannerWidth = bannerDrawable.getIntrinsicWidth();

                int screenWidth = BrowserEngine.getInstance().getScreenWidth();
                // A screen at least as wide as the banner keeps its natural height; only narrower
                // screens scale it down.
                if (screenWidth >= bannerWidth) {
                    lp.height = bannerHeight;
                } else {
                    lp.height = bannerHeight * screenWidth / bannerWidth;
                }
            }
        }

        // A tip that exists is hidden in landscape or under 480 pixels of height and shown
        // otherwise; a tip never added by addBottomTip stays absent.
        if (BrowserEngine.getInstance().isLandscape()) {
            if (bottomTip != null) {
                bottomTip.setVisibility(View.GONE);
            }
        } else {
            int screenHeight = BrowserEngine.getInstance().getScreenHeight();
            if (screenHeight < 480) {
                if (bottomTip != null) {
                    bottomTip.setVisibility(View.GONE);

                }
            } else {
                if (bottomTip != null) {
                    bottomTip.setVisibility(View.VISIBLE);

                }
            }
        }
    }
}
