/*
 * Hosts a reader plugin that is loaded at runtime and feeds it one book's chapters from the
 * bookshelf engine. It also turns taps, keys and two-finger drags into page turns, menu toggles
 * and brightness changes, and shows the shelf, pay and exit dialogs. The constructor fills the
 * shared bookInfo from a Bundle and builds the view layers. loadContent then creates the reader on
 * a worker thread and posts the first chapter to the main-thread handler, which runs openChapter,
 * showChapterContent and showChapter to push bundles into the reader. Engine events arrive through
 * onNovelEvent and reader events through callbackAction, and both mostly re-post work to the
 * handler. destroy undoes the listener registrations made in the constructor.
 */
package com.tencent.mtt.external.novel.ui;

import MTT.BookSerialContent;
import MTT.GetInfoDataRsp;
import MTT.NovelSysConfig;
import MTT.OptContentRsp;
import MTT.QuanInfo;
import MTT.QuanPostInfo;
import MTT.UserBookInfo;
import MTT.getBookQuanPostInfoRsp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.ConnectivityListener;
import com.tencent.mtt.browser.engine.VolumeKeyListener;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.setting.AppSettings;
import com.tencent.mtt.browser.setting.FastPageSetting;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelCacheManager;
import com.tencent.mtt.external.novel.engine.NovelEngine;
import com.tencent.mtt.external.novel.engine.NovelEngineEvent;
import com.tencent.mtt.external.novel.engine.NovelEngineListener;
import com.tencent.mtt.external.novel.engine.NovelPayHandler;
import com.tencent.mtt.external.novel.engine.NovelReaderManager;
import com.tencent.mtt.external.novel.engine.NovelStatTracker;
import com.tencent.mtt.external.novel.engine.NovelThemeColors;
import com.tencent.mtt.external.novel.engine.NovelUrlUtils;
import com.tencent.mtt.external.novel.model.ChapterContent;
import com.tencent.mtt.external.novel.model.BookInfo;
import com.tencent.mtt.external.novel.model.NovelBook;
import com.tencent.mtt.external.novel.model.SerialIdCodec;
import com.tencent.mtt.external.novel.model.SerialNavigator;
import com.tencent.mtt.external.novel.model.SerialProgress;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;
import com.tencent.mtt.external.reader.ReaderPluginManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Acts as the listener for the bookshelf and plugin engines, volume keys, connectivity broadcasts,
 * pay results, progress changes and reader callbacks. Each entry point reads or updates the shared
 * bookInfo and, where the reader exists, forwards a numbered action to it through reader.doAction.
 */
public class NovelReaderView extends NovelBasePage implements AccountManager2.HeadImageListener, ConnectivityListener,
		VolumeKeyListener, NovelEngineListener, NovelEngine.PluginListener, NovelPayHandler.PayCallback,
		ProgressSlider.ProgressListener, IReaderCallbackListener
{

	/**
	 * Static, so it is shared by every reader page. loadBookArguments sets it when payAuto is 1 or
	 * the user cp id is 18001. handlePayAction copies it into the pay request's autoBuy flag.
	 */
	public static boolean isVipBook = false;
	SelectionPopup actionPopup;
	View touchMask;
	TranslateAnimation topSlideAnim;
	TranslateAnimation bottomSlideAnim;
	private QBImageView2 backgroundImage;
	int screenWidth;
	int screenHeight;
	/**
	 * Serial ids that preloadChapter has already sent a request for. Entries are added before the
	 * request goes out, so a repeated call for the same chapter skips the network.
	 */
	Map<Integer, Boolean> requestedChapters = new HashMap<>();
	/**
	 * Runs on the main looper so that the worker thread in loadContent and the engine callbacks
	 * can hand view work back to the UI thread. The message codes are dispatched in initHandler.
	 */
	public Handler handler = null;
	/**
	 * Stays null until startReaderPlugin succeeds. Every doAction call is guarded by a null check,
	 * and readerInited records whether openChapter has done the one-time setup.
	 */
	IReader reader = null;
	/**
	 * Set when openChapter finishes. Reader callback 14 shows its end-of-book toast only when more
	 * than 1000 ms have passed since then.
	 */
	long lastCallbackTime = 0L;
	LoadingView loadingView = null;
	LoadingView tipView2 = null;
	/**
	 * Page-type preference. The value 7 switches calcTouchZone to horizontal bands and sends
	 * action 23 with true; any other value sends action 23 with false and action 21 with
	 * screenMode - 4.
	 */
	int screenMode = 5;
	/**
	 * Set by showChapterContent when no chapter is cached for this book or the new chapter belongs
	 * to a different book. handleOpenFailure then shows the serial list instead of a toast, and
	 * showChapter clears the flag after a full load.
	 */
	boolean needReload = false;
	QBRelativeLayout contentLayout = null;
	QBFrameLayout contentView = null;
	RelativeLayout overlayLayout = null;
	QBFrameLayout secondPageView = null;
	NovelTitleBar2 topBar = null;
	NovelNavView bottomBar = null;
	PurchaseView settingsPanel = null;
	boolean isActive = false;
	int maxFontLevel = 10;
	int skinMode = 1;
	int fontSizeLevel = 4;
	boolean isMenuShown = false;
	boolean readerInited = false;
	int topBarHeight = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a44);
	int savedBrightness = -1;
	boolean isOverlayShown = false;
	boolean ttsActive = false;
	boolean pointerDown = false;
	String fromWhere = ResourceHelper.getStringById(com.android.browserirob.R.string.apd);
	/**
	 * Comes from NovelReaderManager.setupReaderViewSize. updateLayoutSize and startReaderPlugin
	 * derive the tap-zone units from it as screenHeight = readerHeight / 4 and screenWidth =
	 * screen width / 3.
	 */
	int readerHeight = -1;
	boolean touchActive = false;
	/**
	 * Y of a touch that began near the top or bottom edge. The same initial value is written back
	 * whenever no edge touch is being tracked.
	 */
	float touchStartY = 2.1474836E09F;
	/**
	 * Incremented for each full chapter load and for each chapter-change callback. autoSaveChapter
	 * compares it against 5 on Wi-Fi and 30 otherwise.
	 */
	int actionCount = 0;
	/**
	 * Time at which applyMode last showed the loading view in mode 1, or -1 when none is pending.
	 * scheduleHideLoading reads it to enforce the minimum display time and then resets it.
	 */
	long loadingShownTime = -1L;
	public String originPicUrl = "";
	/**
	 * Last mode passed to applyMode. Reader callback 12 keeps the minimum loading time only when
	 * this is 1.
	 */
	int lastAction = 0;
	float batteryLevel = 1.0F;
	/**
	 * Set from "book_content_from_multi", which saveReaderState writes as true. While set, the
	 * reader reuses the cached chapter, restores serialWordsNum as the position and shows the bars
	 * at start. Reader callback 12 clears it.
	 */
	boolean hasActivated = false;
	/**
	 * Sent as arg1 with messages 1, 4 and 5, and the handler turns arg1 == 1 into restorePosition.
	 * showChapter resets it to 0 after a full load.
	 */
	int usedWords = 0;
	boolean hasBeenActive = false;
	/**
	 * Read by the delayed runnable in deactive so that the bars are not touched after destroy has
	 * run.
	 */
	boolean destroyed = false;
	String channelSource = "";
	int serialWordsNum = 0;
	String thumbnailUrl = "";
	/**
	 * Makes exitReader run at most once, since nothing in this class clears it.
	 */
	boolean exiting = false;
	/**
	 * Tag passed to attachOverlay. The read guide uses 6 and tipView2 uses 1. back and the volume
	 * keys remove the touch mask for types 6, 2 and 5, and type 4 also finishes the activity in
	 * back.
	 */
	byte overlayType = 0;
	CommonDialog confirmDialog = null;
	/**
	 * True between the start and end of a bar slide animation. setBarsVisible does nothing while
	 * it is set, so a second toggle cannot start halfway through a slide.
	 */
	boolean isAnimating = false;
	/**
	 * Shared reading state. The current serial id follows the page the reader reports, while the
	 * serial id is the chapter last loaded through updateChapterInfo. deactive copies the loaded
	 * serial id back into the current one before saving progress.
	 */
	public SerialNavigator bookInfo = new SerialNavigator();
	/**
	 * Set when reader callback 27 opens the comment page. The next active() then refetches post
	 * info with the force flag true.
	 */
	private boolean needRefreshOnActive = false;
	NovelNavTip fullscreenWindow = null;
	ReadEndPage.SwipeGestureHandler gestureHelper = new ReadEndPage.SwipeGestureHandler();
	/**
	 * Chapter bundles keyed by serial id, trimmed by cacheChapterBundle to the loaded chapter and
	 * its neighbours. saveReaderState starts from the bundle of the loaded chapter.
	 */
	private Map<Integer, Bundle> chapterBundles = new HashMap<>();
	long lastTapTime = 0L;
	/**
	 * -1 means no finger is tracked. dispatchTouchEvent sets these ids on ACTION_DOWN and on the
	 * second finger's ACTION_POINTER_DOWN.
	 */
	private int primaryPointerId = -1;
	private int secondaryPointerId = -1;
	/**
	 * Start points are where each finger went down. The prev points are refreshed on every
	 * two-finger move and the cur points on lift. resetTouchPoints parks the start and cur points
	 * at x = -1000 to mark them unset.
	 */
	private Point downPoint = new Point();
	private Point startPoint1 = new Point();
	private Point startPoint2 = new Point();
	private Point curPoint1 = new Point();
	private Point curPoint2 = new Point();
	private Point prevPoint1 = new Point();
	private Point prevPoint2 = new Point();
	private boolean isTracking = false;
	/**
	 * Only ever false here, so the action is read by masking getAction() with 0xFF and the pointer
	 * index from bits 8 to 15.
	 */
	private boolean useMaskedActions = false;
	private float startDistance = 0.0F;
	/**
	 * TypedValue unit 5 is millimetres, so this is the pixel length of 10 mm. Dividing a pixel
	 * distance by it gives centimetres; for example the 1.5 threshold in isSwipeGesture means 15
	 * mm.
	 */
	private float densityPx = 10.0F * TypedValue.applyDimension(5, 1.0F, ResourceHelper.getResources2().getDisplayMetrics());

	/**
	 * The order matters. handler must exist before initViews, which posts message 6. The arguments
	 * must be loaded before the views and the book-info refresh read them. loadContent runs last
	 * because it starts the worker thread that posts back to handler.
	 */
	public NovelReaderView(Context context, FrameLayout.LayoutParams params, PageContainer container, Bundle arguments)
	{
		super(context, params, container);
		initHandler();
		NovelBookshelfEngine.getInstance().addListener((NovelEngineListener) this);
		BrowserEngine.getInstance().getBrowserLoader().addListener(this);
		// initViews reads hasActivated to choose between showing the bars and posting loading mode
		// 0, so the arguments have to be parsed first.
		loadBookArguments(arguments);
		initViews(context);
		NovelBookshelfEngine.getInstance().refreshBookInfo(bookInfo, 0);
		// When the reader is still null, this starts a worker thread that creates the plugin and
		// posts message 4 with the first chapter.
		loadContent();
		NovelEngine.getInstance().addListener(this);
	}

	/**
	 * Called only when a different book id arrives. bookId and the cp ids that loadBookArguments
	 * set just before are kept. Both serial ids go back to 1, and the rest of the per-book fields
	 * are cleared.
	 */
	private void resetBookInfo()
	{
		bookInfo.name = "";
		bookInfo.setCurSerialId(1);
		bookInfo.setSerialId(1);
		bookInfo.chapterId = 0;
		bookInfo.totalSerials = 0;
		bookInfo.lastSerialName = "";
		bookInfo.isFinish = 0;
		bookInfo.author = "";
		bookInfo.updateTimeMillis = 0L;
		bookInfo.payAuto = 0;
		fromWhere = "";
		originPicUrl = "";
		hasActivated = false;
		serialWordsNum = 0;
	}

	/**
	 * Shows the tip in secondPageView, which sits above the reader content and below the bars,
	 * using the current background color key. It is used when loading fails while needReload is
	 * set.
	 */
	private void showSerialList()
	{
		showTip(true, this, NovelThemeColors.getCurrentBgColorKey(), secondPageView, fromWhere);
	}

	/**
	 * Shown only while the read-guide setting is on, and the setting is cleared here, so the guide
	 * appears once. It is reached through message 10, which reader callback 12 posts 500 ms later.
	 */
	private void showTouchMask()
	{
		if (BrowserEngine.getInstance().getSettings().shouldShowReadGuide())
		{
			setBarsVisible(true, false, 0, true);
			BrowserEngine.getInstance().getSettings().setShowReadGuide(false);
			// The guide consumes every touch and detaches itself with type 0, so the first tap
			// removes it without reaching the reader underneath.
			touchMask = new ReadGuideView(getContext(), readerHeight)
			{
				@Override
				public boolean onTouchEvent(MotionEvent event)
				{
					NovelReaderView.this.attachOverlay(NovelReaderView.this.touchMask, false, (byte) 0);
					return true;
				}
			};
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
			touchMask.setLayoutParams(layoutParams);
			attachOverlay(touchMask, true, (byte) 6);
		}
	}

	/**
	 * Codes 1, 4 and 5 show chapters and 2 reports failure. 3 is the debounced page-change reload.
	 * 6 is the delayed loading state and 7 hides loading. 8 reapplies fonts, 9 removes a temporary
	 * loading view, 10 shows the guide, 11 jumps to a chapter and 103 checks pay positions. arg1
	 * == 1 means restore the saved position.
	 */
	private void initHandler()
	{
		handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
					{
						Object obj = msg.obj;
						if (obj instanceof OptContentRsp)
						{
							OptContentRsp data = (OptContentRsp) obj;
							// A response is shown only if it belongs to the current book, compared
							// case-insensitively. Otherwise null is passed, and with every flag
							// false that only updates needReload.
							if (data != null && data.contents.size() > 0 && bookInfo != null && !TextUtils.isEmpty(bookInfo.bookId)
									&& bookInfo.bookId.equalsIgnoreCase(data.bookId))
							{
								// Only the first content entry of the response is turned into a
								// chapter.
								ChapterContent chapter = NovelReaderManager.buildChapter(data.contents.get(0), data.bookId, 0);
								showChapterContent(chapter, false, false, false, msg.arg1 == 1);
								break;
							}
							showChapterContent(null, false, false, false, msg.arg1 == 1);
						}
						break;
					}
					case 2:
					{
						handleOpenFailure();
						break;
					}
					// Posted 10 ms after onProgressChanged, which removes any earlier pending copy
					// first. A burst of page events therefore causes a single load and one shelf
					// update.
					case 3:
					{
						loadChapterAndShow(true, false, true, false, false);
						NovelBook book = buildNovelBook(0);
						NovelBookshelfEngine.getInstance().updateShelfItem(book);
						break;
					}
					case 4:
					{
						Object data = msg.obj;
						if (data != null && data instanceof ChapterContent)
						{
							openChapter((ChapterContent) data, msg.arg1 == 1);
							break;
						}
						openChapter(null, msg.arg1 == 1);
						break;
					}
					case 5:
					{
						Object data = msg.obj;
						if (data != null && data instanceof ChapterContent)
						{
							showChapterContent((ChapterContent) data, false, false, true, msg.arg1 == 1);
							break;
						}
						showChapterContent(null, false, false, true, msg.arg1 == 1);
						break;
					}
					case 6:
					{
						// arg1 comes from postDelayedState: 1 shows the loading state and 0 the
						// other state. Any other value is ignored.
						int mode = msg.arg1;
						if (mode == 1)
						{
							applyMode(1);
							break;
						}
						if (mode == 0)
						{
							applyMode(0);
						}
						break;
					}
					case 7:
					{
						hideLoading();
						break;
					}
					case 8:
					{
						NovelReaderManager.applyReaderFonts(reader);
						if (bottomBar != null && bottomBar != null && bottomBar.getVisibility() == 0)
						{
							bottomBar.refreshSourceTitle();
						}
						break;
					}
					case 9:
					{
						// Removes the temporary loading view that onPluginEvent added 2000 ms
						// earlier.
						LoadingView view = (LoadingView) msg.obj;
						contentLayout.removeView(view);
						contentLayout.requestLayout();
						contentLayout.invalidate();
						break;
					}
					case 10:
					{
						showTouchMask();
						break;
					}
					case 11:
					{
						jumpToChapter(msg.arg1);
						break;
					}
					case 103:
					{
						// With pending pay positions the buy dialog opens, otherwise a toast is
						// shown. Either way tipView2 is detached first.
						Stack<Integer> pagePositions = NovelBookshelfEngine.getInstance().payPositions;
						attachOverlay(tipView2, false, (byte) 0);
						if (pagePositions.size() > 0)
						{
							showBookDialog();
							break;
						}
						ToastHelper.showBottomToast(com.android.browserirob.R.string.apf, 0);
						break;
					}
					default:
						break;
				}
			}
		};
	}

	/**
	 * Moves back one serial, reloads with the loading indicator, and saves shelf progress at
	 * position 0 for the new chapter.
	 */
	private void switchToPrevChapter()
	{
		bookInfo.previousSerial();
		loadChapterAndShow(true, false, true, false, false);
		NovelBook book = buildNovelBook(0);
		NovelBookshelfEngine.getInstance().updateShelfItem(book);
	}

	/**
	 * Same steps as switchToPrevChapter, plus a preload of the chapter after the new one so the
	 * next forward step can use the cache.
	 */
	private void switchToNextChapter()
	{
		bookInfo.nextSerial();
		loadChapterAndShow(true, false, true, false, false);
		preloadChapter(bookInfo.bookId, bookInfo.getCurSerialId() + 1);
		NovelBook book = buildNovelBook(0);
		NovelBookshelfEngine.getInstance().updateShelfItem(book);
	}

	/**
	 * Recomputes the content top margin after a system-bar state change, then the bar margins and
	 * the title. The source title is refreshed only while the bottom bar is visible.
	 */
	private void refreshLayout()
	{
		SystemBarHelper.getInstance().refresh();
		((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).topMargin = SystemBarHelper.getContentTopMargin();
		updateLayoutMargins(true);
		if (bottomBar != null && bottomBar.getVisibility() == 0)
		{
			bottomBar.refreshSourceTitle();
		}
	}

	/**
	 * True when the book is not on the remote shelf and the exit prompt has been shown fewer than
	 * 3 times for it. showExitConfirm keeps those counts, so a count of 2 still prompts and a
	 * count of 3 does not.
	 */
	private boolean needsNovelPrompt()
	{
		String bookId = bookInfo.bookId;
		if (NovelBookshelfEngine.getInstance().findShelfItem(bookInfo, 0, NovelBookshelfEngine.MODE_REMOTE) == null)
		{
			Map<String, Integer> positions = NovelReaderManager.getInstance().positions;
			if (!positions.containsKey(bookId))
			{
				return true;
			}
			if (positions.get(bookId).intValue() < 3)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Finishes the reader activity, shows the manager's overlay for the current tab and opens the
	 * multi-window view.
	 */
	private void exitReader()
	{
		if (!exiting)
		{
			exiting = true;
			StatManager3.getInstance().reportBehaviorOnce("H112");
			NovelContentActivity pageActivity = ((NovelPageContainer2) getListener()).getActivity();
			if (pageActivity != null)
			{
				pageActivity.finish(false, true);
			}
			int tabId = BrowserEngine.getInstance().getTabManager().getCurrentTabId();
			NovelReaderManager.getInstance().showOverlay(tabId, true);
			StatCollector.getInstance().recordAction(205);
			BrowserEngine.getInstance().showMultiWindow(true);
		}
	}

	/**
	 * Skipped while any overlay is attached, so the buy dialog never opens over the guide or a
	 * tip.
	 */
	private void showBookDialog()
	{
		if (!isOverlayShown)
		{
			NovelBookshelfEngine.getInstance().createBuyDialog(this, null, bookInfo).attachTo(getListener(), true);
		}
	}

	/**
	 * Without a reader, a worker thread creates the plugin and picks a chapter, then posts message
	 * 4 so openChapter runs on the main thread. With a reader, the chapter is fetched on the
	 * calling thread and posted as message 5, which only shows it.
	 */
	private void loadContent()
	{
		if (reader == null)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// Exceptions are swallowed. A failed load leaves reader null, and
						// openChapter then returns without showing anything.
						startReaderPlugin();
					}
					catch (Exception e)
					{
					}
					ChapterContent chapter = null;
					// A page restored with the multi flag reuses the cached chapter, but only if
					// it is the same serial as the current one. Otherwise the engine is asked for
					// the current serial.
					if (hasActivated)
					{
						chapter = NovelReaderManager.getInstance().getChapter(bookInfo.bookId);
						if (chapter != null && chapter.serialId != bookInfo.getCurSerialId())
						{
							chapter = null;
						}
					}
					if (chapter == null)
					{
						chapter = NovelBookshelfEngine.getInstance().getChapterContent(bookInfo.getCurSerialId(), bookInfo, true, 0,
								"", 100, 0, false);
					}
					Message message = new Message();
					message.what = 4;
					message.obj = chapter;
					// The handler treats arg1 == 1 as restorePosition.
					message.arg1 = usedWords;
					handler.sendMessage(message);
				}
			}, "RequestCreateReaderAndData01").start();
		}
		else
		{
			ChapterContent chapter = NovelBookshelfEngine.getInstance().getChapterContent(bookInfo.getCurSerialId(), bookInfo, true,
					0, "", 100, 0, false);
			Message message = new Message();
			message.what = 5;
			message.obj = chapter;
			message.arg1 = usedWords;
			handler.sendMessage(message);
		}
	}

	/**
	 * Offsets are in 10 mm units. The result is true when either finger moved down by more than
	 * 1.5 units and each finger moved down more than sideways. When the second finger's points are
	 * unset both of its offsets are 0, and 0 > 0 fails.
	 */
	private boolean isSwipeGesture()
	{
		float offsetX1 = (this.curPoint1.x - this.startPoint1.x) / this.densityPx;
		float offsetY1 = (this.curPoint1.y - this.startPoint1.y) / this.densityPx;
		float offsetX2 = (this.curPoint2.x - this.startPoint2.x) / this.densityPx;
		float offsetY2 = (this.curPoint2.y - this.startPoint2.y) / this.densityPx;
		return ((offsetY1 > 1.5F) || (offsetY2 > 1.5F)) && (offsetY1 > Math.abs(offsetX1)) && (offsetY2 > Math
				.abs(offsetX2));
	}

	/**
	 * x = -1000 lies off screen and marks the points as unset. isTracking is cleared so that moves
	 * are ignored until the next ACTION_DOWN.
	 */
	private void resetTouchPoints()
	{
		this.startPoint1.set(-1000, 0);
		this.startPoint2.set(-1000, 0);
		this.curPoint1.set(-1000, 0);
		this.curPoint2.set(-1000, 0);
		this.isTracking = false;
	}

	/**
	 * Saves shelf progress with the reader's position, clamping a negative position to 0. Nothing
	 * is saved without a reader.
	 */
	private void refreshCurrentChapter()
	{
		if (reader != null)
		{
			int readerPosition = getReaderPosition();
			NovelBook shelfItem = buildNovelBook(readerPosition < 0 ? 0 : readerPosition);
			NovelBookshelfEngine.getInstance().updateShelfItem(shelfItem);
		}
	}

	/**
	 * Hides the bars first. Without a cached chapter the dialog is built but never shown. Button
	 * 100 finishes the reader and opens the chapter's source URL in a tab; button 101 only
	 * dismisses.
	 */
	private void showAddToShelfDialog()
	{
		setBarsVisible(false, true, 0, true);
		DialogBuilder dialogBuilder = new DialogBuilder();
		dialogBuilder.setButton1(ResourceHelper.getStringById(com.android.browserirob.R.string.bd), CommonDialog.ButtonType.GREEN);
		dialogBuilder.setButton2(ResourceHelper.getStringById(com.android.browserirob.R.string.be), CommonDialog.ButtonType.DEFAULT);
		dialogBuilder.setTitle(ResourceHelper.getStringById(com.android.browserirob.R.string.asg));
		final CommonDialog dialog = dialogBuilder.build();
		ChapterContent chapterContent = NovelReaderManager.getInstance().getChapter(bookInfo.bookId);
		if (chapterContent != null)
		{
			// A vertical layout (orientation 1) holding two left-aligned, disabled text views: the
			// hint with the source name, then the chapter URL on two lines.
			SkinLinearLayout layout = new SkinLinearLayout(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
			layout.setOrientation(1);
			layout.setLayoutParams(layoutParams);

			ThemeTextView tv1 = new ThemeTextView(getContext());
			tv1.setEnabled(false);
			LinearLayout.LayoutParams tvLayoutPs = new LinearLayout.LayoutParams(-1, -2);
			tvLayoutPs.gravity = 3;
			tvLayoutPs.leftMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.t2) * 2;
			tv1.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.adz));
			tv1.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
			tv1.setLayoutParams(tvLayoutPs);
			String hintString = ResourceHelper.getStringById(com.android.browserirob.R.string.ash);
			tv1.setText(!TextUtils.isEmpty(chapterContent.sourceName) ? hintString + chapterContent.sourceName : hintString);
			layout.addView(tv1);

			ThemeTextView tv2 = new ThemeTextView(getContext());
			tv2.setEnabled(false);
			LinearLayout.LayoutParams tv2LayoutPs = new LinearLayout.LayoutParams(-1, -2);
			tv2LayoutPs.leftMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.t2) * 2;
			tv2LayoutPs.rightMargin = ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.t2) * 2;
			tv2LayoutPs.gravity = 3;
			tv2.setLayoutParams(tv2LayoutPs);
			tv2.setLines(2);
			tv2.setTextSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.adz));
			tv2.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
			tv2.setText(chapterContent.url);
			layout.addView(tv2);
			dialog.addToContent(layout);
			dialog.setClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					switch (view.getId())
					{
						case 100:
						{
							StatManager3.getInstance().reportBehaviorOnce("H114");
							NovelContentActivity activity = ((NovelPageContainer2) getListener()).getActivity();
							if (activity != null)
							{
								activity.finishWithAnim(true);
							}
							// Passes true in the last slot, the one loadChapterAndShow fills with
							// forceRefresh.
							ChapterContent content = NovelBookshelfEngine.getInstance().getChapterContent(bookInfo.getCurSerialId(), bookInfo,
									false, 0, "", 100, 0, true);
							if (content != null && !TextUtils.isEmpty(content.url))
							{
								BrowserEngine.getInstance().getTabManager().openUrlNoBundle(content.url, (byte) 13, false, true);
							}
							dialog.dismiss();
							break;
						}
						case 101:
						{
							StatManager3.getInstance().reportBehaviorOnce("H115");
							dialog.dismiss();
							break;
						}
						default:
							break;
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Skipped while the previous confirmation is still showing. The size estimate uses 5 KB per
	 * chapter. For example, 200 chapters with 50 already in the pay state's count gives 150 * 5120
	 * = 768000 bytes, formatted with one decimal.
	 */
	private void showBuyDialog()
	{
		if (confirmDialog == null || !confirmDialog.isShowing())
		{
			DialogBuilder builder = new DialogBuilder();
			builder.setButton1(ResourceHelper.getStringById(com.android.browserirob.R.string.aph), CommonDialog.ButtonType.GREEN);
			builder.setButton2(ResourceHelper.getStringById(com.android.browserirob.R.string.be), CommonDialog.ButtonType.DEFAULT);
			SerialProgress serialProgress = NovelBookshelfEngine.getInstance().getBookPayState(bookInfo.bookId);
			String content;
			if (serialProgress != null && serialProgress.status != 0)
			{
				// With a nonzero pay-state status only the chapters beyond the recorded count are
				// estimated. Otherwise the whole book is, and H98 is reported.
				content = ResourceHelper.getString(com.android.browserirob.R.string.ape,
						new Object[]{StringUtils.getSizeStringByPrecision(
								(bookInfo.totalSerials - (serialProgress != null ? serialProgress.serialCount : 0)) * 1024 * 5, 1)});
			}
			else
			{
				StatManager3.getInstance().reportBehaviorOnce("H98");
				content = ResourceHelper.getString(com.android.browserirob.R.string.apc,
						new Object[]{StringUtils.getSizeStringByPrecision(bookInfo.totalSerials * 1024 * 5, 1)});
			}
			// Newlines become CRLF for the dialog text. When getOrientation() is not 1, one more
			// string is appended on a new line.
			String message = content.replaceAll("\n", "\r\n");
			builder.setMessage(DeviceUtils2.getOrientation() != 1
					? message + "\r\n" + ResourceHelper.getStringById(com.android.browserirob.R.string.apg) : message);
			confirmDialog = builder.build();
			confirmDialog.setClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switch (v.getId())
					{
						case 100:
						{
							// Confirming adds the book to the shelf if it is missing, registers it
							// through addToShelf, enables reading in the bottom bar and removes
							// the touch mask. This repeats BookShelfClickListener.
							if (NovelBookshelfEngine.getInstance().findShelfItem(bookInfo, 0, NovelBookshelfEngine.MODE_AUTO) == null)
							{
								NovelBook localShelfItem = new NovelBook();
								localShelfItem.bookId = bookInfo.bookId;
								localShelfItem.name = bookInfo.name;
								localShelfItem.author = bookInfo.author;
								localShelfItem.isFinish = bookInfo.isFinish;
								localShelfItem.serialId = bookInfo.getSerialId();
								localShelfItem.chapterId = bookInfo.chapterId;
								localShelfItem.serialName = bookInfo.serialName;
								localShelfItem.coverUrl = originPicUrl;
								localShelfItem.totalSerials = bookInfo.totalSerials;
								localShelfItem.position = getReaderPosition();
								localShelfItem.srcCpId = bookInfo.srcCpId;
								localShelfItem.copyrightCpId = bookInfo.copyrightCpId;
								NovelBookshelfEngine.getInstance().addShelfItem(localShelfItem, 311);
							}
							SerialNavigator navigator = new SerialNavigator();
							navigator.bookId = bookInfo.bookId;
							navigator.totalSerials = bookInfo.totalSerials;
							navigator.name = bookInfo.name;
							navigator.copyrightCpId = bookInfo.copyrightCpId;
							navigator.srcCpId = bookInfo.srcCpId;
							NovelBookshelfEngine.getInstance().addToShelf(navigator);
							bottomBar.setReadingEnabled(true);
							attachOverlay(touchMask, false, (byte) 0);
							StatManager3.getInstance().reportBehaviorOnce("H37");
							confirmDialog.dismiss();
							break;
						}
						case 101:
						{
							StatManager3.getInstance().reportBehaviorOnce("H38");
							confirmDialog.dismiss();
							break;
						}
						default:
							break;
					}
				}
			});
			confirmDialog.show();
		}
	}

	/**
	 * Button 100 saves the book to the shelf with the current reader position, shows a chapter
	 * hint carrying the shelf cp id and finishes the activity. Button 101 only finishes. The
	 * prompt counter is raised before the dialog shows.
	 */
	private void showExitConfirm()
	{
		DialogBuilder dialogBuilder = new DialogBuilder();
		dialogBuilder.setButton1(ResourceHelper.getStringById(com.android.browserirob.R.string.apj), CommonDialog.ButtonType.GREEN);
		dialogBuilder.setButton2(ResourceHelper.getStringById(com.android.browserirob.R.string.be), CommonDialog.ButtonType.DEFAULT);
		dialogBuilder.setMessage(ResourceHelper.getStringById(com.android.browserirob.R.string.api));
		final String bookId = bookInfo.bookId;
		final CommonDialog dialog = dialogBuilder.build();
		dialog.setClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{
					case 100:
					{
						NovelBook book = new NovelBook();
						book.bookId = bookId;
						if (bookId.equalsIgnoreCase(book.bookId))
						{
							book.name = bookInfo.name;
							book.author = bookInfo.author;
							book.isFinish = bookInfo.isFinish;
							book.serialId = bookInfo.getSerialId();
							book.serialName = bookInfo.serialName;
							book.chapterId = bookInfo.chapterId;
							book.coverUrl = originPicUrl;
							book.totalSerials = bookInfo.totalSerials;
							book.lastSerialName = bookInfo.lastSerialName;
							book.position = getReaderPosition();
							book.srcCpId = bookInfo.srcCpId;
							book.copyrightCpId = bookInfo.copyrightCpId;
							NovelBookshelfEngine.getInstance().addShelfItem(book, 311);
							Bundle data4NovelManager = new Bundle();
							data4NovelManager.putInt("shelf_cp_id", book.srcCpId);
							NovelReaderManager.getInstance().showChapterHint(null,
									ResourceHelper.getStringById(com.android.browserirob.R.string.as6),
									ResourceHelper.getStringById(com.android.browserirob.R.string.as7), data4NovelManager);
							NovelContentActivity activity = ((NovelPageContainer2) getListener()).getActivity();
							if (activity != null)
							{
								activity.finishWithAnim(false);
							}
							dialog.dismiss();
						}
						break;
					}
					case 101:
					{
						NovelContentActivity activity = ((NovelPageContainer2) getListener()).getActivity();
						if (activity != null)
						{
							activity.finishWithAnim(false);
						}
						dialog.dismiss();
						break;
					}
					default:
						break;
				}
			}
		});
		// The count is raised when the dialog is shown, not when it is answered. The third showing
		// stores 3, after which needsNovelPrompt returns false for this book.
		Map<String, Integer> positions = NovelReaderManager.getInstance().positions;
		if (!positions.containsKey(bookId))
		{
			positions.put(bookId, 1);
		}
		else
		{
			positions.put(bookId, positions.get(bookId).intValue() + 1);
		}
		dialog.show();
	}

	/**
	 * Euclidean distance in 10 mm units. For example, 300 px apart with densityPx = 600 gives 0.5.
	 */
	private float distanceBetween(Point p1, Point p2)
	{
		int dx = p1.x - p2.x;
		int dy = p1.y - p2.y;
		return (float) Math.sqrt(dx * dx + dy * dy) / densityPx;
	}

	/**
	 * Bits 8 to 15 of getAction() hold the pointer index on devices where masked actions are not
	 * used.
	 */
	private int getActionIndexCompat(MotionEvent motionEvent)
	{
		return useMaskedActions ? motionEvent.getActionIndex() : (motionEvent.getAction() & 0xFF00) >> 8;
	}

	/**
	 * Vertical-only slide lasting 200 ms. On end the view becomes VISIBLE (0) or INVISIBLE (4),
	 * and isAnimating brackets the run so setBarsVisible can refuse overlapping slides.
	 */
	private TranslateAnimation createSlideAnimation(final View target, int start, int end, final boolean visible)
	{
		TranslateAnimation slideAnimation = new TranslateAnimation(0.0F, 0.0F, start, end);
		slideAnimation.setDuration(200L);
		slideAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				if (visible)
				{
					target.setVisibility(0);
				}
				else
				{
					target.setVisibility(4);
				}
				NovelReaderView.this.isAnimating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
				NovelReaderView.this.isAnimating = true;
			}
		});
		return slideAnimation;
	}

	/**
	 * Posts message 6 with the mode in arg1. hideLoading and the immediate path of
	 * scheduleHideLoading remove pending 6 messages, so a delayed loading state cannot appear
	 * after content has shown.
	 */
	private void postDelayedState(int state, int delayMillis)
	{
		Message delayMsg = Message.obtain();
		delayMsg.arg1 = state;
		delayMsg.what = 6;
		handler.sendMessageDelayed(delayMsg, delayMillis);
	}

	/**
	 * Children are added bottom to top: background image, the reader's root (contentView), the tip
	 * layer (secondPageView), then the bar layer. The loading view is created here but attached
	 * only by applyMode.
	 */
	private void initViews(Context context)
	{
		contentLayout = new QBRelativeLayout(context);
		contentLayout.setBackgroundColor(NovelThemeColors.getCurrentBgColor());
		RelativeLayout.LayoutParams matchParentParams = new RelativeLayout.LayoutParams(-1, -1);

		backgroundImage = new QBImageView2(context);
		backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
		applySkinBackground();
		contentLayout.addView(backgroundImage, matchParentParams);

		contentView = new QBFrameLayout(context);
		contentLayout.addView(contentView, matchParentParams);

		secondPageView = new QBFrameLayout(context);
		contentLayout.addView(secondPageView, matchParentParams);

		overlayLayout = new RelativeLayout(context);
		overlayLayout.setClickable(false);
		contentLayout.addView(overlayLayout, matchParentParams);

		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1);
		contentParams.topMargin = SystemBarHelper.getContentTopMargin();
		addView(contentLayout, contentParams);
		loadingView = new LoadingView(context);

		// A restored page shows the bars at once. Otherwise loading mode 0 is posted with no
		// delay.
		if (this.hasActivated)
		{
			setBarsVisible(true, false, 0, true);
		}
		else
		{
			postDelayedState(0, 0);
		}

		refreshLayout();
	}

	/**
	 * Fills the keys the reader reads: title, ids, content, price, post info and chapter type. For
	 * positive serial ids it also caches a clone of the bundle. Price is the chapter price or
	 * letter price times the book price divided by 10000 and floored; for example 500 * 80 / 10000
	 * = 4.
	 */
	private void putChapterExtras(ChapterContent chapter, String serialName, String bookId, int serialId, int totalSerials, Bundle result)
	{
		if (!TextUtils.isEmpty(serialName))
		{
			result.putString("Title", serialName);
		}
		if (serialId > 0)
		{
			result.putInt("ChapterID", serialId);
		}
		if (totalSerials > 0)
		{
			result.putInt("TotalChapter", totalSerials);
		}

		if (chapter != null)
		{
			// FakeType is 0 when the engine allows the content and 1 otherwise.
			result.putInt("FakeType", NovelBookshelfEngine.getInstance().isBookAllowed(chapter.content) ? 0 : 1);
			result.putString("Chapter", chapter.title);
			result.putString("Content", chapter.content);

			int bookPrice = NovelBookshelfEngine.getInstance().getBookPrice(bookId);
			// The chapter price takes precedence, and the letter price is used only when the
			// chapter price is not positive. With neither, no Price key is written.
			if (chapter.price > 0)
			{
				result.putInt("Price", (int) Math.floor(chapter.price * bookPrice / 10000));
			}
			else if (chapter.letterPrice > 0)
			{
				result.putInt("Price", (int) Math.floor(chapter.letterPrice * bookPrice / 10000));
			}

			// Reads cached post info only; the false argument does not force a refresh, unlike the
			// call in active().
			QuanPostInfo firstQuanPostInfo = NovelBookshelfEngine.getInstance().getQuanPostInfo(serialId, bookInfo, false);
			if (firstQuanPostInfo != null)
			{
				result.putString("QuanPostName", firstQuanPostInfo.postName);
				result.putInt("QuanPostCount", firstQuanPostInfo.postCount);
			}

			// The tracker value always uses the chapter price, even when Price came from the
			// letter price.
			NovelStatTracker.getInstance().secondValue = (int) Math.floor(bookPrice * chapter.price / 10000);
			NovelStatTracker.getInstance().thirdValue = 1;
		}
		else
		{
			result.putString("Chapter", "");
			result.putString("Content", "");
		}

		// The chapter type depends on the special chapter code, login state and payType. Logged
		// in, payType 1 or 3 gives 1 and payType 2 gives 2; logged out, they give 3 and 4;
		// anything else gives 0.
		if (chapter != null && NovelReaderManager.isSpecialChapterCode(chapter.code))
		{
			if (BrowserEngine.getInstance().getAccountManager().isUserLoggedIn())
			{
				if (bookInfo.payType == 1 || bookInfo.payType == 3)
				{
					result.putInt("ChapterType", 1);
				}
				else if (bookInfo.payType == 2)
				{
					result.putInt("ChapterType", 2);
				}
				else
				{
					result.putInt("ChapterType", 0);
				}
			}
			else
			{
				if (bookInfo.payType == 1 || bookInfo.payType == 3)
				{
					result.putInt("ChapterType", 3);
				}
				else if (bookInfo.payType == 2)
				{
					result.putInt("ChapterType", 4);
				}
				else
				{
					result.putInt("ChapterType", 0);
				}
			}
			StatCollector.getInstance().payState = bookInfo.payType;
		}
		else
		{
			result.putInt("ChapterType", 0);
		}

		// Bundle.clone copies the mappings, so keys the caller adds to result later do not leak
		// into the cached copy.
		if (serialId > 0)
		{
			Bundle bundle = (Bundle) result.clone();
			bundle.putBoolean("book_bundle_save", true);
			cacheChapterBundle(serialId, bundle);
		}
	}

	/**
	 * Needs a shelf item, a network connection and no earlier request for this serial. It reads
	 * the cached chapter through a temporary navigator and requests only when cached content
	 * exists and its state is not 1. With no cached content, nothing is requested.
	 */
	private void preloadChapter(String novelId, int serialId)
	{
		NovelBook shelfItem = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(novelId, 2, bookInfo.srcCpId);
		if (shelfItem != null && Apn.isNetworkConnected() && (requestedChapters == null || !requestedChapters.containsKey(serialId)))
		{
			NovelSysConfig config = NovelReaderManager.getInstance().config;

			SerialNavigator navigator = new SerialNavigator();
			navigator.bookId = novelId;
			navigator.srcCpId = bookInfo.srcCpId;
			navigator.payAuto = bookInfo.payAuto;

			ChapterContent content = NovelBookshelfEngine.getInstance().getChapterContent(serialId, navigator, false, 0, "", 100, 0,
					false);

			if (content != null && (content == null || content.state != 1))
			{
				long elapsedTime = 0L;
				if (content != null)
				{
					elapsedTime = System.currentTimeMillis() - content.fetchTime;
				}
				if (config.recentSerialRange == 0)
				{
					// Writes the default range of 10 into the shared config, so later calls see 10
					// as well.
					config.recentSerialRange = 10;
				}

				// recent chapters expire sooner than older ones
				boolean preloadNeeded;
				// With 120 serials and a range of 10, serials 110 and up count as recent and
				// expire after recentExpireSeconds, or 600000 ms by default. Older ones use
				// normalExpireSeconds, or 86400000 ms by default.
				if (serialId >= shelfItem.totalSerials - config.recentSerialRange)
				{
					preloadNeeded = elapsedTime > (config.recentExpireSeconds == 0L ? 600000L : config.recentExpireSeconds * 1000L);
				}
				else
				{
					preloadNeeded = elapsedTime > (config.normalExpireSeconds == 0L ? 86400000L : config.normalExpireSeconds * 1000L);
				}

				// A request goes out when the cache is stale or shouldSkipChapter reports short or
				// invalid text. The serial is recorded first so that repeated calls do not request
				// it again.
				if (preloadNeeded || !shouldSkipChapter(content))
				{
					requestedChapters.put(serialId, true);
					NovelBookshelfEngine.getInstance().requestChapters(novelId, shelfItem.srcCpId, shelfItem.payAuto, serialId, 1,
							shelfItem.totalSerials, 2, "", 109, 0, content.requestTag);
				}
			}
		}
	}

	/**
	 * Copies coordinates for the two tracked pointer ids. It returns false at the first unknown
	 * id, so the points may be only partly updated by then.
	 */
	private boolean updatePointers(MotionEvent event, Point point1, Point point2)
	{
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++)
		{
			int pointerId = event.getPointerId(i);
			int pointerX = (int) event.getX(i);
			int pointerY = (int) event.getY(i);
			if (pointerId == primaryPointerId)
			{
				point1.set(pointerX, pointerY);
			}
			else
			{
				if (pointerId != secondaryPointerId)
				{
					return false;
				}
				point2.set(pointerX, pointerY);
			}
		}
		return true;
	}

	// Returns false when the cached chapter text is too short or matches a known invalid content.
	private boolean shouldSkipChapter(ChapterContent content)
	{
		if (content == null)
		{
			return true;
		}
		// Returns true without checking the text when the chapter list is empty, when the serial
		// id is outside 1..list size, or when the config or the content is null.
		int totalSerialNum = NovelBookshelfEngine.getInstance().getChapterList(bookInfo.bookId).size();
		if (totalSerialNum <= 0)
		{
			return true;
		}
		if (content.serialId >= 1 && content.serialId <= totalSerialNum)
		{
			NovelSysConfig config = NovelReaderManager.getInstance().config;
			if (config != null && content.content != null)
			{
				if (content.content.length() < config.minContentLength)
				{
					return false;
				}
				if (config.invalidContents != null)
				{
					for (String invalidContent : config.invalidContents)
					{
						if (content.content.equalsIgnoreCase(invalidContent))
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Compares the new chapter with the cached current one on book, source, serial and URL,
	 * ignoring case. With nothing cached the result is "changed", and a null new chapter counts as
	 * unchanged.
	 */
	private boolean isChapterChanged(ChapterContent newContent, SerialNavigator nav)
	{
		boolean changed = true;
		ChapterContent curContent = NovelReaderManager.getInstance().getChapter(bookInfo.bookId);
		if (curContent != null)
		{
			if (newContent == null)
			{
				changed = false;
			}
			else if ((newContent == null || nav == null || newContent.bookId.equalsIgnoreCase(nav.bookId))
					&& curContent.bookId.equalsIgnoreCase(newContent.bookId)
					&& curContent.sourceId.equalsIgnoreCase(newContent.sourceId)
					&& curContent.serialId == newContent.serialId
					&& curContent.url.equalsIgnoreCase(newContent.url))
			{
				changed = false;
			}
		}
		return changed;
	}

	/**
	 * Returns false when bookInfo, the chapter or the reader is missing. Otherwise it either sends
	 * action 20 for an unchanged chapter, which only happens when animate is true, or does a full
	 * load. A full load sends action 7 with the start position, caches the chapter, adds the
	 * extras, sets the library paths and sends action 19.
	 */
	private boolean showChapter(ChapterContent chapter, boolean animate, boolean restorePosition)
	{
		boolean success;
		if (bookInfo == null)
		{
			success = false;
		}
		else if (chapter != null && reader != null)
		{
			actionCount++;
			bookInfo.serialName = chapter.title;
			updateChapterInfo(chapter.serialId);
			String contentStr = chapter.content;
			// Callers in this class pass animate as false, so they always take the full-load
			// branch.
			if (!isChapterChanged(chapter, bookInfo) && animate)
			{
				reader.doAction(20, null, null);
			}
			else
			{
				Bundle chapterBundle = new Bundle();
				// The position comes from serialWordsNum on a restored page. With restorePosition
				// it is the shelf position, used only if the shelf item is on the same serial.
				// Otherwise it is 0.
				if (hasActivated)
				{
					chapterBundle.putInt("Position", serialWordsNum);
				}
				else if (restorePosition)
				{
					NovelBook bookShelfItem = NovelBookshelfEngine.getInstance().findOrCreateShelfItem(chapter.bookId, 2,
							bookInfo.srcCpId);
					if (bookShelfItem != null && bookShelfItem.getSerialId() == bookInfo.getSerialId())
					{
						chapterBundle.putInt("Position", bookShelfItem.position);
					}
					else
					{
						chapterBundle.putInt("Position", 0);
					}
				}
				else
				{
					chapterBundle.putInt("Position", 0);
				}

				reader.doAction(7, chapterBundle, null);
				// The cached chapter is what isChapterChanged and showChapterContent compare
				// against next time.
				NovelReaderManager.getInstance().chapters.put(chapter.bookId, chapter);

				if (isMenuShown)
				{
					topBar.updateSourceTitle(bookInfo.copyrightCpId, bookInfo.bookId, bookInfo.name);
				}

				putChapterExtras(chapter, bookInfo.name, bookInfo.bookId, bookInfo.getCurSerialId(), bookInfo.totalSerials, chapterBundle);

				String libPath = ReaderPluginManager.getInstance().getPluginDir() + "/";
				reader.setLibsPath(libPath, BrowserFileHelper.getReaderTempPathSafe());
				reader.doAction(19, chapterBundle, null);

				needReload = false;
				usedWords = 0;
			}

			// When the pay-state status is 1 or 3 an offline-read page view is reported.
			SerialProgress payState = NovelBookshelfEngine.getInstance().getBookPayState(bookInfo.bookId);
			if (payState != null && (payState.status == 1 || payState.status == 3))
			{
				NovelUrlUtils.reportPageView(channelSource, "content", "OFFLINEREAD", bookInfo.bookId);
				StatManager3.getInstance().reportPage("qb://ext/novel");
			}
			success = true;
		}
		else
		{
			success = false;
		}
		return success;
	}

	// 1: previous page, 2: toggle menu, 3: next page
	private int calcTouchZone(int x, int y)
	{
		// Portrait means configuration orientation 1. The units are screenWidth = width / 3 and
		// screenHeight = readerHeight / 4. In mode 7, with readerHeight 1200 and so screenHeight
		// 300, y < 400 turns back, y > 800 turns forward, and the middle band toggles the menu.
		boolean isPortraitDevice = getContext().getResources().getConfiguration().orientation == 1;
		screenMode = BrowserEngine.getInstance().getPreferences().getNovelPageType();

		boolean isPrev;
		boolean isNext = false;
		if (screenMode == 7)
		{
			isPrev = y < screenHeight * 4 / 3;
			if (y > screenHeight * 2 * 4 / 3)
			{
				isNext = true;
			}
		}
		else if (isPortraitDevice)
		{
			// In portrait with width 1080 and height 1200 (units 360 and 300): the left third, or
			// the top quarter of the left two thirds, turns back. The right third, or the bottom
			// quarter from x = 360 on, turns forward. So (500, 200) gives 1, (500, 600) gives 2
			// and (500, 1000) gives 3.
			boolean topLeft = x <= screenWidth << 1 && y <= screenHeight;
			isPrev = (x <= screenWidth && y <= screenHeight * 4) | topLeft;
			boolean right = x >= screenWidth << 1 && y <= screenHeight * 4;
			if (x >= screenWidth && y >= screenHeight * 3)
			{
				isNext = true;
			}
			isNext |= right;
		}
		else
		{
			// In landscape, the left third turns back and the right third turns forward.
			isPrev = x < screenWidth;
			if (x > screenWidth * 2)
			{
				isNext = true;
			}
		}
		// The previous-page check is made first, so it wins wherever the zones overlap.
		return !isPrev ? isNext ? 3 : 2 : 1;
	}

	/**
	 * Called lazily from setBarsVisible. RelativeLayout rule 10 pins the top bar to the parent top
	 * and rule 12 pins the bottom bar, which is twice the top bar's height, to the parent bottom.
	 */
	private void setupTopAndBottomBars(Context context)
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, topBarHeight);
		layoutParams.addRule(10);
		topBar = new NovelTitleBar2(getContext(), this);
		topBar.setLayoutParams(layoutParams);
		topBar.setTitle(fromWhere);
		overlayLayout.addView(topBar);
		topBar.updateSourceTitle(bookInfo.copyrightCpId, bookInfo.bookId, bookInfo.name);
		RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(-1, topBarHeight * 2);
		bottomLayoutParams.addRule(12);
		bottomBar = new NovelNavView(getContext(), this, bookInfo);
		bottomBar.setLayoutParams(bottomLayoutParams);
		overlayLayout.addView(bottomBar);
	}

	/**
	 * The level is the fraction level / scale, for example 45 / 100 = 0.45. It is sent to the
	 * reader as a string with action 30. With both extras missing, -1 / -1 gives 1.0.
	 */
	private void onBatteryChanged(Intent intent)
	{
		if (intent != null)
		{
			batteryLevel = (float) intent.getIntExtra("level", -1) / intent.getIntExtra("scale", -1);
			if (reader != null)
			{
				reader.doAction(30, "" + batteryLevel, null);
			}
		}
	}

	/**
	 * Refreshes prevPoint1 and prevPoint2 with the current positions. The drag stays valid while
	 * neither finger has moved more than 4 units (40 mm) sideways and the finger gap has changed
	 * by no more than 0.8 units (8 mm).
	 */
	private boolean isTwoFingerSwipe(MotionEvent event)
	{
		boolean success = false;
		if (isTracking)
		{
			Point point1 = prevPoint1;
			Point point2 = prevPoint2;
			if (updatePointers(event, point1, point2)
					&& !(Math.abs(point1.x - startPoint1.x) / densityPx > 4.0F)
					&& !(Math.abs(point2.x - startPoint2.x) / densityPx > 4.0F)
					&& !(Math.abs(distanceBetween(point1, point2) - startDistance) > 0.8F))
			{
				success = true;
			}
		}
		return success;
	}

	/**
	 * Applies the current system-bar margins to both bars, which may still be null, and optionally
	 * re-sets the title.
	 */
	private void updateLayoutMargins(boolean refreshTitle)
	{
		if (topBar != null)
		{
			RelativeLayout.LayoutParams topBarLayoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
			topBarLayoutParams.topMargin = SystemBarHelper.getTopBarMargin();
			topBar.setLayoutParams(topBarLayoutParams);
		}
		if (bottomBar != null)
		{
			RelativeLayout.LayoutParams bottomBarLayoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
			bottomBarLayoutParams.bottomMargin = SystemBarHelper.getBottomBarMargin();
			bottomBar.setLayoutParams(bottomBarLayoutParams);
		}
		if (refreshTitle && topBar != null)
		{
			topBar.setTitle(fromWhere);
		}
	}

	// Keeps the loading view visible for at least 500 ms once shown.
	private void scheduleHideLoading(boolean keepMinimumTime)
	{
		if (keepMinimumTime)
		{
			// If loading mode 1 was never shown, hiding is immediate and any pending delayed
			// loading state is dropped. Otherwise the remaining time is waited out; shown 200 ms
			// ago means 300 ms more.
			if (loadingShownTime == -1L)
			{
				handler.removeMessages(6);
				handler.sendEmptyMessage(7);
			}
			else
			{
				long elapse = System.currentTimeMillis() - loadingShownTime;
				handler.sendEmptyMessageDelayed(7, elapse < 500L ? 500L - elapse : 0L);
			}
		}
		else
		{
			handler.removeMessages(6);
			handler.sendEmptyMessage(7);
		}
		// Reset in every path, so a second call hides at once.
		loadingShownTime = -1L;
	}

	/**
	 * The level is clamped to 1..7, and the buttons are updated only when the step was not
	 * clamped. Going from 6 up to 7 disables the increase button because 7 < 7 is false.
	 */
	private void changeFontSize(boolean bIncrease)
	{
		if (bIncrease)
		{
			fontSizeLevel++;
			if (fontSizeLevel > 7)
			{
				fontSizeLevel = 7;
			}
			else
			{
				bottomBar.setFontButtonsEnabled(true, fontSizeLevel < 7);
			}
		}
		else
		{
			fontSizeLevel--;
			if (fontSizeLevel < 1)
			{
				fontSizeLevel = 1;
			}
			else
			{
				bottomBar.setFontButtonsEnabled(fontSizeLevel > 1, true);
			}
		}
		BrowserEngine.getInstance().getPreferences().setNovelContentFontSize(fontSizeLevel);
		// The pixel size is dpToPx(level * 2 + 13), so level 4 is 21 dp and level 7 is 27 dp.
		int fontSize = ResourceHelper.dpToPx(fontSizeLevel * 2 + 13);
		if (reader != null)
		{
			reader.doAction(9, fontSize, null);
		}
	}

	/**
	 * Values below 1 are ignored. A number past the known total fetches the last known serial but
	 * reports the requested number; with 100 serials, asking for 105 fetches 100 and sends
	 * ChapterID 105. Nothing reaches the reader when the fetch returns null.
	 */
	private void jumpToChapter(int serialNum)
	{
		if (serialNum >= 1)
		{
			int serialId;
			int queryNum;
			if (serialNum > bookInfo.totalSerials)
			{
				serialId = bookInfo.totalSerials;
				queryNum = serialNum;
			}
			else
			{
				queryNum = 0;
				serialId = serialNum;
			}
			// The source code 101 here is the same value onNovelEvent matches as requestSource,
			// where it sends the same action 20 with the result.
			ChapterContent content = NovelBookshelfEngine.getInstance().getChapterContent(serialId, bookInfo, true, 0, "", 101,
					queryNum, serialId < bookInfo.getSerialId());
			if (content != null)
			{
				Bundle extras = new Bundle();
				extras.putBoolean("State", true);
				putChapterExtras(content, content.title, bookInfo.bookId, queryNum > 0 ? queryNum : serialId, 0, extras);
				if (reader != null)
				{
					reader.doAction(20, extras, null);
				}
			}
		}
	}

	/**
	 * Reapplies page type, colors, battery, status-bar visibility and fonts to an existing reader.
	 * active and openChapter call it.
	 */
	private void applyReaderSettings(boolean switchContainerSkin)
	{
		if (reader != null)
		{
			screenMode = BrowserEngine.getInstance().getPreferences().getNovelPageType();
			if (screenMode == 7)
			{
				reader.doAction(23, true, null);
			}
			else
			{
				reader.doAction(23, false, null);
				reader.doAction(21, screenMode - 4, null);
			}
			applyColors(switchContainerSkin);
			reader.doAction(30, "" + batteryLevel, null);
			boolean statusBarHidden = BrowserEngine.getInstance().getSettings().isNovelStatusBarHidden();
			reader.doAction(27, !statusBarHidden, null);
			NovelReaderManager.applyReaderFonts(reader);
		}
	}

	/**
	 * The chapter title replaces serialName only when the serial differs from the loaded one, and
	 * a positive chapter id is copied. The loaded serial id is always set last.
	 */
	private void updateChapterInfo(int serialId)
	{
		BookInfo chapterInfo = NovelBookshelfEngine.getInstance().getChapterInfo(bookInfo.bookId, serialId);
		if (chapterInfo != null)
		{
			if (!TextUtils.isEmpty(chapterInfo.title) && bookInfo.getSerialId() != serialId)
			{
				bookInfo.serialName = chapterInfo.title;
			}
			if (chapterInfo.chapterId > 0)
			{
				bookInfo.chapterId = chapterInfo.chapterId;
			}
		}
		bookInfo.setSerialId(serialId);
	}

	/**
	 * With readerHeight 1200 and a screen width of 1080, the tap units become 300 and 360.
	 */
	private void updateLayoutSize(int height)
	{
		boolean isRotated = BrowserEngine.getInstance().getSettings().getNovelRotateMode();
		readerHeight = NovelReaderManager.setupReaderViewSize(this.reader, height, isRotated);
		screenHeight = readerHeight / 4;
		screenWidth = BrowserEngine.getInstance().getScreenWidth() / 3;
	}

	/**
	 * Returns false, leaving the key to the system, unless a reader exists and fast paging is on.
	 * A running text-to-speech session gets action 33 first.
	 */
	@Override
	public boolean onVolumeUpKey()
	{
		boolean consumed = true;
		if (reader != null && FastPageSetting.isFastPageEnabled())
		{
			if (ttsActive)
			{
				reader.doAction(33, null, null);
			}
			// Overlays of type 6, 2 or 5 are removed. Any other overlay swallows the key without
			// turning the page.
			if (isOverlayShown)
			{
				if (overlayType == 6 || overlayType == 2 || overlayType == 5)
				{
					attachOverlay(touchMask, false, (byte) 0);
				}
			}
			else
			{
				// The scroll direction is recorded before action 18, the same backward step a
				// left-zone tap sends.
				gestureHelper.setScrolling(false);
				reader.doAction(18, null, null);
				setBarsVisible(false, true, 0, true);
			}
		}
		else
		{
			consumed = false;
		}
		return consumed;
	}

	@Override
	public boolean onVolumeDownKey()
	{
		boolean consumed = true;
		if (reader != null && FastPageSetting.isFastPageEnabled())
		{
			if (ttsActive)
			{
				reader.doAction(33, null, null);
			}
			if (isOverlayShown)
			{
				if (overlayType == 6 || overlayType == 2 || overlayType == 5)
				{
					attachOverlay(touchMask, false, (byte) 0);
				}
			}
			else
			{
				gestureHelper.setScrolling(true);
				reader.doAction(17, null, null);
				setBarsVisible(false, true, 0, true);
			}
		}
		else
		{
			consumed = false;
		}
		return consumed;
	}

	/**
	 * Both the loading view and the layout must exist. Mode 1 uses the loading text, and mode 0
	 * picks one of two texts depending on whether the book is local. Any other mode keeps the
	 * previous state but still re-adds the view.
	 */
	void applyMode(int mode)
	{
		if (contentLayout != null && loadingView != null)
		{
			int bgColor = NovelThemeColors.getCurrentBgColor();
			int textColor = NovelThemeColors.getContentTextColor(this.skinMode);
			int skinMode = this.skinMode;
			lastAction = mode;
			if (mode == 1)
			{
				loadingView.setState(mode, ResourceHelper.getStringById(com.android.browserirob.R.string.arq), bgColor, textColor,
						skinMode);
			}
			else if (mode == 0)
			{
				loadingView.setState(mode, bookInfo.isLocal()
						? ResourceHelper.getStringById(com.android.browserirob.R.string.ars)
						: ResourceHelper.getStringById(com.android.browserirob.R.string.art), bgColor, textColor, skinMode);
			}
			// Removing before adding keeps the loading view from being attached twice, and puts it
			// on top of every other layer.
			contentLayout.removeView(loadingView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
			loadingView.setVisibility(0);
			contentLayout.addView(loadingView, params);
			// Only mode 1 starts the minimum-display timer.
			if (mode == 1)
			{
				loadingShownTime = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Type 0 with data 1 or 3 reports the reader's current serial in topic. A change is debounced
	 * through message 3. Type 1 shows the brightness tip once, 300 ms later.
	 */
	@Override
	public void onProgressChanged(int topic, int data, int type)
	{
		if (type == 0)
		{
			if (data == 1 || data == 3)
			{
				StatCollector.getInstance().recordAction(811);
				if (bookInfo.getCurSerialId() != topic)
				{
					bookInfo.setCurSerialId(topic);
					handler.removeMessages(3);
					handler.sendEmptyMessageDelayed(3, 10L);
				}
			}
		}
		else if (1 == type && BrowserEngine.getInstance().getSettings().shouldShowBrightnessTip())
		{
			// The setting is cleared before scheduling, so a burst of events cannot queue several
			// tips.
			BrowserEngine.getInstance().getSettings().setShowBrightnessTip(false);
			Runnable showTask = new Runnable()
			{
				@Override
				public void run()
				{
					Activity activity = FunctionWindowManager.getInstance().getActivityById(125);
					if (activity != null)
					{
						if (fullscreenWindow == null)
						{
							fullscreenWindow = new NovelNavTip(activity);
						}
						if (!fullscreenWindow.isShowing)
						{
							fullscreenWindow.show();
						}
					}
				}
			};
			new Handler(Looper.getMainLooper()).postDelayed(showTask, 300L);
		}
	}

	// Keeps only the bundles of the current chapter and its neighbours.
	public void cacheChapterBundle(int serialNumber, Bundle arguments)
	{
		// The window is built around the loaded serial id, not the current one. With a serial id
		// of 10 and 50 serials, bundles 9 to 11 are kept and the new one is added even when it
		// lies outside that window. When the total is 0 the window is empty and every old bundle
		// is dropped.
		int curSerialId = bookInfo.getSerialId();
		int startSerialId = Math.max(1, curSerialId - 1);
		int endSerialId = Math.min(bookInfo.totalSerials, curSerialId + 1);
		if (chapterBundles.size() > 0)
		{
			Map<Integer, Bundle> bundleMap = new HashMap<>();
			for (int i = startSerialId; i <= endSerialId; i++)
			{
				if (chapterBundles.containsKey(i))
				{
					Bundle bundle = chapterBundles.get(i);
					if (bundle != null)
					{
						bundleMap.put(i, bundle);
					}
				}
			}
			chapterBundles = bundleMap;
		}
		chapterBundles.put(serialNumber, arguments);
	}

	/**
	 * Ignored unless the page is active. Event 2 shows a temporary loading view, reapplies the
	 * fonts after 1000 ms (message 8) and removes the view after 2000 ms (message 9). Event 4
	 * shows a toast.
	 */
	@Override
	public void onPluginEvent(int eventId, QBPluginItemInfo info, Object arguments)
	{
		if (isActivated())
		{
			switch (eventId)
			{
				case 2:
				{
					LoadingView temLoadingView = new LoadingView(getContext());
					temLoadingView.setState(1, ResourceHelper.getStringById(com.android.browserirob.R.string.are),
							ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a5),
							ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1), 1);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
					temLoadingView.setVisibility(0);
					contentLayout.addView(temLoadingView, params);
					handler.sendEmptyMessageDelayed(8, 1000L);
					Message msg = handler.obtainMessage(9, temLoadingView);
					handler.sendMessageDelayed(msg, 2000L);
					NovelEngine.getInstance().reportEvent("H157");
					break;
				}
				case 4:
				{
					ToastHelper.showBottomToast(ResourceHelper.getStringById(com.android.browserirob.R.string.ard), 0);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Time ticks and time or timezone changes send the clock as HH:mm with action 29. Battery
	 * changes go to onBatteryChanged. Any throwable is swallowed, including a null action.
	 */
	@Override
	public void onBroadcast(Intent intent)
	{
		if (intent != null)
		{
			try
			{
				if (!intent.getAction().equals(Intent.ACTION_TIME_TICK) && !intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
						&& !intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED))
				{
					if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED))
					{
						onBatteryChanged(intent);
					}
				}
				else
				{
					String currentTime = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
					if (reader != null)
					{
						reader.doAction(29, currentTime, null);
					}
				}
			}
			catch (Throwable e)
			{
			}
		}
	}

	/**
	 * Created once and reused. Its click listener is this view, whose onClick handles the popup
	 * buttons 998 and 999 by reading the popup's tag.
	 */
	void showSelectionPopup(Rect anchorRect, String selectedText)
	{
		if (actionPopup == null)
		{
			actionPopup = new SelectionPopup(getContext(), ResourceHelper.getStringById(com.android.browserirob.R.string.b8),
					ResourceHelper.getStringById(com.android.browserirob.R.string.y));
			actionPopup.setOnClickListener((View.OnClickListener) this);
		}
		actionPopup.showAt(this, anchorRect, selectedText);
	}

	/**
	 * Reconciles the stored skin with night mode, then copies each present key into bookInfo. Only
	 * a different book id resets the per-book state and loads the shelf copy; the same id leaves
	 * existing fields until individual keys overwrite them.
	 */
	public void loadBookArguments(Bundle arguments)
	{
		StatCollector.getInstance().recordAction(822);
		actionCount = 0;
		AppSettings settings = BrowserEngine.getInstance().getPreferences();
		screenMode = settings.getNovelPageType();
		maxFontLevel = settings.getNovelPreparedChapterNum() * 5;
		fontSizeLevel = settings.getNovelContentFontSize();
		skinMode = settings.getNovelSkin();
		// Skin 2 stored while night mode is off restores the last skin. Any other skin while night
		// mode is on is remembered and replaced by 2. Both cases mark the user config as modified.
		if (skinMode == 2 && !BrowserEngine.getInstance().getLoader().isNightMode())
		{
			skinMode = settings.getNovelLastSkin();
			settings.setNovelSkin(skinMode);
			settings.setNovelUserConfigModified(true);
		}
		if (skinMode != 2 && BrowserEngine.getInstance().getLoader().isNightMode())
		{
			settings.setNovelLastSkin(skinMode);
			skinMode = 2;
			settings.setNovelSkin(skinMode);
			settings.setNovelUserConfigModified(true);
		}

		if (arguments != null)
		{
			if (arguments.containsKey("book_import_src_cp_id"))
			{
				bookInfo.srcCpId = arguments.getInt("book_import_src_cp_id");
			}
			if (arguments.containsKey("book_copyright_cp_id"))
			{
				bookInfo.copyrightCpId = arguments.getInt("book_copyright_cp_id");
			}
			if (arguments.containsKey("book_user_cp_id"))
			{
				bookInfo.userCpId = arguments.getInt("book_user_cp_id");
			}
			if (arguments.containsKey("book_id"))
			{
				String bookId = arguments.getString("book_id");
				if (!bookInfo.bookId.equals(bookId))
				{
					bookInfo.bookId = bookId;
					resetBookInfo();
					// A shelf copy also sets the current serial to the shelf serial. Without one,
					// a new entry flagged with addFlag 1 is upserted for this book.
					NovelBook item = NovelBookshelfEngine.getInstance().findShelfItem(bookInfo, 2, NovelBookshelfEngine.MODE_AUTO);
					if (item != null)
					{
						bookInfo.copyFrom(item);
						bookInfo.setCurSerialId(item.getSerialId());
						StatCollector.getInstance().payMode = bookInfo.payType;
						StatCollector.getInstance().payRatio = bookInfo.price;
						StatCollector.getInstance().payScale = bookInfo.letterPrice;
					}
					else
					{
						NovelBook newItem = new NovelBook();
						newItem.bookId = bookId;
						newItem.srcCpId = bookInfo.srcCpId;
						newItem.addFlag = 1;
						NovelBookshelfEngine.getInstance().upsertShelfItem(newItem, 311);
					}
				}
			}

			StatCollector.getInstance().novelKey = bookInfo.bookId;
			// Evaluated after the shelf copy, so payAuto from the shelf item counts.
			isVipBook = bookInfo.payAuto == 1;
			if (!isVipBook && bookInfo.userCpId == 18001)
			{
				isVipBook = true;
			}

			if (arguments.containsKey("book_pay_type"))
			{
				bookInfo.payType = arguments.getInt("book_pay_type");
				StatCollector.getInstance().payLevel = bookInfo.payType;
			}
			if (arguments.containsKey("book_price"))
			{
				float bookPrice = arguments.getFloat("book_price");
				// Non-positive prices keep the earlier value, but the stat still records whatever
				// bookInfo holds.
				if (bookPrice > 0.0F)
				{
					bookInfo.price = bookPrice;
				}
				StatCollector.getInstance().payBalance = bookInfo.price;
			}
			if (arguments.containsKey("book_letter_price"))
			{
				float bookLetterPrice = arguments.getFloat("book_letter_price");
				if (bookLetterPrice > 0.0F)
				{
					bookInfo.letterPrice = bookLetterPrice;
				}
				StatCollector.getInstance().payLimit = bookInfo.letterPrice;
			}
			if (arguments.containsKey("book_title"))
			{
				bookInfo.name = arguments.getString("book_title");
			}
			if (arguments.containsKey("book_serial_id"))
			{
				bookInfo.setCurSerialId(arguments.getInt("book_serial_id"));
				bookInfo.setSerialId(arguments.getInt("book_serial_id"));
			}
			if (arguments.containsKey("book_chapter_id"))
			{
				bookInfo.chapterId = arguments.getInt("book_chapter_id");
			}
			if (arguments.containsKey("book_serial_num"))
			{
				bookInfo.totalSerials = arguments.getInt("book_serial_num");
			}
			if (arguments.containsKey("book_last_serial_name"))
			{
				bookInfo.lastSerialName = arguments.getString("book_last_serial_name");
			}
			if (arguments.containsKey("book_from_where"))
			{
				fromWhere = arguments.getString("book_from_where");
			}
			if (arguments.containsKey("book_author_name"))
			{
				bookInfo.author = arguments.getString("book_author_name");
			}
			if (arguments.containsKey("book_is_finish"))
			{
				bookInfo.isFinish = arguments.getInt("book_is_finish");
			}
			if (arguments.containsKey("book_last_update_time"))
			{
				bookInfo.updateTimeMillis = arguments.getLong("book_last_update_time");
			}
			if (arguments.containsKey("book_orign_pic_url"))
			{
				originPicUrl = arguments.getString("book_orign_pic_url");
			}
			if (arguments.containsKey("book_content_from_channel"))
			{
				String channel = arguments.getString("book_content_from_channel");
				if (!TextUtils.isEmpty(channel))
				{
					channelSource = channel;
				}
			}
			if (arguments.containsKey("book_thumbnail_url"))
			{
				thumbnailUrl = arguments.getString("book_thumbnail_url");
			}
			if (arguments.containsKey("book_content_from_multi"))
			{
				hasActivated = arguments.getBoolean("book_content_from_multi");
			}
			// The saved word position is read only together with the multi flag, matching what
			// saveReaderState writes.
			if (hasActivated && arguments.containsKey("book_serial_words_num"))
			{
				serialWordsNum = arguments.getInt("book_serial_words_num");
			}
			if (arguments.containsKey("book_use_words"))
			{
				usedWords = arguments.getInt("book_use_words");
			}
		}

		NovelCacheManager.getInstance().createHeader(bookInfo);
		// Rebound on every load so the gesture helper sees the latest fromWhere.
		gestureHelper.bind(this, fromWhere);
	}

	/**
	 * Adds the view directly to this page, above all its layers. Only one overlay state is
	 * tracked, so removing any view clears isOverlayShown. A null view changes nothing.
	 */
	public void attachOverlay(View overlayView, boolean show, byte overlayType)
	{
		if (overlayView != null)
		{
			if (show)
			{
				addView(overlayView);
			}
			else
			{
				removeView(overlayView);
			}
			isOverlayShown = show;
			this.overlayType = overlayType;
		}
	}

	/**
	 * The first call sets up the reader once: activity, root view, action 11, font size and
	 * listener. Without a current activity or a reader it returns, leaving the chapter unshown.
	 * Later calls skip straight to the settings and the chapter.
	 */
	void openChapter(ChapterContent chapter, boolean restorePosition)
	{
		if (!readerInited)
		{
			if (FunctionWindowManager.getInstance().getCurrentActivity() == null || reader == null)
			{
				return;
			}
			reader.setActivity(FunctionWindowManager.getInstance().getCurrentActivity());
			reader.setRootView(contentView);
			reader.doAction(11, 15, null);
			int fontSize = ResourceHelper.dpToPx(fontSizeLevel * 2 + 13);
			reader.doAction(9, fontSize, null);
			reader.setListener(this);
			readerInited = true;
			updateLayoutSize(NovelReaderManager.defaultReaderHeight);
		}
		applyReaderSettings(false);
		if (chapter != null)
		{
			showChapterContent(chapter, false, true, true, restorePosition);
			// Preloads the current serial and the next one so that forward reading finds them
			// cached.
			preloadChapter(bookInfo.bookId, bookInfo.getCurSerialId());
			preloadChapter(bookInfo.bookId, bookInfo.getCurSerialId() + 1);
		}
		else
		{
			showChapterContent(null, false, true, true, restorePosition);
		}
		lastCallbackTime = System.currentTimeMillis();
	}

	/**
	 * A chapter goes to showChapter. Otherwise showLoading posts the loading state after 500 ms,
	 * else showRetry posts mode 0 at once. A failed showChapter hides loading immediately.
	 */
	void showChapterContent(ChapterContent chapter, boolean showLoading, boolean showRetry, boolean reopen, boolean restorePosition)
	{
		boolean success = true;
		ChapterContent curContent = NovelReaderManager.getInstance().getChapter(bookInfo.bookId);
		// The cached chapter being missing, or belonging to another book, marks the next failure
		// as needing the serial list.
		if (curContent == null || chapter != null && !chapter.bookId.equalsIgnoreCase(curContent.bookId))
		{
			needReload = true;
		}
		if (chapter != null)
		{
			success = showChapter(chapter, false, restorePosition);
		}
		else if (showLoading)
		{
			postDelayedState(1, 500);
		}
		else if (showRetry)
		{
			postDelayedState(0, 0);
		}
		if (!success)
		{
			scheduleHideLoading(false);
		}
	}

	/**
	 * Content responses are handed to handler as messages rather than shown here. Type 2 splits by
	 * request source. Type 9 and type 29 push content or post info through action 34. Types 5, 6,
	 * 10 and 18 update bookInfo, and type 23 refreshes it.
	 */
	@Override
	public void onNovelEvent(NovelEngineEvent event)
	{
		if (event.type == 3)
		{
			if (event.requestSource != 105 && event.requestSource == 106)
			{
			}
		}
		else if (event.type == 2)
		{
			// Source 100 passes usedWords for position restore. A failure becomes message 2
			// carrying the chapter id.
			if (event.requestSource == 100)
			{
				if (event.success && event.data != null)
				{
					if (event.data instanceof OptContentRsp)
					{
						OptContentRsp channelData = (OptContentRsp) event.data;
						if (channelData.contents != null)
						{
							for (BookSerialContent content : channelData.contents)
							{
								if (content != null && content.sourceUrl != null && content.content == null)
								{
								}
							}
						}
						Message msg = handler.obtainMessage(1);
						msg.obj = channelData;
						msg.arg1 = usedWords;
						handler.sendMessage(msg);
					}
				}
				else
				{
					Message msg = handler.obtainMessage(2);
					msg.arg1 = event.chapterId;
					handler.sendMessage(msg);
				}
			}
			else if (event.requestSource == 104)
			{
				if (event.success && event.data != null)
				{
					if (event.data instanceof OptContentRsp)
					{
						OptContentRsp channelData = (OptContentRsp) event.data;
						Message msg = handler.obtainMessage(1);
						msg.obj = channelData;
						// Source 104 passes 0, so these responses never restore the saved
						// position. A failure hides loading and shows the network toast.
						msg.arg1 = 0;
						handler.sendMessage(msg);
					}
				}
				else
				{
					handler.sendEmptyMessage(7);
					ToastHelper.showBottomToast(com.android.browserirob.R.string.apy, 0);
				}
			}
			else if (event.requestSource == 101)
			{
				// Source 101 answers jumpToChapter. ChapterID uses the query id when it is
				// positive, and State carries success. A failure also hides loading after the
				// minimum time.
				Bundle extras = new Bundle();
				extras.putInt("ChapterID", event.chapterId);
				extras.putBoolean("State", event.success);
				ChapterContent chapterContent = null;
				if (event.data instanceof OptContentRsp)
				{
					OptContentRsp channelData = (OptContentRsp) event.data;
					if (channelData.contents != null && channelData.contents.size() > 0)
					{
						chapterContent = NovelReaderManager.buildChapter(channelData.contents.get(0), event.bookId, 0);
					}
				}
				if (chapterContent != null)
				{
					putChapterExtras(chapterContent, chapterContent.title, event.bookId,
							event.queryChapterId > 0 ? event.queryChapterId : event.chapterId, 0, extras);
				}
				if (reader != null)
				{
					reader.doAction(20, extras, null);
				}
				if (!event.success)
				{
					scheduleHideLoading(true);
					if (!Apn.isNetworkConnected())
					{
						ToastHelper.showBottomToast(com.android.browserirob.R.string.apy, 0);
					}
				}
			}
		}
		else if (event.type == 9)
		{
			if (event.data instanceof OptContentRsp)
			{
				OptContentRsp opContentRsp = (OptContentRsp) event.data;
				if (opContentRsp.contents.size() > 0)
				{
					ChapterContent content = NovelReaderManager.buildChapter(opContentRsp.contents.get(0), opContentRsp.bookId, 0);
					Bundle resultData = new Bundle();
					resultData.putInt("ChapterID", content.serialId);
					resultData.putString("Title", content.title);
					resultData.putString("Content", content.content);
					QuanPostInfo topPost = NovelBookshelfEngine.getInstance().getQuanPostInfo(content.serialId, bookInfo, false);
					if (topPost != null)
					{
						resultData.putString("QuanPostName", topPost.postName);
						resultData.putInt("QuanPostCount", topPost.postCount);
					}
					if (reader != null)
					{
						reader.doAction(34, resultData, null);
					}
				}
			}
		}
		else if (event.type == 5)
		{
			// Only a successful, changed update for this book is applied. With reopen the reader
			// also gets ReopenAs set to the current serial.
			boolean isSucc = event.changed;
			if (event.success && isSucc && bookInfo.bookId.equals(event.bookId))
			{
				if (event.serialId > 0)
				{
					bookInfo.setCurSerialId(event.serialId);
				}
				Bundle extra = new Bundle();
				if (event.reopen)
				{
					extra.putInt("TotalChapter", bookInfo.totalSerials);
					extra.putInt("ReopenAs", bookInfo.getCurSerialId());
				}
				else
				{
					extra.putInt("TotalChapter", bookInfo.totalSerials);
				}
				QuanPostInfo topPost = NovelBookshelfEngine.getInstance().getQuanPostInfo(bookInfo.getCurSerialId(), bookInfo, false);
				if (topPost != null)
				{
					extra.putString("QuanPostName", topPost.postName);
					extra.putInt("QuanPostCount", topPost.postCount);
				}
				if (reader != null)
				{
					reader.doAction(34, extra, null);
				}
			}
		}
		else if (event.type == 6)
		{
			if (event.success && event.changed && bookInfo.bookId.equals(event.bookId))
			{
				// Takes the new serial count for this book.
				bookInfo.totalSerials = event.serialCount;
			}
		}
		else if (event.type == 10)
		{
			if (event.success && event.data != null)
			{
				// Fills bookInfo from each user-book entry whose book id matches, and adopts the
				// event's cp id.
				Map<String, UserBookInfo> mapUserBookInfo = ((GetInfoDataRsp) event.data).infos;
				if (mapUserBookInfo != null && !mapUserBookInfo.isEmpty())
				{
					for (String key : mapUserBookInfo.keySet())
					{
						UserBookInfo info = mapUserBookInfo.get(key);
						if (info != null && bookInfo.bookId.equals(info.book.bookId))
						{
							NovelBookshelfEngine.fillShelfItem(bookInfo, info, event.cpId, 0);
							bookInfo.srcCpId = event.cpId;
						}
					}
				}
			}
		}
		else if (event.type == 18 && event.requestCode == 302)
		{
			if (event.success)
			{
				ArrayList list = (ArrayList) event.data;
				if (list != null)
				{
					// For request 302, sent by menu action 103, the bought count is the list size
					// plus the preview chapters; for example 12 bought and 3 preview give 15.
					int preViewChapterNum = (int) bookInfo.previewSerialNum;
					bookInfo.boughtSerialNum = list.size() + preViewChapterNum;
				}
			}
		}
		else if (event.type == 23)
		{
			NovelBookshelfEngine.getInstance().refreshBookInfo(bookInfo, 0);
		}
		else if (event.type == 29)
		{
			// Posts are pushed only for the serials next to the loaded one, clamped to 1..total,
			// and only when a chapter info with a positive id has an entry.
			int startId = Math.max(1, bookInfo.getSerialId() - 1);
			int endId = Math.min(bookInfo.totalSerials, bookInfo.getSerialId() + 1);
			Map<Integer, QuanPostInfo> quanInfoMap = ((getBookQuanPostInfoRsp) event.data).quanPostInfos;
			for (int i = startId; i <= endId; i++)
			{
				BookInfo chapterInfo = NovelBookshelfEngine.getInstance().getChapterInfo(event.bookId, i);
				if (chapterInfo != null && chapterInfo.chapterId > 0 && quanInfoMap.containsKey(chapterInfo.chapterId))
				{
					QuanPostInfo info = quanInfoMap.get(chapterInfo.chapterId);
					if (info != null)
					{
						Bundle extra = new Bundle();
						extra.putString("QuanPostName", info.postName);
						extra.putInt("QuanPostCount", info.postCount);
						extra.putInt("ChapterID", i);
						if (reader != null)
						{
							reader.doAction(34, extra, null);
						}
					}
				}
			}
		}
	}

	/**
	 * An add-to-shelf request runs the shelf listener. Otherwise the chapter is reloaded with
	 * forceRefresh true, after moving to showChapter and taking autoBuy into payAuto when
	 * showChapter is positive.
	 */
	@Override
	public void onPaySuccess(NovelPayHandler.PayRequest request)
	{
		if (request.addToShelf)
		{
			new BookShelfClickListener().onClick(null);
		}
		else
		{
			if (request.showChapter > 0)
			{
				bookInfo.payAuto = request.autoBuy ? 1 : 0;
			}
			if (request.showChapter > 0)
			{
				bookInfo.setCurSerialId(request.showChapter);
				loadChapterAndShow(true, false, true, false, true);
			}
			else
			{
				loadChapterAndShow(true, false, true, false, true);
			}
		}
	}

	@Override
	public void onPayFailed(NovelPayHandler.PayRequest payRequest, NovelPayHandler.PayResult payResult)
	{
	}

	/**
	 * Colors come from the skin mode, with night mode overriding all six. Skins 4 and 5 outside
	 * night mode also send a textured background bitmap with action 15. The container skin is
	 * switched only when asked and only when a reader exists.
	 */
	public void applyColors(boolean switchContainerSkin)
	{
		int sysTbColor = NovelThemeColors.getTopBarTextColor(skinMode);
		int sysFontColor = NovelThemeColors.getContentTextColor(skinMode);
		int sysBgColor = NovelThemeColors.getBgColor(skinMode);
		int sysAniColor = NovelThemeColors.getAnimationColor(skinMode);
		int sysSelColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_select_region_normal);
		int sysQuanColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_quan_color_default);
		if (BrowserEngine.getInstance().getLoader().isNightMode())
		{
			sysTbColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_topbar_text_color_night);
			sysFontColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_content_text_color_night);
			sysBgColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_bg_color_night);
			sysAniColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_animation_color_night);
			sysSelColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_select_region_nightmode);
			sysQuanColor = ResourceHelper.getColor(com.tencent.mtt.R.color.novel_quan_color_night);
		}
		Bundle data = new Bundle();
		data.putInt("tbColor", sysTbColor);
		data.putInt("fontColor", sysFontColor);
		data.putInt("bgColor", sysBgColor);
		data.putInt("selectColor", sysSelColor);
		data.putInt("quanColor", sysQuanColor);
		if (reader != null)
		{
			reader.doAction(25, sysAniColor, null);
			if (skinMode == 4 && !BrowserEngine.getInstance().getLoader().isNightMode())
			{
				data.putParcelable("quanCommentBitmap",
						ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_quan_comment_parchment));
				reader.doAction(15, data,
						ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_nav_conent_skin_bg_parchment));
			}
			else if (skinMode == 5 && !BrowserEngine.getInstance().getLoader().isNightMode())
			{
				data.putParcelable("quanCommentBitmap",
						ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_quan_comment_eyeshield));
				reader.doAction(15, data,
						ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_nav_conent_skin_bg_eyeshield));
			}
			else
			{
				if (BrowserEngine.getInstance().getLoader().isNightMode())
				{
					data.putParcelable("quanCommentBitmap",
							ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_quan_comment_night));
				}
				else
				{
					data.putParcelable("quanCommentBitmap",
							ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.novel_quan_comment_default));
				}
				reader.doAction(15, data, null);
			}
			// The battery icon follows the skin mode, and the selection handle bitmap follows
			// night mode and the two size dimens.
			reader.doAction(16, null, NovelThemeColors.getBatteryIcon(skinMode));

			int resID = BrowserEngine.getInstance().getLoader().isNightMode()
					? com.tencent.mtt.R.drawable.x5_text_select_holder_night
					: com.tencent.mtt.R.drawable.x5_text_select_holder;
			int bitmapW = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.aje);
			int bitmapH = ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.ajf);
			reader.doAction(31, ResourceHelper.getSizedBitmap(resID, bitmapW, bitmapH), null);

			if (switchContainerSkin)
			{
				PageContainer container = getListener();
				if (container != null)
				{
					container.switchSkin();
				}
			}
		}
	}

	/**
	 * Showing always works, creating the bars on demand, but hiding needs both bars to exist.
	 * Nothing changes while a slide is running. A positive level shows only the bottom bar with a
	 * source button of that level. Level 0 shows both bars together with the system bars.
	 */
	void setBarsVisible(boolean isVisibleBarNow, boolean withAnimation, int level, boolean wantApplyMode)
	{
		if (isVisibleBarNow || topBar != null && bottomBar != null)
		{
			if (topBar == null || bottomBar == null)
			{
				setupTopAndBottomBars(BrowserEngine.getInstance().getContext());
			}
			if (topBar != null && bottomBar != null && !isAnimating)
			{
				int statusBarHeight = BrowserEngine.getInstance().getStatusBarHeightInternal();
				if (isVisibleBarNow)
				{
					if (isVisibleBarNow && !isMenuShown)
					{
						StatManager3.getInstance().reportBehaviorOnce("H23");
					}
					isMenuShown = true;
					// Levels 3, 2 and 1 come from menu actions 104 and 105 and from click 101. The
					// top bar slides away if visible, or is hidden at once.
					if (level > 0)
					{
						bottomBar.requestFocus();
						if (withAnimation && topBar.getVisibility() == 0)
						{
							topSlideAnim = createSlideAnimation(topBar, 0, -statusBarHeight, false);
							topBar.startAnimation(topSlideAnim);
						}
						else
						{
							topBar.setVisibility(4);
							bottomBar.setVisibility(0);
						}
						bottomBar.createSourceButton(level, true);
					}
					else
					{
						// The system bars are shown and the margins redone before the slide-in, so
						// the bars land below the status bar.
						SystemBarHelper.getInstance().setStatusBarVisible(isVisibleBarNow);
						SystemBarHelper.getInstance().setNavigationBarVisible(isVisibleBarNow);
						updateLayoutMargins(true);
						topBar.requestFocus();
						if (withAnimation)
						{
							topSlideAnim = createSlideAnimation(topBar, -topBarHeight, 0, true);
							bottomSlideAnim = createSlideAnimation(bottomBar, bottomBar.getHeight(), 0, true);
							topBar.startAnimation(topSlideAnim);
							bottomBar.startAnimation(bottomSlideAnim);
						}
						else
						{
							topBar.setVisibility(0);
							bottomBar.setVisibility(0);
						}
						topBar.updateSourceTitle(bookInfo.copyrightCpId, bookInfo.bookId, bookInfo.name);
						bottomBar.resyncState();
					}
				}
				else
				{
					// deactive passes false here, which hides the bars without touching the system
					// bars or the layout size.
					if (wantApplyMode)
					{
						SystemBarHelper.getInstance().setStatusBarVisible(isVisibleBarNow);
						SystemBarHelper.getInstance().setNavigationBarVisible(isVisibleBarNow);
						updateLayoutMargins(true);
						if (BrowserEngine.getInstance().isReaderStandalone())
						{
							updateLayoutSize(0);
						}
					}
					isMenuShown = false;
					if (withAnimation)
					{
						if (topBar.getVisibility() == 0)
						{
							topSlideAnim = createSlideAnimation(topBar, 0, -statusBarHeight, false);
							topBar.startAnimation(topSlideAnim);
						}
						if (bottomBar.getVisibility() == 0)
						{
							bottomSlideAnim = createSlideAnimation(bottomBar, 0, bottomBar.getHeight(), false);
							bottomBar.startAnimation(bottomSlideAnim);
						}
					}
					else
					{
						topBar.setVisibility(4);
						bottomBar.setVisibility(4);
					}
					// bottomBar.onHide runs even when the slides are still in progress.
					bottomBar.onHide();
				}
			}
		}
	}

	/**
	 * Fetches the current serial through the engine with request source 100 and shows it. A null
	 * fetch falls back to the loading or mode-0 states chosen by the flags.
	 */
	void loadChapterAndShow(boolean showLoading, boolean showRetry, boolean reopen, boolean restorePosition, boolean forceRefresh)
	{
		showChapterContent(NovelBookshelfEngine.getInstance().getChapterContent(bookInfo.getCurSerialId(), bookInfo, true, 0, "",
				100, 0, forceRefresh), showLoading, showRetry, reopen, restorePosition);
	}

	/**
	 * Runs only on the inactive-to-active transition. It disables the container's flip gesture and
	 * reapplies the reader settings. It also hides the system bars after 500 ms, restores the
	 * saved brightness and refreshes post info when the comment page was opened.
	 */
	@Override
	public void active()
	{
		if (!isActive)
		{
			((NovelPageContainer2) getListener()).setViewFlipperNeedGesture(false);
			applyReaderSettings(false);
			// Skipped only on the first activation of a page restored with the multi flag, which
			// keeps its bars visible from initViews.
			if (hasBeenActive || !hasActivated)
			{
				SystemBarHelper.getInstance().setStatusBarVisibleDelayed(false, 500L);
				SystemBarHelper.getInstance().setNavigationBarVisibleDelayed(false, 500L);
				postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						NovelReaderView.this.refreshLayout();
						if (BrowserEngine.getInstance().isReaderStandalone())
						{
							NovelReaderView.this.updateLayoutSize(0);
						}
					}
				}, 500L);
			}
			hasBeenActive = true;
			isActive = true;
			post(new Runnable()
			{
				@Override
				public void run()
				{
					boolean followLight = BrowserEngine.getInstance().getPreferences().isNovelContentLightEnabled();
					Activity activity = FunctionWindowManager.getInstance().getActivityById(125);
					if (followLight && activity != null)
					{
						ChannelInfo.setWindowBrightness(activity.getWindow(),
								BrowserEngine.getInstance().getPreferences().getNovelLightValue());
					}
				}
			});
			// Passing true asks the engine to refetch post info after the comment page may have
			// changed it.
			if (needRefreshOnActive && bookInfo != null)
			{
				needRefreshOnActive = false;
				NovelBookshelfEngine.getInstance().getQuanPostInfo(bookInfo.getSerialId(), bookInfo, true);
			}
			gestureHelper.bind(this, fromWhere);
			super.active();
		}
	}

	/**
	 * Builds the shelf record saved on every progress update. The cover is thumbnailUrl, whereas
	 * the dialogs use originPicUrl, and the sync flag follows the current setting.
	 */
	NovelBook buildNovelBook(int pos)
	{
		NovelBook novelBook = new NovelBook();
		novelBook.bookId = bookInfo.bookId;
		novelBook.totalSerials = bookInfo.totalSerials;
		novelBook.serialId = bookInfo.getSerialId();
		novelBook.chapterId = bookInfo.chapterId;
		novelBook.position = pos;
		novelBook.lastReadTime = System.currentTimeMillis();
		novelBook.name = bookInfo.name;
		novelBook.serialName = bookInfo.serialName;
		novelBook.lastSerialName = bookInfo.lastSerialName;
		novelBook.coverUrl = thumbnailUrl;
		novelBook.syncFlag = BrowserEngine.getInstance().getSettings().isNovelSyncEnabled() ? 1 : 0;
		novelBook.srcCpId = bookInfo.srcCpId;
		return novelBook;
	}

	/**
	 * Taps within 1000 ms of the previous one are ignored. ViewTag must be a numeric string: 0
	 * opens login and waits for the login callbacks. Tags 1 to 3 build a pay request, and the
	 * handler reports back through onPaySuccess.
	 */
	public void handlePayAction(Bundle bundle)
	{
		if (bundle != null)
		{
			long currentTimeMillis = System.currentTimeMillis();
			// ignore repeated taps within one second
			if (lastTapTime == 0L || currentTimeMillis - lastTapTime >= 1000L)
			{
				lastTapTime = currentTimeMillis;
				boolean vip = isVipBook;
				int viewTag = Integer.parseInt(bundle.getString("ViewTag"));
				if (viewTag == 0)
				{
					BrowserEngine.getInstance().getAccountManager().addLoginListener(this);
					Bundle loginBundle = new Bundle();
					loginBundle.putInt(ResourceHelper.getStringById(com.android.browserirob.R.string.ao1),
							ResourceHelper.getInteger(com.android.browserirob.R.integer.c));
					loginBundle.putBoolean(ResourceHelper.getStringById(com.android.browserirob.R.string.ao8), false);
					FunctionWindowManager.getInstance().openFunctionWindow(106, loginBundle);
					StatManager3.getInstance().reportBehaviorOnce("AKN1");
				}
				else
				{
					NovelPayHandler.PayRequest request = new NovelPayHandler.PayRequest(bookInfo, bookInfo.userCpId);
					NovelStatTracker.getInstance().appendAction(11);
					if (vip)
					{
						NovelStatTracker.getInstance().appendAction(4);
					}
					int serialId = bundle.getInt("SerialId");
					switch (viewTag)
					{
						// Tag 1 buys one chapter and shows it afterwards; the bundle's SerialId is
						// used when positive, else the current serial.
						case 1:
							request.buyWholeBook = false;
							request.autoBuy = vip;
							if (serialId > 0)
							{
								request.showChapter = serialId;
								request.serialId = serialId;
								break;
							}
							request.showChapter = bookInfo.getCurSerialId();
							request.serialId = bookInfo.getCurSerialId();
							break;
						// Tag 2 buys one chapter without setting showChapter, so onPaySuccess
						// keeps the current serial.
						case 2:
							request.buyWholeBook = false;
							request.autoBuy = vip;
							if (serialId > 0)
							{
								request.serialId = serialId;
								break;
							}
							request.serialId = bookInfo.getCurSerialId();
							break;
						// Tag 3 buys the whole book at bookInfo.price, with no confirmation step.
						case 3:
							request.buyWholeBook = true;
							request.confirmRequired = false;
							request.price = bookInfo.price;
							break;
						default:
							break;
					}
					new NovelPayHandler().startRequest(request, getListener(), this);
					NovelStatTracker.getInstance().appendAction(20);
				}
			}
		}
	}

	/**
	 * Reuses this page for new arguments. The book info is refreshed only when the id changed, and
	 * content reloads only when a reader already exists.
	 */
	@Override
	public void setArguments(Bundle data, Object extra)
	{
		super.setArguments(data, extra);
		removeTip(secondPageView);
		String previousBookId = bookInfo.bookId;
		loadBookArguments(data);
		if (!bookInfo.bookId.equals(previousBookId))
		{
			NovelBookshelfEngine.getInstance().refreshBookInfo(bookInfo, 0);
		}
		if (reader != null)
		{
			loadContent();
		}
	}

	/**
	 * Tiles the named bitmap over the background image. An empty name clears it and hides the
	 * image view.
	 */
	public void setBackground(String filePath)
	{
		if (backgroundImage != null)
		{
			if (!TextUtils.isEmpty(filePath))
			{
				BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), ResourceHelper.getBitmap(filePath));
				drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				drawable.setDither(true);
				backgroundImage.setBackgroundDrawable(drawable);
				backgroundImage.setVisibility(0);
			}
			else
			{
				backgroundImage.setBackgroundDrawable(null);
				backgroundImage.setVisibility(4);
			}
		}
	}

	/**
	 * Uses the same 1..7 bounds that changeFontSize clamps to.
	 */
	public boolean canChangeFontSize(boolean decrease)
	{
		boolean can = true;
		if (decrease)
		{
			if (fontSizeLevel <= 1)
			{
				can = false;
			}
		}
		else if (fontSizeLevel >= 7)
		{
			can = false;
		}
		return can;
	}

	/**
	 * The checks run in order: a dismissable overlay, text-to-speech, the menu, then the exit
	 * prompt. Overlay types not listed fall through to the later checks. With no prompt due,
	 * nothing happens here.
	 */
	@Override
	public void back(boolean animate)
	{
		if (isOverlayShown)
		{
			if (overlayType == 6 || overlayType == 2 || overlayType == 5)
			{
				attachOverlay(touchMask, false, (byte) 0);
				return;
			}
			if (overlayType == 1)
			{
				attachOverlay(tipView2, false, (byte) 0);
				return;
			}
			if (overlayType == 4)
			{
				attachOverlay(touchMask, false, (byte) 0);
				NovelContentActivity activity = ((NovelPageContainer2) getListener()).getActivity();
				if (activity != null)
				{
					activity.finishWithAnim(false);
				}
				return;
			}
		}

		if (ttsActive)
		{
			if (reader != null)
			{
				reader.doAction(33, null, null);
			}
		}
		else if (isMenuShown)
		{
			// In standalone mode closing the menu finishes the whole activity. Otherwise only the
			// bars are hidden.
			if (BrowserEngine.getInstance().isReaderStandalone())
			{
				NovelContentActivity activity = ((NovelPageContainer2) getListener()).getActivity();
				if (activity != null)
				{
					activity.finishWithAnim(false);
				}
			}
			else
			{
				setBarsVisible(false, true, 0, true);
			}
		}
		else if (needsNovelPrompt())
		{
			showExitConfirm();
		}
	}

	/**
	 * Dispatches bottom-bar and menu actions. Skin actions save the choice and mark the config as
	 * modified, font actions store the new level, and 103 either opens the book for purchase or
	 * shows the buy dialog.
	 */
	public void onMenuAction(int action)
	{
		SkinManager skinManager = BrowserEngine.getInstance().getLoader();
		AppSettings settings = BrowserEngine.getInstance().getPreferences();
		PublicSettings pubSettings = BrowserEngine.getInstance().getSettings();
		switch (action)
		{
			// Skins 1, 3, 4 and 5 leave night mode first. Colors are reapplied only when the skin
			// really changed.
			case 1:
			case 3:
			case 4:
			case 5:
				if (skinManager.isNightMode())
				{
					skinManager.switchSkin(pubSettings.getLastSkinKey(), 2);
				}
				StatManager3.getInstance().reportBehaviorOnce("H45");
				if (this.skinMode != action)
				{
					this.skinMode = action;
					applyColors(skinManager.isNightMode());
					settings.setNovelSkin(this.skinMode);
					settings.setNovelUserConfigModified(true);
				}
				break;
			// Toggles night mode and stores the day skin so that leaving night mode restores it.
			case 2:
				StatManager3.getInstance().reportBehaviorOnce("AKH1");
				if (!skinManager.isNightMode())
				{
					skinManager.switchSkin("night_mode", 2);
					settings.setNovelLastSkin(this.skinMode);
					this.skinMode = action;
				}
				else
				{
					skinManager.switchSkin(pubSettings.getLastSkinKey(), 2);
					this.skinMode = settings.getNovelLastSkin();
				}
				applyColors(true);
				settings.setNovelSkin(this.skinMode);
				settings.setNovelUserConfigModified(true);
				break;
			case 103:
				if (!Apn.isNetworkConnected())
				{
					ToastHelper.showBottomToast(com.android.browserirob.R.string.apy, 0);
					break;
				}
				if (bookInfo.copyrightCpId > 0)
				{
					SerialIdCodec record = NovelBookshelfEngine.getInstance().getPayRecord(bookInfo.bookId);
					int previewCount = (int) bookInfo.previewSerialNum;
					// A pay record counts every serial as bought. Without one, only the preview
					// count does.
					int curBought = record != null ? bookInfo.totalSerials : previewCount;
					bookInfo.boughtSerialNum = curBought;
					NovelBookshelfEngine.getInstance().openBook(bookInfo, getListener(), 302);
					break;
				}
				showBuyDialog();
				break;
			case 104:
				setBarsVisible(true, true, 3, true);
				break;
			case 105:
				setBarsVisible(true, true, 2, true);
				break;
			case 108:
				switchToPrevChapter();
				break;
			case 109:
				switchToNextChapter();
				break;
			case 110:
				StatCollector.getInstance().recordAction(819);
				StatManager3.getInstance().reportBehaviorOnce("H42");
				changeFontSize(true);
				settings.setNovelContentFontSize(fontSizeLevel);
				settings.setNovelUserConfigModified(true);
				break;
			case 111:
				StatCollector.getInstance().recordAction(820);
				StatManager3.getInstance().reportBehaviorOnce("H41");
				changeFontSize(false);
				settings.setNovelContentFontSize(fontSizeLevel);
				settings.setNovelUserConfigModified(true);
				break;
			case 114:
				scheduleHideLoading(false);
				postDelayedState(1, 500);
				break;
			case 115:
				exitReader();
				break;
			case 116:
			{
				StatManager3.getInstance().reportBehaviorOnce("H116");
				Bundle bundle = new Bundle();
				bundle.putString("book_title", bookInfo.name);
				bundle.putString("book_author_name", bookInfo.author);
				bundle.putString("book_serial_name", bookInfo.serialName);
				bundle.putString("book_id", bookInfo.bookId);
				((NovelPageContainer2) getListener()).sendPage(27, bundle, null);
				break;
			}
			// Opens page 26 with the book id, totals, current serial, cp id and payAuto.
			case 121:
			{
				Bundle bundle = new Bundle();
				bundle.putString("book_id", bookInfo.bookId);
				bundle.putInt("book_serial_num", bookInfo.totalSerials);
				bundle.putInt("book_serial_id", bookInfo.getCurSerialId());
				bundle.putInt("book_import_src_cp_id", bookInfo.srcCpId);
				bundle.putInt("book_pay_auto", bookInfo.payAuto);
				((NovelPageContainer2) getListener()).sendPage(26, bundle, bookInfo);
				break;
			}
			case 125:
				if (bookInfo.copyrightCpId == 0)
				{
					StatManager3.getInstance().reportBehaviorOnce("H113");
					showAddToShelfDialog();
				}
				break;
			case 126:
				NovelReaderManager.toggleOrientation(true);
				refreshLayout();
				break;
			case 127:
				setBarsVisible(false, true, 0, true);
				break;
			default:
				break;
		}
	}

	/**
	 * Handles events raised by the reader plugin. Several answer by writing "ret" or "gesture"
	 * into the bundle they were given, and the rest update bookInfo, show UI or defer work to the
	 * handler.
	 */
	@Override
	public void callbackAction(int actionId, Object arg, Object dst)
	{
		switch (actionId)
		{
			case 6:
				refreshCurrentChapter();
				break;
			// The serial id arrives as any object whose string form parses as an int. Values
			// outside 1..totalSerials are ignored.
			case 10:
			{
				actionCount++;
				int serialId = Integer.parseInt(String.valueOf(arg));
				if (serialId >= 1 && serialId <= bookInfo.totalSerials)
				{
					bookInfo.setCurSerialId(serialId);
					updateChapterInfo(serialId);
					NovelBookshelfEngine.getInstance().updateShelfItem(bookInfo);
					SerialProgress payState = NovelBookshelfEngine.getInstance().getBookPayState(bookInfo.bookId);
					if (payState != null && (payState.status == 1 || payState.status == 3))
					{
						NovelUrlUtils.reportPageView(channelSource, "content", "OFFLINEREAD", bookInfo.bookId);
						StatManager3.getInstance().reportPage("qb://ext/novel");
					}
					preloadChapter(bookInfo.bookId, bookInfo.getCurSerialId() + 1);
				}
				break;
			}
			// Page gestures are allowed only while the menu is hidden.
			case 11:
				((Bundle) dst).putBoolean("gesture", !isMenuShown);
				break;
			// At serial 1 the reader is told there is no previous chapter, and a toast is shown.
			case 12:
			{
				removeTip(secondPageView);
				scheduleHideLoading(lastAction == 1);
				hasActivated = false;
				handler.sendEmptyMessageDelayed(10, 500L);
				break;
			}
			case 13:
				if (arg != null)
				{
					Bundle data = (Bundle) arg;
					int serialId = data.getInt("ChapterId");
					if (bookInfo != null && serialId == 1)
					{
						data.putBoolean("ret", true);
						ToastHelper.showBottomToast(com.android.browserirob.R.string.aro, 0);
						break;
					}
					data.putBoolean("ret", false);
				}
				break;
			// At or past the last serial the reader is told to stop. Without post info a toast
			// follows, but only once 1000 ms have passed since openChapter. With post info the
			// gesture helper's idle check runs instead.
			case 14:
				if (arg != null)
				{
					Bundle data = (Bundle) arg;
					int serialId = data.getInt("ChapterId");
					if (serialId >= bookInfo.totalSerials)
					{
						data.putBoolean("ret", true);
						if (NovelBookshelfEngine.getInstance().getQuanPostInfo(serialId, bookInfo, false) == null)
						{
							if (lastCallbackTime > 0L && System.currentTimeMillis() - lastCallbackTime > 1000L)
							{
								ToastHelper.showBottomToast(com.android.browserirob.R.string.arp, 0);
							}
							break;
						}
						gestureHelper.onIdleCheck();
						break;
					}
					data.putBoolean("ret", false);
				}
				break;
			// Deferred through message 11 so that jumpToChapter runs on the main looper.
			case 15:
			{
				int serialId = ((Bundle) arg).getInt("ChapterId");
				Message msg = Message.obtain();
				msg.arg1 = serialId;
				msg.what = 11;
				handler.sendMessage(msg);
				break;
			}
			case 16:
				postDelayedState(1, 500);
				break;
			case 17:
				scheduleHideLoading(true);
				break;
			// Sends the selection back with action 32, then shows the popup at the reported
			// rectangle.
			case 20:
			{
				Bundle selection = (Bundle) arg;
				Rect rect = new Rect(selection.getInt("left"), selection.getInt("top"), selection.getInt("right"),
						selection.getInt("bottom"));
				if (reader != null)
				{
					reader.doAction(32, selection, null);
				}
				showSelectionPopup(rect, selection.getString("selectContent"));
				break;
			}
			case 21:
				hideSelectionPopup();
				break;
			// A short vibration marks the start of text-to-speech, and callback 23 clears the
			// flag.
			case 22:
				DeviceUtils2.vibrate(new long[]{10L, 20L}, true);
				StatManager3.getInstance().reportBehaviorOnce("H132");
				ttsActive = true;
				break;
			case 23:
				ttsActive = false;
				break;
			// A fresh panel is created each time and handed to the reader with action 35.
			// switchSkin keeps it themed.
			case 25:
				settingsPanel = new PurchaseView(getContext(), this);
				if (reader != null)
				{
					reader.doAction(35, settingsPanel, null);
				}
				break;
			// Opens page 30 with post and comment URLs, and schedules a post refresh for the next
			// activation.
			case 27:
			{
				Bundle bundle = new Bundle();
				QuanPostInfo quanPostInfo = NovelBookshelfEngine.getInstance().getQuanPostInfo(bookInfo.getSerialId(), bookInfo,
						false);
				if (quanPostInfo != null)
				{
					bundle.putString("book_quan_post_info_url", quanPostInfo.postUrl);
				}
				QuanInfo quanInfo = NovelBookshelfEngine.getInstance().getQuanInfo(bookInfo.bookId);
				if (quanInfo != null)
				{
					bundle.putString("book_quan_info_url", quanInfo.quanUrl);
				}
				needRefreshOnActive = true;
				((NovelPageContainer2) getListener()).sendPage(30, bundle, bookInfo);
				StatManager3.getInstance().reportBehaviorOnce("AKH3");
				break;
			}
			default:
				break;
		}
	}

	/**
	 * No operation is supported.
	 */
	@Override
	public boolean can(int op)
	{
		switch (op)
		{
			default:
				return false;
		}
	}

	/**
	 * True whenever back() has something to do. dispatchKeyEvent defers to the superclass in that
	 * case.
	 */
	@Override
	public boolean canGoBack()
	{
		return isMenuShown || isOverlayShown || needsNovelPrompt() || ttsActive;
	}

	/**
	 * Rewinds the current serial to the loaded one before saving progress. The bars are hidden 500
	 * ms later unless the page has been destroyed by then.
	 */
	@Override
	public void deactive()
	{
		isActive = false;
		isAnimating = false;
		((NovelPageContainer2) getListener()).setViewFlipperNeedGesture(true);
		bookInfo.setCurSerialId(bookInfo.getSerialId());
		refreshCurrentChapter();
		postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!destroyed)
				{
					setBarsVisible(false, false, 0, false);
				}
			}
		}, 500L);
		super.deactive();
	}

	/**
	 * Undoes the constructor's listener registrations and the login listener from handlePayAction.
	 * It finishes the reader and clears readerInited so that a new reader would be set up again.
	 */
	@Override
	public void destroy()
	{
		destroyed = true;
		NovelBookshelfEngine.getInstance().removeListener((NovelEngineListener) this);
		BrowserEngine.getInstance().getBrowserLoader().removeListener(this);
		BrowserEngine.getInstance().getAccountManager().removeLoginListener(this);
		if (bottomBar != null)
		{
			bottomBar.removeListeners();
			bottomBar = null;
		}
		if (reader != null)
		{
			reader.toFinish();
			reader.setListener(null);
			reader = null;
			readerInited = false;
		}
		StatCollector.getInstance().reset();
		NovelEngine.getInstance().removeListener(this);
	}

	/**
	 * Non-volume key-downs defer to the superclass while back has work. Otherwise the D-pad turns
	 * pages and Center or Enter toggles the menu. Volume keys are handled here only in fast-page
	 * mode 2; the security manager sees them otherwise.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = true;
		int code = event.getKeyCode();
		AppSettings settings = BrowserEngine.getInstance().getPreferences();
		if (code != KeyEvent.KEYCODE_VOLUME_DOWN && code != KeyEvent.KEYCODE_VOLUME_UP)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (canGoBack())
				{
					return super.dispatchKeyEvent(event);
				}
				switch (code)
				{
					case KeyEvent.KEYCODE_DPAD_UP:
					case KeyEvent.KEYCODE_DPAD_LEFT:
						gestureHelper.setScrolling(false);
						if (reader != null)
						{
							reader.doAction(18, null, null);
						}
						return handled;
					case KeyEvent.KEYCODE_DPAD_DOWN:
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						gestureHelper.setScrolling(true);
						if (reader != null)
						{
							reader.doAction(17, null, null);
						}
						return handled;
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						setBarsVisible(!isMenuShown, true, 0, true);
						return handled;
					default:
						break;
				}
			}
		}
		else
		{
			if (settings.getFastPageMode() == 2)
			{
				// Key-up events of the volume keys are consumed so they do not reach the
				// superclass. ACTION_MULTIPLE is treated like a press.
				if (event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_MULTIPLE)
				{
					return handled;
				}
				if (code == KeyEvent.KEYCODE_VOLUME_UP)
				{
					return onVolumeUpKey();
				}
				if (code == KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					handled = onVolumeDownKey();
				}
				return handled;
			}
			if (BrowserEngine.getInstance().getSecurityManager().handleKeyEvent(event))
			{
				return handled;
			}
		}
		handled = super.dispatchKeyEvent(event);
		return handled;
	}

	/**
	 * With an overlay attached, touches go straight to the children. Otherwise the gesture helper
	 * sees every event, and the tracking below may consume it. A downward swipe returns false
	 * without dispatching.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean ret;
		if (isOverlayShown)
		{
			ret = super.dispatchTouchEvent(event);
		}
		else
		{
			gestureHelper.onTouchEvent(event);
			int pointerCount = event.getPointerCount();
			switch (useMaskedActions ? event.getActionMasked() : event.getAction() & 0xFF)
			{
				case MotionEvent.ACTION_DOWN:
					// Tracking starts only with exactly one finger down.
					if (pointerCount == 1)
					{
						isTracking = true;
						primaryPointerId = event.getPointerId(getActionIndexCompat(event));
						int pointerX = (int) event.getX();
						int pointerY = (int) event.getY();
						downPoint.set(pointerX, pointerY);
						startPoint1.set(pointerX, pointerY);
						prevPoint1.set(pointerX, pointerY);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (pointerCount == 2)
					{
						return true;
					}
					if (isTracking)
					{
						updatePointers(event, curPoint1, curPoint2);
						// A qualifying swipe ends the gesture here, and the event is not
						// dispatched to the reader.
						if (isSwipeGesture())
						{
							resetTouchPoints();
							return false;
						}
					}
					resetTouchPoints();
					isTracking = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// two-finger vertical drag adjusts the screen brightness
					if (pointerCount == 2 && isTracking)
					{
						// A pinch or sideways move ends tracking for the rest of the gesture.
						if (!isTwoFingerSwipe(event))
						{
							isTracking = false;
							break;
						}
						if (isMenuShown)
						{
							setBarsVisible(false, true, 0, true);
						}
						if (isOverlayShown)
						{
							return true;
						}
						// d is the lower finger's downward travel in 10 mm units. Nothing changes
						// until it reaches 1 unit. The base brightness is the saved value, or 123
						// when none is saved or light following is off.
						float d = ((event.getY(0) > event.getY(1) ? event.getY(0) : event.getY(1))
								- Math.max(startPoint1.y, startPoint2.y)) / densityPx;
						float absd = Math.abs(d);
						if (savedBrightness < 0)
						{
							if (absd < 1.0F)
							{
								return true;
							}
							savedBrightness = BrowserEngine.getInstance().getPreferences().getNovelLightValue();
							if (savedBrightness < 0 || !BrowserEngine.getInstance().getPreferences().isNovelContentLightEnabled())
							{
								savedBrightness = 123;
							}
						}
						if (absd < 8.0F)
						{
							int bgNow = ChannelInfo.getWindowBrightness(FunctionWindowManager.getInstance().getCurrentActivity());
							// Brightness drops by 256 per 8 units of downward drag. From 123, a 20
							// mm drag (d = 2) gives 123 - 64 = 59, and an upward drag brightens.
							// It is applied only when it differs from the window by more than 10
							// and lies within 1..254.
							int lightValue = savedBrightness - (int) (d / 8.0F * 256.0F);
							if (Math.abs(lightValue - bgNow) > 10 && lightValue > 0 && lightValue < 255)
							{
								if (!BrowserEngine.getInstance().getPreferences().isNovelContentLightEnabled())
								{
									BrowserEngine.getInstance().getPreferences().setContentLightEnabled(true);
								}
								Activity novelActivity = FunctionWindowManager.getInstance().getActivityById(125);
								if (novelActivity != null)
								{
									ChannelInfo.setWindowBrightness(novelActivity.getWindow(), lightValue);
								}
								BrowserEngine.getInstance().getPreferences().setNovelLightValue(lightValue);
								if (BrowserEngine.getInstance().getSettings().shouldShowBrightnessTip())
								{
									BrowserEngine.getInstance().getSettings().setShowBrightnessTip(false);
									Runnable showTask = new Runnable()
									{
										@Override
										public void run()
										{
											Activity activity = FunctionWindowManager.getInstance().getActivityById(125);
											if (activity != null)
											{
												if (fullscreenWindow == null)
												{
													fullscreenWindow = new NovelNavTip(activity);
												}
												if (!fullscreenWindow.isShowing)
												{
													fullscreenWindow.show();
												}
											}
										}
									};
									new Handler().postDelayed(showTask, 300L);
								}
							}
						}
						return true;
					}
					break;
				// Records the second finger and the starting gap, and resets the brightness base
				// for a new drag.
				case MotionEvent.ACTION_POINTER_DOWN:
					if (pointerCount == 2)
					{
						int pointerIndex = getActionIndexCompat(event);
						int pointerX = (int) event.getX(pointerIndex);
						int pointerY = (int) event.getY(pointerIndex);
						secondaryPointerId = event.getPointerId(pointerIndex);
						startPoint2.set(pointerX, pointerY);
						prevPoint2.set(pointerX, pointerY);
						savedBrightness = -1;
						startDistance = distanceBetween(startPoint1, startPoint2);
					}
					break;
				// pointerDown makes onInterceptTouchEvent take the remaining moves and the final
				// lift away from the children.
				case MotionEvent.ACTION_POINTER_UP:
					if (pointerCount == 2)
					{
						updatePointers(event, curPoint1, curPoint2);
						savedBrightness = -1;
						pointerDown = true;
					}
					break;
				default:
					break;
			}
			ret = super.dispatchTouchEvent(event);
		}
		return ret;
	}

	/**
	 * Always reports fixed mode.
	 */
	@Override
	public boolean isFixedMode()
	{
		return true;
	}

	/**
	 * Stops text-to-speech. An attached overlay is removed instead of toggling the menu.
	 */
	@Override
	public void toggleMenu()
	{
		if (ttsActive && reader != null)
		{
			reader.doAction(33, null, null);
		}
		if (isOverlayShown)
		{
			attachOverlay(touchMask, false, (byte) 0);
		}
		else
		{
			if (!isMenuShown)
			{
				StatManager3.getInstance().reportBehaviorOnce("H23");
			}
			setBarsVisible(!isMenuShown, true, 0, true);
		}
	}

	/**
	 * Also drops pending message 6, so a delayed loading state cannot reappear after content has
	 * shown.
	 */
	void hideLoading()
	{
		if (contentLayout != null && loadingView != null)
		{
			contentLayout.removeView(loadingView);
			contentLayout.requestLayout();
			contentLayout.invalidate();
		}
		handler.removeMessages(6);
	}

	/**
	 * With needReload set the serial list is shown; otherwise one of two toasts appears, depending
	 * on connectivity. Loading is hidden at once either way.
	 */
	void handleOpenFailure()
	{
		if (needReload)
		{
			showSerialList();
		}
		else if (!Apn.isNetworkConnected())
		{
			ToastHelper.showBottomToast(com.android.browserirob.R.string.apy, 0);
		}
		else
		{
			ToastHelper.showBottomToast(com.android.browserirob.R.string.e0, 0);
		}
		scheduleHideLoading(false);
	}

	void hideSelectionPopup()
	{
		if (actionPopup != null)
		{
			actionPopup.removeFrom((FrameLayout) this);
		}
	}

	@Override
	public void notifyScrollThumbRatio(float ratio)
	{
	}

	/**
	 * Skins 4 and 5 use named textured backgrounds, and every other skin clears the image.
	 */
	public void applySkinBackground()
	{
		if (skinMode == 4)
		{
			setBackground("novel_nav_conent_skin_bg_parchment");
		}
		else if (skinMode == 5)
		{
			setBackground("novel_nav_conent_skin_bg_eyeshield");
		}
		else
		{
			setBackground("");
		}
	}

	/**
	 * The help button of a custom dialog adds the book to the shelf, and the id switch still runs
	 * afterwards. The ids 100 and 302 mean back, 101 opens book details, 117 loads sources and 301
	 * retries. 998 opens the popup's URL and 999 removes its download task.
	 */
	@Override
	public void onClick(View view)
	{
		if (view instanceof CustomDialog
				&& ((Integer) ((CustomDialog) view).tag).intValue() == CustomDialog.BUTTON_HELP.intValue())
		{
			new BookShelfClickListener().onClick(null);
		}
		switch (view.getId())
		{
			// Inside a novel container the exit prompt may appear first. Other containers just go
			// back.
			case 100:
			case 302:
			{
				StatCollector.getInstance().recordAction(808);
				PageContainer page = getListener();
				if (page instanceof NovelPageContainer2)
				{
					if (needsNovelPrompt())
					{
						setBarsVisible(false, true, 0, true);
						showExitConfirm();
					}
					else
					{
						NovelContentActivity activity = ((NovelPageContainer2) page).getActivity();
						if (activity != null)
						{
							activity.finishWithAnim(false);
						}
					}
				}
				else
				{
					page.back(false);
				}
				StatManager3.getInstance().reportBehaviorOnce("H24");
				break;
			}
			case 101:
			{
				StatCollector.getInstance().recordAction(807);
				Bundle bundle = new Bundle();
				bundle.putLong("book_last_update_time", bookInfo.updateTimeMillis);
				bundle.putString("book_last_serial_name", bookInfo.lastSerialName);
				bundle.putInt("book_bg_color", NovelThemeColors.getBgColor(skinMode));
				bundle.putInt("book_cur_skin", getSkinMode());
				bundle.putString("book_thumbnail_url", thumbnailUrl);
				((NovelPageContainer2) getListener()).sendPage(25, bundle, bookInfo);
				StatManager3.getInstance().reportBehaviorOnce("H25");
				if (bottomBar != null)
				{
					bottomBar.createSourceButton(1, false);
				}
				break;
			}
			case 115:
				exitReader();
				break;
			case 117:
				if (bottomBar != null)
				{
					bottomBar.loadSourceList(bookInfo.bookId, bookInfo.getCurSerialId());
				}
				StatManager3.getInstance().reportBehaviorOnce("H27");
				StatManager3.getInstance().reportBehaviorOnce("H113");
				break;
			// Retry runs only with a network connection: it clears the tip, shows mode 0 and
			// reloads.
			case 301:
				if (Apn.isNetworkConnected())
				{
					removeTip(secondPageView);
					applyMode(0);
					loadContent();
				}
				break;
			case 998:
			{
				if (reader != null)
				{
					reader.doAction(33, null, null);
				}
				String url = (String) actionPopup.getTag();
				if (!TextUtils.isEmpty(url))
				{
					Activity activity = FunctionWindowManager.getInstance().getActivityById(125);
					if (activity != null)
					{
						// With a current tab the reader closes and the URL opens with option 1.
						// Without one, the finish flag is true and the option is 2.
						if ((BrowserEngine.getInstance().getTabManager().getCurrentTab() != null))
						{
							((NovelContentActivity) activity).finishWithAnim(false);
							BrowserEngine.getInstance().openUrlWithOptions(url, (byte) 26, 1);
						}
						else
						{
							((NovelContentActivity) activity).finishWithAnim(true);
							BrowserEngine.getInstance().openUrlWithOptions(url, (byte) 26, 2);
						}
						StatManager3.getInstance().reportBehaviorOnce("H134");
					}
				}
				break;
			}
			case 999:
			{
				if (reader != null)
				{
					reader.doAction(33, null, null);
				}
				String url = (String) actionPopup.getTag();
				BrowserEngine.getInstance().getDownloadManager().removeDownloadTask(url);
				ToastHelper.showBottomToast(ResourceHelper.getStringById(com.android.browserirob.R.string.az), 0);
				StatManager3.getInstance().reportBehaviorOnce("H133");
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onGetHeadImage(String userName, byte[] imageBuffer)
	{
	}

	/**
	 * After a second finger lifts, the final UP and MOVE events are intercepted. A touch that
	 * starts within the status-bar height of the top, or within the a6x dimen of the visible
	 * bottom, is intercepted once it moves more than 10 px vertically.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		switch (useMaskedActions ? event.getActionMasked() : event.getAction() & 0xFF)
		{
			case MotionEvent.ACTION_DOWN:
				pointerDown = false;
				break;
			case MotionEvent.ACTION_UP:
				if (pointerDown)
				{
					return ret;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (pointerDown)
				{
					return ret;
				}
				break;
			default:
				break;
		}

		// touches starting near the top or bottom edge are tracked for vertical drags
		if (event.getAction() == 0)
		{
			Rect rcApp = new Rect();
			getWindowVisibleDisplayFrame(rcApp);
			// Touches away from both edges reset the tracking state.
			if (!(event.getY() < BrowserEngine.getInstance().getStatusBarHeightInternal())
					&& !(event.getY() > rcApp.bottom - ResourceHelper.getDimensionPixelSize(com.android.browserirob.R.dimen.a6x)))
			{
				touchStartY = 2.1474836E09F;
				touchActive = false;
			}
			else
			{
				touchStartY = event.getY();
				touchActive = true;
			}
		}
		// UP (1) and CANCEL (3) end edge tracking.
		if (event.getAction() == 1 || event.getAction() == 3)
		{
			touchStartY = 2.1474836E09F;
			touchActive = false;
		}
		if (!touchActive || event.getAction() != 2 || !(Math.abs(event.getY() - touchStartY) > 10.0F))
		{
			ret = super.onInterceptTouchEvent(event);
		}
		return ret;
	}

	/**
	 * Both login outcomes remove the listener added by handlePayAction. Success also reloads the
	 * current chapter so that paid content can appear.
	 */
	@Override
	public void onLoginFailed(int status, String message)
	{
		BrowserEngine.getInstance().getAccountManager().removeLoginListener(this);
	}

	@Override
	public void onLoginSuccess()
	{
		loadChapterAndShow(true, false, true, false, false);
		BrowserEngine.getInstance().getAccountManager().removeLoginListener(this);
	}

	@Override
	public void onScaleBegin(float baseSpan)
	{
	}

	@Override
	public void onScaleEnd(float scaleFactor)
	{
	}

	@Override
	public void onScroll(float dx)
	{
	}

	/**
	 * Starting a scroll hides an open menu.
	 */
	@Override
	public void onScrollBegin(float beginY)
	{
		if (isMenuShown)
		{
			setBarsVisible(false, true, 0, true);
		}
	}

	@Override
	public void onScrollEnd(float finalY)
	{
	}

	/**
	 * Taps are ignored while the container animates. With the menu open, any tap closes it;
	 * otherwise the tap zone decides.
	 */
	@Override
	public void onSingleTap(int x, int y)
	{
		PageContainer pContainer = getListener();
		if (pContainer == null || !pContainer.isInAnimation())
		{
			if (isMenuShown)
			{
				setBarsVisible(false, true, 0, true);
			}
			else
			{
				switch (calcTouchZone(x, y))
				{
					case 1:
						gestureHelper.setScrolling(false);
						if (reader != null)
						{
							reader.doAction(18, null, null);
						}
						break;
					case 2:
						setBarsVisible(!isMenuShown, true, 0, true);
						break;
					case 3:
						gestureHelper.setScrolling(true);
						if (reader != null)
						{
							reader.doAction(17, null, null);
						}
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The reader's height excludes the content top margin.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (reader != null)
		{
			updateLayoutSize(h - SystemBarHelper.getContentTopMargin());
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void openBookFailed()
	{
		handleOpenFailure();
	}

	/**
	 * Stores a bundle under the current tab id so the page can be rebuilt later. It starts from
	 * the loaded chapter's cached bundle, so the content keys travel along.
	 * book_content_from_multi = true makes loadBookArguments restore the word position. A snapshot
	 * of the page is captured after saving.
	 */
	public void saveReaderState()
	{
		int preTabID = BrowserEngine.getInstance().getTabManager().getCurrentTabId();
		Bundle preserved = chapterBundles.get(bookInfo.getSerialId());
		if (preserved == null)
		{
			preserved = new Bundle();
		}
		preserved.putString("book_id", bookInfo.bookId);
		preserved.putString("book_title", bookInfo.name);
		preserved.putInt("book_serial_id", bookInfo.getCurSerialId());
		preserved.putInt("book_serial_num", bookInfo.totalSerials);
		preserved.putString("book_author_name", bookInfo.author);
		preserved.putInt("book_is_finish", bookInfo.isFinish);
		preserved.putString("book_last_serial_name", bookInfo.lastSerialName);
		preserved.putLong("book_last_update_time", bookInfo.updateTimeMillis);
		preserved.putInt("book_serial_words_num", getReaderPosition());
		preserved.putString("book_from_where", fromWhere);
		preserved.putString("book_content_from_channel", channelSource);
		preserved.putBoolean("book_content_from_multi", true);
		preserved.putInt("book_import_src_cp_id", bookInfo.srcCpId);
		preserved.putInt("book_copyright_cp_id", bookInfo.copyrightCpId);
		preserved.putInt("book_user_cp_id", bookInfo.userCpId);
		preserved.putInt("book_pay_type", bookInfo.payType);
		NovelReaderManager.getInstance().bundles.put(preTabID, preserved);
		captureBitmap();
	}

	@Override
	public boolean pageDown(boolean pushPage)
	{
		return false;
	}

	@Override
	public boolean pageUp(boolean popPage)
	{
		return false;
	}

	public RelativeLayout getContentLayout()
	{
		return contentLayout;
	}

	public int getSkinMode()
	{
		return skinMode;
	}

	/**
	 * Runs on loadContent's worker thread. It loads the reader class from the plugin directory and
	 * shows a toast if loading fails. Then it sizes the reader, sends action 2, sets the library
	 * paths and sets the clock.
	 */
	void startReaderPlugin()
	{
		String libDir;
		IReader newReader;
		try
		{
			ReaderPluginManager manager = ReaderPluginManager.getInstance();
			manager.init();
			libDir = manager.getPluginDir();
			Object instance = DexPluginLoader.newInstance(libDir, "mttreader.jar", "com.tencent.mttreader.MTTReader", true);
			if (instance == null)
			{
				ToastHelper.showBottomToast(com.android.browserirob.R.string.apo, 0);
				return;
			}
			newReader = (IReader) instance;
			if (newReader == null)
			{
				ToastHelper.showBottomToast(com.android.browserirob.R.string.apo, 0);
				return;
			}
		}
		catch (Exception e)
		{
			ToastHelper.showBottomToast(com.android.browserirob.R.string.apo, 0);
			return;
		}

		boolean isRotated = BrowserEngine.getInstance().getSettings().getNovelRotateMode();
		readerHeight = NovelReaderManager.setupReaderViewSize(newReader, 0, isRotated);
		screenWidth = BrowserEngine.getInstance().getScreenWidth() / 3;
		screenHeight = readerHeight / 4;
		newReader.doAction(2, true, null);
		newReader.setLibsPath(libDir + "/", BrowserFileHelper.getReaderTempPathSafe());
		// The reader shows the clock as HH:mm; onBroadcast sends later updates.
		String currentTime = new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis()));
		newReader.doAction(29, currentTime, null);
		// Published only after configuration, so code that checks reader for null never sees a
		// half-configured instance.
		reader = newReader;
	}

	/**
	 * Passes the skin change to each child that exists.
	 */
	@Override
	public void switchSkin()
	{
		super.switchSkin();
		if (bottomBar != null)
		{
			bottomBar.switchSkin();
		}
		if (topBar != null)
		{
			topBar.switchSkin();
		}
		if (loadingView != null)
		{
			loadingView.switchSkin();
		}
		if (settingsPanel != null)
		{
			settingsPanel.switchSkin();
		}
	}

	/**
	 * Only portrait pages are captured. The cached bitmap is reused when it has the right size,
	 * else a new one is made, ARGB_8888 in card mode and RGB_565 otherwise. Landscape caches null.
	 * Any throwable, such as having no current tab, returns null.
	 */
	public Bitmap captureBitmap()
	{
		Bitmap result;
		try
		{
			boolean isPortraitDevice = true;
			if (getContext().getResources().getConfiguration().orientation != 1)
			{
				isPortraitDevice = false;
			}
			int pageId = BrowserEngine.getInstance().getTabManager().getCurrentTab().getTabId();
			if (isPortraitDevice)
			{
				int w = BrowserEngine.getInstance().getScreenWidth();
				int h = readerHeight - SystemBarHelper.getTopBarMargin();
				result = NovelReaderManager.getInstance().getPageBitmap(pageId, isPortraitDevice, false);
				if (result == null || result.isRecycled() || result.getWidth() != w || result.getHeight() != h)
				{
					MultiWindowManager.getInstance();
					result = Bitmap.createBitmap(w, h,
							MultiWindowManager.isCardModeEnabled ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
				}
				Canvas canvas = new Canvas(result);
				// Shifting the canvas up by the top margin leaves the bar area out of the
				// snapshot.
				canvas.translate(0.0F, -SystemBarHelper.getTopBarMargin());
				contentLayout.draw(canvas);
				NovelReaderManager.getInstance().cacheBitmap(pageId, result, bookInfo.bookId, bookInfo.name, true);
			}
			else
			{
				NovelReaderManager.getInstance().cacheBitmap(pageId, null, bookInfo.bookId, bookInfo.name, false);
				result = null;
			}
		}
		catch (Throwable e)
		{
			result = null;
		}
		return result;
	}

	/**
	 * Queues the shelf item for sync only when its sync state is 0, and only with a reader
	 * present.
	 */
	public void saveChapterIfNeeded()
	{
		if (reader != null)
		{
			NovelBook shelfItem = NovelBookshelfEngine.getInstance().findShelfItem(bookInfo, 0,
					NovelBookshelfEngine.MODE_AUTO);
			if (shelfItem != null && shelfItem.syncState == 0)
			{
				NovelBookshelfEngine.getInstance().queueShelfItem(shelfItem);
			}
		}
	}

	/**
	 * Also needs an image quality option above 0. With 10 actions on mobile data nothing is saved,
	 * whereas 5 actions on Wi-Fi are enough.
	 */
	public void autoSaveChapter()
	{
		if (reader != null && BrowserEngine.getInstance().getPreferences().getImageQualityOption() > 0
				&& (Apn.isWifiMode() && actionCount >= 5 || actionCount >= 30))
		{
			saveChapterIfNeeded();
		}
	}

	/**
	 * Action 8 fills the bundle. Without a reader the bundle stays empty and Bundle.getInt returns
	 * 0.
	 */
	public int getReaderPosition()
	{
		Bundle state = new Bundle();
		if (reader != null)
		{
			reader.doAction(8, null, state);
		}
		return state.getInt("Position");
	}

	/**
	 * Shared by onPaySuccess for add-to-shelf requests and by the dialog help button. It ignores
	 * the view argument, so passing null works.
	 */
	class BookShelfClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (NovelBookshelfEngine.getInstance().findShelfItem(bookInfo, 0, NovelBookshelfEngine.MODE_AUTO) == null)
			{
				NovelBook book = new NovelBook();
				book.bookId = bookInfo.bookId;
				book.name = bookInfo.name;
				book.author = bookInfo.author;
				book.isFinish = bookInfo.isFinish;
				book.serialId = bookInfo.getSerialId();
				book.chapterId = bookInfo.chapterId;
				book.serialName = bookInfo.serialName;
				book.coverUrl = originPicUrl;
				book.totalSerials = bookInfo.totalSerials;
				book.position = getReaderPosition();
				book.srcCpId = bookInfo.srcCpId;
				book.copyrightCpId = bookInfo.copyrightCpId;
				NovelBookshelfEngine.getInstance().addShelfItem(book, 311);
			}

			SerialNavigator navigator = new SerialNavigator();
			navigator.bookId = bookInfo.bookId;
			navigator.totalSerials = bookInfo.totalSerials;
			navigator.name = bookInfo.name;
			navigator.copyrightCpId = bookInfo.copyrightCpId;
			navigator.srcCpId = bookInfo.srcCpId;
			NovelBookshelfEngine.getInstance().addToShelf(navigator);

			if (bottomBar != null)
			{
				bottomBar.setReadingEnabled(true);
			}
			attachOverlay(touchMask, false, (byte) 0);
			StatManager3.getInstance().reportBehaviorOnce("H37");
		}
	}
}
