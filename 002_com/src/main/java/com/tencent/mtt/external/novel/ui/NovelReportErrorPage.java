/*
 * Builds a form for reporting a problem with a novel chapter: a title bar, the book's title,
 * author and serial name from the page bundle, a six-row reason list, a one-line text box and a
 * submit button, all inside a scroll view. Submitting adds the chosen report type and the typed
 * text to that same bundle and hands it to the shared NovelBookshelfEngine. The page registers
 * with the engine as a listener when built and unregisters in destroy. The engine's answer comes
 * back through onNovelEvent and goes on as a message to messageHandler. The handler shows a
 * success or failure toast and, on success, closes the page a second later if it is still active.
 */
package com.tencent.mtt.external.novel.ui;

import MTT.UserChapterReportRsp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.base.SearchInputView;
import com.tencent.mtt.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.novel.engine.NovelBookshelfEngine;
import com.tencent.mtt.external.novel.engine.NovelEngineEvent;
import com.tencent.mtt.external.novel.engine.NovelEngineListener;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NovelReportErrorPage extends NovelBasePage implements
		View.OnFocusChangeListener, EditTextViewBaseNew.EditorActionListener, NovelEngineListener {
	public static String PAGE_NAME = "NovelReportErroPage";

	NovelTitleBar titleBar;
	OrientedScrollView contentLayout;
	SkinLinearLayout mainLayout;
	SkinLinearLayout rootLayout;

	// book info lines
	ThemeTextView bookTitleView;
	ThemeTextView bookAuthorView;
	ThemeTextView bookSerialView;

	// message ids
	final byte msgReportResult = 1;
	final byte msgReportFailed = 2;
	final byte msgClosePage = 3;

	// reason indexes
	final byte firstReasonIndex = 0;
	final byte secondReasonIndex = 1;
	final byte thirdReasonIndex = 2;

	final int defaultSelection = 1;
	/**
	 * Sent as report_type on submit. createReasonList replaces this starting value of 4 with
	 * reportTypeForFirstReason before the user can pick.
	 */
	int reportType = 4;

	// report types, in the order of the reason list
	final byte reportTypeForFirstReason = 0;
	/**
	 * The codes do not follow the row order: rows 0 to 5 send 0, 2, 1, 3, 5 and 4.
	 */
	final byte reportTypeForSecondReason = 2;
	final byte reportTypeForThirdReason = 1;
	final byte reportTypeForFourthReason = 3;
	final byte reportTypeForFifthReason = 5;
	final byte reportTypeForSixthReason = 4;

	// input box
	SearchInputView inputBox;

	// view ids
	final byte SUBMIT_BUTTON_ID = 70;

	// positions
	final byte itemPositionTop = 1;
	final byte itemPositionMiddle = 2;
	final byte itemPositionBottom = 3;

	int rowHeight = ResourceHelper.getDimensionPixelSize(R.dimen.my);
	int rowPadding = ResourceHelper.getDimensionPixelSize(R.dimen.mz);
	/**
	 * Both side margins read the same nc dimension, so each section has equal gaps on the left and
	 * right.
	 */
	int sideMarginLeft = ResourceHelper.getDimensionPixelOffset(R.dimen.nc);
	int sideMarginRight = ResourceHelper.getDimensionPixelOffset(R.dimen.nc);
	final int reasonCount = 5;

	/**
	 * May be null, in which case the info lines show only their labels. It is also the bundle that
	 * submitReport writes into and sends.
	 */
	Bundle pageArgs;
	Context hostContext;

	public NovelReportErrorPage(Context context, FrameLayout.LayoutParams param,
			PageContainer baseNativeGroup, Bundle args) {
		// The three-argument base constructor passes a null bundle up. args is kept here instead
		// and read by initViews.
		super(context, param, baseNativeGroup);
		hostContext = context;
		pageArgs = args;
		// The views are built before the engine listener is added, so they exist by the time
		// engine events can reach this page.
		initViews();
		// Paired with removeListener in destroy. A page that is never destroyed stays registered
		// with the shared engine.
		NovelBookshelfEngine.getInstance().addListener(this);
	}

	private void setSubmitting(boolean flag) {
	}

	/**
	 * Adds the reasons header and a six-row single-choice list to mainLayout. It must therefore
	 * run after createBookInfoSection has created mainLayout.
	 */
	private void createReasonList() {
		OptionListView reasonList = new OptionListView(hostContext,
				new OptionListView.OnSelectListener() {
					@Override
					public void onSelect(int position) {
						// Maps the row to its report code. For example, tapping the third row
						// (position 2) sets reportType to 1. Any other position leaves it
						// unchanged.
						switch (position) {
						case 0:
							reportType = reportTypeForFirstReason;
							break;
						case 1:
							reportType = reportTypeForSecondReason;
							break;
						case 2:
							reportType = reportTypeForThirdReason;
							break;
						case 3:
							reportType = reportTypeForFourthReason;
							break;
						case 4:
							reportType = reportTypeForFifthReason;
							break;
						case 5:
							reportType = reportTypeForSixthReason;
							break;
						}
					}
				});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The nc dimension insets the list on top and, through the side margins, on both sides.
		lp.topMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.nc);
		lp.rightMargin = sideMarginRight;
		lp.leftMargin = sideMarginLeft;

		// Night mode is checked once while building, so the background chosen here stays until the
		// views are rebuilt.
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			reasonList.setNormalImages("novel_report_item_bg_normal",
					ViewBackgroundHelper.NONE);
		} else {
			reasonList.setNormalImages("theme_item_bg_normal",
					ViewBackgroundHelper.NONE);
		}
		reasonList.setCheckedIconName("novel_radiobutton_on_fg");

		reasonList.setPadding(0, 0, 0, 0);
		// The header is added before the list, so it sits above the list in mainLayout.
		mainLayout.addView(createSectionTitle(
				ResourceHelper.getStringById(R.string.aqj), ResourceHelper
						.getDimensionPixelOffset(R.dimen.nb)));

		reasonList.setLayoutParams(lp);
		reasonList.addTextItem(ResourceHelper
				.getStringById(R.string.aqc));
		reasonList.addTextItem(ResourceHelper
				.getStringById(R.string.aqd));
		reasonList.addTextItem(ResourceHelper
				.getStringById(R.string.aqe));
		reasonList.addTextItem(ResourceHelper
				.getStringById(R.string.aqf));
		reasonList.addTextItem(ResourceHelper
				.getStringById(R.string.aqg));
		reasonList.addTextItem(ResourceHelper
				.getStringById(R.string.aqh));

		reasonList.setItemTextSize(0, ResourceHelper
				.getDimensionPixelSize(R.dimen.ae0));
		reasonList.setItemTextSize(1, ResourceHelper
				.getDimensionPixelSize(R.dimen.ae0));
		reasonList.setItemTextSize(2, ResourceHelper
				.getDimensionPixelSize(R.dimen.ae0));
		reasonList.setItemTextSize(3, ResourceHelper
				.getDimensionPixelSize(R.dimen.ae0));
		reasonList.setItemTextSize(4, ResourceHelper
				.getDimensionPixelSize(R.dimen.ae0));
		reasonList.setItemTextSize(5, ResourceHelper
				.getDimensionPixelSize(R.dimen.ae0));

		reasonList.getItem(0).titleView.setTextColorKeys(
				"novel_nav_personcenter_maintext", "novel_nav_personcenter_maintext");

		reasonList.getItem(1).titleView.setTextColorKeys(
				"novel_nav_personcenter_maintext", "novel_nav_personcenter_maintext");

		reasonList.getItem(2).titleView.setTextColorKeys(
				"novel_nav_personcenter_maintext", "novel_nav_personcenter_maintext");

		reasonList.getItem(3).titleView.setTextColorKeys(
				"novel_nav_personcenter_maintext", "novel_nav_personcenter_maintext");

		reasonList.getItem(4).titleView.setTextColorKeys(
				"novel_nav_personcenter_maintext", "novel_nav_personcenter_maintext");

		reasonList.getItem(5).titleView.setTextColorKeys(
				"novel_nav_personcenter_maintext", "novel_nav_personcenter_maintext");

		// Only rows 0 to 3 get a pressed background: a top style for row 0, a plain one for rows 1
		// and 2, and a bottom style for row 3.
		reasonList.getItem(0).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_top_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

		reasonList.getItem(1).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

		reasonList.getItem(2).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);

		reasonList.getItem(3).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, "theme_setting_item_bottom_bkg_pressed", ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, 255);
		// Rows 0 to 4 get a one-pixel line at their bottom edge. Row 5, the last, gets no line;
		// only its padding is cleared.
		addBottomDivider(reasonList.getItem(0));
		addBottomDivider(reasonList.getItem(1));
		addBottomDivider(reasonList.getItem(2));
		addBottomDivider(reasonList.getItem(3));
		addBottomDivider(reasonList.getItem(4));
		reasonList.getItem(5).setPadding(0, 0, 0, 0);
		// The first row shows as picked, so its type is sent until onSelect gives another.
		reasonList.setSelectedIndex(0);
		reportType = reportTypeForFirstReason;
		mainLayout.addView(reasonList);
	}

	/**
	 * Moves focus from the text box to mainLayout, then asks the current activity's input method
	 * service to hide the soft keyboard for this page's window.
	 */
	private void hideKeyboard() {
		mainLayout.requestFocus();
		InputMethodManager imm = (InputMethodManager) FunctionWindowManager
				.getInstance().getCurrentActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(NovelReportErrorPage.this.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean pageDown(boolean flag) {
		return false;
	}

	@Override
	public void destroy() {
		// Unregisters so the shared engine stops calling onNovelEvent on this page.
		NovelBookshelfEngine.getInstance().removeListener(this);
	}

	@Override
	public boolean pageUp(boolean flag) {
		return false;
	}

	/**
	 * The header's height is the line height of text size adz plus the ahq dimension. Its left
	 * margin is sideMarginLeft plus n6. That lines it up with the info lines, which sit n6 inside
	 * a card placed at sideMarginLeft.
	 */
	ThemeTextView createSectionTitle(String title, int topMargin) {
		ThemeTextView sectionTitle = new ThemeTextView(hostContext);
		sectionTitle.setText(title);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, StringUtils
						.getStringHeight(ResourceHelper
								.getDimensionPixelOffset(R.dimen.adz))
						+ ResourceHelper
								.getDimensionPixelOffset(R.dimen.ahq));
		layoutParams.topMargin = topMargin;
		layoutParams.leftMargin = sideMarginLeft
				+ ResourceHelper.getDimensionPixelOffset(R.dimen.n6);
		layoutParams.gravity = Gravity.LEFT;
		sectionTitle.setGravity(Gravity.LEFT);
		sectionTitle.setLayoutParams(layoutParams);
		sectionTitle.setTextSize(ResourceHelper
				.getDimensionPixelOffset(R.dimen.adz));
		sectionTitle.setTextColorKeys("novel_nav_setting_item_title",
				"novel_nav_bookchapter_title_text_pressed");
		return sectionTitle;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * A result of 0 counts as success: a toast, then message 3 a second later to close the page.
	 * Any other result takes the same failure path as a failed event.
	 */
	void handleReportResponse(UserChapterReportRsp rsp) {
		if (rsp.result == 0) {
			ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.aql), 1);
			// The one-second delay leaves the toast in view before the page goes back.
			messageHandler.sendEmptyMessageDelayed(3, 1000L);
		} else {
			messageHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * With no network, a toast is shown and nothing is written or sent. reportType keeps the chosen
	 * reason either way.
	 */
	void submitReport(Bundle state) {
		if(!Apn.isNetworkConnected()) {
			ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.aqn), 1);
			return;
		}
		// state must be non-null. It is pageArgs, so the book fields already in it reach the
		// engine along with the two keys added here. A second submit overwrites these two keys.
		state.putInt("report_type", reportType);
		state.putString("report_info", inputBox.getInputText().toString());
		// The engine's answer arrives later through onNovelEvent, not as a return value.
		NovelBookshelfEngine.getInstance().reportChapter(state);
	}

	ThemeTextView createInfoLine(String title) {
		ThemeTextView infoLine = new ThemeTextView(hostContext);
		infoLine.setText(title);
		infoLine.setTextSize(ResourceHelper
				.getDimensionPixelOffset(R.dimen.ae0));
		infoLine.setTextColorKeys("novel_nav_shelf_switch_eidt_text_normarl",
				"novel_nav_bookchapter_title_text_pressed");
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		infoLine.setGravity(19);
		layoutParams.bottomMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.nc);
		layoutParams.leftMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.n6);
		infoLine.setLayoutParams(layoutParams);
		return infoLine;
	}

	@Override
	public void onNovelEvent(NovelEngineEvent novelEngineEvent) {
		// Only events of type 8 are handled. A success carrying a UserChapterReportRsp goes on as
		// message 1 with the response attached. Any other event of this type, including one with
		// null or other data, goes on as message 2.
		if (novelEngineEvent.type == 8) {
			if (novelEngineEvent.success
					&& novelEngineEvent.data != null
					&& (novelEngineEvent.data instanceof UserChapterReportRsp)) {
				// Sending through messageHandler moves the toast and navigation work onto the
				// thread the handler was created on.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = novelEngineEvent.data;
				messageHandler.sendMessage(msg);
			} else {
				messageHandler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Created with no Looper argument while the page is built, so it uses the looper of the thread
	 * that constructs the page.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The literals 1, 2 and 3 have the values of msgReportResult, msgReportFailed and
			// msgClosePage.
			switch (msg.what) {
			case 1:
				handleReportResponse((UserChapterReportRsp) msg.obj);
				break;
			case 2:
				setSubmitting(true);
				ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.aqm), 1);
				break;
			case 3:
				// Uses the page's activated flag, so nothing happens if the page was deactivated
				// during the one-second delay.
				if (activated)
					getListener().back(false);
				break;
			}
		}
	};

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Replaces the views with new ones, so the info lines read from the new bundle.
	 */
	@Override
	public void setArguments(Bundle arguments, Object activeInfo) {
		super.setArguments(arguments, activeInfo);
		pageArgs = arguments;
		// Dropping the old root first keeps a single form on the page. initViews then builds a new
		// one from the new bundle, with a new text box and the reason choice reset to the first
		// row.
		removeView(rootLayout);
		initViews();
		setSubmitting(true);
	}

	/**
	 * Builds rootLayout with the title bar and scroll view, then the book info and reasons inside
	 * mainLayout, then the text box and submit button. The steps must stay in this order because
	 * each one adds into a container made by an earlier one.
	 */
	public void initViews() {
		rootLayout = new SkinLinearLayout(hostContext);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal));
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-1, -1);
		// These margins keep the form clear of the navigation bar below and the window offset
		// above.
		p.bottomMargin = NovelWindowManager.getNavBarHeight();
		p.topMargin = NovelWindowManager.getWindowOffset();
		p.gravity = Gravity.NO_GRAVITY;
		addView(rootLayout, p);
		NovelTitleBar.TitleBarConfig config = new NovelTitleBar.TitleBarConfig();
		config.leftFlag = 10;
		config.leftIconName = "novel_nav_titlebar_back_fg_normal";
		config.titleText = ResourceHelper.getStringById(R.string.ap6);
		config.subtitleText = ResourceHelper
				.getStringById(R.string.aq5);
		config.style = 3;
		titleBar = new NovelTitleBar(this, config);
		rootLayout.addView(titleBar);
		// The scroll view gets weight 0 with MATCH_PARENT height. It holds mainLayout, the text
		// box and the button directly.
		contentLayout = new OrientedScrollView(hostContext);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0);
		rootLayout.addView(contentLayout, contentParams);
		createBookInfoSection();
		createReasonList();
		// create input view
		inputBox = new SearchInputView(hostContext);
		// A single-line box whose text is sent as report_info on submit.
		inputBox.setMultiLine(false);
		inputBox.setFocusable(true);
		inputBox.getEditText().applyImeOptions(5);
		inputBox.setHint((String) ResourceHelper
				.getText(R.string.aq9));
		inputBox.setTextSize((float) ResourceHelper
				.getDimensionPixelOffset(R.dimen.ae0));
		inputBox.getEditText().setSelectAllOnFocus(false);
		inputBox.setHideClear(true);
		inputBox.getEditText().setGravity(48);
		// Both listeners are this page. onEditorAction returns false and onFocusChange is empty.
		inputBox.getEditText().setActionListener(this);
		inputBox.setOnFocusChangeListener(this);
		inputBox.setCursorVisible(false);
		inputBox.setTextColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_edittext));

		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			inputBox.setHintColor(ResourceHelper
					.getColor(com.tencent.mtt.R.color.novel_nav_content_source_title_text));
			inputBox.setNormalImages("novel_report_item_bg_normal",
					ViewBackgroundHelper.NONE);
		} else {
			inputBox.setNormalImages("theme_item_bg_normal",
					ViewBackgroundHelper.NONE);
			inputBox.setHintColor(ResourceHelper
					.getColor(com.tencent.mtt.R.color.theme_color_setting_item_explain_text));
		}

		LinearLayout.LayoutParams inputBoxLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ResourceHelper
						.getDimensionPixelOffset(R.dimen.aj_));
		inputBoxLayoutParam.topMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.na);
		inputBoxLayoutParam.leftMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.nc);
		inputBoxLayoutParam.rightMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.nc);

		inputBox.setPadding(ResourceHelper.getDimensionPixelOffset(R.dimen.n6),
				ResourceHelper.getDimensionPixelOffset(R.dimen.n6),
				ResourceHelper.getDimensionPixelOffset(R.dimen.n6),
				ResourceHelper.getDimensionPixelOffset(R.dimen.n6));

		contentLayout.addView(inputBox, inputBoxLayoutParam);
		StyledButton submitBtn = new StyledButton(hostContext);
		submitBtn.setFocusable(true);
		submitBtn.setId(SUBMIT_BUTTON_ID);
		// Clicks go to onClick, which matches SUBMIT_BUTTON_ID and submits pageArgs.
		submitBtn.setOnClickListener(this);
		submitBtn.setStyle(4);
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			submitBtn.setBackgroundNormalPressIds("novel_report_item_bg_normal",
					ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
		} else {
			submitBtn.setBackgroundNormalPressIds("theme_item_bg_normal",
					ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE);
		}

		submitBtn.setPadding(0, 0, 0, 0);
		submitBtn.setText(ResourceHelper
				.getStringById(R.string.m7));
		// getHeight() is read before the button has been laid out, when a view reports 0, so the
		// height works out to twice the n_ dimension.
		LinearLayout.LayoutParams submitBtnLayoutParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, submitBtn.getHeight()
						+ ResourceHelper
								.getDimensionPixelOffset(R.dimen.n_) * 2);
		submitBtnLayoutParam.topMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.n_);
		submitBtnLayoutParam.leftMargin = sideMarginLeft;
		submitBtnLayoutParam.rightMargin = sideMarginRight;
		submitBtnLayoutParam.bottomMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.n_);
		contentLayout.addView(submitBtn, submitBtnLayoutParam);
	}

	/**
	 * Creates mainLayout with the fixed aj7 height inside the scroll view. It fills it with the
	 * book info header, a card of three info lines and a note. createReasonList later appends to
	 * the same mainLayout.
	 */
	void createBookInfoSection() {
		mainLayout = new SkinLinearLayout(hostContext);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal));
		ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, ResourceHelper
						.getDimensionPixelOffset(R.dimen.aj7));
		contentLayout.addView(mainLayout, mainLayoutParams);
		SkinLinearLayout bookInfoSection = new SkinLinearLayout(hostContext);
		bookInfoSection.setOrientation(LinearLayout.VERTICAL);
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			bookInfoSection.setNormalImages("novel_report_item_bg_normal",
					ViewBackgroundHelper.NONE);
		} else {
			bookInfoSection.setNormalImages("theme_item_bg_normal",
					ViewBackgroundHelper.NONE);
		}
		mainLayout.addView(createSectionTitle(
				ResourceHelper.getStringById(R.string.aqi),
				ResourceHelper.getDimensionPixelOffset(R.dimen.n8)));

		// Each line is its label followed by the bundle value. With no bundle, only the label
		// shows.
		bookTitleView = createInfoLine(ResourceHelper
				.getStringById(R.string.aq_)
				+ (pageArgs == null ? "" : pageArgs.getString("book_title")));
		bookAuthorView = createInfoLine(ResourceHelper
				.getStringById(R.string.aqa)
				+ (pageArgs == null ? "" : pageArgs.getString("book_author_name")));
		bookSerialView = createInfoLine(ResourceHelper
				.getStringById(R.string.aqb)
				+ (pageArgs == null ? "" : pageArgs.getString("book_serial_name")));
		bookInfoSection.addView(bookTitleView);
		bookInfoSection.addView(bookAuthorView);
		bookInfoSection.addView(bookSerialView);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = sideMarginLeft;
		lp.rightMargin = sideMarginRight;
		// The top margin reuses sideMarginRight, the nc dimension.
		lp.topMargin = sideMarginRight;
		// The bottom padding is n6 minus nc because each info line already adds an nc bottom
		// margin. So the space under the last line totals n6, the same as the top padding.
		bookInfoSection
				.setPadding(
						0,
						ResourceHelper.getDimensionPixelOffset(R.dimen.n6),
						0,
						ResourceHelper.getDimensionPixelOffset(R.dimen.n6)
								- ResourceHelper
										.getDimensionPixelOffset(R.dimen.nc));

		mainLayout.addView(bookInfoSection, lp);

		ThemeTextView lastText = new ThemeTextView(hostContext);
		lastText.setText(ResourceHelper
				.getStringById(R.string.aqk));

		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			lastText.setTextColorKey("novel_report_explain_text_normal");
		} else {
			lastText.setTextColorKey("theme_color_setting_push_text_normal");
		}

		lastText.setTextSize(ResourceHelper
				.getDimensionPixelSize(R.dimen.adz));

		LinearLayout.LayoutParams lastLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The note is indented by n8, not by the side margin used for the card.
		lastLayout.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.n8);
		lastLayout.rightMargin = sideMarginRight;
		lastLayout.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.n8);
		mainLayout.addView(lastText, lastLayout);
	}

	@Override
	public boolean onEditorAction(EditTextViewBaseNew v, int actionId,
			KeyEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Every click hides the keyboard first, including a click that only goes back.
		hideKeyboard();
		switch (v.getId()) {
		// 10 is the value given to config.leftFlag for the title bar. This id goes back without
		// submitting.
		case 10:
			getListener().back(false);
			break;
		case SUBMIT_BUTTON_ID:
			setSubmitting(false);
			submitReport(pageArgs);
			break;
		}
	}

	/**
	 * Appends a one-pixel line, as wide as the parent, with bottom-aligned RelativeLayout params.
	 * It then sets the row's padding to zero, replacing any padding set earlier.
	 */
	protected void addBottomDivider(ViewGroup v) {
		SkinnableView bottomDivider = new SkinnableView(getContext());
		bottomDivider.setResourceKeys(ViewBackgroundHelper.NONE,
				"novel_color_setting_item_line");
		RelativeLayout.LayoutParams divideLayoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		divideLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		bottomDivider.setLayoutParams(divideLayoutParam);
		v.addView(bottomDivider);
		v.setPadding(0, 0, 0, 0);
	}
}
