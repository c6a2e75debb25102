/*
 * Keeps the home page's navigation cards in step between a SQLite card table, an action log table,
 * a "navi" preferences file and per-card files in the nav directory. Server answers arrive as
 * CardSection lists: updateCards turns them into NaviCard objects, merges them into the table
 * inside one transaction and prunes cards the server no longer sends. User edits (add, remove,
 * move) write rows directly and log actions, and each logged action reschedules one delayed upload
 * through the CardRequester. Changes are reported to a single CardListener and clear the home page
 * config. Callers should obtain the object through getInstance, which creates the card table and
 * seeds the built-in default cards on first use.
 */
package com.tencent.mtt.base.account.cache;

import MTT.CardSection;
import MTT.GetCardListRsp;
import MTT.IconInfo;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.qq.taf.jce.JceInputStream;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.database.Tables;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.notify.NotifyToast;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.HomePageView;
import com.tencent.mtt.browser.homepage.content.HomeXmlParser;
import com.tencent.mtt.browser.homepage.nav.CardEvent;
import com.tencent.mtt.browser.homepage.nav.CardList;
import com.tencent.mtt.browser.homepage.nav.NavItemView2;
import com.tencent.mtt.browser.homepage.nav.PictureCardView;
import com.tencent.mtt.browser.setting.PublicSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责管理卡片的各种操作
 */
public class CardManager {
	public static final String TAG = CardManager.class.getSimpleName();

	/**
	 * Cards are keyed by the card_id column; the action table holds rows of (card_id, action) that
	 * stay until updateCards deletes the batch read by the last refreshFromServer.
	 */
	public static final String CARD_TABLE = Tables.NaviTable.tableName;
	public static final String ACTION_TABLE = Tables.NaviActionTable.tableName;

	public static String DEFAULT_CARD_URL = "http://cards.example/index?aid=h5card&cid=cards";
	/**
	 * Process-wide prefix lists behind isTrustedUrl and isSecondaryUrl; each is created on its
	 * first add and only emptied, never reset to null, by the clear methods.
	 */
	private static ArrayList<String> urlPrefixes = null;
	private static ArrayList<String> secondaryUrlPrefixes = null;

	private static CardManager instance = null;
	private static Object instanceLock = new Object();

	/**
	 * Set after the first check even when the exist or create call threw, so the action table is
	 * checked at most once per process.
	 */
	private boolean tableChecked = false;

	private Object cardListLock = new Object();
	/**
	 * Built-in default cards decoded from the bundled data by getCardList; once built, the list is
	 * shared, so callers that change a card take a copy first.
	 */
	ArrayList<NaviCard> cardList = null;

	private Object sectionLock = new Object();
	/**
	 * Sections held back until loadCardInfo consumes them; cacheSection keeps at most one entry
	 * per card id.
	 */
	private ArrayList<CardSection> cachedSections = null;

	/**
	 * One card waiting to be added later; each setPendingCard call overwrites its id and title.
	 */
	private NaviCard pendingCard = null;

	/**
	 * Issues the server requests for the card list and card info, and uploads logged actions.
	 */
	CardRequester shelf = new CardRequester();

	/**
	 * 待执行的操作
	 */
	private ArrayList<PendingAction> pendingActions = null;
	private Object actionLock = new Object();

	private CardSectionCache cardCache = null;

	private SharedPreferences navPrefs = null;
	/**
	 * 全局的prefs编辑器
	 */
	private SharedPreferences.Editor prefsEditor = null;

	/**
	 * True from a list request that updateShelf reports as sent until finishRefresh or
	 * onStopRefresh clears it.
	 */
	boolean shelfChanged = false;

	private CardListener listener = null;

	/**
	 * Guards initCardsIfNeeded; set before any work, so a failed table creation is not retried in
	 * this process.
	 */
	private boolean loaded = false;
	/**
	 * Set only by startRefresh, after its first refresh.
	 */
	private boolean started = false;

	/**
	 * One action table row; -1 marks a field that was not read from the cursor.
	 */
	public static class PendingAction {
		public int id = -1;
		public int cardId = -1;
		public int action = -1;
	}

	/**
	 * Only one listener is held at a time; every callback runs on the thread that made the change,
	 * and with no listener set, changes are simply not reported.
	 */
	public static interface CardListener {
		public void onCardUpdated(NaviCard item, int extra);

		public void onCardAdded(NaviCard item, int extra);

		public void onCardReplaced(NaviCard oldCard, NaviCard newCard, int extra);

		public void onCardDeleted(NaviCard item, boolean userAction);

		public void onRefreshStopped();

		public void onShelfRefreshed();

		public void onRefreshDone(boolean changed, boolean userAction);

		public void onCardClicked(int id);

		public void onCardEvent(CardEvent evt);
	}

	private CardManager() {
		super();
	}

	/**
	 * Creates the object without touching the database; because loaded stays false, the next
	 * getInstance call still creates the card table and seeds the defaults.
	 */
	public static CardManager getInstanceWithoutInit() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new CardManager();
				}
			}
		}

		return instance;
	}

	/**
	 * Exceptions from the exist or create call are swallowed, and the flag is set anyway.
	 */
	private void createActionTableIfMissing() {
		if (!tableChecked) {
			try {
				if (!MainDatabase.getInstance().exist(ACTION_TABLE)) {
					MainDatabase.getInstance().execSQL(Tables.NaviActionTable.getCreateSql());
				}
			} catch (Exception e) {
			}

			tableChecked = true;
		}
	}

	/**
	 * The card table counts as missing when exist returns false or throws; in either case the
	 * create SQL is run, the settings record that the table was created, and the default cards are
	 * written as rows at positions 0 to n-1.
	 */
	private void initCardsIfNeeded() {
		if (!loaded) {
			loaded = true;

			BrowserFileHelper.initNavDir();

			boolean tableExists = false;
			try {
				tableExists = MainDatabase.getInstance().exist(CARD_TABLE);
				if (!tableExists) {
					MainDatabase.getInstance().execSQL(Tables.NaviTable.getCreateSql());
				}
			} catch (Exception e) {
			}

			if (!tableExists) {
				BrowserEngine.getInstance().getSettings().setCardTableCreated(true);

				persistDefaultCards();
			}
		}
	}

	/**
	 * Double-checked creation; the second branch covers an object made earlier by
	 * getInstanceWithoutInit, so every caller of this method sees the card table initialised.
	 */
	public static CardManager getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new CardManager();
					instance.initCardsIfNeeded();
				}
			}
		} else if (!instance.loaded) {
			synchronized (instanceLock) {
				if (!instance.loaded) {
					instance.initCardsIfNeeded();
				}
			}
		}

		return instance;
	}

	/**
	 * 结束刷新状态并通知监听者
	 */
	public void onStopRefresh() {
		shelfChanged = false;
		if (listener != null) {
			listener.onRefreshStopped();
		}
	}

	public boolean isRefreshing() {
		return shelfChanged;
	}

	/**
	 * 结束刷新状态并把结果通知监听者
	 * 
	 * @param changed
	 * @param userAction
	 */
	public void finishRefresh(boolean changed, boolean userAction) {
		shelfChanged = false;
		if (listener != null) {
			listener.onRefreshDone(changed, userAction);
		}
	}

	/**
	 * 保存默认卡片数据
	 */
	private void persistDefaultCards() {
		// Each default card is copied before its link and internal flag change, so the shared
		// cardList keeps its values.
		ArrayList<NaviCard> cards = getCardList();
		if (cards == null || cards.size() < 1) {
			return;
		}

		// Starts a transaction only when none is open, so a caller's outer transaction is joined
		// rather than ended early.
		boolean hasTransaction = beginTransactionIfNeeded();

		int size = cards.size();
		for (int i = 0; i < size; ++i) {
			NaviCard card = cards.get(i).copy();
			card.link = CardManager.getCardNavUrl(card);
			card.internal = true;

			// updateType 2 skips the visible-card limit, and sync false writes no action row and
			// fires no listener, so seeding is invisible to the server and the UI.
			insertCard(card, i, false, 2);
		}

		if (hasTransaction) {
			endTransactionIfNeeded();
		}
	}

	private SharedPreferences getNavPrefs() {
		if (navPrefs == null) {
			// Opened with mode 0, the private mode; the handle is cached for every later read and
			// edit.
			navPrefs = BrowserEngine.getInstance().getContext().getSharedPreferences("navi", 0);
		}

		return navPrefs;
	}

	private void flushPendingActions() {
		synchronized (actionLock) {
			// Deletes only the rows read by the last refreshFromServer, under the same lock that
			// guards that snapshot.
			deleteActions(pendingActions);
		}
	}

	/**
	 * 逐个记录下发的section信息
	 * 
	 * @param sections
	 * @return
	 */
	private boolean cacheSections(ArrayList<CardSection> sections) {
		// Returns false only for null or empty input; otherwise each section goes to
		// logCardSection in list order.
		if (sections == null || sections.size() < 1) {
			return false;
		}

		int size = sections.size();
		for (int i = 0; i < size; ++i) {
			logCardSection(sections.get(i));
		}

		return true;
	}

	private void notifyHomepage(ArrayList<NaviCard> cards) {
		if (cards == null || cards.size() < 1) {
			return;
		}

		// Any failure while reaching the current tab's home page, such as no open tab, is
		// swallowed and nothing is delivered.
		try {
			HomePageBase hp = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
			if (hp != null && hp instanceof HomePageView) {
				((HomePageView) hp).addMessages(cards);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 是否允许显示特殊卡片
	 * @return
	 */
	public static boolean canShowSpecialCards() {
		// With no EngineConfig instance available, special cards are treated as disabled.
		if (EngineConfig.getInstance() != null) {
			return EngineConfig.getInstance().isSpecialCardEnabled();
		}

		return false;
	}

	/**
	 * 给配置开关赋值并立即提交
	 * @param cardId
	 * @param on
	 */
	public void setSwitch(int cardId, boolean on) {
		setSwitchAndCommit(cardId, on, true);
	}

	/**
	 * 保存开关时可以选择是否立即提交<br>
	 * 不立即提交时需要之后通过{@link #getEditor}提交保存
	 * 
	 * @param cardId
	 * @param on
	 * @param commit
	 */
	public void setSwitchAndCommit(int cardId, boolean on, boolean commit) {
		SharedPreferences.Editor ed = getEditor();
		// Values are stored as 1 or 0 under "switch_" plus the card id, the same key isSwitchOn
		// reads.
		ed.putInt("switch_" + cardId, on ? 1 : 0);

		if (commit) {
			ed.commit();
		}
	}

	public boolean isSwitchOn(int id) {
		// Card 170 reads as off whenever special cards are disabled, whatever value is stored for
		// it.
		if (id == 170) {
			if (!canShowSpecialCards()) {
				return false;
			}
		}

		// A card with no stored value defaults to 1, so switches start on.
		int on = getNavPrefs().getInt("switch_" + id, 1);
		return on == 1;
	}

	/**
	 * 可见卡片数量达到上限时弹出提示并返回false
	 * @return
	 */
	private boolean isSupportedVersion() {
		// Blocks new cards once 20 or more visible cards exist: with 19 it returns true, with 20
		// it posts a dialog to the main thread and returns false.
		int num = countVisibleCards();
		if (num >= 20) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					new DialogBuilder().setMessage(
							ResourceHelper.getStringById(R.string.acg)).setTitle((String) null).setButton1(
							R.string.bd,
							CommonDialog.ButtonType.GREEN).show();
				}
			});

			return false;
		}

		return true;
	}

	/**
	 * 修改对应卡片的某个文字字段
	 * 
	 * @param card
	 * @param col
	 * @param value
	 * @return
	 */
	private int updateCardString(int card, String col, String value) {
		// Returns the row count from the update, or -1 when the column name is empty or the update
		// throws; a null value is stored as an empty string.
		if (TextUtils.isEmpty(col)) {
			return -1;
		}

		if (value == null) {
			value = "";
		}

		ContentValues values = new ContentValues();
		values.put(col, value);
		try {
			String sql = "card_id='" + card + "'";
			return MainDatabase.getInstance().update(CARD_TABLE, values, sql);
		} catch (Exception ex) {
		}

		return -1;
	}

	/***
	 * 把{@link #ACTION_TABLE}一项删除
	 * 
	 * @param action
	 */
	private void deleteAction(int action) {
		// Deletes by the row's _id, not by card id, so other actions logged for the same card
		// stay.
		String sql = "_id='" + action + "'";
		try {
			MainDatabase.getInstance().delete(ACTION_TABLE, sql);
		} catch (Exception ex) {
		}
	}

	/**
	 * 记录卡片操作到操作表，记录成功后按设置安排延迟刷新
	 * 
	 * @param id
	 * @param action
	 */
	private void logAction(int id, int action) {
		// Makes sure the action table exists before the first insert.
		createActionTableIfMissing();

		ContentValues values = new ContentValues();
		values.put("card_id", id);
		values.put("action", action);

		boolean succ = false;
		try {
			MainDatabase.getInstance().insert(ACTION_TABLE, values);
			succ = true;
		} catch (Exception e) {
		}

		// Only a successful insert reschedules the upload, and nothing is scheduled while action
		// sync is paused in the settings; the row still waits in the table.
		if (succ && !BrowserEngine.getInstance().getSettings().isActionSyncPaused()) {
			scheduleRefresh();
		}
	}

	/**
	 * 提交暂存的卡片
	 */
	public void flushPendingCard() {
		if (pendingCard != null) {
			// An invalid pending card stays set and is never submitted; setPendingCard already
			// rejects such input.
			if (pendingCard.id < 1 || TextUtils.isEmpty(pendingCard.title)) {
				return;
			}

			// updateType 3 shows no toast, and if the card is already present and not deleted, the
			// listener gets onCardUpdated instead of onCardAdded.
			addCard(pendingCard.id, pendingCard.title, 3);
			pendingCard = null;
		}
	}

	/**
	 * 暂存一个待添加的卡片，由{@link #flushPendingCard}提交
	 * 
	 * @param id
	 * @param name
	 */
	public void setPendingCard(int id, String name) {
		// Ids below 1 and empty names are ignored, and the previous pending card, if any, is kept.
		if (id < 1 || TextUtils.isEmpty(name)) {
			return;
		}

		if (pendingCard == null) {
			pendingCard = new NaviCard();
		}

		pendingCard.id = id;
		pendingCard.title = name;
	}

	/**
	 * 把卡片内容写入对应的文件
	 * 
	 * @param item
	 * @return
	 */
	private boolean saveCardContent(NaviCard item) {
		// Returns false for a null card, empty content, or content that becomes empty after
		// sanitizing; card types without a file name return true and leave the content on the
		// card.
		if (item == null) {
			return false;
		}

		String content = item.content;
		if (TextUtils.isEmpty(content)) {
			return false;
		}

		boolean succ = false;
		if (item.type == 3 || item.needsContentParse()) {
			// Type 3 cards and cards that report needsContentParse store sanitized content, and
			// the card itself is updated with it.
			item.content = HomeXmlParser.sanitize(content);
			content = item.content;
			if (TextUtils.isEmpty(content)) {
				return false;
			}
		}

		String name = CardManager.getCardFileName(item);
		if (!TextUtils.isEmpty(name)) {
			// resolveNavFile can return null for a name with a directory part; the call on it then
			// throws, is caught, and the save counts as failed.
			File f = resolveNavFile(name);
			try {
				if (f.exists()) {
					f.delete();
				}
				succ = FileUtils.save(f, content.getBytes("UTF-8"));
				if (succ) {
					// Clearing the content after a successful write keeps it out of the table,
					// because toContentValues skips empty content.
					item.content = "";
				}
			} catch (Exception e) {
				succ = false;
			}
		} else {
			succ = true;
		}

		// On failure the target path is reported through CardStats.
		if (!succ && !TextUtils.isEmpty(name)) {
			File f = resolveNavFile(name);
			if (f != null) {
				CardStats.reportFileLoad(f.getAbsolutePath());
			}
		}

		return succ;
	}

	/**
	 * 往卡片表插入一条记录，并保存卡片内容和图标
	 * 
	 * @param item
	 * @param position 小于0时追加到末尾
	 * @param sync 是否记录操作并通知监听者
	 * @param updateType
	 * @return
	 */
	private int insertCard(NaviCard item, int position, boolean sync, int updateType) {
		// Returns -1 when nothing was inserted; otherwise returns what MainDatabase.insert
		// returned.
		if (item == null) {
			return -1;
		}

		int itemId = item.id;

		NaviCard card = getCard(itemId);
		if (card != null) {
			// A live row with the same id blocks the insert, and only updateType 3 tells the
			// listener; a row marked deleted is removed with its files so the new one can take its
			// id.
			if (!card.deleted) {
				if (listener != null && updateType == 3) {
					listener.onCardUpdated(card, updateType);
				}

				return -1;
			} else {
				deleteCardById(card.id, true);
			}
		}

		// updateType 2 bypasses the 20-card limit, which is how server-driven inserts and default
		// seeding never show the dialog.
		if (updateType != 2 && !isSupportedVersion()) {
			return -1;
		}

		saveCardContent(item);
		boolean hasIcon = saveCardIcons(item);
		// A type 4 card whose icons were not saved keeps no content in its row.
		if (item.type == 4 && !hasIcon) {
			item.content = "";
		}

		if (!CardManager.isNavCardUrl(item)) {
			item.link = resolveCardUrl(item);
		}

		// A negative position appends after the current cards, using nextCardPosition.
		item.position = position < 0 ? nextCardPosition() : position;

		ContentValues values = toContentValues(item);
		int ret = -1;
		try {
			ret = MainDatabase.getInstance().insert(CARD_TABLE, values);
		} catch (Exception e) {
		}

		if (sync && ret != -1) {
			// Action 0 is logged for the added card, which schedules the delayed upload.
			logAction(itemId, 0);

			if (listener != null) {
				listener.onCardAdded(item, updateType);
			}
		}

		return ret;
	}

	/**
	 * 插入新卡片并删除旧卡片，不写入操作表
	 * 
	 * @param card
	 * @param item
	 * @param sync
	 * @param updateType
	 * @return
	 */
	private int replaceCard(NaviCard card, NaviCard item, boolean sync, int updateType) {
		// Unlike insertCard, this neither checks for an existing row nor saves content or icons;
		// the new card's position is whatever the caller set.
		if (card == null || item == null) {
			return -1;
		}

		if (updateType != 2 && !isSupportedVersion()) {
			return -1;
		}

		if (!CardManager.isNavCardUrl(item)) {
			item.link = resolveCardUrl(item);
		}

		ContentValues values = toContentValues(item);
		int ret = -1;
		try {
			ret = MainDatabase.getInstance().insert(CARD_TABLE, values);
		} catch (Exception e) {
		}

		// The old row and its files are removed after the insert, so the new card appears before
		// the old one is gone.
		deleteCardById(card.id, true);

		if (sync) {
			// Sync marks the settings so the next refreshFromServer requests a forced list.
			BrowserEngine.getInstance().getSettings().setNeedForceRefresh(true);

			if (listener != null) {
				listener.onCardReplaced(card, item, updateType);
			}
		}

		return ret;
	}

	/**
	 * 手动增加一个卡片
	 * 
	 * @param id
	 * @param title
	 * @param updateType
	 * @return
	 */
	public int addCard(int id, String title, int updateType) {
		// Negative ids are rejected; id 0 is accepted here although moveCardToTop and
		// setPendingCard require ids above 0.
		if (id < 0) {
			return -1;
		}

		PublicSettings setting = BrowserEngine.getInstance().getSettings();
		// The deferred cleanup runs once over every row, including rows marked deleted, and the
		// flag is then cleared.
		if (setting.needCleanupCards()) {
			cleanupDeletedCards(getAllCards());
			// 标记处理过了
			setting.setNeedCleanupCards(false);
		}

		NaviCard item = new NaviCard();
		item.id = id;
		item.title = title;

		// Appended at the end with sync on, so a success logs action 0 and fires onCardAdded.
		int ret = insertCard(item, -1, true, updateType);
		// 不管有没有添加成功，都移除resourceId等于该id的卡片
		removeCardsByGroup(id);

		// Only calls with an updateType other than 2 and 3 show the toast; clicking it finishes
		// background activities when a function activity is in front.
		if (ret != -1 && updateType != 3 && updateType != 2) {
			NotifyToast toast = new NotifyToast(ResourceHelper.getStringById(R.string.e_)
					+ ResourceHelper.getStringById(R.string.bx), ResourceHelper.getStringById(R.string.ach),
					0);
			toast.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FunctionWindowManager.getInstance().getCurrentActivity() instanceof MttFunctionActivity) {
						FunctionWindowManager.getInstance().finishBackgroundActivities();
					}
				}
			});
			toast.show();
		}

		return ret;
	}

	/**
	 * 用新卡片替换旧卡片的位置；新卡片已存在时只删除旧卡片
	 * 
	 * @param card
	 * @param item
	 * @param name
	 * @param updateType
	 * @return
	 */
	public int copyCard(final int card, final int item, String name, int updateType) {
		// Any negative id makes it return -1 without changes.
		if (card < 0 || item < 0) {
			return -1;
		}

		PublicSettings settings = BrowserEngine.getInstance().getSettings();
		if (settings.needCleanupCards()) {
			cleanupDeletedCards(getAllCards());
			settings.setNeedCleanupCards(false);
		}

		// Nothing happens when the card being replaced does not exist.
		NaviCard previous = getCard(card);
		if (previous != null) {
			NaviCard old = getCard(item);
			// When the target card is already present, the old card is only deleted, as a user
			// action, and the listener hears onCardDeleted.
			if (old != null) {
				deleteCardAndNotify(card, true, true);
			} else {
				NaviCard now = new NaviCard();
				now.id = item;
				now.title = name;
				// The new card takes the old card's position, so it appears where the old one was.
				now.position = previous.position;

				replaceCard(previous, now, true, updateType);
			}
		}

		return -1;
	}

	public boolean removeCard(int id) {
		// Deletion is reported to the listener with user set to false and logged as action 1.
		return deleteCardAndNotify(id, true, false);
	}

	/**
	 * 把卡片移动到第一个可见卡片的位置
	 * 
	 * @param id
	 */
	public void moveCardToTop(int id) {
		if (id > 0) {
			// The target is the visible, not deleted card with the lowest position; action 2 is
			// logged only when swapCardPositions changed positions.
			NaviCard first = queryFirstVisibleCard();
			if (swapCardPositions(getCard(id), first)) {
				logAction(id, 2);
			}
		}
	}

	/** Moves the card to the last visible card's place, as moveCardToTop does to the first. */
	public void moveCardToLast(int id) {
		if (id > 0) {
			ArrayList<NaviCard> visible = getVisibleCards();
			// An empty or failed query gives null here, and swapCardPositions then returns false
			// without logging anything.
			NaviCard last = visible == null || visible.isEmpty() ? null : visible.get(visible.size() - 1);
			if (swapCardPositions(getCard(id), last)) {
				logAction(id, 2);
			}
		}
	}

	/**
	 * 读取待处理操作，有操作或者设置要求时强制刷新卡片列表
	 */
	public void refreshFromServer() {
		boolean force = false;
		synchronized (actionLock) {
			// Replaces the previous snapshot; a forced request follows whenever any action is
			// waiting.
			pendingActions = readActions();
			force = pendingActions != null && pendingActions.size() > 0;
		}

		if (!force) {
			// The settings flag is consumed here, so it forces at most one request.
			force = BrowserEngine.getInstance().getSettings().needForceRefresh();
			if (force) {
				BrowserEngine.getInstance().getSettings().setNeedForceRefresh(false);
			}
		}

		updateShelf(force);
	}

	/**
	 * 只启动一次刷新
	 */
	public void startRefresh() {
		// ensureLoaded still sees started as false on the first call, so exactly one refresh runs
		// through this method.
		if (!started) {
			ensureLoaded();
			started = true;
		}
	}

	/**
	 * 尚未启动过时刷新卡片数据
	 */
	public void ensureLoaded() {
		// Until startRefresh has run, every call here requests the list again.
		if (!started) {
			refreshFromServer();
		}
	}

	/**
	 * 获取对应的卡片元数据
	 * 没有则返回null, {@link NaviCard#deleted} 为 true 则说明被删除了
	 * 
	 * @param card
	 * @return
	 */
	public NaviCard getCard(int card) {
		// Reads the first matching row with the id bound as an argument; rows marked deleted are
		// returned too, and any exception gives null.
		Cursor cursor = null;
		NaviCard item = null;
		try {
			String[] args = new String[] { "" + card };
			cursor = MainDatabase.getInstance().query(CARD_TABLE, null, "card_id=?", args, null);
			if (cursor != null && cursor.getCount() > 0) {
				item = readCard(cursor, 0);
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
				}
			}
		}

		return item;
	}

	/**
	 * 是否已经加入过卡片
	 * 
	 * @param card
	 * @return
	 */
	public boolean hasCard(int card) {
		// Unlike getCard, rows marked deleted do not count.
		String selection = "card_id='" + card + "' AND  deleted<>1 ";

		Cursor cursor = null;
		boolean ret = false;

		try {
			cursor = MainDatabase.getInstance().query(Tables.NaviTable.tableName, null, selection, null, null);
			ret = cursor != null && cursor.getCount() > 0;
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception ex) {
				}
			}
		}

		return ret;
	}

	/**
	 * 是否暂存了对应卡片的section
	 * 
	 * @param card
	 * @return
	 */
	private boolean hasCachedSection(int card) {
		// Read under sectionLock, the same lock used by cacheSection and takeCachedSection.
		synchronized (sectionLock) {
			if (cachedSections != null && cachedSections.size() >= 1) {
				for (CardSection section : cachedSections) {
					if (section.id == card) {
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * 请求卡片列表，请求发出后标记为刷新中
	 */
	public void updateShelf(boolean force) {
		// Only when requestCardList reports a request does the refreshing flag turn on and the
		// listener hear onShelfRefreshed.
		boolean updated = shelf.requestCardList(force);
		if (updated) {
			shelfChanged = true;
			if (listener != null) {
				listener.onShelfRefreshed();
			}
		}
	}

	/**
	 * 删除一个卡片的本地表记录，可选删除对应的文件
	 * 
	 * @param card
	 * @return
	 */
	private boolean deleteCardById(int card, boolean file) {
		// A missing card returns false with nothing deleted.
		NaviCard item = getCard(card);
		return deleteCardRecord(item, file);
	}

	public boolean deleteCardAndNotify(int card, boolean sync, boolean user) {
		// The card is read first so the listener still gets its data after the row is gone.
		NaviCard item = getCard(card);
		if (item == null) {
			return false;
		}

		boolean success = deleteCardById(card, true);
		// Action 1 is logged even when the delete itself failed.
		logAction(card, 1);

		if (sync && listener != null) {
			listener.onCardDeleted(item, user);
		}

		return success;
	}

	/**
	 * 删除卡片记录，file为true时同时删除存储文件
	 * 
	 * @param item
	 * @return
	 */
	private boolean deleteCardRecord(NaviCard item, boolean file) {
		boolean succ = false;
		if (item != null) {
			// The delete counts as done when it does not throw, even when no row matched; the file
			// deletion runs either way when requested.
			String sql = "card_id='" + item.id + "'";
			try {
				MainDatabase.getInstance().delete(CARD_TABLE, sql);
				succ = true;
			} catch (Exception e) {
			}

			if (file) {
				deleteCardFiles(item);
			}
		}

		return succ;
	}

	/**
	 * 删除卡片对应的文件以及图片
	 * 
	 * @param item
	 */
	private void deleteCardFiles(NaviCard item) {
		deleteCardFile(item);
		deleteCardImages(item);
	}

	/**
	 * 删除卡片文件，类型0的卡片同时删除截图缓存
	 * 
	 * @param item
	 * @return
	 */
	private boolean deleteCardFile(NaviCard item) {
		boolean succ = false;
		// getCardFile gives null for card types without a file name, and the method then returns
		// false.
		File file = getCardFile(item);
		if (file != null) {
			try {
				if (file.exists()) {
					file.delete();
				}

				// Type 0 cards also own a screenshot cache file named by card id.
				if (item.type == 0) {
					File screenshot = getScreenshotFile(item.id);
					if (screenshot.exists()) {
						screenshot.delete();
					}
				}

				succ = true;
			} catch (Exception e) {
			}
		}

		return succ;
	}

	/**
	 * 删除卡片的所有图标文件
	 * 
	 * @param item
	 * @return
	 */
	private boolean deleteCardImages(NaviCard item) {
		boolean succ = true;
		if (item != null) {
			ArrayList<NaviCard.SwitchEntry> icons = item.entries;
			if (icons != null && icons.size() >= 1) {
				succ = true;
				for (NaviCard.SwitchEntry en : icons) {
					// A plain & keeps calling deleteCardImage for each icon after one fails; a
					// card with no icons returns true.
					succ = deleteCardImage(item, en.key) & succ;
				}
			}
		}

		return succ;
	}

	/**
	 * 用本地记录补全卡片数据后更新，同时把内容和图标存盘
	 * 
	 * @param item
	 * @return
	 */
	private boolean updateCardRow(NaviCard item) {
		if (item == null) {
			return false;
		}

		// No existing row means false, so this method never inserts.
		NaviCard card = getCard(item.id);
		if (card == null) {
			return false;
		}

		// Position, exInfo and the enabled switch are local state and are carried over from the
		// row, not taken from the server.
		item.position = card.position;
		item.exInfo = card.exInfo;
		item.enabled = card.enabled;

		item.refreshState();

		saveCardContent(item);
		saveCardIcons(item);

		if (!CardManager.isNavCardUrl(item)) {
			item.link = resolveCardUrl(item);
		}

		ContentValues values = toContentValues(item);
		// Any exception from the update gives false.
		String where = "card_id=" + item.id;

		try {
			MainDatabase.getInstance().update(CARD_TABLE, values, where);
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * 暂存一个section，同一id只保存一次
	 * 
	 * @param source
	 */
	private void cacheSection(CardSection source) {
		if (source == null) {
			return;
		}

		synchronized (sectionLock) {
			if (cachedSections == null) {
				cachedSections = new ArrayList<CardSection>();
			}

			for (CardSection section : cachedSections) {
				// The first section stored for an id wins, and later sections for that id are
				// dropped.
				if (section.id == source.id) {
					return;
				}
			}

			cachedSections.add(source);
		}
	}

	/**
	 * 从缓存中取出并移除对应的数据
	 * 
	 * @param id
	 * @return
	 */
	private CardSection takeCachedSection(int id) {
		synchronized (sectionLock) {
			if (cachedSections == null || cachedSections.size() < 1) {
				return null;
			}

			CardSection found = null;
			// The match is removed so each cached section is used at most once.
			for (CardSection section : cachedSections) {
				if (section.id == id) {
					found = section;
					break;
				}
			}

			if (found != null) {
				cachedSections.remove(found);
			}

			return found;
		}
	}

	/**
	 * 把section转换成卡片，updateType不为1时按操作类型处理本地记录，为1时只暂存
	 * 
	 * @param sections
	 * @return
	 */
	public ArrayList<NaviCard> convertSections(ArrayList<CardSection> sections, int updateType) {
		// Every section is logged first, even when the method returns null for empty input.
		cacheSections(sections);

		if (sections == null || sections.size() < 1) {
			return null;
		}

		ArrayList<NaviCard> cards = new ArrayList<NaviCard>();

		for (CardSection section : sections) {
			NaviCard card = CardManager.toCardItem(section);

			// updateType 1 only holds the section for a later loadCardInfo; the table is left
			// unchanged.
			if (updateType == 1) {
				cacheSection(section);
			} else {
				int op = section.operation;
				// Operation 4 is what updateCardRow writes into the operate column; the server's
				// operation is restored below, so callers see it. Example: a section with
				// operation 2 updates the row with operate 4 and is returned with operation 2.
				card.operation = 4;

				// Operation 3 deletes the card and notifies; a missing title is filled from the
				// table first, so the returned card still has a name.
				if (op == 3) {
					if (TextUtils.isEmpty(card.title)) {
						card.title = getCardTitle(card.id);
					}

					deleteCardAndNotify(card.id, true, false);
				} else if (op != 4) {
					updateCardRow(card);
				}

				card.operation = op;
			}

			cards.add(card);
		}

		return cards;
	}

	/**
	 * 读取卡片的标题，可能返回null
	 * 
	 * @param id
	 * @return
	 */
	private String getCardTitle(int id) {
		// Also returns null when the row has a null title.
		NaviCard card = getCard(id);
		if (card != null) {
			return card.title;
		}

		return null;
	}

	/**
	 * 接口返回的CardSection转换成NaviCard
	 * 
	 * @param sections
	 * @return
	 */
	private static ArrayList<NaviCard> toCardItems(ArrayList<CardSection> sections) {
		// Null or empty input gives null, not an empty list.
		if (sections != null && sections.size() >= 1) {
			int size = sections.size();
			ArrayList<NaviCard> cards = new ArrayList<NaviCard>(size);

			for (int i = 0; i < size; ++i) {
				NaviCard item = CardManager.toCardItem(sections.get(i));
				cards.add(item);
			}

			return cards;
		}

		return null;
	}

	/**
	 * 请求某个卡片的信息
	 * 
	 * @param card
	 * @param callback
	 */
	public void loadCardInfo(NaviCard card, CardCallback callback) {
		// Uses updateType 0, so a cached section found for the card is applied to the table.
		loadCardInfo(card, callback, 0);
	}

	/** Loads the card's content anew (from the server unless a section for it is waiting). */
	public void refreshCard(int id) {
		loadCardInfo(getCard(id), null, 0);
	}

	/**
	 * 请求某个卡片的信息，有暂存的section时直接使用
	 * 
	 * @param card
	 * @param callback
	 * @param updateType
	 */
	public void loadCardInfo(NaviCard card, CardCallback callback, int updateType) {
		if (card == null) {
			return;
		}

		// A cached section is consumed and converted at once; the callback runs only when
		// conversion produced cards.
		CardSection cached = takeCachedSection(card.id);
		if (cached != null) {
			ArrayList<CardSection> sections = new ArrayList<CardSection>();
			sections.add(cached);

			ArrayList<NaviCard> list = convertSections(sections, updateType);
			if (list != null && list.size() > 0) {
				if (callback != null) {
					callback.onCardsLoaded(list);
				}
			}
		} else {
			// Without a cached section, the single card is passed to the requester.
			ArrayList<NaviCard> list = new ArrayList<NaviCard>();
			list.add(card);

			requestCardInfos(list, callback, updateType);
		}
	}

	/**
	 * 在后台线程执行数据相关的操作
	 * 
	 * @param card
	 * @param action
	 * @return
	 */
	private boolean postCardAction(final int card, final int action) {
		// Runs on RoutineDaemon2's thread and returns true as soon as it is posted; unknown
		// actions do nothing when run.
		RoutineDaemon2.getInstance().post(new Runnable() {
			@Override
			public void run() {
				switch (action) {
					case 0:
						refreshFromServer();
						break;
					case 2:
						shelf.optDefaultCards();
						break;
					case 3:
						shelf.uploadCards();
						break;
					case 7:
						// Action 7 clears the whole "navi" preferences file, including every card
						// switch.
						SharedPreferences.Editor editor = getNavPrefs().edit();
						editor.clear();
						editor.commit();
						break;
					case 8:
						removeCard(card);
						break;
				}
			}
		});

		return true;
	}

	/**
	 * 按动作类型分发到后台线程或者首页UI
	 * 
	 * @param id
	 * @param action
	 * @return
	 */
	public boolean dispatchAction(int id, int action) {
		boolean succ = true;

		// Actions 0, 2, 3, 7 and 8 run in the background and 1, 4, 5 and 6 on the UI; any other
		// value does nothing and returns true.
		switch (action) {
			case 0:
			case 2:
			case 3:
			case 7:
			case 8:
				succ = postCardAction(id, action);
				break;
			case 1:
			case 4:
			case 5:
			case 6:
				succ = postCardUiAction(id, action);
				break;
		}

		return succ;
	}

	/***
	 * 获取所有可见的卡片
	 * 
	 * @return
	 */
	public ArrayList<NaviCard> getVisibleCards() {
		// The filter is the same one countVisibleCards and queryFirstVisibleCard use, so these
		// three agree on which cards are visible.
		String selection = " deleted<>1  AND (type=0 OR type=3 OR type=4 OR type=5 OR type=6)";

		return queryCards(selection, null, null);
	}

	/**
	 * 获取所有的卡片，包括被标记删除的
	 * 
	 * @return
	 */
	public ArrayList<NaviCard> getAllCards() {
		// Includes rows marked deleted, ordered by position.
		return queryCards(null, null, null);
	}

	private boolean postCardUiAction(final int card, final int action) {
		HomePageBase homePage = null;

		try {
			// The home page is looked up on the caller's thread, and the header list is read again
			// when the posted task runs.
			homePage = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
		} catch (Exception ex) {
		}

		if (homePage != null && homePage instanceof HomePageView) {
			final HomePageView homeView = (HomePageView) homePage;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					CardList lvCards = homeView.getWorkspace().getHeaderView();
					if (lvCards != null) {
						switch (action) {
							case 1:
								NavItemView2 navitem = lvCards.getItemByCard(card);
								if (navitem != null) {
									NaviCard item = new NaviCard();
									item.id = card;

									// The card's view serves as the callback, so freshly loaded
									// data reaches that view.
									loadCardInfo(item, navitem);
								}
								break;
							case 4:
								lvCards.resumeItems();
								break;
							case 5:
								lvCards.reloadVisibleItems();
								break;
							case 6:
								NavItemView2 view = lvCards.getItemByCard(card);
								if (view != null) {
									lvCards.onCardDeleted(view.getCard(), true);
								}
								break;
						}
					}
				}
			});
			// Returns false, with nothing posted, when the current tab has no HomePageView.
			return true;
		}

		return false;
	}

	/**
	 * 在默认卡片中查找指定类型的卡片，返回副本
	 * 
	 * @param type
	 * @return
	 */
	public NaviCard findDefaultCard(int type) {
		// Searches the built-in list, not the table, and returns a copy of the first card of the
		// given type.
		ArrayList<NaviCard> cards = getCardList();
		if (cards != null && cards.size() >= 1) {
			for (NaviCard item : cards) {
				if (item.type == type) {
					return item.copy();
				}
			}
		}

		return null;
	}

	public NaviCard getDefaultCard() {
		// Takes the first type 3 card that is not local; the list already holds copies.
		ArrayList<NaviCard> cards = getNonLocalCards();
		if (cards != null) {
			for (NaviCard item : cards) {
				if (item.type == 3) {
					return item.copy();
				}
			}
		}

		return null;
	}

	public ArrayList<NaviCard> getNonLocalCards() {
		// Returns null rather than an empty list when every default card is local.
		ArrayList<NaviCard> list = null;

		ArrayList<NaviCard> cards = getCardList();
		if (cards != null && cards.size() >= 1) {
			for (NaviCard item : cards) {
				if (!item.isLocal()) {
					if (list == null) {
						list = new ArrayList<NaviCard>();
					}

					list.add(item.copy());
				}
			}
		}

		return list;
	}

	/**
	 * 获取内置的默认卡片列表
	 * 
	 * @return
	 */
	public ArrayList<NaviCard> getCardList() {
		// Double-checked creation; missing bundled data leaves an empty list, so the load is not
		// repeated.
		if (cardList == null) {
			synchronized (cardListLock) {
				if (cardList == null) {
					cardList = loadCachedCards();
					if (cardList == null) {
						cardList = new ArrayList<NaviCard>();
					} else {
						for (NaviCard item : cardList) {
							// Type 6 default cards are always marked to show.
							if (item.type == 6) {
								item.showFlag = true;
							}
						}
					}
				}
			}
		}

		return cardList;
	}

	/**
	 * 读取内置的卡片数据，仅内部使用
	 * 
	 * @return
	 */
	private static ArrayList<NaviCard> loadCachedCards() {
		ArrayList<NaviCard> cards = null;

		long start = System.currentTimeMillis();
		GetCardListRsp data = null;
		InputStream asset = null;
		try {
			// A missing data stream gives null; any read or decode error leaves the response empty
			// and also gives null.
			asset = BrowserFileHelper.openCardDataStream();
			if (asset == null) {
				return null;
			}

			byte[] buffer = new byte[asset.available()];
			asset.read(buffer);

			if (buffer != null) {
				JceInputStream stream = new JceInputStream(buffer);
				stream.setServerEncoding("UTF-8");

				data = new GetCardListRsp();
				data.readFrom(stream);
			}
		} catch (Exception e) {
		} finally {
			if (asset != null) {
				try {
					asset.close();
				} catch (IOException e2) {
				}
			}
		}

		ArrayList<CardSection> sections = (data != null) ? data.sections : null;
		if (sections != null) {
			cards = new ArrayList<NaviCard>();

			for (CardSection section : sections) {

				// Type 0 sections are left out of the default list; the others become internal
				// cards linked to their nav asset file.
				if (section.type != 0) {
					NaviCard card = CardManager.toCardItem(section);
					card.internal = true;
					card.link = CardManager.getCardNavUrl(card);

					cards.add(card);
				}
			}
		}

		return cards;
	}

	/**
	 * 在给定了所有{@link CardSection}的情况下，更新本地卡片数据
	 * 
	 * @param sections
	 * @param shared
	 * @return
	 */
	public boolean updateCards(ArrayList<CardSection> sections, boolean shared) {
		boolean changed = false;

		long start = System.currentTimeMillis();

		// The pending action snapshot is deleted before the sections are checked, so it is cleared
		// even when the server sent an empty list.
		cacheSections(sections);
		flushPendingActions();

		ArrayList<NaviCard> items = null;
		if (sections != null && sections.size() >= 1) {
			items = toCardItems(sections);
		}

		if (items == null) {
			return false;
		}

		boolean hasTransaction = beginTransactionIfNeeded();
		// Merging and each card's action run in one transaction; changed becomes true when any
		// card was pruned or any operation was applied.
		ArrayList<NaviCard> deleted = mergeCards(items);
		changed = deleted != null && deleted.size() > 0;
		int size = items.size();
		for (int i = 0; i < size; ++i) {
			// The list index becomes the card's position, so the server's order sets the local
			// order.
			changed |= applyCardAction(items.get(i), i);
		}

		if (hasTransaction) {
			endTransactionIfNeeded();
		}

		// Runs on the merged list, after operation 3 cards were removed from it, and clears the
		// deferred cleanup flag.
		cleanupDeletedCards(items);
		PublicSettings setting = BrowserEngine.getInstance().getSettings();
		if (setting.needCleanupCards()) {
			setting.setNeedCleanupCards(false);
		}

		if (!shared) {
			// A shared refresh does not push the pruned cards to the current home page.
			notifyHomepage(deleted);
		}

		if (changed) {
			notifyCardsUpdated();
		}

		return changed;
	}

	/**
	 * 删除需要取消的卡片和服务端已不存在的卡片，返回被删除的卡片
	 * 
	 * @param cards
	 * @return
	 */
	private ArrayList<NaviCard> mergeCards(ArrayList<NaviCard> cards) {
		// Returns every card it deleted: those the server marked with operation 3 and any row,
		// including rows marked deleted, whose id the server no longer sends. Example: rows 1, 2
		// and 5, server sends 1 with operation 0 and 2 with operation 3, so 2 and 5 are deleted.
		if (cards == null || cards.size() < 1) {
			return null;
		}

		ArrayList<NaviCard> olds = getAllCards();
		int size = cards.size();
		NaviCard old = null;

		ArrayList<NaviCard> needDeleted = new ArrayList<NaviCard>();
		NaviCard card = null;
		for (int i = 0; i < size; ++i) {
			card = cards.get(i);
			if (card.operation == 3) {
				old = this.getCard(card.id);
				if (old != null) {
					// An operation 3 card takes its title and type from the stored row when that
					// title is set, so what is reported matches what the user saw.
					if (!TextUtils.isEmpty(old.title)) {
						card.title = old.title;
						card.type = old.type;
					}
				}

				needDeleted.add(card);
			}

			if (olds == null) {
				continue;
			}

			old = null;
			for (NaviCard oldCard : olds) {
				if (oldCard.id == card.id) {
					old = oldCard;
					break;
				}
			}

			if (old != null) {
				olds.remove(old);
			}
		}

		cards.removeAll(needDeleted);

		if (olds != null && olds.size() > 0) {
			needDeleted.addAll(olds);
		}

		for (NaviCard item : needDeleted) {
			// Local cards lose only their row; other cards also lose their files.
			deleteCardById(item.id, !item.isLocal());
		}

		return needDeleted;
	}

	/**
	 * 检查下发的类型1、2卡片文件，缺少对应类型或文件时上报，并从assets恢复缺失文件的本地卡片
	 * 
	 * @param cards
	 */
	private void cleanupDeletedCards(ArrayList<NaviCard> cards) {
		// Null or empty input forces the restore below, and both missing-type codes are reported.
		boolean recreate = cards == null || cards.size() < 1;
		boolean recreatePage = false;
		boolean recreateSite = false;

		if (!recreate) {
			for (NaviCard card : cards) {
				if (card.type == 1) {
					recreatePage = true;
				} else if (card.type == 2) {
					recreateSite = true;
				}

				// Once either type has been seen, each following card is checked, and the first
				// missing file stops the scan and forces the restore.
				if ((recreatePage || recreateSite)) {
					if (!CardManager.cardFileExists(card)) {
						recreate = true;
						break;
					}
				}
			}
		}

		if (!recreateSite) {
			CardStats.reportErrorCode(2, 0, "");
		}

		if (!recreatePage) {
			CardStats.reportErrorCode(4, 0, "");
		}

		// Missing files of local default cards are copied back from the bundled assets; files that
		// exist are left alone.
		if (recreate || !recreatePage || !recreateSite) {
			ArrayList<NaviCard> currCards = getCardList();
			if (currCards != null) {
				int size = currCards.size();
				for (int i = 0; i < size; ++i) {
					NaviCard card = currCards.get(i);
					if (card.isLocal()) {
						if (!cardFileExists(card)) {
							cacheCardFile(card);
						}
					}
				}
			}
		}
	}

	private boolean cacheCardFile(NaviCard card) {
		String name = getCardFileName(card);
		InputStream asset = null;
		boolean succ = false;

		try {
			asset = BrowserFileHelper.openNavAsset(name);

			// True means no IOException was thrown; the copy is skipped when the target already
			// exists or cannot be resolved.
			File dir = BrowserFileHelper.getNavDirCached();
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File dest = getCardFile(card);
			if (dest != null && !dest.exists()) {
				FileUtils.writeInputStreamToFile(asset, dest);
			}
			succ = true;
		} catch (IOException e) {
		} finally {
			if (asset != null) {
				try {
					asset.close();
				} catch (IOException e2) {
				}
			}
		}

		return succ;
	}

	/**
	 * Points a card at another link in the table; the start page reads it when it rebuilds.
	 */
	public boolean setCardLink(int id, String url) {
		// An empty url is refused; changed needs at least one updated row, and only then is the
		// home page config cleared.
		boolean changed = !TextUtils.isEmpty(url) && updateCardString(id, "url", url) > 0;
		if (changed) {
			notifyCardsUpdated();
		}
		return changed;
	}

	/**
	 * 卡片数据有变化时清除首页配置
	 */
	public void notifyCardsUpdated() {
		HomepageConfig.getInstance().clearConfig();
	}

	public boolean beginTransactionIfNeeded() {
		// Returns true only when this call opened the transaction; a failure to reach the database
		// returns false.
		boolean started = false;

		try {
			SQLiteDatabase db = MainDatabase.getInstance().getSQLiteDatabase();
			started = !db.inTransaction();

			if (started) {
				db.beginTransaction();
			}
		} catch (Exception e) {
		}

		return started;
	}

	/**
	 * Marks whatever transaction is open as successful and ends it, so it is called only when
	 * beginTransactionIfNeeded returned true.
	 */
	public void endTransactionIfNeeded() {
		SQLiteDatabase db = null;
		try {
			db = MainDatabase.getInstance().getSQLiteDatabase();
			if (db.inTransaction()) {
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
		} finally {
			if (db != null) {
				try {
					db.endTransaction();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 按卡片的操作类型更新本地记录，未处理时只校正位置
	 * 
	 * @param item
	 * @param op 卡片的位置
	 * @return
	 */
	private boolean applyCardAction(NaviCard item, int op) {
		// The op argument is the card's index in the server list and is used as its position; true
		// means the card's operation was one of 0 to 3.
		if (item == null) {
			return false;
		}

		boolean success = false;
		if (item.operation == 1) {
			// Operation 1 inserts; a live row with the same id makes this a no-op.
			insertCard(item, op, false, 2);
			success = true;
		} else if (item.operation == 2) {
			updateCardPosition(item.id, op);
			success = true;
		} else if (item.operation == 0) {
			// Operation 0 rewrites the row but keeps the user's switch and a positive extendInt
			// from the old one; the old row is removed without touching its files.
			NaviCard card = getCard(item.id);
			if (card != null) {
				item.enabled = card.enabled;
				if (card.extendInt > 0) {
					item.extendInt = card.extendInt;
				}

				item.refreshState();

				deleteCardRecord(card, false);
			}

			insertCard(item, op, false, 2);
			success = true;
		} else if (item.operation == 3) {
			deleteCardById(item.id, true);
			success = true;
		}

		// Any other operation only moves the stored card to its server position. Example:
		// operation 4 at index 5 for a row at position 3 sets position 5.
		if (!success) {
			NaviCard card = getCard(item.id);
			if (card != null) {
				if (card.position != op) {
					updateCardPosition(card.id, op);
				}
			}
		}

		return success;
	}

	/**
	 * 移除resourceId为指定值的可见卡片
	 * 
	 * @param gid
	 */
	public void removeCardsByGroup(int gid) {
		// Every visible card whose resourceId equals the id is removed through removeCard, so each
		// removal is logged and reported.
		ArrayList<NaviCard> list = getVisibleCards();
		for (NaviCard item : list) {
			if (item != null && item.resourceId == gid) {
				removeCard(item.id);
			}
		}
	}

	/**
	 * 更新某个卡片的位置
	 * 
	 * @param card
	 * @param pos
	 * @return
	 */
	private int updateCardPosition(int card, int pos) {
		// Negative positions are refused with -1; otherwise the updated row count is returned.
		if (pos < 0) {
			return -1;
		}

		ContentValues values = new ContentValues();
		values.put("position", pos);

		try {
			String sql = "card_id='" + card + "'";
			return MainDatabase.getInstance().update(CARD_TABLE, values, sql);
		} catch (Exception ex) {
		}

		return -1;
	}

	/**
	 * 下载卡片的相关信息
	 * 
	 * @param cards
	 */
	private void requestCardInfos(ArrayList<NaviCard> cards, CardCallback callback, int updateType) {
		// Null or empty lists send nothing and the callback is not called.
		if (cards == null || cards.size() < 1) {
			return;
		}

		shelf.requestCardInfo(cards, callback, updateType);
	}

	private boolean logCardSection(CardSection section) {
		StringBuilder builder = new StringBuilder();
		builder.append(section.id);
		builder.append(",");
		builder.append(section.title);
		builder.append(",op:");
		builder.append(section.operation);
		builder.append(",co:");
		builder.append(!TextUtils.isEmpty(section.content) ? 1 : 0);
		builder.append(", md5:");
		builder.append(section.md5);
		builder.append(",sw:");
		builder.append(section.switchValue);
		builder.append(", sh:");
		builder.append(section.showFlag);
		builder.append(", rId:");
		builder.append(section.resourceId);

		return true;
	}

	public CardSectionCache getCardCache() {
		if (cardCache == null) {
			cardCache = new CardSectionCache();
		}

		return cardCache;
	}

	public void addEmptyCard(int id) {
		// Asks for the card only when no live row and no cached section exist; updateType 1 is the
		// value for which convertSections only caches sections.
		if (id >= 0 && !hasCard(id) && !hasCachedSection(id)) {
			NaviCard item = new NaviCard();
			item.id = id;

			loadCardInfo(item, null, 1);
		}
	}

	/**
	 * 更新卡片的extend_int字段
	 * 
	 * @param id
	 * @param extra
	 * @return
	 */
	public int updateExtendInt(int id, int extra) {
		// Negative values are refused, zero is stored; returns the updated row count or -1.
		if (extra < 0) {
			return -1;
		}

		ContentValues values = new ContentValues();
		values.put("extend_int", extra);

		try {
			String sql = "card_id='" + id + "'";
			return MainDatabase.getInstance().update(CARD_TABLE, values, sql);
		} catch (Exception ex) {
		}

		return -1;
	}

	/**
	 * 标记卡片并更新本地记录
	 * 
	 * @param id
	 */
	public void markCard(int id) {
		// The card keeps its position, exInfo and switch, since updateCardRow copies them back
		// from the row.
		NaviCard card = getCard(id);
		if (card != null) {
			card.marked = true;
			card.refreshState();
			updateCardRow(card);
		}
	}

	public void setListener(CardListener l) {
		listener = l;
	}

	/**
	 * 延迟提交操作表中的操作
	 */
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			shelf.optDefaultCards();
		}
	};

	public void scheduleRefresh() {
		long delay = getRefreshDelay();
		RoutineDaemon2 daemon = RoutineDaemon2.getInstance();
		if (daemon != null) {
			// Removing the task first restarts the delay on each call, so a burst of actions
			// causes one upload; without the daemon the task goes to the main looper with no
			// removal.
			daemon.removeTask(refreshTask);
			daemon.postDelayed(refreshTask, delay);
		} else {
			new Handler(Looper.getMainLooper()).postDelayed(refreshTask, delay);
		}
	}

	public long getRefreshDelay() {
		// Wi-Fi or 3G waits 2000 ms before uploading; any other connection waits 30000 ms.
		boolean slow = !Apn.isWifiMode();
		if (slow) {
			slow = !Apn.is3GMode();
		}

		long period = slow ? 30000L : 2000L;
		return period;
	}

	public CardRequester getShelf() {
		return shelf;
	}

	/**
	 * 获取所有待处理卡片操作
	 * 
	 * @return
	 */
	public ArrayList<PendingAction> readActions() {
		Cursor cursor = null;
		ArrayList<PendingAction> list = null;
		try {
			// Returns null when the table is missing or empty, and the rows read so far when the
			// query fails midway.
			if (!MainDatabase.getInstance().exist(ACTION_TABLE)) {
				return null;
			}
			cursor = MainDatabase.getInstance().query(ACTION_TABLE, null, null, null, null);
			int count = cursor != null ? cursor.getCount() : 0;

			if (count > 0) {
				list = new ArrayList<PendingAction>();

				for (int i = 0; i < count; ++i) {
					if (cursor.moveToPosition(i)) {
						PendingAction action = new PendingAction();
						action.id = cursor.getInt(cursor.getColumnIndex("_id"));
						action.cardId = cursor.getInt(cursor.getColumnIndex("card_id"));
						action.action = cursor.getInt(cursor.getColumnIndex("action"));

						list.add(action);
					}
				}
			}
		} catch (Exception ex) {
			// 出错时返回已经读取到的部分
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 通知监听者卡片被点击
	 * 
	 * @param id
	 */
	public void notifyCardClicked(int id) {
		if (listener != null) {
			listener.onCardClicked(id);
		}
	}

	/**
	 * Counts live rows of every type, unlike countVisibleCards, which counts only the visible
	 * types.
	 */
	private int countAllCards() {
		Cursor cursor = null;
		int num = 0;

		try {
			StringBuilder builder = new StringBuilder();
			builder.append("select ");
			builder.append("count(1)");
			builder.append(" from ");
			builder.append(CARD_TABLE);
			builder.append(" where ");
			builder.append(" deleted<>1 ");
			builder.append(";");

			cursor = MainDatabase.getInstance().query(builder.toString());
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		return num;
	}

	private int countVisibleCards() {
		Cursor cursor = null;
		int num = 0;

		try {
			StringBuilder builder = new StringBuilder();
			builder.append("select ");
			builder.append("count(1)");
			builder.append(" from ");
			builder.append(CARD_TABLE);
			builder.append(" where ");
			builder.append(" deleted<>1  AND (type=0 OR type=3 OR type=4 OR type=5 OR type=6)");
			builder.append(";");

			cursor = MainDatabase.getInstance().query(builder.toString());
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		return num;
	}

	private NaviCard queryFirstVisibleCard() {
		Cursor cursor = null;
		NaviCard item = null;

		try {
			// Ordered by position with limit 1, so it returns the visible card with the lowest
			// position, or null.
			cursor = MainDatabase.getInstance().query(
					false,
					CARD_TABLE,
					" deleted<>1  AND (type=0 OR type=3 OR type=4 OR type=5 OR type=6)",
					null,
					null,
					"position ASC",
					"1");
			if (cursor != null && cursor.getCount() > 0) {
				item = readCard(cursor, 0);
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		return item;
	}

	/**
	 * Returns one past the highest live position, but when the maximum is 0 the live card count is
	 * used instead. Example: positions 0 to 4 give 5, a single card at 0 gives 1, and an empty
	 * table gives 0.
	 */
	private int nextCardPosition() {
		Cursor cursor = null;
		int max = 0;

		try {
			StringBuilder builder = new StringBuilder();
			builder.append("SELECT");
			builder.append(" MAX(");
			builder.append("position");
			builder.append(") FROM ");
			builder.append(CARD_TABLE);
			builder.append(" WHERE ");
			builder.append(" deleted<>1 ");

			cursor = MainDatabase.getInstance().query(builder.toString());
			if (cursor.moveToFirst()) {
				max = cursor.getInt(0);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		// 没有最大值时以卡片数量作为位置
		if (max == 0) {
			max = countAllCards();
		} else {
			++max;
		}

		return max;
	}

	/**
	 * Null gives null; type 6 sections do not copy their content onto the card.
	 */
	private static NaviCard toCardItem(CardSection section) {
		if (section == null) {
			return null;
		}

		NaviCard item = new NaviCard();
		item.id = section.id;
		item.type = section.type;
		item.title = section.title;
		item.summary = section.desc;

		if (section.type != 6) {
			item.content = section.content;
		}

		item.version = section.md5;
		item.operation = section.operation;
		item.iconId = section.iconId;
		item.iconVersion = section.iconVersion;

		item.extraParams = section.extraParams;
		item.extraFlags = section.extraFlags;
		item.showFlag = section.showFlag;

		item.resourceId = section.resourceId;
		// 不允许显示特殊卡片时清空其开关配置
		if (section.id == 170 && !CardManager.canShowSpecialCards()) {
			item.switchText = "";
		} else {
			item.switchText = section.switchValue;
		}

		item.refreshState();

		ArrayList<IconInfo> iconConfig = section.icons;
		if (iconConfig != null && iconConfig.size() > 0) {
			item.entries = new ArrayList<NaviCard.SwitchEntry>();
			// Each icon becomes an entry keyed by icon id, with the url as value and the raw bytes
			// as data for saveCardIcons.
			for (IconInfo out : iconConfig) {
				NaviCard.SwitchEntry in = new NaviCard.SwitchEntry();
				in.key = out.id;
				in.value = out.url;
				in.data = out.data;

				item.entries.add(in);
			}
		}

		return item;
	}

	private static ContentValues toContentValues(NaviCard item) {
		if (item == null) {
			return null;
		}

		ContentValues values = new ContentValues();
		values.put("card_id", item.id);
		values.put("type", item.type);

		values.put("title", item.title);
		values.put("url", item.link);
		values.put("desc", item.summary);

		values.put("position", item.position);
		values.put("version", item.version);
		values.put("operate", item.operation);

		values.put("icon_id", item.iconId);
		values.put("icon_version", item.iconVersion);
		values.put("deleted", item.deleted ? 1 : 0);
		values.put("is_internal", item.internal ? 1 : 0);

		// Local cards store only the common columns; for other cards, empty strings and a zero
		// extendInt are left out, so an update keeps the column's previous value.
		if (!item.isLocal()) {
			if (!TextUtils.isEmpty(item.exInfo)) {
				values.put("ex_info", item.exInfo);
			}

			if (!TextUtils.isEmpty(item.content)) {
				values.put("content", item.content);
			}

			String iconInfo = item.encodeEntries();
			if (!TextUtils.isEmpty(iconInfo)) {
				values.put("icon_info", iconInfo);
			}

			if (item.extendInt > 0) {
				values.put("extend_int", item.extendInt);
			}

			if (!TextUtils.isEmpty(item.extendText)) {
				values.put("extend_text", item.extendText);
			}
		}

		return values;
	}

	/**
	 * 将读取到的一行翻译成{@link NaviCard}对象
	 * 
	 * @param cursor
	 * @param index
	 * @return
	 */
	private NaviCard readCard(Cursor cursor, int index) {
		// An index outside the cursor or a failed move gives null.
		if (cursor != null && index < cursor.getCount()) {
			if (!cursor.moveToPosition(index)) {
				return null;
			}
		} else {
			return null;
		}

		NaviCard card = new NaviCard();

		card.id = cursor.getInt(cursor.getColumnIndex("card_id"));
		card.type = cursor.getInt(cursor.getColumnIndex("type"));

		card.title = cursor.getString(cursor.getColumnIndex("title"));
		card.link = cursor.getString(cursor.getColumnIndex("url"));
		card.summary = cursor.getString(cursor.getColumnIndex("desc"));

		card.content = cursor.getString(cursor.getColumnIndex("content"));

		card.position = cursor.getInt(cursor.getColumnIndex("position"));

		card.version = cursor.getString(cursor.getColumnIndex("version"));
		card.operation = cursor.getInt(cursor.getColumnIndex("operate"));
		card.iconId = cursor.getInt(cursor.getColumnIndex("icon_id"));

		card.iconVersion = cursor.getInt(cursor.getColumnIndex("icon_version"));
		card.deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
		card.internal = cursor.getInt(cursor.getColumnIndex("is_internal")) == 1;

		// Non-local cards also restore their extra columns, and enabled comes from the preferences
		// switch rather than the table.
		if (!card.isLocal()) {
			card.exInfo = cursor.getString(cursor.getColumnIndex("ex_info"));
			card.extendInt = cursor.getInt(cursor.getColumnIndex("extend_int"));

			card.parseEntries(cursor.getString(cursor.getColumnIndex("icon_info")));
			card.extendText = cursor.getString(cursor.getColumnIndex("extend_text"));

			card.restoreState();

			card.enabled = isSwitchOn(card.id);
		}

		return card;
	}

	/**
	 * 复用同一个{@link #prefsEditor}
	 * 
	 * @return
	 */
	SharedPreferences.Editor getEditor() {
		// The same editor is returned each time, so puts from different callers accumulate until
		// one of them commits.
		if (prefsEditor == null) {
			prefsEditor = getNavPrefs().edit();
		}

		return prefsEditor;
	}

	public String getPrefString(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		long start = System.currentTimeMillis();
		// An absent key gives an empty string; an empty name gives null.
		return getNavPrefs().getString(name, "");
	}

	/**
	 * json对应的键作为{@code key}，对应的值作为value保存起来
	 * 
	 * @param data
	 * @return
	 */
	public boolean putPrefsFromJson(JSONObject data) {
		if (data == null) {
			return false;
		}

		long start = System.currentTimeMillis();
		Iterator<String> iterator = data.keys();

		boolean changed = false;
		String key = null;
		Object to = null;
		boolean succ = false;

		SharedPreferences prefs = getNavPrefs();
		SharedPreferences.Editor ed = this.getEditor();

		try {
			// A JSONException ends the loop, but values already put are still committed below, and
			// the method returns true either way.
			while (iterator.hasNext()) {
				key = iterator.next();
				if (TextUtils.isEmpty(key)) {
					continue;
				}

				to = data.get(key);
				succ = putPref(prefs, ed, key, to);

				changed |= succ;
			}
		} catch (JSONException e) {
		}

		// 所有数据一次提交
		if (changed) {
			ed.commit();
		}

		return true;
	}

	/**
	 * 值有变化时写入editor，返回是否写入
	 * 
	 * @param prefs
	 * @param editor
	 * @param name
	 * @param to
	 * @return
	 */
	private boolean putPref(SharedPreferences prefs, SharedPreferences.Editor editor, String name, Object to) {
		// Returns true only when something was put. Numbers other than Integer, Float and Long,
		// such as Double, and JSON booleans fall to the toString branch, so they are always stored
		// as strings.
		boolean changed = false;

		if (editor == null) {
			return false;
		}

		if (name == null) {
			return false;
		}

		if (to instanceof String) {
			// A stored string equal to the new value is not rewritten.
			String old = prefs.getString(name, "");
			if (old == null || !old.equals(to)) {
				editor.putString(name, (String) to);
				changed = true;
			}
		} else if (to instanceof Integer) {
			Integer old = prefs.getInt(name, 0);
			if (!old.equals(to)) {
				editor.putInt(name, (Integer) to);
				changed = true;
			}
		} else if (to instanceof Float) {
			Float old = prefs.getFloat(name, 0f);
			if (!old.equals(to)) {
				editor.putFloat(name, (Float) to);
				changed = true;
			}
		} else if (to instanceof Long) {
			Long old = prefs.getLong(name, 0L);
			if (!old.equals(to)) {
				editor.putLong(name, (Long) to);
				changed = true;
			}
		} else if (to != null) {
			editor.putString(name, to.toString());
			changed = true;
		} else {
			editor.putString(name, "");
			changed = true;
		}

		return changed;
	}

	public static void addSecondaryUrlPrefix(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		if (secondaryUrlPrefixes == null) {
			secondaryUrlPrefixes = new ArrayList<String>();
		} else if (secondaryUrlPrefixes.contains(url)) {
			return;
		}

		secondaryUrlPrefixes.add(url);

		if (!UrlUtils2.isHttpsUrl(url)) {
			if (url.startsWith("http://")) {
				secondaryUrlPrefixes.add(url.substring("http://".length()));
			} else {
				secondaryUrlPrefixes.add("http://" + url);
			}
		}
	}

	/**
	 * Same rules as addSecondaryUrlPrefix, but for the list that isTrustedUrl reads.
	 */
	public static void addUrlPrefix(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		if (urlPrefixes == null) {
			urlPrefixes = new ArrayList<String>();
		} else if (urlPrefixes.contains(url)) {
			return;
		}

		urlPrefixes.add(url);

		if (!UrlUtils2.isHttpsUrl(url)) {
			if (url.startsWith("http://")) {
				urlPrefixes.add(url.substring("http://".length()));
			} else {
				urlPrefixes.add("http://" + url);
			}
		}
	}

	public static void clearUrlPrefixes() {
		if (urlPrefixes != null) {
			urlPrefixes.clear();
		}
	}

	/**
	 * True when the url starts with any non-empty prefix added through addUrlPrefix; an empty url
	 * or a list that was never created gives false.
	 */
	public static boolean isTrustedUrl(String url) {
		if (TextUtils.isEmpty(url) || urlPrefixes == null) {
			return false;
		}

		boolean ret = false;
		for (String prefix : urlPrefixes) {
			if (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	public static void clearSecondaryUrlPrefixes() {
		if (secondaryUrlPrefixes != null) {
			secondaryUrlPrefixes.clear();
		}
	}

	/**
	 * Matches by prefix against the list filled by addSecondaryUrlPrefix.
	 */
	public static boolean isSecondaryUrl(String url) {
		if (TextUtils.isEmpty(url) || secondaryUrlPrefixes == null) {
			return false;
		}

		boolean ret = false;
		for (String prefix : secondaryUrlPrefixes) {
			if (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * 卡片文件存在时返回其file://地址，否则返回null
	 * 
	 * @param card
	 * @return
	 */
	private String resolveCardUrl(NaviCard card) {
		// Null when the card file is missing, so the stored link is null too.
		boolean exists = cardFileExists(card);
		String url = exists ? getCardFileUri(card) : null;

		return url;
	}

	/**
	 * 卡片文件是否存在
	 * 
	 * @param item
	 * @return
	 */
	public static boolean cardFileExists(NaviCard item) {
		File cache = getCardFile(item);
		return cache != null && cache.exists();
	}

	/**
	 * 卡片文件的file://地址
	 * 
	 * @param item
	 * @return
	 */
	public static String getCardFileUri(NaviCard item) {
		File f = getCardFile(item);
		return f != null ? ("file://" + f.getAbsolutePath()) : null;
	}

	/**
	 * 返回对应的卡片文件句柄
	 * 
	 * @param item
	 * @return
	 */
	public static File getCardFile(NaviCard item) {
		// Resolves the name from getCardFileName under the nav directory.
		return (item == null) ? null : resolveNavFile(CardManager.getCardFileName(item));
	}

	/**
	 * 文件名只能是单个文件名，不能包含目录
	 * 
	 * @param name
	 * @return
	 */
	private static File resolveNavFile(String name) {
		// A name with a directory part, or "." or "..", gives null. Example: "a/b.html" has the
		// name "b.html", which differs, so null is returned.
		if (name != null && (".".equals(name) || "..".equals(name) || !name.equals(new File(name).getName()))) {
			return null;
		}

		return BrowserFileHelper.getNavDirFile(name);
	}

	/**
	 * 卡片对应的图片文件
	 * 
	 * @param item
	 * @return
	 */
	public static File getCardImageFile(NaviCard item, int id) {
		// The icon entry's value is used as the file name, so it resolves only when that value has
		// no directory part.
		return resolveNavFile(CardManager.getCardIconUrl(item, id));
	}

	/**
	 * 通过图标id获取卡片图标的地址
	 * 
	 * @param item
	 * @param iconId
	 * @return
	 */
	public static String getCardIconUrl(NaviCard item, int iconId) {
		// Returns the value of the first entry with a matching key; an empty value gives null.
		if (item == null || item.entries == null) {
			return null;
		}

		for (NaviCard.SwitchEntry en : item.entries) {
			if (iconId == en.key) {
				return TextUtils.isEmpty(en.value) ? null : en.value;
			}
		}

		return null;
	}

	/**
	 * 读取卡片图片
	 * 
	 * @param item
	 * @param iconId
	 * @return
	 */
	public static Bitmap getCardBitmap(NaviCard item, int iconId) {
		return CardManager.getCardBitmap(item, iconId, false);
	}

	/**
	 * 删除卡片对应的图片及缓存文件
	 * 
	 * @param item
	 * @param id
	 * @return
	 */
	public static boolean deleteCardImage(NaviCard item, int id) {
		File image = getCardImageFile(item, id);
		if (image == null) {
			return false;
		}
		if (image != null) {
			if (image.exists()) {
				try {
					image.delete();
				} catch (Exception ex) {
					return false;
				}
			}
		}

		// The ".cache" sibling of the image is removed too, and for type 4 cards the ".round" copy
		// as well.
		File compressed = new File(image.getAbsolutePath() + ".cache");
		if (compressed != null) {
			if (compressed.exists()) {
				compressed.delete();
			}
		}

		if (item.type == 4) {
			deleteRoundedImage(item, id);
		}

		return true;
	}

	/**
	 * 拼接卡片文件的nav地址
	 * 
	 * @return
	 */
	public static String getCardNavUrl(NaviCard card) {
		String fileName = getCardFileName(card);
		// Null for card types without a file name; otherwise the nav asset url followed by the
		// name.
		return fileName == null ? null : BrowserFileHelper.getNavAssetUrl() + fileName;
	}

	/**
	 * 根据卡片类型来决定对应的文件名称
	 * 
	 * @param item
	 * @return
	 */
	public static String getCardFileName(NaviCard item) {
		String file = null;

		if (item != null) {
			// Types 0 and 3 use the card id, for example card 12 gives "12.html"; types 1 and 2
			// use the title as the file name; other types have no file.
			switch (item.type) {
				case 0:
				case 3:
					file = item.id + ".html";
					break;
				case 1:
				case 2:
					file = item.title;
					break;
				default:
					break;
			}
		}

		return file;
	}

	/** A card the browser ships (internal), which the user can't remove. */
	public static boolean isFixedCard(NaviCard item) {
		return item != null && item.internal;
	}

	/** A card the user has put at the top. */
	public static boolean isPinnedCard(NaviCard item) {
		return item != null && item.pinned;
	}

	public static boolean isNavCardUrl(NaviCard item) {
		// True only when the link starts with the nav asset url, the form written by
		// persistDefaultCards and loadCachedCards.
		return item != null && item.link != null && item.link.startsWith(BrowserFileHelper.getNavAssetUrl());
	}

	private ArrayList<NaviCard> queryCards(String selection, String[] selArgs, String sortOrder) {
		Cursor cursor = null;
		long start = System.currentTimeMillis();

		if (sortOrder == null) {
			// With no order given, results come by position ascending; any query error gives null.
			sortOrder = "position ASC";
		}

		ArrayList<NaviCard> cards = null;
		try {
			cursor = MainDatabase.getInstance().query(CARD_TABLE, null, selection, selArgs, sortOrder);

			cards = readCards(cursor);
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		return cards;
	}

	/**
	 * 将cursor中的每一行转换成{@link NaviCard}对象
	 * 
	 * @param cursor
	 * @return
	 */
	private ArrayList<NaviCard> readCards(Cursor cursor) {
		if (cursor == null) {
			return null;
		}

		ArrayList<NaviCard> list = new ArrayList<NaviCard>();

		try {
			// An empty cursor gives an empty list rather than null; rows that fail to read are
			// skipped.
			if (cursor.moveToFirst()) {
				int size = cursor.getCount();
				for (int i = 0; i < size; ++i) {
					NaviCard item = readCard(cursor, i);
					if (item != null) {
						list.add(item);
					}
				}
			}
		} catch (Exception e) {
		}

		return list;
	}

	public static boolean hasExtraFlag(NaviCard item, String flag) {
		// exInfo holds "name:value;" pairs; only type 4 cards are checked, the name match ignores
		// case and the value must be exactly "1". Example: "auto:1;mute:0" with "AUTO" gives true.
		if (item == null || item.type != 4 || TextUtils.isEmpty(item.exInfo) || TextUtils.isEmpty(flag)) {
			return false;
		}

		String[] sects = item.exInfo.split(";");
		if (sects == null || sects.length < 1) {
			return false;
		}

		for (String sect : sects) {
			if (TextUtils.isEmpty(sect)) {
				continue;
			}

			String[] kv = sect.split(":");

			if (kv != null && kv.length == 2 && flag.equalsIgnoreCase(kv[0]) && "1".equals(kv[1])) {
				return true;
			}
		}

		return false;
	}

	public void setExtraFlag(NaviCard item, String flag, boolean on) {
		if (item == null || TextUtils.isEmpty(flag)) {
			return;
		}

		// Matching here is by a case-sensitive prefix "name:", and the flag is written for any
		// card type.
		flag = flag + ":";
		boolean hit = false;

		StringBuilder builder = new StringBuilder();
		String extra = item.exInfo;

		String[] sects = extra != null ? extra.split(";") : null;
		if (sects != null && sects.length > 0) {
			for (String sect : sects) {
				if (TextUtils.isEmpty(sect)) {
					continue;
				}

				if (sect.startsWith(flag)) {
					builder.append(flag);
					builder.append(on ? 1 : 0);
					builder.append(';');

					hit = true;
				} else {
					builder.append(sect);
					builder.append(';');
				}
			}
		}

		// A flag not yet present is appended. Example: "a:0;b:1" with a set on becomes "a:1;b:1;",
		// and the result is written to the row.
		if (!hit) {
			builder.append(flag);
			builder.append(on ? 1 : 0);
			builder.append(';');
		}

		if (builder.length() > 0) {
			item.exInfo = builder.toString();
			updateCardString(item.id, "ex_info", item.exInfo);
		}
	}

	/**
	 * 把card移动到item所在的位置，两者之间的卡片依次顺移
	 * 
	 * @param card
	 * @param item
	 * @return
	 */
	private boolean swapCardPositions(NaviCard card, NaviCard item) {
		// Nothing happens for a missing card, the same card or equal positions.
		if (card == null || item == null || card.id == item.id || card.position == item.position) {
			return false;
		}

		int p1 = card.position;
		int p2 = item.position;

		String calc = null;
		String lowerCond = null;
		String upperCond = null;
		// Moving up shifts the cards in between down by one, and moving down shifts them up.
		// Example: a card at 5 to 2 turns 2, 3 and 4 into 3, 4 and 5; a card at 2 to 5 turns 3, 4
		// and 5 into 2, 3 and 4.
		if (p1 >= p2) {
			calc = "+1";
			lowerCond = ">=";
			upperCond = "<";
		} else {
			calc = "-1";
			lowerCond = ">";
			upperCond = "<=";
		}

		boolean succ = false;
		try {
			SQLiteDatabase db = MainDatabase.getInstance().getOpenHelper().getWritableDatabase();

			StringBuilder builder = new StringBuilder();
			builder.append("update ");
			builder.append(CARD_TABLE);
			builder.append(" set ");
			builder.append("position");
			builder.append('=');
			builder.append("position");
			builder.append(calc);
			builder.append(" where ");
			builder.append("position");
			builder.append(lowerCond);
			builder.append(Math.min(p1, p2));
			builder.append(" and ");
			builder.append("position");
			builder.append(upperCond);
			builder.append(Math.max(p1, p2));
			builder.append(" and ");
			builder.append(" deleted<>1 ");

			db.execSQL(builder.toString());

			builder.setLength(0);

			builder.append("update ");
			builder.append(CARD_TABLE);
			builder.append(" set ");
			builder.append("position");
			builder.append('=');
			// The moved card takes the target's old position after the others have shifted.
			builder.append(p2);
			builder.append(" where ");
			builder.append("card_id");
			builder.append("=");
			builder.append(card.id);

			db.execSQL(builder.toString());

			succ = true;
		} catch (Exception ex) {
		}

		return succ;
	}

	/**
	 * 从操作表中删除这些操作
	 * 
	 * @param list
	 */
	public void deleteActions(ArrayList<PendingAction> list) {
		// Each row is deleted by its _id; null or empty lists do nothing.
		if (list != null && list.size() >= 1) {
			for (PendingAction action : list) {
				deleteAction(action.id);
			}
		}
	}

	public void dispatchCardEvent(CardEvent evt) {
		if (listener != null) {
			listener.onCardEvent(evt);
		}
	}

	public static Bitmap getCardBitmap(NaviCard item, int id, boolean shared) {
		File image = CardManager.getCardImageFile(item, id);
		Bitmap bitmap = null;
		if (image != null) {
			// Shared mode loads a bitmap by the file's name through loadAssetBitmap instead of
			// from disk; running out of memory gives null.
			if (shared) {bitmap = BrowserFileHelper.loadAssetBitmap(image.getName()); } else {
				try {
					bitmap = FileUtils.getImage(image);
				} catch (OutOfMemoryError e) {
				}
			}
		}

		return bitmap;
	}

	/**
	 * 保存卡片图标数据，类型4的卡片额外保存圆角图
	 * 
	 * @param item
	 * @return
	 */
	private boolean saveCardIcons(NaviCard item) {
		// Returns true when at least one icon had data; running out of memory stops the loop and
		// returns what was saved so far.
		ArrayList<NaviCard.SwitchEntry> array = item.entries;
		if (array == null || array.size() < 1) {
			return false;
		}

		boolean saved = false;

		try {
			for (NaviCard.SwitchEntry en : array) {
				byte[] data = en.data;
				if (data == null || data.length <= 0) {
					continue;
				}

				File file = CardManager.getCardImageFile(item, en.key);
				if (file != null) {
					FileUtils.save(file, data);
					// After writing, the entry's data is replaced by a one-byte array, so the
					// entry no longer refers to the original bytes.
					en.data = new byte[1];
				}

				saved = true;
				// Type 4 cards also get a rounded copy saved as a BMP next to the icon with a
				// ".round" suffix; both bitmaps are recycled after use.
				if (item.type == 4) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						Bitmap rounded = PictureCardView.roundCorners(bitmap);
						if (rounded != null && file != null) {
							File attached = new File(file.getParent(), file.getName() + ".round");
							FileUtils.saveImageBMP(attached, rounded);
							rounded.recycle();
						}

						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}

				saved = true;
			}
		} catch (OutOfMemoryError e) {
		}

		return saved;
	}

	public static boolean deleteRoundedImage(NaviCard item, int id) {
		boolean succ = false;

		File image = CardManager.getCardImageFile(item, id);
		if (image == null) {
			return succ;
		}
		// Returns true only when a ".round" file existed and its delete call did not throw.
		File rounded = new File(image.getParent(), image.getName() + ".round");
		if (rounded != null) {
			if (rounded.exists()) {
				try {
					rounded.delete();
					succ = true;
				} catch (Exception e) {
				}
			}
		}

		return succ;
	}

	public static File getScreenshotFile(int id) {
		// The name is "cardscreenshot_" plus the card id plus ".cache", under the nav directory.
		return BrowserFileHelper.getNavDirFile("cardscreenshot_" + id + ".cache");
	}

	public static Bitmap getRoundedCardImage(NaviCard item, int id) {
		File image = CardManager.getCardImageFile(item, id);

		Bitmap bitmap = null;
		if (image != null) {
			// Reads the ".round" copy, first through loadBitmapFile and then through
			// FileUtils.getImage; running out of memory gives null.
			File rounded = new File(image.getParent(), image.getName() + ".round");

			try {
				bitmap = BrowserFileHelper.loadBitmapFile(rounded);

				if (bitmap == null) {
					bitmap = FileUtils.getImage(rounded);
				}

			} catch (OutOfMemoryError e) {
			}
		}

		return bitmap;
	}
}
