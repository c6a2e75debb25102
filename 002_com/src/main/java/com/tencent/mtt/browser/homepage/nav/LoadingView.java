/*
 * Wraps the framework loading widget in a centred, themed relative layout and creates that widget
 * only when it is first needed. The large or small icon, chosen at construction, picks the
 * drawable and its image margin. setLoadingVisibility records the requested visibility, and show
 * and resumeLoading only act while that record is VISIBLE, so a hidden view cannot be brought back
 * by either call alone. Only resumeLoading starts the animation.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class LoadingView extends QBRelativeLayout {
    com.tencent.mtt.uifw2.base.ui.widget.LoadingView loadingView = null;
    /**
     * This is the last visibility passed to setLoadingVisibility, where 0 is View.VISIBLE. show and
     * resumeLoading act only while it is 0.
     */
    private int visibilityState = 0;
    /**
     * Defaults to true, which the one-argument constructor also passes.
     */
    private boolean showLargeIcon = true;

    public LoadingView(Context context) {
        super(context);
        init(context, true);
    }

    public LoadingView(Context context, boolean showLargeIcon) {
        super(context);
        init(context, showLargeIcon);
    }

    private void init(Context context, boolean showLargeIcon) {
        // 17 is Gravity.CENTER, so the inner widget sits in the middle of this layout.
        setGravity(17);
        setBackgroundNormalIds(ViewBackgroundHelper.NONE, "theme_home_nav_loading_bkg_normal");
        this.showLargeIcon = showLargeIcon;
    }

    private void createLoadingView() {
        // Guarded so repeated calls from show or setLoadingVisibility add the widget only once.
        if (this.loadingView == null) {
            this.loadingView = new com.tencent.mtt.uifw2.base.ui.widget.LoadingView(getContext(), com.tencent.mtt.uifw2.base.ui.widget.LoadingView.LoadingViewMode.ImageTopTextBottom, false);
            int dimensionPixelSize;
            // Large mode uses the themed loading drawable with sizes c4 and hh, small mode the
            // gray drawable with c5 and hk; the first size is the square drawable edge and the
            // second the image margin.
            if (this.showLargeIcon) {
                int dimensionPixelSize2 = ResourceHelper.getDimensionPixelSize(R.dimen.c4);
                dimensionPixelSize = ResourceHelper.getDimensionPixelSize(R.dimen.hh);
                this.loadingView.setLoadingDrawable(ResourceHelper.getSizedDrawable(com.tencent.mtt.R.drawable.theme_loading_fg_normal, dimensionPixelSize2, dimensionPixelSize2));
            } else {
                int dimensionPixelSize3 = ResourceHelper.getDimensionPixelSize(R.dimen.c5);
                int dimensionPixelSize4 = ResourceHelper.getDimensionPixelSize(R.dimen.hk);
                this.loadingView.setLoadingDrawable(ResourceHelper.getSizedDrawable(com.tencent.mtt.R.drawable.gray_loading_fg_normal, dimensionPixelSize3, dimensionPixelSize3));
                dimensionPixelSize = dimensionPixelSize4;
            }
            // Applies the current skin to the newly set drawable and text before the widget is
            // added.
            this.loadingView.switchSkin();
            int dimensionPixelSize5 = ResourceHelper.getDimensionPixelSize(R.dimen.c7);
            String stringById = ResourceHelper.getStringById(R.string.ac_);
            this.loadingView.setText(stringById);
            this.loadingView.setImageMargin(dimensionPixelSize);
            this.loadingView.setImageTextSpacing(dimensionPixelSize5);
            this.loadingView.setTextColorKey("theme_home_nav_loading_text_normal");
            addView(this.loadingView, new RelativeLayout.LayoutParams(-2, -2));
        }
    }

    public void show() {
        if (this.visibilityState == 0) {
            if (this.loadingView == null) {
                createLoadingView();
            }
            // Visibility is set only if it differs, and the skin is reapplied each time, so a
            // theme change made while the widget was hidden is picked up.
            if (this.loadingView.getVisibility() != 0) {
                this.loadingView.setVisibility(0);
            }
            this.loadingView.switchSkin();
        }
    }

    /**
     * visibility is a View visibility value. The widget is created only when becoming visible. Hiding
     * before anything was created builds nothing.
     */
    public void setLoadingVisibility(int visibility) {
        this.visibilityState = visibility;
        if (visibility == 0 && this.loadingView == null) {
            createLoadingView();
        }
        if (this.loadingView != null && this.loadingView.getVisibility() != visibility) {
            this.loadingView.setVisibility(visibility);
        }
    }

    /**
     * Unlike show, this never creates the widget. It only starts the animation if the widget
     * already exists.
     */
    public void resumeLoading() {
        if (this.visibilityState == 0 && this.loadingView != null) {
            this.loadingView.startLoading();
            this.loadingView.setVisibility(0);
        }
    }
}
