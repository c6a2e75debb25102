/*
 * Builds a full-screen vertical error page for the novel screens: an optional back-title row, then
 * an error icon, a main message and a secondary message, centered between two equal flexible
 * spacers. Network connectivity is read once, in the constructor, and it picks both the icon and
 * the main message, so the page does not follow later connectivity changes. The one click listener
 * passed in is attached to both the whole page and the back row, which carry different ids so the
 * listener can tell the two clicks apart.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NovelNetErrorView extends SkinLinearLayout
{
    public NovelNetErrorView(Context context, boolean bShowTitleBar, OnClickListener listener, String strBackText)
    {
        super(context);

        int iTitleHeight = ResourceHelper.getDimensionPixelSize(R.dimen.a44);
        // Sampled only here; a connected network selects the first resource of both the icon pair
        // and the main-message pair below.
        boolean bIsNetWorkConnected = Apn.isNetworkConnected();
        int iTextSize1 = ResourceHelper.getDimensionPixelSize(R.dimen.hn);
        int iTextSize2 = ResourceHelper.getDimensionPixelSize(R.dimen.hj);

        LinearLayout.LayoutParams llp;

        setNormalImages(ViewBackgroundHelper.NONE, "novel_nav_content_loading_bkg_normal");

        setOrientation(LinearLayout.VERTICAL);
        setId(301);
        setOnClickListener(listener);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if(bShowTitleBar)
        {
            QBImageTextView tv = new QBImageTextView(getContext());
            tv.setId(302);
            tv.setText(strBackText);
            tv.setOnClickListener(listener);
            tv.setImageId("novel_nav_titlebar_back_fg_normal");
            tv.setTextIds("novel_nav_bookchapter_title_text_normal","novel_nav_bookchapter_title_text_pressed");
            tv.setIconMargin(ResourceHelper.getDimensionPixelSize(R.dimen.af3));
            tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            // Zero weight keeps the title row at exactly iTitleHeight, so only the two weighted
            // spacers share the leftover height.
            llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iTitleHeight, 0);
            llp.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.agd);
            llp.gravity = Gravity.LEFT|Gravity.TOP;;
            addView(tv, llp);
        }

        View v = new View(getContext());
        // MATCH_PARENT with weight 1, matched by an identical spacer after the two messages,
        // splits the free height evenly, which places the icon and texts in the vertical middle.
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        addView(v, llp);

        QBImageView2 imageView = new QBImageView2(getContext());
        imageView.setBackgroundNormalIds(bIsNetWorkConnected ? "theme_erroricon_unkown" : "theme_erroricon_network",
                                         ViewBackgroundHelper.NONE);
        imageView.setUseMaskForNightMode(true);
        // Zero weight keeps the icon at the fixed size read from resources, and CENTER gravity
        // centers it horizontally in the column.
        llp = new LinearLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.uh),
                                            ResourceHelper.getDimensionPixelSize(R.dimen.ug), 0);
        llp.gravity = Gravity.CENTER;
        addView(imageView, llp);

        ThemeTextView text = new ThemeTextView(context);
        text.setTextSize(iTextSize1);
        text.setText(ResourceHelper.getStringById((bIsNetWorkConnected) ? R.string.aq2 : R.string.apy));
        text.setTextColorNormalIds("novel_nav_error_text_normal");
        text.setGravity(Gravity.CENTER);
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
        llp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xc);
        addView(text, llp);

        // Reuses the variable for a second, independent message whose text does not depend on
        // connectivity.
        text = new ThemeTextView(getContext());
        text.setTextSize(iTextSize2);
        text.setText(ResourceHelper.getStringById(R.string.aru));
        text.setTextColorNormalIds("novel_nav_error_text1_normal");
        text.setGravity(Gravity.CENTER);
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
        llp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.xd);
        addView(text, llp);

        v = new View(getContext());
        llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        addView(v, llp);

        // spacer matching the title bar height at the bottom
        if(bShowTitleBar)
        {
            v = new View(getContext());
            // Without this the title row would push the centered content down by half of
            // iTitleHeight; balancing it keeps the content centered in the whole page.
            llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iTitleHeight, 0);
            addView(v, llp);
        }
    }
}
