/*
 * Draws an overlay band over which a FastLinkCard can be selected. Beneath the band is a captured
 * image of the address bar view, which fades in or out; on top, a tinted band slides in and shows
 * an icon and label with an optional moving highlight. The host supplies sizes through
 * onSizeChanged, frame times through onAnimate and a canvas through draw, and moves the view
 * between the STATE constants with changeState, setState and startLeaving. selectItem hit-tests a
 * card against the overlay and switches the band to its selected background. On leaving, the
 * card's rendered image flies toward the top centre while shrinking and fading under a sending
 * text, then a completion text fades in before the view returns to shown.
 */
package com.tencent.mtt.browser.homepage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ColorUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.AddressBarController;

public class SendToDesktopView {

	public static final int STATE_HIDDEN = 0;//隐藏状态
	public static final int STATE_SHOWN = 1;//显示状态
	public static final int STATE_HIDE = 2;//隐藏后变为隐藏状态
	public static final int STATE_LEAVING = 3;//卡片飞出动画
	public static final int STATE_LEFT = 4;//显示完成文字
	public static final int STATE_ENTERED = 5;//显示发送中文字

	/**
	 * Card image for the fly-out animation; it is replaced and recycled through recycleBitmap.
	 */
	Bitmap bitmap;
	/**
	 * Holds a dimension-based default until onSizeChanged supplies the real size.
	 */
	protected int viewHeight = ResourceHelper.getDimensionPixelSize(R.dimen.b3), viewWidth;
	/**
	 * Top-left of the overlay. It defines the hit-test area in selectItem, the resting Y while
	 * leaving, left or entered, and the origin of the selected background.
	 */
	protected int originX, originY;
	private int measuredHeight;

	/**
	 * onAnimate only advances when at least 15 ms separate calls, whatever rate it is called at.
	 */
	private long lastFrameTime = 0;

	private DecelerateInterpolator interpolator = new DecelerateInterpolator(3f);
	private Handler handler = new Handler(Looper.getMainLooper());

	//layout metrics
	private int scrollOffset = 0, labelMargin = 0;
	private int bottomMargin = 0;
	private int iconX = 0, iconY = 0, iconGap = 0;
	private float scale = 1f, scaleStep = 0f;
	private int imageAlpha = 0xff, textAlpha = 0xff;
	/**
	 * Overlay Y while sliding in or out; updateOffset writes it and getCurrentY reads it.
	 */
	private int slideOffset = -200;

	private Bitmap normalIcon, selectedIcon;
	private Drawable selectedBackground;

	private Bitmap captureBitmap;

	/**
	 * 白天模式下保持完全不透明，夜间模式下设置为半透明
	 */
	private int tintAlpha = 0xff;
	private int normalTextColor = 0xffffffff, selectedTextColor = 0xffffffff;

	/**
	 * 当前状态, 默认为隐藏状态
	 */
	private int state = STATE_HIDDEN;

	/**
	 * Slide counter advanced by 4 per animation frame, so a slide lasts viewHeight / 4 frames.
	 */
	private int stateProgress = 0;
	/**
	 * captureAlpha is the opacity of the captured view under the overlay; alphaStep is added to it
	 * each frame and the sum is clamped to 0..maxAlpha.
	 */
	private int maxAlpha = 0xff, captureAlpha = maxAlpha;

	private String labelText = null;
	private int labelWidth = 0, labelHeight = 0;

	private String completeText = null;
	private int completeWidth = 0;

	private String sendingText = "正在发送...";
	private int sendingWidth = 0;

	private FastLinkCard selectedItem = null;

	private Paint bitmapPaint, fadePaint, textPaint;

	private int bitmapWidth = 0, bitmapHeight = 0;
	private float bitmapX = 0f, bitmapY = 0f;

	private float targetX = 0f, targetY = 0f, stepX = 0f, stepY = 0f;
	/**
	 * Frames spent in STATE_LEFT; at 60 the view returns to STATE_SHOWN.
	 */
	private int fadeFrames = 0;

	/**
	 * True when hiding straight from STATE_LEFT, so the hide slide keeps showing the completion
	 * text and the highlight sweep stops.
	 */
	private boolean completing = false;
	/**
	 * Set by startLeaving; decides whether the end of the fly-out goes to STATE_LEFT or to
	 * STATE_ENTERED.
	 */
	private boolean leavePending = false;

	private Rect bounds = new Rect();
	private int alphaStep = 0x33;
	private boolean nightMode = false;
	private int bkgColor = 0x0;
	/**
	 * Height of the tinted band, which is viewHeight minus bottomMargin; nothing is tinted when
	 * this is not positive.
	 */
	private int tintHeight = 0;

	/**
	 * When true, prepareGradient builds fadePaint and updateSlide sweeps a highlight across the
	 * icon and label.
	 */
	private boolean gradientEnabled = false;
	private int gradientWidth = 0, gradientHeight = 0, fadeWidth = 0, fadeSpacing = 0;

	/**
	 * Marker meaning the sweep has not been positioned yet; updateSlide replaces it on its first
	 * call.
	 */
	private int fadeX = 0xff000001;
	private Rect destRect = new Rect();

	/**
	 * View that is captured and drawn beneath the overlay, taken from the address bar controller.
	 */
	private View contentView;

	public SendToDesktopView() {
		iconGap = ResourceHelper.getDimensionPixelSize(R.dimen.b4);
		scrollOffset = 0;
		labelMargin = ResourceHelper.getDimensionPixelSize(R.dimen.b5);

		// The label, completion and sending texts are measured once here at the label size, and
		// those widths drive the centring in every draw.
		final int labelTextSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);

		textPaint = new Paint();
		textPaint.setTextSize(labelTextSize);
		labelText = ResourceHelper.getStringById(R.string.a0t);
		labelWidth = ColorUtils.measureText(labelText, textPaint, labelTextSize);
		labelHeight = ColorUtils.measureTextHeight(textPaint, labelTextSize);

		completeText = ResourceHelper.getStringById(R.string.a0v);
		completeWidth = ColorUtils.measureText(completeText, textPaint, labelTextSize);

		sendingText = ResourceHelper.getStringById(R.string.a0u);
		sendingWidth = ColorUtils.measureText(sendingText, textPaint, labelTextSize);

		BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
		contentView = AddressBarController.getInstance().getAddressBarView();

		loadResources();
	}

	private void drawLabel(Canvas c, int offsetY, int alpha) {

		// Alpha above 0xff is clamped, and zero or less draws nothing.
		if(alpha > 0) {
			if(alpha > 0xff) {
				alpha = 0xff;
			}

			// The prior paint alpha is saved so it can be restored after setColor below overwrites
			// it.
			int prevTextAlpha = textPaint.getAlpha();

			int color = selectedItem == null ? normalTextColor : selectedTextColor;
			textPaint.setColor(color);

			Bitmap icon = selectedItem == null ? normalIcon : selectedIcon;//发送到桌面图标
			if(icon != null) {

				int iw = icon.getWidth(), ih = icon.getHeight();//icon size

				// The icon sits at iconX with the text iconGap to its right; the local labelWidth
				// spans icon, gap and text and bounds the offscreen layer.
				int textX = iconX + iw + iconGap;
				int textY = (viewHeight - labelHeight) / 2 + offsetY - scrollOffset + labelMargin;//文字所在区域
				int labelWidth = iw + iconGap +this.labelWidth;
				int y = offsetY + iconY - scrollOffset;

				destRect.set(iconX, y, iconX + iw, y + ih);

				if(nightMode) {
					//夜间模式下icon使用半透明的绘制
					bitmapPaint.setAlpha(alpha / 0x2);
				} else {
					bitmapPaint.setAlpha(alpha);
				}

				//说明,此处的ｌａｂｅｌ宽度应为ｉｃｏｎ及后续文字区域的总宽度
				if(gradientEnabled && fadePaint != null && selectedItem == null) {
					// Icon and text go into an offscreen layer, then the gradient rect is drawn
					// with SRC_IN, so it shows only where they left pixels and recolours them,
					// brighter inside the highlight band. The rect starts at fadeX but never
					// further right than iconX.
					int count = c.saveLayer(iconX, y, iconX + labelWidth, y + ih, null, Canvas.ALL_SAVE_FLAG);

					c.drawBitmap(icon, null, destRect, bitmapPaint);
					ColorUtils.drawText(c, textPaint, textX, textY, labelText);

					int fadeDrawLeft = fadeX > iconX ? iconX : fadeX;
					c.save();
					c.translate(fadeDrawLeft, y);
					c.drawRect(0, 0, gradientWidth, gradientHeight, fadePaint);
					c.restore();

					c.restoreToCount(count);
				} else {
					c.drawBitmap(icon, null, destRect, bitmapPaint);
					ColorUtils.drawText(c, textPaint, textX, textY, labelText);
				}

				//还原alpha
				bitmapPaint.setAlpha(0xff);
			} else {
				//居中显示文本
				int textX = (viewWidth - labelWidth) / 2;
				int textY = (viewHeight - labelHeight) / 2 + offsetY - scrollOffset;
				ColorUtils.drawText(c, textPaint, textX, textY, labelText);
			}

			//还原alpha
			textPaint.setAlpha(prevTextAlpha);
		}
	}

	private void resetState(int state) {

		// Only STATE_SHOWN is handled. Setting stateProgress to viewHeight makes the next
		// updateOffset step past the end of the slide, so the overlay appears at originY at once:
		// with viewHeight 100, progress becomes 104 and the interpolation is skipped.
		if(state == STATE_SHOWN) {
			selectedItem = null;
			stateProgress = viewHeight;
			completing = false;
			this.state = state;
		}
	}

	/**
	 * Needs a selected card, because the card is dereferenced below to render the image.
	 */
	private void startFlyAnimation(int x, int y) {

		recycleBitmap();

		bitmap = selectedItem.renderToBitmap();
		if(bitmap != null) {
			bitmapX = x;
			bitmapY = y;

			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();

			// The target centres the image horizontally and puts half of it above the top edge,
			// and the steps split the distance into 15 frames. With a start of (100, 400),
			// viewWidth 720 and a 120 by 120 image, the target is (300, -60) and the steps are
			// about -13.3 and 30.7, subtracted each frame.
			targetX = (viewWidth - bitmapWidth) / 2;
			targetY =  -(bitmapHeight / 2);

			stepX = (bitmapX - targetX) / 15f;
			stepY = (bitmapY - targetY) / 15f;

			scale = 1f;
			// Scale loses one fifteenth per frame, so it nears zero as the image arrives.
			scaleStep = scale / 15f;
			imageAlpha = 0xff;
		}
	}

	private void updateSlide(long time) {

		if(gradientEnabled) {

			//高亮可见部分滑动动画
			if(fadeX == 0xff000001) {
				// The sweep starts fadeWidth plus fadeSpacing to the left of the icon and moves
				// fadeWidth / 36 per frame.
				fadeX = iconX - fadeWidth - fadeSpacing;
			}

			fadeX += (fadeWidth / 36);

			// Past iconX + fadeWidth, the sweep wraps back half a spacing further left than its
			// first start, which adds a pause before the next sweep.
			if(fadeX > iconX + fadeWidth) {
				fadeX = iconX - fadeWidth - fadeSpacing - (fadeSpacing / 0x2);
			}
		}
	}

	private void drawCompleteText(Canvas c, int offsetY, int alpha) {

		if(alpha > 0) {
			int prevTextAlpha = textPaint.getAlpha();
			textPaint.setColor(selectedTextColor);
			// Alpha above 0xff is clamped here, because STATE_LEFT passes values that grow past
			// it.
			textPaint.setAlpha(Math.min(alpha, 0xff));

			int textX = (viewWidth - completeWidth) / 2;
			int textY = (viewHeight - labelHeight) / 2 + offsetY - scrollOffset + labelMargin;
			ColorUtils.drawText(c, textPaint, textX, textY, completeText);

			//还原alpha
			textPaint.setAlpha(prevTextAlpha);
		}
	}

	private void drawSendingText(Canvas c, int offsetY, int alpha) {

		// The alpha argument only gates drawing; the text takes the opacity of selectedTextColor.
		if(alpha > 0) {
			int prevTextAlpha = textPaint.getAlpha();
			textPaint.setColor(selectedTextColor);

			int textX = (viewWidth - sendingWidth) / 0x2;
			int textY = (viewHeight - labelHeight) / 0x2 + offsetY - scrollOffset + labelMargin;
			ColorUtils.drawText(c, textPaint, textX, textY, sendingText);

			//还原alpha
			textPaint.setAlpha(prevTextAlpha);
		}
	}

	private Bitmap captureView() {

		View target = contentView;
		if(target == null) {
			return null;
		}

		// The view is made visible only for the capture, so a hidden view still renders, and its
		// visibility is restored afterwards.
		int originVisibility = target.getVisibility();
		//设置为可见状态
		target.setVisibility(View.VISIBLE);

		int width = target.getWidth();
		int height = target.getHeight();

		// A cached bitmap is erased and reused, otherwise a new one is sized to the view. An
		// OutOfMemoryError leaves it null and the null is cached as well, so draw then falls back
		// to drawing the live view.
		Bitmap bitmap = captureBitmap;//缓存在内存中
		if(bitmap == null || bitmap.isRecycled()) {
			try {
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
			}
		} else {
			//清空内容
			bitmap.eraseColor(Color.TRANSPARENT);
		}

		if(bitmap != null){
			try {
				Canvas c = new Canvas(bitmap);
				target.draw(c);
			} catch (Exception e) {
				//错误忽略
			}
		}

		captureBitmap = bitmap;
		target.setVisibility(originVisibility);	//还原可见状态

		return bitmap;
	}

	private void updateOffset() {
		//滑动动画
		int targetY = 0;
		// While showing, the offset moves from -viewHeight up to 0 as the decelerated fraction
		// grows, then rests at originY once stateProgress passes viewHeight. With viewHeight 100,
		// the first frame gives fraction 0.04, interpolation about 0.22 and offset -79, and the
		// slide takes 25 frames.
		if(state == STATE_SHOWN) {
			targetY = viewHeight;
			slideOffset = originY;
		} else if(state == STATE_HIDE) {
			targetY = -viewHeight;
			slideOffset = originY - viewHeight;
		} else {
			return;
		}

		stateProgress += 4;
		if(Math.abs(stateProgress) <= Math.abs(targetY)) {

			float progress = Math.abs(stateProgress) / (float) Math.abs(targetY);
			slideOffset = (int) (interpolator.getInterpolation(progress) * targetY);

			if(state == STATE_SHOWN) {
				slideOffset -= targetY;
			}
		}

		// Hiding finishes by switching to STATE_HIDDEN, after which updateOffset does nothing and
		// draw skips the overlay.
		if(state == STATE_HIDE) {
			if(slideOffset <= originY - viewHeight) {
				state = STATE_HIDDEN;
			}
		}
	}

	private int getCurrentY() {
		// During and after the fly-out, the overlay stays fixed at originY instead of following
		// the slide.
		return (state == STATE_LEFT || state == STATE_LEAVING || state == STATE_ENTERED) ? originY : slideOffset;
	}

	private void prepareGradient() {

		// Built once, on the first state change with gradients enabled; sizes come from the icon
		// and label measured at that time.
		if(gradientEnabled && fadePaint == null) {
			if(normalIcon != null) {
				gradientHeight = normalIcon.getHeight();
				fadeWidth = normalIcon.getWidth() + iconGap + labelWidth;
			} else {
				gradientHeight = labelHeight;
				fadeWidth = labelWidth;
			}

			//半透明部分区域
			int fadeRegion = fadeWidth / 0x2;
			int highLightRegion = fadeRegion / 0x2;
			int step = 20;
			int space = (fadeRegion - highLightRegion) / 0x2;

			int extra = fadeWidth * 0x2;

			//颜色位置区域
			int p0 = fadeWidth;
			int p1 = p0 + space;
			int p2 = p1 + highLightRegion;
			int p3 = p2 + space;
			int length = fadeRegion + extra + step;

			float off0 = p0 / (float)length;
			float off1 = p1 / (float)length;
			float off2 = p2 / (float)length;
			float off3 = p3 / (float)length;

			float[] offsets = new float[]{off0, off1, off2, off3};
			int[] colors = new int[]{0x80ffffff, 0xffffffff, 0xffffffff, 0x80ffffff};

			LinearGradient shader = new LinearGradient(0, gradientHeight / 2, length, gradientHeight / 2,
					colors, offsets, Shader.TileMode.CLAMP);

			gradientWidth = length;
			// The highlight width doubles as the gap that updateSlide uses when it restarts the
			// sweep.
			fadeSpacing = highLightRegion;

			fadePaint = new Paint();
			fadePaint.setShader(shader);
			fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
	}

	private void recycleBitmap() {
		if(bitmap != null) {
			// The recycle runs later on the main looper, and the field is cleared then only if it
			// still holds the same bitmap.
			final Bitmap old = bitmap;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(!old.isRecycled()) {
						old.recycle();
					}

					if(bitmap == old) {
						bitmap = null;
					}
				}
			});
		}
	}

	/**
	 * Reads the theme colours and the night flag, and sets the tint alpha from that flag.
	 */
	public void loadResources() {

		normalIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.home_fastlink_send_to_desktop_icon_selected);
		selectedIcon = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.home_fastlink_send_to_desktop_icon_selected);

		nightMode = BrowserEngine.getInstance().getLoader().isNightMode();

		normalTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_fastlink_send_to_desktop_text_normal);
		selectedTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_fastlink_send_to_desktop_text_selected);

		bkgColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_fastlink_send_to_desktop_bkg_normal);
		selectedBackground = new ColorDrawable(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_fastlink_send_to_desktop_bkg_selected));

		tintAlpha = nightMode ? 0x80 : 0xff;
	}

	public void setState(int state) {
		// Uses (0, 0) as the start, so leaving through setState flies the card from the top-left
		// corner.
		changeState(state, 0, 0);
	}

	public void onSizeChanged(int w, int h) {
		viewWidth = w;
		viewHeight = h;
		measuredHeight = h;
		bounds.set(0, 0, viewWidth, viewHeight);

		if(normalIcon != null) {
			// Centres the icon, gap and label as one group horizontally, and the icon vertically.
			iconX = (viewWidth - (labelWidth + normalIcon.getWidth() + iconGap)) / 0x2;
			iconY = (viewHeight - normalIcon.getHeight()) / 0x2;
		}

		// The captured view is laid out at the overlay's size and kept visible for the duration,
		// so the capture taken next matches that size.
		if(contentView != null) {
			int visibility = contentView.getVisibility();
			contentView.setVisibility(View.VISIBLE);
			contentView.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.AT_MOST));
			contentView.layout(0, 0, viewWidth, measuredHeight);

			//更新Capture
			updateCapture(false);
			contentView.setVisibility(visibility);
		}

 		tintHeight = viewHeight - bottomMargin;
	}

	public void changeState(int to, int x, int y) {

		// Requesting the current state again does nothing.
		if(state != to) {

			// From STATE_ENTERED or STATE_LEFT, only a move to STATE_HIDE gets the per-state
			// setup; any other target goes through resetState and is then stored as it is.
			if(to == STATE_HIDE || !(state == STATE_ENTERED || state == STATE_LEFT)) {

				if(to == STATE_SHOWN) {
					//重置到显示状态
					selectedItem = null;
					// Showing fades the capture out by 0x33 per frame, from 255 to 0 in five
					// frames, and restarts the slide.
					stateProgress = 0;
					captureAlpha = maxAlpha;
					alphaStep = -0x33;
				} else if(to == STATE_HIDE) {
					//隐藏浮层
					stateProgress = 0;
					// Hiding fades the capture back in over five frames.
					captureAlpha = 0;
					alphaStep = 0x33;
				} else if(to == STATE_LEFT) {
					fadeFrames = 0;
					textAlpha = 0xff;
				} else if(to == STATE_LEAVING) {
					leavePending = false;
					stateProgress = 0;
					// Leaving hides the capture at once and starts the fly-out only when a card is
					// selected.
					captureAlpha = 0;
					alphaStep = 0;

					if(selectedItem != null) {
						startFlyAnimation(x, y);
					}
				} else if(to == STATE_ENTERED) {
					textAlpha = 0xff;
				} else {
					// Any other target, such as STATE_HIDDEN, shows the capture fully with no
					// fade.
					captureAlpha = maxAlpha;
					alphaStep = 0;
				}

				// Evaluated before state is overwritten, so it reflects a move out of STATE_LEFT.
				completing = state == STATE_LEFT && to == STATE_HIDE;
				prepareGradient();

				state = to;
			} else {
				resetState(STATE_SHOWN);
				state = to;
			}
		}
	}

	public void onAnimate(long time) {

		// Math.abs lets frames keep advancing even if the clock goes backwards.
		if(Math.abs(time - lastFrameTime) >= 15) {
			lastFrameTime = time;

			captureAlpha += alphaStep;
			if(captureAlpha < 0) {
				captureAlpha = 0;
			} else if(captureAlpha > maxAlpha) {
				captureAlpha = maxAlpha;
			}

			switch(state) {

				case STATE_LEFT:
					// textAlpha goes below zero as frames pass, and draw uses 0xff minus it, so
					// the completion text fades in over about 13 frames and the clamp then holds
					// it at 0xff.
					textAlpha -= 20;
					fadeFrames++;
					if(fadeFrames >= 60) {
						// After 60 frames, the view returns to shown without a slide, because
						// resetState marks the slide as finished.
						resetState(STATE_SHOWN);
					}
					break;

				case STATE_HIDDEN:
				case STATE_ENTERED:
					break;

				case STATE_LEAVING:

					if(bitmap != null) {
						//点击之后移动动画
						updateSlide(time);

						bitmapX -= stepX;
						bitmapY -= stepY;
						scale -= scaleStep;
						// The image is fully transparent after five frames, well before it
						// arrives.
						imageAlpha = Math.max(imageAlpha - 0x33, 0);

						//足够接近目标位置，停止动画
						if(Math.abs(targetX - bitmapX) < 1 || Math.abs(targetY - bitmapY) < 1) {
							recycleBitmap();

							if(leavePending) {
								changeState(STATE_LEFT, 0, 0);
							} else {
								changeState(STATE_ENTERED, 0, 0);
							}
						}
					} else if(!completing) {
						updateSlide(time);
					}
					break;

				// Shown and hiding states sweep the highlight, unless the hide follows the
				// completion text.
				default:
					if(!completing) {
						updateSlide(time);
					}
					break;
			}

			// The slide update runs on every throttled frame; updateOffset itself only acts while
			// showing or hiding.
			updateOffset();
		}
	}

	public void draw(Canvas c) {

		int offsetY = getCurrentY();	//当前绘制的Y轴值

		//1、绘制截屏
		if(contentView != null) {
			// Step one draws the capture at captureAlpha; without a usable capture, the live view
			// is drawn at full opacity and made visible just for that call.
			if(captureAlpha > 0) {
				if(captureBitmap != null && !captureBitmap.isRecycled()) {
					int prevPaintAlpha = bitmapPaint.getAlpha();
					bitmapPaint.setAlpha(captureAlpha);

					destRect.set(0, 0, captureBitmap.getWidth(), captureBitmap.getHeight());
					c.drawBitmap(captureBitmap, null, destRect, bitmapPaint);
					bitmapPaint.setAlpha(prevPaintAlpha);
				} else {
					int originVisibility = contentView.getVisibility();
					contentView.setVisibility(View.VISIBLE);

					contentView.draw(c);
					contentView.setVisibility(originVisibility);
				}
			}
		}

		//2、绘制浮层
		if(state != STATE_HIDDEN) {

			final int saveCount = c.save();
			// Only the backgrounds are clipped to the view's bounds; the text and flying image
			// drawn after the restore are not.
			c.clipRect(0, 0, viewWidth, viewHeight);

			if(selectedItem != null) {
				//选中状态
				if(selectedBackground != null) {
					//高亮背景色
					selectedBackground.setBounds(originX, offsetY, originX + viewWidth, offsetY + viewHeight);
					selectedBackground.draw(c);
				}
			} else {
				if(tintHeight > 0) {
					//绘制半透明背景
					c.save();

					c.translate(0, offsetY);

					Paint tintPaint = new Paint();
					tintPaint.setColor(bkgColor);
					tintPaint.setAlpha(tintAlpha);

					c.drawRect(0, 0, viewWidth, tintHeight, tintPaint);//绘制半透明区域
					c.restore();
				}
			}

			c.restoreToCount(saveCount);

			//绘制前景(文字信息)
			if(state == STATE_LEFT) {
				int alpha = 0xff - textAlpha;

				drawCompleteText(c, offsetY, alpha);
			} else if(state == STATE_ENTERED) {
				drawSendingText(c, offsetY, 0xff);
			} else if(state == STATE_LEAVING && bitmap != null) {
				//飞行过程中一直显示发送中文字
				drawSendingText(c, offsetY, 0xff);

				//绘制飞出去的图片
				if(bitmap != null) {
					float s = scale;
					// These offsets keep the scaled image centred where the unscaled one would be:
					// the translation shifts left and up by half of the growth, which is negative
					// while the image shrinks.
					float resScale = (bitmapWidth * s - bitmapWidth) / 0x2;
					float resOtherScale = (bitmapHeight * s - bitmapHeight) / 0x2;

					c.save();
					c.translate(bitmapX - resScale, bitmapY - resOtherScale);
					c.scale(s, s);

					int prevPaintAlpha = bitmapPaint.getAlpha();
					bitmapPaint.setAlpha(imageAlpha);//添加alpha半透明动画

					destRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
					c.drawBitmap(bitmap, null, destRect, bitmapPaint);
					c.restore();

					bitmapPaint.setAlpha(prevPaintAlpha);
				}
			} else {
				// Also reached while leaving without an image, in which case the label or the
				// completion text is shown.
				if(completing) {
					drawCompleteText(c, offsetY, 0xff);
				} else {
					drawLabel(c, offsetY, 0xff);
				}
			}
		}
	}

	public void updateCapture(boolean force) {

		View target = contentView;
		if(target != null) {
			Bitmap bitmap = captureBitmap;
			// Recaptures when forced, when no live capture exists, or when the view size differs
			// from the capture.
			if(force || bitmap == null || bitmap.isRecycled()
					|| bitmap.getWidth() != target.getWidth()
					|| bitmap.getHeight() != target.getHeight()) {

				//尺寸变化时重建Bitmap
				if(bitmap != null
				   && (bitmap.getWidth() != target.getWidth() || bitmap.getHeight() != target.getHeight())) {
					// A size mismatch drops the old bitmap, so captureView allocates one at the
					// new size instead of erasing and reusing it.
					bitmap.recycle();
					captureBitmap = null;
				}

				captureView();
			}
		}
	}

	public boolean selectItem(FastLinkCard item, int x, int y) {

		boolean selected = false;

		// Ignored while the sending text is shown; the selection then stays as it was and false is
		// returned.
		if(item != null && state != STATE_ENTERED) {

			// The hit point sits one third into the card from its top-left, shifted by (x, y). A
			// 90 by 60 card at (30, 30) with zero shift tests (60, 50), which lies inside an
			// overlay at origin (0, 0) that is 720 wide and 100 high. Left and top edges are
			// exclusive, right and bottom inclusive.
			int left = item.getX() + (item.getWidth() / 0x3);
			int top = item.getY() + (item.getHeight() / 0x3);

			left -= x;
			top -= y;

			selected = left > originX && left <= originX + viewWidth
					&& top > originY && top <= originY + viewHeight;

			if(selected) {
				selectedItem = item;
			} else {
				selectedItem = null;
			}

			imageAlpha = 0xff;
		}

		return selected;
	}

	public FastLinkCard getSelectedItem() {
	    return selectedItem;
	}	

	public void startLeaving() {

		// If the card is still flying, the flag alone makes the flight end in STATE_LEFT;
		// otherwise that state is entered now.
		leavePending = true;
		if(state != STATE_LEAVING) {
			changeState(STATE_LEFT, 0, 0);
		}
	}

	public int getState() {
		return state;
	}

	public void release() {
		if (normalIcon != null) {
			normalIcon.recycle();
			normalIcon = null;
		}

		if (selectedIcon != null) {
			selectedIcon.recycle();
			selectedIcon = null;
		}

		if (captureBitmap != null && !captureBitmap.isRecycled()) {
			captureBitmap.recycle();
			captureBitmap = null;
		}

		if (selectedItem != null) {
			// Switches off the selected card's highlight so it does not stay highlighted after
			// release.
			selectedItem.setHighlighted(false);
		}

		// The fly-out image is recycled later on the main looper rather than immediately.
		recycleBitmap();
	}
}
