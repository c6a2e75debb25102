/*
 * Shows a full-screen window that previews a chosen image as the browser's custom wallpaper. The
 * image is framed by shadow strips, and address-bar, home-page and toolbar overlays can be
 * switched on over it. The constructor calls onStart(), which builds the view tree and asks a
 * background HandlerThread to decode the image. The decoded bitmap comes back to the main thread
 * through uiHandler, which shows it and makes Finish clickable. Finish draws the preview into a
 * bitmap, hands it to the skin loader and dismisses, while Back only dismisses. checkPress()
 * attaches the view to the window manager, and onDetachedFromWindow() quits the worker, drops the
 * skin listener and recycles the bitmap.
 */
package com.tencent.mtt.browser.skin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.resource.SkinManager;
import com.tencent.mtt.base.resource.ValueSink;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.FileListAdapter2;
import com.tencent.mtt.browser.setting.SettingsPageLifecycle;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;
import com.tencent.mtt.uifw2.base.ui.widget.LoadingView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinnableView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.io.IOException;
import java.io.InputStream;

/**
 * Registers itself as a listener on the skin manager, but the entry and group callbacks it
 * implements all have empty bodies.
 */
public class SkinPreviewView extends QBRelativeLayout implements ValueSink,
		SettingsPageLifecycle {

	private Context context;
	private SkinManager skinManager;

	/**
	 * Written on the worker thread in decodePreview(), shown on the main thread when MSG_PREVIEW
	 * arrives, and recycled in onDetachedFromWindow().
	 */
	private Bitmap previewBitmap = null;
	private SkinLinearLayout contentRow;
	private SkinnableView statusBar;
	private SkinLinearLayout previewColumn;
	private SkinnableView leftEdge;
	private SkinLinearLayout phoneFrame;
	private QBImageView2 adrBarImage;
	private QBImageView2 homePageImage;
	private QBRelativeLayout toolBarLayer;
	private QBImageView2 toolBarImage;
	private SkinnableView rightEdge;
	private SkinnableView bottomEdge;
	private QBRelativeLayout overlayLayout;
	private QBRelativeLayout buttonBar;
	private QBRelativeLayout loadingLayer;
	private LoadingView loadingView;
	private SkinZoomImageView previewImage;
	/**
	 * Portrait-oriented screen size set in the constructor. buildLayout() subtracts the status bar
	 * height from screenHeight and then derives the pixel sizes below from these two values.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int previewWidth = 0;
	private int previewHeight = 0;
	private int previewTop = 0;
	private int barMarginTop = 0;
	private int buttonMargin = 0;
	private QBImageTextView backButton;
	private QBImageTextView previewButton;
	private QBImageTextView finishButton;

	/**
	 * Cleared by Finish, after which dispatchTouchEvent swallows every touch so nothing can be
	 * pressed while the wallpaper is applied and the window closes.
	 */
	boolean inputEnabled = true;
	boolean previewVisible = false;
	/**
	 * Set by Finish; dismiss() calls the callback only when this is true, so leaving through Back
	 * does not call exitSelectMode().
	 */
	boolean finished = false;
	boolean statsEnabled = false;

	/**
	 * Handled by uiHandler: MSG_ENABLE applies the wallpaper, MSG_ENABLE_DUMP dismisses,
	 * MSG_DISABLE_DUMP hides the spinner and MSG_PREVIEW shows the decoded bitmap.
	 */
	final private static int MSG_ENABLE = 0x50002;
	final private static int MSG_ENABLE_DUMP = 0x50003;
	final private static int MSG_DISABLE_DUMP = 0x50005;
	final private static int MSG_PREVIEW = 0x50006;
	/**
	 * Bound to the main looper, so the worker thread can hand results back and all view changes
	 * still happen on the UI thread.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ENABLE:
				applyCustomWallpaper();
				break;
			case MSG_ENABLE_DUMP:
				dismiss();
				break;
			case MSG_DISABLE_DUMP:
				hideLoading();
				break;
			case MSG_PREVIEW:
				// decodePreview() posts MSG_PREVIEW only after previewBitmap has been set to a
				// non-null bitmap.
				previewImage.setImageBitmap(previewBitmap);
				finishButton.setClickable(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on workerThread's looper, so decoding the image in decodePreview() stays off the main thread.
	 */
	class PreviewHandler extends Handler {
		static final int EVENT_LOAD = 0x50001;

		public PreviewHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_LOAD:
				decodePreview();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Created once in onStart() and stopped through quitWorker(); loadHandler posts work to its
	 * looper.
	 */
	HandlerThread workerThread;
	PreviewHandler loadHandler;

	private String imagePath;

	/**
	 * These three are loaded when the fields are initialized, before the constructor body runs. A
	 * null or zero-width bitmap is left out of the layout rather than sized.
	 */
	private Bitmap adrBarForeground = ResourceHelper
			.getBitmapById(R.drawable.skin_preview_adrbar_fg);
	private Bitmap homePageForeground = ResourceHelper
			.getBitmapById(R.drawable.skin_preview_homepage_fg);
	private Bitmap toolBarForeground = ResourceHelper
			.getBitmapById(R.drawable.skin_preview_toolbar_fg);

	public SkinPreviewView(Context context, String path) {
		super(context);
		this.context = context;
		this.imagePath = path;
		// In landscape the two sides are swapped, so the layout below is always computed as if the
		// device were upright.
		if (!BrowserEngine.getInstance().isLandscape()) {
			screenWidth = BrowserEngine.getInstance().getScreenWidth();
			screenHeight = BrowserEngine.getInstance().getScreenHeight();
		} else {
			screenWidth = BrowserEngine.getInstance().getScreenHeight();
			screenHeight = BrowserEngine.getInstance().getScreenWidth();
		}
		skinManager = BrowserEngine.getInstance().getLoader();
		// The listener is removed again in onDetachedFromWindow(), or in checkPress() when the
		// window cannot be added.
		skinManager.addListener(this);
		onStart();
	}

	/**
	 * Animates alpha to 1 over 300 ms and marks the view visible at the end. togglePreview() also
	 * makes it visible first so that the fade is drawn.
	 */
	private void fadeIn(final View v) {
		ViewPropertyAnimatorWrapper.animate(v).alpha(1.0f).setDuration(300L)
				.withEndAction(new Runnable() {

					@Override
					public void run() {
						v.setVisibility(View.VISIBLE);
					}
				}).start();
	}

	/**
	 * The view becomes invisible only once alpha has reached 0, so the whole fade is seen.
	 */
	private void fadeOut(final View v) {
		ViewPropertyAnimatorWrapper.animate(v).alpha(0f).setDuration(300L)
				.withEndAction(new Runnable() {

					@Override
					public void run() {
						v.setVisibility(View.INVISIBLE);
					}
				}).start();
	}

	/**
	 * Builds three stacked layers: previewImage at the bottom, then the shadow frame (contentRow),
	 * then the buttons and spinner (overlayLayout). The frame leaves only the phoneFrame area
	 * uncovered.
	 */
	private void buildLayout() {

		screenHeight -= BrowserEngine.getInstance().getStatusBarHeightInternal();
		// Example: 1080 x 1920 with a 60 px status bar gives screenHeight 1860, previewTop 372 -
		// 108 = 264, previewWidth 864 and previewHeight 1488.
		previewTop = screenHeight * 2 / 10 - screenWidth * 1 / 10;
		// Splits the width left over by two button widths into eighths. A 300 px button on a 1080
		// px screen gives (1080 - 600) / 8 = 60.
		buttonMargin = (screenWidth - ResourceHelper
				.getDimensionPixelOffset(com.android.browserirob.R.dimen.skin_custom_btn_width) * 2) / 8;
		previewWidth = screenWidth * 8 / 10;
		previewHeight = screenHeight * 8 / 10;

		// This goes negative when a tenth of the width exceeds a fifth of the height. For example,
		// 2000 x 800 gives 160 - 200 = -40, which is clamped to 0.
		if (previewTop < 0) {
			previewTop = 0;
		}
		// Centers the button bar in the top strip. With previewTop 264 and a 100 px button, the
		// top margin is (264 - 100) / 2 = 82.
		barMarginTop = (previewTop - ResourceHelper
				.getDimensionPixelOffset(com.android.browserirob.R.dimen.skin_custom_btn_height)) / 2;
		if (barMarginTop < 0) {
			barMarginTop = 0;
		}

		setBackgroundColor(ResourceHelper.getColor(R.color.skin_custom_background));

		LayoutParams layoutParams = null;
		final int shadowColor = ResourceHelper
				.getColor(R.color.skin_custom_shadow);

		// A vertical stack: the top strip of height previewTop, then a row holding leftEdge,
		// phoneFrame and rightEdge, then bottomEdge filling the rest.
		contentRow = new SkinLinearLayout(context);
		contentRow.setOrientation(LinearLayout.VERTICAL);

		statusBar = new SkinnableView(context);
		statusBar.setBackgroundColor(shadowColor);
		contentRow.addView(statusBar, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, previewTop));

		previewColumn = new SkinLinearLayout(context);
		previewColumn.setOrientation(LinearLayout.HORIZONTAL);

		contentRow.addView(previewColumn, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, previewHeight));

		leftEdge = new SkinnableView(context);
		leftEdge.setBackgroundColor(shadowColor);
		// This width matches the left margin given to previewImage, so the image lines up exactly
		// with phoneFrame.
		previewColumn.addView(leftEdge, new LayoutParams(
				screenWidth * 1 / 10,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		phoneFrame = new SkinLinearLayout(context);
		phoneFrame.setOrientation(LinearLayout.VERTICAL);

		previewColumn.addView(phoneFrame, new LayoutParams(previewWidth,
				previewHeight));

		adrBarImage = new QBImageView2(context);
		adrBarImage.setScaleType(ScaleType.FIT_CENTER);
		// The height keeps the bitmap's aspect ratio at previewWidth. A 720 x 96 bitmap at width
		// 864 gets 864 * 96 / 720 = 115 px.
		if (adrBarForeground != null && adrBarForeground.getWidth() != 0) {
			layoutParams = new LayoutParams(previewWidth, previewWidth
					* adrBarForeground.getHeight() / adrBarForeground.getWidth());
			adrBarImage.setLayoutParams(layoutParams);
			adrBarImage.setImageBitmap(adrBarForeground);
		}
		phoneFrame.addView(adrBarImage);

		homePageImage = new QBImageView2(context);
		homePageImage.setScaleType(ScaleType.FIT_CENTER);
		if (homePageForeground != null && homePageForeground.getWidth() != 0) {
			layoutParams = new LayoutParams(previewWidth, previewWidth
					* homePageForeground.getHeight()
					/ homePageForeground.getWidth());
			homePageImage.setLayoutParams(layoutParams);
			homePageImage.setImageBitmap(homePageForeground);
		}
		phoneFrame.addView(homePageImage);

		// Fills whatever height of phoneFrame remains below the address bar and home page. Its
		// toolbar is pinned to the bottom, so it sits at the foot of the frame.
		toolBarLayer = new QBRelativeLayout(context);
		phoneFrame.addView(toolBarLayer, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		toolBarImage = new QBImageView2(context);
		toolBarImage.setScaleType(ScaleType.FIT_CENTER);
		if (toolBarForeground != null && toolBarForeground.getWidth() != 0) {
			layoutParams = new LayoutParams(previewWidth, previewWidth
					* toolBarForeground.getHeight()
					/ toolBarForeground.getWidth());
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			toolBarImage.setLayoutParams(layoutParams);
			toolBarImage.setImageBitmap(toolBarForeground);
		}
		toolBarLayer.addView(toolBarImage);

		// The overlays stay hidden until the preview button is pressed.
		adrBarImage.setVisibility(View.INVISIBLE);
		homePageImage.setVisibility(View.INVISIBLE);
		toolBarImage.setVisibility(View.INVISIBLE);

		rightEdge = new SkinnableView(context);
		rightEdge.setBackgroundColor(shadowColor);
		// MATCH_PARENT here takes the width left in the row after leftEdge and phoneFrame.
		previewColumn.addView(rightEdge, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		bottomEdge = new SkinnableView(context);
		bottomEdge.setBackgroundColor(shadowColor);
		// Fills the height left below the preview row.
		contentRow.addView(bottomEdge, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		overlayLayout = new QBRelativeLayout(context);
		buttonBar = new QBRelativeLayout(context);
		LayoutParams params1 = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.skin_custom_btn_height));
		params1.topMargin = barMarginTop;

		buttonBar.setLayoutParams(params1);

		overlayLayout.addView(buttonBar);

		loadingLayer = new QBRelativeLayout(context);
		overlayLayout.addView(loadingLayer, new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		loadingView = new LoadingView(context,
				LoadingView.LoadingViewMode.ImageTopTextBottom, false);
		loadingView.setLoadingDrawable(ResourceHelper.getDrawable(R.drawable.loading_fg_normal));
		loadingView.setImageSize(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.loading_image_size));

		LayoutParams params2 = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingView.setLayoutParams(params2);
		loadingLayer.addView(loadingView);

		// The spinner runs from now until decodePreview() posts MSG_DISABLE_DUMP.
		showLoading();

		backButton = new QBImageTextView(context);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissal is posted with a delay. dispatchKeyEvent checks for this pending
				// message so that the back key does not dismiss a second time.
				uiHandler.sendEmptyMessageDelayed(MSG_ENABLE_DUMP, 100);
			}
		});
		backButton.setImageNormalPressIds(
				"skin_custom_back_btn_bkg_normal",
				ViewBackgroundHelper.NONE,
				"skin_custom_back_btn_bkg_pressed",
				ViewBackgroundHelper.NONE);
		backButton.setFocusable(true);
		LayoutParams params4 = new LayoutParams(ResourceHelper
				.getDimensionPixelOffset(com.android.browserirob.R.dimen.skin_custom_btn_width) / 2,
				ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.skin_custom_btn_height));
		params4.leftMargin = buttonMargin;
		params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backButton.setLayoutParams(params4);
		buttonBar.addView(backButton);

		previewButton = new QBImageTextView(context);
		previewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePreview();
			}
		});
		previewButton.setBackgroundDrawable(ResourceHelper
				.getDrawable(R.drawable.skin_custom_preview_btn_bkg_normal));
		previewButton.setText(ResourceHelper.getStringById(com.android.browserirob.R.string.skin_custom_preview));
		previewButton.setTextId("skin_custom_btn_text_color_normal");
		previewButton.setFocusable(true);
		LayoutParams params5 = new LayoutParams(
				ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.skin_custom_btn_width),
				ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.skin_custom_btn_height));
		params5.addRule(RelativeLayout.CENTER_IN_PARENT);
		previewButton.setLayoutParams(params5);
		buttonBar.addView(previewButton);

		finishButton = new QBImageTextView(context);
		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finish blocks input, captures the preview at 100 ms and dismisses at 500 ms. The
				// capture therefore happens while the view is still attached and laid out.
				inputEnabled = false;
				finished = true;
				ToastHelper.showBottomToast(
						ResourceHelper.getStringById(com.android.browserirob.R.string.skin_custom_applied),
						Toast.LENGTH_SHORT);
				uiHandler.sendEmptyMessageDelayed(MSG_ENABLE, 100);
				uiHandler.sendEmptyMessageDelayed(MSG_ENABLE_DUMP, 500);
			}
		});
		finishButton.setImageNormalPressIds(
				"skin_custom_finish_btn_bkg_normal",
				ViewBackgroundHelper.NONE,
				"skin_custom_finish_btn_bkg_pressed",
				ViewBackgroundHelper.NONE);
		finishButton.setFocusable(true);
		// Becomes clickable only when MSG_PREVIEW arrives, once an image has loaded, so the skin
		// cannot be applied without a preview.
		finishButton.setClickable(false);
		LayoutParams params6 = new LayoutParams(ResourceHelper
				.getDimensionPixelOffset(com.android.browserirob.R.dimen.skin_custom_btn_width) / 2,
				ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.skin_custom_btn_height));
		params6.rightMargin = buttonMargin;
		params6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		finishButton.setLayoutParams(params6);
		buttonBar.addView(finishButton);

		setClipChildren(false);

		// Added before the frame and overlays so they draw above it. Its margins equal leftEdge's
		// width and previewTop, placing it under the uncovered phoneFrame area.
		previewImage = new SkinZoomImageView(context);
		previewImage.setScaleType(ScaleType.CENTER_CROP);
		LayoutParams pp = new LayoutParams(previewWidth, previewHeight);
		pp.setMargins(screenWidth * 1 / 10, previewTop, 0, 0);
		addView(previewImage, pp);

		LayoutParams params3 = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		addView(contentRow, params3);

		LayoutParams params7 = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		addView(overlayLayout, params7);
	}

	/**
	 * The null check covers calls made before buildLayout() has created loadingView.
	 */
	private void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(VISIBLE);
			loadingView.startLoading();
		}
	}

	private void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(INVISIBLE);
			loadingView.stopLoading();
		}
	}

	/**
	 * Renders previewImage as currently displayed into an RGB_565 bitmap of its present size, with
	 * no alpha channel, and passes it to the loader as the wallpaper.
	 */
	public void applyCustomWallpaper() {
		Bitmap cache = Bitmap.createBitmap(previewImage.getWidth(),
				previewImage.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(cache);
		previewImage.draw(canvas);
		BrowserEngine.getInstance().getLoader().setCustomWallpaper(cache);
	}

	@Override
	public void putEntry(int newFlag, String defaultValue) {
	}

	@Override
	public void putGroup(String key) {
	}

	// Runs on the worker thread: decodes the chosen image and scales it down to at most 2048 pixels
	void decodePreview() {
		// With an empty imagePath nothing is decoded and no message is posted.
		InputStream is = null;
		boolean outOfMemory = false;
		Bitmap mBitmap = null;
		if (!TextUtils.isEmpty(imagePath)) {
			try {
				is = FileUtils.openInputStream(imagePath);
				mBitmap = BrowserEngine.getInstance().getLoader().getSkinResources().getBitmapDecoder()
						.decodeBuffered(is, Bitmap.Config.ARGB_8888, false);
				// The flag is true whenever decoding returned a bitmap, and only then is the size
				// check below reached.
				outOfMemory = mBitmap != null;
			} catch (IOException e) {
			} catch (OutOfMemoryError ooe) {
			} finally {
				// The stream is null only when opening the file threw. The spinner is hidden, then
				// returning from the finally block ends the method before MSG_PREVIEW is posted.
				if (is == null) {
					ToastHelper.showBottomToast(
							ResourceHelper.getStringById(com.android.browserirob.R.string.skin_custom_load_failed),
							Toast.LENGTH_SHORT);
					uiHandler.sendEmptyMessage(MSG_DISABLE_DUMP);
					return;
				}
			}
			if (outOfMemory) {
				// Example: 4000 x 3000 goes through getZoomImage, and the full-size original is
				// recycled after the smaller copy exists. 2048 x 1536 is used as decoded.
				if (mBitmap.getWidth() > 2048 || mBitmap.getHeight() > 2048) {
					try {
						previewBitmap = BitmapUtils.getZoomImage(mBitmap, 2048,
								imagePath);
						mBitmap.recycle();
					} catch (OutOfMemoryError e) {
						ToastHelper.showBottomToast(
								ResourceHelper.getStringById(com.android.browserirob.R.string.skin_custom_load_failed),
								Toast.LENGTH_SHORT);
					}
				} else {
					previewBitmap = mBitmap;
				}
			}
			// previewBitmap stays null when decoding returned nothing or scaling ran out of
			// memory, and then only the failure toast is shown.
			if (previewBitmap != null) {
				uiHandler.sendEmptyMessage(MSG_PREVIEW);
			} else {
				ToastHelper.showBottomToast(
						ResourceHelper.getStringById(com.android.browserirob.R.string.skin_custom_load_failed),
						Toast.LENGTH_SHORT);
			}
			// Posted after MSG_PREVIEW on the same queue, so the image is set before the spinner
			// is hidden.
			uiHandler.sendEmptyMessage(MSG_DISABLE_DUMP);
			// Reached only when the stream was opened, because a null stream already returned from
			// the finally block.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void updateEntry(int newFlag, String defaultValue) {
	}

	@Override
	public void removeGroup(String key) {
	}

	/**
	 * Quits the looper of the worker thread.
	 */
	public void quitWorker() {
		// Looper.quit() drops the messages still queued, so a pending EVENT_LOAD that has not
		// started will not run.
		if (workerThread != null && workerThread.isAlive()) {
			if (workerThread != null && workerThread.getLooper() != null) {
				try {
					workerThread.getLooper().quit();
				} catch (RuntimeException e) {
				}
			}
		}
	}

	@Override
	public void storeEntry(int newFlag, String defaultValue) {
	}

	/**
	 * Shows this view as a full-screen translucent window. If it is already attached, only its
	 * layout is updated. If adding fails, the activity mode, the worker thread and the skin
	 * listener are released.
	 */
	public void checkPress() {
		// A full-screen, translucent application window using the skin window animation.
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.gravity = Gravity.CENTER;

		wlp.format = PixelFormat.TRANSLUCENT;
		wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		wlp.windowAnimations = com.android.browserirob.R.style.skin_custom_window_anim;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		try {
			if (getParent() != null) {
				wm.updateViewLayout(this, wlp);
			} else {
				wm.addView(this, wlp);
			}
		} catch (Exception e) {
			// Resources are released only if the view is not attached. A failed layout update on a
			// window already shown leaves it as it is.
			if (getParent() == null) {
				onStop();
				quitWorker();
				skinManager.removeListener(this);
			}
		}
	}

	@Override
	public void recordEntry(int newFlag, String defaultValue) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		// Back dismisses the view unless a dismissal is already queued, and the key event is
		// still dispatched normally afterwards.
		case KeyEvent.KEYCODE_BACK:
			if (!uiHandler.hasMessages(MSG_ENABLE_DUMP))
				dismiss();
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true marks the event as consumed, so no child receives it.
		if (!inputEnabled)
			return true;
		return super.dispatchTouchEvent(ev);
	}

	public void dismiss() {
		if (statsEnabled)
			StatManager3.getInstance().reportBehaviorOnce("N446");
		// Undoes the activity mode set in onStart(). The window is removed only if attached. The
		// callback runs only after Finish was pressed.
		onStop();
		if (getParent() != null) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(this);
		}
		if (callback != null && finished)
			callback.exitSelectMode();
	}

	@Override
	public void addEntry(int newFlag, String defaultValue) {
	}

	public FileListAdapter2 callback;

	/**
	 * On the first show the overlays are at full alpha already and appear at once. After a fadeOut
	 * their alpha is 0, so later shows fade in.
	 */
	void togglePreview() {
		previewVisible = !previewVisible;
		if (previewVisible) {
			previewButton.setBackgroundDrawable(ResourceHelper
					.getDrawable(R.drawable.skin_custom_preview_btn_bkg_pressed));
			previewButton.setTextId("skin_custom_btn_text_color_pressed");
			adrBarImage.setVisibility(View.VISIBLE);
			toolBarImage.setVisibility(View.VISIBLE);
			homePageImage.setVisibility(View.VISIBLE);
			fadeIn(adrBarImage);
			fadeIn(toolBarImage);
			fadeIn(homePageImage);
			// The stat is reported only when the overlays are switched on.
			StatManager3.getInstance().reportBehaviorOnce("N445");
			return;
		}

		previewButton.setBackgroundDrawable(ResourceHelper
				.getDrawable(R.drawable.skin_custom_preview_btn_bkg_normal));
		previewButton.setTextId("skin_custom_btn_text_color_normal");
		fadeOut(adrBarImage);
		fadeOut(toolBarImage);
		fadeOut(homePageImage);
	}

	@Override
	public void replaceEntry(int newFlag, String defaultValue) {
	}

	@Override
	public void onStart() {
		// Paired with restoreActivityMode in onStop(), using the same arguments.
		if (context instanceof Activity)
			BrowserEngine.getInstance().getSettingManager()
					.applyActivityMode((Activity) context, 3, 1);

		// The worker thread is created only once, even if onStart() is called again.
		if (workerThread == null) {
			workerThread = new HandlerThread("SkinSettingView_HandlerThread");
			workerThread.start();
			loadHandler = new PreviewHandler(workerThread.getLooper());
		}

		// Runs on every onStart() call, after the worker exists, because the layout creates
		// loadingView, which the decode result later hides.
		buildLayout();
		// Decoding starts 300 ms later on the worker thread, and its result returns through
		// uiHandler.
		loadHandler.sendEmptyMessageDelayed(
				PreviewHandler.EVENT_LOAD, 300);
	}

	@Override
	public void onStop() {
		if (context instanceof Activity)
			BrowserEngine.getInstance().getSettingManager()
					.restoreActivityMode((Activity) context, 3, 1);
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves back handling to dispatchKeyEvent above.
		return false;
	}

	@Override
	public void onResume() {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the worker and unregisters from the skin manager once the window is gone.
		quitWorker();
		skinManager.removeListener(this);
		// The bitmap is recycled only if not already recycled, then cleared so later code sees
		// null.
		if (previewBitmap != null) {
			if (!previewBitmap.isRecycled()) {
				previewBitmap.recycle();
			}
			previewBitmap = null;
		}
	}

	@Override
	public void onDestroy() {
	}
}
