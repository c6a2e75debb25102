/*
 * Builds the slots of a function window's title bar and refreshes them from a WindowStyle. In mode
 * 0 the bar has a left, a center and a right slot. In mode 1 a text or custom view sits in a
 * single center slot between two side slots that are sized to their text. applyInfo drives each
 * update: attachContentPanel fills the side slots and the title, layoutSlots attaches the slots to
 * the given panel and sizes them, and saveState records the styles used, so the next call rebuilds
 * a side view only when its style changes. The nested Alpha views push a fade value down the view
 * tree, and the two group types also pass enabled, pressed and selected state to their children.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBListItemContent;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class FunctionTitleBar {

	/**
	 * Takes an alpha from 0 to 255; each implementer decides whether to fade the whole view or
	 * only one drawable or text color.
	 */
	public static interface AlphaAware {
		public void applyAlpha(int alpha);
	}

	public static class AlphaLinearGroup extends SkinLinearLayout implements
			AlphaAware {
		public AlphaLinearGroup(Context context) {
			super(context);
		}

		/**
		 * With a background the whole group fades at alpha/255, so 128 gives about 0.5. Without
		 * one the value goes to each AlphaAware child, and children that are not AlphaAware keep
		 * their look.
		 */
		@Override
		public void applyAlpha(int alpha) {
			Drawable bg = getBackground();
			boolean result = true;

			if (bg == null) {
				result = false;
			}
			if (result) {
				ViewAlphaHelper.setAlpha(this, alpha / 255.0f);
			} else {
				int size = getChildCount();
				for (int i = 0; i < size; i++) {
					View v = getChildAt(i);
					if (v instanceof AlphaAware) {
						((AlphaAware) v).applyAlpha(alpha);
					}
				}
			}
		}

		/**
		 * Passes the state to every direct child, so a slot's text and images follow the slot.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			int size = getChildCount();
			for (int i = 0; i < size; i++) {
				View v = getChildAt(i);
				v.setEnabled(enabled);
			}
		}

		@Override
		public void setPressed(boolean pressed) {
			super.setPressed(pressed);
			int size = getChildCount();
			for (int i = 0; i < size; i++) {
				View v = getChildAt(i);
				v.setPressed(pressed);
			}
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			int size = getChildCount();
			for (int i = 0; i < size; i++) {
				View v = getChildAt(i);
				v.setSelected(selected);
			}
		}
	}

	/**
	 * Same alpha and state rules as AlphaLinearGroup, on a frame layout; every slot of the bar is
	 * one of these.
	 */
	public static class AlphaFrameGroup extends QBFrameLayout implements
			AlphaAware {
		public AlphaFrameGroup(Context context) {
			super(context);
		}

		@Override
		public void applyAlpha(int alpha) {
			Drawable bg = getBackground();
			boolean result = true;

			if (bg == null) {
				result = false;
			}
			if (result) {
				ViewAlphaHelper.setAlpha(this, alpha / 255.0f);
			} else {
				int size = getChildCount();
				for (int i = 0; i < size; i++) {
					View v = getChildAt(i);
					if (v instanceof AlphaAware) {
						((AlphaAware) v).applyAlpha(alpha);
					}
				}
			}
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			int size = getChildCount();
			for (int i = 0; i < size; i++) {
				View v = getChildAt(i);
				v.setEnabled(enabled);
			}
		}

		@Override
		public void setPressed(boolean pressed) {
			super.setPressed(pressed);
			int size = getChildCount();
			for (int i = 0; i < size; i++) {
				View v = getChildAt(i);
				v.setPressed(pressed);
			}
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			int size = getChildCount();
			for (int i = 0; i < size; i++) {
				View v = getChildAt(i);
				v.setSelected(selected);
			}
		}
	}

	public static class AlphaTextView extends ThemeTextView implements
			AlphaAware {
		public AlphaTextView(Context context) {
			super(context);
		}

		/**
		 * Text without a background fades by changing the alpha of its color state list, which
		 * keeps the normal, pressed and disabled colors distinct; otherwise the whole view fades.
		 */
		@Override
		public void applyAlpha(int alpha) {
			if (getText() != null && getBackground() == null) {
				setTextColor(getTextColors().withAlpha(alpha));
			} else {
				ViewAlphaHelper.setAlpha(this, alpha / 255.0f);
			}
		}
	}

	public static class AlphaImageView extends QBImageView2 implements
			AlphaAware {
		public AlphaImageView(Context context) {
			super(context);
		}

		/**
		 * When exactly one of background and image is set, only that drawable takes the alpha;
		 * with both or neither the whole view fades at alpha/255.
		 */
		@Override
		public void applyAlpha(int alpha) {
			Drawable bg = getBackground();
			Drawable icon = getDrawable();

			boolean hasBg = bg != null;
			boolean hasIcon = icon != null;

			if (hasBg ^ hasIcon) {
				if (bg != null) {
					bg.setAlpha(alpha);
				} else {
					icon.setAlpha(alpha);
				}
			} else {
				ViewAlphaHelper.setAlpha(this, alpha / 255.0f);
			}
		}
	}

	/**
	 * Placeholder used for style 107; it has nothing to fade, so applyAlpha does nothing.
	 */
	public static class AlphaStubView extends SkinnableView implements
			AlphaAware {
		public AlphaStubView(Context context) {
			super(context);
		}

		@Override
		public void applyAlpha(int alpha) {

		}
	}

	/** Layout metrics. */
	private int screenWidth = BrowserEngine.getInstance().getScreenWidth();
	/**
	 * Outer inset of side button text; measureSlotWidths counts it twice into a side slot's width.
	 */
	private int sideMargin = ResourceHelper
			.getDimensionPixelOffset(R.dimen.t2);

	/** Left margin of the back button group. */
	private int innerMargin = ResourceHelper
			.getDimensionPixelOffset(R.dimen.t3);

	/** Width of the left and right slots in title mode. */
	private int leftSlotWidth = ResourceHelper
			.getDimensionPixelOffset(R.dimen.t5);

	/** Width of the side slots in single mode. */
	private int buttonWidth = ResourceHelper
			.getDimensionPixelSize(R.dimen.t4);

	/** Remaining width for the center slot in title mode. */
	private int centerWidth = screenWidth - leftSlotWidth * 2;

	/** Remaining width for the center slot in single mode. */
	private int singleWidth = screenWidth - buttonWidth * 2;

	/** Measured width of the title text. */
	private int titleWidth = 0;

	/** Panel that holds the slots. */
	QBListItemContent contentPanel = null;
	/**
	 * Mode 0 slots: both sides start leftSlotWidth wide and the middle starts centerWidth wide.
	 */
	QBFrameLayout leftSlot;
	QBFrameLayout rightSlot;
	/**
	 * Mode 1 side slots; they are created buttonWidth wide and later resized to their text by
	 * measureSlotWidths.
	 */
	QBFrameLayout middleLeftSlot;
	QBFrameLayout middleRightSlot;
	QBFrameLayout centerSlot;
	/**
	 * Mode 1 center slot, holding either the caller's titleView or singleTitleText.
	 */
	QBFrameLayout singleSlot;

	/** Key view objects. */
	View leftSlotView;
	/**
	 * Current content of each side slot, kept across calls so its text, colors and listener can be
	 * refreshed when createSlotContent returns null for an unchanged style.
	 */
	View rightSlotView;
	View middleLeftView;
	View middleRightView;
	/**
	 * Created on the first mode 0 updateTitle and only given new text and colors afterwards.
	 */
	ThemeTextView titleText;
	ThemeTextView singleTitleText;
	Bitmap titleBackBitmap;
	/**
	 * Set by measureSlotWidths when a mode 1 side has neither text nor custom view; layoutSlots
	 * reads them and then clears them.
	 */
	private boolean leftTextEmpty;
	private boolean rightTextEmpty;
	/**
	 * Set by createSlotContent when it takes a caller's view for style 106; layoutSlots reads them
	 * and then clears them.
	 */
	private boolean centerCustomSet;
	private boolean leftCustomSet;
	private boolean rightCustomSet;

	public Context context;
	/** 0: title mode, 1: single mode. */
	private byte mode;

	private int buttonTextSize = ResourceHelper
			.getDimensionPixelSize(R.dimen.hl);
	final int titleTextSize = ResourceHelper
			.getDimensionPixelOffset(R.dimen.hn);

	/**
	 * Styles and texts from the last full applyInfo, written by saveState. It is null before the
	 * first call and after release, and then createSlotContent builds every side view.
	 */
	private WindowStyle cachedInfo;

	/**
	 * Field initializers run first, so the slot widths come from the screen width and dimensions
	 * known at this point. Every switch on mode handles only 0 and 1; attachContentPanel treats
	 * any value other than 0 as mode 1.
	 */
	public FunctionTitleBar(Context context, byte mode) {
		this.context = context;
		this.mode = mode;
		initSlots();
	}

	/**
	 * Makes a vertically centered, end-ellipsized text button. Slot 0 pins it to the left edge and
	 * slot 2 to the right edge, each inset by sideMargin; other slots give only vertical
	 * centering. It starts disabled with the style 100 colors until setItemColors and
	 * setItemEnabled run, and duplicating parent state lets it draw pressed and disabled colors
	 * from the slot that gets the clicks.
	 */
	private View createButton(int buttonWeight, int slot) {
		AlphaTextView buttonText2 = new AlphaTextView(context);
		FrameLayout.LayoutParams buttonText2Lp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonText2Lp.gravity = Gravity.CENTER_VERTICAL;
		buttonText2.setDuplicateParentStateEnabled(true);
		buttonText2.setLayoutParams(buttonText2Lp);
		buttonText2.setEnabled(false);
		switch (slot) {
		case 0:
			buttonText2Lp.leftMargin = sideMargin;
			buttonText2Lp.gravity |= (Gravity.LEFT);
			break;
		case 2:
			buttonText2Lp.rightMargin = sideMargin;
			buttonText2Lp.gravity |= (Gravity.RIGHT);
			break;
		}
		buttonText2.setTextColorNormalPressDisableIds(
				getNormalTextColorKey((byte) 100),
				getPressedTextColorKey((byte) 100),
				"theme_color_functionwindow_bar_button_text_disable", 255);
		buttonText2.setEllipsize(TextUtils.TruncateAt.END);
		buttonText2.setTextSize(ResourceHelper
				.getDimensionPixelSize(R.dimen.hl));
		return buttonText2;
	}

	/**
	 * Builds the back-title group: a back arrow sized to the themed bitmap, then an optional short
	 * subtitle. If the bitmap can't be loaded, the group fills its slot and has no arrow.
	 */
	private View createTitleItemView(int mode, WindowStyle info) {
		AlphaLinearGroup search = new AlphaLinearGroup(context);
		search.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams mLp;
		titleBackBitmap = ResourceHelper
				.getBitmapById(com.tencent.mtt.R.drawable.theme_func_titlebar_back);
		search.setFocusable(false);
		if (titleBackBitmap != null) {
			mLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					titleBackBitmap.getHeight());
			mLp.gravity = Gravity.CENTER_VERTICAL;
			mLp.leftMargin = innerMargin;
			search.setLayoutParams(mLp);
			AlphaImageView titleImage = new AlphaImageView(context);
			LinearLayout.LayoutParams titleImageLp = new LinearLayout.LayoutParams(
					titleBackBitmap.getWidth(), titleBackBitmap.getHeight());
			titleImage.setScaleType(ImageView.ScaleType.FIT_XY);
			titleImage.setImageNormalPressIds("theme_func_titlebar_back",
					ViewBackgroundHelper.NONE,
					"theme_func_titlebar_back_pressed",
					ViewBackgroundHelper.NONE);
			titleImage.setClickable(false);
			search.addView(titleImage, titleImageLp);
		} else {
			mLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			mLp.gravity = Gravity.CENTER_VERTICAL;
			mLp.leftMargin = innerMargin;
			search.setLayoutParams(mLp);
		}

		if (!TextUtils.isEmpty(info.subtitleText)) {
			// A subtitle narrows the side width to two thirds of buttonWidth and widens the
			// center. For example, buttonWidth 90 on a 1080 screen gives 60 and 960, and
			// getLeftSlotWidth and getCenterWidth then report these values.
			leftSlotWidth = buttonWidth * 2 / 3;
			centerWidth = screenWidth - leftSlotWidth * 2;
			AlphaTextView buttonText3 = new AlphaTextView(context);
			LayoutParams buttonText3Lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			String text = info.subtitleText;
			// Subtitles longer than two characters keep their first two characters plus three
			// middle dots, so "Downloads" becomes "Do···".
			if (info.subtitleText.length() > 2) {
				text = text.substring(0, 2) + "\u00b7\u00b7\u00b7";
			}
			buttonText3.setLayoutParams(buttonText3Lp);
			buttonText3.setText(text);
			buttonText3
					.setTextColorKeys(getNormalTextColorKey((byte) 100),
							getPressedTextColorKey((byte) 100));
			buttonText3.setTextSize(ResourceHelper
					.getDimensionPixelSize(R.dimen.hl));
			search.addView(buttonText3);
		}
		return search;
	}

	/**
	 * Reapplies changed layout params through the parent; a detached view, or one without params,
	 * is skipped.
	 */
	private void relayoutView(View v) {
		if (v != null && v.getParent() != null
				&& v.getParent() instanceof ViewGroup
				&& v.getLayoutParams() != null) {
			((ViewGroup) v.getParent()).updateViewLayout(v, v.getLayoutParams());
		}
	}

	/**
	 * Style 104 is the back title, 105 a text button, 106 a custom view and
	 * 107 an empty stub. Slot 0 is the left side, slot 2 the right side.
	 */
	private View createSlotContent(WindowLayout.WindowStyle info, byte style,
			int slot) {
		View searchbar = null;
		// With no cache lastStyle stays 0, which matches none of the styles, so the first call
		// builds a view for each slot.
		byte lastStyle = 0;
		if (cachedInfo != null) {
			// Each slot reads the cached field that attachContentPanel passes as that slot's
			// style, so the comparison is with what this slot showed on the last call.
			switch (slot) {
			case 0:
				if (mode == 0) {
					lastStyle = cachedInfo.titleAlpha;
				} else {
					lastStyle = cachedInfo.rightAlpha;
				}
				break;
			case 2:
				if (mode == 0) {
					lastStyle = cachedInfo.leftAlpha;
				} else {
					lastStyle = cachedInfo.moreAlpha;
				}
				break;
			}
		}
		// An unchanged style returns null, which tells attachContentPanel to keep the present
		// view. Style 106 is always rebuilt because the caller's view may be new. Styles outside
		// 104 to 107 also yield null.
		if (lastStyle != style || lastStyle == 106) {
			switch (style) {
			case 104:
				searchbar = createTitleItemView(mode, info);
				searchbar.setClickable(false);
				break;
			case 105:
				searchbar = createButton(mode, slot);
				searchbar.setClickable(false);
				break;
			case 106:
				// Later checks override earlier ones: rightView, else moreView, else titleView.
				// Each view that is picked raises its flag, even if a later check replaces it.
				if (info.titleView != null) {
					searchbar = info.titleView;
					centerCustomSet = true;
				}
				if (info.rightView != null) {
					searchbar = info.rightView;
					rightCustomSet = true;
				} else if (info.moreView != null) {
					searchbar = info.moreView;
					leftCustomSet = true;
				}
				// The caller's view is detached first, because adding a view that still has a
				// parent throws.
				removeFromParent(searchbar);
				break;
			case 107:
				searchbar = new AlphaStubView(context);
				searchbar.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				searchbar.setClickable(false);
				searchbar.setEnabled(false);
				searchbar.setFocusable(false);
				break;
			}
		}

		return searchbar;
	}

	private void removeFromParent(View v) {
		if (v != null && v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
	}

	private void updateTitle(WindowLayout.WindowStyle info) {
		switch (mode) {
		case 0:
			if (titleText == null) {
				FrameLayout.LayoutParams lp;
				// titleWidth is measured only when the title view is first made, from that first
				// customTitle.
				titleWidth = StringUtils.getStringWidth(info.customTitle,
						titleTextSize);
				titleText = new AlphaTextView(context);
				titleText.setGravity(Gravity.CENTER);
				lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				titleText.setTextSize(titleTextSize);
				titleText.setSingleLine();
				titleText.setEllipsize(TextUtils.TruncateAt.END);
				centerSlot.addView(titleText, lp);
				titleText.setFocusable(false);
			}
			// The default key is set on every call, so a selectedTab color from earlier info does
			// not stay when the new info has none.
			titleText
					.setTextColorKey("theme_color_functionwindow_title_text");
			if (info.selectedTab != null) {
				titleText.setTextColorKey(info.selectedTab);
			}
			titleText.setText(info.customTitle);

			break;
		case 1:
			// A caller's titleView replaces whatever singleSlot held. measureSlotWidths runs first
			// and may set the empty flags that layoutSlots reads next.
			if (info.titleView != null) {
				measureSlotWidths(info);

				if (info.titleView.getParent() != null) {
					((ViewGroup) info.titleView.getParent())
							.removeView(info.titleView);
				}
				singleSlot.removeAllViews();
				singleSlot.addView(info.titleView);
				if (info.backClickListener != null) {
					info.titleView.setOnClickListener(info.backClickListener);
				}

				// Long clicks on the custom title are allowed only in full screen.
				info.titleView.setLongClickable(info.fullScreen);
			} else {
				// Clearing the slot also detaches singleTitleText, so the parent check below adds
				// it back. Its text comes from customSubtitle.
				singleSlot.removeAllViews();
				FrameLayout.LayoutParams lp;
				if (singleTitleText == null) {
					singleTitleText = new AlphaTextView(context);
					lp = new FrameLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT);
					singleTitleText.setGravity(Gravity.CENTER);
					singleTitleText.setTextSize(titleTextSize);
					singleTitleText.setSingleLine();
					singleTitleText.setEllipsize(TextUtils.TruncateAt.END);
					singleTitleText.setLayoutParams(lp);
				}
				singleTitleText
						.setTextColorKey("theme_color_functionwindow_title_text");
				if (singleTitleText.getParent() == null) {
					singleSlot.addView(singleTitleText);
				}

				singleTitleText.setText(info.customSubtitle);
			}
			break;
		}

	}

	/**
	 * Attaches this mode's slots to the panel if they are not there yet, at positions 1, 2 and 4
	 * for left, center and right, and then sizes them. A null panel does nothing and leaves the
	 * flags as they are.
	 */
	private void layoutSlots(QBListItemContent contentPanel,
			WindowLayout.WindowStyle info) {
		if (contentPanel == null) {
			return;
		}
		switch (mode) {
		case 0:
			LayoutParams lp;
			// A custom center view lets the right slot shrink to its content.
			if (centerCustomSet) {
				lp = rightSlot.getLayoutParams();
				lp.width = LayoutParams.WRAP_CONTENT;
				rightSlot.requestLayout();
			}
			if (leftSlot.getParent() == null) {
				contentPanel.addChild(leftSlot, 1);
			}
			if (centerSlot.getParent() == null) {
				contentPanel.addChild(centerSlot, 2);
			}
			if (rightSlot.getParent() == null) {
				contentPanel.addChild(rightSlot, 4);
			}

			break;
		case 1:
			if (singleSlot.getParent() == null) {
				contentPanel.addChild(singleSlot, 2);
			}
			// Before this point both flags can only have been set by measureSlotWidths, through
			// updateTitle when a titleView was given. In that case the side slots are dropped and
			// the single slot fills the row.
			if (leftTextEmpty && rightTextEmpty) {
				removeFromParent(middleLeftSlot);
				removeFromParent(middleRightSlot);
				lp = singleSlot.getLayoutParams();
				lp.width = LayoutParams.FILL_PARENT;
				singleSlot.requestLayout();
			} else {
				if (middleLeftSlot.getParent() == null) {
					contentPanel.addChild(middleLeftSlot, 1);
				}
				if (middleRightSlot.getParent() == null) {
					contentPanel.addChild(middleRightSlot, 4);
				}

				// Custom side views wrap their content; text sides get zero weight and their
				// measured pixel width.
				if (leftCustomSet) {
					lp = middleLeftSlot.getLayoutParams();
					lp.width = LayoutParams.WRAP_CONTENT;
					middleLeftSlot.requestLayout();
				} else {
					((LinearLayout.LayoutParams) middleLeftSlot.getLayoutParams()).weight = 0.0f;
					measureSlotWidths(info);

				}
				if (rightCustomSet) {
					lp = middleRightSlot.getLayoutParams();
					lp.width = LayoutParams.WRAP_CONTENT;
					middleRightSlot.requestLayout();
				} else {
					measureSlotWidths(info);

				}
			}
			break;
		}

		// Every flag is cleared so one update's choices never carry into the next.
		leftTextEmpty = rightTextEmpty = false;
		centerCustomSet = leftCustomSet = rightCustomSet = false;
	}

	/**
	 * Puts sideMargin on the outer edge of the slot's first child and reapplies it; an empty slot
	 * is skipped. That child must carry FrameLayout params, as createButton's text does.
	 */
	private void setSlotMargin(QBFrameLayout slot, int width, boolean isL) {
		if (slot != null && slot.getChildAt(0) != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) slot.getChildAt(0)
					.getLayoutParams();
			if (isL) {
				lp.leftMargin = sideMargin;
			} else {
				lp.rightMargin = sideMargin;
			}
			slot.updateViewLayout(slot.getChildAt(0), lp);
		}
	}

	/**
	 * Sizes each mode 1 side to its text plus sideMargin on both sides; 80 px of text with a 16 px
	 * margin gives 112. A moreView makes the left side wrap its content. A side with no text and
	 * no custom view gets width 0 and its empty flag is set. This method only sets the flags and
	 * never clears them.
	 */
	private void measureSlotWidths(WindowStyle info) {
		int leftWidth = 0;
		int rightWidth = 0;

		if (info.moreView == null) {
			if (!TextUtils.isEmpty(info.leftText)) {
				leftWidth = StringUtils.getStringWidth(info.leftText,
						ResourceHelper.getDimensionPixelSize(R.dimen.hl));
				leftWidth += (sideMargin << 1);
				setSlotMargin(middleLeftSlot, leftWidth, true);
			}
		} else {
			leftWidth = LayoutParams.WRAP_CONTENT;
		}
		middleLeftSlot.getLayoutParams().width = leftWidth;
		relayoutView(middleLeftSlot);
		if (info.rightView == null) {
			if (!TextUtils.isEmpty(info.rightText)) {
				rightWidth = StringUtils.getStringWidth(info.rightText,
						ResourceHelper.getDimensionPixelSize(R.dimen.hl));

				rightWidth += (sideMargin << 1);
				setSlotMargin(middleRightSlot, rightWidth, false);
			}
		} else {
			// a custom right view only keeps the left width from counting as empty
			leftWidth = LayoutParams.WRAP_CONTENT;
		}
		middleRightSlot.getLayoutParams().width = rightWidth;

		relayoutView(middleRightSlot);

		// WRAP_CONTENT is negative, and the custom view is checked as well, so a side with its own
		// view is never marked empty.
		if (leftWidth == 0 && info.moreView == null) {
			leftTextEmpty = true;
		}
		if (rightWidth == 0 && info.rightView == null) {
			rightTextEmpty = true;
		}
	}

	/**
	 * Acts only for a back-title left slot (style 104) that has no listener of its own, and only
	 * when the context is an MttFunctionActivity. It then installs a listener that calls
	 * askCanBack(2). It writes into info, so the caller's style keeps that listener, and it must
	 * run before setItemClickListener reads leftClickListener.
	 */
	private void bindBackClick(final WindowLayout.WindowStyle info) {
		if (info != null && info.titleAlpha == 104
				&& info.leftClickListener == null) {

			boolean isActivity;
			try {
				isActivity = this.context instanceof Activity;
			} catch (Exception e) {
				return;
			}
			if (isActivity && this.context != null
					&& (Activity) this.context instanceof MttFunctionActivity) {
				final MttFunctionActivity activity = (MttFunctionActivity) this.context;
				info.leftClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.askCanBack(2);

					}
				};
			}
		}
	}

	/** Initialize the layout slots. */
	private void initSlots() {
		// Side slots get ids 0 to 3. All widths are taken from the field values at this point.
		leftSlot = new AlphaFrameGroup(context);
		leftSlot.setId(0);
		leftSlot.setLayoutParams(new LayoutParams(leftSlotWidth,
				LayoutParams.MATCH_PARENT));
		centerSlot = new AlphaFrameGroup(context);
		centerSlot.setLayoutParams(new LayoutParams(centerWidth,
				LayoutParams.MATCH_PARENT));
		rightSlot = new AlphaFrameGroup(context);
		rightSlot.setId(1);
		rightSlot.setLayoutParams(new LayoutParams(leftSlotWidth,
				LayoutParams.MATCH_PARENT));

		middleLeftSlot = new AlphaFrameGroup(context);
		middleLeftSlot.setId(2);
		middleLeftSlot.setLayoutParams(new LayoutParams(buttonWidth,
				LayoutParams.MATCH_PARENT));
		singleSlot = new AlphaFrameGroup(context);
		singleSlot.setLayoutParams(new LayoutParams(singleWidth,
				LayoutParams.MATCH_PARENT));

		middleRightSlot = new AlphaFrameGroup(context);
		middleRightSlot.setId(3);
		middleRightSlot.setLayoutParams(new LayoutParams(buttonWidth,
				LayoutParams.MATCH_PARENT));

	}

	/**
	 * Reports the narrower width once a subtitle has been shown.
	 */
	public int getLeftSlotWidth() {
		return leftSlotWidth;
	}

	/**
	 * Creates the panel once and moves it into parentSlot, detaching it from any earlier parent
	 * first; each call returns the same panel.
	 */
	public QBListItemContent addChildSlot(QBFrameLayout parentSlot) {
		if (contentPanel == null) {
			contentPanel = new QBListItemContent(context);
			contentPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		removeFromParent(contentPanel);
		parentSlot.addView(contentPanel);
		return contentPanel;
	}

	/**
	 * Forgets the styles applied last, so after a theme change the next applyInfo lays every slot
	 * out afresh instead of comparing against the old styles.
	 */
	public void release() {
		cachedInfo = null;
	}

	/**
	 * Recomputes both center widths from the current side widths. For example, 1080 with
	 * buttonWidth 90 gives singleWidth 900, and centerWidth uses leftSlotWidth even after a
	 * subtitle has narrowed it.
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
		centerWidth = this.screenWidth - leftSlotWidth * 2;
		singleWidth = screenWidth - buttonWidth * 2;
	}

	/**
	 * Recolors a text slot view by style: 100 to 102 pick the black, blue or alert keys, 103 takes
	 * the normal and pressed keys from tabNames[0] and tabNames[1], and any other value gives
	 * NONE. Views tagged with the Byte 104, and views that are not ThemeTextView, are left
	 * unchanged. A non-null tag must be a Byte, or the cast throws.
	 */
	public void setItemColors(View sloter, byte alpha, String[] tabNames) {
		if (sloter == null || sloter.getTag() == null
				|| (Byte) sloter.getTag() != 104) {
			if (sloter != null && sloter instanceof ThemeTextView) {
				if (alpha == 103) {
					((ThemeTextView) sloter).setTextColorNormalPressDisableIds(
							tabNames[0],
							tabNames[1],
							"theme_color_functionwindow_bar_button_text_disable", 255);
				} else {
					((ThemeTextView) sloter)
							.setTextColorNormalPressDisableIds(getNormalTextColorKey(alpha),
									getPressedTextColorKey(alpha),
									"theme_color_functionwindow_bar_button_text_disable", 255);
				}
			}
		}
	}

	/**
	 * Uses the same tag and type filter as setItemColors.
	 */
	public void setItemText(View sloter, String text) {
		if (sloter == null || sloter.getTag() == null
				|| (Byte) sloter.getTag() != 104) {
			if (sloter != null && sloter instanceof ThemeTextView) {
				((ThemeTextView) sloter).setText(text);
			}
		}
	}

	/**
	 * For slot groups the enabled state also reaches their children through the AlphaFrameGroup
	 * override.
	 */
	public void setItemEnabled(View sloter, boolean enabled) {
		if (sloter != null) {
			sloter.setEnabled(enabled);
			sloter.setClickable(enabled);
		}
	}

	/**
	 * A slot can take focus only while it has a listener.
	 */
	public void setItemClickListener(ViewGroup sloter, View.OnClickListener l) {
		if (sloter != null) {
			sloter.setOnClickListener(l);
			if (l != null) {
				sloter.setFocusable(true);
			} else {
				sloter.setFocusable(false);
			}
		}
	}

	/**
	 * Fills the two side slots of the current mode, then the title. A new side view replaces the
	 * slot's contents. When createSlotContent returns null, the old view stays and only its text,
	 * colors, listener and enabled state are refreshed.
	 */
	public void attachContentPanel(WindowStyle info) {

		View v;
		if (mode == 0) {
			v = createSlotContent(info, info.titleAlpha, 0);
			if (v != null) {
				leftSlotView = v;
				leftSlot.removeAllViews();
				leftSlot.addView(leftSlotView);
			}
			setItemText(leftSlotView, info.title);
			setItemColors(leftSlotView, info.leftIconAlpha, info.tabNames);
			bindBackClick(info);
			setItemClickListener(leftSlot, info.leftClickListener);
			// This call comes after the listener because setOnClickListener makes the slot
			// clickable; setItemEnabled then brings clickability back in line with showLeft.
			setItemEnabled(leftSlot, info.showLeft);

			v = createSlotContent(info, info.leftAlpha, 2);
			if (v != null) {
				rightSlotView = v;
				rightSlot.removeAllViews();
				rightSlot.addView(rightSlotView);
			}
			setItemText(rightSlotView, info.subtitle);
			setItemColors(rightSlotView, info.rightIconAlpha, info.tabIcons);
			setItemClickListener(rightSlot, info.rightClickListener);
			setItemEnabled(rightSlot, info.showRight);

		} else {
			// Mode 1 reads other WindowStyle fields: rightAlpha and moreAlpha choose the side
			// styles, and leftText and rightText fill them.
			v = createSlotContent(info, info.rightAlpha, 0);
			if (v != null) {
				middleLeftView = v;
				middleLeftSlot.removeAllViews();
				middleLeftSlot.addView(middleLeftView);
			}
			middleLeftView = v == null ? middleLeftView : v;
			setItemColors(middleLeftView, info.moreIconAlpha, null);

			setItemClickListener(middleLeftSlot, info.moreClickListener);
			setItemEnabled(middleLeftSlot, info.showBottom);
			setItemText(middleLeftView, info.leftText);

			v = createSlotContent(info, info.moreAlpha, 2);
			if (v != null) {
				middleRightView = v;
				middleRightSlot.removeAllViews();
				middleRightSlot.addView(middleRightView);
			}

			setItemText(middleRightView, info.rightText);
			setItemColors(middleRightView, info.titleIconAlpha, null);
			setItemClickListener(middleRightSlot, info.titleClickListener);
			setItemEnabled(middleRightSlot, info.showDivider);

		}
		// updateTitle runs last, so in mode 1 with a titleView it measures and sets margins on the
		// side views that were just placed.
		updateTitle(info);
	}

	/**
	 * Null info does nothing. In mode 1, when the new info brings a bottomView and the cache had
	 * none, the item's children are replaced by that view alone and the cache is left as it was.
	 * Otherwise fill, layout and save run in that order: layoutSlots uses flags set while filling,
	 * and saveState must come after createSlotContent has compared against the old styles.
	 */
	public void applyInfo(QBListItemContent item, WindowStyle info) {
		if (info != null) {
			if (info.bottomView != null && cachedInfo != null
					&& cachedInfo.bottomView == null && mode == 1) {
				item.removeAllViews();
				item.addChild(info.bottomView, 2);
			} else {
				attachContentPanel(info);
				layoutSlots(item, info);
				saveState(info);
			}

		}

	}

	/**
	 * Copies into a WindowStyle owned by the bar only the style fields that createSlotContent
	 * compares for the current mode, plus that mode's texts.
	 */
	private void saveState(WindowStyle info) {
		if (cachedInfo == null) {
			cachedInfo = new WindowStyle();
		}
		if (mode == 0) {
			cachedInfo.title = info.title;
			cachedInfo.subtitle = info.subtitle;
			cachedInfo.titleAlpha = info.titleAlpha;
			cachedInfo.leftAlpha = info.leftAlpha;
		} else {
			cachedInfo.leftText = info.leftText;
			cachedInfo.rightText = info.rightText;
			cachedInfo.rightAlpha = info.rightAlpha;
			cachedInfo.moreAlpha = info.moreAlpha;
		}
	}

	public int getCenterWidth() {
		return centerWidth;
	}

	public int getTitleWidth() {
		return titleWidth;
	}

	/**
	 * Maps button styles 100, 101 and 102 to the black, blue and alert normal color keys; any
	 * other value yields ViewBackgroundHelper.NONE.
	 */
	private String getNormalTextColorKey(byte alpha) {
		String light;
		switch (alpha) {
		case 100:
			light = ("theme_color_functionwindow_bar_button_text_black_normal");
			break;
		case 101:
			light = ("theme_color_functionwindow_bar_button_text_blue_normal");
			break;
		case 102:
			light = ("theme_color_functionwindow_bar_button_text_alert_normal");
			break;
		default:
			light = ViewBackgroundHelper.NONE;
			break;
		}
		return light;
	}

	/**
	 * Pressed counterpart of getNormalTextColorKey, using the same style values.
	 */
	private String getPressedTextColorKey(byte alpha) {
		String light;
		switch (alpha) {
		case 100:
			light = ("theme_color_functionwindow_bar_button_text_black_pressed");
			break;
		case 101:
			light = ("theme_color_functionwindow_bar_button_text_blue_pressed");
			break;
		case 102:
			light = ("theme_color_functionwindow_bar_button_text_alert_pressed");
			break;
		default:
			light = ViewBackgroundHelper.NONE;
			break;
		}
		return light;
	}

	/**
	 * Asks all six slots, attached or not, to switch skin.
	 */
	public void refreshSkin() {
		if (leftSlot != null) {
			leftSlot.switchSkin();
		}
		if (centerSlot != null) {
			centerSlot.switchSkin();
		}
		if (rightSlot != null) {
			rightSlot.switchSkin();
		}
		if (middleLeftSlot != null) {
			middleLeftSlot.switchSkin();
		}
		if (middleRightSlot != null) {
			middleRightSlot.switchSkin();
		}
		if (singleSlot != null) {
			singleSlot.switchSkin();
		}

	}
}
