/*
 * Base view group with the same ViewBackgroundHelper wiring as the single-view form, plus dual
 * background keys, a transition call, and a skin switch that reaches its children. State setters
 * update the helper first. Drawing is wrapped between the helper's drawUnder and drawOver, with
 * errors dropped. switchSkin visits each direct child that implements SkinManager; subclasses
 * supply the layout.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;

public abstract class SkinnableViewGroup extends ViewGroup implements
		SkinManager
{
	/**
	 * Protected so subclasses can reach the helper directly.
	 */
	protected ViewBackgroundHelper resourceManager;

	public SkinnableViewGroup ( Context context )
	{
		super ( context );
		ViewAlphaHelper.attach ( this );
		resourceManager = new ViewBackgroundHelper ( this );
	}

	private void disableMask ( )
	{
		resourceManager.setColorFilter2 ( Integer.MAX_VALUE );
	}

	private void enableMask ( int alpha )
	{
		resourceManager.setColorFilter2 ( alpha );
	}

	private Runnable pressResetTask = new Runnable ( )
	{
		public void run ( )
		{
			checkPress ( );
		}
	};

	/**
	 * Applies the 0x80000000 mask in night mode and removes it with Integer.MAX_VALUE in day mode.
	 * It does so only when setUseMaskForNightMode has turned the mask on.
	 */
	private void refreshNightModeMask ( )
	{
		if ( resourceManager.skipDraw )
		{
			if ( !QBUIAppEngine.sIsDayMode )
			{
				enableMask ( 0x80000000 );
			}
			else
			{
				disableMask ( );
			}
		}
	}

	/**
	 * Calls setPressed again with the current state so the helper receives it. Skipped when
	 * animationEnabled is off.
	 */
	private void checkPress ( )
	{
		if ( !resourceManager.animationEnabled )
		{
			return;
		}

		if ( isPressed ( ) )
		{
			setPressed ( true );
		}
		else
		{
			setPressed ( false );
		}
	}

	/**
	 * Passes the duration and mode straight to the helper's startFlash.
	 */
	public void setTransitionParams ( long dt, int mode )
	{
		resourceManager.startFlash ( dt, mode );
	}

	public void setOnDrawListener ( NightMask l )
	{
		resourceManager.decorator = l;
		setWillNotDraw ( false );
	}

	public void setResourceKeys ( String nm, String dis )
	{
		setResourceKeysFull ( nm, dis, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255 );
	}

	public void setResourceKeysWithTint ( String nm, String pr, String se,
			String di )
	{
		setResourceKeysFull ( nm, pr, se, di, ViewBackgroundHelper.NONE, 255 );
	}

	public void setResourceKeysFull ( String nm, String pr, String se,
			String di, String bm, int bf )
	{
		resourceManager.setPressedBackground ( nm, pr, se, di, bm, bf );
	}

	/**
	 * Hands the top and bottom resource names to the helper's setBottomBackground.
	 */
	public void setDualResourceKeys ( String top, String bot )
	{
		resourceManager.setBottomBackground ( top, bot );
	}

	/**
	 * Drawing errors are caught and dropped here and in draw and onDraw, leaving the frame partly
	 * drawn instead of propagating.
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

	/**
	 * Unlike the single-view form, onDraw does not call the helper's draw; the helper draws only
	 * through drawUnder and drawOver.
	 */
	@Override
	protected void onDraw ( Canvas canvas )
	{
		try
		{
			super.onDraw ( canvas );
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
	 * other actions re-check at once.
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
				checkPress ( );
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
	 * Selection reuses the pressed look through updatePressed.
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
		refreshNightModeMask ( );
	}

	@Override
	public void setVisibility ( int visibility )
	{
		resourceManager.onVisibilityChanged ( visibility );
		super.setVisibility ( visibility );
	}

	/**
	 * The group's own background is refreshed only when it has one. Children are switched one
	 * level deep here, and a child SkinnableViewGroup repeats this for its own children. The
	 * helper reset and the night-mask update run last.
	 */
	@Override
	public void switchSkin ( )
	{
		if ( resourceManager.hasBackground ( ) )
		{
			resourceManager.refresh ( );
		}

		int len = getChildCount ( );
		if ( len > 0 )
		{
			for ( int i = 0; i < len; i++ )
			{
				View v = getChildAt ( i );
				if ( v instanceof SkinManager )
				{
					SkinManager s = ((SkinManager) v);
					s.switchSkin ( );
				}
			}
		}

		// 然后重置自己
		resourceManager.reset ( );

		refreshNightModeMask ( );
	}
}
