/*
 * Loads and shows the image splash and, for splashes from the network, its clickable buttons. The
 * bitmap comes from SplashManager's downloaded data when launchType is 2, from the page
 * controller's snapshot when it is 4, and otherwise from a bundled drawable. A SplashManager
 * filter fits it to the window and supplies the scale and offsets used to place buttons. Buttons
 * stay invisible until showButton fades them in; a click opens the button's URL and calls
 * removeSplash. recycle frees the splash bitmap and the snapshot, and the view consumes every
 * touch.
 */
package com.tencent.mtt.browser.splash;

import MTT.SplashButton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.utils.BitmapDecoder;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.ArrayList;

public class SplashImageView extends FrameLayout
{
	private static final String TAG="SplashImageView";
	private SplashManager mSplashManager;
	private ImageView mSplashImageView;
	private SplashManager.SplashFilterData mSplashFilterData;
	private boolean mHasNewConfig = false;
	private Bitmap mSplashBitmap = null;
	SplashControl mSplashControl;
	private Context mContext;
	private ArrayList<SplashButtonView> mButtonList;
	/**
	 * Default display size in pixels, read once; the filters and button placement work in these
	 * units.
	 */
	private int mWindowWidth;
	private int mWindowHeight;
	SplashManager.OnSplashDrawLisener mOnSplashDrawLisener;

	public SplashImageView(Context context,SplashControl sc)
	{
		super(context);
		this.setBackgroundColor( Color.WHITE );
		mContext = context;
		mSplashControl = sc;
		// The window size and manager must be set before configSplash runs at the end of the
		// constructor, since loading depends on both.
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		mWindowWidth = wm.getDefaultDisplay().getWidth();
		mWindowHeight = wm.getDefaultDisplay().getHeight();
		
		mSplashManager = BrowserEngine.getInstance().getSplashManager();
		
		// 判断是否需要清空splash历史
        if(BrowserEngine.getInstance().getPageController().getState().needClearSplash)
        {
			mSplashManager.clearSplash(mContext);
        }

		//装载启动界面
		configSplash();
	}

	private void configSplash( )
	{
		// After a failed load the image view, bitmap, filter data and button list are dropped, so
		// isPreparedOk and isInteractiveSplash both return false.
		if( !loadSplashResource() )
		{
			if( mSplashImageView != null )
			{
				this.removeView( mSplashImageView );
			}
			if( mSplashBitmap != null )
			{
				mSplashBitmap.recycle();
			}
			mSplashFilterData = null;
			mSplashBitmap = null;
			mButtonList = null;
		}
	}
	
	private SplashButtonView createButton(Context ctx, Bitmap bmp , int x, int y, String url)
	{
		int imgx;
		int imgy;
		
		// A percentage maps into the window minus the filter offset on each side, and then the
		// bitmap is centred on that point; width 1080, offsetx 40, x 50 and bitmap width 200 give
		// 1000*50/100+40-100 = 440.
		imgx = (mWindowWidth - mSplashFilterData.offsetx * 2) * x / 100 + mSplashFilterData.offsetx - bmp.getWidth()/2;
		imgy = (mWindowHeight - mSplashFilterData.offsety * 2) * y / 100 + mSplashFilterData.offsety - bmp.getHeight()/2;

		int offIx = 0;
		int offIy = 0;
		if (imgx < 0)
			offIx = -imgx;
			
		if (imgy < 0)
			offIy = -imgy;
			
		// A left overflow shifts the button right, then a right overflow shifts it left, so the
		// right edge wins if both occur; imgx 940 with width 200 in 1080 gives offIx -60 and imgx
		// 880.
		if ((imgx + bmp.getWidth() + offIx) > (mWindowWidth))
			offIx = offIx - ((imgx + bmp.getWidth() + offIx) - (mWindowWidth));
			
		if ((imgy + bmp.getHeight() + offIy) > (mWindowHeight))
			offIy = offIy - ((imgy + bmp.getHeight() + offIy) - (mWindowHeight));
					
		imgx = imgx + offIx;
		imgy = imgy + offIy;

        SplashButtonView img = new SplashButtonView(ctx);
        img.setImageBitmap( bmp );
        img.setTag( url );
        img.setPadding( 10, 10, 10, 10 );
        LayoutParams lp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        // The margins subtract the 10 px padding so the bitmap itself, not the padded view, starts
        // at imgx, imgy.
        lp.setMargins( imgx-10, imgy-10, 0, 0 );
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        addView( img, lp );

        img.setClickable( true );
		img.setOnClickListener( new OnClickListener()
		{
			public void onClick( View v )
			{
				String url = (String)v.getTag();
				if( !TextUtils.isEmpty( url ) )
				{
					BrowserEngine.getInstance().openUrl( url, (byte) 0, 1 );
				}
				// Removal follows every click, whether or not a URL was opened.
				mSplashControl.removeSplash();
			}});
		return img;
	}

	//装载启动图及按钮资源
	private boolean loadSplashResource( )
	{
		byte[] splashData = null;
		boolean result = false;
		boolean locSucc = false;
	
		//优先判断网络拉取数据是否已经生效
		if(mSplashControl.mBootData.launchType == 2)
		{
			splashData = mSplashManager.getSplashPicData();	
			// Data of one byte or less counts as absent.
			if( splashData != null && splashData.length > 1 )
			{
				Bitmap bmp = null;
			    BrowserEngine.getInstance().getLoader();
			    if(BitmapUtils.isWebP(splashData))
			    {
			    	bmp = BitmapDecoder.decode(splashData, splashData.length, Bitmap.Config.ARGB_8888, 1f);
			    }
			    else
			    {
			    	bmp = BitmapFactory.decodeByteArray(splashData, 0, splashData.length);
			    }

			    mSplashBitmap = bmp;
				mSplashFilterData = SplashManager.operationSplashFilter(
						mWindowWidth, mWindowHeight, mSplashBitmap);
				locSucc = true;
				mHasNewConfig = true;
			}
		}
		
		//判断是否使用保留的图片
 		if(!locSucc && mSplashControl.mBootData.launchType == 4)
 		{
 			Bitmap bmp = BrowserEngine.getInstance().getPageController().getState().snapshot;
			if(bmp != null)
			{
				mSplashBitmap = bmp;
				
				//不进行图片过滤直接储存
				mSplashFilterData = new SplashManager.SplashFilterData();
				mSplashFilterData.bitmap = mSplashBitmap;
				
				//不设置、按钮或者点击事件，只进行展示
				locSucc = true;
			}
 		}

		//没有网络下发和配置文件，使用internal的logo图
		if( !locSucc )
		{
			BrowserEngine.getInstance().getLoader();
			if(mSplashBitmap == null) {
				mSplashBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.splash_bkg_lite );
			}
			mSplashFilterData = SplashManager.logoSplashFilter(
					mWindowWidth, mWindowHeight, mSplashBitmap );
		}
		
		if( mSplashFilterData != null )
		{
			// When the filter returns a different bitmap, the source is recycled and replaced; for
			// a snapshot both are the same object, so nothing is recycled.
			if (mSplashBitmap != mSplashFilterData.bitmap) 
			{
				if (mSplashBitmap != null) 
				{
					mSplashBitmap.recycle();
				}
				mSplashBitmap = mSplashFilterData.bitmap;
			}
			
			mSplashImageView = new ImageView( mContext){
				@Override
				public void draw(Canvas canvas) {  
					// The outer field is read at draw time, so a listener set after construction
					// is still called; clearing it limits the callback to the first draw.
					if ( mOnSplashDrawLisener != null ) {
						mOnSplashDrawLisener.onSplashDraw();
						mOnSplashDrawLisener = null;
					}
					super.draw(canvas);  
				}
				
			};
			mSplashImageView.setScaleType(ImageView.ScaleType.CENTER);
			mSplashImageView.setImageBitmap( mSplashBitmap );
			addView( mSplashImageView, new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
			result = true;
			
			if ( mHasNewConfig )
			{
				//设置热点区域
				ArrayList<SplashButton> SplashButtonList = mSplashManager.mSplashButtonList;
				if( SplashButtonList != null && SplashButtonList.size() > 0 )
				{
					mButtonList = new ArrayList<SplashButtonView>();
					for(SplashButton button : SplashButtonList)
					{
						if( button != null )
						{
							// Entries with no picture URL are skipped.
							if( TextUtils.isEmpty( button.picUrl ) )
								continue;
							
							byte[] buttonData = mSplashManager.getButtonPicData( button.picUrl );
							// A missing or undecodable button picture fails the whole load, which
							// sends configSplash into its cleanup and also skips the removal timer
							// below.
							if( buttonData == null )
								return false;
							
							Bitmap bmp = null;  
							if(BitmapUtils.isWebP(buttonData))
							{
							    bmp = BitmapDecoder.decode(buttonData, buttonData.length, Bitmap.Config.ARGB_8888, 1f);
							}
							else
							{
							    bmp = BitmapFactory.decodeByteArray(buttonData, 0, buttonData.length);
							}
							
							if( bmp == null )
								return false;
							
							float scale = mSplashFilterData.scale;
							// Buttons take the splash's filter scale: 0.5 turns 120x60 into 60x30,
							// and the int cast truncates.
							if(scale != 1.0f)
							{
								bmp = BitmapUtils.createScaleBitmap( bmp, 
										(int)(bmp.getWidth() * scale), (int)(bmp.getHeight() * scale), 0 );
							}
	
							SplashButtonView view = createButton( mContext, bmp,
									 button.x, button.y, button.url);
							// Hidden until showButton.
							view.setVisibility( View.INVISIBLE );
							mButtonList.add( view );
						}
					}
				}
				
				//如果读取了新闪屏文件设置定时
				byte showTime = BrowserEngine.getInstance().getSplashManager().getSplashShowTime();
				// This timer calls removeSplash after showTime seconds by itself, apart from the
				// minimum-time check in SplashControl.
				if(showTime > 0)
				{
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run() {
							mSplashControl.removeSplash();
						}
					}, showTime * 1000);
				}
			}
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	public void recycle()
	{
	    if(mSplashImageView != null) {
	        this.removeView( mSplashImageView );
	    }
	    
	    if(mSplashBitmap != null) {
			mSplashBitmap.recycle();
			mSplashBitmap = null;
	    }

	    Bitmap bmp = BrowserEngine.getInstance().getPageController().getState().snapshot;
	    // The snapshot may be the bitmap just recycled as mSplashBitmap, so isRecycled prevents
	    // recycling it twice; the shared reference is cleared afterwards.
	    if(bmp != null && !bmp.isRecycled())
	    {
	    	bmp.recycle();
	    }
	    BrowserEngine.getInstance().getPageController().getState().snapshot = null;
	 }

	public boolean isInteractiveSplash()
	{
		// True only after a network splash created buttons.
		return mButtonList != null && mButtonList.size() > 0;
	}
	
	public boolean isPreparedOk()
	{
	    return mSplashBitmap != null;
	}
	
	public void showButton()
	{
		if( mButtonList != null && mButtonList.size() > 0)
		{
			for( SplashButtonView bl : mButtonList )
			{
				if( bl != null )
				{
					bl.setVisibility( View.VISIBLE );
		    	    // Each button fades in from transparent over 300 ms.
		    	    AnimationSet aniSet = new AnimationSet(false);
		    	    AlphaAnimation aphAni = new AlphaAnimation( 0.0f, 1.0f );
		    	    aniSet.addAnimation( aphAni );
		    	    aniSet.setDuration( 300 );
		    	    bl.startAnimation( aniSet );	    	    
				}
			}
		}
	}

	public static class SplashButtonView extends ImageView
	{
		private boolean mPressed = false;
		private Drawable mDrawable;
		/**
		 * The press shift is two density-independent pixels converted to pixels.
		 */
		private int mPressOffset = (int)( 2 * BrowserEngine.getInstance().getScreenDensity() );
		
		public SplashButtonView(Context context) {
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The drawable is drawn at its own bounds, moved by the padding plus the press shift;
			// restoreToCount undoes the translation for later drawing.
			mDrawable = getDrawable();
			if ( mDrawable != null )
			{
				int paddingTop = getPaddingTop();
				int paddingLeft = getPaddingLeft();
				if( mPressed )
				{
					paddingLeft += mPressOffset;
					paddingTop += mPressOffset;
				}
				if (paddingTop == 0 && paddingLeft == 0)
					mDrawable.draw(canvas);
				else
				{
					int count = canvas.getSaveCount();
					canvas.save();
					canvas.translate(paddingLeft, paddingTop);
					mDrawable.draw(canvas);
					canvas.restoreToCount(count);
				}
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only the press state is tracked here; the event still reaches ImageView, so clicks
			// work.
			if( event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL )
			{
				mPressed = false;
				invalidate();
			}
			else if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				mPressed = true;
				invalidate();
			}
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps touches that reach the splash from passing back to its parent.
		return true;
	}

	public void setOnSplashDrawLisener(SplashManager.OnSplashDrawLisener l) {
		mOnSplashDrawLisener = l;
	}
}
