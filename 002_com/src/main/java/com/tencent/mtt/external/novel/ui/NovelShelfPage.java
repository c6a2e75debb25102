/*
 * A novel bookshelf page for one cp id: it builds a title bar over a recycler list whose
 * NovelShelfAdapter is fed from NovelBookshelfEngine, and it routes toolbar, delete-bar and item
 * clicks to edit, delete, layout and navigation actions posted to the NovelPageContainer. Engine
 * events are posted to messageHandler, which runs on the main looper and calls applyMode and
 * refreshBooks. The page shares the engine's shelfReady flag: the constructor and setArguments set
 * it true, and the first shelf response sets it false, so reloadShelf reloads only once per
 * arrival. loadDelayMs holds back the first shelf response by 300 ms and then drops to 0. destroy
 * removes the listeners and pending messages that the constructor and active set up.
 */
package com.tencent.mtt.external.novel.ui;

import MTT.GetShelfDataRsp;
import MTT.getUserCircleMsgRsp;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.toolbar.BrowserToolbar;
import com.tencent.mtt.browser.video.ScreenBrightnessUtils;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelCacheManager;
import com.tencent.mtt.external.novel.engine.NovelEngineEvent;
import com.tencent.mtt.external.novel.engine.NovelEngineListener;
import com.tencent.mtt.external.novel.engine.NovelOfflineManager;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.external.novel.engine.NovelUrlUtils;
import com.tencent.mtt.external.novel.engine.ShelfBannerManager;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.UrlFactory;
import com.tencent.mtt.uifw2.base.res.SkinManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class NovelShelfPage extends NovelBasePage
		implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener,
		AccountManager2.HeadImageListener, NovelEngineListener, NovelOfflineManager.OfflineTaskListener,
		EditableAdapter.ItemListener
{
	public static int ITEM_MARGIN = ResourceHelper.getDimensionPixelOffset(R.dimen.ez);
	public static int SHELF_PADDING = ResourceHelper.getDimensionPixelSize(R.dimen.u);

	static int DIVIDER_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.af6);
	static final String DIALOG_TITLE = ResourceHelper.getStringById(R.string.as3);
	final String pageName = "NovelShelfPage";

	/**
	 * These values are mode codes for applyMode. The handler also passes 2, which has no named
	 * constant here, and a failed load uses MODE_EDIT.
	 */
	public final int MODE_NONE = -1;
	public final int MODE_NORMAL = 1;
	public final int MODE_EDIT = 3;
	public final int STATE_EMPTY = 4;

	// layout variables
	QBRelativeLayout contentLayout = null;
	ShelfTitleBar toolbar = null;
	DeleteBarDialog shelfMenu = null;

	// data
	NovelShelfAdapter shelfAdapter = null;

	// views
	ScrollbarRecyclerView recyclerView = null;
	/**
	 * The handler is bound to the main looper. It uses code 1 for shelf data, -1 for a failed load
	 * and 4 to zero loadDelayMs. destroy removes queued messages and then nulls this field.
	 */
	Handler messageHandler = null;

	/**
	 * Only the first successful shelf response is delayed by this many milliseconds. onNovelEvent
	 * then sets it to 0, and message 4 from active also zeroes it, so later responses are handled
	 * at once.
	 */
	int loadDelayMs = 300;
	/**
	 * The confirm dialog is built lazily on button 103. Both its click handler and its dismiss
	 * listener reset this field, so the next press builds a fresh dialog.
	 */
	CommonDialog confirmDialog = null;
	public boolean hideToolbarOnSnapshot = false;

	/**
	 * This helper keeps the adapter's header view matched to ShelfBannerManager. It registers in
	 * its constructor and unregisters only through unregister, which destroy calls.
	 */
	class ShelfAdHelper implements OnClickListener, ShelfBannerManager.ShelfBannerListener
	{
		ShelfBannerManager engine = ShelfBannerManager.getInstance();
		NovelShelfBanner currentAd = null;

		public ShelfAdHelper()
		{
			engine.addListener(this);
		}

		@Override
		public void onBannerChanged()
		{
			refreshAd();
		}

		public void unregister()
		{
			engine.removeListener(this);
		}

		public void refreshAd()
		{
			// Banner changes are applied only when the cp config has showMenu set. Otherwise the
			// header is left as it is.
			ShelfConfig cpConfig = getShelfConfig(getCpId());
			if (cpConfig.showMenu)
			{
				if (!engine.hasBanner())
				{
					shelfAdapter.setHeaderView((View) null);
					currentAd = null;
				}
				else
				{
					currentAd = engine.createBannerView();
					// createBannerView may return null. In that case currentAd becomes null but
					// the previous header stays on the adapter.
					if (currentAd != null)
					{
						currentAd.setCloseListener(this);
						shelfAdapter.setHeaderView(currentAd);
					}
				}
			}
		}

		/**
		 * Closing the banner removes the header and clears the manager's banner. It also detaches
		 * the close listener so the old view no longer refers to this helper.
		 */
		@Override
		public void onClick(View view)
		{
			shelfAdapter.setHeaderView((View) null);
			engine.clear();
			if (currentAd != null)
				currentAd.setCloseListener(null);
			currentAd = null;
			StatManager.getInstance().reportBehaviorOnce("H161");
		}
	}

	/**
	 * This is a field initializer, so the helper registers with ShelfBannerManager before the
	 * constructor body below runs.
	 */
	ShelfAdHelper adHelper = new ShelfAdHelper();

	/**
	 * Constructor for the shelf page.
	 * 
	 * @param context
	 *            the context of activity
	 * @param params
	 *            the layout params
	 */
	public NovelShelfPage(Context context, FrameLayout.LayoutParams params, PageContainer container, Bundle bundle)
	{
		super(context, params, container, bundle);
		NovelCacheManager.getInstance().getOrCreateUuidFilter();

		// The handler is created before the page registers as an engine listener, because
		// onNovelEvent sends messages through messageHandler.
		this.createHandler();
		// Setting shelfReady lets the first active call run reloadShelf.
		NovelBookshelfEngine.getInstance().shelfReady = true;
		NovelBookshelfEngine.getInstance().addListener((NovelEngineListener) this);
		NovelOfflineManager.getInstance().addListener(this);
		// The layout is built after the listeners are added. buildLayout then loads the current
		// engine list into the adapter directly.
		this.buildLayout();

		// syncShelf applies the same preference check before cancelling downloads.
		if (BrowserEngine.getInstance().getPreferences().isNovelPostUpdate())
		{
			NovelBookshelfEngine.getInstance().cancelDownloads();
		}
	}
	@Override
	public void onNovelEvent(NovelEngineEvent event)
	{
		// For type 0, a failure or null data posts message -1, which calls applyMode(MODE_EDIT).
		// Any data that is not GetShelfDataRsp is ignored.
		if (event.type == 0)
		{
			if (!event.success || event.data == null)
			{
				Message msg = this.messageHandler.obtainMessage(-1);
				this.messageHandler.sendMessage(msg);
			}
			else
			{
				if (event.data instanceof GetShelfDataRsp)
				{
					// Clearing shelfReady stops reloadShelf from reloading again until
					// setArguments or a new page sets it back to true.
					NovelBookshelfEngine.getInstance().shelfReady = false;
					GetShelfDataRsp data = (GetShelfDataRsp) event.data;
					Message msg = this.messageHandler.obtainMessage(1);
					msg.obj = data;
					// For example, the first response runs message 1 after 300 ms and later ones
					// run after 0 ms. Message 1 calls applyMode(2) and then refreshBooks, and
					// msg.obj is not read there.
					this.messageHandler.sendMessageDelayed(msg, this.loadDelayMs);
					this.loadDelayMs = 0;
				}
			}
		}
		else if (event.type == 2)
		{
			// Engine item events 105 and 106 refresh a single item by key. Offline task event 107
			// is handled the same way in onTaskUpdate.
			if (event.eventType == 106 || event.eventType == 105)
			{
				shelfAdapter.refreshItemByKey(event.key);
			}
		}
		else if (event.type == 1 && isActive())
		{
			if (event.value == 18001)
				this.checkUnreadNotice(false);
		}

		// This check is a separate if, so type 30 is tested whatever the branch above did. Because
		// the condition uses ||, data can be null when success is true, and the null test below
		// covers that case.
		if (event.type == 30)
		{
			if (event.success || event.data != null)
			{
				getUserCircleMsgRsp data = (getUserCircleMsgRsp) event.data;
				toolbar.updateDiscuss(data != null && data.msgCount > 0);
			}
		}
	}
	/**
	 * reload, syncShelf and onLoginSuccess load without this guard. Only active goes through it.
	 */
	private void reloadShelf()
	{
		if (NovelBookshelfEngine.getInstance().shelfReady)
		{
            NovelBookshelfEngine.getInstance().loadChaptersOrRefresh(this.getCpId());
            this.applyMode(this.MODE_NORMAL);
		}
	}

	void refreshBooks()
	{
		ArrayList<NovelBook> itemList = NovelBookshelfEngine.getInstance().getShelfItemsByCp(getCpId());
		// A null list leaves both the toolbar's syncing indicator and the adapter unchanged.
		if (itemList != null)
		{
			if (toolbar != null)
				toolbar.setBookSyncing(false);
			if (shelfAdapter != null)
				shelfAdapter.setNovels(itemList);
		}
	}

	/**
	 * Only cp id 0 with a QQ login is checked. The method counts shelf books whose srcCpId is
	 * 18001. If the sync-TxWenxue preference is set, a nonzero count shows one toast and clears
	 * the check-result flag. Otherwise, while the prompt flag is set, a positive count opens a
	 * dialog and clears the flag. A zero count either starts a load for 18001, leaving the flag
	 * for a later call, or clears the flag.
	 */
	private void checkUnreadNotice(boolean doLoadNumFirst)
	{
		int cpId = getCpId();
		if (cpId != 0)
			return;
		if (!BrowserEngine.getInstance().getAccountManager().isQQLogined())
			return;

		int count = 0;
		ArrayList<NovelBook> shelfItems = NovelBookshelfEngine.getInstance().getShelfItems();
		for (NovelBook book : shelfItems)
		{
			if (book.srcCpId == 18001)
				count++;
		}
		
		if (BrowserEngine.getInstance().getPreferences().isNovelSyncTxWenxue())
		{
			if (BrowserEngine.getInstance().getPreferences().isNovelSyncCheckResult())
			{
				if (count != 0)
				{
					String txt = ResourceHelper.getString(R.string.aud, count);
					ToastHelper.showBottomToast(txt, Toast.LENGTH_SHORT);

					BrowserEngine.getInstance().getPreferences().setNovelSyncCheckResult(false);
				}
			}
		}
		else if (BrowserEngine.getInstance().getPreferences().isNovelSyncPrompt())
		{
			if (count > 0)
			{
				String msg = ResourceHelper.getString(R.string.aua, count);
				
				// The page is both the positive and the cancel listener. onClick and onCancel tell
				// this dialog apart by testing for CustomDialog.
				CustomDialog dialog = new CustomDialog(getContext(), null);
				dialog.title = ResourceHelper.getStringById(R.string.au_);
                dialog.subtitle = msg;
                dialog.note = ResourceHelper.getStringById(R.string.aub);
                dialog.positiveText = ResourceHelper.getStringById(R.string.auc);
                dialog.positiveListener = this;
                dialog.cancelListener = this;
                dialog.enable();
                dialog.attachTo(getListener(), true);
				
				BrowserEngine.getInstance().getPreferences().setNovelSyncPrompt(false);
			}
			else
			{
				if (doLoadNumFirst)
				{
					NovelBookshelfEngine.getInstance().loadChaptersOrRefresh(18001);
				}
				else
					BrowserEngine.getInstance().getPreferences().setNovelSyncPrompt(false);
			}
		}
	}

	private void createHandler()
	{
		// Using the main looper keeps the adapter and view updates on the UI thread, whichever
		// thread the engine calls back on.
		this.messageHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1:
					applyMode(2);
					refreshBooks();
					break;
				case -1:
					applyMode(MODE_EDIT);
					break;
				case 4:
					loadDelayMs = 0;
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The browser menu is hidden first, then the toolbar enters edit mode. The DeleteBarDialog is
	 * created once and reused, with this page as its listeners.
	 */
	private void showShelfMenu()
	{
		BrowserToolbar menuPage = BrowserEngine.getInstance().getMenuPage();
		if (menuPage != null && menuPage.isShowing() && menuPage.getParent() != null)
			menuPage.hide();

		DeviceUtils.vibrate(new long[] { 10, 20 }, true);

		if (this.toolbar != null)
			this.toolbar.setEditMode(true);

		if (shelfMenu == null)
		{
			shelfMenu = new DeleteBarDialog(getContext(), this, this);
		}

		ArrayList<Integer> state = shelfAdapter.getCheckedPositions();
		// Delete stays disabled until at least one item is checked. onItemCheckChanged keeps it in
		// step afterwards.
		if (state == null || state.isEmpty())
		{
			shelfMenu.setDeleteEnabled(false);
		}
		else
		{
			shelfMenu.setDeleteEnabled(true);
		}

		shelfMenu.show();
		this.contentLayout.requestLayout();
		this.contentLayout.invalidate();
	}
	public void setMenuShown(boolean visible)
	{
		if (visible)
		{
			this.showShelfMenu();
		}
		else
		{
			this.hideShelfMenu();
			// The list returned here is discarded. The refresh and persist calls that follow write
			// the shelf state back.
			NovelBookshelfEngine.getInstance().getShelfItemsByCp(this.getCpId());
			NovelBookshelfEngine.getInstance().refreshShelf(false, getCpId());
			NovelBookshelfEngine.getInstance().persistShelfItems(2);
		}
	}
	@Override
	public void active()
	{
		BrowserEngine.getInstance().getAccountManager().addHeadImageListener(this);

		// The shelf reload, toolbar update and book refresh run only when the current tab id has
		// no entry in NovelReaderManager's titles.
		int id = BrowserEngine.getInstance().getTabManager().getCurrentTab().getTabId();
		if (!NovelReaderManager.getInstance().titles.containsKey(id))
		{
			this.reloadShelf();
			this.toolbar.setVisibility(View.VISIBLE);
			this.toolbar.updateLoginButton();
			if (BrowserEngine.getInstance().getPreferences().isNovelContentLightEnabled())
				ScreenBrightnessUtils.resetBrightness(FunctionWindowManager.getInstance().getMainActivity().getWindow());
				
			this.refreshBooks();
		}

		super.active();

		this.checkUnreadNotice(true);

		// If no shelf response has zeroed the delay yet, message 4 zeroes it after the same delay.
		if (this.loadDelayMs > 0)
			this.messageHandler.sendEmptyMessageDelayed(4, this.loadDelayMs);
	}
	@Override
	public void onGetHeadImage(String userId, byte[] data)
	{
	}
	@Override
	public void onImageLoadConfigChanged()
	{
		// Books are rebound before the superclass handles the config change.
		this.refreshBooks();

		super.onImageLoadConfigChanged();
	}
	@Override
	public void onItemCheckChanged(View v, int index, boolean isChecked)
	{
		// The view, index and check arguments are ignored. The state is always recomputed from the
		// adapter's checked positions, which is why refreshAfterUpdate can pass null and -1.
		if (this.shelfMenu != null)
		{
			if (this.shelfAdapter.getCheckedPositions().isEmpty())
				this.shelfMenu.setDeleteEnabled(false);
			else
				this.shelfMenu.setDeleteEnabled(true);
		}
	}
	/**
	 * After the shelf list changed: the menu's delete follows the checks that are left, and the
	 * bottom bar's switch the books that are left.
	 */
	public void refreshAfterUpdate()
	{
		if (this.shelfAdapter == null)
			return;
		this.onItemCheckChanged(null, -1, false);
		this.shelfAdapter.updateBottomBar();
	}
	@Override
	public void onItemSelectChanged(View v, int index, EditableItemBase item)
	{
	}
	@Override
	public boolean onItemLongClick(View v, int index)
	{
		return false;
	}
	@Override
	public void setArguments(Bundle bundle, Object extraBundle)
	{
		// This resets shelfReady so the next active call reloads the shelf.
		NovelBookshelfEngine.getInstance().shelfReady = true;
		super.setArguments(bundle, extraBundle);
	}
	@Override
	public void onLoginSuccess()
	{
		this.clearSelection();
		// refreshBooks below turns the syncing indicator off again whenever the engine returns a
		// non-null list.
		this.toolbar.setBookSyncing(true);
		this.toolbar.updateLoginButton();
		int sortType = BrowserEngine.getInstance().getPreferences().getNovelShelfType();
		// The sort type is read again from preferences so that the adapter matches the stored
		// layout after login.
		this.shelfAdapter.setCurrentMode(sortType);

		this.refreshBooks();

		this.checkUnreadNotice(true);
		NovelBookshelfEngine.getInstance().loadChaptersOrRefresh(this.getCpId());
		this.applyMode(MODE_NORMAL);
	}
	@Override
	public void onLoginFailed(int err, String msg)
	{
		this.toolbar.setBookSyncing(false);
	}

	@Override
	public void onItemClick(View view, int index, EditableItemBase item)
	{
		// Only ShelfItem content views are handled, and an item without a novel is ignored.
		if (item.contentView instanceof NovelShelfAdapter.ShelfItem)
		{
			NovelShelfAdapter.ShelfItem shelfItem = ((NovelShelfAdapter.ShelfItem) item.contentView);
			NovelBook novel = shelfItem.getNovel();
			if (novel == null)
				return;
			
			switch (novel.type)
			{
			case 0:
				StatCollector.getInstance().recordAction(816);
				shelfItem.setBadgeCount(0);
				// A book with pending updates has updateState reset to 0. It is then removed and
				// re-synced through the engine.
				if (novel.updateState > 0)
				{
					novel.updateState = 0;
					NovelBookshelfEngine.getInstance().removeFromShelf(novel);
					NovelBookshelfEngine.getInstance().syncShelfItem(novel);
				}
				Bundle bundle = new Bundle();
				bundle.putString("book_id", novel.bookId);
				bundle.putInt("book_pay_type", novel.payType);
				StatCollector.getInstance().payMode = novel.payType;
				bundle.putFloat("book_price", novel.progressScore);
				bundle.putFloat("book_letter_price", novel.progressRatio);
				bundle.putInt("book_import_src_cp_id", novel.srcCpId);
				bundle.putInt("book_copyright_cp_id", novel.localStatus);
				bundle.putInt("book_user_cp_id", getCpId());
				bundle.putInt("book_use_words", 1);
				bundle.putString("book_title", novel.name);
				bundle.putInt("book_serial_id", novel.serialId);
				bundle.putInt("book_chapter_id", novel.favCount);
				bundle.putString("book_serial_url", novel.url);
				bundle.putInt("book_serial_num", novel.totalSerials);
				bundle.putInt("book_serial_words_num", novel.localFlag);
				bundle.putString("book_author_name", novel.owner);
				bundle.putInt("book_is_finish", novel.chargeType);
				bundle.putLong("book_last_update_time", novel.updateTimeMillis);
				bundle.putString("book_last_serial_name", novel.lastChapterTitle);
				bundle.putString("book_from_where", ResourceHelper.getStringById(R.string.aoj));
				bundle.putString("book_content_from_channel", "shelf");
				StatManager.getInstance().reportBehaviorOnce("H18");
				((NovelPageContainer)getListener()).postPageMessage(21, bundle, true);
				break;
			case 1:
				StatCollector.getInstance().recordAction(817);
				StatManager.getInstance().reportBehaviorOnce("H94");
				((NovelPageContainer)getListener()).postPageMessage(23, null, true);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void back(boolean triggeredByKey)
	{
		this.clearSelection();
		super.back(triggeredByKey);
	}
	@Override
	public boolean canGoBack()
	{
		// This returns true only when the recycler's mTouchState is 1. Button 109 uses it before
		// asking the container.
		return this.recyclerView.mTouchState == 1;
	}
	@Override
	public boolean can(int action)
	{
		// Actions 1, 4, 5, 7 and 8 are allowed. Action 9 follows the cp config's showSearch,
		// action 11 is refused when the rotate preference is 3, and every other action is refused.
		boolean ret = true;
		switch (action)
		{
		case 1:
		case 4:
		case 5:
		case 7:
		case 8:
			break;
		case 2:
			ret = false;
			break;
		case 3:
			ret = false;
			break;
		case 6:
			ret = false;
			break;
		case 9:
			ret = getShelfConfig(getCpId()).showSearch;
			break;
		case 11:
			int oriType = BrowserEngine.getInstance().getPreferences().getRotateScreen();
			if (oriType == 3)
				ret = false;
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	@Override
	public boolean pageUp(boolean triggeredByKey)
	{
		// No page up action
		return false;
	}
	@Override
	public boolean pageDown(boolean triggeredByKey)
	{
		// No page down action
		return false;
	}
	void applyMode(int mode)
	{
		// The method does nothing before buildLayout has created the list and adapter, or after
		// destroy has cleared recyclerView.
		if (this.recyclerView == null || shelfAdapter == null)
			return;

		// The refresh state changes only when mSettleState differs from mode. MODE_NORMAL starts
		// refreshing, while 2 and MODE_EDIT complete the refresh with that code. Example: message
		// 1 leads to completeRefresh(2), and needsRefresh becomes true.
		if (this.recyclerView.mSettleState != mode)
		{
			switch (mode)
			{
			case MODE_NORMAL:
				this.recyclerView.setRefreshing(true);
				break;
			case 2:
				this.recyclerView.completeRefresh(2);
				break;
			case MODE_EDIT:
				this.recyclerView.completeRefresh(MODE_EDIT);
				break;
			default:
				break;
			}
		}

		this.shelfAdapter.updateBottomBar();
		this.recyclerView.needsRefresh = mode != MODE_NORMAL;
	}
	@Override
	public void deactive()
	{
		// This reverses the listener added in active. Scrolling is stopped and the delete bar is
		// closed before the superclass deactivates.
		BrowserEngine.getInstance().getAccountManager().removeHeadImageListener(this);
		this.recyclerView.stopScrollers();
		if (this.shelfMenu != null)
			this.shelfMenu.dismiss();
		super.deactive();
	}
	@Override
	public void reload()
	{
		// Unlike reloadShelf, this loads whatever the state of shelfReady.
		NovelBookshelfEngine.getInstance().loadChaptersOrRefresh(this.getCpId());
		this.recyclerView.setRefreshing(true);
		this.applyMode(this.MODE_NORMAL);
		super.reload();
	}
	@Override
	public String getTitle()
	{
		ShelfConfig cpConfig = getShelfConfig(getCpId());
		return ResourceHelper.getStringById(cpConfig.titleRes);
	}

	@Override
	public String getUrl()
	{
		ShelfConfig cpConfig = getShelfConfig(getCpId());
		return NovelUrlUtils.applyChannelId(cpConfig.url, null);
	}

	public void buildLayout()
	{
		ShelfConfig cpConfig = getShelfConfig(getCpId());
		this.contentLayout = new QBRelativeLayout(this.getContext());
		contentLayout.setFocusable(false);
		this.contentLayout.setBackgroundNormalIds(ViewBackgroundHelper.NONE, cpConfig.bgColorKey);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		this.addView(this.contentLayout, lp);

		this.toolbar = new ShelfTitleBar(this, this);
		// The toolbar needs id 1 so the list's BELOW rule can anchor to it.
		this.toolbar.setId(1);
		this.contentLayout.addView(this.toolbar);

		this.recyclerView = new ScrollbarRecyclerView(this.getContext(), true, true);
		this.shelfAdapter = new NovelShelfAdapter(this, recyclerView, getContext());
		this.recyclerView.setItemInfo(new ScrollbarRecyclerView.ItemInfo(ResourceHelper.getDimensionPixelOffset(R.dimen.kq),
				ViewBackgroundHelper.NONE, "novel_nav_content_item_line", 0, 0));
		this.shelfAdapter.setListener(this);
		// The adapter mode comes from the stored shelf type, the same value that toggleShelfLayout
		// flips.
		this.shelfAdapter.setCurrentMode(BrowserEngine.getInstance().getPreferences().getNovelShelfType());
		this.recyclerView.setAdapter(this.shelfAdapter);
		this.recyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		this.recyclerView.setDropAnimationEnabled(false);
		this.recyclerView.mOverscrollTarget = 1;
		this.recyclerView.setDrawDragImage(false);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// place the list between the title bar (id 1) and the view with id 3
		param.addRule(RelativeLayout.BELOW, 1);
		param.addRule(RelativeLayout.ABOVE, 3);
		this.recyclerView.setLayoutParams(param);

		this.contentLayout.addView(this.recyclerView);

		ArrayList<NovelBook> list = NovelBookshelfEngine.getInstance().getShelfItemsByCp(this.getCpId());
		this.shelfAdapter.setNovels(list);
		// Banner setup needs shelfAdapter, so it must run after the adapter is created.
		this.adHelper.refreshAd();

		this.recyclerView.setRefreshing(true);
		// applyMode needs both recyclerView and shelfAdapter, so this call must come after both
		// are assigned.
		this.applyMode(this.MODE_NORMAL);
	}

	public void toggleShelfLayout()
	{
		AppSettings settings = BrowserEngine.getInstance().getPreferences();
		// This assumes the stored type is 0 or 1: 0 becomes 1 and 1 becomes 0. The setting is also
		// marked as user-modified.
		int newType = 1 - settings.getNovelShelfType();
		settings.setNovelShelfType(newType);
		settings.setNovelUserConfigModified(true);
		this.shelfAdapter.setCurrentMode(newType);
	}

	public void clearSelection()
	{
		// This does nothing once destroy has cleared recyclerView. It is called after back, login,
		// delete, dismissing the delete bar and buttons 102 and 108.
		if (this.recyclerView != null)
			this.recyclerView.onCardClicked(0);
	}

	public void syncShelf()
	{
		NovelBookshelfEngine.getInstance().loadChaptersOrRefresh(this.getCpId());
		if (BrowserEngine.getInstance().getPreferences().isNovelPostUpdate())
		{
			NovelBookshelfEngine.getInstance().cancelDownloads();
		}
		this.applyMode(this.MODE_NORMAL);
	}

	/**
	 * This is called only from the confirm dialog's button with id 100. The adapter persists the
	 * order first, then the selection is cleared and the books are reloaded from the engine.
	 */
	public void deleteSelected()
	{
		this.shelfAdapter.persistOrder();
		this.clearSelection();
        this.refreshBooks();
	}

	public void hideShelfMenu()
	{
		BrowserToolbar menuPage = BrowserEngine.getInstance().getMenuPage();
		if (menuPage != null)
		{
			// When the menu page is not showing, only a layout pass is requested.
			if (menuPage.isShowing() && menuPage.getParent() != null)
				menuPage.hide();
			else
				menuPage.requestLayout();
		}
		this.toolbar.setEditMode(false);
		if (shelfMenu != null && shelfMenu.isShowing())
			shelfMenu.dismiss();
		this.contentLayout.requestLayout();
		this.contentLayout.invalidate();
	}
	@Override
	public void destroy()
	{
		if (this.messageHandler != null)
		{
			// Queued messages are removed so that a delayed shelf response cannot run after the
			// page is gone.
			int ids[] = { -1, 1, 3, 4 };
			for (int i : ids)
			{
				this.messageHandler.removeMessages(i);
			}
		}
		NovelBookshelfEngine.getInstance().removeListener((NovelEngineListener) this);
		NovelOfflineManager.getInstance().removeListener(this);
		
		if (this.shelfMenu != null){
            // The delete bar's dismiss listener is detached so that a later dismissal no longer
            // calls back into this page.
            shelfMenu.setOnDismissListener(null);
        }
		this.recyclerView = null;
		if (this.recyclerView != null){
            recyclerView = null;
        }
		
		if (this.toolbar != null){
            toolbar = null;
        }
		
		if (this.messageHandler != null){
            messageHandler = null;
        }
		// This clears the uuid filter that the constructor created through the same getter.
		NovelCacheManager.getInstance().getOrCreateUuidFilter().clear(true, true);
		this.adHelper.unregister();
	}

	@Override
	public ShareInfo getShareBundle()
	{
		// The share data is fixed and does not depend on the cp id or the shelf contents.
		ShareInfo shareBundle = new ShareInfo(0);
		shareBundle.setUrl("http://bookshelf.example/?t=native");
		shareBundle.setFilePath("http://bookshelf.example/?t=native");
		shareBundle.setTitle(ResourceHelper.getStringById(R.string.as4));
		shareBundle.setSubType(100);
		shareBundle.setLimit(10000);
		shareBundle.setDisplayMode(11);
		shareBundle.setFlags(1001);
		shareBundle.setHostView(this);
		return shareBundle;
	}

	@Override
	public void onTaskUpdate(NovelEngineEvent event)
	{
		// Only offline event 107 of type 2 is handled, and it refreshes the single item with that
		// key.
		if (event.type == 2 && event.eventType == 107)
		{
			shelfAdapter.refreshItemByKey(event.key);
		}
	}
	@Override
	public void switchSkin()
	{
		// Pending resume state on the delete bar is cleared. Skin changes then reach only direct
		// children that implement SkinManager.
		if (this.shelfMenu != null)
			this.shelfMenu.clearResumePending();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child instanceof SkinManager)
			{
				((SkinManager) child).switchSkin();
			}
		}
	}

	@Override
	public boolean needsGetureBackForwardAnimation(int action, boolean triggeredByGuesture)
	{
		return false;
	}
	@Override
	public void onDismiss(DialogInterface view)
	{
		// Only dismissing the delete bar clears the selection, and other dialogs are ignored here.
		if (view instanceof DeleteBarDialog)
		{
			this.clearSelection();
		}
	}
	@Override
	public void onCancel(DialogInterface view)
	{
		if (view instanceof CustomDialog)
		{
			StatManager.getInstance().reportBehaviorOnce("AKNS2");
		}
	}
	@Override
	public void onClick(View view)
	{
		// This is the positive button of the checkUnreadNotice dialog. Setting the sync-TxWenxue
		// flag switches later checks to the toast branch, and the count toast is shown right away.
		if (view instanceof CustomDialog)
		{
			BrowserEngine.getInstance().getPreferences().setNovelSyncTxWenxue(true);
			this.refreshBooks();
			ArrayList<NovelBook> shelfItems = NovelBookshelfEngine.getInstance().getShelfItems();
			int count = 0;
			for (NovelBook book : shelfItems)
			{
				if (book.srcCpId == 18001)
					count++;
			}
			if (count > 0)
			{
				String txt = ResourceHelper.getString(R.string.aud, count);
				ToastHelper.showBottomToast(txt, Toast.LENGTH_SHORT);
			}
			StatManager.getInstance().reportBehaviorOnce("AKNS1");
			return;
		}
		// All other clicks are dispatched on the clicked view's id.
		switch (view.getId())
		{
		case 100:
		case 107:
		{
			StatCollector.getInstance().recordAction(804);
			if (view.getId() == 107)
				StatManager.getInstance().reportBehaviorOnce("H94");
			toolbar.updateLoginButton();

			StatManager.getInstance().reportBehaviorOnce("H16");
			Bundle bundle = new Bundle();
			((NovelPageContainer)getListener()).postPageMessage(23, bundle, true);
		}
			break;
		case 103:
		{
			StatManager.getInstance().reportBehaviorOnce("H20");
			if (this.confirmDialog == null)
			{
				DialogBuilder builder = new DialogBuilder();
				builder.setButton1(ResourceHelper.getStringById(R.string.bo), CommonDialog.ButtonType.RED);
				builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);

				this.confirmDialog = builder.build();
				this.confirmDialog.addDefaultText(DIALOG_TITLE);
				this.confirmDialog.setClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View btn)
					{
						// Only the button with id 100 deletes. Every button dismisses the dialog
						// and drops the reference, so the dialog is rebuilt on the next press.
						if (btn.getId() == 100)
							deleteSelected();
						if (confirmDialog != null)
							confirmDialog.dismiss();
						confirmDialog = null;
					}
				});

				this.confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface d)
					{
						confirmDialog = null;
					}
				});
			}
			this.confirmDialog.show();
		}
			break;
		case 101:
		{
			StatCollector.getInstance().recordAction(803);
			StatManager.getInstance().reportBehaviorOnce("H17");
			this.recyclerView.finishDragDrop();
			break;
		}
		case 102:
			this.clearSelection();
			StatManager.getInstance().reportBehaviorOnce("H19");
			break;
		case 104:
			((NovelPageContainer)getListener()).postPageMessage(24, null, true);
			StatManager.getInstance().reportBehaviorOnce("H15");
			break;
		case 105:
		case 106:
			StatCollector.getInstance().recordAction(802);
			this.toggleShelfLayout();
			break;
			
		case 109:
			// The page's own back runs first when canGoBack allows it. Then the container goes
			// back if it can, and otherwise the current tab does.
			if(this.canGoBack())
				this.back(false);
			
			if (getListener().canGoBack()){
                getListener().back(false);
            }else{
                BrowserEngine.getInstance().getTabManager().getCurrentTab().goBack(false);
            }
		break;
		case 110:
		{
			StatManager.getInstance().reportBehaviorOnce("AKH12");
			toolbar.updateLoginButton();

			Bundle bundle = new Bundle();
			String url = NovelReaderManager.getInstance().config.url;
			// An empty configured url falls back to UrlFactory.getUrl(5).
			bundle.putString("book_url", TextUtils.isEmpty(url) ? UrlFactory.getUrl(5) : url);
			bundle.putString("titlebar_left", ResourceHelper.getStringById(R.string.aoj));
			bundle.putString("titlebar_mid", ResourceHelper.getStringById(R.string.au9));
			bundle.putString("titlebar_right", "");
			((NovelPageContainer)getListener()).postPageMessage(23, bundle, true);
			break;
		}
		case 108:
		{
			StatCollector.getInstance().recordAction(806);
			StatManager.getInstance().reportBehaviorOnce("H89");
			toolbar.updateLoginButton();

			Bundle bundle = new Bundle();
			bundle.putString("book_url", NovelUrls.RECORD_URL);
			((NovelPageContainer)getListener()).postPageMessage(23, bundle, true);
			this.clearSelection();
			StatManager.getInstance().reportBehaviorOnce("H19");
			break;
		}
		default:
			break;
		}
	}
	@Override
	public Picture snapshotVisible(int width, int height, BrowserPage.SnapshotMode mode, int flags) {
		Picture pic;
		// The toolbar is hidden only for the snapshot, and its previous visibility is restored
		// afterwards.
		if (hideToolbarOnSnapshot) {
			int vis = toolbar.getVisibility();
			toolbar.setVisibility(View.INVISIBLE);
			pic = super.snapshotVisible(width, height, mode, flags);
			toolbar.setVisibility(vis);
		} else
			pic = super.snapshotVisible(width, height, mode, flags);
		return pic;
	}
}
