/*
 * Shows a centred, dimmed dialog that lays out ShareMenuItem views in column grids inside a
 * vertical scroller, with an optional title above and one dismiss button below. Callers add items
 * per group number with addItem, may set an ItemClickListener, and then call show. show sizes the
 * window from screen size, device kind and row count, applies those sizes to the window, builds
 * the view tree and binds the items. The dialog registers with the session store while started,
 * and dismisses itself when the browser goes to the background or is released.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.MenuGridLayout;
import com.tencent.mtt.browser.toolbar2.Refreshable;
import com.tencent.mtt.uifw2.base.ui.widget.OrientedScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class GridMenuDialog extends BaseDialog implements Refreshable {

	private final String TAG = "MttCtrlGridMenuDialog";

	/**
	 * Stays -1 until show runs; computeScale and calculateLayout both write it, and the later
	 * write in calculateLayout is the one the window uses.
	 */
	protected int menuWidth = -1;
	private int menuHeight = -1;

	private int animationStyle;
	private Drawable backgroundDrawable;
	private int gravity;
	private int yOffset = 0;

	/**
	 * Holds one grid per group, created in buildContent and filled in bindMenuItems; index i
	 * matches the i-th group in ascending key order.
	 */
	private MenuGridLayout[] menuViews;

	protected int portraitColumns = 3;
	protected int landscapeColumns = 6;
	/**
	 * The column count actually used, recomputed on each show from orientation and device kind;
	 * createMenuView and both row calculations read it.
	 */
	private int columns = portraitColumns;

	protected float portraitRatio = 0.85f;
	private final float landscapeRatio = 0.61f;
	/**
	 * Ratio of the target menu size to a base dimension, set by computeScale; it multiplies grid
	 * height, width, cell height and icon margin.
	 */
	private float sizeScale = 1.0f;

	private int titleHeight;
	private int titleTopMargin;

	private int buttonHeight;

	/**
	 * Number of groups laid out; with the default of 1, only the group with the smallest key is
	 * shown, whatever keys addItem received.
	 */
	protected int groupCount;

	private int windowPadding;

	/**
	 * Items keyed by group number; SparseArray keeps keys sorted, so valueAt(i) walks groups in
	 * ascending key order, not insertion order.
	 */
	protected SparseArray<ArrayList<ShareMenuItem>> groups = new SparseArray<ArrayList<ShareMenuItem>>();

	private SkinLinearLayout contentLayout;

	/**
	 * Must be set before show, because bindMenuItems attaches click handlers only when this is
	 * non-null at bind time.
	 */
	ItemClickListener itemClickListener = null;

	private String title = null;

	public GridMenuDialog(Context context) {
		this(context, null);
	}

	public GridMenuDialog(Context context, String title) {
		super(context, R.style.a4);

		groupCount = 1;
		this.title = title;

		// The fixed root that buildContent fills later; it is the content view from construction
		// on, so the window exists before any sizing.
		contentLayout = new SkinLinearLayout(getContext());
		contentLayout.setFocusable(false);
		contentLayout
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(contentLayout);
	}

	/**
	 * A point counts as outside only when it lies beyond the decor view bounds; a point exactly on
	 * the right or bottom edge still counts as inside.
	 */
	private boolean isOutsideTouch(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		View mainPane = getWindow().getDecorView();
		return (x < 0) || (y < 0) || (x > mainPane.getWidth())
				|| (y > mainPane.getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a down event cancels, so a gesture that starts inside and drags out does not close
		// the dialog; the base handler is not called, so outside cancelling happens only here.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutsideTouch(event)) {
			cancel();
			return true;
		}
		return false;
	}

	/**
	 * Computes every size that applyWindowParams and buildContent read, so it must run first in
	 * show.
	 */
	private void calculateLayout() {

		int screenWidth = BrowserEngine.getInstance().getScreenWidth();
		int screenHeight = BrowserEngine.getInstance().getScreenHeight();
		int rowCount = 0;
		// computeScale also overwrites menuWidth, which the branches below then replace.
		sizeScale = computeScale();
		windowPadding = ResourceHelper.getDimensionPixelSize(R.dimen.qb);

		// Tablets keep the portrait column count in both orientations; only phones in landscape
		// switch to the wider grid.
		if (DeviceUtils2.isPad()) {
			columns = portraitColumns;
		} else {
			if (screenWidth > screenHeight) {
				columns = landscapeColumns;
			} else {
				columns = portraitColumns;
			}
		}

		ArrayList<ShareMenuItem> groupList[] = new ArrayList[groupCount];

		for (int i = 0; i < groupCount; i++) {
			groupList[i] = groups.valueAt(i);
			if (groupList[i] != null) {
				// Ceiling division: 7 items in 3 columns gives (7 - 1) / 3 + 1 = 3 rows; an empty
				// list gives (-1) / 3 + 1 = 1 row, because integer division truncates toward zero.
				rowCount += (groupList[i].size() - 1) / columns + 1;
			}
		}
		int gridHeightBase = ResourceHelper.getDimensionPixelSize(R.dimen.q7);
		// Row height times rows plus a fixed extra height; phones in landscape do not use this
		// value.
		int gridHeight = gridHeightBase * rowCount
				+ ResourceHelper.getDimensionPixelSize(R.dimen.q8);
		buttonHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ii);

		if (screenWidth > screenHeight) {
			if (DeviceUtils2.isPad()) {
				menuHeight = (int) (gridHeight * sizeScale);
				menuWidth = (int) (ResourceHelper.getDimensionPixelSize(R.dimen.q5) * sizeScale);
			} else {
				// Phones in landscape size from the screen itself, 65% of its height and 90% of
				// its width, whatever the item count.
				menuHeight = (int) (screenHeight * 0.65f);
				menuWidth = (int) (screenWidth * 0.90f);
			}
		} else {
			if (DeviceUtils2.isPad()) {
				menuHeight = (int) (gridHeight * sizeScale);
				menuWidth = (int) (ResourceHelper.getDimensionPixelSize(R.dimen.q5) * sizeScale);
			} else {
				menuHeight = (int) (gridHeight * sizeScale);
				menuWidth = (int) (ResourceHelper.getDimensionPixelSize(R.dimen.q6) * sizeScale);
			}
		}

		backgroundDrawable = ResourceHelper
				.getDrawable(com.tencent.mtt.R.drawable.common_dialog_background);
		gravity = Gravity.CENTER;
		yOffset = 0;
		animationStyle = R.style.ak;

		// The title row reuses the button height, so a titled dialog grows by one button height
		// plus the top margin.
		titleHeight = hasTitle() ? buttonHeight : 0;
		titleTopMargin = hasTitle() ? ResourceHelper
				.getDimensionPixelOffset(R.dimen.ij) : 0;

		// When title, grid and button together exceed the content height, the grid shrinks
		// instead; for example, content 1000, no title and button 100 gives 1000 - 220 = 780,
		// leaving room for 2.2 button heights rather than one.
		if (menuHeight + titleHeight + titleTopMargin + buttonHeight > BrowserEngine
				.getInstance().getContentHeight()) {
			menuHeight = BrowserEngine.getInstance().getContentHeight()
					- (int) (titleHeight + titleTopMargin + (buttonHeight * 2.2f));
		}

	}

	private void applyWindowParams() {
		Window window = this.getWindow();

		// Adds windowPadding twice on top of the summed rows, and needs the values from
		// calculateLayout.
		int height = menuHeight + titleHeight + titleTopMargin + buttonHeight
				+ windowPadding * 2;

		window.setLayout(menuWidth, height);
		window.setWindowAnimations(animationStyle);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = gravity;
		wl.y = yOffset;
		wl.dimAmount = 0.5f;
		window.setAttributes(wl);

		// Turns off the base Dialog's own outside-touch cancel; onTouchEvent handles outside
		// touches instead.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Builds a background layout holding a vertical column: optional title and divider, the
	 * scroller of grids, a line and the dismiss button. It then adds this to contentLayout and
	 * fills the grids.
	 */
	private void buildContent() {
		LinearLayout alertDialogLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		alertDialogLayout
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		alertDialogLayout.setBackgroundDrawable(backgroundDrawable);

		SkinLinearLayout dialogLayout = new SkinLinearLayout(getContext());
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setLayoutParams(lp);

		alertDialogLayout.addView(dialogLayout);

		if (hasTitle()) {
			ThemeTextView titleTextView = new ThemeTextView(getContext());
			LinearLayout.MarginLayoutParams lp2 = new ViewGroup.MarginLayoutParams(
					ViewGroup.MarginLayoutParams.MATCH_PARENT, titleHeight);
			titleTextView.setText(title);
			titleTextView.setGravity(Gravity.LEFT);
			titleTextView
					.setPadding(
							ResourceHelper.getDimensionPixelOffset(R.dimen.ik),
							0, 0, 0);
			titleTextView.setTextSize(ResourceHelper
					.getDimensionPixelOffset(R.dimen.ae0));
			titleTextView.setTextColor(ResourceHelper
					.getColor(com.tencent.mtt.R.color.theme_dialog_title_text));
			titleTextView.setFocusable(false);
			titleTextView.setLayoutParams(lp2);

			// Written into lp2 after setLayoutParams but before addView, so the margin is in place
			// when the title is added.
			lp2.topMargin = titleTopMargin;
			dialogLayout.addView(titleTextView);

			dialogLayout.addView(createDivider());
		}

		// Recreated on each build, sized by groupCount, and indexed by bindMenuItems in step with
		// groups.
		menuViews = new MenuGridLayout[groupCount];

		OrientedScrollView scrollingContainer = new OrientedScrollView(
				getContext());
		scrollingContainer.setOrientation((byte) 1);
		scrollingContainer.setStartOverscrollEnabled(false);
		scrollingContainer.setEndOverscrollEnabled(false);

		// Fixed at the possibly clamped menuHeight, so grids taller than this scroll inside the
		// container.
		ViewGroup.LayoutParams lp3 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, menuHeight);
		scrollingContainer.setLayoutParams(lp3);

		for (int i = 0; i < groupCount; i++) {
			menuViews[i] = createMenuView();
			scrollingContainer.addView(menuViews[i]);

			// Dividers go only between grids, never after the last one.
			if (i != groupCount - 1) {
				scrollingContainer.addView(createDivider());
			}
		}

		dialogLayout.addView(scrollingContainer);

		SkinnableView lineView = new SkinnableView(getContext());

		ViewGroup.LayoutParams l23 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		lineView.setLayoutParams(l23);
		lineView.setBackgroundColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_common_color_d4));
		dialogLayout.addView(lineView);

		StyledButton button = new StyledButton(getContext(), 6);
		ViewGroup.LayoutParams l17 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
		button.setLayoutParams(l17);

		button.setText(ResourceHelper.getStringById(R.string.be));
		button.setFocusable(false);
		button.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE,
				ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
				"theme_dialog_btn_pressed");
		// The button only dismisses; Dialog.dismiss does not call a cancel listener, unlike the
		// outside-touch path.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		dialogLayout.addView(button);

		contentLayout.addView(alertDialogLayout);

		// Runs after all grids exist, since it indexes menuViews by group.
		bindMenuItems();

	}

	private SkinnableView createDivider() {
		SkinnableView splitter = new SkinnableView(getContext());

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		splitter.setBackgroundColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.theme_common_color_d4));
		// 2px above and below plus the 1px line make each divider take 5px.
		lp2.bottomMargin = 2;
		lp2.topMargin = 2;
		splitter.setLayoutParams(lp2);
		return splitter;
	}

	private MenuGridLayout createMenuView() {
		MenuGridLayout titleLayout = new MenuGridLayout(getContext());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(lp);
		// Reads columns from calculateLayout, so grids must be created after it has run.
		titleLayout.setColumnCount(columns);
		titleLayout.setHeightFixed(true);
		titleLayout.setBackgroundColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.transparent));
		return titleLayout;
	}

	private boolean hasTitle() {
		return !StringUtils.isEmpty(title);
	}

	/**
	 * Fills each grid with its group's items, stopping at the smaller of groupCount and
	 * groups.size(); each item sits in its own focusable frame whose height is the scaled cell
	 * dimension.
	 */
	private void bindMenuItems() {

		for (int j = 0; j < groupCount && j < groups.size(); j++) {
			ArrayList<ShareMenuItem> list = groups.valueAt(j);
			// Uses the same ceiling division as calculateLayout, so these row counts match the
			// ones the window height was based on.
			int rows = (list.size() - 1) / columns + 1;
			menuViews[j].setRowCount(rows);

			for (int i = 0; i < list.size(); i++) {
				final ShareMenuItem item = list.get(i);
				QBFrameLayout frameLayout = new QBFrameLayout(getContext());

				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (ResourceHelper
								.getDimensionPixelSize(R.dimen.q9) * sizeScale));
				frameLayout.setLayoutParams(lp);
				frameLayout.setFocusable(true);
				menuViews[j].addView(frameLayout);

				item.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				item.setImageNormalPressIds(ViewBackgroundHelper.NONE, "transparent",
						ViewBackgroundHelper.NONE, "grid_menu_press_color");
				item.setIconMargin((int) (ResourceHelper
						.getDimensionPixelSize(R.dimen.qc) * sizeScale));
				item.setTextId("share_grid_text");
				item.setTextSize(ResourceHelper
						.getDimensionPixelSize(R.dimen.hg));
				if (itemClickListener != null) {
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The field is read again at click time, so clearing the listener
							// after binding makes clicks do nothing.
							if (itemClickListener != null) {
								// Reports the item's own itemId, not its position in the grid.
								itemClickListener.onItemClick(item.itemId);
							}
						}
					});
				}

				// Pushes the icon with the night-mode alpha current at bind time.
				item.updateIcon();
				frameLayout.addView(item);
			}
		}
	}

	/**
	 * Scale = target / base. The target is the shorter screen side times 0.61 on tablets, or times
	 * portraitRatio on phones; the base is dimension q5 on tablets, or q6 on phones. For example,
	 * a 1080px short side and a 900px base give 1080 * 0.85 = 918, and 918 / 900 = 1.02.
	 */
	private float computeScale() {
		menuWidth = ResourceHelper.getDimensionPixelSize(R.dimen.q5);
		int screenWidth = BrowserEngine.getInstance().getScreenWidth();
		int screenHeight = BrowserEngine.getInstance().getScreenHeight();

		// Using the shorter side gives the same scale in both orientations.
		int w = Math.min(screenWidth, screenHeight);

		int expectSize = 0;

		if (DeviceUtils2.isPad()) {
			expectSize = (int) (w * landscapeRatio);
		} else {
			expectSize = (int) (w * portraitRatio);
		}

		int baseSize = 0;
		if (DeviceUtils2.isPad()) {
			baseSize = menuWidth;
		} else {
			baseSize = ResourceHelper.getDimensionPixelSize(R.dimen.q6);
		}


		return expectSize / (float) baseSize;
	}

	/**
	 * Posts dismiss to the engine handler instead of calling it inline, so it runs later on that
	 * handler's thread.
	 */
	@Override
	public void onExitToBackground() {
		BrowserEngine.getInstance().getHandler()
				.post(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});

	}

	@Override
	public void onRelease() {
		super.onRelease();
		dismiss();
	}

	/**
	 * Creates a group's list on the first use of its key; items are appended in call order, and
	 * duplicates are kept.
	 */
	public void addItem(int groupNumber, ShareMenuItem item) {
		if (groups.get(groupNumber) == null) {
			groups.put(groupNumber, new ArrayList<ShareMenuItem>());
		}
		groups.get(groupNumber).add(item);
	}

	/**
	 * Order matters: first sizes, then window attributes, then views that read those sizes, and
	 * only then the base show.
	 */
	public void show() {
		calculateLayout();
		applyWindowParams();
		buildContent();
		super.show();
	}

	public void setItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	public interface ItemClickListener {
		void onItemClick(int itemId);
	}

	/**
	 * Registers here and unregisters in onStop, so the session store holds the dialog only between
	 * start and stop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		BrowserEngine.getInstance().getSessionStore().addListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		BrowserEngine.getInstance().getSessionStore().removeListener(this);
	}
}
