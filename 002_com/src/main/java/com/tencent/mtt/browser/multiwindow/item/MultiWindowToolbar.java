/*
 * Toolbar of the multi-window screen, with a create button on the left and a window-count button
 * on the right, inset by the same margin. windowCount, set by setWindowCount and
 * updateWindowCount, gates creation. At 12, a create click shows a toast instead of adding a
 * window, and the button is drawn disabled: by alpha in card mode, or by a disabled image
 * otherwise. The count button opens a blank window when no card is visible. layoutForMode
 * recomputes the margin after a rotation.
 */
package com.tencent.mtt.browser.multiwindow.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.toolbar.MultiWindowButton;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class MultiWindowToolbar extends QBRelativeLayout
{
	final int createButtonId = 10010;
	final int numberButtonId = 10011;
	/**
	 * Public so MultiWindowContainer can size the toolbar's layout params to the nav bar height.
	 */
	public final int toolbarHeight = BrowserEngine.getInstance().getNavBarHeight();
	final int smallPadding = ResourceHelper.getDimensionPixelSize(R.dimen.f5);
	final int largePadding = ResourceHelper.getDimensionPixelSize(R.dimen.aau);
    QBRelativeLayout createLayout;
	QBImageView2 createButton;
	MultiWindowButton numberButton;
	Context context;
	/**
	 * Last count passed in; the click, touch and update paths all treat 12 as the limit.
	 */
	int windowCount = 0;

	public MultiWindowToolbar(Context context)
	{
		super(context);
		this.context = context;
		this.buildLayout();
	}

	@TargetApi(11)
	void buildLayout()
	{
		// 16 is Gravity.CENTER_VERTICAL.
		this.setGravity(16);

		// Both modes set alpha 0.9 on API 11 and above, where View.setAlpha exists. Older versions
		// fall back to an opaque background colour: black in card mode, the themed toolbar colour
		// otherwise.
		if (MultiWindowManager.isCardModeEnabled) {
			if(Build.VERSION.SDK_INT >= 11) {
				this.setAlpha(0.9f);
			} else {
				this.setBackgroundColor(Color.BLACK);
			}
		} else {
			if(Build.VERSION.SDK_INT >= 11) {
				this.setAlpha(0.9f);
			} else {
				this.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_multi_window_simple_toolbar_bak_color));
			}
		}

        createLayout = new QBRelativeLayout(context);
        createLayout.setFocusable(true);
		// Wrap-content wide and full height. The variable is later pointed at a new object for the
		// count button, so this instance stays with createLayout.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -1);

		createLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At the limit a toast is shown, and no window is added or reported.
				if(windowCount == 12) {
					Toast.makeText(context, ResourceHelper.getText(R.string.hg), Toast.LENGTH_SHORT).show();
				} else {
					MultiWindowManager.getInstance().addNewWindow();
					StatManager3.getInstance().reportBehaviorOnce("N210");
				}
			}
	    });

		// Swaps the create image for press feedback. Returning false lets the click listener still
		// fire, and at the limit no pressed image is shown.
		createLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                	if(windowCount != 12) {
                		createButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_create_btn_press));
                	}
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Card mode always restores the normal image, because its disabled state is
                    // shown by alpha rather than by an image.
                    if(MultiWindowManager.isCardModeEnabled) {
                    	createButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_create_btn_normal));
                    } else {
	                    if(windowCount == 12) {
	                    	createButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_simple_create_btn_disable));
	                    } else {
	                    	createButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_simple_create_btn_normal));
	                    }
                    }
                    break;
                }
                return false;
            }
                });

		int margin;
		if(BrowserEngine.getInstance().isLandscape()) {
			margin = ResourceHelper.getDimensionPixelOffset(R.dimen.fs);
		} else {
			// The portrait margin centres an fs-wide slot inside the second fifth of the screen
			// width, using integer division. Example: width 1080 and fs 100 give 216 + (216 - 100)
			// / 2 = 274.
			margin = BrowserEngine.getInstance().getScreenWidth()/5 + ((BrowserEngine.getInstance().getScreenWidth()/5)-(ResourceHelper.getDimensionPixelOffset(R.dimen.fs)))/2;
		}
		createButton = new QBImageView2(context);

		createButton.setId(createButtonId);

		// A square of abm pixels, vertically centred and shifted right by margin inside
		// createLayout.
		RelativeLayout.LayoutParams addLayout = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelOffset(R.dimen.abm), ResourceHelper.getDimensionPixelOffset(R.dimen.abm));
		addLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		addLayout.leftMargin = margin;
		createLayout.addView(createButton, addLayout);

		if(MultiWindowManager.isCardModeEnabled) {
			createButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_create_btn_normal));
		} else {
			createButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_simple_create_btn_normal));
		}

		addView(createLayout, titleParams);

		this.numberButton = new MultiWindowButton(context);
		this.numberButton.setFocusable(true);
		this.numberButton.setImageNormalPressDisableIds("theme_toolbar_btn_multi_fg_blur", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_toolbar_newmulti_windows_number_text_pressed",ViewBackgroundHelper.NONE,76);
		this.numberButton.setPressedColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_toolbar_newmulti_windows_number_text_pressed));
		this.numberButton.setNormalColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_toolbar_newmulti_windows_number_text_normal));

		this.numberButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
		        // Ignored while a card is visible.
		        if(!MultiWindowManager.getInstance().isCardVisible())
		            MultiWindowManager.getInstance().openBlankWindow();
			}
		});
		titleParams = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelOffset(R.dimen.fs), -1);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The same margin from the right edge mirrors the create button's offset from the left.
		titleParams.rightMargin = margin;
		addView(this.numberButton, titleParams);
	}

	public void setWindowCount(int count)
	{

		this.windowCount = count;
		// Does not compare with the previous count, so the create button is always set to the
		// enabled or disabled state. A count of 0 leaves the count button's visibility as it was.
		updateCreateButton(count == 12);
		if (count != 0)
		{
			this.numberButton.setVisibility(0);
		}
		this.numberButton.applyCount(count, false);
		this.numberButton.invalidate();
	}

	public void updateWindowCount(int count, boolean animated)
	{
		// Checks the previous count, so it must run before windowCount is overwritten. It
		// disables the button at the limit and re-enables it when leaving the limit.
		if(windowCount == 12 || count == 12) {
			updateCreateButton(count == 12);
		}
		this.windowCount = count;
		// Unlike setWindowCount, this makes the count button visible even for 0.
		this.numberButton.setVisibility(0);
		this.numberButton.animateCount(count, animated);
	}

	/**
	 * Example: in simple mode, disabling swaps in the disable image; in card mode the image stays
	 * and its alpha drops to 0.4.
	 */
	void updateCreateButton(boolean disabled) {
		if(disabled) {
			if(MultiWindowManager.isCardModeEnabled) {
				ViewAlphaHelper.setAlpha(createButton, 0.4f);
			} else {
				createButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_simple_create_btn_disable));
			}
		} else {
			if(MultiWindowManager.isCardModeEnabled) {
				ViewAlphaHelper.setAlpha(createButton, 1f);
			} else {
				createButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_simple_create_btn_normal));
			}
		}
	}

	public void refreshSkin()
	{
		// Sets the card-mode normal image whatever the mode or the current count.
		createButton.setImageDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.multiwindow_create_btn_normal));
		this.numberButton.setImageNormalPressDisableIds("theme_multiwindow_multi_icon_normal", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "theme_toolbar_newmulti_windows_number_text_pressed",ViewBackgroundHelper.NONE,76);
		this.numberButton.setPressedColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_toolbar_newmulti_windows_number_text_pressed));
		this.numberButton.setNormalColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_toolbar_newmulti_windows_number_text_normal));
		this.numberButton.invalidate();
		// In simple mode, the themed background colour is set again on every skin refresh.
		if (!MultiWindowManager.isCardModeEnabled)
			this.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_multi_window_simple_toolbar_bak_color));
	}

	/**
	 * Must use the same margin formula as buildLayout(); otherwise rotating moves the buttons away from
	 * their initial positions.
	 */
	public void layoutForMode(boolean landscape) {
		// Example: landscape gives both buttons a margin of fs; portrait gives the fifth-based
		// value from buildLayout, such as 274 for width 1080 and fs 100.
		int margin;
		if(landscape) {
			margin =ResourceHelper.getDimensionPixelOffset(R.dimen.fs);
		} else {
			margin = BrowserEngine.getInstance().getScreenWidth()/5 + ((BrowserEngine.getInstance().getScreenWidth()/5)-(ResourceHelper.getDimensionPixelOffset(R.dimen.fs)))/2;
		}
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelOffset(R.dimen.fs), -1);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Unlike buildLayout, the count button is also centred vertically here.
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.rightMargin = margin ;
		this.updateViewLayout(numberButton, titleParams);

		// Unlike buildLayout(), the create button here becomes fs wide and fills the height instead of
		// the abm square.
		RelativeLayout.LayoutParams addLayout = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelOffset(R.dimen.fs), -1);
		addLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		addLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		addLayout.leftMargin = margin;
		createLayout.updateViewLayout(createButton, addLayout);
	}
}
