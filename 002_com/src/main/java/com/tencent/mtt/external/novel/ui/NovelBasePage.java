/*
 * Base for the novel pages: it loads spacing and arrow resources for each page, keeps one
 * network-error view that subclasses show in a parent and later remove, and builds vertical card
 * layouts whose margins depend on list position. The error view is built on the first showTip call
 * and reused after that. switchSkin passes skin changes on to it.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 *
 * 小说页面的基类，里面封装了页面在运行过程中用到的函数
 */
public abstract class NovelBasePage extends PortalPage
{

    /**
     * Static, so all pages share it. Layouts from createItemLayout apply it again on each skin
     * switch.
     */
    public static  int ITEM_PADDING = ResourceHelper.getDimensionPixelSize(R.dimen.mp);   //标题文字距离item的Padding
    
    protected Drawable arrowDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.novel_item_arrow_normal);           // Item里面箭头
    protected int itemVerticalMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mr);                    // Item垂直方向的间距
    protected int firstItemTopMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ms);                    // 首个Item距离顶上地距离
    protected int itemSideMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mu);                        // Item水平方向的间距


    /**
     * Null until the first showTip call. removeTip only detaches it, so later calls reuse the same
     * view.
     */
    protected NovelNetErrorView tipView = null;                                                      // 错误视图
 
    
    public NovelBasePage(Context context, FrameLayout.LayoutParams p, PageContainer baseNativeGroup)
    {
        this(context, p, baseNativeGroup, null);
    }

    public NovelBasePage(Context context, FrameLayout.LayoutParams p, PageContainer baseNativeGroup, Bundle bundle)
    {
        super(context, p, baseNativeGroup, bundle);      
    }

    /**
     * 显示网络出错的信息
     */
    void showTip(boolean isOpen, View.OnClickListener listener, String errorText, ViewGroup parent, String imageName)
    {
        // isOpen, listener and imageName only count on this first call. Later calls keep the view
        // built here and can change only its text.
        if(tipView == null)
        {
            tipView = new NovelNetErrorView(getContext(), isOpen, listener, imageName);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            tipView.setLayoutParams(params);
        }

        // An empty or null errorText leaves the view's current text as it is.
        if(!TextUtils.isEmpty(errorText))
        {
            tipView.setNormalImages(ViewBackgroundHelper.NONE, errorText);
        }

        if(parent != null)
        {
            // Removing first lets the view move here from any parent that held it, and puts it
            // last, on top of the other children. A null parent leaves it unattached.
            parent.removeView(tipView);
            parent.addView(tipView);
        }
    }

    /**
     * 移除网络错误tip视图
     */
    void removeTip(final ViewGroup group)
    {
        // The removal is posted to the main thread, so it runs later even when called from there.
        // It does nothing if no tip was ever shown.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {

            @Override
            public void run()
            {
                if(tipView == null)
                {
                    return;
                }
                group.removeView(tipView);
                group.requestLayout();
            }

        });
    }

    @Override
    public void switchSkin()
    {
        super.switchSkin();
        if (tipView != null)
            tipView.switchSkin();
    }

    protected SkinLinearLayout createItemLayout(int position)
    {
        SkinLinearLayout layout = new SkinLinearLayout(getContext()){
            @Override
            public void switchSkin()
            {
                super.switchSkin();
                // Runs after the base skin switch, so the layout keeps ITEM_PADDING on all four
                // sides.
                setPadding(ITEM_PADDING, ITEM_PADDING, ITEM_PADDING, ITEM_PADDING);
            }
        };
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        // The view already holds this params object, so the margins set here still apply. Position
        // 0 gets firstItemTopMargin above and nothing below. Position 1 gets itemVerticalMargin
        // above and below. Any other position gets it above only.
        if(position == 0)
            layoutParams.setMargins(itemSideMargin, firstItemTopMargin, itemSideMargin, 0);
        else if(position == 1)
            layoutParams.setMargins(itemSideMargin, itemVerticalMargin, itemSideMargin, itemVerticalMargin);
        else
            layoutParams.setMargins(itemSideMargin, itemVerticalMargin, itemSideMargin, 0);

        layout.setNormalImages("novel_personcenter_item_bg_normal", ViewBackgroundHelper.NONE);
        layout.setPadding(ITEM_PADDING, ITEM_PADDING, ITEM_PADDING, ITEM_PADDING);
        return layout;
    }

}
