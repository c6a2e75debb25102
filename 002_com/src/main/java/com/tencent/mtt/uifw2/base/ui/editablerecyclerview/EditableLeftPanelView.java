/*
 * Wraps an item with a check mask on the left, the content in the middle and an optional extra
 * view on the right. Swipe callbacks are switched on target ids 100001 (mask) and 100003
 * (content). onSwiped records the starting state, onSwipeProgress slides the mask and narrows the
 * content frame by frame, and onScrollStateChanged commits final margins. The swiped flag gates
 * those callbacks: they do nothing until it is set and only the content branch clears it, so the
 * mask's end step must run before the content's.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;

/**
 * 左边复选框，中间内容，右边按钮的横向滑动包装类
 */
public class EditableLeftPanelView extends EditableItemView {
	/**
	 * The content's right edge captured when a swipe of the content starts. Progress frames
	 * measure from it, so it must be set before onSwipeProgress uses id 100003.
	 */
	private int contentRight;

	public EditableLeftPanelView(Context context, ScrollbarRecyclerView parentView) {
		super(context, parentView);
	}

	@Override
	public void addDeleteButton() {
		super.addDeleteButton();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DimenConstants.Dp42, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.LEFT;
		params.leftMargin = DimenConstants.Dp9A;
		maskView.setLayoutParams(params);
	}

	@Override
	public void onSwipeProgress(float percentage, int targetViewId, boolean openOrClose) {
		if(!swiped){
			return;
		}
		float alpha = .0f;
		switch (targetViewId) {
		case 100001:
			if (openOrClose) {
				// alpha holds an X translation here. When opening at percentage 0.25 it is
				// -0.75*Dp42, and at 1 it is 0, with the mask fully in place. Closing runs the
				// same range backwards.
				float width = DimenConstants.Dp42 * percentage;
				alpha = width - DimenConstants.Dp42;
				ViewAlphaHelper.setTranslationX(maskView, alpha);
			} else {
				float width = DimenConstants.Dp42 * (1 - percentage);
				alpha = width - DimenConstants.Dp42;
				ViewAlphaHelper.setTranslationX(maskView, alpha);
			}
			break;
		case 100003:
			if (!openOrClose) {
				// Flipping the percentage lets one formula serve both directions.
				percentage = 1 - percentage;
			}
			// The left inset grows to Dp42 minus item.offset, and the right edge pulls in by Dp40
			// only when an extra view exists. For example, at percentage 0.5 with offset 0 and no
			// extra view, left is Dp42/2 and right is contentRight.
			int left = (int)((DimenConstants.Dp42 - viewHolder.item.offset) * percentage);
			int rightBoundary = extraView == null ? 0 : DimenConstants.Dp40;
			int right = (int)(contentRight - rightBoundary * percentage);
			// Measuring with EXACTLY specs before layout() makes the content lay out its children
			// at the new width on each frame without waiting for a layout pass.
			contentView.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(contentView.getBottom() - contentView.getTop(), View.MeasureSpec.EXACTLY));
			contentView.layout(left, contentView.getTop(), right, contentView.getBottom());
			contentView.invalidate();
			break;
		}
	}

	@Override
	public void onStateChanged(final int targetViewId) {
		if(!swiped){
			return;
		}
		switch (targetViewId) {
		case 100001:
			// The mask is made visible as soon as its state changes, while it is still translated
			// off to the left.
			maskView.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onScrollStateChanged(int id, boolean openOrClose) {
		if(!swiped){
			return;
		}
		switch (id) {
		case 100001:
			if(!openOrClose) {
				// When closing ends, the mask becomes INVISIBLE and a visible extra view becomes
				// GONE.
				maskView.setVisibility(View.INVISIBLE);
				if(extraView != null && extraView.getVisibility() == View.VISIBLE) {
					extraView.setVisibility(View.GONE);
				}
			} 
			break;
		case 100003:
			if(openOrClose){
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
				// These margins match the frame at percentage 1 when opening, so later layout
				// passes keep the content where the animation left it. Closing sets them back to
				// 0.
				layoutParams.leftMargin = DimenConstants.Dp42 - viewHolder.item.offset;
				layoutParams.rightMargin = extraView == null ? 0 : DimenConstants.Dp40;
				contentView.setLayoutParams(layoutParams);
			}else{
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)contentView.getLayoutParams();
				layoutParams.leftMargin = 0;
				layoutParams.rightMargin = 0;
				contentView.setLayoutParams(layoutParams);
			}
			// Only the content branch clears swiped, which ends the progress and state callbacks
			// for this swipe.
			swiped = false;
			break;
		}
	}

	@Override
	public void onSwiped(int adapterPosition, boolean direction, boolean needAnim) {
		super.onSwiped(adapterPosition, direction, needAnim);
		switch (adapterPosition) {
		case 100001:
			// The value passed as adapterPosition is matched against the target ids. needAnim
			// becomes the mask's checked state, and the mask starts a full Dp42 to the left.
			maskView.setChecked(needAnim);
			ViewAlphaHelper.setTranslationX(maskView, -DimenConstants.Dp42);
			break;
		case 100003:
			contentRight = contentView.getRight();
			break;
		}
	}

	@Override
	public void onContentAttached(View attachedView) {
		if(attachedView != null) {
			extraView = attachedView;
			if(extraView instanceof ImageView){
				((ImageView)extraView)
						.setScaleType(ImageView.ScaleType.CENTER);
			}
			// The Dp40 width matches the right margin the content reserves when open.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					DimenConstants.Dp40, FrameLayout.LayoutParams.MATCH_PARENT);
			param.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			extraView.setLayoutParams(param);
			extraView.setVisibility(View.GONE);
			extraView.setId(100002);
			addView(extraView);
		}
	}

	@Override
	public void setItemInfo(ScrollbarRecyclerView.ItemInfo itemInfo) {
        super.setItemInfo(itemInfo);
		FrameLayout.LayoutParams layoutParams;
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemInfo.type);
		layoutParams.leftMargin = itemInfo.width;
		layoutParams.rightMargin = itemInfo.height;
		layoutParams.gravity = Gravity.BOTTOM;
		overlayView.setLayoutParams(layoutParams);
		overlayView.setBackgroundNormalIds(itemInfo.key, itemInfo.value);
	}

	@Override
	public void onSwipeToggle(boolean openOrClose) {
		if(!viewHolder.isEditEnabled()){
			return;
		}
		if(extraView != null) {
			// Shown at alpha 0 first so the fade-in starts from transparent.
			extraView.setVisibility(View.VISIBLE);
			ViewAlphaHelper.setAlpha(extraView, 0f);
			ViewPropertyAnimatorWrapper.animate(extraView).alpha(1f).start();		
		}	
	}

	@Override
	public void onCollapsed() {
		if(!viewHolder.isEditEnabled()){
			return;
		}
		if(extraView != null) {		
			// The alpha is not reset before fading, so the fade-out starts from the view's current
			// alpha and the view is hidden at the end.
			extraView.setVisibility(View.VISIBLE);
			ViewPropertyAnimatorWrapper.animate(extraView).alpha(0f).withEndAction(new Runnable(){
				@Override
				public void run() {
					extraView.setVisibility(View.GONE);
				}
			}).start();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
