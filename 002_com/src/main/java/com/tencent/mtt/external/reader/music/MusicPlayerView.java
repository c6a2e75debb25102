/*
 * Builds a music player screen in code: a cover area above, or beside, an inflated control panel.
 * It forwards button taps, seeks and subtitle taps to a PlayerListener. The view switches between
 * two modes. Loading shows the cache bar and disables the buttons, and showPlayer shows the seek
 * bar and enables them. The download percent from setProgress is turned into "done/total" size
 * text using totalSize. playState records the last error or status shown, which decides what a
 * subtitle tap does. The two layout methods rewrite the LinearLayout params that initViews
 * attached, so initViews must run first, as the constructor ensures.
 */
package com.tencent.mtt.external.reader.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.reader.ReaderImageButton;
import com.tencent.mtt.external.reader.ReaderProgressBar;

/**
 * Acts as its own click listener for the three buttons and as the seek bar's progress listener.
 */
public class MusicPlayerView implements OnClickListener,
		ReaderProgressBar.OnProgressChangeListener {
	private LinearLayout rootLayout;
	private ImageView coverView;
	private LinearLayout coverContainer;
	private LinearLayout controlPanel;
	private Context context;
	private TextView titleView;
	private String defaultTitle;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView subtitleView;
	private ReaderImageButton prevButton;
	private ReaderImageButton nextButton;
	private ReaderImageButton playButton;
	private PlayerListener listener;
	private ReaderProgressBar progressBar;
	private ReaderProgressBar cacheProgressBar;
	/**
	 * Read once when the view is created. Later theme changes do not alter the alpha from
	 * getAlphaValue or the cover overlay.
	 */
	private boolean nightMode = BrowserEngine.getInstance().getLoader().isNightMode();
	/**
	 * Starts at 1 so setProgress has a nonzero total before setTotalSize is called.
	 */
	public float totalSize = 1;
	public int downloadedBytes = 0;
	public int progress = 0;
	
	/**
	 * 0 until showPlayState or showError sets it. A subtitle tap acts only on 2 (retry) or 1
	 * (refresh).
	 */
	int playState = 0;

	public MusicPlayerView(Context ctx) {
		super();
		this.context = ctx;
		initViews();	
	}
	
	private void setCacheProgress(int i) {
		// The cache bar's maximum is 100, so i is a percent.
		cacheProgressBar.setProgress(i, 100);
	}
	
	/**
	 * Returns null when loading runs out of memory or the resource is not a BitmapDrawable.
	 * Callers then keep the image they already show.
	 */
	private Drawable loadDrawable(int id) {
		Drawable drawable = null;
		try {
			drawable = this.context.getResources().getDrawable(id);
		} catch (OutOfMemoryError oom) {
			drawable = null;
		}

		if (drawable != null && (drawable instanceof BitmapDrawable)) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			Bitmap bmp = bmpDrawable.getBitmap();

			// Rewraps the bitmap in a new drawable before setting alpha, so the alpha goes on this
			// drawable only.
			drawable = BitmapUtils.getBmpDrawable(this.context.getResources(),
					bmp);
			drawable.setAlpha(getAlphaValue());
		} else {
			drawable = null;
		}
		return drawable;
	}

	private void initViews() {
		rootLayout = new LinearLayout(this.context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutParams ldp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(ldp);

		coverView = createCoverView();

		coverContainer = new LinearLayout(this.context);

		LayoutParams ldp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Adding with ldp2 is what makes getLayoutParams return LinearLayout.LayoutParams, which
		// the layout methods cast to.
		coverContainer.addView(coverView, ldp2);

		LayoutParams ldp4 = (LayoutParams) coverView.getLayoutParams();
		coverView.setLayoutParams(ldp4);

		// Inflated with a null parent, so the panel gets its params from ldp6 when added to
		// rootLayout.
		controlPanel = (LinearLayout) LayoutInflater.from(
				BrowserEngine.getInstance().getContext()).inflate(
				R.layout.o, null);

		LayoutParams ldp5 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		LayoutParams ldp6 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rootLayout.addView(coverContainer, ldp5);
		rootLayout.addView(controlPanel, ldp6);

		titleView = (TextView) controlPanel.findViewById(R.id.bw);
		currentTimeView = (TextView) controlPanel.findViewById(R.id.by);
		totalTimeView = (TextView) controlPanel.findViewById(R.id.c1);
		subtitleView = (TextView) controlPanel.findViewById(R.id.bx);
		// Taps reach the listener only while the subtitle is clickable. showPlayState and
		// showError turn that on, and resetState and showPlayer turn it off.
		subtitleView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					if(MusicPlayerView.this.playState == 2)
						listener.onRetry();
					else if(MusicPlayerView.this.playState == 1)
						listener.onRefresh();
				}
			}
		});

		prevButton = (ReaderImageButton) controlPanel.findViewById(R.id.c3);
		// The tag strings are what onClick dispatches on and must match the strings there.
		prevButton.setTag("mPreBtn");

		Drawable bgDrawable = loadDrawable(com.tencent.mtt.R.drawable.music_player_pre);
		if (bgDrawable != null) {
			prevButton.setImageDrawable(bgDrawable);
		}

		prevButton.setOnClickListener(this);

		nextButton = (ReaderImageButton) controlPanel.findViewById(R.id.c4);

		nextButton.setTag("mNextBtn");
		Drawable nDrawable = loadDrawable(com.tencent.mtt.R.drawable.music_player_next);
		if (nDrawable != null) {
			nextButton.setImageDrawable(nDrawable);
		}

		nextButton.setOnClickListener(this);

		playButton = (ReaderImageButton) controlPanel.findViewById(R.id.c2);
		playButton.setTag("mPlayBtn");
		// The play button starts with the stop image. setPlaying swaps it later.
		Drawable pDrawable = loadDrawable(com.tencent.mtt.R.drawable.music_player_stop);
		if (pDrawable != null) {
			playButton.setImageDrawable(pDrawable);
		}

		playButton.setOnClickListener(this);

		progressBar = (ReaderProgressBar) controlPanel.findViewById(R.id.bz);
		progressBar.setOnProgressChangeListener(this);

		cacheProgressBar = (ReaderProgressBar) controlPanel.findViewById(R.id.c0);
		
		// Must run after the findViewById lookups above, because applyTheme colors those views.
		applyTheme(nightMode);
		styleProgressBar();
		styleCacheBar();
	}

	/**
	 * Passes the seek-thumb image, then the progress color, then the background color to the seek
	 * bar, with thumb height from a6g and bar height from a6d.
	 */
	private void styleProgressBar() {
		Drawable pressDrawable = loadDrawable(com.tencent.mtt.R.drawable.music_play_seek_thumb);

		Drawable bgDrawable = new ColorDrawable(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_loadingbar_progress_color));
		Drawable thumbDrawable = new ColorDrawable(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_loadingbar_bg_color));
		int thumbHeight = ResourceHelper
				.getDimensionPixelSize(R.dimen.a6g);
		progressBar.setDrawables(pressDrawable, bgDrawable,
				thumbDrawable, thumbHeight);

		int barHeight = ResourceHelper
				.getDimensionPixelSize(R.dimen.a6d);
		progressBar.setBarHeight(barHeight);
	}

	private void styleCacheBar() {
		Drawable bgDrawable = new ColorDrawable(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_loadingbar_cache_color));
		Drawable thumbDrawable = new ColorDrawable(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_loadingbar_bg_color));
		int thumbHeight = ResourceHelper
				.getDimensionPixelSize(R.dimen.a6g);
		// Unlike the seek bar, no thumb image is given: the cache bar only displays progress.
		cacheProgressBar.setDrawables(null,
				bgDrawable, thumbDrawable, thumbHeight);

		int barHeight = ResourceHelper
				.getDimensionPixelSize(R.dimen.a6d);
		cacheProgressBar.setBarHeight(barHeight);
	}

	private ImageView createCoverView() {
		ImageView iv = new ImageView(context);
		// CENTER_INSIDE keeps the default image from being scaled up. applyTheme, run later in
		// initViews, replaces the #EEEEEE background.
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		Drawable defaultDrawable = ResourceHelper
				.getDrawable(com.tencent.mtt.R.drawable.music_player_image);
		iv.setImageDrawable(defaultDrawable);

		iv.setBackgroundColor(Color.parseColor("#EEEEEE"));

		return iv;
	}

	private int getAlphaValue() {
		// 0x99 is 153 of 255, about 60 percent opacity, for night mode.
		return nightMode ? 0x99 : 0xff;
	}

	/**
	 * Cover is a centered 175dp square. Its container is full height with 40dp side padding. The
	 * panel takes the rest of the width through weight 1 at 175dp high.
	 */
	public void setHorizontalLayout() {
		if (rootLayout.getOrientation() != LinearLayout.HORIZONTAL)
			rootLayout.setOrientation(LinearLayout.HORIZONTAL);

		LayoutParams ldp4 = (LayoutParams) coverView.getLayoutParams();
		ldp4.height = ResourceHelper.dpToPx(175);
		ldp4.width = ResourceHelper.dpToPx(175);
		ldp4.gravity = Gravity.CENTER;
		coverView.setLayoutParams(ldp4);

		coverContainer.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams ldp2 = (LayoutParams) coverContainer.getLayoutParams();
		ldp2.width = LayoutParams.WRAP_CONTENT;
		ldp2.height = LayoutParams.MATCH_PARENT;
		ldp2.weight = 0;
		coverContainer.setGravity(Gravity.CENTER_VERTICAL);
		coverContainer.setLayoutParams(ldp2);
		coverContainer.setPadding(ResourceHelper.dpToPx(40), 0,
				ResourceHelper.dpToPx(40), 0);

		LayoutParams ldp3 = (LayoutParams) controlPanel.getLayoutParams();
		ldp3.width = LayoutParams.WRAP_CONTENT;
		ldp3.height = ResourceHelper.dpToPx(175);
		ldp3.gravity = Gravity.CENTER_VERTICAL;
		ldp3.weight = 1.0f;
		controlPanel.setLayoutParams(ldp3);
		controlPanel.setPadding(0, 0, ResourceHelper.dpToPx(40), 0);
	}


	/**
	 * 2, 1 and 3 set matching title text, and any other value leaves the title as it was. Any
	 * value except 3 turns the subtitle into a clickable prompt. 3 hides the subtitle and enables
	 * the buttons.
	 */
	public void showPlayState(int error) {
		titleView.setVisibility(View.VISIBLE);
		playState = error;
		if(error == 2)
			titleView.setText(ResourceHelper.getStringById(R.string.akz));
		else if(error == 1)
			titleView.setText(ResourceHelper.getStringById(R.string.al0));
		else if(error == 3)
			titleView.setText(ResourceHelper.getStringById(R.string.al1));
		
		if(error != 3) {
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
			subtitleView.setClickable(true);
			subtitleView.setText(ResourceHelper.getStringById(R.string.aky));
		} else {
			subtitleView.setVisibility(View.GONE);
			prevButton.setEnabled(true);
			playButton.setEnabled(true);
			nextButton.setEnabled(true);	
		}
		
		
		currentTimeView.setText("--:--");
		totalTimeView.setText("--:--");
	}
	
	public void setCover(Bitmap bmp) {
		if (bmp != null) {
			// FIT_CENTER scales the real cover to fill the view, whereas the default image keeps
			// CENTER_INSIDE.
			coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (nightMode) {
				Drawable d1 = new BitmapDrawable(bmp);
				// Layers black at alpha 0x99 over the cover to dim it in night mode.
				Drawable d2 = new ColorDrawable(0x99000000);
				
				Drawable[] outs = new Drawable[] { d1, d2 };
				LayerDrawable ld = new LayerDrawable(outs);
				coverView.setImageDrawable(ld);
			} else {
				coverView.setImageBitmap(bmp);
			}
		} else {
			coverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// If the default image fails to load, the previous cover stays on screen.
			Drawable d = loadDrawable(com.tencent.mtt.R.drawable.music_player_image);
			if (d != null) {
				coverView.setImageDrawable(d);
			}
		}
	}

	@Override
	public void onDragStart(ReaderProgressBar bar) {
	}

	@Override
	public void onDragProgress(ReaderProgressBar bar, int progress) {
	}

	/**
	 * Called when a drag ends. The bar's progress is passed to the listener as is.
	 */
	@Override
	public void onSeek(ReaderProgressBar bar) {
		if (listener != null) {
			listener.onSeekTo(bar.getProgress());
		}
	}

	public void setDefaultTitle(String title) {
		this.defaultTitle = title;
	}

	public void setListener(PlayerListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		// A null or empty title falls back to defaultTitle, then to string akv.
		if (title == null || title.length() <= 0) {
			if (defaultTitle != null) {
				titleView.setText(defaultTitle);
			} else {
				titleView.setText(R.string.akv);
			}
		} else {
			titleView.setText(title);
		}
	}

	public void applyTheme(boolean isNightMode) {
		// Colors are fetched through ResourceHelper on every call.
		rootLayout.setBackgroundColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_bg_color));

		coverView.setBackgroundColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_cover_bg_color));
		titleView.setTextColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_title_color));
		subtitleView.setTextColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_author_color));
		currentTimeView.setTextColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_pasttime_color));
		totalTimeView.setTextColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_totaltime_color));
	}

	public ViewGroup getView() {
		return rootLayout;
	}

	public void setTotalSize(int size) {
		// The size is stored as a float. The subtitle shows it with the current downloadedBytes,
		// e.g. "0/3M" before any progress.
		totalSize = size;
		subtitleView.setText(StringUtils.getSizeString(downloadedBytes) + "/"
				+ StringUtils.getSizeString(totalSize));
	}

	public void setCurrentTime(String text) {
		currentTimeView.setText(text);
	}

	public void showLoading() {
		// Enters loading mode first, then replaces the title and clears the subtitle.
		resetState();
		titleView.setText(ResourceHelper.getText(R.string.aj9));
		subtitleView.setText("");
	}

	public void setTotalTime(String text) {
		totalTimeView.setText(text);
	}

	public void setProgress(int i) {
		// Percent to bytes, truncated by the cast. For example, i=50 with totalSize 2,000,000
		// gives 1,000,000. With the default totalSize of 1, any i below 100 gives 0.
		downloadedBytes = (int) (i * totalSize / 100.0);
		String downloadedText = StringUtils.getSizeString(downloadedBytes);

		String totalText = StringUtils.getSizeString(totalSize);

		subtitleView.setText(downloadedText + "/" + totalText);
		this.progress = i;
		setCacheProgress(this.progress);
	}

	/**
	 * Loading mode: cache bar shown, seek bar hidden, buttons disabled, times reset. playState is
	 * left as it was.
	 */
	public void resetState() {
		titleView.setVisibility(View.VISIBLE);
		subtitleView.setVisibility(View.VISIBLE);
		subtitleView.setClickable(false);
		subtitleView.setTextColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_author_color));
		setCacheProgress(0);
		cacheProgressBar.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		prevButton.setEnabled(false);
		playButton.setEnabled(false);
		nextButton.setEnabled(false);
		currentTimeView.setText("--:--");
		totalTimeView.setText("--:--");
	}

	// 0 shows the player, 3 keeps state 3, anything else is shown as state 2
	public void setPlayState(int state) {
		// For example, state 1 is shown as 2, so a later subtitle tap calls onRetry, not
		// onRefresh.
		if (state == 0) {
			showPlayer();
		} else if (state == 3) {
			showPlayState(3);
		} else {
			showPlayState(2);
		}
	}

	/**
	 * Switches to playing mode without changing the title text or playState.
	 */
	public void showPlayer() {
		titleView.setVisibility(View.VISIBLE);
		subtitleView.setVisibility(View.VISIBLE);
		subtitleView.setTextColor(ResourceHelper
				.getColor(com.tencent.mtt.R.color.music_player_author_color));
		subtitleView.setClickable(false);
		cacheProgressBar.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		prevButton.setEnabled(true);
		playButton.setEnabled(true);
		nextButton.setEnabled(true);
	}

	public void showError(String errorMsg) {
		titleView.setVisibility(View.VISIBLE);
		// Formats errorMsg into string al2. playState becomes 2, so a subtitle tap calls onRetry.
		// The buttons keep their enabled state.
		titleView.setText(context.getResources().getString(R.string.al2,
				errorMsg));
		subtitleView.setVisibility(View.VISIBLE);
		subtitleView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
		subtitleView.setClickable(true);
		subtitleView.setClickable(true);
		subtitleView.setText(ResourceHelper.getStringById(R.string.aky));
		playState = 2;
		
		currentTimeView.setText("--:--");
		totalTimeView.setText("--:--");
	}

	public void showUnavailable() {
		// Reuses loading mode, so the buttons stay disabled.
		resetState();
		titleView.setText(ResourceHelper.getText(R.string.ajo));
		subtitleView.setText("--/--");
	}

	public void setSubtitle(String author, String size) {
		String text;
		// A null author falls back to string aku. The size, if given, is appended after a space.
		if (author == null) {
			text = ResourceHelper.getStringById(R.string.aku);
		} else {
			text = author;
		}

		if (size != null) {
			text = text + " " + size;
		}

		subtitleView.setText(text);
	}

	public void setPlaying(boolean isPlaying) {
		// true shows the music_player_play image and false shows music_player_stop. A failed load
		// keeps the current image.
		if (isPlaying) {
			Drawable pDrawable3 = loadDrawable(com.tencent.mtt.R.drawable.music_player_play);
			if (pDrawable3 != null) {
				playButton.setImageDrawable(pDrawable3);
			}
		} else {
			Drawable pDrawable4 = loadDrawable(com.tencent.mtt.R.drawable.music_player_stop);
			if (pDrawable4 != null) {
				playButton.setImageDrawable(pDrawable4);
			}
		}
	}

	public void setCoverBytes(byte[] bytes) {
		if (bytes != null) {
			Bitmap bmp = null;
			try {
				// Undecodable bytes make decodeByteArray return null, and the catches turn
				// exceptions and errors such as OutOfMemoryError into null. The finally block then
				// always calls setCover, which shows the default image for null.
				bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Exception e) {
				bmp = null;
			} catch (Error e) {
				bmp = null;
			} finally {
				setCover(bmp);
			}
		} else {
			coverView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			Drawable d = loadDrawable(com.tencent.mtt.R.drawable.music_player_image);
			if (d != null) {
				coverView.setImageDrawable(d);
			}
		}
	}

	public void setVerticalLayout() {
		if (rootLayout.getOrientation() != LinearLayout.VERTICAL)
			rootLayout.setOrientation(LinearLayout.VERTICAL);

		int screenWidth = BrowserEngine.getInstance().getScreenWidth();
		// Example: screen 1080x1920 with dpToPx(47)=141 gives dp=819 and
		// padding=min(1080,819)=819. The cover is then 655px square, since 0.8*819 truncates.
		int dp = BrowserEngine.getInstance().getScreenHeight() / 2 - ResourceHelper.dpToPx(47);
		int padding = screenWidth > dp ? dp : screenWidth;
		LayoutParams ldp4 = (LayoutParams) coverView.getLayoutParams();
		ldp4.height = (int) (0.8f * padding);
		ldp4.width = (int) (0.8f * padding);
		ldp4.gravity = Gravity.BOTTOM;
		coverView.setLayoutParams(ldp4);

		coverContainer.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams ldp2 = (LayoutParams) coverContainer.getLayoutParams();
		ldp2.width = LayoutParams.MATCH_PARENT;
		// Height 0 with weight 1 on both container and panel splits the height evenly between
		// them.
		ldp2.height = 0;
		ldp2.weight = 1.0f;
		coverContainer.setLayoutParams(ldp2);
		coverContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		coverContainer.setPadding(0, 0, 0, 0);

		LayoutParams ldp3 = (LayoutParams) controlPanel.getLayoutParams();
		ldp3.width = LayoutParams.MATCH_PARENT;
		ldp3.height = 0;
		ldp3.weight = 1.0f;
		ldp3.gravity = Gravity.NO_GRAVITY;
		controlPanel.setLayoutParams(ldp3);
		controlPanel.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			// Only the three tagged buttons route here. Any other tag is ignored.
			String tag = (String) view.getTag();

			if (tag.equals("mPreBtn")) {
				listener.onPrevious();
			} else if (tag.equals("mNextBtn")) {
				listener.onNext();
			} else if (tag.equals("mPlayBtn")) {
				listener.onTogglePlay();
			}
		}
	}

	public void setLoadingProgress(int i) {
		progressBar.setEnabled(true);
		// Detaches the listener while setting progress, so a change callback raised by setProgress
		// reaches nobody. It then reattaches this view.
		progressBar.setOnProgressChangeListener(null);
		progressBar.setProgress(i, 100);
		progressBar.setOnProgressChangeListener(this);
	}

	/**
	 * Receives user actions from this view. onRetry and onRefresh come only from subtitle taps.
	 */
	public interface PlayerListener {
		public void onSeekTo(int progress);

		public void onTogglePlay();

		public void onPrevious();

		public void onNext();
		
		public void onRetry();
		
		public void onRefresh();
	}
}
