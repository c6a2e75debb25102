/*
 * Builds a rounded banner card for the shelf from three layers: a content holder with a rounded
 * background, a transparent click layer covering the whole banner, and a close button on the
 * right. The views are added in that order, so the close button sits on top and receives its own
 * touches before the click layer does. setContent places the caller's view inside the holder and
 * stores the URL that a click opens. A click opens novel-scheme URLs inside the current novel page
 * when possible, and otherwise through the tab manager. switchSkin rebuilds the rounded background
 * so that it picks up the current theme color.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.Arrays;

public class NovelShelfBanner extends QBFrameLayout implements View.OnClickListener
{
    QBFrameLayout contentView = null;
    QBImageView2 closeButton = null;
    /**
     * Stays null until setContent is called; onClick ignores clicks while it is null or empty.
     */
    String targetUrl = null;

    public NovelShelfBanner(Context context)
    {
        super(context);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelSize(R.dimen.ajx), Gravity.CENTER);
        int margin = ResourceHelper.getDimensionPixelSize(R.dimen.ajs);
        int topmargin = ResourceHelper.getDimensionPixelSize(R.dimen.ajt);
        // The same horizontal margin is applied on both sides, and the same top margin is used
        // above and below.
        lp.setMargins(margin, topmargin, margin, topmargin);

        setLayoutParams(lp);

        contentView = new QBFrameLayout(context);

        {
            // A RoundRectShape takes eight radii, one x,y pair per corner; filling all of them
            // with one value rounds the four corners equally. The null inset makes the shape
            // solid.
            float[] roundRects = new float[8];
            Arrays.fill(roundRects, ResourceHelper.getDimension(R.dimen.ajw));
            RoundRectShape roundRectShape = new RoundRectShape(roundRects, null, null);

            PaintDrawable paintDrawable = new PaintDrawable(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_shelf_banner_bg));
            paintDrawable.setShape(roundRectShape);

            contentView.setBackgroundDrawable(paintDrawable);
        }

        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentView);

        {
            // This layer covers the content and is clickable, so taps anywhere on the banner
            // except the close button reach onClick instead of the content's children.
            QBImageView2 clickArea = new QBImageView2(context);
            clickArea.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            clickArea.setFocusable(true);
            // Only the fourth id is set, a focus color; the other states draw nothing, so a
            // highlight appears only when the view has focus.
            clickArea.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "novel_shelf_banner_focus_color");
            clickArea.setOnClickListener(this);
            addView(clickArea);
        }

        closeButton = new QBImageView2(context);
        closeButton.setImageNormalPressIds("novel_shelf_banner_btn_close_normal", ViewBackgroundHelper.NONE,
        		"novel_shelf_banner_btn_close_press", ViewBackgroundHelper.NONE);
        closeButton.setUseMaskForNightMode(true);

        int side = ResourceHelper.getDimensionPixelSize(R.dimen.aju);
        int size = ResourceHelper.getDimensionPixelSize(R.dimen.ajv);
        // Splits the leftover height evenly so the icon is centered vertically; for example, a
        // height of 60 and an icon size of 24 give 18 px of padding above and below.
        int halfCap = (lp.height - size) / 2;
        closeButton.setPadding(side, halfCap, side, halfCap);

        // The button is as wide as the icon plus side padding on both sides; for example, a size
        // of 24 and a side of 12 give 48.
        lp = new FrameLayout.LayoutParams(size + side * 2, LayoutParams.MATCH_PARENT, Gravity.RIGHT);

        closeButton.setLayoutParams(lp);

        addView(closeButton);
    }

    /**
     * Adds one side padding and one icon size; with a side of 12 and a size of 24 the result is
     * 36.
     */
    static public int getButtonsWidth()
    {
        int ret = 0;
        int[] pads = {R.dimen.aju, R.dimen.ajv};
        for(int id : pads)
            ret += ResourceHelper.getDimensionPixelSize(id);
        return ret;
    }

    public void setCloseListener(View.OnClickListener l)
    {
        closeButton.setOnClickListener(l);
    }

    public void setContent(View v, String targetUrl)
    {
        // Removing the old views first keeps exactly one content view; each call replaces both the
        // view and the URL.
        contentView.removeAllViews();
        contentView.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.targetUrl = targetUrl;
    }

    public void setCloseVisible(boolean visible)
    {
        closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        if(!StringUtils.isEmpty(targetUrl))
        {
            // The behavior is reported before the URL is opened.
            StatManager3.getInstance().reportBehaviorOnce("H160");

            // Novel-scheme URLs load in place when the current page is a novel container, and the
            // return stops a second open. Other schemes, a null manager, or any other page type
            // fall through to openUrl below.
            if(targetUrl.startsWith("qb://ext/novel"))
            {
                TabManager mgr = BrowserEngine.getInstance().getTabManager();
                if(mgr != null)
                {
                    BrowserPage page = mgr.getCurrentTab().getCurrentPage();
                    if(page instanceof NovelPageContainer)
                    {
                        page.loadUrl(targetUrl);
                        return;
                    }
                }
            }
            BrowserEngine.getInstance().getTabManager().openUrl(targetUrl, (byte) 39);
        }
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();

        // A PaintDrawable keeps the color it was created with, so the drawable is rebuilt to pick
        // up the theme's current banner color.
        float[] roundRects = new float[8];
        Arrays.fill(roundRects, ResourceHelper.getDimension(R.dimen.ajw));
        RoundRectShape roundRectShape = new RoundRectShape(roundRects, null, null);

        PaintDrawable paintDrawable = new PaintDrawable(ResourceHelper.getColor(com.tencent.mtt.R.color.novel_shelf_banner_bg));
        paintDrawable.setShape(roundRectShape);

        contentView.setBackgroundDrawable(paintDrawable);
    }

}
