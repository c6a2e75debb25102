/*
 * A TextView that keeps its text colours, backgrounds, overlay icon and night filter in a
 * ColorStateTextHelper and reapplies them when the skin changes. The setters store resource keys
 * in the helper. Pressed, selected, enabled and visibility changes are passed to the helper before
 * the base class handles them, and onDraw lets the helper draw after the text. Highlighting marks
 * each match of a regular expression with a span coloured by normalColor or pressedColor.
 * setTextSize(float) takes pixels, unlike TextView.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.TextView;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 使用底层皮肤框架的 TextView
 */
public class ThemeTextView extends TextView implements SkinManager
{

    /**
     * Posted only below API 16, one tap timeout after a down, to refresh the pressed state.
     */
    private Runnable pressedRunnable = new Runnable() {
		@Override
		public void run() {
			refreshPressed();
		}
	};

	/**
	 * The shadow values reach the paint only through setShadowEnabled(true).
	 */
	public float shadowDx = 0.0f;
	public float shadowDy = 1.0f;
	public int shadowColor = 0x80000000;
	public float shadowRadius = 1.0f;

    public ThemeTextView(Context context)
    {
        super(context, null, 0);
        // The two-argument call bypasses the pixel override below, so the default size is 14 sp.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (DeviceInfo.transparentBackgroundMode)
        {
        	setBackgroundColor(Color.TRANSPARENT);  
        }
    }

    /**
     * Both start at 0, which is fully transparent, until setTextColors is called.
     */
    private int normalColor;
    private int pressedColor;

    private String highlightPattern;

    private ColorStateTextHelper resourceManager = new ColorStateTextHelper(this);

    /**
     * A null or empty pattern leaves the text untouched. Otherwise the current text is copied into
     * a SpannableString and every match is spanned.
     */
    private void applyHighlight()
    {
        if (TextUtils.isEmpty(highlightPattern))
        {
            return;
        }

        SpannableString content = new SpannableString(getText());
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                // Do nothing
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                // The colour is chosen each time the text is drawn, from the view's pressed state.
                if (isPressed())
                {
                    ds.setColor(pressedColor);
                }
                else
                {
                    ds.setColor(normalColor);
                }
                ds.setUnderlineText(false);
            }
        };

        // The pattern is compiled on every call. An invalid pattern throws from setHighlight.
        Pattern general = Pattern.compile(highlightPattern);
        Matcher matcher = general.matcher(content);

        while (matcher.find())
        {
            // CharacterStyle.wrap gives each match its own span object. Setting the same object
            // again would only move its range to the latest match.
            content.setSpan(CharacterStyle.wrap(clickableSpan), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The spans live in this text, so a later setText drops them. Call setHighlight after
        // setting the text.
        this.setText(content);

        return;
    }

    void setTextColors(int normal, int pressed)
    {
        normalColor = normal;
        pressedColor = pressed;
    }

    private void applyColorFilter(int color)
    {
        resourceManager.setColorFilter2(color);
    }

    private void applyDefaultColorFilter()
    {
        // Integer.MAX_VALUE is the value this class passes for day mode, and updateNightMode
        // passes Integer.MIN_VALUE for night mode.
        resourceManager.setColorFilter2(Integer.MAX_VALUE);
    }

    @Override
    public void setUseMaskForNightMode(boolean useMaskForNightMode)
    {
        // The flag lives in the helper. The filter is applied at once for the current day or night
        // mode.
        resourceManager.skipDraw = useMaskForNightMode;
        updateNightMode();
    }

    private void updateNightMode()
    {
        // With the flag off, no filter call is made.
        if (resourceManager.skipDraw)
        {
            if (!QBUIAppEngine.sIsDayMode)
            {
                applyColorFilter(Integer.MIN_VALUE);
            }
            else
            {
                applyDefaultColorFilter();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        try
        {
            // Both exception types are swallowed without logging.
            super.dispatchDraw(canvas);
        }
        catch (IllegalArgumentException veryRareAndWeird)
        {
        }
        catch (RuntimeException veryRareAndWeird)
        {
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        try
        {
            // Catches Exception and Error and prints the stack trace instead of rethrowing.
            super.draw(canvas);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only stores the values. Call setShadowEnabled(true) afterwards to apply them.
     */
    public void setShadow(float radius, float dx, float dy, int color)
    {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
    }

    public void setShadowEnabled(boolean enabled)
    {
        if (enabled)
        {
            getPaint().setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        else
        {
            getPaint().clearShadowLayer();
        }
    }

    private void refreshPressed()
    {
        // Re-sets the current pressed value so the helper's updatePressed runs again. It does
        // nothing unless the helper's animationEnabled is true.
        if (!resourceManager.animationEnabled)
        {
            return;
        }

        if (isPressed())
            setPressed(true);
        else
            setPressed(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
    	// The helper is updated before the base class so both see the same state.
    	resourceManager.updateDisabled(enabled);
    	super.setEnabled(enabled);
    }
    @Override
    public void setPressed(boolean pressed) {
    	resourceManager.updatePressed(pressed);
    	super.setPressed(pressed);
		
	}
    
    @Override
    public void setSelected(boolean selected)
    {
    	// Selection goes through the pressed path, so a selected view uses the pressed look.
    	resourceManager.updatePressed(selected);
    	super.setSelected(selected); 
    }
    
    public void setTopRightIconEnabled(boolean enable)
    {
    	setTopRightIcon(enable, null);
    }
    
    /**
     * set the top-right icon by resource name
     * @param enable
     * @param name
     */
    public void setTopRightIcon(boolean enable,String name)
    {
    	// Integer.MAX_VALUE is passed for x and y when no position is given, and the id defaults
    	// to 0.
    	setTopRightIcon(enable,name,Integer.MAX_VALUE,Integer.MAX_VALUE);
    }
    
    public void setTopRightIcon(boolean enable,String name,int x,int y)
    {
    	setTopRightIcon(enable,name,x,y,0);
    }
    
    public void setTopRightIcon(boolean enable,String name,int x,int y, int id){
    	resourceManager.setOverlay(enable,name,x,y,id);	
    }
    	
    /**
     * 高亮配置
     * @param pattern
     * @param resourceID
     */
    public void setHighlightIds(String pattern,String resourceID)
    {
    	// The same key is used for normal and pressed highlight colours.
    	setHighlight(pattern,resourceID,resourceID);
    }
    
    public void setHighlight(String pattern,String normalKey,String pressedKey){
    	// The pattern and keys are stored first, then applied to the current text right away.
    	this.highlightPattern = pattern;
    	resourceManager.setGradientColors(normalKey, pressedKey);
        applyHighlight();
    }
    
    /**
     * 设置背景图
     * @param normalKey
     * @param normalAlphaKey
     * @param pressedKey
     * @param pressedAlphaKey
     */
    public void setBackgroundNormalPressIds(String normalKey, String normalAlphaKey, String pressedKey, String pressedAlphaKey){
    	// The NONE slots and the alpha of 255 are fixed, and only the normal and pressed keys and
    	// their alpha keys vary.
    	resourceManager.setBackgroundKeys(normalKey, normalAlphaKey, ViewBackgroundHelper.NONE , ViewBackgroundHelper.NONE, pressedKey, pressedAlphaKey, ViewBackgroundHelper.NONE , 255);
    }
    

	@Override
	protected void onDraw(Canvas canvas)
	{
		try
		{
			// The helper draws after the text, so its output lies over it. Exceptions from either
			// call are swallowed.
			super.onDraw(canvas);
			resourceManager.draw(canvas);
		}
		catch (IllegalArgumentException veryRareAndWeird)
		{
		}
		catch (RuntimeException veryRareAndWeird)
		{
		}
	}
	
    public void setBackgroundRes(int resId, int pressedResId, String pressedKey)
    {
    	resourceManager.setBackgroundRes(resId, pressedResId,pressedKey);
    }
    
    public void startFlash(long currentTime, int waitInterval)
    {
    	resourceManager.startFlash(currentTime, waitInterval);
    }
    
    public void setTextColorKey(String normalTextColorKey)
    {
    	// The pressed and third keys are NONE with an alpha of 255.
    	setResourceKeysWithAlpha(normalTextColorKey,ViewBackgroundHelper.NONE,ViewBackgroundHelper.NONE,255);
    }
    
    public void setTextColorKeys(String normalKey,String pressedKey)
    {
    	setResourceKeysWithAlpha(normalKey,pressedKey,ViewBackgroundHelper.NONE,255);
    }
    
    /* The names other callers give the two setters above. */
    public void setTextColorNormalIds(String key) { setTextColorKey(key); }
    public void setTextColorName(String key) { setTextColorKey(key); }
    public void setTextColorId(String key) { setTextColorKey(key); }
    public void setColorKey(String key) { setTextColorKey(key); }
    public void setThemeColorKey(String key) { setTextColorKey(key); }
    public void setThemeColor(String key) { setTextColorKey(key); }
    public void setTextColorNormalPressIds(String normalKey, String pressedKey) { setTextColorKeys(normalKey, pressedKey); }
    public void setTextColorNormalPressed(String normalKey, String pressedKey) { setTextColorKeys(normalKey, pressedKey); }
    public void setTextColorNames(String normalKey, String pressedKey) { setTextColorKeys(normalKey, pressedKey); }
    public void setColorKeys(String normalKey, String pressedKey) { setTextColorKeys(normalKey, pressedKey); }
    /**
     * The disabled key goes into the slot that setResourceKeysWithAlpha names normalAlphaKey.
     */
    public void setTextColorNormalPressDisableIds(String normalKey, String pressedKey, String disabledKey, int alpha) {
        setResourceKeysWithAlpha(normalKey, pressedKey, disabledKey, alpha);
    }

    /**
     * Sets background keys through setPressedBackground, not text colours, with all tints NONE and
     * an alpha of 255.
     */
    public void setResourceKeys(String normalKey,String pressedKey){
    	setResourceKeysFull(normalKey,pressedKey,ViewBackgroundHelper.NONE,ViewBackgroundHelper.NONE,ViewBackgroundHelper.NONE, 255);
    }
    
    public void setResourceKeysWithAlpha(String normalKey,String pressedKey,String normalAlphaKey,int defaultAlpha){
    	resourceManager.setColors(normalKey, pressedKey, normalAlphaKey, defaultAlpha);
    }
    
    public void setResourceKeysWithTint(String normalKey,String normalTintKey,String pressedKey,String pressedTintKey){
    	setResourceKeysFull(normalKey, normalTintKey, pressedKey, pressedTintKey,ViewBackgroundHelper.NONE, 255);
    }
    
    /**
     * All background-key setters except setBackgroundNormalPressIds end here.
     */
    public void setResourceKeysFull(String normalKey,String normalTintKey,String pressedKey,String pressedTintKey,String nightTintKey,int defaultTintAlpha){
    	resourceManager.setPressedBackground(normalKey, normalTintKey, pressedKey, pressedTintKey, nightTintKey, defaultTintAlpha);
    }

    @Override
    public void switchSkin()
    {
       // The helper steps run in a fixed order: refresh, resolve normal, resolve bottom only if
       // normal resolved, apply background, then reset. The night filter comes last so it applies
       // on top of the new skin.
       if(resourceManager.hasBackground()){
       	resourceManager.refresh();
       }
       if(resourceManager.resolveNormal()){
       	resourceManager.resolveBottom();
       }
       if(resourceManager.hasBackground()){
           resourceManager.applyBackground();
       }
       resourceManager.reset();
       updateNightMode();
    }
    
	/**
	 * Measures at an exact width with an AT_MOST height, then returns the resulting height. It
	 * overwrites this view's measured size as a side effect.
	 */
	public int measureHeight(int specWidth)
	{
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
        measure(widthMeasureSpec, heightMeasureSpec);
        return getMeasuredHeight();
	}

	@Override
	public ViewBackgroundHelper getQBViewResourceManager() {
		return resourceManager;
	}

	@Override
	public void setVisibility(int visibility) {
		// The helper is told before the base class changes visibility.
		resourceManager.onVisibilityChanged(visibility);
		super.setVisibility(visibility);
	}

	@Override
	public void setAnimation(Animation a) {
		// The base class gets the animation only if the helper does not take it.
		if(!resourceManager.deferAnimation(a)){
			super.setAnimation(a);	
		}
	}
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean ret = super.onTouchEvent(event);
    	if(DeviceInfo.getSdkVersion() < 16){
    	    // below API 16 the pressed state is refreshed by hand
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The delayed check runs one tap timeout after the down. Every other action
                // refreshes at once.
                postDelayed(pressedRunnable, ViewConfiguration.getTapTimeout());
                break;
            default:
                refreshPressed();
                break;
            }
    	}
		return ret;
	}

	@Override
	public void setTextSize(float size) {
		// Sizes are raw pixels, so the values StyledButton passes are used as pixel values.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
	}
}
