/*
 * Builds a grid menu of add-on plugins and hands taps on its cells to them. The constructor binds
 * the plugin service with this dialog as the callback. calculateLayout then asks the bound proxy
 * for the plugins at position 1, wraps each in an AddonItemView, decides from its ext flags and
 * the current tab's page whether it is shown and enabled, and adds it to group 0. onItemClick
 * finds the tapped cell by its index and closes the dialog when the cell reports the click as
 * handled.
 */
package com.tencent.mtt.browser.plugin.addon;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.share.GridMenuDialog;
import com.tencent.mtt.browser.share.ShareMenuItem;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.mtt.browser.toolbar2.HomeContentView;
import com.tencent.mtt.browser.toolbar2.TabManager;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;

import java.util.ArrayList;
import java.util.List;

public class AddonDialog extends GridMenuDialog implements QBPluginFactory.IBindPluginCallback, GridMenuDialog.ItemClickListener {

	/**
	 * Only onBindPluginSuccess sets this; while it is null, calculateLayout finds no plugins and
	 * leaves the grid empty.
	 */
	private QBPluginProxy pluginProxy = null;
	public AddonDialog(Context context) {
		super(context);
		portraitColumns = 4;
		BrowserEngine.getInstance().getPluginFactory().setLocalPluginServiceImpl(PluginService.getInstance());
		BrowserEngine.getInstance().getPluginFactory().bindPluginService(this);
		setItemClickListener(this);
		calculateLayout();
	}

	private void calculateLayout() {
	    
	    List plugins = null;
        try
        {
            // An exception from the proxy aborts the whole layout, so no cell is added at all, not
            // just the failing one.
            if(null != pluginProxy)
            {
                plugins = pluginProxy.getPluginListByPos(1);
            }
        }
        catch (Exception e) {
            return;
        }
		if (plugins == null) {
			return;
		}
		int count = plugins.size();
		// Index i becomes the cell's itemId, which onItemClick matches against the tapped
		// position, so it stays the list index even when earlier items are skipped.
		for (int i = 0; i < count; i++) {
			QBPluginItemInfo item = (QBPluginItemInfo) plugins.get(i);
			if (item == null) {
			    continue;
			}
			
			AddonItemView addonItem = new AddonItemView(i, item);
			addonItem.setState(item.mPluginType);
			if (addonItem == null) {
				continue;
			} else {
				// Every cell starts enabled, and the checks below may then skip it or change that.
				addonItem.setEnabled(true);
				if (!TextUtils.isEmpty(item.mExt)) {
					
					// A plugin flagged notx5 is left out entirely when the engine reports that
					// plugins are unsupported.
					if (item.mExt.contains("notx5")) {
						if (!EngineConfig.getInstance().isPluginSupported()) {
							continue;
						}
					}

					// With notweb, an active X5 page that is not the home page disables the cell;
					// any other page, or an exception while looking up the tab, leaves it enabled.
					if (item.mExt.contains("notweb")) {
						try {
							BrowserTab currentTab = BrowserEngine.getInstance().getTabManager().getTabContainer().getCurrentTab();
							BrowserPage page = currentTab.getCurrentPage();
							if (page instanceof X5PageContainer && ((X5PageContainer) page).isActive()) {
								X5PageContainer cover = (X5PageContainer) page;
								if (cover.isHomePage()) { // set to be active if
														// we are on home page.
									addonItem.setEnabled(true);
								} else {
									addonItem.setEnabled(false);
								}
							}
						}
						catch (Exception ex1) {
						}
					}
				}

				// The docollect plugin is enabled on the home page and otherwise only when the
				// page answers can(2); a missing tab manager, container or tab skips the cell.
				if (item.mPackageName.equalsIgnoreCase("com.tencent.qb.plugin.docollect")) {
				    TabManager tabManager = BrowserEngine.getInstance().getTabManager();
				    if(tabManager == null)
				    {
				        continue;
				    }
					HomeContentView tabContainer = tabManager.getTabContainer();
					if (tabContainer == null) {
						continue;
					}
					BrowserTab currentTab = tabContainer.getCurrentTab();
					if (currentTab == null) {
						continue;
					}
					BrowserPage page = currentTab.getCurrentPage();
					if (page instanceof X5PageContainer && ((X5PageContainer) page).isActive()) { 
						X5PageContainer cover = (X5PageContainer) page;
						if (cover.isHomePage()) {
							addonItem.setEnabled(true);
						} else {
							addonItem.setEnabled(page.can(2));
						}
					} else {
						addonItem.setEnabled(page.can(2));
					}

				}

				// Install state is computed here because the cell's click handler reads it;
				// setDialog lets the cell close this dialog itself.
				addonItem.updateInstallState();
			    addonItem.setDialog(this);
				addItem(0, addonItem);

			}
		}
	}

	/**
	 * pos is compared with the itemId given at construction, which is the plugin's index in the
	 * list. The dialog closes only when the item's handleClick() returns true.
	 */
	@Override
	public void onItemClick(int pos) {

		if (groups == null) {
			return;
		}
		// calculateLayout adds every cell to group 0, so only the first group is searched.
		ArrayList<ShareMenuItem> plugins = groups.valueAt(0);
		if (plugins == null) {
			return;
		}
		for (int i = 0; i < plugins.size(); i++) {
			ShareMenuItem item = plugins.get(i);
			if (item instanceof AddonItemView) {
				if (item.itemId == pos) {
					if (((AddonItemView) item).handleClick()) { // the click was handled, close the dialog
						dismiss();
					}
				}
			}
		}
	}

	@Override
	public void dismiss() {
		// Action 71 is recorded on every close, including a close triggered from inside a cell.
		StatCollector.getInstance().recordAction(71);
		super.dismiss();
		// The groups are cleared only after the close, which drops the cells built for this
		// showing.
		if(null != groups && groups.size() > 0)
		{
		    groups.clear();
		}
	}

	@Override
	public void onBindPluginSuccess(QBPluginProxy proxy) {
		pluginProxy = proxy;
	}

	@Override
	public void onBindPluignFailed() {
	}

	@Override
	public void show() {
		super.show();
	}

}
