/*
 * Builds a scrolling information page from ordered label/value text rows and a vertical list of
 * buttons, and hosts it as the top view of a PageStack. Subclasses fill texts and buttonIds
 * through putText and putButtonId, whose keys are resolved resource strings, then call show().
 * show() creates the scroll view once and rebuilds every child from those maps on each call.
 * buildContent stacks a card with the title and the rows, then a spacer, then a button card.
 * Choosing a long-press menu item on the title or on a value pauses the download whose URL equals
 * that text.
 */
package com.tencent.mtt.browser.download.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.LongPressMenuTextView;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.SettingItemView;
import com.tencent.mtt.browser.setting.SettingsPanelBase;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 信息类界面：可以显示key-value形式的文字，以及若干按钮
 */
public class BaseInfoPage implements View.OnClickListener, WindowListener
{

	/** 标题文字 */
	private String title;
	/** 文字内容 key = 标题 ，value = 文字 */
	private Map<String, String> texts = new LinkedHashMap<String, String>();
	/** 按钮 key = 文字 ，value = id */
	private Map<String, Integer> buttonIds = new LinkedHashMap<String, Integer>();
	/** 按钮 key = 文字 ，value = 按钮 */
	private Map<String, SettingItemView> buttons = new LinkedHashMap<String, SettingItemView>();

	/** 整个窗口的上下边缝 */
	private int verticalMargin = ResourceHelper
			.getDimensionPixelOffset(R.dimen.aeu);
	/** 整个窗口的左右边缝 */
	private int horizontalMargin = ResourceHelper
			.getDimensionPixelOffset(R.dimen.aev);

	/**
	 * The dimension fields are read through ResourceHelper when the object is built, before the
	 * constructor body runs. rowMargin serves as the gap above the title, the gap below the
	 * message block and the spacer height.
	 */
	private int rowMargin = ResourceHelper
			.getDimensionPixelOffset(R.dimen.aew);

	/**
	 * Left margin of labels and the title, and right margin of each row.
	 */
	private int textPadding = ResourceHelper
			.getDimensionPixelOffset(R.dimen.aex);

	/**
	 * Gap between a row's label and its value.
	 */
	private int rightPadding = ResourceHelper
			.getDimensionPixelOffset(R.dimen.aex);

	/**
	 * Extra line spacing for labels, values and the title, and also the gap below the title
	 * section.
	 */
	private int lineSpacing = ResourceHelper
			.getDimensionPixelOffset(R.dimen.aez);

	/**
	 * Top margin of every text row.
	 */
	private int topMargin = ResourceHelper
			.getDimensionPixelOffset(R.dimen.aey);

	private int separatorHeight = ResourceHelper
			.getDimensionPixelSize(R.dimen.nf);

	private Context context;
	/**
	 * Created lazily by show() and reused afterwards; buildContent adds to it, so it must already
	 * exist.
	 */
	private OrientedScrollView rootView;
	/**
	 * Replaced on every buildContent; addSection adds to whichever instance is current.
	 */
	private SkinLinearLayout contentView;

	/**
	 * openUrl and show() call into it, so it must be non-null by then.
	 */
	protected PageStack window;

	/**
	 * Refreshed on every addRow call, so these hold values only after show() has built at least
	 * one text row.
	 */
	protected int tcHeight;
	protected int teHeight;
	protected int seHeight;
	protected int tiHeight;

	/**
	 * 信息类界面
	 * 
	 * @param context
	 *            上下文
	 * @param window
	 *            栈
	 */
	public BaseInfoPage(Context context, PageStack window)
	{
		this.context = context;
		this.window = window;
	}

	/**
	 * 放入标题
	 * 
	 * @param titleId
	 *            标题id
	 * @param value
	 *            文字
	 */
	protected void putText(int titleId, String value)
	{
		// The resolved string is the row label; buildContent appends ":" when it displays the
		// label.
		String key = ResourceHelper.getStringById(titleId);
		// LinkedHashMap keeps insertion order, which becomes row order. Putting the same title
		// again replaces the value but keeps its first position.
		texts.put(key, value);
	}

	/** 清空标题 */
	protected void clearTexts()
	{
		// The page on screen changes only when show() runs again.
		texts.clear();
	}

	/**
	 * 放入按钮
	 * 
	 * @param textId
	 *            文字id
	 * @param id
	 *            按钮id
	 */
	protected void putButtonId(int textId, int id)
	{
		String key = ResourceHelper.getStringById(textId);
		// The same text put twice keeps one button, with the later id. The text is also the key
		// for setButtonEnabled.
		buttonIds.put(key, id);
	}

	/** 清空按钮 */
	protected void clearButtons()
	{
		// Buttons already on screen stay there until the next show() rebuilds the page.
		buttonIds.clear();
		buttons.clear();
	}

	/**
	 * 设置某个按钮是否可用
	 * 
	 * @param key
	 *            文字作为key
	 * @param enabled
	 *            是否可用
	 */
	public void setButtonEnabled(String key, boolean enabled)
	{
		// buttons is filled only by buildContent, so before show() or after clearButtons the
		// lookup misses and nothing changes.
		SettingItemView button = buttons.get(key);
		if (button != null)
		{
			button.setEnabled(enabled);
		}
	}

	/**
	 * 根据按钮总数来确定按钮类型
	 * 
	 * @param index
	 *            按钮索引
	 * @param count
	 *            按钮总数
	 * @return 按钮类型
	 */
	public int getButtonStyle(int index, int count)
	{
		// Example: count 1 gives 103. Count 2 gives 100 then 102. Count 0 or less gives -1.
		int mode = -1;
		if (count <= 0)
		{
			mode = -1;
		}
		else if (count == 1)
		{
			mode = 103;
		}
		else if (count == 2)
		{
			// With exactly two buttons, any index other than 0 or 1 keeps -1.
			switch (index)
			{
			case 0:
				mode = 100;
				break;
			case 1:
				mode = 102;
				break;
			default:
				break;
			}
		}
		else
		{
			// Example with count 4: indices 0 to 3 give 100, 101, 101, 102.
			if (index == 0)
			{
				mode = 100;
			}
			else if (index == count - 1)
			{
				mode = 102;
			}
			else
			{
				mode = 101;
			}
		}
		return mode;
	}

	/**
	 * 初始化页面
	 */
	protected void onInit()
	{
	}

	/**
	 * 日期格式化
	 * 
	 * @param time
	 *            long型时间值
	 * @return 日期格式：yyyy-MM-dd HH:mm:ss
	 */
	protected String formatTime(long time)
	{
		// time is milliseconds since the epoch, wrapped in java.util.Date and formatted with the
		// given pattern.
		return ChannelInfo.formatDate(new Date(time),
				"yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 标题设置
	 * 
	 * @param title
	 *            标题
	 */
	protected void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * 替换顶部页面，以给定文字作为标题
	 * 
	 * @param url
	 *            标题文字
	 */
	protected void openUrl(String url)
	{
		WindowStyle style = new WindowStyle();
		style.showBack = false;
		style.showTitle = true;
		style.customTitle = url;
		// The current top page is replaced; its title shows the given text and the back control is
		// hidden.
		window.replaceTopPage(style, null);
	}

	/**
	 * 内容区域大小变化时回调
	 */
	protected void onContentChanged()
	{
	}

	/** 构造内容 */
	private void buildContent()
	{
		// Used only as the spacer's horizontal padding.
		int splitLineHeight = ResourceHelper
				.getDimensionPixelSize(R.dimen.mp);
		
		// 1个SkinLinearLayout包住所有内容
		contentView = new SkinLinearLayout(context)
		{
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh)
			{
				super.onSizeChanged(w, h, oldw, oldh);
				// Hook for subclasses; it runs on every size change of the content card, including
				// its first layout.
				onContentChanged();
			}
		};
		// 设置contentView的属性
		contentView.setOrientation(SkinLinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin,
				verticalMargin);
		contentView.setLayoutParams(lp);
		contentView.setNormalImages("theme_item_bg_normal",
				ViewBackgroundHelper.NONE);
		contentView
				.setPadding(SettingsPanelBase.itemPadding,
						SettingsPanelBase.itemPadding,
						SettingsPanelBase.itemPadding,
						SettingsPanelBase.itemPadding);
		// The content card is the first child of rootView; the spacer and the button card follow.
		rootView.addView(contentView);
		
		// 标题
		int titleColor = ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_history_title_text_normal);
		int titleSize = ResourceHelper.getDimensionPixelSize(R.dimen.hl);
		addSection(title, titleColor, titleSize);
		
		// 信息
		int textColor = ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_history_url_text_normal);
		int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
		// A row whose label equals this string, ignoring case, has its value capped at two lines.
		String linkKey = ResourceHelper.getStringById(R.string.qd);
		// 1个SkinLinearLayout包住所有信息
		SkinLinearLayout msgContentView = new SkinLinearLayout(context);
		msgContentView.setOrientation(SkinLinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, 0, 0, rowMargin);
		msgContentView.setLayoutParams(lp2);
		contentView.addView(msgContentView);
		// 每行信息
		for (String title : texts.keySet())
		{
			// The loop variable shadows the title field, so here title is the row key. It is
			// compared before ":" is appended.
			boolean isLinkTask = linkKey.equalsIgnoreCase(title);
			// The label gets ":" appended, which is why the long-press check in addRow also
			// appends ":" before comparing.
			addRow(msgContentView,title+":", texts.get(title), textColor, textSize,
					isLinkTask);
		}
		
		// 分割横线
		SkinnableView view = new SkinnableView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, rowMargin));
		// The spacer is rowMargin tall, padded by splitLineHeight on both sides.
		view.setPadding(splitLineHeight, 0, splitLineHeight, 0);
		rootView.addView(view);

		// 按钮
		SkinLinearLayout buttonRootView = new SkinLinearLayout(context);
		buttonRootView.setOrientation(SkinLinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp4.setMargins(horizontalMargin, 0, horizontalMargin, verticalMargin);
		buttonRootView.setLayoutParams(lp4);
		buttonRootView.setNormalImages("theme_item_bg_normal",
				ViewBackgroundHelper.NONE);
		buttonRootView
				.setPadding(SettingsPanelBase.itemPadding,
						SettingsPanelBase.itemPadding,
						SettingsPanelBase.itemPadding,
						SettingsPanelBase.itemPadding);

		// Drops the views from the previous show(), so setButtonEnabled reaches only the buttons
		// now on screen.
		buttons.clear();
		// The total count and the running index pick each button's style through getButtonStyle.
		int count = buttonIds.keySet().size();
		int index = 0;
		for (String title : buttonIds.keySet())
		{
			SettingItemView button = new SettingItemView(context,
					101,
					getButtonStyle(index, count));
			// The id lets a subclass's onClick tell the buttons apart through v.getId().
			button.setId(buttonIds.get(title));
			button.setTitle(title);
			button.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					ResourceHelper.getDimensionPixelSize(R.dimen.sk)));
			// onClick is empty here, so a subclass must override it to react to buttons.
			button.setOnClickListener(this);
			buttonRootView.addView(button);
			// Keyed by button text, the same key that setButtonEnabled takes.
			buttons.put(title, button);
			index++;
		}
		rootView.addView(buttonRootView);
	}

	/**
	 * 填充信息区域
	 * @param contentView 显示信息
	 * @param key 文字
	 * @param value 文字
	 * @param textColor 文字颜色
	 * @param textSize 文字大小
	 * @param filted 是否限制为两行并截断
	 */
	private void addRow(SkinLinearLayout contentView, String key, final String value,
			int textColor, int textSize, boolean filted)
	{
		// 水平布局
		SkinLinearLayout rowLayout = new SkinLinearLayout(context);
		rowLayout.setOrientation(SkinLinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each row gets topMargin above it and textPadding on its right.
		lp1.setMargins(0, topMargin, textPadding, 0);
		rowLayout.setLayoutParams(lp1);

		// 解析tc te se ti高度
		tcHeight = ResourceHelper.getDimensionPixelSize(R.dimen.tc);
		teHeight = ResourceHelper.getDimensionPixelSize(R.dimen.te);
		seHeight = ResourceHelper.getDimensionPixelSize(R.dimen.se);
		tiHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ti);
		
		// 标题文字
		ThemeTextView tv = new ThemeTextView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(textPadding, 0, rightPadding, 0);
		tv.setLayoutParams(lp);
		tv.setTextColor(textColor);
		tv.setTextSize(textSize);
		tv.setText(key);
		tv.setLineSpacing(lineSpacing, 1.0f);
		rowLayout.addView(tv);

		// 信息内容
		LongPressMenuTextView valueView = new LongPressMenuTextView(context)
		{
			@Override
			protected void onMenuItemSelected(String id)
			{
				// The selected item id is ignored: any item pauses the task whose URL equals this
				// row's value.
				BrowserEngine
						.getInstance()
						.getDownloadManager()
						.pauseTaskByUrl(value);

				ToastHelper.showBottomToast(R.string.hd, Toast.LENGTH_SHORT);
				// key already ends in ":", so the link label gets ":" appended before comparing; a
				// label "X" matches only the key "X:".
				if ((ResourceHelper.getStringById(R.string.qd) + ":")
						.equalsIgnoreCase(key))
				{
					StatManager3.getInstance().reportBehaviorOnce("N370");
				}
			}
		};
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		valueView.setLayoutParams(lp2);
		valueView.setTextColor(textColor);
		valueView.setTextSize(textSize);
		valueView.setText(value);
		valueView.setBackgroundNormalPressIds(
				ViewBackgroundHelper.NONE,
				ViewBackgroundHelper.NONE,
				ViewBackgroundHelper.NONE,
				"theme_home_nav_link_bkg_pressed");
		valueView.setLineSpacing(lineSpacing, 1.0f);
		valueView.setEnabled(true);
		valueView.setClickable(true);
		// Set only for the link row; the value wraps to at most two lines and ends in an ellipsis.
		if (filted)
		{
			valueView.setMaxLines(2);
			valueView.setEllipsize(TextUtils.TruncateAt.END);
		}
		rowLayout.addView(valueView);
		// Added to the container passed in, the message block, and not to the contentView field.
		contentView.addView(rowLayout);
	}

	/**
	 * 填充标题区域
	 * @param title 标题
	 * @param textColor 文字颜色
	 * @param textSize 文字大小
	 */
	private void addSection(final String title, int textColor, int textSize)
	{
		SkinLinearLayout sectionLayout = new SkinLinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// rowMargin above the title and lineSpacing below it.
		lp.setMargins(0, rowMargin, 0, lineSpacing);
		sectionLayout.setLayoutParams(lp);

		LongPressMenuTextView titleView = new LongPressMenuTextView(context)
		{
			@Override
			protected void onMenuItemSelected(String id)
			{
				// Same menu behavior as a value row, but it acts on the title text.
				BrowserEngine
						.getInstance()
						.getDownloadManager()
						.pauseTaskByUrl(title);

				ToastHelper.showBottomToast(R.string.hd, Toast.LENGTH_SHORT);
				// The title is compared as given, so the stat is reported only when the title
				// equals the link label followed by ":".
				if ((ResourceHelper.getStringById(R.string.qd) + ":")
						.equalsIgnoreCase(title))
				{
					StatManager3.getInstance().reportBehaviorOnce("N370");
				}
			}
		};
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(textPadding, 0, textPadding, 0);
		titleView.setLayoutParams(lp2);
		titleView.setTextColor(textColor);
		titleView.setTextSize(textSize);
		titleView.setText(title);
		titleView.setLineSpacing(lineSpacing, 1.0f);
		sectionLayout.addView(titleView);

		// Uses the contentView field, so it must run after buildContent has created the card.
		contentView.addView(sectionLayout);
	}

	@Override
	public void onWindowShow()
	{
	}

	@Override
	public void onWindowHide()
	{
	}

	@Override
	public void onWindowEvent(int arg0, int arg1)
	{
	}

	@Override
	public void onWindowResult(int arg0, int arg1, Intent arg2)
	{
	}

	@Override
	public void onWindowStateChanged(int state)
	{
	}

	@Override
	public void onWindowRelease()
	{
	}

	@Override
	public void onWindowPause()
	{
	}

	@Override
	public void onWindowResume()
	{
	}

	@Override
	public void onSkinChanged()
	{
	}

	@Override
	public boolean isInterceptBack()
	{
		// The back key is not intercepted.
		return false;
	}

	@Override
	public boolean canClose()
	{
		// The window may always be closed.
		return true;
	}

	
	/**
	 * 显示页面，首次调用时创建并挂载rootView
	 **/
	public void show()
	{
		// Only the first call creates the scroll view and hands it to the window.
		if (rootView == null)
		{
			rootView = new OrientedScrollView(context);
			window.updateTopView(rootView);
		}
		// 清空旧内容
		rootView.removeAllViews();
		// 构造内容
		buildContent();
		// Every call tears down and re-adds all views, so calling show() again after changing
		// texts or buttons refreshes the page.
		rootView.requestLayout();
		rootView.invalidate();
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	public boolean onBackPressed(int	keyCode)
	{
	 // The back key is not consumed.
	 return false;
	}

}
