/*
 * Draws an update banner: a background image scaled to the screen's shorter side, with a centred
 * core-status icon on top. startShowing begins a three-second sweep. When the core is not
 * available, the sweep uncovers the available icon from left to right under a light bitmap that
 * fades in and out. At the end it calls the listener and, one second later through the handler,
 * starts hiding. Hiding slides a shine bitmap across an inset clip for 300 ms and then schedules
 * itself again. draw reads the shared state, time and progress fields and keeps invalidating
 * itself until the current phase ends.
 */
package com.tencent.mtt.browser.update.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.x5.install.X5CoreInstaller;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

public class UpdateAnimationView extends SkinLinearLayout {
	
	/**
	 * Phase values; draw picks its branch from state, and both start methods overwrite it.
	 */
	private static int STATE_IDLE = 0;
	private static int STATE_SHOWING = 1;
	private static int STATE_HIDING = 2;
	static int MSG_HIDE_ANIMATION = 0;
	
	// 光效渐显、渐隐部分在进度两端各占的比例
	private static float EDGE_RATIO = 0.15f;
	
	private Bitmap unavailableBitmap = null;
	private Bitmap availableBitmap = null;
	private Bitmap lightBitmap = null;
	private Bitmap shiningBitmap = null;
	private Paint paint = new Paint();
	private int state = STATE_IDLE;
	/**
	 * Fraction of the current phase that has elapsed, kept in 0..1; after a phase ends it keeps
	 * its last value.
	 */
	private float progress = 0.0f;
	
	/**
	 * Reused on every frame for the clip bounds.
	 */
	private RectF clipRect = new RectF();
	
	private AnimationListener listener = null;
	
	private AnimationHandler handler = new AnimationHandler();
	
	public interface AnimationListener
	{
		public void onAnimationEnd();
	}
	
	/**
	 * Cached in the constructor; both stay 0 if reading the bitmap size throws.
	 */
	private int unavailableWidth = 0;
	private int unavailableHeight = 0;
	
	/**
	 * Bounds of the centred icon, recomputed on every draw from the view size.
	 */
	private int left = 0;
	private int top = 0;
	private int right = 0;
	private int bottom = 0;
	
	private int	lightWidth = 0;
	private int lightHeight = 0;
	
	// X5内核是否可用
	private boolean x5Available = false;
	
	// 闪光裁剪区域的内边距
	private int insetX;
	private int insetTop;
	private int insetBottom;
	
	/**
	 * animating is true from a start call until draw sees that endTime has passed.
	 */
	private boolean animating = false;
	private long startTime = 0;
	private long endTime = 0;
	
	/**
	 * Sets the view height from the banner's aspect ratio at the screen's shorter side: with min
	 * side 720 and a 600x300 bitmap the height is 720*300/600 = 360; a null bitmap gives height 0.
	 */
	public UpdateAnimationView(Bitmap expandBitmap, View parent) {
		super(parent.getContext());
		
		/*
		 * 根据圖片大小來設置高度
		 */
		int minScreenWidth = Math.min(BrowserEngine.getInstance().getScreenWidth(), BrowserEngine.getInstance().getScreenHeight());
		int imageHeight = 0;
		
		if (expandBitmap != null)
			imageHeight = (int) ((float) minScreenWidth
				* expandBitmap.getHeight() / expandBitmap
						.getWidth());
		
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight));
		
		// 設置背景
		setBackgroundDrawable(new BitmapDrawable(expandBitmap));
		
		unavailableBitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.core_update_x5_unavailable);
		availableBitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.core_update_x5_available);
		lightBitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.core_update_x5_light);
		shiningBitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.core_update_shining);
		
		try
		{
			unavailableWidth = unavailableBitmap.getWidth();
			unavailableHeight = unavailableBitmap.getHeight();			
		}
		catch (Exception e)
		{
		}
		
		lightWidth = lightBitmap.getWidth();
		lightHeight = lightBitmap.getHeight();
		
		// Read once here, so a later change in availability does not alter the showing branch.
		x5Available = EngineConfig.getInstance().isX5Available();
		
		insetX = ResourceHelper.getDimensionPixelSize(R.dimen.a60);
		insetTop = ResourceHelper.getDimensionPixelSize(R.dimen.a61);
		insetBottom = ResourceHelper.getDimensionPixelSize(R.dimen.a62);
	}

	/**
	 * 启用动画
	 */
	public void startShowing()
	{
		// 改變狀態時重設時間
		state = STATE_SHOWING;
		ViewAlphaHelper.invalidateOnAnimation(this);
		animating = true;
		startTime = System.currentTimeMillis();
		// The sweep lasts 3000 ms from now.
		endTime = startTime + 3000;
	}
	
	/**
	 * 设置监听
	 */
	public void setListener(AnimationListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * 关闭动画
	 */
	void startHiding()
	{
		state = STATE_HIDING;
		ViewAlphaHelper.invalidateOnAnimation(this);
		animating = true;
		startTime = System.currentTimeMillis();
		// The shine phase lasts 300 ms; when it ends, draw queues another hide message, so the
		// shine repeats about every 1.3 s.
		endTime = startTime + 300;
	}
	
	@Override
	public void draw(Canvas canvas)
	{		
		// Drawn first so the icons sit over the background image.
		super.draw(canvas);
				
		// Centres the icon: view width 1080 with a 200-wide icon gives left 440 and right 640.
		left = (getWidth() - unavailableBitmap.getWidth()) / 2;
		top = (getHeight() - unavailableBitmap.getHeight()) / 2;
		right = (getWidth() + unavailableBitmap.getWidth()) / 2;
		bottom = (getHeight() + unavailableBitmap.getHeight()) / 2;

		paint.setAntiAlias(true);
		if (state == STATE_IDLE)
		{
			if (x5Available)
			{
				canvas.drawBitmap(availableBitmap, left, top, paint);
			}
			else
			{
				canvas.drawBitmap(unavailableBitmap, left, top, paint);
			}
		}
		else if (state == STATE_SHOWING)
		{
			if (animating)
			{
				// Once the end time has passed, stops this phase, queues hiding after 1000 ms and
				// tells the listener. This frame still draws with the last progress.
				if (endTime < System.currentTimeMillis())
				{
					animating = false;
					handler.sendEmptyMessageDelayed(MSG_HIDE_ANIMATION, 1000);
					if (listener != null)
					{
						listener.onAnimationEnd();
					}
				}
				else
				{
					// Elapsed share of the phase, e.g. 1500 ms into 3000 gives 0.5; clamped in
					// case the clock runs past endTime.
					progress = (float) (System.currentTimeMillis() - startTime) / (float) (endTime - startTime);
					if (progress > 1.0f)
					{
						progress = 1.0f;
					}
					// Requests the next frame; without it progress would not advance.
					ViewAlphaHelper.invalidateOnAnimation(this);
				}
				if (!x5Available)
				{						
					canvas.save();
					// Splits the icon at left + width * progress: the available icon shows left of
					// the split and the unavailable one right of it. For a 200-wide icon at 0.5
					// the split is at left + 100.
					clipRect.set(left, top, left + unavailableWidth * progress, bottom);
					canvas.clipRect(clipRect);						
					canvas.drawBitmap(availableBitmap, left, top, paint);						
					canvas.restore();
					
					canvas.save();
					clipRect.set(left + unavailableWidth * progress, top, right, bottom);
					canvas.clipRect(clipRect);						
					canvas.drawBitmap(unavailableBitmap, left, top, paint);						
					canvas.restore();
					// 光效在进度两端渐显、渐隐
					int alpha = 255;
					// Ramps the light's alpha over the first and last 15%: progress 0.075 gives
					// 127, progress 0.95 gives (0.05 / 0.15) * 255 = 85.
					if (progress < EDGE_RATIO) {
						//(0, EDGE_RATIO) -> (0, 255)
						alpha = (int) (progress / EDGE_RATIO * 255);
					}
					else if (progress > (1.0f - EDGE_RATIO)) {
						// (1.0f - EDGE_RATIO, 1.0f) -> (255, 0)
						alpha = (int) ((1.0f - progress) / EDGE_RATIO * 255);
					}
					paint.setAlpha(alpha);
					// Centres the light horizontally on the split line and vertically on the icon.
					canvas.drawBitmap(lightBitmap, left + unavailableWidth * progress - lightWidth/2, top - (lightHeight - unavailableHeight)/2, paint);
					// The paint is shared, so full alpha is restored for later bitmaps.
					paint.setAlpha(255);
				}
				else
				{
					// With the core already available the sweep is skipped and the available icon
					// is drawn for the whole phase.
					canvas.drawBitmap(availableBitmap, left, top, paint);	
				}
			}	
		}
		else if (state == STATE_HIDING) {
			if (animating) {
				if (endTime < System.currentTimeMillis()) {
					animating = false;
					handler.sendEmptyMessageDelayed(MSG_HIDE_ANIMATION, 1000);
				} else {
					progress = (float) (System.currentTimeMillis() - startTime) / (float) (endTime - startTime);
					if (progress > 1.0f) {
						progress = 1.0f;
					}
					ViewAlphaHelper.invalidateOnAnimation(this);
				}
				// The available icon is drawn under the shine only while the installer reports the
				// core as installed.
				if (X5CoreInstaller.getInstance(BrowserEngine.getInstance().getContext()).isInstalled())
					canvas.drawBitmap(availableBitmap, left, top, paint);
				canvas.save();
				// Restricts the shine to the icon shrunk by the inset dimensions.
				clipRect.set(left + insetX, top + insetTop, right - insetX, bottom - insetBottom);
				canvas.clipRect(clipRect);
				
				// The offset runs from 0 to shine width + icon width, so the shine moves from
				// fully left of the icon to past its right edge. With widths 100 and 200 at
				// progress 0.5 the offset is 150 and x4 is left + 50.
				float offset = (shiningBitmap.getWidth() + availableBitmap.getWidth()) * progress;
				// 对外围进行一定偏移
				float x4 = left - shiningBitmap.getWidth() + offset;
				canvas.drawBitmap(shiningBitmap, x4, top, paint);
				
				canvas.restore();	
			}
		}
	}
	
	/**
	 * Created without a looper, so it uses the looper of the thread that builds the view. The hide
	 * message restarts the shine phase.
	 */
	private class AnimationHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_HIDE_ANIMATION)
			{
				startHiding();
			}
		}		
	}
}
