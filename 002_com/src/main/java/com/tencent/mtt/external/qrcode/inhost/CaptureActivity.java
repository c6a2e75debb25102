/*
 * Runs the scanning screen as a shell around a plugin. onCreate lays out the title bar, the mode
 * tabs, the light toggle and the shortcut tips. It then loads an ICaptureActivityImpl from a dex
 * plugin in the background, and once it arrives, forwards lifecycle, key, result and button events
 * to it. Until then, the light, top-right and tab controls do nothing, and keys get the default
 * handling. The plugin's first create, start and resume run from a main-looper handler, and
 * mFromOnCreate holds back the matching lifecycle callbacks until that has happened. finish
 * reports a dismissal to fast-spread callers that got no result.
 */
package com.tencent.mtt.external.qrcode.inhost;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.browserirob.R;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.intent.ShortcutInstaller;
import com.tencent.mtt.browser.plugin.DexPluginLoader;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.extension.ICaptureActivityImpl;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewPropertyAnimatorWrapper;

public class CaptureActivity extends QbActivityBase {
	/**
	 * Intent extra key read in onCreate. Its value decides whether finish notifies
	 * FastSpreadManager; a missing key counts as BUSSINESS_TYPE_NONE.
	 */
	public static final String BUSSINESS_TYPE = "bussinessType";
	public final static int BUSSINESS_TYPE_NONE = 0;
	public final static int BUSSINESS_TYPE_FASTSPREAD = 1;

	public TextView title, tv_top_right;
	private static final String TAG = "CaptureActivity";
	/**
	 * Duration in milliseconds shared by all four sets built in createAnimation.
	 */
	private static final int ANIMATION_DURATION = 800;
	public ImageView animationTopView, animationBottomView;
	public ImageView localImageView;
	public TextView lock_scan_error_text;
	TextView qr_localscan_wifi, qr_localscan_wifi_info;
	public LinearLayout lock_scan_error_hint, lock_local_scan_wifi, mBottomQrcodeLayout, mBottomOnecodeLayout;
	public ImageView onecodeImageView, qrcodeImageView, mTopLeftButton, lightControl;
	public TextView onecodeTextView, qrcodeTextView, mTopRightButton;
	ProgressBar progressBar;
	/**
	 * Codes that the plugin load callbacks send to mHandler; handleMessage reacts to the success
	 * code.
	 */
	private static final int MSG_DEX_LOAD_SUCCESS = 100000000;
	private static final int MSG_DEX_LOAD_FAILED = 100000001;
	private int mBussinessType = BUSSINESS_TYPE_NONE;
	/**
	 * Read by finish: while this is false for a fast-spread caller, closing the screen reports a
	 * dismissal.
	 */
	public boolean mHasResult = false;

	public ViewFlipper mShortCutTipsContainer;
	public TextView mShortCutTipsSend;
	public TextView mShortCutTipsFinish;

	/**
	 * Stays null until the plugin load succeeds, so every forwarding call below checks for null
	 * first.
	 */
	ICaptureActivityImpl mCaptureActivityImpl;
	Handler mHandler;
	private String mQRcodeDes = null;
	private String mPID = null;

	/**
	 * Both flags are cleared when the top out-animation ends, and onPause also clears isOpening.
	 */
	public boolean isOpening = false;
	public boolean haveAni = true;
	public final static String QRCODE_DESCRIPTION = "qrcodeDescription";

	public AnimationSet mTopViewOutAnimation;
	public AnimationSet mTopViewInAnimation;

	public AnimationSet mBottomViewOutAnimation;
	public AnimationSet mBottomViewInAnimation;

	/**
	 * Builds each set only while its field is null, so later calls reuse the existing objects.
	 * AnimationSet(false) lets each child keep its own interpolator. Translations are fractions of
	 * the view's own height: for a 400px view, the top out-set slides from 0 to -200px while
	 * fading from 1 to 0 over 800 ms. The in-sets start 0.7 heights away (-280px or +280px) and
	 * slide back to 0. Only the two out-sets have end listeners.
	 */
	private void createAnimation() {
		if (mTopViewOutAnimation == null) {
			mTopViewOutAnimation = new AnimationSet(false);
			Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.5f);
			mTopViewOutAnimation.addAnimation(animation);
			Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			mTopViewOutAnimation.addAnimation(alphaAnimation);
			mTopViewOutAnimation.setDuration(ANIMATION_DURATION);
			mTopViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// When the top half finishes sliding away it leaves layout, and the opening
					// flags are reset.
					animationTopView.setVisibility(View.GONE);
					isOpening = false;
					haveAni = false;
				}
			});
		}
		if (mTopViewInAnimation == null) {
			mTopViewInAnimation = new AnimationSet(false);
			Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			mTopViewInAnimation.addAnimation(alphaAnimation);
			Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, -0.7f, Animation.RELATIVE_TO_SELF, 0.0f);
			mTopViewInAnimation.addAnimation(animation);
			mTopViewInAnimation.setDuration(ANIMATION_DURATION);
		}

		if (mBottomViewInAnimation == null) {
			mBottomViewInAnimation = new AnimationSet(false);
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			mBottomViewInAnimation.addAnimation(animation);
			Animation translateAni = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, 0.7f, Animation.RELATIVE_TO_SELF, 0.0f);
			mBottomViewInAnimation.addAnimation(translateAni);
			mBottomViewInAnimation.setDuration(ANIMATION_DURATION);
		}

		if (mBottomViewOutAnimation == null) {
			mBottomViewOutAnimation = new AnimationSet(false);
			Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
			mBottomViewOutAnimation.addAnimation(animation);
			Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
			mBottomViewOutAnimation.addAnimation(alphaAnimation);
			mBottomViewOutAnimation.setDuration(ANIMATION_DURATION);
			mBottomViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only the view is hidden here; the flags are handled by the top listener
					// alone.
					animationBottomView.setVisibility(View.GONE);
				}
			});
		}

	}

	/**
	 * Starts both out-animations together, splitting the overlay images apart. It relies on
	 * createAnimation having run in onCreate and does nothing if either view was not found.
	 */
	public void onsurfaceCreated() {
		if (animationTopView != null && animationBottomView != null) {
			animationTopView.startAnimation(mTopViewOutAnimation);
			animationBottomView.startAnimation(mBottomViewOutAnimation);
		}

	}

	// 点击返回关闭二维码
	public void closeZxing() {
		finish();
		// The same transition pair is used by the early exit in onCreate.
		overridePendingTransition(R.anim.l, R.anim.u);
	}

	@Override
	public void finish() {
		super.finish();

		// A fast-spread caller that got no result is told the panel was dismissed. If onCreate
		// returns early, extras are not read yet, the type is still NONE, and nothing is reported.
		if (mBussinessType == BUSSINESS_TYPE_FASTSPREAD && !mHasResult) {
			FastSpreadManager.getInstance().notifyDismissed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reach only the plugin. Before it loads they are dropped, and super is not called
		// in either case.
		if (mCaptureActivityImpl != null)
			mCaptureActivityImpl.IOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Portrait is set first; the device checks below may switch it to landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mFromOnCreate = true;
		// A non-negative exit type closes the screen at once, before any views, extras or plugin
		// exist. mFromOnCreate is already true by this point.
		if (ShutManager.getExitType() >= 0) {
			finish();
			overridePendingTransition(R.anim.l, R.anim.u);
			return;
		}
		StatManager3.getInstance().reportBehaviorOnce("N69");

		// 部分机型扫码时使用横屏
		DeviceUtils2.init(this);
		if (DeviceUtils2.isSmallScreen || DeviceUtils2.isLandscapeScreen || DeviceUtils2.isLowResolution
				|| DeviceUtils2.isTablet || DeviceUtils2.getSdkVersion() < 5)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Window window = getWindow();
		window.setFormat(PixelFormat.TRANSLUCENT);

		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		// Goes fullscreen unless the settings loader reports a windowed preference.
		if (!BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen(null)) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.a);
		this.title = (TextView) super.findViewById(R.id.a2);
		// R.id.a4 is also looked up as mTopRightButton, so the night-mode colour and the click
		// listener land on the same view.
		this.tv_top_right = (TextView) super.findViewById(R.id.a4);
		this.animationTopView = (ImageView) super.findViewById(R.id.z);
		this.animationBottomView = (ImageView) super.findViewById(R.id.y);

		this.localImageView = (ImageView) super.findViewById(R.id.l);

		this.lock_scan_error_hint = (LinearLayout) super.findViewById(R.id.q);
		this.lock_local_scan_wifi = (LinearLayout) super.findViewById(R.id.s);
		this.lock_scan_error_text = (TextView) super.findViewById(R.id.r);

		this.progressBar = (ProgressBar) super.findViewById(R.id.t);
		this.qr_localscan_wifi = (TextView) super.findViewById(R.id.u);
		this.qr_localscan_wifi_info = (TextView) super.findViewById(R.id.v);
		
		this.mBottomQrcodeLayout = (LinearLayout) super.findViewById(R.id.a5);
		this.onecodeImageView = (ImageView) super.findViewById(R.id.a9);
		this.onecodeTextView = (TextView) super.findViewById(R.id.a_);
		this.mBottomOnecodeLayout = (LinearLayout) super.findViewById(R.id.a8);
		
		this.qrcodeImageView = (ImageView) super.findViewById(R.id.a6);
		this.qrcodeTextView = (TextView) super.findViewById(R.id.a7);
		// The QR tab starts out selected; tab clicks change the selection only once the plugin is
		// present.
		this.mBottomQrcodeLayout.setSelected(true);

		this.mTopLeftButton = (ImageView) super.findViewById(R.id.a1);
		this.mTopRightButton = (TextView) super.findViewById(R.id.a4);
		this.lightControl = (ImageView) super.findViewById(R.id.a3);

		this.mShortCutTipsContainer = (ViewFlipper) super.findViewById(R.id.m);
		// 200 ms fades that the ViewFlipper plays when it switches between tip children.
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(200);
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(200);

		this.mShortCutTipsSend = (TextView) super.findViewById(R.id.o);
		this.mShortCutTipsFinish = (TextView) super.findViewById(R.id.p);

		mShortCutTipsContainer.setInAnimation(fadeIn);
		mShortCutTipsContainer.setOutAnimation(fadeOut);
		// The tips start hidden and ignore clicks; showShortCutTips makes them visible and
		// clickable.
		mShortCutTipsContainer.setVisibility(View.INVISIBLE);
		mShortCutTipsContainer.setClickable(false);

		// All six views share one listener, which dispatches on the view id.
		mTopLeftButton.setOnClickListener(mClickListener);
		mTopRightButton.setOnClickListener(mClickListener);
		mBottomQrcodeLayout.setOnClickListener(mClickListener);
		mBottomOnecodeLayout.setOnClickListener(mClickListener);
		this.lightControl.setOnClickListener(mClickListener);
		mShortCutTipsContainer.setOnClickListener(mClickListener);

		// Night mode swaps in dedicated drawables and colours; day mode keeps whatever the layout
		// declares.
		if (BrowserEngine.getInstance().getLoader().isNightMode()) {
			mTopLeftButton.setImageResource(com.tencent.mtt.R.drawable.qrcode_capture_title_back_nightmode);
			title.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a2));
			tv_top_right.setTextColor(this.getResources().getColorStateList(com.tencent.mtt.R.color.qrcode_text_nightmode_selector));
			onecodeImageView.setBackgroundResource(com.tencent.mtt.R.drawable.onecode_entry_nightmode);
			qrcodeImageView.setBackgroundResource(com.tencent.mtt.R.drawable.qrcode_entry_nightmode);
			onecodeTextView.setTextColor(this.getResources().getColorStateList(
					com.tencent.mtt.R.color.qrcode_text_nightmode_selector));
			qrcodeTextView
			.setTextColor(this.getResources().getColorStateList(com.tencent.mtt.R.color.qrcode_text_nightmode_selector));

			lightControl.setImageResource(com.tencent.mtt.R.drawable.qrcode_light_on_nightmode);
		}

		createAnimation();

		// The hasInstance check avoids creating a player manager only to release it.
		if (VideoPlayerManager.hasInstance()) {
			VideoPlayerManager.getInstance().releaseLitePlayers();
			VideoPlayerManager.getInstance().quitService();
		}

		// Extras are read after the early exit, so a screen closed on that path keeps the
		// defaults.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mQRcodeDes = extras.getString(QRCODE_DESCRIPTION);
			mBussinessType = extras.getInt(BUSSINESS_TYPE, BUSSINESS_TYPE_NONE);
			mPID = extras.getString("KEY_PID");
		}

		// Runs on the main looper. For the success code it calls the plugin's IOnCreate, IOnStart
		// and IOnResume in that order, then passes the description and PID. Clearing mFromOnCreate
		// afterwards lets later onStart and onResume calls forward normally.
		mHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DEX_LOAD_SUCCESS && mCaptureActivityImpl != null) {
					mCaptureActivityImpl.IOnCreate();
					mCaptureActivityImpl.IOnStart();
					mCaptureActivityImpl.IOnResume();

					if (mQRcodeDes != null)
						mCaptureActivityImpl.setQrcodeDes(mQRcodeDes);
					if (mPID != null)
						mCaptureActivityImpl.setPID(mPID);

					mFromOnCreate = false;
				}
			}
		};
		// This activity is passed as the single argument in the array. onSuccess accepts only an
		// ICaptureActivityImpl, so a null or other result leaves the field null, sends no message,
		// and keeps the screen in shell mode.
		DexPluginLoader.invokeAsync("com.tencent.mtt.qrcode.jar",
			"com.tencent.mtt.external.qrcode.CaptureActivityImpl", 5006, new DexPluginLoader.LoadCallback() {

				@Override
				public void onFailure() {
					mHandler.sendEmptyMessage(MSG_DEX_LOAD_FAILED);
				}

				@Override
				public void onSuccess(Object instance) {
					if (instance != null && instance instanceof ICaptureActivityImpl) {
						mCaptureActivityImpl = (ICaptureActivityImpl)instance;
						// The field is assigned before the message is sent, so the handler finds
						// it set.
						mHandler.sendEmptyMessage(MSG_DEX_LOAD_SUCCESS);
					}
				}
			}, new Object[] {
				this
			});

		// 沉浸式处理
		if (DeviceUtils2.getSdkVersion() >= 19) {
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears both overlay backgrounds, then lets the plugin tear down before the base class
		// does.
		if (animationTopView != null && animationBottomView != null) {
			animationTopView.setBackgroundDrawable(null);
			animationBottomView.setBackgroundDrawable(null);
		}
		if (mCaptureActivityImpl != null) {
			mCaptureActivityImpl.IOnDestroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once the plugin is loaded, its return value is final and super is not consulted, so Back
		// handling is up to the plugin.
		return mCaptureActivityImpl == null ? super.onKeyDown(keyCode, event) : mCaptureActivityImpl.IOnKeyDown(
			keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * True from onCreate until the handler has run the plugin's first create, start and resume.
	 * While it is set, onStart and onResume skip forwarding so those calls are not repeated.
	 */
	boolean mFromOnCreate = false;

	@Override
	protected void onPause() {
		super.onPause();
		if (mCaptureActivityImpl != null) {
			mCaptureActivityImpl.IOnPause();
		}
		// Reset on every pause, whether or not the plugin is loaded.
		isOpening = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped during the first launch because the handler delivers the first resume itself.
		if (!mFromOnCreate && mCaptureActivityImpl != null) {
			mCaptureActivityImpl.IOnResume();
		}
	}

	@Override
	protected void onStart() {
		// Forwards before super.onStart; skipped while the first start is still pending in the
		// handler.
		if (!mFromOnCreate && mCaptureActivityImpl != null) {
			mCaptureActivityImpl.IOnStart();
		}
		super.onStart();
	}

	/**
	 * Field initializers run at construction, so this listener already exists when onCreate
	 * registers it.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.m: {
					// Installs the shortcut and flips to the second child. One second later the
					// container fades to alpha 0 over 500 ms and stops taking clicks, about 1.5 s
					// after the tap in total. It stays VISIBLE but transparent.
					ShortcutInstaller.installScanShortcut();
					mShortCutTipsContainer.setDisplayedChild(1);
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
						    ViewPropertyAnimatorWrapper.animate(mShortCutTipsContainer).alpha(0.0f).setDuration(500).withEndAction(new Runnable() {
								@Override
								public void run() {
									mShortCutTipsContainer.setClickable(false);
								}
							}).start();
						}
					}, 1000);
				}
					break;

				case R.id.a3: {
					if (mCaptureActivityImpl != null)
						mCaptureActivityImpl.onLightControlClick();
				}
					break;

				case R.id.a1: {
					closeZxing();
					break;
				}
				case R.id.a4: {
					if (mCaptureActivityImpl != null)
						mCaptureActivityImpl.onTopRightButtonClick();
					break;
				}
				case R.id.a5: {
					if (mCaptureActivityImpl != null) {
						// The two tabs are kept mutually exclusive: selecting one clears the other
						// before the plugin is told.
						mBottomQrcodeLayout.setSelected(true);
						mBottomOnecodeLayout.setSelected(false);
						mCaptureActivityImpl.onBottomQrcodeLayoutClick();
					}

				}
					break;
				case R.id.a8: {
					if (mCaptureActivityImpl != null) {
						mBottomOnecodeLayout.setSelected(true);
						mBottomQrcodeLayout.setSelected(false);
						mCaptureActivityImpl.onBottomOnecodeLayoutClick();
						// Reports only after a successful switch to the one-code tab, since this
						// is inside the plugin check.
						StatManager3.getInstance().reportBehaviorOnce("N222");
					}
					break;
				}

				default:
					break;
			}
		}
	};

	/**
	 * Sets the container visible and clickable, undoing the hidden state onCreate leaves it in.
	 */
	public void showShortCutTips() {
		mShortCutTipsContainer.setVisibility(View.VISIBLE);
		mShortCutTipsContainer.setClickable(true);
	}
}
