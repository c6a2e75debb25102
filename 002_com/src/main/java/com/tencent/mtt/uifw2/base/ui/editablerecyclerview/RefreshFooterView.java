/*
 * A loading footer whose numbered state picks the label and whether the progress icon shows. A
 * registered listener is asked for more data on retry or when the footer is in its loading state.
 */
package com.tencent.mtt.uifw2.base.ui.editablerecyclerview;

import android.content.Context;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.res.ResourceFacade;
import com.tencent.mtt.uifw2.base.res.DensityUtils.DimenConstants;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;

public class RefreshFooterView extends LoadingView {
	public int state = 0;
	private OnLoadMoreListener listener;

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public RefreshFooterView(Context context, LoadingView.LoadingViewMode mode, boolean autoHideOnDetachedWindow) {
		super(context, mode, autoHideOnDetachedWindow);
		setFocusable(true);
		setText("正在加载...");
		setTextColorName("uifw_theme_recyclerview_refresh_text_color");
		setProgressBitmap(ResourceFacade.loadBitmap("uifw_recycler_refresh_progress"));
		// -1 is MATCH_PARENT, so the footer fills the width and is Dp54 tall.
		setLayoutParams(new LinearLayout.LayoutParams(-1, DimenConstants.Dp54));
		initLayout();
		setFocusable(true);
	}

	// 1:加载中 2:没有更多 3:加载失败 4:加载失败可点击重试 5:加载失败后自动重试 6:回到顶部 7:隐藏文字
	public void setState(int state) {
		this.state = state;
		if(this.state == 1){
			setText("正在加载...");
			// 0 and 8 are View.VISIBLE and View.GONE.
			setProgressVisibility(0);
		}else if(this.state == 2){
			setText("没有更多");
			setProgressVisibility(8);
		}else if(this.state == 3){
			setText("加载失败");
			setProgressVisibility(8);
		}else if(this.state == 4){
			setText("加载失败，点击重试");
			setProgressVisibility(8);
		}else if(this.state == 5){
			setText("加载失败");
			setProgressVisibility(8);
			// After 500 ms the label changes and the listener is called even if the state has
			// changed since then. The listener is read when the Runnable runs, not when it is
			// posted.
			postDelayed(new Runnable(){

				@Override
				public void run() {
					setText("上拉加载");
					if(listener != null)
						listener.onLoadMore();
				}
				
			}, 500);
		}else if(this.state == 6){
			setText("回到顶部");
			setProgressVisibility(8);
		}else if(this.state == 7){
			// Any state outside 1 to 7 is stored but leaves the label and progress unchanged.
			setText("");
			setProgressVisibility(8);
		}
	}
	
	/** Shown while loading (state 1): asks the listener for more. */
	public void onLoadMore() {
		// Does nothing unless the state is 1 and a listener is set.
		if (state == 1 && listener != null)
			listener.onLoadMore();
	}

	public void setListener(OnLoadMoreListener onLoadMoreListener){
		listener = onLoadMoreListener;
	}
	
	@Override
	public void switchSkin(){
		super.switchSkin();
		// The progress bitmap is loaded again by name after the base class switches the skin.
		setProgressBitmap(ResourceFacade.loadBitmap("uifw_recycler_refresh_progress"));
	}
}
