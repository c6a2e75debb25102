/*
 * Picks which splash to show when it is built and manages it on the overlay layer until it is
 * released. With mBootData.isHomeTab set it builds a beginner guide view and marks home as
 * pending; otherwise it builds a SplashImageView. attachSplashView shows the chosen view, and
 * checkTimeToRemove holds it back until the minimum time has passed. releaseView, which fades an
 * image splash first, ends in doReleaseView. At most one of the two view fields is non-null.
 */
package com.tencent.mtt.browser.splash;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;

import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.FeatureFlags;
import com.tencent.mtt.browser.FlagSettings;
import com.tencent.mtt.browser.launch.LaunchController;
import com.tencent.mtt.browser.toolbar2.OverlayManager;

public class SplashControl
{
	//显示时长
	private long iTimeUp = 1;
	private long mStartTime = 0;
	//是否正在显示
    public boolean mIsSplashShowing = false;
    //是否已经撤离
    private boolean mIsSplashEnd = false;
    //初始化是否完毕通知回调
	private SplashManager.OnSplashDrawLisener mOnSplashDrawLisener;
    //普通启动闪屏
    private SplashImageView mSplashImageView;
    //带引导的闪屏
    private IBeginnerView mBeginerView;
    //数据存放
    protected LaunchController.LaunchState mBootData;
    
	public SplashControl( Context ctx, SplashManager.OnSplashDrawLisener l, LaunchController.LaunchState bootData )
	{
        mOnSplashDrawLisener = l;
		mStartTime = System.currentTimeMillis();
        // Must be assigned before SplashImageView is built below, because its loading reads
        // mBootData.launchType through this object.
        mBootData = bootData;
        
        //判断启动类型
        if (mBootData.isHomeTab)
        {
        	BrowserEngine.getInstance().initLoader();
        	if (FeatureFlags.isFeatureActive() || DeviceUtils2.isLegacyDevice() || DeviceUtils2.getSdkVersion() < 11)
        	{
        		mBeginerView = new BeginnerViewBeta(ctx, this);
        		mBootData.isPendingHome = true;
        	}
        	else
        	{
        		// Both branches leave home pending; only the guide class differs, and this one is
        		// built on the engine's context instead of ctx.
        		mBeginerView = new BeginnerViewContainer(BrowserEngine.getInstance().getContext(), this);
        		mBootData.isPendingHome = true;
        	}
        	
        	mBeginerView.setOnSplashDrawLisener(mOnSplashDrawLisener);
        	
        	FlagSettings.addFlag(33554432);
        }
        else
        {
            mSplashImageView = new SplashImageView(ctx, this);
            mSplashImageView.setOnSplashDrawLisener(mOnSplashDrawLisener);
    		
            // An image splash leaves home pending only when it created at least one button.
            mBootData.isPendingHome = mSplashImageView.isInteractiveSplash();
        }

    	// Show time is held in seconds, so 3 becomes 3000 ms here.
    	iTimeUp = BrowserEngine.getInstance().getSplashManager().getSplashShowTime() * 1000;
	}

	/**
	 * 设置自己View到窗口界面上,遮挡主界面
	 */
	public void attachSplashView()
	{
	    OverlayManager elayer = BrowserEngine.getInstance().getKeyEventHelper();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT );
        
        // The guide view wins; an image splash is attached only if it holds a bitmap, yet the
        // showing flag is set either way.
        if ( mBeginerView != null )
        {
    		elayer.showPendingView( (View)mBeginerView, params);
        }
	    else if(mSplashImageView != null && mSplashImageView.isPreparedOk())
	    {
	    	elayer.showPendingView( mSplashImageView, params );
	    }
		mIsSplashShowing = true;
	}

	/**
	 * 将层的Z轴刷新到顶层,避免主界面的劫持
	 */
	public void bringSelfToFront()
	{
        OverlayManager elayer = BrowserEngine.getInstance().getKeyEventHelper();
        elayer.refreshZOrder();
	}
	
	/**
	 * 检查最小显示时间
	 * 如果还没到时间，就设定时间并退出
	 */
	public boolean checkTimeToRemove( Handler handler )
	{
		boolean canRemove = true;
		// With removeImmediately set, removal is allowed at once.
		if ( mBootData.removeImmediately == false )
		{
			long currentTime = System.currentTimeMillis();
			long dt = currentTime - mStartTime;
	        
	        // Example: with iTimeUp 3000 and 1200 ms elapsed, dt becomes 1800, so message 100001
	        // is posted 1800 ms later and false is returned; after 3000 ms or more, dt is 0 and
	        // true is returned.
	        if ( dt < iTimeUp )
	            dt = iTimeUp - dt;
	        else
	            dt = 0;

	        if ( dt != 0 ){
	        	handler.sendEmptyMessageDelayed( 100001, dt );
	        	canRemove = false;
	        }
		}
        return canRemove;
	}

	/**
	 * 释放启动实体
	 */
	void doReleaseView()
	{
	    OverlayManager elayer = BrowserEngine.getInstance().getKeyEventHelper();        
        // The view leaves the overlay first; then the existing splash is recycled and dropped, so
        // isPreparedOk and showButton see nothing afterwards.
        elayer.removePendingView();
		if ( mSplashImageView != null )
		{
			mSplashImageView.recycle();
			mSplashImageView = null;
		}
		else if ( mBeginerView != null )
		{
			mBeginerView.recyle();
			mBeginerView = null;
		}
		mIsSplashShowing = false;
	}
	
	public boolean isPreparedOk()
	{
	    // A guide view counts as ready as soon as it exists, an image splash only once it has a
	    // bitmap.
	    if(mSplashImageView != null)
	    {
	    	return mSplashImageView.isPreparedOk();
	    }
	    else
	    	return mBeginerView != null ? true : false;
	}
	
	/**
	 * 释放启动界面的原型
	 */
	public void releaseView( ViewGroup root )
	{
		// A null root skips release entirely and leaves the splash attached.
		if ( root != null )
		{
		    //不简单删除，添加一层缓冲，避免突兀删除
			View targetView = null;
		    if ( mSplashImageView != null )
		    {
		        targetView = mSplashImageView;
		    }
		    else if ( mBeginerView != null )
		    {
		    	View beginnerView = (View)mBeginerView;
		    	// The guide view is released at once, without a fade.
		    	doReleaseView();
		    	return;
		    }
		    
		    if ( targetView != null )
		    {
		        final View fadeView = targetView;

		    	// 大背景/logo图再进行透明度动画隐藏
		    	AnimationSet aniSet = new AnimationSet(false);
				AlphaAnimation aphAni = new AlphaAnimation( 1.0f, 0.0f );
				aniSet.addAnimation(aphAni);
				aniSet.setDuration( 300 );
				aniSet.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {	}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation)
					{
					    //隐藏启动画面
					    fadeView.setVisibility( View.GONE );
					    final Handler handler = new Handler();
					    // Posting runs the release after this animation callback returns; the
					    // Handler uses the looper of the thread running the callback.
					    handler.post( new Runnable() {
					        @Override
                            public void run() {
					            doReleaseView();
                            }
					    } );
					}
				});
				targetView.startAnimation( aniSet );
		    }
		}
		
	}

	/**
	 * 移除启动界面
	 */
	public void removeSplash()
	{
		// The flag sends message 100002 at most once per instance, however many buttons, timers or
		// callers ask.
		if ( !mIsSplashEnd )
		{
		    // 隐藏启动层画面
		    BrowserEngine.getInstance().getPageController().getHandler().sendEmptyMessage( 100002 );
		    mIsSplashEnd = true;
		}
	}

    public void showButton()
    {    	
        if ( mBeginerView != null ) {
            mBeginerView.showEnterBtn();
        }
        
        if(mSplashImageView != null)
        {
        	mSplashImageView.showButton();
        }
        
        return;
    }

}
