/*
 * A plain view whose background, pressed and disabled looks, and night-mode mask are handled by a
 * ViewBackgroundHelper created in the constructor. State setters pass the new state to the helper
 * before calling the View version. Drawing runs drawUnder, then View drawing, then drawOver, and
 * draw errors are dropped. switchSkin reloads the helper's resources for the current theme.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;

/**
 * 
 * 最简单的可以接受资源名称的 View 其它继承此的View，一般需要自己的画。
 * 
 */
public class SkinnableView extends View implements SkinManager
{

	public SkinnableView ( Context context )
	{
		super ( context );
		ViewAlphaHelper.attach ( this );
		resourceManager = new ViewBackgroundHelper ( this );
	}

	private ViewBackgroundHelper resourceManager;
	private Runnable pressResetTask = new Runnable ( )
	{

		public void run ( )
		{
			updatePressState ( );
		}
	};

	/**
	 * Passing Integer.MAX_VALUE to setColorFilter2 removes the mask; applyNightMode uses it in day
	 * mode.
	 */
	private void resetAlpha ( )
	{
		resourceManager.setColorFilter2 ( Integer.MAX_VALUE );
	}

	private void enableMask ( int alpha )
	{
		resourceManager.setColorFilter2 ( alpha );
	}

	/**
	 * Acts only after setUseMaskForNightMode turned the mask on. It reads the global day-mode flag
	 * at call time, which is why switchSkin calls it again.
	 */
	private void applyNightMode ( )
	{
		if ( resourceManager.skipDraw )
		{
			if ( false == QBUIAppEngine.sIsDayMode )
			{
				enableMask ( 0x80000000 );
			}
			else
			{
				resetAlpha ( );
			}
		}
	}

	/**
	 * Re-applies the current pressed state so the overridden setPressed passes it to the helper.
	 * Does nothing when the helper's animationEnabled is false.
	 */
	private void updatePressState ( )
	{
		if ( false == resourceManager.animationEnabled )
		{
			return;
		}

		if ( this.isPressed ( ) )
		{
			this.setPressed ( true );
		}
		else
		{
			this.setPressed ( false );
		}
	}

	/**
	 * setWillNotDraw(false) is needed because View otherwise skips onDraw for a view without a
	 * background.
	 */
	public void setOnDrawListener ( NightMask maskDrawListener )
	{
		resourceManager.decorator = maskDrawListener;
		setWillNotDraw ( false );
	}

	public void setResourceKeys ( String nm, String dis )
	{
		setResourceKeysFull ( nm, dis, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255 );
	}

	public void setResourceKeysWithTint ( String nm, String pr, String se, String di )
	{
		setResourceKeysFull ( nm, pr, se, di, ViewBackgroundHelper.NONE, 255 );
	}

	public void setResourceKeysFull ( String nm, String pr, String se, String di, String bm, int bf )
	{
		resourceManager.setPressedBackground ( nm, pr, se, di, bm,
				bf );
	}

	/**
	 * IllegalArgumentException and other RuntimeExceptions raised while drawing are dropped. The
	 * frame is left partly drawn instead of the exception propagating; draw and onDraw do the
	 * same.
	 */
	@Override
	protected void dispatchDraw ( Canvas canvas )
	{
		try
		{
			super.dispatchDraw ( canvas );
		}
		catch ( IllegalArgumentException e )
		{
		}
		catch ( RuntimeException e )
		{
		}
	}

	@Override
	public void draw ( Canvas canvas )
	{
		try
		{
			resourceManager.drawUnder ( canvas );

			super.draw ( canvas );

			resourceManager.drawOver ( canvas );
		}
		catch ( IllegalArgumentException e )
		{
		}
		catch ( RuntimeException e )
		{
		}
	}

	@Override
	public ViewBackgroundHelper getQBViewResourceManager ( )
	{
		return resourceManager;
	}

	@Override
	protected void onDraw ( Canvas canvas )
	{
		try
		{
			super.onDraw ( canvas );

			resourceManager.draw ( canvas );
		}
		catch ( IllegalArgumentException e )
		{
		}
		catch ( RuntimeException e )
		{
		}
	}

	/**
	 * Before JELLY_BEAN, ACTION_DOWN schedules a pressed-state re-check after the tap timeout, and
	 * every other action re-checks at once. This lets the helper's pressed look follow the view's
	 * real pressed state.
	 */
	@Override
	public boolean onTouchEvent ( MotionEvent event )
	{
		boolean r = super.onTouchEvent ( event );

		if ( DeviceInfo.getSdkVersion ( ) < Build.VERSION_CODES.JELLY_BEAN )
		{
			if ( event.getAction ( ) == MotionEvent.ACTION_DOWN )
			{
				postDelayed ( pressResetTask, ViewConfiguration.getTapTimeout ( ) );
			}
			else
			{
				updatePressState ( );
			}
		}

		return r;
	}

	@Override
	public void setAnimation ( Animation animation )
	{
		if ( false == resourceManager.deferAnimation ( animation ) )
		{
			super.setAnimation ( animation );
		}
	}

	@Override
	public void setEnabled ( boolean enabled )
	{
		resourceManager.updateDisabled ( enabled );
		super.setEnabled ( enabled );
	}

	@Override
	public void setPressed ( boolean pressed )
	{
		resourceManager.updatePressed ( pressed );
		super.setPressed ( pressed );
	}

	/**
	 * Selection shares the pressed look through updatePressed.
	 */
	@Override
	public void setSelected ( boolean selected )
	{
		resourceManager.updatePressed ( selected );
		super.setSelected ( selected );
	}

	@Override
	public void setUseMaskForNightMode ( boolean use )
	{
		resourceManager.skipDraw = use;
		applyNightMode ( );
	}

	@Override
	public void setVisibility ( int visibility )
	{
		resourceManager.onVisibilityChanged ( visibility );
		super.setVisibility ( visibility );
	}

	/**
	 * The helper reloads its resources before reset is called. The night mask is re-evaluated last
	 * so it matches the current day or night mode.
	 */
	@Override
	public void switchSkin ( )
	{
		// 首先重置背景图片
		resourceManager.refresh ( );

		if ( resourceManager.hasBackground ( ) )
		{
			resourceManager.refresh ( );
		}

		// 然后重置自己
		resourceManager.reset ( );

		applyNightMode ( );
	}

}
