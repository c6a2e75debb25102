/*
 * Flies content, either a given view or a one-line text, across the popup layer along a Bézier
 * curve while fading and shrinking it. Callers set the screen start and end points and the
 * content, call show() to add the content to the popup layer, then call startBezierAnim(). Its
 * three animators drive setTextViewLoc, setTextViewAplha and setTextViewScale by property name, so
 * those setter names must not change. The content is removed when the movement ends and again 2000
 * ms after show().
 */
package com.tencent.mtt.base.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.ObjectAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.PropertyAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.path.AnimatorPath;
import com.tencent.mtt.uifw2.base.ui.animation.path.PathEvaluator;
import com.tencent.mtt.uifw2.base.ui.animation.path.PathPoint;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class QBBezierAnimView {

	/**
	 * Duration in milliseconds, shared by the movement, fade and scale animators.
	 */
	public int mAnimTime = 800;

    private int animStartX = 0;
    private int animStartY = 0;
    private int animEndX = 0;
    private int animEndY = 0;
    private AnimListener animListener;
    private View contentView = null;
    
    public interface AnimListener
    {
        /**
         *动画开始的时候回调函数
         */
        public void onAnimStart();
        /**
         *动画结束的时候回调函数
         */
        public void onAnimEnd();
    }
    
    void removeContent(){
    	BrowserEngine.getInstance().getKeyEventHelper().removeView(contentView);
    }
    
    public AnimListener getQBBezierAnimListener(){
    	return animListener;
    }
    
    /**
     * Takes screen coordinates. startBezierAnim converts them in place to coordinates relative to
     * the content's parent.
     */
    public void setAnimPoint(int mSAX, int mSAY, int mEAX, int mEAY)
    {
        animStartX = mSAX;
        animStartY = mSAY;
        animEndX = mEAX;
        animEndY = mEAY;
    }
    
    public void setContent(View v)
    {
    	contentView = v;
    }
    
    public void setContentText(Context context,String text){
    	
    	setContentText(context, text, ResourceHelper.getDimensionPixelSize(R.dimen.dp));
    }
	
    public void setContentText(Context context,String text,int fontSize){
    	
    	if( !StringUtils.isEmpty(text) ){
	    	
	        // Newlines are stripped so the text shows on one line. Empty or null text keeps the
	        // previous content.
	        String strNewText1 = text.replaceAll("\\n", "");
	        contentView = new ThemeTextView(context);
	        ((ThemeTextView)contentView).setText(strNewText1);
	        ((ThemeTextView)contentView).setTextSize(fontSize);
	        ((ThemeTextView)contentView).setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
    	}
    }
    
    public void setQBBezierAnimListener(AnimListener al)
    {
    	animListener = al;
    }

    /**
     * Driven from the start alpha to the end alpha, with values from 255 down to 50 depending on
     * night mode.
     */
    public void setTextViewAplha(int aplha)
    {
    	if(contentView != null)
		{
    		ViewAlphaHelper.setAlpha(contentView,aplha);
		}
    }
    
    public void setTextViewLoc(PathPoint pointF)
    {
    	// Skipped until the content has been laid out, because centring on the path point needs
    	// its size. For example, a 40x20 view at point (200, 100) is translated to (180, 90).
    	if(contentView != null && contentView.getWidth() >= 1 && contentView.getHeight() >= 1)
		{
            ViewAlphaHelper.setTranslationX(contentView ,pointF.x - contentView.getWidth() / 2);
            ViewAlphaHelper.setTranslationY(contentView ,pointF.y - contentView.getHeight() / 2);
		}
    }
    /**
     * The path point's x and y are used directly as the horizontal and vertical scale factors.
     */
    public void setTextViewScale(PathPoint pointF)
    {
    	if(contentView != null)
		{
            ViewAlphaHelper.setScaleX(contentView ,pointF.x);
            ViewAlphaHelper.setScaleY(contentView ,pointF.y);
		}
    }
    
    public void show(){
    	if(contentView != null){
    		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    		lp.gravity = Gravity.LEFT | Gravity.TOP;
    		BrowserEngine.getInstance().getKeyEventHelper().addToPopup(contentView,lp);
    		// This removal is scheduled whether or not an animation is started later.
    		new Handler( Looper.getMainLooper() ).postDelayed(new Runnable() {
				@Override
				public void run() {
					QBBezierAnimView.this.removeContent();
				}
			}, 2000);	
    	}
    }
    
    public void startBezierAnim()
    {
    	if(contentView != null)
		{
    		int[] location = new int[2];
            // Translations are relative to the parent, so the screen points are shifted by the
            // parent's screen position. For example, a parent at (0, 50) turns a start of (100,
            // 400) into (100, 350). Each call subtracts again, so the points must be set anew
            // before every run.
            if(contentView.getParent() instanceof View) {            	
            	((View)contentView.getParent()).getLocationOnScreen(location);
            }
            animStartX -= location[0];
            animStartY -= location[1];
            
            animEndX -= location[0];
            animEndY -= location[1];
            
    		AnimatorPath bezierTrackKeyframes = new AnimatorPath();            
            bezierTrackKeyframes.moveTo(animStartX,animStartY);
            // Both control points sit at the horizontal midpoint at the start's height, so the
            // path leaves flat and then bends toward the end. For example, start (0, 0) and end
            // (100, 200) give control points (50, 0).
            bezierTrackKeyframes.curveTo(animStartX +(animEndX - animStartX)/2 , animStartY ,
                                   animStartX +(animEndX - animStartX)/2 , animStartY ,
                                   animEndX,animEndY);
            ObjectAnimator pa = ObjectAnimator.ofObject(this,"textViewLoc",new PathEvaluator(),bezierTrackKeyframes.getPoints().toArray());
            pa.setDuration(mAnimTime);
            pa.addListener(new PropertyAnimator.AnimatorListener() {
				@Override
				public void onAnimationStart(PropertyAnimator animator) {
					if(animListener != null)
					    animListener.onAnimStart();
				}

				@Override
				public void onAnimationCancel(PropertyAnimator animator) {
				}

				@Override
				public void onAnimationEnd(PropertyAnimator animator) {
					// The content is removed from the popup layer before the listener hears the
					// end.
					QBBezierAnimView.this.removeContent();
					if(animListener != null)
					    animListener.onAnimEnd();
				}

				@Override
				public void onAnimationRepeat(PropertyAnimator animator) {
				}
			});
            
            
            int startAlpha = 255;
            int endAlpha = 150;
            
            // Night mode uses lower alpha values, fading from 150 to 50 instead of from 255 to
            // 150.
            if(BrowserEngine.getInstance().getLoader().isNightMode()){            
            	startAlpha = 150;
            	endAlpha = 50;
            }
            
    		ObjectAnimator pa2 = ObjectAnimator.ofInt(this,"textViewAplha",new int[]{startAlpha,endAlpha});
            pa2.setDuration(mAnimTime);
    		AnimatorPath scaleTrackKeyframes = new AnimatorPath();
            // The scale path starts at 1, bulges toward 1.2 and ends at 0.3, so the content grows
            // slightly and then shrinks.
            scaleTrackKeyframes.moveTo(1.f,1.f);
            scaleTrackKeyframes.curveTo(1.2f,1.2f,1.2f,1.2f,0.3f,0.3f);
            ObjectAnimator pa3 = ObjectAnimator.ofObject(this,"textViewScale",new PathEvaluator(),scaleTrackKeyframes.getPoints().toArray());
            pa3.setDuration(mAnimTime);
            
            pa.start();
            pa2.start();
            pa3.start();
		}
    }

}
