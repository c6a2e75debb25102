/*
 * Wraps one list cell: it holds the cell's content view and, on request, a delete button pinned to
 * the right edge, and it answers the scroll questions asked through ScrollDispatch.Scrollable. The
 * content view's horizontal translation is the shared state. canScrollBackward reads it to decide
 * whether the cell still wants the gesture, and the delete button clips its own drawing to the
 * strip that translation uncovers. The swipe callbacks are empty hooks for subclasses, except
 * onSwiped, which records that a swipe happened. setEnabled also acts as a touch switch.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.recyclerview.ItemHolderInfo;
import com.tencent.mtt.uifw2.base.ui.recyclerview.RecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollDispatch;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class EditableItemView extends QBFrameLayout implements ScrollDispatch.Scrollable {

	public View contentView;
	public ScrollbarRecyclerView.EditableViewHolder viewHolder;
	private boolean touchEnabled = true;
	/**
	 * Set to 70dp by the constructor; showDeleteButton and onLayout measure and place the button
	 * at this width.
	 */
	private int deleteButtonWidth;
	private String bgColorKey = "uifw_theme_common_color_c1";
	private String textColorKey = "uifw_theme_common_color_a5";
	private ThemeTextView deleteButton;
	protected RecyclerView recyclerView;
	public QBCheckBox maskView;
	public QBImageView2 overlayView;
	/**
	 * Set by onSwiped; nothing in this class clears it.
	 */
	protected boolean swiped;
	public View extraView;

	public EditableItemView(Context context, RecyclerView rv) {
		super(context);
		recyclerView = rv;
		deleteButtonWidth = DensityUtils.DimenConstants.Dp70;
		bgColorKey = "uifw_theme_common_color_c1";
		textColorKey = "uifw_theme_common_color_a5";
	}

	public View getContentView() {
		return contentView;
	}

	/**
	 * A null view is ignored. Otherwise the view fills this frame, gets a fixed id and is added
	 * above any existing children, and its translationX becomes the swipe offset that
	 * getContentOffset reads.
	 */
	public void setContentView(View view, boolean setLayoutMatchParent) {
		if (view != null) {
			contentView = view;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
			contentView.setLayoutParams(lp);

			contentView.setId(100003);
			addView(contentView);
		}
	}

	public void onContentAttached(View view) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Each layout pass re-measures the attached delete button at exactly getDeleteButtonWidth() by
	 * this view's current height and places it flush with the right edge. This keeps it matched to
	 * size changes made after showDeleteButton set its layout params.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (deleteButton != null && deleteButton.getParent() == this) {
			deleteButton.measure(View.MeasureSpec.makeMeasureSpec(getDeleteButtonWidth(), 0x40000000),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

			deleteButton.layout(getWidth() - getDeleteButtonWidth(), 0, getWidth(), getHeight());
		}
	}

	public int getDeleteButtonWidth() {
		return deleteButtonWidth;
	}

	/**
	 * Returns true for every item type; ih must be non-null because its type is read.
	 */
	public boolean isSwipeAllowed(ItemHolderInfo ih) {
		switch (ih.type) {
			default:
				return true;
		}
	}

	@Override
	public boolean canScrollForward(int lastDirection) {
		return false;
	}

	/**
	 * Backward scrolling is claimed while the content is translated (offset not 0), so the cell
	 * keeps the gesture until it slides back. At offset 0 it is claimed only when the recycler has
	 * a drag helper, the bound item is draggable and lastDirection is positive. A missing
	 * recycler, holder or item gives false.
	 */
	@Override
	public boolean canScrollBackward(int lastDirection) {
		if (getContentOffset() == 0) {
			if (recyclerView != null) {
				if (viewHolder != null && viewHolder.item != null) {
					if (recyclerView.hasDragHelper() && viewHolder.item.isDraggable() && lastDirection > 0) {
						return true;
					}
				}
			}
			return false;
		} else {
			return true;
		}
	}

	public void onSwiped(int direction, boolean isRight, boolean fromUser) {
		swiped = true;
	}

	public void onStateChanged(int state) {
	}

	public void onCollapsed() {
	}

	public void onSwipeToggle(boolean directionLeft) {
	}

	public void onSwipeProgress(float progress, int direction, boolean fromUser) {
	}

	public void onScrollStateChanged(int state, boolean settle) {
	}

	/**
	 * Tests a point in this view's own coordinates against a half-open box: for a 200x100 view,
	 * (199, 99) is inside and (200, 0) is not.
	 */
	public final boolean containsPoint(float x, float y) {
		return x >= 0.0F && x < (float) (getRight() - getLeft()) && y >= 0.0F && y < (float) (getBottom() - getTop());
	}

	/**
	 * While disabled through setEnabled, every event is reported as handled without reaching
	 * children or onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!touchEnabled)
			return true;
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Returns 0 when no content view was set through setContentView.
	 */
	private float getContentOffset() {
		return contentView != null ? ViewAlphaHelper.getTranslationX(contentView) : 0f;
	}

	public String getBgColorKey() {
		return bgColorKey;
	}

	public String getTextColorKey() {
		return textColorKey;
	}

	/**
	 * Creates a button only when none is attached, so a button removed by hideDeleteButton is
	 * replaced by a fresh one. The new button is added with addViewInLayout and measured and laid
	 * out by hand, so it has its final bounds at once without waiting for a layout pass.
	 */
	public void showDeleteButton() {
		if (deleteButton != null && deleteButton.getParent() == this)
			return;
		deleteButton = new ThemeTextView(getContext()) {
			private Rect clipBounds = new Rect();

			@Override
			public void draw(Canvas canvas) {
				Log.d("DEVSWIP", "clipBounds=" + clipBounds.toString() + ",transX=" + getContentOffset());
				float transX = getContentOffset();
				// Here getWidth is the button's own width W, so the visible strip runs from
				// (int)(transX + 0.5) + W to W. With W = 200 and transX = -30, left = -29 + 200 =
				// 171 and a 29 px strip shows. At transX = -200 the whole button shows, and at 0
				// none of it does.
				clipBounds.left = (int) (transX + 0.5f) + getWidth();
				clipBounds.top = 0;
				clipBounds.right = getWidth();
				clipBounds.bottom = getHeight();
				int save = canvas.save();
				canvas.clipRect(clipBounds);
				super.draw(canvas);
				canvas.restoreToCount(save);
			}
		};

		deleteButton.setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, getBgColorKey(), ViewBackgroundHelper.NONE);
		deleteButton.setText("删除");
		deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
		deleteButton.setTextColorKey(getTextColorKey());
		deleteButton.setGravity(Gravity.CENTER);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recyclerView.deleteItem(EditableItemView.this);
			}
		});
		int dw = getDeleteButtonWidth();
		deleteButton.setLayoutParams(new FrameLayout.LayoutParams(dw, getHeight()));
		if (deleteButton.getParent() != this)
			addViewInLayout(deleteButton, 0, deleteButton.getLayoutParams(), true);
		deleteButton.measure(
				MeasureSpec.makeMeasureSpec(dw, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		deleteButton.layout(getWidth() - dw, 0, getWidth(), getHeight());
		// The button starts hidden until a caller uses setDeleteVisibility; bringToFront then
		// draws it above the content.
		deleteButton.setVisibility(View.INVISIBLE);
		deleteButton.bringToFront();
	}

	public void setDeleteVisibility(int vis) {
		if (deleteButton != null && deleteButton.getParent() == this) {
			deleteButton.setVisibility(vis);
		}
	}

	public void invalidateDeleteButton() {
		if (deleteButton != null && deleteButton.getParent() == this) {
			deleteButton.invalidate();
		}
	}

	/**
	 * Detaches the button but keeps the reference. setDeleteVisibility and invalidateDeleteButton
	 * then do nothing, because the button's parent is no longer this view.
	 */
	public void hideDeleteButton() {
		if (deleteButton != null && deleteButton.getParent() == this)
			removeView(deleteButton);
	}

	/**
	 * Requires a bound viewHolder with a non-null item. With swipe enabled it runs the onCollapsed
	 * hook and returns true; otherwise it resets the item and returns false. onRecycle is called
	 * on the item in both cases.
	 */
	public final boolean toggleDeleteState() {
		boolean isSet = false;
		if (viewHolder.item.swipeEnabled) {
			onCollapsed();
			isSet = true;
		} else
			viewHolder.item.onReset();
		viewHolder.item.onRecycle();
		return isSet;
	}

	/**
	 * Same shape as toggleDeleteState: swipe-enabled items get the onSwipeToggle hook and a true
	 * result, and others get onSelectionChanged(set) and false. onPrepare always follows.
	 */
	public final boolean handleSwipeOpen(boolean set) {
		boolean isOpen = false;
		if (viewHolder.item.swipeEnabled) {
			onSwipeToggle(set);
			isOpen = true;
		} else
			viewHolder.item.onSelectionChanged(set);
		viewHolder.item.onPrepare();
		return isOpen;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Keeps the dispatchTouchEvent gate in step with the enabled state.
		touchEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		String s = "";
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				s = "action down";
				break;
			case MotionEvent.ACTION_MOVE:
				s = "action move";
				break;
			case MotionEvent.ACTION_UP:
				s = "action up";
				break;
			case MotionEvent.ACTION_CANCEL:
				s = "action cancel";
				break;
			default:
				break;
		}
		Log.d("DEVTOUCH", "child has an " + s);
		// Only an action value equal to ACTION_UP tells the recycler the dragged view is released;
		// the name worked out above is only logged.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (recyclerView != null) recyclerView.onDragViewRemoved(this);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public String toString() {
		int[] location = new int[2];
		getLocationOnScreen(location);
		return "left:" + location[0] +
				", top:" + location[1] +
				", bottom:" + (location[1] + getHeight()) +
				", right:" + (location[0] + getWidth());
	}

	/**
	 * Adds a hidden, unfocusable QBCheckBox with a fixed id as maskView. Any exception while
	 * creating or adding it is swallowed.
	 */
	public void addDeleteButton() {

		try
		{
			maskView = new QBCheckBox(getContext());
			maskView.setVisibility(View.GONE);
			maskView.setId(100001);
			maskView.setFocusable(false);
			addView(maskView);
		}catch(Exception e)
		{
		}
	}

	/**
	 * The info argument is not read. Each call creates another QBImageView2, gives it a fixed id,
	 * adds it on top and makes it the overlayView.
	 */
	public void setItemInfo(ScrollbarRecyclerView.ItemInfo info) {
		overlayView = new QBImageView2(getContext());
		overlayView.setId(100004);
		addView(overlayView);
	}
}
