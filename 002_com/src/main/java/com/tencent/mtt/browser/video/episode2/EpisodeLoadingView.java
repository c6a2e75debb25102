/*
 * Shows a loading row for the episode list that can turn into an error row with a retry link. A
 * horizontal container centered in the view holds the spinner-and-text LoadingView and an
 * underlined retry label. showRetry and showLoading move between the two looks, and setState keeps
 * the view clickable only in the retry state. A click in that state goes to the RetryListener set
 * by the owner, which decides when to call showLoading again.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView.LoadingViewMode;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

public class EpisodeLoadingView extends QBRelativeLayout implements View.OnClickListener {

    /**
     * state_unknown means loading, with the view not clickable; state_need_retry means failed,
     * with the view clickable.
     */
    private static final int state_unknown = 1;
    private static final int state_need_retry = 2;

    // the height of loading view
    public final static int LOADING_HEIGHT = ResourceHelper.getDimensionPixelSize(R.dimen.vq);

    // loading view
    private LoadingView loadingView;
    // loading error view
    private QBImageTextView retryView;

    private int state = state_unknown;

    /**
     * Called with this view when it is tapped in the retry state; while it is null, taps are
     * ignored.
     */
    RetryListener listener;

    public interface RetryListener {
	void onRetry(View v);
    }

    public void setListener(RetryListener listener) {
	this.listener = listener;
    }

    /**
     * Shows the loading error state and makes the view clickable for retry.
     */
    public void showRetry() {
	setState(state_need_retry);
	loadingView.stopLoading();
	String loadingErrorWord = ResourceHelper.getStringById(R.string.video_episode_loading_error);
	loadingView.setLoadingText(loadingErrorWord);
	retryView.setVisibility(View.VISIBLE);
	// Layout is redone because the retry label goes from GONE to VISIBLE and widens the centered
	// row.
	forceLayout();
	invalidate();
    }

    /**
     * Switches back to the loading state; does nothing if it is already loading.
     */
    public void showLoading() {
	// Starts in state_unknown with the spinner already running, so showLoading() before any showRetry()
	// does nothing.
	if (state != state_unknown) {
	    setState(state_unknown);
	    loadingView.startLoading();
	    retryView.setVisibility(View.GONE);
	    String loadingWord = ResourceHelper.getStringById(R.string.video_episode_loading);
	    loadingView.setLoadingText(loadingWord);
	    forceLayout();
	    invalidate();
	}
    }

    public EpisodeLoadingView(Context context) {
	super(context);
	LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LOADING_HEIGHT);
	setLayoutParams(lp);
	int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hj);
	loadingView = new LoadingView(context, LoadingViewMode.ImageLeftTextRight, false);
	loadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
	int offset = ResourceHelper.getDimensionPixelSize(R.dimen.u5);
	loadingView.setSpacing(offset);
	loadingView.setLoadingIcon(ResourceHelper.getDrawableByName("uifw_read_summary_loading_icon"));
	String loadingWord = ResourceHelper.getStringById(R.string.video_episode_loading);
	loadingView.setLoadingText(loadingWord);
	loadingView.setTextSize(textSize);
	loadingView.setTextColorName("read_portal_refresh_text");
	// Starts spinning at once, matching the initial state_unknown.
	loadingView.startLoading();
	String errorWord = ResourceHelper.getStringById(R.string.video_episode_loading_retry);
	retryView = new QBImageTextView(context);
	retryView.textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	// Not clickable, so taps on the label fall through to this view's own listener.
	retryView.setClickable(false);
	retryView.setText(errorWord);
	retryView.setTextSize(textSize);
	retryView.setTextId("theme_common_color_b1");
	retryView.setGravity(Gravity.CENTER);
	LinearLayout.LayoutParams retryViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	retryViewParams.gravity = Gravity.CENTER;
	retryView.setLayoutParams(retryViewParams);
	retryView.setVisibility(View.GONE);
	// This anonymous listener, not the empty onClick below, handles clicks, and it only fires
	// while setState has made the view clickable.
	this.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (listener != null) {
		    listener.onRetry(EpisodeLoadingView.this);
		}
	    }
	});
	RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	// The row is centered horizontally and vertically within LOADING_HEIGHT.
	containerParams.addRule(CENTER_IN_PARENT);
	LinearLayout container = new LinearLayout(getContext());
	container.setOrientation(LinearLayout.HORIZONTAL);
	container.addView(loadingView);
	container.addView(retryView);
	addView(container, containerParams);
    }

    private void setState(int s) {
	state = s;
	// Clickability follows the state; any other value only updates the field.
	switch (state) {
	case state_unknown:
	    this.setClickable(false);
	    break;
	case state_need_retry:
	    this.setClickable(true);
	    break;
	}
    }

    /**
     * Left empty because this view is never registered as its own click listener.
     */
    @Override
    public void onClick(View v) {

    }
}
