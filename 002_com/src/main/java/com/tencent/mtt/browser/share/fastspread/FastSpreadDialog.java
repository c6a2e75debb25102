/*
 * A centred dialog holding a single StretchViewFlipper, sized to 90% of the screen width and
 * dimming the window behind it. Callers attach views through addContentView, and those views fill
 * the flipper. Each show, focus change and onRelease recomputes the size through resizeContent. In
 * landscape the size becomes a square based on screen height. The flipper can draw a night mask
 * over its children, and show notifies FastSpreadManager that the dialog opened.
 */
package com.tencent.mtt.browser.share.fastspread;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class FastSpreadDialog extends BaseDialog {
	final int animDuration = 300;
	
	StretchViewFlipper contentView6;
	private final String tag = "FastSpreadDialogBase";
	
	/**
	 * Only drawn when useMask is true; SRC_ATOP tints just the pixels the children already
	 * painted, so transparent areas stay clear.
	 */
	int maskColor = ResourceHelper.getColor(com.tencent.mtt.R.color.light_app_night_mask);;
	boolean useMask = false;
	private int contentHeight = 0;
	
	 public FastSpreadDialog(Context context,int theme) {
	        super(context, theme);
	        this.setCanceledOnTouchOutside(false);
	        
	        // Must run before initContent calls setContentView, because Android rejects window
	        // features requested after content is set.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setWindowAnimations(com.android.browserirob.R.style.au);
	        initContent();
	        applyWindowAttributes();
	    }
	 
	private void applyWindowAttributes()
	{
	   Window window = getWindow();
	   WindowManager.LayoutParams lp=window.getAttributes();
	   // The 0.5 dim amount only takes effect because FLAG_DIM_BEHIND is added below.
	   lp.dimAmount=0.5f;
	   window.setAttributes(lp);
	   window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);			
	}
	
	private void initContent()
	{
		contentView6 = new StretchViewFlipper(getContext())
		{
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				if( useMask)
				{
					canvas.drawColor(maskColor, PorterDuff.Mode.SRC_ATOP);
				}
			}
		};                
		// E.g. a 1080px-wide screen gives a 972px-wide content view.
		int w = (int)(BrowserEngine.getInstance().getScreenWidth() * 0.9f);
		int h = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a86);
		Drawable drawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.common_dialog_background);
		Rect p = new Rect();
		// The background's own padding insets the flipper's children; with no drawable, p stays
		// all zero.
		if(drawable != null)
		{
			drawable.getPadding(p);
			contentView6.setBackgroundDrawable(drawable);
			contentView6.setPadding(p.left,p.top,p.right,p.bottom);
		}               
		
		setContentView(contentView6,new LinearLayout.LayoutParams(w,h));
		contentHeight = h - p.top - p.bottom;
	}
	protected void resizeContent()
	{
		int w = BrowserEngine.getInstance().getScreenWidth();
		int h = BrowserEngine.getInstance().getScreenHeight();
		int contentWidth = (int)(w * 0.9f);
		int contentHeight = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.a86);
		// Landscape uses 90% of the screen height for both sides, e.g. a 720px-high screen gives a
		// 648x648 content view.
		if( BrowserEngine.getInstance().isLandscape())
		{
			contentWidth = (int)(h * 0.9f);
			contentHeight = (int)(h * 0.9f);
		}
		setContentView(contentView6,new LinearLayout.LayoutParams(contentWidth, contentHeight));				
	}
	public void addContentView(View view)
	{
		if( contentView6 == null)
			return;
		// A view that already has a parent is skipped, since ViewGroup.addView throws for it.
		if( view == null || view.getParent() != null)
			return;
		contentView6.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	

    public void showWithFullscreen(boolean fullscreen)
    {
        if(fullscreen)
        {
            // The window shows without taking focus while the immersive flags are applied; focus
            // is allowed again right after show.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // The immersive-sticky flag exists only from API 19.
            if(DeviceUtils2.getSdkVersion() >= 19)
            {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        |View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        else
        {
            show();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		this.resizeContent();
	}
	
	
	@Override
	public void onRelease() {
		resizeContent();
	}


	@Override
	public void show() {
		 // Resizing before super.show makes the first layout use the current orientation.
		 resizeContent();
		 super.show();
		 FastSpreadManager.getInstance().notifyOpen();
	}
}
