/*
 * Shows the address bar's icon slot: siteImage and searchImage are stacked in the center at
 * iconSize, and each update path shows one of them while hiding the other. updateIcon tags both
 * with the state and rebuilds the visibility when the mode changes; with an unchanged mode it
 * refreshes only mode 2. The view also watches the edit text that AddressBarView registers it on,
 * switching between the default icon and the site image while typing in mode 5. It also listens to
 * the toolbar manager for default icon changes. iconState records the shown image: 0 default icon,
 * 1 security image, 2 site image.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.addressbar.AddressBarManager.AddressBarState;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.SearchEngineManager2;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

public class SiteIconView extends QBFrameLayout implements TextWatcher, SearchEngineManager2.Listener
{
	AddressBarSecurityButton searchImage;
	AddressBarSearchButton siteImage;

	public static final int iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.g1);
	
	/**
	 * Starts at 3, so a first state with mode 3 takes the unchanged-mode path and the view stays
	 * GONE as set in the constructor.
	 */
	byte currentType = 3;
	Bitmap defaultIcon = null;
	byte iconState = 0;

	public SiteIconView(Context context)
	{
		super(context);
		setFocusable(true);
		siteImage = new AddressBarSearchButton(context);
		siteImage.setUseDefaultIcon(true);
		siteImage.setScaleType(ImageView.ScaleType.FIT_XY);
		searchImage = new AddressBarSecurityButton(context);
		addView(siteImage, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
		addView(searchImage, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
		searchImage.setVisibility(View.GONE);
		siteImage.setVisibility(View.GONE);
		this.setVisibility(View.GONE);
		BrowserEngine.getInstance().getToolbarManager().addIconListener(this);
		defaultIcon = BrowserEngine.getInstance().getToolbarManager().getDefaultIcon();
	}

	/**
	 * 默认图标变化后的回调
	 */
	@Override
	public void onSearchEngineChanged()
	{
		defaultIcon = BrowserEngine.getInstance().getToolbarManager().getDefaultIcon();
		AddressBarState last = (AddressBarState) siteImage.getTag();
		if(last!=null)
		{
			if( last.mode==0 || last.mode==5){
				siteImage.setIcon(defaultIcon);
			}
		}
	}

	void updateIcon(AddressBarState state)
	{
		// Both images carry the current state as their tag; AddressBarView.onClick and
		// onSearchEngineChanged read it back.
		this.searchImage.setTag(state);
		this.siteImage.setTag(state);
		
		if( state.mode==currentType ){
			// 模式未变时只刷新安全状态
			if( currentType==2 )
			{
				searchImage.setSecurityStatus(state.securityInfo);

				// The checks against iconState and the current visibility skip repeated visibility
				// and image calls when mode 2 is applied again with the same security result.
				if(searchImage.active){
					if(iconState!=1 || searchImage.getVisibility()!=View.VISIBLE){
						searchImage.setVisibility(View.VISIBLE);
						siteImage.setVisibility(View.GONE);
						iconState = 1;
					}
				}
				else{
					if(iconState!=2 || siteImage.getVisibility()!=View.VISIBLE){
						searchImage.setVisibility(View.GONE);
						siteImage.setVisibility(View.VISIBLE);
						siteImage.setImageNormalIds("theme_icon_site_normal");
						iconState = 2;
					}
				}
			}
		}

		else
		{
			switch(state.mode){
				case 0:
					// 显示默认图标
					if(getVisibility()!=View.VISIBLE) this.setVisibility(View.VISIBLE);
					searchImage.setVisibility(View.GONE);
					siteImage.setVisibility(View.VISIBLE);
					siteImage.setIcon(defaultIcon);
					break;
				case 5:
					// 显示默认图标
					if(getVisibility()!=View.VISIBLE) this.setVisibility(View.VISIBLE);
					searchImage.setVisibility(View.GONE);
					siteImage.setVisibility(View.VISIBLE);
					siteImage.setIcon(defaultIcon);
					iconState = 0;
					break;
				case 4:
					// Mode 4 clears the site image's icon and hides the security image, but leaves
					// siteImage's visibility as it was.
					if(getVisibility()!=View.VISIBLE) this.setVisibility(View.VISIBLE);
					searchImage.setVisibility(View.GONE);
					siteImage.setIcon(null);
				break;
				case 2:
					if(getVisibility()!=View.VISIBLE) this.setVisibility(View.VISIBLE);
					searchImage.setSecurityStatus(state.securityInfo);

					if(searchImage.active){
						searchImage.setVisibility(View.VISIBLE);
						siteImage.setVisibility(View.GONE);
					}
					else{
						searchImage.setVisibility(View.GONE);
						siteImage.setVisibility(View.VISIBLE);
						siteImage.setImageNormalIds("theme_icon_site_normal");
					}
					break;
				case 3:
					// Only the container is hidden; the visibility of the child images is kept for
					// the next mode change.
					this.setVisibility(View.GONE);
					break;
			}
			// Recorded for every mode, including modes with no case, which leave the display
			// unchanged.
			currentType = state.mode;
		}
	}

	@Override
	public void afterTextChanged(Editable s){
		// Only mode 5 reacts. Classifier result 1 shows the site image and anything else shows the
		// default icon. Entering mode 5 resets iconState to 0 to match the default icon.
		if(currentType==5){
			// Example: a classifier result of 1 gives key 2 and the site image; results 0 or 2
			// give key 0 and the default icon. Nothing is redrawn if the key matches iconState.
			int action = SearchButtonView.classifyInput( s.toString() );
			byte newKey = (byte)(action==1?2:0);
			if( newKey != iconState ){
				if(newKey==2)
				{
					siteImage.setImageNormalIds("theme_icon_site_normal");
				}
				else if(newKey==0){
					siteImage.setIcon(defaultIcon);
				}
				iconState = newKey;
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
		
	}

	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// 添加图标改变监听
		BrowserEngine.getInstance().getToolbarManager().addIconListener(this);
	}

	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// 移除图标改变监听
		BrowserEngine.getInstance().getToolbarManager().removeIconListener(this);
	}
}
