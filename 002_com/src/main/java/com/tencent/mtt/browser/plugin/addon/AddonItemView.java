/*
 * Shows one plugin as a grid cell, with an icon and title above a progress bar that stays hidden
 * until a download starts, and turns taps into running, downloading or updating that plugin. The
 * item binds the plugin service to get a proxy, and each proxy call is skipped while that proxy is
 * null. Download and install callbacks are posted as message codes 7, 8, 6 and 5 to a main-looper
 * handler. Its step methods drop other packages and update the bar, the busy flag and
 * clickability. handleClick reads installState, so updateInstallState has to run first, and its
 * return value tells the owning dialog whether to close.
 */
package com.tencent.mtt.browser.plugin.addon;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.plugin.IPluginDownInstallCallback;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.iconlabel.IconTextView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.plugin.PluginStatCollector;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.share.ShareMenuItem;
import com.tencent.mtt.uifw2.base.ui.widget.NightMaskProgressView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.io.File;

public class AddonItemView extends ShareMenuItem implements IPluginDownInstallCallback, QBPluginFactory.IBindPluginCallback {

	public QBPluginItemInfo pluginInfo = null;
	private int state = 0;

	private static int iconWidth = ResourceHelper.getDimensionPixelSize(R.dimen.hw);
	private static int iconHeight = ResourceHelper.getDimensionPixelSize(R.dimen.hx);

	/**
	 * The confirm prompt's second button sets this; once it is true, updateInstallState always
	 * yields -1 for this item.
	 */
	boolean dismissed = false;

	/**
	 * -1 means no pending update, 1 an update whose version is not positive, and 2 one with a
	 * positive version; only type 6 clicks read it.
	 */
	private int installState = -1;
	/**
	 * True from download creation or progress until failure or install success; while set,
	 * handleClick returns at once.
	 */
	private boolean busy = false;

	private QBPluginProxy pluginProxy = null;

	/**
	 * Keeps the package listener from being added to the proxy more than once.
	 */
	private boolean listenerRegistered = false;

	/**
	 * Maps each known package to a pair of action ids, the first used when an installed plugin is
	 * run and the second when a download starts; for example the screencut package gives 82 or 83.
	 * Any other package leaves actionID at -1, and that value is still recorded.
	 */
	private void reportStat(boolean success, String packname) {
		int actionID = -1;
		if ("com.alipay.android.app".equalsIgnoreCase(packname)) {
			actionID = success ? 84 : 85;
		}
		else if ("com.tencent.qb.plugin.screencut".equalsIgnoreCase(packname)) {
			actionID = success ? 82 : 83;
		}
		else if ("com.tencent.qb.plugin.refresh".equalsIgnoreCase(packname)) {
			actionID = success ? 80 : 81;
		}
		else if ("com.tencent.qb.plugin.plugingamezone".equalsIgnoreCase(packname)) {
			actionID = success ? 78 : 79;
		}
		else if ("com.tencent.qb.plugin.filter".equalsIgnoreCase(packname)) {
			actionID = success ? 76 : 77;
		}
		else if("com.tencent.qb.plugin.evernote".equalsIgnoreCase(packname)){
			actionID = success ? 74 : 75;
		}
		else if ("com.tencent.qb.plugin.addondictjar".equalsIgnoreCase(packname)) {
			actionID = success ? 72 : 73;
		}
		StatCollector.getInstance().recordAction(actionID);
	}

	/**
	 * itemId is the list index that AddonDialog.onItemClick compares with the tapped position. The
	 * bind runs before initViews, which registers the listener only if a proxy is already set by
	 * then.
	 */
	public AddonItemView(int itemId, QBPluginItemInfo pluginInfo) {
		super(BrowserEngine.getInstance().getContext());
		BrowserEngine.getInstance().getPluginFactory().setLocalPluginServiceImpl(PluginService.getInstance());
		BrowserEngine.getInstance().getPluginFactory().bindPluginService(this);
		this.itemId = itemId;
		this.pluginInfo = pluginInfo;
		initViews();
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
	}

	IconTextView titleView = null;
	NightMaskProgressView progressBar = null;

		

	private void initViews() {

	    // onBindPluginSuccess only stores the proxy, so a proxy that arrives after this point does
	    // not get the listener added here.
	    if(null != pluginProxy && !listenerRegistered)
	    {
	        pluginProxy.addPluginListener(pluginInfo.mPackageName, this);
	        listenerRegistered = true;
	    }
	    
		setOrientation(LinearLayout.VERTICAL);
		titleView = new IconTextView(getContext(), 3);
		titleView.setOrientation(LinearLayout.VERTICAL);
		titleView.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		ThemeTextView labelView = titleView.label;
		labelView.setGravity(Gravity.CENTER);
		labelView.setSingleLine(true);
		labelView.setEllipsize(TextUtils.TruncateAt.END);

		LinearLayout.LayoutParams labelLp = (LinearLayout.LayoutParams) labelView.getLayoutParams();
		labelLp.gravity = Gravity.CENTER;

		// The icon takes the fixed size held in the static fields, which are read once for all
		// items.
		LinearLayout.LayoutParams iconLp = (LinearLayout.LayoutParams) titleView.icon.getLayoutParams();
		iconLp.width = iconWidth;
		iconLp.height = iconHeight;
		iconLp.gravity = Gravity.CENTER;

		titleView.label.setResourceKeysWithAlpha("theme_common_color_a1", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 127);
		titleView.setLabelTextSize((float) (ResourceHelper.getDimensionPixelOffset(R.dimen.ady)));
		titleView.label.setIncludeFontPadding(false);

		titleView.icon.setDefaultResId(com.tencent.mtt.R.drawable.theme_menu_btn_tools_default_icon_fg_normal);

		titleView.setLabelText(pluginInfo.mTitle);
		titleView.setGravity(Gravity.CENTER);

		// The title view fills the cell, and the progress bar is added below it.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleView.icon.setImageUrl(pluginInfo.mIconUrl);
		titleView.icon.setPressGradient(true);
		addView(titleView, lp);

		progressBar = new NightMaskProgressView(getContext());
		Drawable fg = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_fg_normal);
		Drawable bg = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_bkg_normal);
		bg.setAlpha(ResourceHelper.getAlpha(com.tencent.mtt.R.color.theme_common_128_alpha));
		// The bar is as wide as the icon and as tall as its background drawable.
		LayoutParams progressLp = new LayoutParams(iconWidth, bg.getIntrinsicHeight());
		progressLp.topMargin = progressLp.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a4n);
		progressLp.gravity = Gravity.CENTER_HORIZONTAL;
		progressBar.setLayoutParams(progressLp);
		progressBar.setDrawables(fg, bg);
		// The bar stays hidden until setProgress receives a value other than 100.
		progressBar.setVisibility(View.INVISIBLE);
		addView(progressBar);

	}

	/**
	 * Example: with an update pending and getUpdateVersion returning 3, the state becomes 2;
	 * returning 0 it becomes 1. A dismissed item, a missing package name or no pending update all
	 * give -1.
	 */
	public void updateInstallState() {
		if (dismissed == true) {
			installState = -1;
		}
		else {
			if (pluginInfo == null || TextUtils.isEmpty(pluginInfo.mPackageName)) {
				installState = -1;
			}
			else if (JarPluginLoader.getInstance().hasUpdate(pluginInfo.mPackageName) == true) {
				int version = JarPluginLoader.getInstance().getUpdateVersion(pluginInfo.mPackageName);
				if (version > 0)
					installState = 2;
				else
					installState = 1;
			}
			else {
				installState = -1;
			}
		}

	}

	public void setState(int state) {
		this.state = state;
	}

	private Dialog dialog = null;

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * The handler is built on the main looper, so the view changes in the step methods run on the
	 * UI thread whatever thread the plugin callbacks arrive on. A message whose obj is not a
	 * String is dropped.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 7: {
					if (msg.obj instanceof String) {
						onDownloadCreated((String) msg.obj);
					}
				}
					break;
				case 8: {
					if (msg.obj instanceof String) {
						onDownloadProgress((String) msg.obj, msg.arg1);
					}
				}
					break;
				case 6: {
					if (msg.obj instanceof String) {
						onDownloadFailed((String) msg.obj);
					}
				}
					break;
				case 5: {
					if (msg.obj instanceof String) {
						onInstallSucceeded((String) msg.obj);
					}
				}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Each step ignores other packages. While a download is created or in progress, the item is
	 * unclickable and busy, so handleClick() swallows clicks.
	 */
	void onDownloadCreated(String pkgName) {

		if (pluginInfo == null || !pluginInfo.mPackageName.equals(pkgName)) {
			return;
		}
		// Resetting to 0 also reveals the bar, since setProgress shows it for any value but 100.
		setProgress(0);
		setClickable(false);
		setBusy(true);
		postInvalidate();
	}

	void onDownloadProgress(String pkgName, int progress) {

		if (pluginInfo == null || !pluginInfo.mPackageName.equals(pkgName)) {
			return;
		}
		// progress comes from the message's arg1, set in onPluginDownloadProgress.
		setProgress(progress);
		setClickable(false);
		setBusy(true);
		postInvalidate();

	}

	void onDownloadFailed(String pkgName) {

		if (pluginInfo == null || !pluginInfo.mPackageName.equals(pkgName)) {
			return;
		}
		setBusy(false);
		setClickable(true);
		// Progress 1 is not 100, so after a failure the bar stays visible at that value while the
		// cell becomes clickable again.
		setProgress(1);
		postInvalidate();
	}

	void onInstallSucceeded(String pkgName) {
		if (pluginInfo == null || !pluginInfo.mPackageName.equals(pkgName)) {
			return;
		}
		setBusy(false);

		// The new plugin runs automatically only when the setting mode is not 5, the loader is
		// idle and this item's dialog is still showing; the dialog is dismissed even if runApk
		// throws.
		if (BrowserEngine.getInstance().getSettingManager().getCurrentMode() != 5 && !JarPluginLoader.getInstance().isBusy()) {
			if(null != dialog && dialog.isShowing())
			{
			    try {
	                if(null != pluginProxy)
	                {
	                    pluginProxy.runApk("qb://addon/" + pluginInfo.mPackageName, pluginInfo.mPackageName);
	                }
	            }
	            catch (Exception e) {
	            }
	            dialog.dismiss();
			}
		}
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * 100 marks completion: the bar is set and then hidden. Any other value, such as 45, makes the
	 * bar visible and sets it to that value.
	 */
	public void setProgress(int progress) {
		if (progressBar == null) {
			return;
		}
		if (progress == 100) {
			progressBar.setProgress(progress);
			progressBar.setVisibility(View.INVISIBLE);
		}
		else {
			if (progressBar.getVisibility() != View.VISIBLE)
				progressBar.setVisibility(View.VISIBLE);

			progressBar.setProgress(progress);
		}
		progressBar.invalidate();
	}

	/**
	 * Handles a click. Returning true makes onItemClick close the grid dialog. A busy item
	 * returns true without acting, so clicking during a download closes the dialog. Type 6
	 * downloads fall through to false so the dialog stays open to show progress. A null pluginInfo
	 * or an unknown type also returns false.
	 */
	public boolean handleClick() {
		if (pluginInfo != null) {
			if (busy) {
				return true;
			}
			// Action 70 counts every non-busy click on an item with plugin info, including type 5.
			StatCollector.getInstance().recordAction(70);

			switch (pluginInfo.mPluginType) {
				case 6: {
					// If a download task already exists for the plugin URL, the bar goes back to 0
					// and startDownloadPlugin is called for the package again; a proxy exception
					// returns false.
					if (BrowserEngine.getInstance().getPluginManager().findTaskByUrl(pluginInfo.mUrl) != null) {
						try
						{
						    if(null != pluginProxy)
						    {
						        setProgress(0);
		                        pluginProxy.startDownloadPlugin(pluginInfo.mPackageName, false);
						    }
						}
						catch (Exception e) {
						    return false;
						}
					}
					else if (installState == 2) {
						// A positive update version starts the download straight away, with no
						// prompt.
						PluginStatCollector.getInstance().countStat(pluginInfo.mPackageName, PluginStatCollector.USER_REQUEST);
						try {

						    if(null != pluginProxy)
						    {
						        pluginProxy.startDownloadPlugin(pluginInfo.mPackageName, false);
						    }
						}
						catch (Exception e) {
						    return false;
						}
					}
					else if (installState == 1) {
					    // Button 100 records history and downloads. Button 101 sets dismissed, so
					    // a later updateInstallState() yields -1, and runs the plugin if it is installed. This
					    // path returns false, so the grid dialog is dismissed here directly.
					    final QBPluginItemInfo info = getPluginInfo(pluginInfo.mPackageName); 
					    // If the proxy is unbound or returns no info, no prompt appears and the
					    // false result keeps the grid open.
					    if(null != info)
					    {
					        DialogBuilder bui = new DialogBuilder();
	                        bui.setButton1(ResourceHelper.getStringById(R.string.aa), CommonDialog.ButtonType.GREEN);
	                        bui.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
	                        final CommonDialog confirmDialog = bui.build();
	                        // The prompt body is the plugin's detail summary as formatted by
	                        // JarPluginLoader.
	                        confirmDialog.addDefaultText(JarPluginLoader.formatSummary(info.mDetailSumary));
	                        confirmDialog.setClickListener(new View.OnClickListener() {
	                            @Override
	                            public void onClick(View v) {
	                                switch (v.getId()) {
	                                // continue download
	                                    case 100: {
	                                        PluginStatCollector.getInstance().countStat(pluginInfo.mPackageName, PluginStatCollector.USER_REQUEST);
	                                        
	                                        try
	                                        {
	                                            if(null != pluginProxy)
	                                            {
	                                                pluginProxy.startDownloadPlugin(info.mPackageName, false);
	                                            }
	                                        }
	                                        catch (Exception e) {
	                                        }
	                                        confirmDialog.dismiss();
	                                        // The update listener is notified after the download
	                                        // request, even when that request threw.
	                                        JarPluginLoader.getInstance().getUpdateListener().onUpdate();
	                                        break;
	                                    }
	                                    case 101: {
	                                        // invalidate only redraws this cell; installState
	                                        // keeps its old value until updateInstallState runs
	                                        // again.
	                                        dismissed = true;
	                                        invalidate();
	                                        confirmDialog.dismiss();
	                                        if (JarPluginLoader.getInstance().isInstalled(pluginInfo.mPackageName)) {
	                                            try {
	                                                if(null != pluginProxy)
	                                                {
	                                                    pluginProxy.runApk("qb://addon/" + pluginInfo.mPackageName, pluginInfo.mPackageName);
	                                                }
	                                            }
	                                            catch (Exception e) {
	                                            }
	                                        }
	                                    }
	                                }
	                            }
	                        });
	                        confirmDialog.show();
	                        // The grid closes as soon as the prompt appears, so only the prompt
	                        // stays on screen.
	                        if(null != dialog )
	                        {
	                            dialog.dismiss();
	                        }
					    }
					}
					else {
						// An installed plugin is run, and true closes the grid even if runApk
						// throws.
						if (!TextUtils.isEmpty(pluginInfo.mPackageName) && JarPluginLoader.getInstance().isInstalled(pluginInfo.mPackageName)) {
							reportStat(true, pluginInfo.mPackageName);
							// load local apk
							try {
							    if(null != pluginProxy)
							    {
							        pluginProxy.runApk("qb://addon/" + pluginInfo.mPackageName, pluginInfo.mPackageName);
							    }
								
							}
							catch (Exception e) {
							}
							return true;
						}
						else {
							// download plugin
						    reportStat(false, pluginInfo.mPackageName);
							// A failed download request returns false, the same result the break
							// below gives on success; both leave the grid open.
							try {
							    if(null != pluginProxy)
						        {
							         pluginProxy.startDownloadPlugin(pluginInfo.mPackageName, false);
						        }
							}
							catch (Exception e) {
							    return false;
							}
						}
					}
					break;
				}
				case 5:
				{
					// Type 5 opens the plugin's URL in the browser and returns true, so the grid
					// closes.
					BrowserEngine.getInstance().openUrl(pluginInfo.mUrl, (byte) 31, 1);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The margin is forwarded to the title view only once that view exists.
	 */
	@Override
	public void setIconMargin(int pading) {
	    if(null != titleView)
	    {
	        titleView.setIconMargin(pading);
	    }
	    
		super.setIconMargin(pading);
	}

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        // The title view is enabled and disabled together with the cell, so its icon and label
        // follow the cell's state.
        titleView.setEnabled(enabled);
    }

    /**
     * Posts code 5 with only the package name; the installed version is not passed on.
     */
    @Override
    public void onPluginInstallSuccessed(String pkgName, int installVersion) {
        Message message = this.handler.obtainMessage() ;
        message.what = 5 ;
        message.obj = pkgName;
        this.handler.sendMessage(message);
    }

    /**
     * A failed install posts no message, so the cell's busy and clickable state stay as they were.
     */
    @Override
    public void onPluginInstallFailed(String pkgName, int errId) {
    }

    /**
     * Posts code 7, which puts the bar back to 0 and marks the cell busy.
     */
    @Override
    public void onPluginDownloadCreated(String pkgName, String downloadUrl,
            int sizeTotal) {
        Message message = this.handler.obtainMessage() ;
        message.what = 7 ;
        message.obj = pkgName;
        this.handler.sendMessage(message);
    }

    @Override
    public void onPluginDownloadStarted(String pkgName, String downloadUrl,
            int sizeTotal, int connId, int status) {
    }

    /**
     * Other packages are filtered here as well as in onDownloadProgress, and the percentage
     * travels in arg1 of code 8.
     */
    @Override
    public void onPluginDownloadProgress(String file, String url, int connId,
            int progress, int sizeCurrent) {
        if (pluginInfo == null || !pluginInfo.mPackageName.equals(file)) {
            return;
        }
        Message message = this.handler.obtainMessage() ;
        message.what = 8 ;
        message.obj = file;
        message.arg1 = progress;
        this.handler.sendMessage(message);
        postInvalidate();
    }

    /**
     * Posts code 6, which clears busy and makes the cell clickable again.
     */
    @Override
    public void onPluginDownloadFailed(String pkgName, String downloadUrl, int eCode,
            int exCode) {
        Message message = this.handler.obtainMessage() ;
        message.what = 6 ;
        message.obj = pkgName;
        this.handler.sendMessage(message);
    }

    /**
     * Joins the save directory and file name into a full path, for example plugins and a.apk give
     * plugins/a.apk with a slash separator, then asks the proxy to install it. If installPlugin
     * throws, code 6 is posted so the cell leaves its busy state. In either case the download task
     * is removed by its connection id.
     */
    @Override
    public void onPluginDownloadSuccessed(String pkgName, String savePath,
            String fileName, String downloadUrl, int totalSize, int connId, int downloadedSize) {
        if (pluginInfo == null || !pluginInfo.mPackageName.equals(pkgName)) {
            return;
        }
        postInvalidate();
        String fullpath = savePath + File.separatorChar + fileName;
        try {
            if(null != pluginProxy)
            {
                pluginProxy.installPlugin(pkgName, fullpath, 2);
            }
        }
        catch (Exception e) {
            this.handler.obtainMessage(6, pkgName).sendToTarget();
        }
        BrowserEngine.getInstance().getPluginManager().removeTask(connId, false);
    }

    @Override
    public void onPackageAdd(String pkgName, int addVersion) {
        
    }

    @Override
    public void onPackageRemove(String pkgName, int removedVersion) {
        
    }

    @Override
    public void onBindPluginSuccess(QBPluginProxy proxy) {
        pluginProxy = proxy;
    }

    @Override
    public void onBindPluignFailed() {
    }

    @Override
    public void onGetPluginListSucc() {
        
    }

    @Override
    public void onGetPluginListFailed() {
        
    }
    
    /**
     * Returns null when the proxy is unbound or its lookup throws, and handleClick treats that the
     * same as no info.
     */
    public QBPluginItemInfo getPluginInfo(String pkgName) {
        try
        {
            if(null != pluginProxy)
            {
               return pluginProxy.getPluginInfo(pkgName);
            }
        }
        catch (Exception e) {
            return null;
        }
        
        return null;
    }
    

		
}
