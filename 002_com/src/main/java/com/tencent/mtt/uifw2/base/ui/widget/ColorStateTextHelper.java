/*
 * Builds a ColorStateList for the host text view from named theme colors for the normal, pressed
 * and disabled states. It also applies a two-color text gradient when both ends are named.
 * setColors stores the names and rebuilds the list at once; setGradientColors does the same for
 * the gradient. Each call looks the colors up again through ResourceFacade, so repeating the call
 * after a theme change picks up the new values.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.tencent.mtt.uifw2.base.res.ResourceFacade;

import java.util.ArrayList;

/**
 * 按状态设置文字颜色
 */
public class ColorStateTextHelper extends ViewBackgroundHelper
{

	public ColorStateTextHelper ( View host )
	{
		super ( host );
	}

	private String normalColor = NONE;
	private String pressedColor = NONE;
	private String selectedColor = NONE;

	private String startColor = NONE;
	private String endColor = NONE;

	private ColorStateList colorStateList;
	/**
	 * Alpha for the derived disabled color; 255 means no disabled entry is derived from the normal
	 * color.
	 */
	private int alpha3 = 255;
	private boolean legacyApi = (Build.VERSION.SDK_INT < 11);

	private int[] stateSet = EMPTY_STATE;

	/**
	 * A ColorStateList returns the first entry whose states match, so the order matters: stateSet
	 * is added last as the fallback. The pressed color also serves the selected state. The
	 * disabled entry uses selectedColor when it is named; otherwise it takes the normal color with
	 * alpha3 as its alpha, so alpha3 128 on 0xFF336699 gives 0x80336699. The host view must be a
	 * ThemeTextView.
	 */
	public void resolveBottom ( )
	{
		ArrayList<int[]> state = new ArrayList<int[]> ( );
		ArrayList<Integer> color = new ArrayList<Integer> ( );

		if ( false == pressedColor.equals ( NONE ) )
		{
			state.add ( STATE_PRESSED_ENABLED );
			color.add ( ResourceFacade.getDimenByName ( pressedColor ) );

			state.add ( STATE_SELECTED_ENABLED );
			color.add ( ResourceFacade.getDimenByName ( pressedColor ) );
		}

		if ( false == selectedColor.equals ( NONE ) || alpha3 != 255 )
		{
			if ( false == selectedColor.equals ( NONE ) )
			{
				state.add ( STATE_DISABLED );
				color.add ( ResourceFacade.getDimenByName ( selectedColor ) );
			}
			else if ( alpha3 != 255 )
			{
				state.add ( STATE_DISABLED );
				int c = ResourceFacade.getDimenByName ( normalColor );
				int a = alpha3;
				color.add ( Color.argb (
						a,
						Color.red ( c ),
						Color.green ( c ),
						Color.blue ( c ) ) );
			}
		}

		if ( false == normalColor.equals ( NONE ) )
		{
			state.add ( stateSet );
			color.add ( ResourceFacade.getDimenByName ( normalColor ) );
		}

		int[][] s = new int[state.size ( )][];
		for ( int i = 0; i < state.size ( ); i++ )
		{
			s[i] = state.get ( i );
		}

		int[] c = new int[color.size ( )];
		for ( int i = 0; i < state.size ( ); i++ )
		{
			c[i] = color.get ( i );
		}
		
		colorStateList = new ColorStateList (s, c);
		((ThemeTextView) view).setTextColor(colorStateList);
	}

	public void setGradientColors ( String start, String end )
	{
		startColor = start;
		endColor = end;
		applyBackground ( );
	}

	public void setColors ( String nm, String pr, String se, int alpha3 )
	{
		normalColor = nm;
		pressedColor = pr;
		selectedColor = se;
		this.alpha3 = alpha3;
		resolveBottom ( );
	}

	/**
	 * Acts only when both start and end names are set; otherwise the current text colors are left
	 * untouched.
	 */
	public void applyBackground ( )
	{
		if ( false == startColor.equals ( NONE )
				&& false == endColor.equals ( NONE ) )
		{
			((ThemeTextView) view).setTextColors(ResourceFacade.getDimenByName ( startColor ), ResourceFacade.getDimenByName ( endColor ));
		}
	}

	/**
	 * Returns true when any of the three color names is set or alpha3 differs from 255.
	 */
	public boolean resolveNormal ( )
	{
		boolean empty = true;

		if ( false == normalColor.equals ( NONE ) )
		{
			empty = false;
		}

		if ( false == pressedColor.equals ( NONE ) )
		{
			empty = false;
		}

		if ( false == selectedColor.equals ( NONE ) )
		{
			empty = false;
		}

		if ( alpha3 != 255 )
		{
			empty = false;
		}

		return (!empty);
	}

}
