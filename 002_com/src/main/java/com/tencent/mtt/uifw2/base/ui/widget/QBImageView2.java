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
    private ImageStateManager mQBImageViewResourceManager;

    /**
     * Posted on ACTION_DOWN on old SDKs; see onTouchEvent.
     */
    private Runnable mCheckPressRunnable = new Runnable() {
        @Override
        public void run() {
            checkPress();
        }
    };
    /**
     * Same value as Integer.MAX_VALUE. It is the default width and height passed by
     * setNeedTopRightIcon.
     */
    public static final int INVALID_MARGIN=2147483647;
    /**
     * Alignment modes for the top-right icon. 0 is the mode the shorter overloads pass.
     */
    public static final int TOP_RIGHT_ICON_ALIGN_CENTER=0;
    public static final int TOP_RIGHT_ICON_ALIGN_RIGHT=1;
    public static final int TOP_RIGHT_ICON_ALIGH_CENTER_LEFT=2;
    public static final int TOP_RIGHT_ICON_ALIGH_CENTER_RIGHT=3;
    public QBImageView2(Context context)
    {
        super(context, null, 0);
        // The image is centered at its own size and never scaled.
        setScaleType(ScaleType.CENTER);
        mQBImageViewResourceManager = new ImageStateManager(this);
        if (DeviceInfo.sTransparentImageBackground) {
			this.setBackgroundColor(0);
		}
    }

    // 按下状态可能未及时更新，重新设置一次
    private void checkPress() {
        // Re-applies the current pressed state through the overridden setPressed so the state
        // manager sees it. Does nothing unless checkPressState is set.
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
        // The manager is told before super, so its state is already updated when the view changes
        // state.
        mQBImageViewResourceManager.updateDisabled(enabled);
        super.setEnabled(enabled);
    }

    /**
     * Skips the manager and changes only the View state.
     */
    public void superSetEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    // 切换资源
    @Override
    public void switchSkin() {
        // Only resources given by id are reloaded. The night mask is then re-evaluated, since day
        // or night mode may have changed with the skin.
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
        // A true result means the manager has taken the animation, so it is not set on the view.
        if (mQBImageViewResourceManager.deferAnimation(animation)) {
            return;
        }
        super.setAnimation(animation);
    }

    public void startShowAnimation() {
        startShowAnimation(200, -1);
    }

    public void startShowAnimation(long show_time, int alpha) {
        mQBImageViewResourceManager.startFlash(show_time, alpha);

    }

    protected void reFreshNightModeMask() {
        // Has no effect unless useMaskForNightMode is on. Then night mode turns the mask on and
        // day mode turns it off.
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
    public void setDividerIds(String paramDrawableId1, String paramDrawableId2) {
        mQBImageViewResourceManager.setBottomBackground(paramDrawableId1, paramDrawableId2);
    }

    public void setBackgroundNormalIds(String paramNormalId, String paramPressedId) {
        setBackgroundNormalPressDisableIds(paramNormalId, paramPressedId, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);
    }

    public void setBackgroundNormalPressDisableIds(String paramNormalId, String paramPressedId, String paramDisableId, String paramMaskNormalId, String paramMaskPressedId, int paramBound) {
        mQBImageViewResourceManager.setPressedBackground(paramNormalId, paramMaskNormalId, paramPressedId, paramMaskPressedId, paramDisableId, paramBound);
    }

    public void setBackgroundNormalPressIds(String paramNormalId, String paramPressedId, String paramDisableId, String paramMaskId) {
        setBackgroundNormalPressDisableIds(paramNormalId, paramPressedId, paramDisableId, paramMaskId, ViewBackgroundHelper.NONE, 255);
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

    public void setImageNormalPressIds(String p0, String p1, String p2, String p3) {
        setImageNormalPressDisableIds(p0, p1, p2, p3, ViewBackgroundHelper.NONE, 255);
    }

    public void setImageNormalPressIntIds(int normId, int pressedId, String maskid) {
        mQBImageViewResourceManager.setOverlay(normId, pressedId, maskid);
    }

    public void setImageNormalPressDisableIds(String p0, String p1, String p2, String p3, String p4, int p5) {
        mQBImageViewResourceManager.setImages(p0, p1, p2, p3, p4, p5);
    }

    public void setImageNormalDisableDrawables(Drawable paramDrawable0, int paramColor) {
        mQBImageViewResourceManager.setStateDrawable(paramDrawable0, paramColor);
    }
    
    public void setImageMaskColorId(String maskId) {
        mQBImageViewResourceManager.setTintName(maskId);
    }

    public void setNeedTopRightIcon(boolean paramBoolean) {
        setNeedTopRightIcon(paramBoolean, null);
    }
    
    public void setNeedTopRightIcon(boolean paramBoolean, String paramString) {
        setNeedtopRightIcon(paramBoolean, paramString, 2147483647, 2147483647);
    }
    public void setNeedtopRightIcon(boolean new_need_flag, String new_icon_id ,int width, int height)
    {
		setNeedtopRightIcon(new_need_flag, new_icon_id, width, height, 0);
    }
    public void setNeedtopRightIcon(boolean new_need_flag, String new_icon_id ,int width, int height,int mode)
    {
        mQBImageViewResourceManager.setOverlay(new_need_flag, new_icon_id, width, height, mode);
    }

    public void setPressGradient(boolean paramBoolean) {
        mQBImageViewResourceManager.setExitFade(paramBoolean);
    }

    @Override
    public void setImageDrawable(Drawable paramDrawable) {
        mQBImageViewResourceManager.setDrawable(paramDrawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mQBImageViewResourceManager.setBitmap(bitmap);
    }

    public void setBackgroundAlpha(int paramInt) {
        // Does nothing when no background has been set.
        if (mQBImageViewResourceManager.hasBackground()) {
            mQBImageViewResourceManager.setAlpha2(paramInt);
        }
    }

    @Override
    public void setSelected(boolean paramBoolean) {
        // Selected and pressed both feed the same updateState call, and it runs before the View
        // state changes.
        mQBImageViewResourceManager.updatePressed(paramBoolean);
        super.setSelected(paramBoolean);
    }
    public void superSetSelected(boolean paramBoolean)
    {
		super.setSelected(paramBoolean);
	}
	
	@Override
	public void setPressed(boolean paramBoolean) {
		mQBImageViewResourceManager.updatePressed(paramBoolean);
		super.setPressed(paramBoolean);
	}
	
	public void superSetPressed(boolean paramBoolean)
	{
		super.setPressed(paramBoolean);
	}
	
	@Override
	public void setUseMaskForNightMode(boolean paramBoolean)
	{
		// The flag takes effect at once, not on the next skin switch.
		mQBImageViewResourceManager.skipDraw = paramBoolean;
		reFreshNightModeMask();
	}
	
	/**
	 * These bypass the manager and set the image on ImageView directly.
	 */
	protected void superSetImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
	}
	
	protected void superSetImageDrawable(Drawable paramDrawable)
	{
		super.setImageDrawable(paramDrawable);
	}

    @Override
	public void setVisibility(int visibility) {
		// The manager is notified before the visibility actually changes.
		mQBImageViewResourceManager.onVisibilityChanged(visibility);
		super.setVisibility(visibility);
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean retValue = super.onTouchEvent(event);
        // Below API 16 the pressed state may only be set after the tap timeout. So on ACTION_DOWN
        // a check is scheduled for that moment, and every other action checks at once.
        if (DeviceInfo.getSdkVersion() < 16) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
            } else {
                checkPress();
            }
        }
        return retValue;
    }
    
    public void setImageSize(int width, int height) {
        // The new size is stored first so the reloads below use it.
        mQBImageViewResourceManager.width = width;
        mQBImageViewResourceManager.height = height;
        if (mQBImageViewResourceManager.applyBackground()) {
            mQBImageViewResourceManager.resolveBottom();
        }
        // The stored drawables are passed again so the new size applies to them. If both exist,
        // pressedDrawable is passed last.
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
    	// Any RuntimeException thrown while drawing is dropped, so a failed draw skips this frame
    	// instead of crashing.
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
    		// If super.onDraw throws, the extras are skipped as well.
    		super.onDraw(canvas);
    		mQBImageViewResourceManager.draw(canvas);
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}
    }
    
    @Override
    public void setImageAlpha(int alpha) {
        // Routed to the manager only. ImageView.setImageAlpha is never called here.
        mQBImageViewResourceManager.setAlpha3(alpha);
    }
}
