/*
 * Builds and runs the full-screen side dialog used to pick an episode or a local video file. The
 * window is a horizontal row. On the left, a mask closes the dialog when tapped. On the right, a
 * fixed-width panel holds a shadow, a category bar with a title, a hidden hint and an optional
 * back button, two one-pixel dividers, and one content panel at a time. The constructor picks the
 * first panel: the episode list when the video has episodes, otherwise the local file list in
 * local mode. switchView later swaps panels, for instance when the controller opens a folder's
 * episodes from the file list. Tapping the category bar or pressing back returns from such a panel
 * to the file list, and back on the list itself closes the dialog.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BrowserDialog;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

public class EpisodeDialog extends BrowserDialog implements View.OnClickListener {
    // 整体宽度
    private static final int GRIDVIEW_WIDTH = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_width);
    // 头部阴影图片高度
    private static final int GRIDVIEW_SHADOW_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_shadow_height);
    // 顶部显示 分集 或者 本地文件 等文字的高度
    public static final int GRIDVIEW_TITLE_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_title_height);

    // 阴影图片占位的 RelativeLayout
    private QBRelativeLayout shadowLayout = null;

    // 顶部显示 分集 或者 本地文件 等文字的栏
    public SkinLinearLayout categoryBar = null;

    // 显示 分集 或者 本地文件 等文字
    public ThemeTextView titleView;
    // 标题旁的提示文字，默认隐藏
    public ThemeTextView hintView = null;

    // 返回按钮
    public QBImageView2 backButton = null;

    // 本地文件 ListView
    LocalFileDialog localView;

    /**
     * Root row of the window. leftMask takes the spare width through weight 1, and rightPanel
     * keeps GRIDVIEW_WIDTH.
     */
    private LinearLayout contentLayout;
    private View leftMask;
    private FrameLayout rightPanel;
    private LinearLayout listContainer;

    /**
     * Both sets take 400 ms and decelerate. slideInAnim brings a panel in from the right, and
     * slideOutAnim brings it in from the left.
     */
    private AnimationSet slideInAnim;
    private AnimationSet slideOutAnim;

    /**
     * Supplies the local episode info and episode holder for the panels built here, and receives
     * their selections.
     */
    EpisodeController controller;
    /**
     * The panel now shown under the category bar; switchView removes the previous one before
     * adding a new one.
     */
    EpisodeFooterView currentView;

    /**
     * Constructor inputs kept for building the first panel; isLocal also selects the title text.
     */
    boolean isLocal;
    boolean hasEpisodes;
    boolean hasMoreData;
    H5VideoEpisodeInfo episodeInfo;
    String videoUrl;

    /**
     * The episode panel created by the constructor, kept so that dismiss can release it.
     */
    private EpisodeListPanel episodeView;


    public EpisodeDialog(Context context, boolean isLocalModel, boolean hasEpisodes,
		    boolean hasMoreData, H5VideoEpisodeInfo episodeInfo, String videoUrl, EpisodeController controller) {
	super(context);
	this.controller = controller;
	this.isLocal = isLocalModel;
	this.hasEpisodes = hasEpisodes;
	this.hasMoreData = hasMoreData;
	this.episodeInfo = episodeInfo;
	this.videoUrl = videoUrl;

	slideInAnim = new AnimationSet(true);
	// X runs from +1.0 to 0 of the view's own width with y fixed at 0, so the panel enters from
	// the right edge.
	TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
	slideInAnim.addAnimation(animation);
	slideInAnim.setInterpolator(new DecelerateInterpolator());
	slideInAnim.setDuration(400);
	slideOutAnim = new AnimationSet(true);
	slideOutAnim.setInterpolator(new DecelerateInterpolator());
	// Starts one own width to the left and moves into place, the direction used when returning to
	// the file list.
	animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
	slideOutAnim.addAnimation(animation);
	slideOutAnim.setDuration(400);

	contentLayout = new LinearLayout(context);
	// 左边的占位View，点击可以关闭弹窗，占满右侧View以外的宽度
	leftMask = new View(context);
	LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	// Weight 1 lets the mask take whatever width the weight-0 right panel leaves.
	leftLp.weight = 1;
	leftMask.setLayoutParams(leftLp);
	leftMask.setBackgroundDrawable(context.getResources().getDrawable(com.tencent.mtt.R.drawable.video_episode_left_bg));
	leftMask.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		dismiss();
	    }
	});
	contentLayout.addView(leftMask);

	// 右侧主容器FrameLayout，固定宽度GRIDVIEW_WIDTH
	rightPanel = new FrameLayout(context);
	LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(GRIDVIEW_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
	rightLp.weight = 0;
	rightPanel.setLayoutParams(rightLp);
	Drawable d = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.video_list_bg);
	rightPanel.setBackgroundDrawable(d);

	// 阴影
	shadowLayout = new QBRelativeLayout(context);
	shadowLayout.setBackgroundDrawable(context.getResources().getDrawable(com.tencent.mtt.R.drawable.video_episode_shadow_bg));
	shadowLayout.forceLayout();
	LinearLayout.LayoutParams shadowLp = new LinearLayout.LayoutParams(GRIDVIEW_WIDTH, GRIDVIEW_SHADOW_HEIGHT);
	rightPanel.addView(shadowLayout, shadowLp);

	// listview容器
	listContainer = new LinearLayout(context);
	listContainer.setOrientation(LinearLayout.VERTICAL);

	// 顶部的文字 显示 分集 或者 本地文件，以及返回按钮
	categoryBar = new SkinLinearLayout(context);
	categoryBar.setOrientation(LinearLayout.HORIZONTAL);
	// The whole bar is the click target for going back, and its children are set non-clickable so
	// that taps fall through to it.
	categoryBar.setOnClickListener(this);

	titleView = new ThemeTextView(context);
	titleView.setTextColorName("video_episode_title");
	LinearLayout.LayoutParams titleViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	titleViewLP.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_episode_gridview_category_margin);
	titleViewLP.gravity = Gravity.CENTER_VERTICAL;
	titleView.setClickable(false);
	if (isLocal) {
	    titleView.setText(ResourceHelper.getStringById(R.string.video_local_dlg_title));
	} else {
	    // 显示 分集
	    titleView.setText(ResourceHelper.getStringById(R.string.video_episode_dlg_title));
	}

	hintView = new ThemeTextView(context);
	hintView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.a6k));
	LinearLayout.LayoutParams hintViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	hintViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
	hintView.setTextColorName("video_episode_title");
	// INVISIBLE keeps the hint's space in the bar while it is hidden.
	hintView.setVisibility(View.INVISIBLE);
	hintView.setClickable(false);

	backButton = new QBImageView2(context);
	backButton.setClickable(false);
	Bitmap back = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_func_titlebar_back);
	// The back button is sized to the bitmap of its normal image.
	LinearLayout.LayoutParams backButtonLp = new LinearLayout.LayoutParams(back.getWidth(), back.getHeight());
	backButton.setImageNormalPressIds("theme_func_titlebar_back", ViewBackgroundHelper.NONE,
		"theme_func_titlebar_back_pressed", ViewBackgroundHelper.NONE);
	backButtonLp.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.a6t), 0, 0, 0);
	backButtonLp.gravity = Gravity.CENTER_VERTICAL;
	// Mirrors the bar's pressed state, so pressing anywhere on the bar shows the pressed back
	// image.
	backButton.setDuplicateParentStateEnabled(true);
	backButton.setLayoutParams(backButtonLp);

	categoryBar.addView(titleView, titleViewLP);
	categoryBar.addView(hintView, hintViewLayoutParams);

	categoryBar.forceLayout();

	// 顶部文字高度
	LinearLayout.LayoutParams categoryBarLp = new LinearLayout.LayoutParams(GRIDVIEW_WIDTH, GRIDVIEW_TITLE_HEIGHT);
	listContainer.addView(categoryBar, categoryBarLp);

	ImageView imageViewTop = new ImageView(context);
	ImageView imageViewBottom = new ImageView(context);

	imageViewTop.setBackgroundColor(context.getResources().getColor(com.tencent.mtt.R.color.black));
	imageViewBottom.setBackgroundColor(context.getResources().getColor(com.tencent.mtt.R.color.video_episode_lite_item_line));

	// Both dividers share these params, full width and 1 px high: a black line above a lighter
	// line.
	LinearLayout.LayoutParams greyViewTopLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
	listContainer.addView(imageViewTop, greyViewTopLayoutParams);
	listContainer.addView(imageViewBottom, greyViewTopLayoutParams);

	EpisodeFooterView panel = null;
	// Episodes win when both flags hold. With neither flag, panel stays null and switchView does
	// nothing, leaving only the title bar.
	if (hasEpisodes) {
	    episodeView = new EpisodeListPanel(context, this.hasMoreData, this.episodeInfo, null, this, controller, controller.getLocalEpisodeInfo(), controller.getEpisodeHolder());
	    panel = episodeView;
	} else if (isLocal) {
	    localView = new LocalFileDialog(context, this, videoUrl, controller);
	    panel = localView;
	}
	// Not animated, since the dialog is not on screen yet.
	switchView(panel, false);

	rightPanel.addView(listContainer);

	contentLayout.addView(rightPanel);

	setContentView(contentLayout);
	this.setAnimStyle(R.style.videoChapterAnim);
    }

    public void switchView(EpisodeFooterView view, boolean startAnim) {
	if (null != view) {
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(GRIDVIEW_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
	    // Switching to the panel already shown is a no-op, which avoids adding the back button
	    // again.
	    if (currentView != view) {
		listContainer.removeView(currentView);
		currentView = view;
		listContainer.addView(currentView, lp);
		currentView.updateHeader();
		// This local variable shadows the isLocal field. It is true only for an episode panel
		// opened while a local file list exists, which is a folder's episodes reached from the
		// list.
		boolean isLocal = view instanceof EpisodeListPanel && localView != null;
		if (isLocal) {
		    if (startAnim) {
			currentView.startAnimation(slideInAnim);
		    }

		    // Index 0 puts the back arrow before the title.
		    categoryBar.addView(backButton, 0);
		    categoryBar.forceLayout();
		} else {
		    if (startAnim) {
			currentView.startAnimation(slideOutAnim);
		    }

		    categoryBar.removeView(backButton);
		    categoryBar.forceLayout();
		}
	    }
	}
    }

    @Override
    public void dismiss() {
	super.dismiss();
	// Only the episode panel built in the constructor is released here. Panels opened from the file
	// list are not kept.
	if (episodeView != null) {
	    episodeView.release();
	}
    }

    @Override
    public void fitToScreen() {
	super.fitToScreen();
	// Overrides the base sizing so the window covers the whole screen, leaving the left mask the
	// full area outside the right panel.
	getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
	// Only returns to the file list from another panel; tapping the bar while the list shows does
	// nothing, and switchView ignores a null list.
	if (categoryBar == v && currentView != localView) {
	    switchView(localView, true);
	}
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
	super.onDismiss(dialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is consumed on key down so that all of its handling happens in onKeyUp.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent evt) {
	boolean handled = true;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    // True when a file list exists and another panel currently covers it.
	    boolean isLocal = localView != null && currentView != localView;
	    if (isLocal) {
		switchView(localView, true);
	    } else {
		dismiss();
	    }
	} else {
	    handled = super.onKeyUp(keyCode, evt);
	}
	return handled;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void show() {
	if (DeviceUtils2.getSdkVersion() >= 19) {
	    // On API 19 and later, where IMMERSIVE_STICKY exists, the window is non-focusable while it
	    // is added so that showing it does not bring back the hidden system bars.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		    | View.SYSTEM_UI_FLAG_FULLSCREEN
		    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

	}
	super.show();
	if (DeviceUtils2.getSdkVersion() >= 19) {
	    // Focus is restored right after show so the dialog can receive key events such as back.
	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
    }
}
