/*
 * Builds and runs the long-press context menu for an X5 web page. onLongClick passes the current
 * hit-test result to showContextMenu. That method picks an anchor point and shows either an
 * edit-text popup (hit type 9) or a ContextMenuDialog, wiring in a click listener made by
 * createClickListener or createPopupClickListener. The clicked item's view id then picks one
 * action from a single switch: open, copy, share, save image, run plugin, full screen, night mode
 * and others. The waitDialog field holds the menu currently shown; dismissMenu and isMenuShowing
 * read it, and the click listeners dismiss it before acting. Subclasses supply page state through
 * the abstract methods and can step in through the onBeforeMenu, onMenuShown, onMenuCustomHandle
 * and onMenuItemClick hooks.
 */
package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.addressbar.AddressBarView2;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.base.ui.QBBezierAnimView;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.notify.NotifyHelper;
import com.tencent.mtt.base.ui.dialog.LoadingDialog;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.download.DownloadTask;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHistory;
import com.tencent.mtt.browser.find.FindDialog;
import com.tencent.mtt.browser.menu.BrowserMenuView.PageSaveCallback;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.plugin.jar.PluginInfo;
import com.tencent.mtt.browser.popup.BrowserPopupMenu;
import com.tencent.mtt.browser.popup.ContextMenuDialog;
import com.tencent.mtt.browser.popup.EditTextPopup;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.x5.extension.collect.CollectHelper;
import com.tencent.mtt.browser.x5.extension.collect.ReadModePageSaver;
import com.tencent.mtt.external.reader.imageviewer.ImageViewerWindow;
import com.tencent.mtt.extension.PluginPojo;
import com.tencent.mtt.uifw2.base.ui.widget.ImageSizeInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Subclasses tie this handler to one page by implementing the abstract accessors; the menu code
 * below reads page state only through them.
 */
public abstract class WebContextMenuHandler extends AbstractPluginCallback
		implements View.OnLongClickListener {

	public abstract void refreshState();

	public abstract byte getSourceType();

	public abstract boolean isNightMode();

	public abstract void reloadImagesIfNeeded();

	public abstract void reload();

	public abstract void setNightMode(boolean nightMode);

	public abstract void setFullScreen(boolean fullscreen);

	public abstract void openUrl(String url);

	public abstract IX5WebViewBase.HitTestResult getHitTestResult();

	public abstract ShareInfo createShareData();

	public abstract IX5WebView getWebView();

	public abstract DialogInterface.OnCancelListener getOnCancelListener();

	public abstract Point getLastTouchPoint();

	/**
	 * Returning true skips the whole built-in switch for that item id, but the copied bundle is
	 * still cleared and onMenuItemClick still runs afterwards.
	 */
	protected boolean onMenuCustomHandle(int item, IX5WebViewBase.HitTestResult result,
			Point point) {
		return false;
	}

	/**
	 * Receives the anchor point chosen in showContextMenu (last touch or hit-test point) before
	 * any popup or dialog is built.
	 */
	protected void onBeforeMenu(Point point) {
	}

	/**
	 * Runs after every click once the built-in or custom handling finishes. It does not run when a
	 * case returns early: 604 with no bundle or no widget tag, 812 with no page container, and 814
	 * with no URL.
	 */
	protected void onMenuItemClick(IX5WebViewBase.HitTestResult hitRet, int item) {
	}

	/**
	 * Called only after a popup or dialog has actually been shown, so not when the menu has no
	 * items or there is no current activity.
	 */
	protected void onMenuShown() {
	}

	/**
	 * The value is handed to setItemFilter on each new ContextMenuDialog before
	 * buildMenuForHitResult fills the menu.
	 */
	public BrowserPopupMenu.ItemFilter getMenuExtension() {
		return null;
	}

	/**
	 * Clearing the field after dismissing makes isMenuShowing report false until the next menu is
	 * shown.
	 */
	public void dismissMenu() {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	public boolean isMenuShowing() {
		return waitDialog != null && waitDialog.isShowing();
	}

	public abstract void onHitTest(IX5WebViewBase.HitTestResult hitRet);

	public abstract DialogInterface.OnDismissListener getOnDismissListener();

	@Override
	public boolean onLongClick(View v) {
		// The return value tells Android whether the long press was consumed; showContextMenu
		// returns false for a null hit result or an empty menu, leaving the press to the view.
		StatCollector.getInstance().recordAction(491);
		return showContextMenu(v, getHitTestResult());
	}

	/**
	 * The returned listener captures the web view, hit result and anchor point at menu-build time,
	 * so every action works on the element that was pressed, not on later page state.
	 */
	private View.OnClickListener createClickListener(
			final IX5WebView webView,
			final IX5WebViewBase.HitTestResult hitRet,
			final Point point) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bundle stays null unless the shown menu is a ContextMenuDialog carrying an
				// extra bundle; cases 604 and 814 need it and bail out or do nothing without it.
				Bundle bundle = null;
				// the plugin items of a context menu dialog are copied before it is dismissed
				if (waitDialog != null && waitDialog instanceof ContextMenuDialog) {
					Bundle tmp = ((ContextMenuDialog) waitDialog).getExtraBundle();
					if (tmp != null)
						bundle = new Bundle(tmp);
					// Dismissing before the switch frees waitDialog, so case 305 can store the new
					// dialog it opens there.
					waitDialog.dismiss();
					waitDialog = null;
				}
				// The empty branch means the subclass has fully handled this item.
				if (onMenuCustomHandle(v.getId(), hitRet, point)) {
				} else {
					switch (v.getId()) {
						// Opens a second ContextMenuDialog at the hit point filled with choice
						// items from the view controller, and keeps it in waitDialog so
						// dismissMenu can close it.
						case 305: {
							//打开一个预览窗口
							Activity ctx = FunctionWindowManager.getInstance()
									.getCurrentActivity();
							if (ctx != null) {
								StatCollector.getInstance().recordAction(498);

								ContextMenuDialog dialog = new ContextMenuDialog(ctx, webView,
										0, null, true);
								dialog.setAnimateOnShow(false);
								dialog.setMenuType(200);
								dialog.setAnchor(hitRet.getHitTestPoint());
								dialog.addChoiceItems(BrowserEngine.getInstance()
										.getViewController());
								waitDialog = dialog;
								dialog.show();
							}
							break;
						}
						case 500:
							StatCollector.getInstance().recordAction(492);
							showHitResultPreview(hitRet, point);
							break;
						case 501: {
							StatCollector.getInstance().recordAction(493);
							// getHitTestUrl gives null for hit types other than 5, 7 and 8; the
							// value is passed on to openUrl as is.
							String currentUrl = getHitTestUrl(hitRet);
							BrowserEngine.getInstance().openUrl(currentUrl, getSourceType(), 2);
							break;
						}
						case 502: {
							String currentUrl = webView.getUrl();
							if (TextUtils.isEmpty(currentUrl)) {
								currentUrl = webView.getUrl();
							}
							// Share data is added to the menu only when the page reports a URL.
							if (currentUrl != null) {
								BrowserEngine.getInstance().addToMenu(createShareData());
							}
							break;
						}
						case 503:
						case 504: {
							StatCollector.getInstance().recordAction(494);
							String url = null;
							// For hit type 0 the page URL is copied; otherwise the element URL is
							// used, and when that is null nothing is copied and no toast appears.
							if (hitRet.getType() == 0) {
								url = webView.getUrl();
							} else {
								url = getHitTestUrl(hitRet);
							}
							if (url != null) {
								// setText2 also keeps the text in the clipboard history.
								BrowserEngine.getInstance().getClipboardHistory().setText2(url);
								ToastHelper.showBottomToast(
										R.string.hd, Toast.LENGTH_SHORT);
							}

							// Both ids copy the URL; only 503 also reports the behaviour event.
							if (v.getId() == 503) {
								StatManager3.getInstance().reportBehaviorOnce("N113");
							}
							break;
						}
						case 505: {
							String currentUrl = getHitTestUrl(hitRet);
							BrowserEngine.getInstance().openUrl(currentUrl, getSourceType(), 2);
							break;
						}
						case 506: {
							// Type 7 shares the hit URL alone, type 0 shares the page title and
							// URL, and any other type shares nothing.
							int type = hitRet.getType();
							if (type == 7) {
								BrowserEngine.getInstance().share(new ShareInfo(0).setUrl(getHitTestUrl(hitRet)));
								break;
							}
							if (type == 0) {
								BrowserEngine.getInstance().share(new ShareInfo(0).setTitle(webView.getTitle()).setUrl(webView.getUrl()));
							}
							break;
						}
						case 600: {
							StatCollector.getInstance().recordAction(496);

							// Saving needs an image URL from the hit data and an SD card; either
							// missing ends the action, the latter with a toast.
							String imageUrl = getImageUrl(hitRet);
							if (imageUrl == null) {
								break;
							}
							if (!FileUtils.hasSDcard()) {
								ToastHelper.showBottomToast(
										R.string.he, Toast.LENGTH_SHORT);
								break;
							}

							String localImageUrl = null;
							// The URL is normalised through java.net.URL and has its anchor
							// stripped, so a malformed URL silently ends the action.
							try {
								localImageUrl = UrlUtils.stripAnhcor(UrlUtils.toURL(imageUrl).toString());
							} catch (MalformedURLException e) {
								break;
							}
							// The cached copy is tried first. Only when cacheUrlResource returns
							// false does a non-web URL get the failure toast, or a web URL get a
							// download into a new unique image file.
							if (!BrowserFileHelper.cacheUrlResource(localImageUrl, true, true)) {
								if (!UrlUtils.isWebUrl(localImageUrl)) {
									ToastHelper.showBottomToast(
											R.string.su, Toast.LENGTH_SHORT);
								} else {
									DownloadTask downloadTask = new DownloadTask();
									File f = BrowserFileHelper.createUniqueImageFile(localImageUrl,
											false);
									downloadTask.url = localImageUrl;
									// As the code sets it, redirectUrl carries the target file
									// name and contentType the target directory.
									downloadTask.redirectUrl = f.getName();
									downloadTask.contentType = f.getParent();
									downloadTask.status |= 0x20;
									downloadTask.canSplit = false;
									final DownloadTask2 task = BrowserEngine.getInstance()
											.getPluginManager()
											.createDownloadTask(downloadTask);
									// The listener hears events for every task of the plugin
									// manager, so it checks identity against this task and removes
									// itself on completion or failure; other events are ignored.
									BrowserEngine.getInstance().getPluginManager()
											.addTaskListener(new TaskListener() {

												@Override
												public void onTaskProgress(NetTask newTask) {
												}

												@Override
												public void onTaskFailed(NetTask newTask) {
													if (newTask == task) {
														BrowserEngine.getInstance().getPluginManager()
																.removeTaskListener(this);
														ToastHelper.showBottomToast(
																R.string.su, Toast.LENGTH_SHORT);
													}
												}

												@Override
												public void onTaskExtEvent(NetTask newTask) {
												}

												@Override
												public void onTaskCreated(NetTask newTask) {
												}

												@Override
												public void onTaskCompleted(NetTask newTask) {
													if (newTask == task) {
														BrowserEngine.getInstance().getPluginManager()
																.removeTaskListener(this);
														NotifyHelper.showFileMessage(
																BrowserEngine
																		.getInstance().getContext()
																		.getString(R.string.ha),
																task.getFileName(), task
																		.getSavePath(),
																false);
													}
												}

												@Override
												public void onTaskStarted(NetTask newTask) {
												}
											});
								}
							}
						}
						break;
						case 601: {
							String url = getImageUrl(hitRet);
							Bitmap picture = getImageBitmap(hitRet);
							if (url != null) {
								if (!FileUtils.hasSDcard()) {
									ToastHelper.showBottomToast(
											R.string.he, Toast.LENGTH_SHORT);
									break;
								}
								// The bitmap from the hit data is written through saveImage; on
								// success the share entry below is titled with the file name taken
								// from the image URL.
								int saveResult = FileUtils.saveImage(null, picture);
								if (saveResult != FileUtils.SUCCESS) {
									// Each known error code gets its own toast before the fallback
									// handling that follows.
									if (saveResult == FileUtils.ERR_SAVE_IMAGE_FAILED) {
										ToastHelper.showBottomToast(
												ResourceHelper.getStringById(R.string.hb),
												Toast.LENGTH_SHORT);
									} else if (saveResult == FileUtils.ERR_SDCARD_NOT_AVAILABLE) {
										ToastHelper.showBottomToast(
												R.string.he, Toast.LENGTH_SHORT);
									}
									File file = null;
									String path = null;
									if (file != null) {
										path = file.getAbsolutePath();
									}
									if (!TextUtils.isEmpty(path)) {
										ShareInfo info = new ShareInfo(1);
										info.setTitle(webView.getTitle()).setUrl(url)
												.setSrcPath(path)
												.setFilePath(webView.getUrl());
										BrowserEngine.getInstance().addToMenu(info);
										break;
									}
									ToastHelper.showBottomToast(
											R.string.oa, Toast.LENGTH_SHORT);
									break;
								}
								String fileName = UrlUtils2.getFileNameFromUrl(url);
								BrowserEngine.getInstance().addToMenu(
										new ShareInfo(2).setTitle(fileName));
							}
							break;
						}
						case 602: {
							StatCollector.getInstance().recordAction(500);
							// Asks the web view to show the image at the original hit-test point,
							// not at the touch point.
							webView.showImage(hitRet.getHitTestPoint().x,
									hitRet.getHitTestPoint().y);
						}
						break;
						case 604: {
							// Only image-text items carry the widget tag read below; other views
							// end the case without action.
							if (!(v instanceof QBImageTextView)) {
								break;
							}

							StatCollector.getInstance().recordAction(502);

							QBImageTextView subMenu = (QBImageTextView) v;

							// A return here also skips clearing the bundle and onMenuItemClick.
							if (bundle == null)
								return;

							int type = bundle.getInt("ResourceType");
							String pluginUrl = bundle.getString("plugin_url");
							String packageName = bundle.getString("plugin_package_name");
							String pluginTitle = bundle.getString("EventTargetText");
							String widgetTag = (String) subMenu.getTag();

							PluginPojo.PluginEventTarget target = new PluginPojo.PluginEventTarget();
							target.mUrl = pluginUrl;
							target.mText = pluginTitle;
							PluginInfo info = JarPluginLoader.getInstance().getPluginInfo(
									packageName);
							boolean isInstalled = JarPluginLoader.getInstance()
									.isPluginInstalled(packageName);
							// A plugin with no info, an empty URL or no install is downloaded
							// first. Otherwise its widget runs at once with the event target's URL
							// and text.
							if (info == null || TextUtils.isEmpty(info.url) || !isInstalled) {
								if (pluginProxy != null)
									pluginProxy.addPluginListener(packageName, WebContextMenuHandler.this);

								// The result stays -1 unless startDownloadPlugin returns true, so
								// an exception or false result removes the listener registered
								// just above.
								int result = -1;
								try {
									if (pluginProxy != null)
										result = pluginProxy.startDownloadPlugin(packageName, false) ? 0 : -1;
								} catch (Exception e) {
								}
								if (result != 0) {
									if (pluginProxy != null)
										pluginProxy.removePluginListener(packageName, WebContextMenuHandler.this);
								}

								// The widget tag, resource type and target are kept in shared
								// fields so they can be used once the plugin download reports
								// back.
								pluginName = widgetTag;
								pluginType = type;
								eventTarget = target;

								Activity ctx = FunctionWindowManager.getInstance()
										.getCurrentActivity();
								if (ctx != null) {
									// The loading dialog dismisses itself on Back and still passes
									// the key to the base class.
									progressDialog = new LoadingDialog(ctx) {
										@Override
										public boolean onKeyDown(int keyCode, KeyEvent event) {
											if (keyCode == KeyEvent.KEYCODE_BACK) {
												progressDialog.dismiss();
											}

											return super.onKeyDown(keyCode, event);
										}
									};
									progressDialog.setMessage(ResourceHelper
											.getStringById(R.string.hm));
									progressDialog.startLoading();
									progressDialog.show();
								}
							} else {
								if (widgetTag == null)
									return;
								try {
									if (pluginProxy != null)
										pluginProxy.runWidget(widgetTag, type, target.mUrl, target.mText);
								} catch (Exception e) {
								}
							}
							// Runs after both the download path and the direct widget run.
							refreshState();
						}
						break;
						case 605: {
							StatCollector.getInstance().recordAction(501);
							// getImageBitmap returns null when the hit data holds no image; that
							// value is passed to setWallpaper unchanged.
							BrowserEngine.getInstance().setWallpaper(getImageBitmap(hitRet));
						}
						break;
						case 606: {
							StatCollector.getInstance().recordAction(497);
							String url = getImageUrl(hitRet);
							// The image viewer opens only for a non-empty image URL.
							if (!TextUtils.isEmpty(url)) {
								ImageViewerWindow.showImageFromUrl(url);
							}
						}
						break;
						case 607: {
							BrowserEngine.getInstance().getTabManager().handleMenuAction(117);
						}
						break;
						// 700 and 704 both leave full screen; only 700 records statistics.
						case 700:
							StatCollector.getInstance().recordAction(495);
							setFullScreen(false);
							StatManager3.getInstance().reportBehaviorOnce("N121");
							break;

						case 704:
							setFullScreen(false);
							break;

						case 705:
							setFullScreen(true);
							break;

						case 708: {
							ClipboardHistory clipboardHistory = BrowserEngine.getInstance().getClipboardHistory();
							// Opens whatever text the clipboard currently holds, through the
							// subclass's openUrl.
							openUrl(clipboardHistory.readCurrentClipboard());
						}
						break;
						case 709:
							reload();
							break;
						case 710: {
							// Toggles night mode by reading the subclass state and writing its
							// inverse.
							boolean isNightMode = isNightMode();
							setNightMode(!isNightMode);
						}
						break;
						case 711: {
							// The input method service is taken from the context of the web view's
							// own view.
							InputMethodManager imm = (InputMethodManager) getWebView()
									.getView().getContext()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showInputMethodPicker();
						}
						break;
						case 812: {
							StatCollector.getInstance().recordAction(499);
							X5PageContainer webPageHolder =
									BrowserEngine.getInstance().getCurrentPageContainer();
							// Without a current page container the case returns, skipping the
							// bundle clear and onMenuItemClick.
							if (webPageHolder == null) {
								return;
							}
							String title = webPageHolder.getTitle();
							String url = webPageHolder.getUrl();
							ReadModePageSaver.getInstance().savePage(webPageHolder,
									new PageSaveCallback(url, title, 111));
							refreshState();
						}
						break;
						case 814: {
							// refreshState runs before the bundle is checked, so the state
							// refreshes even when nothing is collected.
							refreshState();

							String url = null;
							if (bundle != null) {
								url = bundle.getString("EventTargetText");
							}
							// The collected address is the bundle's "EventTargetText" entry,
							// passed as both URL arguments; an empty value returns and skips
							// onMenuItemClick.
							if (!TextUtils.isEmpty(url)) {
								CollectHelper.getInstance().collect(null, null, url, url, null, 110);
								break;
							}
							return;
						}
						// Cases 900 to 1002 all act on hitRet.getExtra(); the open cases differ
						// only in the last openUrl argument.
						case 900:
							StatCollector.getInstance().recordAction(503);
							BrowserEngine.getInstance().openUrl(hitRet.getExtra(), (byte) 0, 2);
							break;

						case 901:
							StatCollector.getInstance().recordAction(504);
							BrowserEngine.getInstance().openUrl(hitRet.getExtra(), (byte) 0, 15);
							break;

						case 902:
							StatCollector.getInstance().recordAction(505);
							BrowserEngine.getInstance().share(new ShareInfo(0).setUrl(hitRet.getExtra()));
							break;

						case 903: {
							StatCollector.getInstance().recordAction(506);
							BrowserEngine.getInstance().getClipboardHistory()
									.setText2(hitRet.getExtra());
							ToastHelper.showBottomToast(
									R.string.hd, Toast.LENGTH_SHORT);
						}
						break;
						case 1000:
							StatCollector.getInstance().recordAction(507);
							BrowserEngine.getInstance().openUrl(hitRet.getExtra(), (byte) 0, 1);
							break;

						case 1001:
							StatCollector.getInstance().recordAction(508);
							// Unlike 903 and 1002, this copy shows no toast.
							BrowserEngine.getInstance().getClipboardHistory().setText2(hitRet.getExtra());
							break;

						case 1002: {
							StatCollector.getInstance().recordAction(509);
							BrowserEngine.getInstance().getClipboardHistory()
									.setText2(hitRet.getExtra());
							ToastHelper.showBottomToast(
									R.string.hd, Toast.LENGTH_SHORT);
						}
						break;
						case 3100: {
							Activity ctx = FunctionWindowManager.getInstance()
									.getCurrentActivity();
							if (ctx != null) {
								// The find dialog is registered with the current activity first,
								// and shown only if an instance exists after that.
								FindDialog.registerWithActivity(ctx);
								if (FindDialog.getInstance() != null) {
									FindDialog.getInstance().show();
								}
							}
						}
						break;

						default:
							break;
					}
				}
				if (bundle != null) {
					// Clears only the copy made at the top of onClick.
					bundle.clear();
				}
				onMenuItemClick(hitRet, v.getId());
			}
		};
	}

	/**
	 * Rebuilds a ContextMenuDialog from saved plugin-menu contents at the hit-test point; a null
	 * bundle, web view or hit result shows nothing.
	 */
	public void restoreMenu(IX5WebView webView, IX5WebViewBase.HitTestResult hitResult,
			Bundle menuContents) {
		if (menuContents == null) {
			return;
		}

		if (webView == null) {
			return;
		}

		if (hitResult == null) {
			return;
		}

		Point hitTestPoint = hitResult.getHitTestPoint();

		Activity ctx = FunctionWindowManager.getInstance().getCurrentActivity();
		if (ctx != null) {
			ContextMenuDialog dialog = new ContextMenuDialog(ctx, getWebView(), 0, null, false);
			// The click listener uses the given web view, while the dialog itself is built on
			// getWebView().
			dialog.setClickListener(createClickListener(webView, hitResult, hitTestPoint));
			dialog.setOnCancelListener(getOnCancelListener());
			dialog.setOnDismissListener(getOnDismissListener());
			dialog.setAnimateOnShow(false);
			dialog.addPluginItems(menuContents);
			dialog.setMenuType(204);
			dialog.setAnchor(hitTestPoint);
			dialog.show();
			waitDialog = dialog;
		}
	}

	/**
	 * Returns false for a null hit result or an empty menu and true otherwise. On mobile data or
	 * Wi-Fi it first reloads images, then tells the subclass about the hit.
	 */
	public boolean showContextMenu(View v, IX5WebViewBase.HitTestResult hitResult) {
		if (hitResult == null) {
			return false;
		}
		if (Apn.isWifiMode() || Apn.is3GMode()) {
			reloadImagesIfNeeded();
		}
		onHitTest(hitResult);
		Point point = null;
		// A single-press hit anchors at the last touch point; any other hit anchors at the
		// hit-test point.
		if (hitResult.isFromSinglePress()) {
			point = getLastTouchPoint();
		} else {
			point = hitResult.getHitTestPoint();
		}

		onBeforeMenu(point);

		// Hit type 9 gets the edit-text popup with full-screen and clipboard actions instead of
		// the context menu.
		if (hitResult.getType() == 9) {
			Activity ctx = FunctionWindowManager.getInstance().getCurrentActivity();
			if (ctx != null) {
				EditTextPopup popup = new EditTextPopup(ctx, true, null,
						createPopupClickListener(), getWebView());
				popup.setOnCancelListener(getOnCancelListener());
				popup.setAnchor(point);
				popup.setOnDismissListener(getOnDismissListener());
				popup.show();
				onMenuShown();
				waitDialog = popup;
			}
		} else {
			Activity ctx = FunctionWindowManager.getInstance().getCurrentActivity();
			if (ctx != null) {
				ContextMenuDialog dialog = new ContextMenuDialog(ctx, getWebView(), 0, null, true);
				dialog.setClickListener(createClickListener(getWebView(), hitResult, point));
				dialog.setOnCancelListener(getOnCancelListener());
				dialog.setOnDismissListener(getOnDismissListener());
				dialog.setItemFilter(getMenuExtension());
				dialog.buildMenuForHitResult(hitResult);
				dialog.setAnchor(point);

				// If the filter and hit result leave no items, nothing is shown, waitDialog is
				// cleared and the press is not consumed.
				if (dialog.getItemCount() <= 0) {
					waitDialog = null;
					return false;
				}

				dialog.show();

				onMenuShown();
				waitDialog = dialog;

				int type = hitResult.getType();
				// Behaviour events are reported once for hit types 0 and 10 and for type 7.
				if (type == 0 || type == 10) {
					StatManager3.getInstance().reportBehaviorOnce("N117");
				}

				if (type == 7) {
					StatManager3.getInstance().reportBehaviorOnce("N118");
				}

			}
		}

		return true;
	}

	/**
	 * Flies a bitmap from the given point to the centre of the address bar's multi-window button.
	 * Example: a 1440x960 bitmap on a 1080-wide screen is scaled to 1080x720 (960*1080/1440). It
	 * then starts at point.x-540, clamped to 0, and is raised by dimension ca. A button at
	 * (900,50) sized 60x40 gives the target (930,70).
	 */
	public static void showImageAnimation(Bitmap bmp, Point point) {
		if (bmp == null) {
			return;
		}

		// The image flies to the address bar's multi-window button.
		AddressBarView2 bar = AddressBarController.getInstance().getAddressBarView();
		Point anchor = bar != null ? bar.getMultiWindowPoint() : null;
		ImageSizeInfo sizeInfo = bar != null ? bar.getMultiWindowSize() : null;
		if (anchor == null || sizeInfo == null) {
			return;
		}
		final int iconLeft = anchor.x;
		final int iconTop = anchor.y;
		final int iconShrinkX = iconLeft + sizeInfo.width / 2;
		final int iconShrinkY = iconTop + sizeInfo.height / 2;

		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int maxWidth = BrowserEngine.getInstance().getScreenWidth();
		int destWidth = width;
		int destHeight = height;
		if (width > maxWidth) {
			destHeight = (int) ((float) height * maxWidth / width);
			destWidth = maxWidth;
		}

		QBImageView2 view = new QBImageView2(BrowserEngine.getInstance().getContext());
		view.setImageBitmap(bmp);
		view.setImageSize(destWidth, destHeight);

		int startX = point.x - destWidth / 2;
		int startY = point.y - destHeight / 2 - ResourceHelper.getDimensionPixelSize(
				R.dimen.ca);

		if (startX < 0) {
			startX = 0;
		}

		QBBezierAnimView animView = new QBBezierAnimView();
		animView.setAnimPoint(startX, startY, iconShrinkX, iconShrinkY);
		animView.setContent(view);
		animView.show();
		animView.startBezierAnim();
	}

	/**
	 * Flies text from the given point to the centre of the multi-window button. Text wider than
	 * two thirds of the target x is cut to as many characters as copies of string r9 fit in that
	 * width, plus "...". Example: with target x 930 the limit is 620 px; if r9 is 31 px wide, 20
	 * characters are kept.
	 */
	public static void showTextAnimation(String strText, Point point) {
		if (TextUtils.isEmpty(strText)) {
			return;
		}

		// The text flies to the address bar's multi-window button.
		AddressBarView2 bar = AddressBarController.getInstance().getAddressBarView();
		Point anchor = bar != null ? bar.getMultiWindowPoint() : null;
		ImageSizeInfo sizeInfo = bar != null ? bar.getMultiWindowSize() : null;
		if (anchor == null || sizeInfo == null) {
			return;
		}
		final int iconLeft = anchor.x;
		final int iconTop = anchor.y;
		final int iconShrinkX = iconLeft + sizeInfo.width / 2;
		final int iconShrinkY = iconTop + sizeInfo.height / 2;

		final int offsetY = iconShrinkY;

		int textSize = ResourceHelper.getDimensionPixelSize(
				R.dimen.dp);
		int width = StringUtils.getStringWidth(strText, textSize);
		int maxWidth = (iconShrinkX << 1) / 3;
		if (width > maxWidth) {
			int maxCount = StringUtils.getStringWidth(
					ResourceHelper.getStringById(R.string.r9), textSize);
			maxCount = maxWidth / maxCount;
			int oldCount = strText.length();
			// maxCount falls back to the full length when it is zero or exceeds the text, so
			// substring stays in range.
			if (maxCount <= 0 || maxCount > oldCount) {
				maxCount = oldCount;
			}
			strText = strText.substring(0, maxCount) + "...";
		}

		int startX = point.x;
		int startY = point.y;
		if (startX < 0) {
			startX = 0;
		}

		QBBezierAnimView animView = new QBBezierAnimView();
		animView.setAnimPoint(startX, startY, iconShrinkX, offsetY);
		animView.setContentText(BrowserEngine.getInstance().getContext(), strText, textSize);
		animView.show();
		animView.startBezierAnim();
	}

	/**
	 * Type 5 yields the picture URL from ImageData, types 7 and 8 yield the extra string, and all
	 * other types yield null.
	 */
	public static String getHitTestUrl(IX5WebViewBase.HitTestResult hitResult) {
		String url = null;
		switch (hitResult.getType()) {
			case 5:
				Object data = hitResult.getData();
				if (data instanceof IX5WebViewBase.HitTestResult.ImageData) {
					url = ((IX5WebViewBase.HitTestResult.ImageData) data).mPicUrl;
				}
				break;

			case 7:
			case 8:
				url = hitResult.getExtra();
				break;

			default:
				break;
		}

		return url;
	}

	/**
	 * ImageAnchorData is checked before ImageData; any other data yields null.
	 */
	String getImageUrl(IX5WebViewBase.HitTestResult hitResult) {
		String url = null;
		Object data = hitResult.getData();
		if (data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
			url = ((IX5WebViewBase.HitTestResult.ImageAnchorData) data).mPicUrl;
		} else if (data instanceof IX5WebViewBase.HitTestResult.ImageData) {
			url = ((IX5WebViewBase.HitTestResult.ImageData) data).mPicUrl;
		}
		return url;
	}

	/**
	 * Same lookup order as getImageUrl; no image data means a null bitmap.
	 */
	Bitmap getImageBitmap(IX5WebViewBase.HitTestResult hitResult) {
		Bitmap bmp = null;
		Object data = hitResult.getData();
		if (data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
			bmp = ((IX5WebViewBase.HitTestResult.ImageAnchorData) data).mBmp;
		} else if (data instanceof IX5WebViewBase.HitTestResult.ImageData) {
			bmp = ((IX5WebViewBase.HitTestResult.ImageData) data).mBmp;
		}
		return bmp;
	}

	public void showHitResultPreview(IX5WebViewBase.HitTestResult hitResult, Point point) {
		// Nothing is opened or animated unless links may open in background tabs (the setting).
		boolean isHidenTabEnabled = BrowserEngine.getInstance().getSettings().isOpenInBackground();
		if (!isHidenTabEnabled) {
			return;
		}

		String strUrl = getHitTestUrl(hitResult);
		// Opens the URL before animating, so the tab opens even when point is null and no
		// animation plays.
		BrowserEngine.getInstance().openUrl(strUrl, getSourceType(), 15);

		if (point != null) {
			Object data = hitResult.getData();
			// An anchor with a title animates that title; an untitled anchor, or image data,
			// animates the link thumbnail instead.
			if (data instanceof IX5WebViewBase.HitTestResult.AnchorData) {
				String strName = ((IX5WebViewBase.HitTestResult.AnchorData) hitResult
						.getData()).mAnchorTitle;
				if (!TextUtils.isEmpty(strName)) {
					showTextAnimation(strName, point);
				} else {
					showImageAnimation(
							ResourceHelper
									.getBitmapById(com.tencent.mtt.R.drawable.image_link_open_back_thumbnail),
							point);
				}
			} else if (data instanceof IX5WebViewBase.HitTestResult.ImageAnchorData
					|| data instanceof IX5WebViewBase.HitTestResult.ImageData) {
				showImageAnimation(
						ResourceHelper
								.getBitmapById(com.tencent.mtt.R.drawable.image_link_open_back_thumbnail),
						point);
			}
		}
	}

	/**
	 * waitDialog is dismissed but not cleared here, so isMenuShowing falls back to isShowing. Ids
	 * 2 and 4 leave and enter full screen; 32 opens the clipboard text.
	 */
	private View.OnClickListener createPopupClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (waitDialog != null) {
					waitDialog.dismiss();
				}
				switch (v.getId()) {
					case 2:
						StatCollector.getInstance().recordAction(510);
						setFullScreen(false);
						break;
					case 4:
						StatCollector.getInstance().recordAction(512);
						setFullScreen(true);
						break;
					case 32: {
						StatCollector.getInstance().recordAction(511);
						ClipboardHistory clipboardHistory = BrowserEngine.getInstance().getClipboardHistory();
						openUrl(clipboardHistory.readCurrentClipboard());
						break;
					}
					default:
						break;
				}
			}
		};
	}
}
