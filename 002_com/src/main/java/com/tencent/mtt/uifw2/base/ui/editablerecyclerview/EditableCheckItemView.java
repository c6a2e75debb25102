/*
 * Lays out an editable item with a check mask centered at the bottom and an optional extra view at
 * the top left. An overlay strip is placed from ItemInfo. Entering edit mode through onSwipeToggle
 * shows and fades in the mask and the extra view over 120 ms. onCollapsed fades them out and hides
 * them at the end. Both do nothing while the holder's edit mode is off, and the mask part also
 * needs the checkbox to be enabled.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;

/**
 * 含有复选框和附加图标的可编辑Item视图
 */
public class EditableCheckItemView extends EditableItemView {
	public EditableCheckItemView(Context context, ScrollbarRecyclerView parentView) {
		super(context, parentView);
	}
	
	@Override
	public void addDeleteButton() {
		super.addDeleteButton();
		// The mask is sized to its own box dimensions. leftMargin 0 replaces any margin the base
		// layout gave it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maskView.getBoxWidth(), maskView.getBoxHeight());
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.leftMargin = 0;
		maskView.setLayoutParams(params);
	}

	@Override
	public void onSwiped(int adapterposition, boolean checked, boolean needAnim) {
		super.onSwiped(adapterposition, checked, needAnim);
	}

	@Override
	public void onContentAttached(View attachedView) {
		if(attachedView != null) {
			// Kept in extraView so the toggle and collapse animations can reach it. It starts GONE
			// and gets the fixed id 100002, the same id EditableLeftPanelView uses.
			extraView = attachedView;
			if(extraView instanceof ImageView){
				((ImageView)extraView)
						.setScaleType(ImageView.ScaleType.CENTER);
			}
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.TOP | Gravity.LEFT;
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
		// The ItemInfo fields feed the overlay as they stand: type gives its height, width its
		// left margin, height its right margin, and key and value its background ids.
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, itemInfo.type);
		layoutParams.leftMargin = itemInfo.width;
		layoutParams.rightMargin = itemInfo.height;
		layoutParams.gravity = Gravity.BOTTOM;
		overlayView.setLayoutParams(layoutParams);
		overlayView.setBackgroundNormalIds(itemInfo.key, itemInfo.value);
	}
	
	@Override
	public void onSwipeToggle(boolean openOrClose) {
		// Unlike onCollapsed, this also returns early when there is no mask, so the extra view is
		// not shown in that case either.
		if(!viewHolder.isEditEnabled() || maskView == null){
			return;
		}
		if(maskView != null && viewHolder.isCheckBoxEnabled()){
			// The checked state follows openOrClose. The mask is made visible at alpha 0 before
			// fading in, so it never flashes at full opacity.
			maskView.setChecked(openOrClose);
			maskView.setVisibility(View.VISIBLE);
			ViewAlphaHelper.setAlpha(maskView, 0f);
			ViewPropertyAnimatorWrapper.animate(maskView).alpha(1f).setDuration(120L).start();		
		}
		
		if(extraView != null) {				
			extraView.setVisibility(View.VISIBLE);
			ViewAlphaHelper.setAlpha(extraView, 0f);
			ViewPropertyAnimatorWrapper.animate(extraView).alpha(1f).setDuration(120L).start();		
		}	
	}
	
	@Override
	public void onCollapsed() {
		if(!viewHolder.isEditEnabled()){
			return;
		}
		if(maskView != null && viewHolder.isCheckBoxEnabled()){
			maskView.setChecked(false);
			ViewAlphaHelper.setAlpha(maskView, 1f);
			// The end action hides the mask and restores alpha 1, so it does not stay
			// invisible-but-transparent.
			ViewPropertyAnimatorWrapper.animate(maskView).alpha(0f).setDuration(120L).withEndAction(new Runnable(){
				@Override
				public void run() {
					ViewAlphaHelper.setAlpha(maskView, 1f);
					maskView.setVisibility(View.GONE);
				}
			}).start();
		}
		if(extraView != null) {
			ViewAlphaHelper.setAlpha(extraView, 1f);
			// The extra view keeps alpha 0 after hiding. onSwipeToggle sets alpha to 0 again
			// before fading it in.
			ViewPropertyAnimatorWrapper.animate(extraView).alpha(0f).setDuration(120L).withEndAction(new Runnable(){
				@Override
				public void run() {
					extraView.setVisibility(View.GONE);
				}
			}).start();
		}
	}
}
