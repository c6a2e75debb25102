/*
 * A home-page weather strip. It shows an icon with four text views chained left to right by view
 * id, plus an error line that is created only when first needed. At construction the saved state
 * from WeatherCache is shown if the cache file status is 0. Otherwise the cache file is read in a
 * RoutineDaemon2 task, and any failure goes through requestWeather, which turns the status into
 * the state field and asks the cache to refresh at most three times. View updates are posted to a
 * main-looper handler. A broadcast receiver reloads on the refresh action and, while state is 4,
 * requests again when connectivity returns.
 */
package com.tencent.mtt.browser.homepage.nav;

import MTT.PM25Data;
import MTT.WeatherHomeMsgInfo;
import MTT.WeatherInfo2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.common.http.Apn;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.cache.WeatherCache;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class WeatherCard extends QBRelativeLayout implements View.OnClickListener {

	static public final String TAG = WeatherCard.class.getSimpleName();

	private QBImageView2 weatherIcon = null;
	private ThemeTextView tempText = null;
	private ThemeTextView humidityText = null;
	private ThemeTextView pm25Text = null;
	private ThemeTextView airText = null;

	private ThemeTextView errorText = null;
	private QBRelativeLayout container = null;

	/**
	 * The link opened on tap; requestWeather and onWeatherReady replace it with the url they are
	 * given.
	 */
	private String url = "http://weather.example";

	/**
	 * 0 means data is shown; 1, 3 and 4 show an error text; 5 hides the card; requestWeather turns
	 * 2 into 1 or 4. onClick also branches on this value.
	 */
	private int state = 0;

	/**
	 * Bound to the main looper, so runnables posted here update views on the main thread even when
	 * called from the RoutineDaemon2 task.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private RefreshReceiver receiver = null;

	/**
	 * Keeps register and unregister paired: the constructor registers, detach unregisters, and a
	 * later attach registers again.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Counts cache refresh requests made by requestWeather, which stops asking after three.
	 */
	private int retryCount = 0;

	public WeatherCard(Context context) {
		super(context);

		IntentFilter filter = new IntentFilter(
				"com.android.browserirob.action.weather.REFRESH");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		receiver = new RefreshReceiver();
		BrowserEngine.getInstance().getContext()
				.registerReceiver(receiver, filter);
		receiverRegistered = true;

		// The views must exist before runnables posted by loadInitialWeather run.
		initViews(context);

		loadInitialWeather();
	}

	/**
	 * The error line takes tempText's position, to the right of the icon and aligned to its bottom
	 * with the same left margin, so it fills the slot that showError empties.
	 */
	private void ensureErrorText() {
		if (errorText == null) {
			errorText = new ThemeTextView(getContext());
			errorText.setId(6);
			errorText
					.setTextSize(ResourceHelper
							.getDimensionPixelOffset(R.dimen.a6k));
			errorText.setTextColorNormalPressIds("theme_color_searchview_text",
					"theme_link_blue");
			errorText.setVisibility(View.GONE);

			errorText.setPadding(
					0,
					ResourceHelper
							.getDimensionPixelOffset(R.dimen.a6k),
					0, 0);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = ResourceHelper
					.getDimensionPixelOffset(R.dimen.a6d);
			// The negative margin equals the text's font-metrics bottom, which moves the text down
			// so its baseline, not its lowest pixel, lines up with the icon's bottom.
			params.bottomMargin = -measureTextHeight(ResourceHelper
					.getDimensionPixelOffset(R.dimen.a6k));
			params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
			params.addRule(RelativeLayout.RIGHT_OF, 1);
			container.addView(errorText, params);
		}
	}

	/**
	 * Chain from left to right, each bottom-aligned to the icon (id 1): icon 1, tempText 2,
	 * humidityText 5, pm25Text 3, airText 4. RIGHT_OF rules refer to these ids, so changing an id
	 * breaks the layout.
	 */
	private void initViews(Context context) {

		this.setLayoutParams(new ViewGroup.MarginLayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		container = new QBRelativeLayout(context);
		container.setFocusable(true);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setPadding(0, 0, 0, 0);
		// Taps anywhere on the container reach onClick, which acts according to state.
		container.setOnClickListener(this);

		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(container, params);

		weatherIcon = new QBImageView2(context);
		weatherIcon.setId(1);
		weatherIcon
				.setImageNormalPressIntIds(com.tencent.mtt.R.drawable.theme_home_nav_weather_error, 0, ViewBackgroundHelper.NONE);
		weatherIcon.setImageMaskColorId("theme_home_nav_image_pressed_mask");
		weatherIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		weatherIcon.setUseMaskForNightMode(true);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ResourceHelper.getDimensionPixelOffset(R.dimen.a71),
				ResourceHelper.getDimensionPixelOffset(R.dimen.a71));
		params1.leftMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6p);
		params1.topMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6i);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		container.addView(weatherIcon, params1);

		tempText = new ThemeTextView(context);
		tempText.setId(2);
		tempText.setTextSize(ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6v));
		tempText.setTextColorNormalPressIds("theme_home_nav_fold_operate_text_normal",
				"theme_link_blue");

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params2.leftMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6d);
		params2.bottomMargin = -measureTextHeight(ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6v));
		params2.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		params2.addRule(RelativeLayout.RIGHT_OF, 1);
		container.addView(tempText, params2);

		humidityText = new ThemeTextView(context);
		humidityText.setId(5);
		humidityText.setTextSize(ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6m));
		humidityText.setTextColorNormalPressIds("theme_home_nav_fold_operate_text_normal",
				"theme_link_blue");

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Subtracting the descent from a6g puts this label's baseline a6g above the icon's bottom,
		// not level with it.
		params3.bottomMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6g)
				- measureTextHeight(ResourceHelper
						.getDimensionPixelOffset(R.dimen.a6m));
		params3.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		params3.addRule(RelativeLayout.RIGHT_OF, 2);
		container.addView(humidityText, params3);

		pm25Text = new ThemeTextView(context);
		pm25Text.setId(3);
		pm25Text.setTextSize(ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6k));
		pm25Text.setTextColorNormalPressIds("theme_color_searchview_text",
				"theme_link_blue");
		pm25Text.setPadding(0,
				ResourceHelper.getDimensionPixelOffset(R.dimen.a6k), 0,
				0);

		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.leftMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6a);
		params4.bottomMargin = -measureTextHeight(ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6k));
		params4.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		params4.addRule(RelativeLayout.RIGHT_OF, 5);
		container.addView(pm25Text, params4);

		airText = new ThemeTextView(context);
		airText.setId(4);
		airText.setTextSize(ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6k));
		airText.setTextColorNormalPressIds("theme_color_searchview_text",
				"theme_link_blue");
		airText.setPadding(0,
				ResourceHelper.getDimensionPixelOffset(R.dimen.a6k), 0,
				0);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5.leftMargin = ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6d);
		params5.bottomMargin = -measureTextHeight(ResourceHelper
				.getDimensionPixelOffset(R.dimen.a6k));
		params5.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
		params5.addRule(RelativeLayout.RIGHT_OF, 3);
		container.addView(airText, params5);
	}

	/**
	 * An error with empty text takes the else branch: setState(0) passes "" here, so the data
	 * views are shown again, not the error line.
	 */
	private void showError(boolean bError, String error) {

		if (bError && !TextUtils.isEmpty(error)) {
			if (errorText == null) {
				ensureErrorText();
			}
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(error);
			weatherIcon
					.setImageNormalPressIntIds(
							com.tencent.mtt.R.drawable.theme_home_nav_weather_error, 0,
							ViewBackgroundHelper.NONE);

			weatherIcon.setVisibility(View.VISIBLE);
			tempText.setVisibility(View.GONE);
			humidityText.setVisibility(View.GONE);
			pm25Text.setVisibility(View.GONE);
			airText.setVisibility(View.GONE);
			requestLayout();
		} else {
			if (errorText != null)
				errorText.setVisibility(View.GONE);

			weatherIcon.setVisibility(View.VISIBLE);
			tempText.setVisibility(View.VISIBLE);
			humidityText.setVisibility(View.VISIBLE);
			pm25Text.setVisibility(View.VISIBLE);
			airText.setVisibility(View.VISIBLE);
			requestLayout();
		}
		invalidate();
	}

	/**
	 * Returns FontMetricsInt.bottom for the default typeface at this size, the largest extent
	 * below the baseline, not the full line height.
	 */
	public static int measureTextHeight(int textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		return fontMetricsInt.bottom;
	}

	/**
	 * With weather in memory and cache status 0 it is shown on the next main-loop pass; with
	 * nothing saved the cache file is read in loadCachedWeather.
	 */
	private void loadInitialWeather() {
		long t0 = System.currentTimeMillis();

		final WeatherCache.WeatherState weatherState = WeatherCache.getInstance().getSavedWeather();

		if (weatherState == null) {
			loadCachedWeather();
		} else {
			final int cacheStatus = WeatherCache.getInstance().getCacheFileStatus();
			if (cacheStatus == 0) {
				state = 0;

				handler.post(new Runnable() {
					public void run() {
						onWeatherInfoLoaded(weatherState);
					}
				});

			} else {
				// A non-zero file status is passed on as the error code, so 2 becomes 1 or 4
				// according to connectivity.
				requestWeather(cacheStatus, url);
			}
		}
	}

	/**
	 * Runs inside a RoutineDaemon2 task and sends every outcome through requestWeather or
	 * onWeatherReady, which post their view work to the handler.
	 */
	private void loadCachedWeather() {

		RoutineDaemon2.getInstance().post(new Runnable() {

			@Override
			public void run() {
				long t0 = System.currentTimeMillis();

				int cacheStatus = WeatherCache.getInstance()
						.getCacheFileStatus();

				if (cacheStatus == 0) {
					WeatherHomeMsgInfo homeMsgInfo = WeatherCache
							.getInstance().loadWeatherInfo();

					if (homeMsgInfo != null) {
						WeatherInfo2 weatherInfo2 = WeatherCache
								.extractWeatherInfo(homeMsgInfo);
						PM25Data pm25 = homeMsgInfo.pm25Data;
						String pm25Url = homeMsgInfo.url;

						// When isValidWeatherCode returns true, the card goes to state 3 with the
						// message's url, or the default link if that url is empty, even if weather
						// data is present.
						if (WeatherCache.isValidWeatherCode(homeMsgInfo.weatherCode)) {
							cacheStatus = 3;
							if (TextUtils.isEmpty(pm25Url)) {
								pm25Url = "http://weather.example";
							}
							
							requestWeather(cacheStatus, pm25Url);
							return;
						}

						if (weatherInfo2 != null && pm25 != null) {
							onWeatherReady(weatherInfo2, pm25, pm25Url);
							return;
						}

					}
				}

				// Status 0 with no message, or with missing parts, also arrives here: state
				// becomes 0, and setState(0) just shows the data views again.
				requestWeather(cacheStatus, "http://weather.example");
			}
		});
	}

	/**
	 * Sets the error string and sends a one-time stat for 1, 3 and 4. 5 hides the whole card, and
	 * any other value leaves the string empty.
	 */
	private void setState(int state) {
		this.state = state;
		String errorStr = "";
		boolean unShow = false;

		switch (state) {
		case 1:
			errorStr = ResourceHelper.getStringById(R.string.ack);
			StatManager3.getInstance().reportBehaviorOnce("AMHZ3_3");
			break;

		case 3:
			errorStr = ResourceHelper.getStringById(R.string.acm);
			StatManager3.getInstance().reportBehaviorOnce("AMHZ3_2");
			break;

		case 4:
			errorStr = ResourceHelper.getStringById(R.string.acl);
			StatManager3.getInstance().reportBehaviorOnce("AMHZ3_1");
			break;

		case 5:
			unShow = true;
			break;

		default:
			break;
		}

		if (unShow) {
			setVisibility(View.GONE);
			StatManager3.getInstance().reportBehaviorOnce("AMHZ2_1");
		} else {
			showError(true, errorStr);
		}
	}

	/**
	 * The array index is the icon id, so the seventeen drawables must stay in order from 0 to 16.
	 */
	public int getWeatherIconRes(int iconId) {

		int resId = com.tencent.mtt.R.drawable.theme_home_nav_weather_error;

		int rs[] = { com.tencent.mtt.R.drawable.theme_home_nav_weather_0,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_1,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_2,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_3,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_4,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_5,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_6,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_7,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_8,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_9,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_10,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_11,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_12,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_13,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_14,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_15,
				com.tencent.mtt.R.drawable.theme_home_nav_weather_16
		};

		// Out-of-range icon ids fall back to the first icon.
		if (iconId < 0 || iconId > 16)
			iconId = 0;
		resId = rs[iconId];

		return resId;
	}

	/**
	 * Offline example: errorCode 2 with no network becomes 4, setState(4) shows the acl text, and
	 * taps or a later connectivity change request new data.
	 */
	public void requestWeather(int errorCode, String pm25Url) {
		url = pm25Url;

		if (errorCode == 2) {
			if (Apn.isNetworkConnected()) {
				errorCode = 1;
			} else {
				errorCode = 4;
			}
		}

		state = errorCode;

		handler.post(new Runnable() {

			public void run() {
				// This reads the state field when it runs, not the value set above, so a later
				// onWeatherReady call that sets 0 before it runs wins.
				setState(state);
			}
		});

		// Ask the cache for fresh data, at most three times.
		if (retryCount < 3) {
			retryCount++;
			// Later calls still update state and the error display; only the refresh request
			// stops.
			WeatherCache.getInstance().requestWeather();
		}
	}

	public void showWeatherInfo(WeatherInfo2 weatherInfo2, PM25Data pm25) {
		if (weatherInfo2 != null && pm25 != null) {
			showError(false, null);
			// Passes weatherDesc as the first string and temperature as the int argument.
			showWeather(weatherInfo2.weatherDesc, pm25.airQuality,
					weatherInfo2.iconId, weatherInfo2.temperature);
		}
	}

	public void onWeatherReady(final WeatherInfo2 weatherInfo2,
			final PM25Data pm25, String pm25Url) {
		url = pm25Url;
		// Set at once, so a tap before the posted runnable runs already opens the new url.
		state = 0;

		handler.post(new Runnable() {

			public void run() {
				showWeatherInfo(weatherInfo2, pm25);
			}
		});

	}

	public void onWeatherInfoLoaded(WeatherCache.WeatherState weatherInfo) {
		if (weatherInfo != null) {
			showError(false, null);
			showWeather(weatherInfo.city, weatherInfo.quality, weatherInfo.iconIdx,
					weatherInfo.value);
		}
	}

	private boolean firstShow = true;

	/**
	 * Writes the first string to pm25Text and the int to tempText. Null strings leave the views
	 * unchanged. Quality text longer than two characters is shown as it is; shorter text, for
	 * example two characters, gets the aci string as a prefix.
	 */
	public void showWeather(String temp, String airQuality, int iconId, int pm25) {
		if (temp == null || airQuality == null) {
			return;
		}

		if (firstShow) {
			// Sent at most once for each instance, because firstShow is cleared here.
			StatManager3.getInstance().reportBehaviorOnce("AMHZ2_0");
			firstShow = false;
		}

		pm25Text.setText(temp);
		tempText.setText("" + pm25);

		humidityText.setText(ResourceHelper.getStringById(R.string.acj));

		if (airQuality.length() > 2) {
			airText.setText(airQuality);
		} else {
			airText.setText(ResourceHelper.getStringById(R.string.aci)
					+ airQuality);
		}

		int resId = getWeatherIconRes(iconId);
		weatherIcon.setImageNormalPressIntIds(resId, 0, ViewBackgroundHelper.NONE);

		// A card hidden earlier, for example by state 5, fades back in over 250 ms.
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			this.requestLayout();

			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(250);
			startAnimation(alpha);
		}
	}

	@Override
	public void onClick(View v) {
		// States 0 to 3 open url, state 4 asks the cache again, and state 5 ignores taps.
		switch (state) {
		case 0:
		case 1:
		case 2:
		case 3:
			if (!TextUtils.isEmpty(url)) {
				StatManager3.getInstance().reportBehaviorOnce("AMHZ1");
				BrowserEngine.getInstance().loadUrl(url, (byte) -1, 1);
			}
			break;

		case 4:
			WeatherCache.getInstance().requestWeather();
			break;

		default:
			break;
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The constructor has already registered, so the first attach does nothing here; this
		// covers attaching again after a detach.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter(
					"com.android.browserirob.action.weather.REFRESH");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			BrowserEngine.getInstance().getContext()
					.registerReceiver(receiver, filter);
			receiverRegistered = true;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Unregistering stops broadcasts from reaching a detached card, and clears the flag so the
		// next attach can register again.
		if (receiverRegistered) {
			BrowserEngine.getInstance().getContext()
					.unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Requests made here go straight to WeatherCache and are not counted by retryCount.
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			if ("com.android.browserirob.action.weather.REFRESH".equals(intent
					.getAction())) {
				loadCachedWeather();
			} else if ("android.net.conn.CONNECTIVITY_CHANGE"
					.equals(intent.getAction())) {

				// Only an offline error state reacts, and only once the network is connected
				// again.
				if (state == 4) {

					if (Apn.isNetworkConnected()) {
						WeatherCache.getInstance().requestWeather();
					}

				}
			}

		}
	}

}
