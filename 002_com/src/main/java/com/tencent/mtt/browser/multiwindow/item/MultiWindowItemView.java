/*
 * Shows one card in the multi-window list: a tab's thumbnail, its title and a close button, bound
 * to a MultiWindowInfo through setData. The constructor builds the child views in initViews.
 * setExpanded later resizes the divider, the thumbnail and the card itself. Touches go to onTouch:
 * a horizontal move claims the parent panel's activeCard for dragging, and animateRestore slides
 * the card back and releases that claim. A short, nearly still tap calls select, which highlights
 * the card and switches to its window after a 50 ms delay. Data must be bound before the thumbnail
 * draws or select runs, and setPanel must be called before any touch or setExpanded, because those
 * paths dereference data and panel.
 */
package com.tencent.mtt.browser.multiwindow.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowInfo;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

/**
 * 单个多窗口项
 */
public class MultiWindowItemView extends QBFrameLayout implements View.OnTouchListener {
	/**
	 * Draws nothing, border included, until the bound bitmap exists and is not recycled; its
	 * drawing cache is enabled so setExpanded can crop from it.
	 */
	QBImageView2 thumbnail;// 缩略图区域
	ThemeTextView titleView;
	public QBImageView2 closeButton;// 关闭按钮
	OnCloseListener listener;// 关闭按钮监听
	MultiWindowInfo data;// 缩略图绑定的数据信息
	SkinnableView divider;// items之间的分割线
	/**
	 * Height is abg in landscape or abf in portrait, the same pair setExpanded uses for the card's
	 * own height.
	 */
	FrameLayout.LayoutParams defaultParams;// 竖屏默认的缩略图布局参数
	/**
	 * Its color is set again on every bordered draw and in refreshTheme, so theme switches take
	 * effect.
	 */
	Paint borderPaint = new Paint();// 边框笔刷
	// 界面元素的ID
	final int thumbId = 100011;
	final int titleId = 100012;
	final int closeId = 100013;
	/**
	 * Pixel thickness of each edge rectangle in the thumbnail border.
	 */
	final int borderWidth = ResourceHelper.getDimensionPixelOffset(R.dimen.abe);// 边框厚度
	boolean initialized = false;// 是否完成初始化
	/**
	 * Set only by showBorder and never cleared in this class, so once set the border stays.
	 */
	boolean forceBorder = false;// 强制显示边框
	/**
	 * Holds the shared activeCard claim and cardSpacing; onTouch and setExpanded dereference it
	 * without a null check.
	 */
	CardStackView panel;// parent card
	/**
	 * Recorded on ACTION_DOWN in this view's coordinates, only while no card holds the panel's
	 * activeCard.
	 */
	public float downX = 0, downY = 0;// 触碰事件down位置
	/**
	 * setOffsetX subtracts it, so an offset of 30 moves the content by 20.
	 */
	public final int touchSlop = 10;// 触碰阈值
	public boolean dragging = false;// 拖动效果判断标志量
	/**
	 * Wall-clock milliseconds at ACTION_DOWN, compared with the long-press timeout on ACTION_UP.
	 */
	long pressTime;// 按下时的时间戳
	Context context;

	/**
	 * 构建界面
	 */
	public MultiWindowItemView(Context context) {
		super(context);
		this.context = context;
		// Keeps a tap from only taking focus, while the later setFocusable(true) still allows key
		// focus.
		setFocusableInTouchMode(false);
		initViews();
		setFocusable(true);
	}

	/**
	 * While the animation runs, the card view is marked as switching; the end action restores the
	 * close button's alpha, clears that flag and frees panel.activeCard so a new drag can start.
	 */
	public void animateRestore() {
		MultiWindowManager.getInstance().getCardView().setSwitching(true);
		ViewPropertyAnimatorWrapper.animate(titleView).translationX(0).start();
		ViewPropertyAnimatorWrapper.animate(thumbnail).translationX(0).start();
		ViewPropertyAnimatorWrapper.animate(this).alpha(1).withEndAction(new Runnable() {
			@Override
			public void run() {
				ViewAlphaHelper.setAlpha(closeButton, 1);
				MultiWindowManager.getInstance().getCardView().setSwitching(false);
				if (panel != null)
					panel.activeCard = null;
			}
		}).start();
	}

	/**
	 * Moves only the title and thumbnail, so the close button and background stay in place during
	 * a drag.
	 */
	public void setOffsetX(float offSet) {
		titleView.setTranslationX(offSet - touchSlop);
		thumbnail.setTranslationX(offSet - touchSlop);
	}

	/**
	 * @param panel the panel to set
	 */
	public void setPanel(CardStackView panel) {
		this.panel = panel;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(OnCloseListener listener) {
		this.listener = listener;
	}

	/**
	 * 绑定缩略图数据
	 */
	public void setData(MultiWindowInfo data) {
		// Kept for onDraw, select and the border check, which all read tabId, index or bitmap from
		// it.
		this.data = data;
		// In night mode with no bitmap, the item background resource is reapplied so the empty
		// thumbnail shows the item color.
		if (BrowserEngine.getInstance().getLoader().isNightMode() && data.bitmap == null)
			thumbnail.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "multi_window_item_bg_color");
		// A null bitmap clears the image, and onDraw then skips drawing entirely.
		thumbnail.setImageBitmap(data.bitmap);
		titleView.setText(data.title);
	}

	/**
	 * 控制不同大小窗口状态下的界面
	 */
	public void setExpanded(boolean expanded) {
		// 控制分割线长度
		if (divider != null) {
			// Expanded insets the divider by ab6 on the left and ab7 on the right; collapsed spans
			// the full width.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) divider.getLayoutParams();
			if (expanded) {
				params.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ab6);
				params.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ab7);
			}
			else {
				params.leftMargin = 0;
				params.rightMargin = 0;
			}
			// 更新布局
			updateViewLayout(divider, params);
		}
		// 控缩略图略大小
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbnail.getLayoutParams();
		// Thumbnail height is abd when expanded and abc otherwise; the width stays at abb.
		if (expanded) {
			params.height = ResourceHelper.getDimensionPixelOffset(R.dimen.abd);
		}
		else {
			params.height = ResourceHelper.getDimensionPixelOffset(R.dimen.abc);
		}
		updateViewLayout(thumbnail, params);
		// 竖屏模式下，缩略图剪切为固定宽高，当panel大小变化时，只改变panel的大小，不改变缩略图的大小
		if (!panel.isLandscape && thumbnail.getDrawingCache() != null) {
			Bitmap srcBmp = thumbnail.getDrawingCache();
			if (srcBmp.getHeight() >= params.height) {
				Bitmap thumbBmp = Bitmap.createBitmap(srcBmp, 0, 0, srcBmp.getWidth(), params.height);
				thumbnail.setImageBitmap(thumbBmp);
			}
		}
		// The card height follows orientation, not the expanded flag, and the cast requires a
		// LinearLayout parent.
		LinearLayout.LayoutParams layParams = (LinearLayout.LayoutParams) getLayoutParams();
		if (BrowserEngine.getInstance().isLandscape()) {
			layParams.height = ResourceHelper.getDimensionPixelOffset(R.dimen.abg);
		}
		else {
			layParams.height = ResourceHelper.getDimensionPixelOffset(R.dimen.abf);
		}
		((LinearLayout) getParent()).updateViewLayout(this, layParams);
	}

	/**
	 * 构建界面
	 */
	void initViews() {
		// Every touch goes to onTouch, which consumes it.
		setOnTouchListener(this);
		if (BrowserEngine.getInstance().isLandscape()) {
			defaultParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper
					.getDimensionPixelOffset(R.dimen.abg));
		}
		else {
			defaultParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceHelper
					.getDimensionPixelOffset(R.dimen.abf));
		}
		setLayoutParams(defaultParams);
		// 缩略图显示区域
		thumbnail = new QBImageView2(context) {

			@Override
			protected void onDraw(Canvas canvas) {
				// Drawing a recycled bitmap would throw, so the whole draw is skipped in that
				// case.
				if (data.bitmap != null && !data.bitmap.isRecycled()) {
					super.onDraw(canvas);
					// The border appears when a window already exists for this tab or when
					// showBorder forced it. It is drawn as edge rectangles borderWidth thick.
					if (MultiWindowManager.getInstance().hasWindowAt(data.tabId) || forceBorder) {
						borderPaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_multi_window_thumbnail_item_boarder));
						canvas.drawRect(0, 0, borderWidth, this.getHeight(), borderPaint);
						canvas.drawRect(0, 0, this.getWidth(), borderWidth, borderPaint);
						canvas.drawRect(0, 0, borderWidth, this.getHeight(), borderPaint);
						canvas.drawRect(0, this.getHeight() - borderWidth, this.getWidth(), this.getHeight(), borderPaint);
						canvas.drawRect(this.getWidth() - borderWidth, 0, this.getWidth(), this.getHeight(), borderPaint);
					}
				}
			}
		};

		FrameLayout.LayoutParams params;
		// Landscape uses the taller abd height, the same value setExpanded uses when expanded.
		if (BrowserEngine.getInstance().isLandscape()) {
			params = new FrameLayout.LayoutParams(ResourceHelper.getDimensionPixelOffset(R.dimen.abb),
					ResourceHelper.getDimensionPixelOffset(R.dimen.abd));
		}
		else {
			params = new FrameLayout.LayoutParams(ResourceHelper.getDimensionPixelOffset(R.dimen.abb),
					ResourceHelper.getDimensionPixelOffset(R.dimen.abc));
		}
		params.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ab8);
		params.bottomMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ab9);
		params.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.ab6);
		params.gravity = Gravity.CENTER_VERTICAL;
		thumbnail.setLayoutParams(params);
		thumbnail.setId(thumbId);
		boolean isNightMode = BrowserEngine.getInstance().getLoader().isNightMode();
		thumbnail.setBackgroundNormalIds(ViewBackgroundHelper.NONE, "multi_window_item_bg_color");
		thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
		// Without this, getDrawingCache in setExpanded would return null and no cropping would
		// happen.
		thumbnail.setDrawingCacheEnabled(true);
		this.addView(thumbnail);
		// 关闭按钮
		closeButton = new QBImageView2(context);
		closeButton.setId(closeId);
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ResourceHelper.getDimensionPixelOffset(R.dimen.abl),
				ResourceHelper.getDimensionPixelOffset(R.dimen.abl));
		closeParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		closeButton.setImageDrawable(isNightMode ? ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_close_btn_normal)
				: ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_close_btn_normal_day));
		closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		closeButton.setLayoutParams(closeParams);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the click is ignored and no statistic is reported.
				if (listener != null) {
					StatManager3.getInstance().reportBehaviorOnce("N213");
					listener.onClose(MultiWindowItemView.this);
				}
			}
		});
		closeButton.setFocusable(true);
		this.addView(closeButton);
		// 标题显示
		titleView = new ThemeTextView(context);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the title just right of the thumbnail. For example, width 100 plus left margin 12
		// plus an ab_ of 8 gives 120.
		titleParams.leftMargin = params.width + params.leftMargin
				+ ResourceHelper.getDimensionPixelOffset(R.dimen.ab_);
		// Reserves aba plus half the close button's size on the right so long titles stop short of
		// the button.
		titleParams.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.aba)
				+ ResourceHelper.getDimensionPixelOffset(R.dimen.abl) / 2;
		titleParams.gravity = Gravity.CENTER_VERTICAL;
		titleView.setGravity(Gravity.LEFT);
		titleView.setTextColorNormalIds(isNightMode ? "theme_muti_window_title_text_night_color" : "theme_muti_window_title_text_color");
		titleView.setTextSize(0, ResourceHelper.getDimensionPixelSize(R.dimen.abi));
		titleView.setId(titleId);
		titleView.setMaxLines(3);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setLayoutParams(titleParams);
		addView(titleView);
		// 绑定多窗口点击事件
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				select();
			}
		});
	}

	/**
	 * 强制显示边框
	 */
	public void showBorder() {
		// Invalidates only the thumbnail, since the border is drawn there.
		forceBorder = true;
		thumbnail.invalidate();
	}

	/**
	 * 移除分割线 (the card left last in the stack has none below it)
	 */
	public void dismiss() {
		// divider is nulled, so a second call does nothing and later setExpanded and refreshTheme
		// calls skip it.
		if (divider != null) {
			this.removeView(divider);
			divider = null;
		}
	}

	/**
	 * 选中多窗口项
	 */
	public void select() {
		// 设置选中效果
		setBackgroundColor(BrowserEngine.getInstance().getLoader().isNightMode() ? ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_multi_window_night_item_select) : ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_multi_window_item_select));
		// 更新选中的多窗口位置索引
		MultiWindowManager.getInstance().setCurrentIndex(data.index);
		// 等显示效果结束后，开始切换
		postDelayed(new Runnable() {
			@Override
			public void run() {
				Animation animation = null;
				// Checked before openWindow and restoreWindow run. A window that did not exist yet
				// grows from 0.8 to 1.0 around its center over 250 ms.
				if (!MultiWindowManager.getInstance().hasWindowAt(data.tabId)) {
					animation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setInterpolator(new DecelerateInterpolator());
					animation.setDuration(250);
				}
				MultiWindowManager.getInstance().getCardView().openWindow(data.tabId);
				// 开始恢复多窗口
				MultiWindowManager.getInstance().restoreWindow(data);
				// 设置窗口切换动画
				BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
				// The animation goes to whatever tab is current after restoreWindow, and is
				// skipped if there is none.
				if (animation != null && tab != null) {
					tab.startAnimation(animation);
				}
			}
		}, 50);
	}

	/**
	 * 闪烁效果
	 */
	public void flashHighlight() {
		setBackgroundColor(BrowserEngine.getInstance().getLoader().isNightMode() ? ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_multi_window_night_item_select) : ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_multi_window_item_select));
		// After 100 ms the background returns to color 0, which is fully transparent.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				setBackgroundColor(0);
			}
		}, 100);
	}

	/**
	 * 刷新theme
	 */
	public void refreshTheme() {
		// Reapplies the theme-dependent colors and the day or night close icon.
		borderPaint.setColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_multi_window_thumbnail_item_boarder));
		closeButton.setImageDrawable(BrowserEngine.getInstance().getLoader().isNightMode() ? ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_close_btn_normal)
				: ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_close_btn_normal_day));
		if (divider != null)
			divider.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_multi_window_item_line_color));
	}

	/**
	 * 处理item左移拖动底消除的手势
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Once any card holds activeCard, a new down event does not reset this card's start point.
		if (e.getAction() == MotionEvent.ACTION_DOWN && panel.activeCard == null) {
			pressTime = System.currentTimeMillis();
			downX = e.getX();
			downY = e.getY();
		}
		else if (e.getAction() == MotionEvent.ACTION_MOVE && panel.activeCard == null) {
			// Horizontal movement over 10 px claims the panel. Later moves are ignored while the
			// claim holds, so dragging stays true until ACTION_UP.
			if (Math.abs(e.getX() - downX) > 10) {
				dragging = true;
				panel.activeCard = this;
			}
		}
		else if (e.getAction() == MotionEvent.ACTION_UP) {
			// ACTION_UP runs even while dragging, but activeCard is released only by
			// animateRestore.
			dragging = false;
			float moveDistance = Math.abs(e.getX() - downX);
			long pressDuration = System.currentTimeMillis() - pressTime;
			// 手滑距离
			if (moveDistance < 10 && Math.abs(e.getY() - downY) < panel.cardSpacing) {
				// 点击时间小于长按平台，跳转到窗口
				if (pressDuration < ViewConfiguration.getLongPressTimeout()) {
					select();
				}
				else {// 长按显示闪烁效果
					flashHighlight();
				}
			}
		}
		// Consuming every event keeps the view's own touch handling from running, so touches reach
		// select only through the branch above.
		return true;
	}

	/**
	 * 关闭按钮监听事件
	 */
	public interface OnCloseListener {

		/**
		 * Receives the card whose close button was clicked.
		 */
		void onClose(MultiWindowItemView view);
	}
}
