/*
 * Builds a page that lists nearby videos under a titled header, for either one VideoGroup or a
 * whole RadarInfo. Each constructor creates the EditableListView and its GeoVideoAdapter only when
 * it receives data, starts loading videos, and otherwise sets errorMode. isForceNotFullscreen then
 * builds the view tree and chooses between the list and an error block made of an image, a message
 * and a retry line. errorMode decides which views exist for the rest of the page's life, so
 * switchSkin re-themes only that set and the list callbacks check listView or listController
 * before use.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.InputStream;

import com.android.browserirob.R;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.video.radar.RadarInfo.VideoGroup;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView.ItemInfo;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class AroundVideoPage extends PageView {
	/**
	 * Null in error mode, because only the data branch of a constructor creates it;
	 * onImageLoadConfigChanged checks for null, and switchSkin uses it only when errorMode is
	 * false.
	 */
	GeoVideoAdapter listController = null;
	private PortalPage headerView;
	Context context = null;
	protected String title = null;
	/**
	 * Set by the constructor before isForceNotFullscreen runs, and true only when the constructor
	 * was given null data; it decides whether the list or the error views are built.
	 */
	private boolean errorMode = false;
	private ThemeTextView errorTextView = null;
	private ThemeTextView retryTextView = null;
	private QBImageView2 errorImageView = null;
	/**
	 * Decoded once from the asset file and reused by switchSkin; it stays null if opening or
	 * decoding fails.
	 */
	private Bitmap errorBitmap = null;
	
	private EditableListView listView;

	/**
	 * Page for a single group, titled with groupName; a null videoGroup leaves listView and
	 * listController null and switches to error mode.
	 */
	public AroundVideoPage(Context context, FrameLayout.LayoutParams lparams, RadarWindow radarWindow, VideoGroup videoGroup, String groupName) {
		super(context, lparams, radarWindow);
		this.context = context;
		this.title = groupName;
		if (videoGroup != null) {
			listView = new EditableListView(this.context);
			listView.setResourceKeys(ViewBackgroundHelper.NONE, "theme_list_bg");
			listController = new GeoVideoAdapter(context, radarWindow, listView); 
			listController.setVideoGroup(videoGroup);
			listController.loadVideos();
			listController.selectable = true;
			this.errorMode = false;
			listView.setDividerEnabled(true);
			listView.setItemInfo(new ItemInfo(1, ViewBackgroundHelper.NONE, "theme_color_setting_item_line", 0, 0));
			listView.setEdgeOverscroll(false);
			listView.setVerticalScrollbarEnabled(true);
			listView.setAdapter(listController);
		} else {
			this.errorMode = true;
		}
		// Must come after title, errorMode and listView are set, because the layout builder reads
		// all three.
		isForceNotFullscreen();

	}
	
	/**
	 * Page for a whole radar result, titled from a fixed string resource; a null info gives the
	 * same error mode as the group constructor.
	 */
	public AroundVideoPage(Context context, FrameLayout.LayoutParams lparams, RadarWindow radarWindow, RadarInfo info) {
		super(context, lparams, radarWindow);
		this.context = context;
		this.title = ResourceHelper.getStringById(R.string.video_home_radar);
		if (info != null) {
			listView = new EditableListView(this.context);
			listView.setResourceKeys(ViewBackgroundHelper.NONE, "theme_list_bg");
			listController = new GeoVideoAdapter(context, radarWindow, listView); 
			listController.setRadarInfo(info);
			listController.loadVideos();
			listController.selectable = true;
			this.errorMode = false;
			listView.setAdapter(listController);
			listView.setDividerEnabled(true);
			listView.setItemInfo(new ItemInfo(1, ViewBackgroundHelper.NONE, "theme_color_setting_item_line", 0, 0));
			listView.setVerticalScrollbarEnabled(true);
			listView.setEdgeOverscroll(false);
		} else {
			this.errorMode = true;
		}
		isForceNotFullscreen();
	}

	/**
	 * Called exactly once, from the end of each constructor; the outer vertical layout is width
	 * MATCH_PARENT (-1) and height WRAP_CONTENT (-2), with a header of fixed height above the
	 * content.
	 */
	private void isForceNotFullscreen() {
		SkinLinearLayout mainView = new SkinLinearLayout(context);
		mainView.setOrientation(LinearLayout.VERTICAL);
		this.addView(mainView, new FrameLayout.LayoutParams(-1, -2));

		headerView = new PortalPage(context, title);
		mainView.addView(headerView, new LinearLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.a44)));
		
		if (this.errorMode == true) {
			InputStream errorStream = null;
			// Any exception while opening or decoding is swallowed, so errorBitmap stays null and
			// the image view is added without an image.
			try {
				errorStream = BrowserFileHelper.openAssetStream("errorpage/server.png");
				errorBitmap = BitmapFactory.decodeStream(errorStream);
			} catch (Exception e) {
			} finally {
				// The stream is closed in finally so it is released on both the success and the
				// failure paths; a failing close is ignored.
				if (errorStream != null) {
					try {
						errorStream.close();
					} catch (Exception e) {
					}
				}
			}
			errorImageView = new QBImageView2(context);
			// Layout params are only set when a bitmap exists; otherwise the view gets the default
			// params from addView.
			if (errorBitmap != null) {
				errorImageView.setImageBitmap(errorBitmap);
				errorImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			
			errorTextView = new ThemeTextView(context);
			errorTextView.setText(ResourceHelper.getStringById(R.string.video_history_data_error));
			errorTextView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
			errorTextView.setTextSize((float) ResourceHelper.getDimensionPixelSize(R.dimen.a6o));
			errorTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceHelper.getDimensionPixelSize(R.dimen.a6r)));
			errorTextView.setGravity(Gravity.CENTER);
			retryTextView = new ThemeTextView(context);
			retryTextView.setText(ResourceHelper.getStringById(R.string.video_history_data_retry));
			retryTextView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a4));
			retryTextView.setTextSize((float) ResourceHelper.getDimensionPixelSize(R.dimen.a6m));
			// Weight 1 gives the retry line the remaining vertical space, where it shows at most
			// two lines and ellipsizes at the end.
			LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);
			tParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6g);
			retryTextView.setLayoutParams(tParams);
			retryTextView.setEllipsize(TruncateAt.END);
			retryTextView.setMaxLines(2);
			retryTextView.setGravity(Gravity.CENTER);
			mainView.addView(errorImageView);
			mainView.addView(errorTextView);
			mainView.addView(retryTextView);
		} else {
			listView.setDividerEnabled(true);
			// Normal and pressed item backgrounds are set only here, after the constructor has
			// already attached the adapter.
			listView.setItemBackgroundIds(ViewBackgroundHelper.NONE, "theme_func_content_bkg_normal", ViewBackgroundHelper.NONE, "theme_list_item_pressed_color");
			listView.setItemInfo(new ItemInfo(1, ViewBackgroundHelper.NONE, "theme_color_setting_item_line", 0, 0));
			mainView.addView(listView, new LinearLayout.LayoutParams(-1, -1));
		}
	}
	
	@Override
	public boolean can(int id) {
		switch (id) {
			case 4:
			case 5:
			case 6:
				return true;
			default:
				return super.can(id);
		}
	}
	
	@Override
	public boolean pageUp(boolean anim) {
		if (listView != null) {
			if ((anim) && (listController != null)) {
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean pageDown(boolean bottom) {
		if (listView != null) {
			if ((bottom) && (listController != null)){
			}
			return true;
		}
		return false;
	}

	@Override
	public String getUrl() {
		return "qb://video/aroundvideo";
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public void onImageLoadConfigChanged() {
		if (listController != null) {
			listController.notifyDataSetChanged();
		}
	}

	@Override
	public void destroy() {
	}

	@Override
	public void switchSkin() { 
		headerView.switchSkin();
		if (!this.errorMode) {
			listController.notifyDataSetChanged();
			listView.setBackgroundColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_func_content_bkg_normal));
		} else {
			// The same decoded bitmap is set again and the texts are recoloured and invalidated so
			// they redraw with the current theme colours.
			if (errorBitmap != null) {
				errorImageView.setImageBitmap(errorBitmap);
			}
			errorTextView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
			errorTextView.invalidate();
			retryTextView.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a4));
			retryTextView.invalidate();
		}
	}
}
