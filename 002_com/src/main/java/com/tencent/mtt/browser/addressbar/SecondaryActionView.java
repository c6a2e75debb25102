/*
 * Holds the address bar's right-side buttons: a QR button built in the constructor and a clear
 * button created the first time it is needed. updateMode decides which button is visible from
 * state.mode, and only when the mode differs from the last one handled. Mode -1 hides the whole
 * strip, 6 shows the QR button alone, and 0–5 and 7 show the clear button and pass the state to
 * it. The stored click listener lets a button created later get the same listener.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.addressbar.AddressBarManager.AddressBarState;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class SecondaryActionView extends SkinLinearLayout
{
	protected static final int buttonSize = ResourceHelper.getDimensionPixelSize(R.dimen.fz);
	OnClickListener clickListener = null;
	/**
	 * Starts at -1, so a first state with mode -1 changes nothing and the strip stays GONE as set
	 * in the constructor.
	 */
	byte currentMode = -1;

	QBImageView2 qrButton;
	AddressBarReadModeButton clearButton;

	public SecondaryActionView(Context context)
	{
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		// init views
		qrButton = new QBImageView2(context);
		qrButton.setFocusable(true);
		qrButton.setId(203);
		qrButton.setVisibility(View.GONE);
		qrButton.setImageNormalPressIntIds(com.tencent.mtt.R.drawable.theme_adrbar_btn_qrcode, 0,
		    ViewBackgroundHelper.NONE);
		qrButton.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.addView(qrButton, params);
		this.setVisibility(View.GONE);
	}

	/**
	 * The listener is attached here only if it was set before creation; setOnClickListener covers
	 * the opposite order. applyState runs on every call, not just on creation.
	 */
	private void showClearButton(AddressBarState state)
	{
		if(clearButton==null)
		{
			clearButton = new AddressBarReadModeButton(this.getContext());
			clearButton.setId(205);
			if( clickListener!=null ) clearButton.setOnClickListener(clickListener);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.rightMargin = (int)ResourceHelper.getResources2().getDimensionPixelSize(R.dimen.a6i);
			this.addView(clearButton, lp);
		}
		clearButton.applyState(state);
	}

	void updateMode(AddressBarState state)
	{
		if(this.currentMode!=state.mode )
		{
			switch (state.mode)
			{
				case -1:
				{
					this.setVisibility(View.GONE);
					break;
				}
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				{
					if( this.getVisibility()!=View.VISIBLE ) this.setVisibility(View.VISIBLE);
					qrButton.setVisibility(View.GONE);
					showClearButton(state);
				}
					break;
				case 6:
				{
					if( this.getVisibility()!=View.VISIBLE ) this.setVisibility(View.VISIBLE);
					// The clear button may not exist yet if mode 6 comes before any mode that
					// creates it.
					if( clearButton!=null) clearButton.setVisibility(View.GONE);
					qrButton.setVisibility(View.VISIBLE);
					break;
				}
				case 7:
				{
					if( this.getVisibility()!=View.VISIBLE ) this.setVisibility(View.VISIBLE);
					qrButton.setVisibility(View.GONE);
					showClearButton(state);
					break;
				}
			}
			this.currentMode = state.mode;
		}
	}
	
	/**
	 * The listener goes only to the buttons, not to the strip itself. Their ids 203 and 205 are
	 * what AddressBarView.onClick routes on.
	 */
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		clickListener = l;
		qrButton.setOnClickListener(l);
		if( clearButton!=null) clearButton.setOnClickListener(l);
	}
}
