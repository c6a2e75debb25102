/*
 * An ImageView whose image, background, divider, overlay icon, alpha and night-mode mask are held
 * by one ImageStateManager, and most public setters just forward to it. Enabled, pressed, selected
 * and visibility changes tell the manager first and then run the platform behavior. The superSet*
 * methods skip the manager. onDraw paints the manager's layer after the image, and switchSkin
 * re-resolves resources and the night mask. Below SDK 16, touch handling re-applies the pressed
 * state through a delayed check.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;

public class QBImageView2 extends ImageView implements SkinManager {
    /**
     * Built in the constructor with this view and never reassigned, so every forward below reaches
     * the same instance.
     */
    private ImageStateManager mQBImageViewResourceManager;

    /**
     * One runnable per view, so each ACTION_DOWN posts the same object.
     */
    private Runnable mCheckPressRunnable = new Runnable() {
        @Override
        public void run() {
            checkPress();
        }
    };
    /**
     * Equal to Integer.MAX_VALUE. It is passed as both width and height when a setNeedTopRightIcon
     * caller gives no size.
     */
    public static final int INVALID_MARGIN=2147483647;
    /**
     * Alignment codes for the mode argument of the top-right icon. The four-argument
     * setNeedtopRightIcon passes 0.
     */
    public static final int TOP_RIGHT_ICON_ALIGN_CENTER=0;
    public static final int TOP_RIGHT_ICON_ALIGN_RIGHT=1;
    public static final int TOP_RIGHT_ICON_ALIGH_CENTER_LEFT=2;
    public static final int TOP_RIGHT_ICON_ALIGH_CENTER_RIGHT=3;
    public QBImageView2(Context context)
    {
        super(context, null, 0);
        // CENTER draws the image at its own size, centered, without scaling. The background is set
        // to color 0 only when DeviceInfo.sTransparentImageBackground is on.
        setScaleType(ScaleType.CENTER);
        mQBImageViewResourceManager = new ImageStateManager(this);
        if (DeviceInfo.sTransparentImageBackground) {
			this.setBackgroundColor(0);
		}
    }

    // 按下状态可能未及时更新，重新设置一次
    private void checkPress() {
        // Does nothing unless the manager's checkPressState flag is set. When it is set,
        // setPressed runs again with the current isPressed value, which repeats updatePressed so
        // the manager's pressed look matches the view's real state.
        if (mQBImageViewResourceManager.checkPressState) {
            if (isPressed()) {
                setPressed(true);
            } else {
                setPressed(false);
            }
        }
    }

    @Override
    public ViewBackgroundHelper getQBViewResourceManager() {
        return mQBImageViewResourceManager;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The manager is told first and then the platform state changes. superSetEnabled changes
        // only the platform state.
        mQBImageViewResourceManager.updateDisabled(enabled);
        super.setEnabled(enabled);
    }

    public void superSetEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    // 切换资源
    @Override
    public void switchSkin() {
        // The background is refreshed only if one exists. The bottom divider is resolved only when
        // applyBackground returns true. After reset, the night mask is checked again against
        // QBUIAppEngine.sIsDayMode.
        if (mQBImageViewResourceManager.hasBackground()) {
            mQBImageViewResourceManager.refresh();
        }
        if (mQBImageViewResourceManager.applyBackground()) {
            mQBImageViewResourceManager.resolveBottom();
        }
        mQBImageViewResourceManager.reset();
        reFreshNightModeMask();
    }

    @Override
    public void setAnimation(Animation animation) {
        // When deferAnimation returns true, the platform never receives the animation.
        if (mQBImageViewResourceManager.deferAnimation(animation)) {
            return;
        }
        super.setAnimation(animation);
    }

    public void startShowAnimation() {
        // Defaults are a show time of 200 and an alpha of -1, both passed unchanged to startFlash.
        startShowAnimation(200, -1);
    }

    public void startShowAnimation(long show_time, int alpha) {
        mQBImageViewResourceManager.startFlash(show_time, alpha);

    }

    protected void reFreshNightModeMask() {
        // Acts only when setUseMaskForNightMode has set skipDraw. In night mode it applies the
        // enableMask color, and in day mode the disableMask value, both through setColorFilter2.
        if (mQBImageViewResourceManager.skipDraw) {
            if (!QBUIAppEngine.sIsDayMode) {
                enableMask(0x80000000);
            } else {
                disableMask();
            }
        }
    }

	protected void enableMask(int color) {
		mQBImageViewResourceManager.setColorFilter2(color);
	}
	
	protected void disableMask() {
		mQBImageViewResourceManager.setColorFilter2(0x7fffffff);
	}

    /**
     * 底板(线)支持
     */
    public void setDividerIds(String bottomBgKey, String bottomBgColor) {
        mQBImageViewResourceManager.setBottomBackground(bottomBgKey, bottomBgColor);
    }

    public void setBackgroundNormalIds(String normalId, String pressedId) {
        setBackgroundNormalPressDisableIds(normalId, pressedId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);
    }

    public void setBackgroundNormalPressDisableIds(String normalId, String pressedId, String disableId, String maskNormalId, String maskPressedId, int alpha) {
        // The manager takes its arguments in a different order: normal, mask-normal, pressed,
        // mask-pressed, disabled, alpha. The four-argument form therefore sends its maskId as
        // mask-normal.
        mQBImageViewResourceManager.setPressedBackground(normalId, maskNormalId, pressedId, maskPressedId, disableId, alpha);
    }

    public void setBackgroundNormalPressIds(String normalId, String pressedId, String disableId, String maskId) {
        setBackgroundNormalPressDisableIds(normalId, pressedId, disableId, maskId, ViewBackgroundHelper.NONE, 255);
    }

    public void setBackgroundNormalPressIntIds(int normId, int pressedId, String maskid) {
        mQBImageViewResourceManager.setBackgroundRes(normId, pressedId, maskid);
    }

    public void setImageNormalIds(String normal, String pressId) {
        setImageNormalPressDisableIds(normal, pressId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);
    }

    public void setImageNormalIds(String normal) {
        setImageNormalIds(normal, ViewBackgroundHelper.NONE);
    }

    public void setImageNormalPressIds(String normalId, String pressedId, String maskId, String overlayId) {
        setImageNormalPressDisableIds(normalId, pressedId, maskId, overlayId, ViewBackgroundHelper.NONE, 255);
    }

    public void setImageNormalPressIntIds(int normId, int pressedId, String maskid) {
        // Integer ids use a different setOverlay overload from the string-id top-right icon.
        mQBImageViewResourceManager.setOverlay(normId, pressedId, maskid);
    }

    public void setImageNormalPressDisableIds(String normalId, String pressedId, String maskId, String overlayId, String disabledId, int alpha) {
        mQBImageViewResourceManager.setImages(normalId, pressedId, maskId, overlayId, disabledId, alpha);
    }

    public void setImageNormalDisableDrawables(Drawable drawable, int alpha) {
        mQBImageViewResourceManager.setStateDrawable(drawable, alpha);
    }
    
    public void setImageMaskColorId(String maskId) {
        mQBImageViewResourceManager.setTintName(maskId);
    }

    public void setNeedTopRightIcon(boolean need) {
        setNeedTopRightIcon(need, null);
    }
    
    public void setNeedTopRightIcon(boolean need, String iconId) {
        setNeedtopRightIcon(need, iconId, INVALID_MARGIN, INVALID_MARGIN);
    }
    public void setNeedtopRightIcon(boolean new_need_flag, String new_icon_id ,int width, int height)
    {
		setNeedtopRightIcon(new_need_flag, new_icon_id, width, height, 0);
    }
    public void setNeedtopRightIcon(boolean new_need_flag, String new_icon_id ,int width, int height,int mode)
    {
        mQBImageViewResourceManager.setOverlay(new_need_flag, new_icon_id, width, height, mode);
    }

    public void setPressGradient(boolean fade) {
        mQBImageViewResourceManager.setExitFade(fade);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Drawables and bitmaps go through the manager. superSetImageDrawable and
        // superSetImageBitmap reach the ImageView setters directly.
        mQBImageViewResourceManager.setDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mQBImageViewResourceManager.setBitmap(bitmap);
    }

    public void setBackgroundAlpha(int alpha) {
        // Has no effect when the manager reports no background.
        if (mQBImageViewResourceManager.hasBackground()) {
            mQBImageViewResourceManager.setAlpha2(alpha);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection makes the same updatePressed call that setPressed makes.
        mQBImageViewResourceManager.updatePressed(selected);
        super.setSelected(selected);
    }
    public void superSetSelected(boolean selected)
    {
		super.setSelected(selected);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		mQBImageViewResourceManager.updatePressed(pressed);
		super.setPressed(pressed);
	}
	
	public void superSetPressed(boolean pressed)
	{
		super.setPressed(pressed);
	}
	
	@Override
	public void setUseMaskForNightMode(boolean useMask)
	{
		// The flag is stored and the mask is re-evaluated at once, without waiting for a skin
		// switch.
		mQBImageViewResourceManager.skipDraw = useMask;
		reFreshNightModeMask();
	}
	
	protected void superSetImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
	}
	
	protected void superSetImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
	}

    @Override
	public void setVisibility(int visibility) {
		// The manager learns the new visibility before the platform applies it.
		mQBImageViewResourceManager.onVisibilityChanged(visibility);
		super.setVisibility(visibility);
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // super handles the event and its result is returned unchanged. Below SDK 16, a DOWN posts
        // checkPress to run after the tap timeout, and every other action checks immediately.
        boolean retValue = super.onTouchEvent(event);
        if (DeviceInfo.getSdkVersion() < 16) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
            } else {
                checkPress();
            }
        }
        return retValue;
    }
    
    /**
     * For example, setImageSize(48, 48) stores 48 by 48 on the manager and resolves the bottom
     * divider if applyBackground returns true. It then passes normalDrawable and then
     * pressedDrawable2, each only when non-null, back through setDrawable, so they are handled
     * after the new size is set.
     */
    public void setImageSize(int width, int height) {
        mQBImageViewResourceManager.width = width;
        mQBImageViewResourceManager.height = height;
        if (mQBImageViewResourceManager.applyBackground()) {
            mQBImageViewResourceManager.resolveBottom();
        }
        if (mQBImageViewResourceManager.normalDrawable != null) {
            mQBImageViewResourceManager.setDrawable(mQBImageViewResourceManager.normalDrawable);
        }
        if (mQBImageViewResourceManager.pressedDrawable2 != null) {
            mQBImageViewResourceManager.setDrawable(mQBImageViewResourceManager.pressedDrawable2);
        }
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
    	// IllegalArgumentException and any other RuntimeException thrown while drawing are caught
    	// and dropped, so the error does not reach the caller.
    	try {
    		super.dispatchDraw(canvas);
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}
    }
    
    @Override
    public void draw(Canvas canvas) {
    	try {
    		super.draw(canvas);
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	try {
    		super.onDraw(canvas);
    		// If super.onDraw throws, the manager's layer is skipped for that frame too.
    		mQBImageViewResourceManager.draw(canvas);
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}
    }
    
    @Override
    public void setImageAlpha(int alpha) {
        // Goes to the manager's setAlpha3 and not to ImageView's own image alpha.
        mQBImageViewResourceManager.setAlpha3(alpha);
    }
}
