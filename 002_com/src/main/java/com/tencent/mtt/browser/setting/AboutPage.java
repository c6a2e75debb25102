/*
 * Builds the browser's About screen and turns taps on it into update checks, X5 core checks, page
 * opens and shares. The constructor calls onRefreshStopped(), which stacks a logo, title, version
 * line and update line in a RelativeLayout, each placed below the view with the previous id (1009,
 * 1010, 1011, 1000). onClick drops taps that come within one second of the last accepted one, then
 * branches on the view id. The update branches register this page as the UpgradeListener, and the
 * later callbacks pass the UpgradeRsp on through dispatchItemEvent.
 */
package com.tencent.mtt.browser.setting;

import MTT.UpgradeRsp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.update.UpgradeController;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

public class AboutPage extends SettingsPanelBase implements View.OnClickListener, UpgradeController.UpgradeListener {
	private QBRelativeLayout contentLayout;
	private QBImageView2 logoView;
	ThemeTextView versionLabel;
	ThemeTextView updateLabel;
	ThemeTextView titleLabel;
	SettingItemView actionHandler;

	int state = 0;

	long lastUpdateTime = 0;
	BroadcastReceiver receiver = null;

	public AboutPage(Context context) {
		super(context);
		// The content views are built here, so they exist as soon as the page is constructed.
		onRefreshStopped();

	}

	/**
	 * Can be called more than once: the views are created only while contentLayout is null, and
	 * later calls only re-attach the existing layout.
	 */
	private void onRefreshStopped() {
		if (contentLayout == null) {
			contentLayout = new QBRelativeLayout(this.getContext());
			contentLayout.setGravity(Gravity.CENTER_VERTICAL);

			logoView = new QBImageView2(this.getContext());
			logoView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The title's BELOW rule points to this id, and the version and update lines point to
			// 1010 and 1011 in turn, so changing an id breaks the stacking.
			logoView.setId(1009);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.o3),
					ResourceHelper.getDimensionPixelSize(R.dimen.o3));
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.o5);
			logoView.setLayoutParams(lp);
			logoView.setUseMaskForNightMode(true);
			logoView.setImageNormalIds("about_application_icon");
			contentLayout.addView(logoView);

			titleLabel = new ThemeTextView(this.getContext());
			titleLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hn));
			titleLabel.setTextColorName(
				"theme_color_setting_item_text");
			titleLabel.setId(1010);
			titleLabel.setText(ResourceHelper.getStringById(R.string.a92));
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, 1009);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.o6);
			titleLabel.setLayoutParams(lp);
			contentLayout.addView(titleLabel);

			versionLabel = new ThemeTextView(this.getContext());
			versionLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
			versionLabel
					.setTextColorName("theme_color_setting_default_text");
			versionLabel.setId(1011);
			versionLabel.setText(ResourceHelper.getStringById(R.string.a93));
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, 1010);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.o7);
			versionLabel.setLayoutParams(lp);
			contentLayout.addView(versionLabel);

			updateLabel = new ThemeTextView(this.getContext());
			updateLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.hj));
			updateLabel
					.setTextColorName("theme_color_setting_default_text");
			// This id matches case 1000 in onClick, so a tap on this line starts an update check.
			updateLabel.setId(1000);
			updateLabel.setOnClickListener(this);
			updateLabel.setText(ResourceHelper.getStringById(R.string.a94));
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, 1011);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.o7);
			updateLabel.setLayoutParams(lp);
			contentLayout.addView(updateLabel);
		}

		// Adding a view that already has a parent throws IllegalStateException, so the layout is
		// added only while it is detached.
		if (contentLayout.getParent() == null) {
			this.addView(contentLayout);
		}
	}

	/**
	 * Returns the X5 core version string, which case 1006 appends to its prompt message.
	 */
	String onShelfRefreshed() {
		return EngineConfig.getInstance().getX5Version();
	}

	@Override
	public void onUpgradeNotified(UpgradeRsp resp) {
		// Event 15 carries the server's response with loadLoaclX5 false. Case 1006 sends the same
		// event with true when it builds the response locally.
		Bundle bundle = new Bundle();
		bundle.putSerializable("upgradeRsp", resp);
		bundle.putBoolean("loadLoaclX5", false);
		dispatchItemEvent(15, bundle);
	}

	@Override
	public void onUpgradeSilent(UpgradeRsp resp) {
		// Silent upgrades go out as event 16 and carry only the response, with no loadLoaclX5
		// flag.
		Bundle bundle = new Bundle();
		bundle.putSerializable("upgradeRsp", resp);
		dispatchItemEvent(16, bundle);
	}

	@Override
	public void onDestroy() {
		if (logoView != null) {
			// Rebuilds the logo's layout params for the current orientation: top margin o4 in
			// landscape and o5 in portrait, which is also the margin set at creation.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.o3),
					ResourceHelper.getDimensionPixelSize(R.dimen.o3));
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			if (BrowserEngine.getInstance().isLandscape()) {
				lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.o4);
			} else {
				lp.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.o5);
			}
			logoView.setLayoutParams(lp);
		}
	}

	@Override
	public void onClick(View v) {
		long thisClickTime = System.currentTimeMillis();
		// Example: last accepted tap at 4000 ms and this one at 4800 ms gives a difference of 800,
		// which is at most 1000, so the tap is ignored. lastClickTime is not updated then, so the
		// window always counts from the last accepted tap.
		if ((thisClickTime - lastClickTime) <= 1000L)
			return;
		else {
			lastClickTime = thisClickTime;

			switch (v.getId()) {
			case 1008:
				{
					BrowserEngine.getInstance().getTabManager().openUrlNoBundle("http://promo.example/index?aid=act13&cid=qbdownload", (byte) 13, false, true);
					break;
				}
			case 1007: {
				StatCollector.getInstance().recordAction(378);
				StatManager3.getInstance().reportBehaviorOnce("N72");
				String url = ResourceHelper.getStringById(R.string.rl);
				BrowserEngine.getInstance().getTabManager().openUrl(url, (byte) 13);
				break;
			}

			case 1006: {
				// When a local X5 core is present, no network request is made. A response with
				// upgradeType 4 and promptType 1 is built here, its message is a string resource
				// followed by the current X5 version, and it is dispatched as event 15.
				if (com.tencent.mtt.browser.x5.core.X5CoreManager.getInstance(
						BrowserEngine.getInstance().getContext()).hasLocalCore()) {
					UpgradeRsp resp = new UpgradeRsp();
					resp.upgradeType = 4;
					resp.promptType = 1;
					resp.message = ResourceHelper.getStringById(R.string.a8f)
							+ onShelfRefreshed();

					Bundle bundle = new Bundle();
					bundle.putSerializable("upgradeRsp", resp);
					bundle.putBoolean("loadLoaclX5", true);
					dispatchItemEvent(15, bundle);
				} else {
					// With no local core the core is requested, and this page becomes the listener
					// so that the result arrives through onUpgradeNotified or onUpgradeSilent.
					BrowserEngine.getInstance().getUpdateManager().requestX5Core();
					BrowserEngine.getInstance().getUpdateManager().setUpgradeListener(this);
				}
				
				break;
			}
			case 1000: {
				StatCollector.getInstance().recordAction(374);
				// Starts a full update check and registers this page for the result. N71 is
				// reported through reportBehaviorOnce.
				BrowserEngine.getInstance().getUpdateManager().onStart();
				BrowserEngine.getInstance().getUpdateManager().setUpgradeListener(this);
				StatManager3.getInstance().reportBehaviorOnce("N71");
				break;
			}

			case 1001: {
				StatCollector.getInstance().recordAction(375);
                // Same update check as case 1000, but recorded as action 375 and with no N71
                // report.
                BrowserEngine.getInstance().getUpdateManager().onStart();
                BrowserEngine.getInstance().getUpdateManager().setUpgradeListener(this);
				break;
			}

			case 1002: {
				StatCollector.getInstance().recordAction(379);
				// Which URL opens depends on isDefaultRegion(): string rn for the default region,
				// ro otherwise.
				if (EngineConfig.getInstance().isDefaultRegion()) {
					BrowserEngine.getInstance().getTabManager().openUrl(ResourceHelper.getStringById(R.string.rn), (byte) 13);
				} else {
					BrowserEngine.getInstance().getTabManager().openUrl(ResourceHelper.getStringById(R.string.ro), (byte) 13);
				}
				// The top activity is closed after the URL is opened, which returns the user to
				// the opened tab.
				FunctionWindowManager.getInstance().finishTopActivity();
				break;
			}

			case 1004: {
				StatCollector.getInstance().recordAction(380);
				ShareInfo shareInfo = null;
                // The share data comes from the current tab's current page, with display mode 9.
                // With no current page shareInfo stays null.
                if (BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage() != null) {
                    shareInfo = BrowserEngine.getInstance().getTabManager().getCurrentTab().getCurrentPage().getShareBundle();
                    shareInfo.setDisplayMode(9);
                }
				// A null shareInfo shows toast p7 instead of sharing.
				if (shareInfo == null)
				{
					ToastHelper.showBottomToast(R.string.p7,
							0);
				}
				else 
				{
					BrowserEngine.getInstance().share(shareInfo);
				}
				break;
			}

			case 1099: {
				// Id 1099 toggles the SettingItemView held in actionHandler.
				actionHandler.toggle();
				break;
			}

			}
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Only defers to the base layout.
		super.onLayout(changed, left, top, right, bottom);
	}

}
