/*
 * Builds a fixed-height folder header row with a title on the left, an action icon on the right
 * and a text label that is created the first time it is needed. setExpanded switches between the
 * icon and the label and moves focus to whichever is visible. dispatchDraw paints an optional
 * divider along the bottom edge, and switchSkin calls loadSkin to re-read the divider colour and
 * the icon. The listener given to setClickListener is stored, so a label created later gets it
 * too.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class FolderTitleBar extends QBRelativeLayout
{
	public static final String TAG = FolderTitleBar.class.getSimpleName();

	/**
	 * Both values are read once, when the class loads. HEIGHT sets the row height. PADDING is the
	 * inset for the title, the label and both ends of the divider.
	 */
	public static final int HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.c1);
	public static final int PADDING = ResourceHelper.getDimensionPixelSize(R.dimen.cd);

	ThemeTextView titleView = null;
	QBImageView2 actionIcon = null;
	ThemeTextView rightLabel = null;

	int state = 0;
	boolean showDivider = true;
	int dividerColor = 0;
	Paint dividerPaint = new Paint();
	/**
	 * Holds the last value passed to setExpanded, so loadSkin can choose the matching icon after a
	 * skin switch.
	 */
	boolean pressed = false;

	private View.OnClickListener clickListener = null;

	public FolderTitleBar(Context context) {
		super(context);
		initView(context);

		// Clears the padding after initView so the children are laid out from the row's edges.
		super.setPadding(0, 0, 0, 0);
	}

	private void initView(Context context)
	{
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, HEIGHT);
		setLayoutParams(lp);

		setFocusable(false);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundNormalPressIntIds(com.tencent.mtt.R.drawable.theme_home_nav_folder_title_bkg_open, 0, ViewBackgroundHelper.NONE);

		//title
		titleView = new ThemeTextView(context);
		titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		titleView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));
		titleView.setTextColorName("theme_home_nav_fold_title_text_normal");

		// The title fills the whole row. The icon is added afterwards, so it is drawn over the
		// title's right end.
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp1.leftMargin = PADDING;
		lp1.addRule(ALIGN_PARENT_LEFT);

		addView(titleView, lp1);

		//action icon
		int width = ResourceHelper.getDimensionPixelSize(R.dimen.ci);
		actionIcon = new QBImageView2(context);
		actionIcon.setFocusable(true);
		actionIcon.setScaleType(ImageView.ScaleType.CENTER);
		actionIcon.setImageNormalPressIntIds(com.tencent.mtt.R.drawable.home_nav_folder_action_normal,
				com.tencent.mtt.R.drawable.home_nav_folder_action_pressed, ViewBackgroundHelper.NONE);

		LayoutParams lp2 = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		lp2.addRule(ALIGN_PARENT_RIGHT);
		addView(actionIcon, lp2);

		loadSkin();
	}

	/**
	 * The label is built on the first expand only, and later calls do nothing. It picks up the
	 * stored clickListener, which may still be null.
	 */
	private void ensureRightLabel() {
		if (rightLabel == null) {
			rightLabel = new ThemeTextView(this.getContext());
			rightLabel.setText(this.getResources().getString(R.string.be));
			rightLabel.setTextColorName("theme_common_color_b1");
			rightLabel.setGravity(21);
			rightLabel.setFocusable(true);
			rightLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.ae0));

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -1);
			lp.rightMargin = PADDING;
			lp.addRule(11);
			this.addView(rightLabel, lp);
			rightLabel.setOnClickListener(clickListener);
		}
	}

	/**
	 * Uses pressed to choose the icon image, so the icon still matches the expanded state after a
	 * reskin.
	 */
	private void loadSkin() {
		dividerColor = ResourceHelper.getColor(com.tencent.mtt.R.color.theme_home_nav_card_operate_line);

		Bitmap bkg = ResourceHelper.getBitmapById(pressed ? com.tencent.mtt.R.drawable.home_nav_folder_action_pressed : com.tencent.mtt.R.drawable.home_nav_folder_action_normal);
		actionIcon.setImageBitmap(bkg);

		super.setPadding(0, 0, 0, 0);
	}

	/**
	 * The listener is saved after it is applied so that a label created later inherits it.
	 */
	public void setClickListener(View.OnClickListener listener)
	{
		actionIcon.setOnClickListener(listener);
		// The label may not exist yet. The stored listener covers it when ensureRightLabel creates it.
		if (rightLabel != null) rightLabel.setOnClickListener(listener);
		clickListener = listener;
	}

	public void setTitle(String title)
	{
		titleView.setText(title);
	}

	public void setDividerVisible(boolean visible)
	{
		showDivider = visible;
		this.invalidate();
	}

	/**
	 * When expanded, the icon is given its pressed image but is hidden, and the label is shown and
	 * focused. When collapsed, the icon comes back and takes focus. pressed is updated last.
	 */
	public void setExpanded(boolean expanded)
	{
		Bitmap bkg = ResourceHelper.getBitmapById(expanded ? com.tencent.mtt.R.drawable.home_nav_folder_action_pressed : com.tencent.mtt.R.drawable.home_nav_folder_action_normal);
		actionIcon.setImageBitmap(bkg);
		if (expanded) {

			ensureRightLabel();
			actionIcon.setVisibility(View.GONE);
			rightLabel.setVisibility(View.VISIBLE);

			rightLabel.requestFocus();
		} else {
			actionIcon.setVisibility(View.VISIBLE);
			actionIcon.requestFocus();
			if (rightLabel != null)
				rightLabel.setVisibility(View.GONE);
		}
		pressed = expanded;
	}


	/**
	 * The divider is drawn after the children, so it sits on top of them. The paint's colour is
	 * saved and restored around the draw.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		int color = dividerPaint.getColor();
		dividerPaint.setColor(dividerColor);

		if(showDivider)
		{
			// The line sits on the last pixel row. For example, a width of 720 and a PADDING of 30
			// give a line from x=30 to x=690.
			canvas.drawLine(PADDING, getHeight() - 1, getWidth() - PADDING,
					getHeight() - 1, dividerPaint);
		}

		dividerPaint.setColor(color);
	}

	@Override
	public void switchSkin()
	{
		super.switchSkin();
		loadSkin();
	}
}
