/*
 * Builds the context menu shown after a long press, choosing items from the menu type and the
 * hit-test result of either a system WebView (menu type 5) or an X5 view. The constructor binds a
 * plugin service whose proxy later feeds plugin menu items. Image hits also start a plugin load
 * and a background QR-code scan, which posts to a main-thread handler that appends item 605 if the
 * menu is still open. Items capture the click listener current when they are added, so
 * setClickListener must run before the build methods. Dismissal clears the extra bundle and
 * notifies either the current tab or the long-click callback, depending on the menu type.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.android.browserirob.R;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.ReflectUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.plugin.PluginService;
import com.tencent.mtt.browser.plugin.engine.PluginEngine;
import com.tencent.mtt.browser.setting.FastPageManager;
import com.tencent.mtt.browser.toolbar2.BrowserTab;
import com.tencent.image.cache.ImageCache;
import com.tencent.mtt.browser.x5.x5webview.X5PageContainer;
import com.tencent.mtt.external.qrcode.inhost.IQRCodeExtension;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.util.ArrayList;
import java.util.Map;

public class ContextMenuDialog extends BrowserPopupMenu implements QBPluginFactory.IBindPluginCallback {
	View.OnClickListener clickListener = null;

	/**
	 * The long-pressed view; its URL is read only when it is an X5PageContainer or an IX5WebView,
	 * and any other object yields no URL.
	 */
	private Object hitTarget;
	private LongClickListener callback = null;
	private Bundle extraBundle = null;
	// 用于回调长按-扫描二维码
	IQRCodeExtension qrCodeExtension = null;
	/**
	 * Type of the most recent X5 hit; it is recorded here but only read within
	 * buildMenuForHitResult.
	 */
	private int hitType = 0;

	/**
	 * Selects the build branch, whether the preview and URL items appear, and which listener
	 * dismiss notifies.
	 */
	private int menuType = 0;

	public ContextMenuDialog(Context context, Object hitTarget, int type,
			LongClickListener callback, boolean shouAddBar) {
		super(context, false, shouAddBar);

		// 设置插件服务的本地实现
		BrowserEngine.getInstance().getPluginFactory().setLocalPluginServiceImpl(PluginService.getInstance());
		// 主动绑定插件服务
		BrowserEngine.getInstance().getPluginFactory().bindPluginService(this);

		this.hitTarget = hitTarget;
		this.menuType = type;
		this.callback = callback;

		setGravity(Gravity.CENTER);
	}

	private void addPreviewItem() {
		// Menu types 2, 3 and 7 never get the preview item 305.
		if (menuType != 2 && menuType != 3 && menuType != 7)
    		this.addMenuItem(305, clickListener);
	}

    /** Which menu to build: 0 for a page, 5 for a system WebView's hit, 200 for the preview's choices, and so on. */
    public void setMenuType(int type) {
        this.menuType = type;
    }

    public Bundle getExtraBundle() {
		return extraBundle;
	}

	private void setExtraBundle(Bundle bundle) {
		this.extraBundle = bundle;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Set first in dismiss, so a scan that finishes after the menu closes adds no item.
	 */
	boolean menuDismissed = false;

	/**
	 * Bound to the main looper so the item is added and the layout refreshed on the UI thread,
	 * whatever thread sent the message.
	 */
	Handler detectHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (!menuDismissed) {
				addMenuItem(605, clickListener);
				updateLayout();
			}
		};
	};

	public void detectQrCodeAsync(final Bitmap bitmap) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only a positive detection posts a message; a failed or rejected scan leaves the
				// menu unchanged.
				if (decodeQrCode(bitmap)) {
					detectHandler.sendEmptyMessage(0);
				}
			}
		}, "qrcodeDetect").start();
	}

	boolean decodeQrCode(Bitmap bitmap) {
		// An item filter that rejects 605 skips the scan entirely, because its result could never
		// be shown.
		if (getItemFilter() != null && !getItemFilter().accept(605))
			return false;

		try {
			// Only bitmaps under 400 pixels in both dimensions are scanned: 300x200 passes, while
			// 400x10 returns false.
			if (bitmap == null || bitmap.getWidth() >= 400 || bitmap.getHeight() >= 400
					|| qrCodeExtension == null)
				return false;

			if (bitmap != null) {
				bitmap = qrCodeExtension.igetAvaiableDimenBitmap(bitmap);
			}

			if (bitmap == null || bitmap.isRecycled())
				return false;

			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			// One int per pixel, so a 300x200 bitmap needs 60000 ints; an OutOfMemoryError here or
			// later is caught and reported as no code found.
			int[] intArray = new int[width * height];
			bitmap.getPixels(intArray, 0, width, 0, 0, width, height);
			// 选中文图片防止OOM，再次回收bitmap
			bitmap.recycle();
			return qrCodeExtension.idetect(intArray, width, height);
		} catch (OutOfMemoryError e) {
			return false;
		}
	}

	private void loadQrCodePlugin(final byte[] data) {
		// Only caches the extension for later hits; unlike loadQrCodePluginAndDetect, it starts no
		// scan once loading finishes.
		DexPluginLoader.invokeAsync("com.tencent.mtt.qrcode.jar",
				"com.tencent.mtt.external.qrcode.ZxingUtils", 5006,
				new DexPluginLoader.LoadCallback() {
					@Override
					public void onSuccess(final Object object) {
						if (object != null && object instanceof IQRCodeExtension) {
							qrCodeExtension = (IQRCodeExtension) object;
						}
					}

					@Override
					public void onFailure() {

					}
				}, new Object[0]);
	}

	/**
	 * 加载二维码插件并检测
	 * 
	 * @param InBitmap
	 */
	private void loadQrCodePluginAndDetect(final Bitmap InBitmap) {
		DexPluginLoader.invokeAsync("com.tencent.mtt.qrcode.jar",
				"com.tencent.mtt.external.qrcode.ZxingUtils", 5006,
				new DexPluginLoader.LoadCallback() {
					@Override
					public void onSuccess(final Object object) {
						if (object != null && object instanceof IQRCodeExtension) {
							qrCodeExtension = (IQRCodeExtension) object;
						}

						// Runs even when the loaded object is not an IQRCodeExtension;
						// decodeQrCode then returns false because the extension is still null.
						detectQrCodeAsync(InBitmap);
					}

					@Override
					public void onFailure() {

					}
				}, new Object[0]);
	}

	/**
	 * 为支持当前内容类型的插件添加菜单项
	 * 
	 * @param bundle
	 */
	public void addPluginItems(Bundle bundle) {
		// Stored before the plugin lookup, so getExtraBundle returns it even when no plugin
		// matches.
		setExtraBundle(bundle);
		String pluginURl = bundle.getString("plugin_content");

		ArrayList<QBPluginItemInfo> plugins = null;
		try {
			// A RemoteException from the proxy is swallowed and leaves plugins null, which also
			// skips item 814.
			if (null != pluginProxy) {
				plugins = pluginProxy.getAllPluginList();
			}
		} catch (RemoteException e) {

		}

		if (null != plugins) {
			for (int i = 0; i < plugins.size(); ++i) {
				QBPluginItemInfo plugin = plugins.get(i);
				if (plugin != null) {
					String supportedFormat = plugin.mExt;
					// A plugin matches when its extension string equals the bundle's
					// plugin_content, such as "img" from the image branch.
					if (null != supportedFormat && supportedFormat.contentEquals(pluginURl)) {
						if (null != plugin.mIconUrl && null != plugin.mTitle) {
							String id = "qb://addon/" + plugin.mPackageName;
							// Each match writes its own url and package name into the same bundle
							// before its item is added, so later matches overwrite these keys in
							// that object.
							bundle.putString("plugin_url", plugin.mUrl);
							bundle.putString("plugin_package_name", plugin.mPackageName);
							addIconMenuItem(id, plugin.mTitle, plugin.mIconUrl, clickListener,
									bundle, false);
						}
					}
				}
			}
			// Added once after the loop, whether or not any plugin matched, but only when the
			// plugin list was obtained.
			addItemForUrl(814);
		}

	}

	private void addItemForUrl(int menuId) {
		// Type 3 never gets the URL item, and type 4 gets it only when the extra bundle carries
		// non-empty EventTargetText.
		if (menuType == 3)
			return;
		if (menuType == 4) {
			boolean isEmpty = extraBundle == null
					|| TextUtils.isEmpty(extraBundle.getString("EventTargetText"));
			if (isEmpty)
				return;
		}

		String url = "";
		if (hitTarget != null && hitTarget instanceof X5PageContainer) {
			url = ((X5PageContainer) hitTarget).getUrl();
		} else if (hitTarget != null && hitTarget instanceof IX5WebView) {
			url = (((IX5WebView) hitTarget)).getUrl();
		}

		// Pages without a URL or loaded from a local file get no item.
		if (!TextUtils.isEmpty(url) && !FileUtils.isLocalFile(url)) {
			addMenuItem(menuId, clickListener);
		}
	}

	public void addChoiceItems(final FastPageManager pageSpeed) {
		// Current page mode, used only to pre-check one of the four switch items below.
		int selected = pageSpeed.getMode();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int viewId = v.getId();
				int oldId = -1;
				int oldMode = pageSpeed.getMode();
				int newMode = -1;

				// Maps the clicked switch id to a mode: 2000 to 0, 2001 to 1, 3002 to 2, 3003 to
				// 3; any other id gives -1.
				switch (viewId) {
				case 2000:
					newMode = 0;
					break;
				case 2001:
					newMode = 1;
					break;
					
				case 3002:
				    newMode = 2;
					break;

				case 3003:
				    newMode = 3;
					break;

				default:
					break;
				}
				// Example: with mode 1 active, clicking 3002 gives newMode 2, unchecks 2001,
				// checks 3002 and passes the view id 3002 to selectPageMode; clicking the active
				// switch changes nothing.
				if (oldMode != newMode) {
					switch (oldMode) {
					case 0:
						oldId = 2000;
						break;
					case 1:
						oldId = 2001;
						break;
					case 2:
					    oldId = 3002;
					    break;
					case 3:
					    oldId = 3003;
					    break;
					default:
						break;
					}
				
					setItemChecked(oldId, false);
					setItemChecked(viewId, true);
					pageSpeed.selectPageMode(viewId);				
				}

			}
		};
		this.addSwitchMenuItem(2000, listener,
				2131493205, 0 == selected);
		this.addSwitchMenuItem(2001, listener,
				R.string.ig, 1 == selected);
		this.addSwitchMenuItem(3002, listener,
                R.string.ik, 2 == selected);
		this.addSwitchMenuItem(3003, listener,
                R.string.il, 3 == selected);
	}

	@SuppressWarnings("unchecked")
	public void buildMenuForHitResult(final Object data) {
		if (5 == menuType) {

			WebView.HitTestResult result = (WebView.HitTestResult) data;
			int type = result.getType();

			// System WebView branch: the image bytes come from the on-disk cache, keyed by the URL
			// in getExtra.
			if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				// 图片
				String uri = result.getExtra();
				final int androidVersion = DeviceUtils2.getSdkVersion();
				byte[] imageData = new ImageCache(BrowserEngine.getInstance().getContext(), "qimage").getBytes(uri);
				// With no extension loaded yet, this call only starts loading it, so the first
				// image hit is not scanned and later hits are.
				if (qrCodeExtension == null) {
					loadQrCodePlugin(imageData);
				} else {
					Bitmap bitmap = null;
					if (qrCodeExtension != null) {
						bitmap = qrCodeExtension.igetAvaiableDimenBitmap(imageData);
					}
					detectQrCodeAsync(bitmap);
				}

				if (!UrlUtils2.isInvalidUrl(uri)) {
					// Open and open-in-background items (500, 501) appear only for image links
					// with a valid image URL.
					if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
						addMenuItem(500, clickListener);
						addMenuItem(501, clickListener);
					}
				}
				Object file = null;
				try {
					// CacheManager is looked up by reflection; if the class is absent, file stays
					// null and item 600 is not added.
					file = ReflectUtils.invokeStaticMethod(
							Class.forName("android.webkit.CacheManager"),
							"getCacheFile",
							new Class[] { String.class, Map.class }, new Object[] {
									result.getExtra(), null });
				} catch (ClassNotFoundException e) {

				}

				if (androidVersion < 14 && file != null) {// 4.0以上用不了该功能
					addMenuItem(600, clickListener);
				}

				addMenuItem(606, clickListener);

				// Without cached bytes the image items depending on them are hidden.
				if (imageData == null || imageData.length == 0) {
					hideItem(600);
					hideItem(601);
				}
				if (uri.startsWith("file://")) {
					// file Url不显示下载
					hideItem(601);
				}

				if (uri.startsWith("data:")) {
					hideItem(501);
				}
			} else if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
				addMenuItem(500, clickListener);
				addMenuItem(501, clickListener);
				addMenuItem(700, clickListener);
				addMenuItem(503, clickListener);
			} else if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
				addMenuItem(700, clickListener);
				addMenuItem(812, clickListener);
			} else if (type == WebView.HitTestResult.PHONE_TYPE) {
				addTitle(result.getExtra());
				addMenuItem(900, clickListener);
				addMenuItem(903, clickListener);
				addMenuItem(901, clickListener);
				addMenuItem(902, clickListener);
			} else if (type == WebView.HitTestResult.EMAIL_TYPE) {
				addMenuItem(1000, clickListener);
				addMenuItem(1001, clickListener);
				addMenuItem(1002, clickListener);
			}

		} else {
			IX5WebViewBase.HitTestResult result = (IX5WebViewBase.HitTestResult) data;
			hitType = result.getType();
			// X5 branch: hit type 8 is an image inside a link (ImageAnchorData) and 5 a plain
			// image (ImageData); the data object decides which URL and bitmap are read.
			if (hitType == 8 || hitType == 5) {
				String picURL = null;
				String anchorURL = null;
				Bitmap imgBitmap = null;
				Object object = result.getData();
				if (object instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
					picURL = ((IX5WebViewBase.HitTestResult.ImageAnchorData) object).mPicUrl;
					anchorURL = result.getExtra();
					imgBitmap = ((IX5WebViewBase.HitTestResult.ImageAnchorData) object).mBmp;
				} else if (object instanceof IX5WebViewBase.HitTestResult.ImageData) {
					picURL = ((IX5WebViewBase.HitTestResult.ImageData) object).mPicUrl;
					imgBitmap = ((IX5WebViewBase.HitTestResult.ImageData) object).mBmp;
				}
				if (!UrlUtils2.isInvalidUrl(picURL)) {
					if (hitType == 8) {
						addMenuItem(500, clickListener);
						addMenuItem(501, clickListener);
						// For a data: anchor, the open-in-background item 501 is hidden but 500
						// stays.
						if (!TextUtils.isEmpty(anchorURL) && anchorURL.startsWith("data:")) {
							hideItem(501);
						}
					}
				}

                // With a usable bitmap, 600 is enabled; otherwise 602 is added (disabled for type
                // 3) and 600 is shown disabled.
                if(imgBitmap != null && !imgBitmap.isRecycled()){
                    addMenuItem(600, clickListener);
                }else{
                    addMenuItem(602, clickListener);
                    if(menuType == 3){
                        setItemEnabled(602, false);
                    }
                    addMenuItem(600, clickListener);
                    setItemEnabled(600, false);
                }
				addMenuItem(606, clickListener);

				// Plugin items are offered only when at least one plugin handles the "img"
				// extension and the hit carries image data.
				int imgPlugNum = PluginEngine.getInstance().countPluginsByExt("img");
				if (imgPlugNum >= 1) {
					boolean hasPluginShow = false;
					String targetUrl = "";
					Object hitData = result.getData();
					if (hitData instanceof IX5WebViewBase.HitTestResult.ImageData) {
						picURL = ((IX5WebViewBase.HitTestResult.ImageData) object).mPicUrl;
						hasPluginShow = true;
						targetUrl = picURL;
					} else if (hitData instanceof IX5WebViewBase.HitTestResult.ImageAnchorData) {
						hasPluginShow = true;
						picURL = ((IX5WebViewBase.HitTestResult.ImageAnchorData) hitData).mPicUrl;
						targetUrl = picURL;
					}
					if (hasPluginShow) {
						Bundle bundle = new Bundle();
						if (picURL != null)
							bundle.putString("EventTargetUrl", targetUrl);
						bundle.putString("plugin_content", "img");
						setExtraBundle(bundle);
						addPluginItems(bundle);
					}
				}
				
				// 支持图片二维码扫描
				if(qrCodeExtension == null){
					loadQrCodePluginAndDetect(imgBitmap);
                }else {
                    detectQrCodeAsync(imgBitmap);
                }
			}
			else if (hitType == 7) {
				addMenuItem(500, clickListener);
				// Type 2 omits the open-in-background item 501 for plain links.
				if (menuType != 2) {
					addMenuItem(501, clickListener);
				}
				addMenuItem(503, clickListener);
				addMenuItem(700, clickListener);
			} else if (hitType == 2) {
				// Phone hits show the number as a title beside a fixed label, then the four phone
				// actions.
				addTitleAndItem(result.getExtra(),
						ResourceHelper.getStringById(R.string.kt));
				addMenuItem(900, clickListener);
				addMenuItem(903, clickListener);
				addMenuItem(901, clickListener);
				addMenuItem(902, clickListener);
			} else if (hitType == 4) {
				addMenuItem(1000, clickListener);
				addMenuItem(1001, clickListener);
				addMenuItem(1002, clickListener);
			} else if (hitType == 0
					|| hitType == 10) {

				addMenuItem(700, clickListener);
				addPreviewItem();
				boolean localPage = hitTarget != null && hitTarget instanceof IX5WebView ?
						(!TextUtils.isEmpty(((IX5WebView) hitTarget).getUrl())
						&& (((IX5WebView) hitTarget).getUrl().startsWith("file://")
								 || UrlUtils2.isInternalPageUrl(((IX5WebView) hitTarget).getUrl()))) : false;
				boolean isNightMode = this.menuType == 0 ? false : true;
				// Item 506 requires menu type 0, a non-local page and page tools enabled; 3100
				// requires only type 0 and page tools.
				if(!localPage && !isNightMode){
					if(EngineConfig.getInstance().isPageToolsEnabled()){
						addMenuItem(506, clickListener);
					}
				}
				if( this.menuType == 0 && EngineConfig.getInstance().isPageToolsEnabled()){
					addMenuItem(3100, clickListener);
				}
			}
		}
	}

	@Override
	public QBImageTextView addMenuItem(int id, View.OnClickListener listener) {
		return super.addMenuItem(id, listener);

	}

	QBPluginProxy pluginProxy = null;

	@Override
	public void onBindPluginSuccess(QBPluginProxy proxy) {
		// Kept for addPluginItems; a failed bind leaves it null and plugin items are simply
		// absent.
		pluginProxy = proxy;
	}

	@Override
	public void onBindPluignFailed() {

	}

	@Override
	public void dismiss() {
		menuDismissed = true;
		super.dismiss();

		// Cleared and dropped so no bundle contents outlive the menu; getExtraBundle returns null
		// afterwards.
		if(extraBundle != null){
			extraBundle.clear();
			extraBundle = null;
		}
		// Types 0 and 1 report to the current tab, types 2, 3, 4, 6 and 7 to the long-click
		// callback, and the remaining types notify nobody.
		if (menuType == 0
				|| menuType == 1) {
			BrowserTab tab = BrowserEngine.getInstance().getTabManager().getCurrentTab();
			if (tab != null){
				tab.onContextMenuDismiss();
			}
		} else if (menuType == 2
				|| menuType == 3
				|| menuType == 4
				|| menuType == 6
				|| menuType == 7) {
			if (callback != null) {
				callback.onMenuDismiss();
			}
		}
		// Nulled last, after the notifications; items added later by a late scan are already
		// blocked by menuDismissed.
		clickListener = null;
	}

	// 添加按键监听
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The menu key closes the menu and consumes the event; all other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
