/*
 * A themed text button whose look comes from an integer style code. setStyle stores the code, and
 * applyStyle maps it to background and text-colour resource keys through the ThemeTextView
 * setters, then sets a 28-dp padding on all sides. The two progress styles also load a foreground
 * drawable. onDraw stretches that drawable in proportion to progress (0–100) and then draws the
 * text over it. switchSkin restores the padding and reloads the progress drawable from
 * progressResName, so that name and the drawable must change together.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.res.ResourceFacade;

public class StyledButton extends ThemeTextView {

	/**
	 * Equal to the initial styleType, so passing it to setStyle on a new instance changes nothing:
	 * applyStyle never runs and no padding is set.
	 */
	private static final int STYLE_NONE = -1;

	private static final int STYLE_RED = 1;

	private static final int STYLE_GREEN = 2;

	private static final int STYLE_BLUE = 3;

	private static final int STYLE_RED_BK = 4;

	private static final int STYLE_GREEN_BK = 5;

	private static final int STYLE_BLUE_BK = 6;

	private static final int STYLE_HOLLOW_BLUE_BUTTON = 7; //空心蓝按钮

	private static final int STYLE_HOLLOW_GREY_BUTTON = 8;

	private static final int STYLE_HOLLOW_YELLOW_BUTTON = 9;

	private static final int STYLE_HOLLOW_GREEN_BUTTON = 10;

	private static final int STYLE_HOLLOW_BLUE_BUTTON_PROGRESS = 11; //空心蓝按钮带进度条

	private static final int STYLE_SOLID_BLUE_BUTTON = 12; //实心蓝按钮

	private static final int STYLE_SOLID_BLUE_BUTTON_PROGRESS = 13; //实心蓝按钮带进度条

	private static final int STYLE_SOLID_GREY_BUTTON = 14;

	private static final int STYLE_SOLID_YELLOW_BUTTON = 15;

	private static final int STYLE_SOLID_GREEN_BUTTON = 16;

	/**
	 * Drawn only while styleType is one of the two progress styles. switchSkin replaces it with
	 * whatever progressResName loads to.
	 */
	private Drawable progressDrawable;

	/**
	 * Set to a real name only by the two progress styles. Styles 7, 9, 10, 12 and 16 reset it to
	 * NONE, and the other styles leave it as it was.
	 */
	private String progressResName;

	private int styleType = STYLE_NONE;

	/**
	 * Always within 0..100 because setProgress clamps it. 0 means no bar is drawn.
	 */
	private int progress = 0;

	/**
	 * Reused on every draw. After a progress draw it is left as the padded content rectangle.
	 */
	protected Rect bounds;

	/**
	 * Read only by styles 1–3 to drop their pressed background. It must be set before setStyle,
	 * because setNoPressedBg alone does not re-run applyStyle.
	 */
	private boolean noPressedBg = false;

	public StyledButton(Context context) {
		// With STYLE_NONE, setStyle sees no change, so this button gets no style keys and no
		// padding until another style is set.
		this(context, STYLE_NONE);
	}

	private void setNoPressedBg(boolean noPressed) {
		this.noPressedBg = noPressed;
	}

	public StyledButton(Context context, int style, boolean noPressedBg) {
		super(context);
		progressResName = ViewBackgroundHelper.NONE;
		bounds = new Rect();

		setGravity(Gravity.CENTER);

		// Set before setStyle, because applyStyle reads it for styles 1–3.
		setNoPressedBg(noPressedBg);

		setStyle(style);
	}

	public StyledButton(Context context, int style) {
		super(context);
		// Initialised before setStyle so that applyStyle and a later onDraw find them non-null.
		progressResName = ViewBackgroundHelper.NONE;
		bounds = new Rect();

		setGravity(Gravity.CENTER);
		setStyle(style);
	}

	/**
	 * Clamps out-of-range values, for example 150 becomes 100 and -5 becomes 0. postInvalidate
	 * queues a redraw and may be called from any thread.
	 */
	public void setProgress(int newValue) {
		if (newValue < 0) {
			newValue = 0;
		} else if (newValue > 100) {
			newValue = 100;
		}

		progress = newValue;

		postInvalidate();
	}

	/**
	 * Codes that match no case fall through to default and only get the padding below. A style
	 * that uses only setTextColorKey leaves the pressed text colour at NONE.
	 */
	public void applyStyle() {
		switch (styleType) {
			default:
				break;
			case STYLE_RED:
				// For styles 1–3 only the pressed background key is given. The normal, tint and
				// pressed-tint keys are NONE.
				setResourceKeysWithTint(
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						noPressedBg ? ViewBackgroundHelper.NONE : "theme_dialog_btn_pressed");
				// The same colour key is used for normal and pressed text, with a third key and an
				// alpha of 255.
				setResourceKeysWithAlpha(
						"uifw_theme_common_color_b1",
						"uifw_theme_common_color_b1",
						"uifw_theme_common_color_a4",
						255);
				break;
			case STYLE_GREEN:
				setResourceKeysWithTint(
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						noPressedBg ? ViewBackgroundHelper.NONE : "theme_dialog_btn_pressed");
				setResourceKeysWithAlpha(
						"uifw_theme_common_color_c1",
						"uifw_theme_common_color_c1",
						"uifw_theme_common_color_a4",
						255);
				break;
			case STYLE_BLUE:
				setResourceKeysWithTint(
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						noPressedBg ? ViewBackgroundHelper.NONE : "theme_dialog_btn_pressed");
				setResourceKeysWithAlpha(
						"uifw_theme_common_color_a2",
						"uifw_theme_common_color_a2",
						"uifw_theme_common_color_a4",
						255);
				break;
			case STYLE_RED_BK:
				// The same key is passed as the normal background and as the night tint, with a
				// tint alpha of 255.
				setResourceKeysFull(
						"theme_item_bg_normal",
						ViewBackgroundHelper.NONE,
						"uifw_theme_styledbtn_bg_pressed",
						ViewBackgroundHelper.NONE,
						"theme_item_bg_normal",
						255);
				setResourceKeysWithAlpha(
						"uifw_theme_common_color_b1",
						"uifw_theme_common_color_b1",
						"uifw_theme_common_color_a4",
						255);
				break;
			case STYLE_GREEN_BK:
				setResourceKeysFull(
						"theme_item_bg_normal",
						ViewBackgroundHelper.NONE,
						"uifw_theme_styledbtn_bg_pressed",
						ViewBackgroundHelper.NONE,
						"theme_item_bg_normal", 255);
				setResourceKeysWithAlpha(
						"uifw_theme_common_color_c1",
						"uifw_theme_common_color_c1",
						"uifw_theme_common_color_a4",
						255);
				break;
			case STYLE_BLUE_BK:
				setResourceKeysFull(
						"theme_item_bg_normal",
						ViewBackgroundHelper.NONE,
						"uifw_theme_styledbtn_bg_pressed",
						ViewBackgroundHelper.NONE,
						"theme_item_bg_normal", 255);
				setResourceKeysWithAlpha(
						"uifw_theme_common_color_a2",
						"uifw_theme_common_color_a2",
						"uifw_theme_common_color_a4",
						255);
				break;
			case STYLE_HOLLOW_BLUE_BUTTON:
				// The drawable is cleared here, so a later switchSkin reloads from NONE instead of
				// a leftover progress drawable.
				progressResName = ViewBackgroundHelper.NONE;
				progressDrawable = null;
				setResourceKeysFull(
						"uifw_hollow_blue_button_bg",
						ViewBackgroundHelper.NONE,
						"uifw_hollow_blue_button_press_bg",
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						128);
				setResourceKeysWithAlpha(
						"uifw_theme_common_color_b1",
						"uifw_theme_common_color_a5",
						ViewBackgroundHelper.NONE,
						128);
				setTextSize(DensityUtils.DimenConstants.Dp16);

				break;
			case STYLE_HOLLOW_GREY_BUTTON:
				// Uses the tint setter, so its background gets the default alpha of 255, unlike
				// the other hollow styles, which use 128.
				setResourceKeysWithTint("uifw_hollow_grey_button_bg",
						ViewBackgroundHelper.NONE,
						"uifw_hollow_grey_button_press_bg",
						ViewBackgroundHelper.NONE);
				setResourceKeysWithAlpha(
						"uifw_hollow_grey_button_text_color_normal",
						"uifw_theme_common_color_a5",
						ViewBackgroundHelper.NONE,
						128);
				setTextSize(DensityUtils.DimenConstants.Dp16);

				break;
			case STYLE_HOLLOW_YELLOW_BUTTON:
				progressResName = ViewBackgroundHelper.NONE;
				progressDrawable = null;
				setResourceKeysFull(
						"uifw_hollow_yellow_button_bg",
						ViewBackgroundHelper.NONE,
						"uifw_hollow_yellow_button_press_bg",
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						128);
				setResourceKeysWithAlpha(
						"uifw_hollow_yellow_button_text_color_normal",
						"uifw_theme_common_color_a5",
						ViewBackgroundHelper.NONE,
						128);
				setTextSize(DensityUtils.DimenConstants.Dp16);
				break;
			case STYLE_HOLLOW_GREEN_BUTTON:
				progressResName = ViewBackgroundHelper.NONE;
				progressDrawable = null;
				setResourceKeysFull(
						"uifw_hollow_green_button_bg",
						ViewBackgroundHelper.NONE,
						"uifw_hollow_green_button_press_bg",
						ViewBackgroundHelper.NONE,
						ViewBackgroundHelper.NONE,
						128);
				setResourceKeysWithAlpha(
						"uifw_hollow_green_button_text_color_normal",
						"uifw_theme_common_color_a5",
						ViewBackgroundHelper.NONE,
						128);
				setTextSize(DensityUtils.DimenConstants.Dp16);
				break;
			case STYLE_HOLLOW_BLUE_BUTTON_PROGRESS:
				// The drawable is loaded now and loaded again by name in switchSkin. The
				// background has no pressed key.
				progressResName = "uifw_hollow_blue_button_progress_fg";
				progressDrawable = ResourceFacade.loadDrawable(progressResName);

				setResourceKeys("uifw_hollow_blue_button_bg", ViewBackgroundHelper.NONE);

				setTextColorKey("uifw_theme_common_color_b1");

				setTextSize(DensityUtils.DimenConstants.Dp16);
				break;
			case STYLE_SOLID_BLUE_BUTTON:
				progressResName = ViewBackgroundHelper.NONE;
				progressDrawable = null;
				setResourceKeysWithTint(
						"uifw_solid_blue_button_bg",
						ViewBackgroundHelper.NONE,
						"uifw_solid_blue_button_press_bg",
						ViewBackgroundHelper.NONE);
				setTextColorKey("uifw_theme_common_color_a5");
				setTextSize(DensityUtils.DimenConstants.Dp16);
				break;
			case STYLE_SOLID_BLUE_BUTTON_PROGRESS:
				progressResName = "uifw_solid_blue_button_progress_fg";
				progressDrawable = ResourceFacade.loadDrawable(progressResName);

				setTextColorKey("uifw_theme_common_color_a5");
				setTextSize(DensityUtils.DimenConstants.Dp16);

				// Replaces only the background keys. The text-colour key set above is kept.
				setResourceKeys("uifw_solid_blue_button_progress_bg", ViewBackgroundHelper.NONE);
				break;
			case STYLE_SOLID_GREY_BUTTON:
				setResourceKeysFull(
					 "uifw_solid_grey_button_bg",
					 ViewBackgroundHelper.NONE,
					 "uifw_solid_grey_button_press_bg",
					 ViewBackgroundHelper.NONE,
					 "uifw_theme_styledbtn_bg_disable",
					 255);
				setTextColorKey("uifw_theme_common_color_a5");
				setTextSize(DensityUtils.DimenConstants.Dp16);
				break;
			case STYLE_SOLID_YELLOW_BUTTON:
				setResourceKeysWithTint(
						"uifw_solid_yellow_button_bg",
						ViewBackgroundHelper.NONE,
						"uifw_solid_yellow_button_press_bg",
						ViewBackgroundHelper.NONE);
				setTextColorKey("uifw_theme_common_color_a5");
				setTextSize(DensityUtils.DimenConstants.Dp16);
				break;
			case STYLE_SOLID_GREEN_BUTTON:
				progressResName = ViewBackgroundHelper.NONE;
				progressDrawable = null;
				// Goes through setBackgroundNormalPressIds, which writes to the helper's
				// setBackgroundKeys path rather than setPressedBackground like the other styles.
				setBackgroundNormalPressIds(
						"theme_common_btn_green",
						ViewBackgroundHelper.NONE,
						"theme_common_btn_pressed_mask",
						ViewBackgroundHelper.NONE);
				setTextColorKey("uifw_theme_common_color_a5");
				setTextSize(DensityUtils.DimenConstants.Dp16);
				break;
		}

		// Runs after every branch, including unknown codes, so each applied style ends with this
		// padding.
		setPadding(DensityUtils.DimenConstants.Dp28,
				DensityUtils.DimenConstants.Dp28,
				DensityUtils.DimenConstants.Dp28,
				DensityUtils.DimenConstants.Dp28);
	}

	/**
	 * Re-applies only when the code changes. Call applyStyle directly to force a refresh with the
	 * same code.
	 */
	public void setStyle(int styleType) {
		if (styleType != this.styleType) {
			this.styleType = styleType;

			applyStyle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (styleType == STYLE_HOLLOW_BLUE_BUTTON_PROGRESS ||
				styleType == STYLE_SOLID_BLUE_BUTTON_PROGRESS) {
			// A null drawable or a progress of 0 skips the bar, and only the text is drawn.
			if (progressDrawable != null && progress > 0) {
				//按比例绘制进度条
				int width = progressDrawable.getIntrinsicWidth();
				// The drawable's intrinsic width is the minimum bar length, and the rest of the
				// padded width scales with progress. Example: view width 300, padding 28 on each
				// side, intrinsic width 20 gives an area of 300-20-56=224. At 50% the width is
				// 20+112=132 and the right edge is 160. At 100% the right edge is 272, which is
				// exactly the right padding edge.
				int progressAreaWidth = getWidth() - progressDrawable.getIntrinsicWidth() - getPaddingLeft() - getPaddingRight();

				width += (int) (progressAreaWidth * (progress / 100.0f));
				bounds.set(getPaddingLeft(), getPaddingTop(), width + getPaddingLeft(),
						getHeight() - getPaddingBottom());
				progressDrawable.setBounds(bounds);
				progressDrawable.draw(canvas);

				// Resets bounds to the full padded area. The drawable keeps the bounds it was just
				// given.
				bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
						getHeight() - getPaddingBottom());
			}
		}
		// Called after the bar so that the text is painted on top of it.
		super.onDraw(canvas);
	}

	@Override
	public void switchSkin() {
		super.switchSkin();

		// Sets the padding again after the parent has re-resolved its resources, so the 28-dp
		// padding holds across skin changes.
		setPadding(DensityUtils.DimenConstants.Dp28,
				DensityUtils.DimenConstants.Dp28,
				DensityUtils.DimenConstants.Dp28,
				DensityUtils.DimenConstants.Dp28);
		// Reloads by name so the bar follows the new skin. This works only while progressResName
		// matches the current style.
		progressDrawable = ResourceFacade.loadDrawable(progressResName);
	}
}
