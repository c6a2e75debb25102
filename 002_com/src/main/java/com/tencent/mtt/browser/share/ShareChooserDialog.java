/*
 * Lets the user pick a share target from a list dialog and sends the pick to the matching share
 * path. execute records a stat, runs the base task and calls showShareChooser. showShareChooser
 * asks the ShareIntentHelper for targets, may put a timeline row first, builds an ItemDialog and
 * connects row clicks to onItemClicked. A click on the header row, or on a helper-listed target
 * whose package contains one of two hard-coded prefixes, hands the share to a dedicated task. Any
 * other target is stored in selectedPackage and selectedActivity before markContentReady, and
 * shareContent and getTypeId read those fields.
 */
package com.tencent.mtt.browser.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.util.List;

public class ShareChooserDialog extends ShareTaskWithUi {
	ItemDialog dialog;
	/**
	 * Empty until a target is picked, so getTypeId gives "0" before that: "".lastIndexOf(".") is
	 * -1, substring(0) is empty, and the empty check turns it into "0".
	 */
	private String selectedPackage = "";
	private String selectedActivity = "";
	/**
	 * Only set here; while it is true, a timeline row is added whenever the helper reports such a
	 * target.
	 */
	private boolean showTimeline = true;
	private List<ResolveInfo> shareTargets;
	/**
	 * 1 when the timeline row takes position 0, otherwise 0; list positions minus this value index
	 * shareTargets.
	 */
	private int headerCount = 0;
	/**
	 * Built once from the engine context; showShareChooser queries it, and onItemClicked checks
	 * picks against its target list.
	 */
	private ShareIntentHelper resolver = null;

	public ShareChooserDialog() {

		resolver = new ShareIntentHelper(BrowserEngine.getInstance().getContext());
	}

	private void setDialogListener() {
		// Does nothing until showShareChooser has built the dialog, so it has to be called after
		// build.
		if (this.dialog != null) {
			dialog.setItemClickListener(new ButtonClickCallback() {

				@Override
				public void onItemClick(int position) {
					ShareChooserDialog.this.onItemClicked(position);
				}
			});
		}
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public int getType() {
		return 5;
	}

	@Override
	protected void shareContent(int shareType, String fileName, String text, Bitmap logo, String url, Bitmap shareIcon,
			Bitmap thumb) {
		// Needs the dialog built by showShareChooser; the share goes to the package and activity
		// stored by onItemClicked, and then the dialog closes.
		ShareIntentHelper helper = new ShareIntentHelper(dialog.getContext());
		helper.shareToApp(shareType, fileName, text, url, selectedPackage, selectedActivity);
		dialog.dismiss();

	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void handleIntent(Intent intent) {

	}

	void onItemClicked(int position) {
		if (shareTargets != null) {
			// With a header, position 0 is the timeline row and never reads the target list.
			if (headerCount > 0 && position == 0) {
				WeChatTimelineShare share = new WeChatTimelineShare();
				share.shareTo(getShareInfo());
				share.execute();
				dialog.dismiss();
			}else{
				try {
					// Row positions are shifted by the header: with headerCount 1, position 3
					// reads shareTargets index 2. A bad index, or a target without activityInfo,
					// throws and ends in the toast below.
					ResolveInfo target = shareTargets.get(position - headerCount);
					if (target == null)
						return;
					// Only targets present in the helper's own list are checked against the two
					// package prefixes; a match is shared by its own task, and the method
					// dismisses the dialog and returns early.
					if (resolver != null && resolver.getTargets() != null) {
						if (resolver.getTargets().contains(target)) {
							if (target.activityInfo.packageName.contains("com.tencent.mm")) {
								WeChatSessionShare share = new WeChatSessionShare();
								share.shareTo(getShareInfo());
								share.execute();
								dialog.dismiss();
								return;
							}else if(target.activityInfo.packageName.contains("com.tencent.mobileqq")){
								QQShareHandler share = new QQShareHandler();
								share.shareTo(getShareInfo());
								share.execute();
								dialog.dismiss();
								return;
							}
						}
					}

					// Stored before markContentReady because shareContent and getTypeId read these
					// fields.
					selectedPackage = target.activityInfo.packageName;
					selectedActivity = target.activityInfo.name;

					markContentReady();

				} catch (Exception e) {
					showToast(false);
				}

				// Also reached after a failed share, so the dialog closes either way.
				dialog.dismiss();
				
			}
		}
	}

	@Override
	public String getTypeId() {
		// Listed packages map to fixed ids; for example "com.android.mms" gives "5". Any other
		// package falls to the suffix rule below.
		String shareTypeId = selectedPackage;
		if (shareTypeId.equals("com.android.mms")) {
			shareTypeId = String.valueOf(5);
		} else if (shareTypeId.equals("com.tencent.WBlog")) {
			shareTypeId = String.valueOf(1);
		} else if (shareTypeId.equals("com.sina.weibo")) {
			shareTypeId = String.valueOf(2);
		} else if (shareTypeId.equals("com.tencent.qq")) {
			shareTypeId = String.valueOf(3);
		} else if (shareTypeId.equals("com.android.email")) {
			shareTypeId = String.valueOf(4);
		} else if (shareTypeId.equals("com.kaixin001.activity")) {
			shareTypeId = String.valueOf(8);
		} else if (shareTypeId.equals("com.tencent.mm")) {
			shareTypeId = String.valueOf(9);
		} else if (shareTypeId.equals("com.qzone")) {
			shareTypeId = String.valueOf(6);
		} else if (shareTypeId.equals("com.renren.mobile.android")) {
			shareTypeId = String.valueOf(7);
			
		}else if (shareTypeId.equals("com.meilishuo")) {
			shareTypeId = String.valueOf(11);
		}else if (shareTypeId.equals("com.mogujie")) {
			shareTypeId = String.valueOf(10);
		} else {
			// unknown apps are identified by the last part of their package name
			shareTypeId = shareTypeId.substring(shareTypeId.lastIndexOf(".") + 1);
			if (StringUtils.isEmpty(shareTypeId)) {
				shareTypeId = String.valueOf(0);
			}
		}
		return shareTypeId;
	}

	protected void showShareChooser() {
		Context context = FunctionWindowManager.getInstance().getCurrentActivity();
		ShareInfo shareInfo = getShareInfo();

		// For sub type 10 or display mode 3 or 7, the helper's resetIncludeSelf runs before the
		// query.
		if (shareInfo != null
				&& (shareInfo.getSubType() == 10
						|| shareInfo.getDisplayMode() == 3 || shareInfo.getDisplayMode() == 7)) {
			resolver.resetIncludeSelf();
		}

		// A null result means no dialog is shown and no click handling is set up.
		shareTargets = resolver.queryTargets(showTimeline);

		if (shareTargets == null)
			return;
		if (showTimeline && resolver.hasWeixinTarget()) {
			headerCount = 1;
		}

		// Both arrays hold one slot per target plus the header: 4 targets and a timeline row give
		// 5 slots, with target i at index i + 1.
		String[] labels = new String[shareTargets.size() + headerCount];
		Bitmap[] btmps = new Bitmap[shareTargets.size() + headerCount];
		if (showTimeline && resolver.hasWeixinTarget()) {
			labels[0] = ResourceHelper.getStringById(com.android.browserirob.R.string.pd);
			btmps[0] = ResourceHelper.getBitmapById(R.drawable.share_btn_timeline);
		}

		for (int i = 0; i < shareTargets.size(); i++) {
			ResolveInfo info = shareTargets.get(i);

			try {
				// Only BitmapDrawable icons are used; any other drawable type, exception or
				// OutOfMemoryError leaves that slot null rather than aborting the list.
				Drawable icon = info.activityInfo.loadIcon(context.getPackageManager());
				if (icon instanceof BitmapDrawable) {
					btmps[i + headerCount] = ((BitmapDrawable) icon).getBitmap();
				}
			} catch (Exception e) {
			} catch (OutOfMemoryError error) {
			}
			try {
				labels[i + headerCount] = info.loadLabel(context.getPackageManager()).toString();
			} catch (Exception e) {
				// A label that fails to load gets a fixed fallback string, so the row still shows
				// text.
				labels[i + headerCount] = ResourceHelper.getStringById(com.android.browserirob.R.string.p);
			}
		}

		ItemDialogBuilder builder = new ItemDialogBuilder();
		builder.setTitle(ResourceHelper.getStringById(com.android.browserirob.R.string.ok));
		builder.setLabels(labels);
		builder.setIcons(btmps);
		// Rows show no check mark and a row click does not dismiss; each click path dismisses the
		// dialog itself.
		dialog = builder.build();
		dialog.show();
		dialog.setTexts(ResourceHelper.getStringById(com.android.browserirob.R.string.be), null);
		// ItemDialog's setItemIconAlpha sets the height of the bottom button bar.
		dialog.setItemIconAlpha(ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.ib));
		// The bottom button only dismisses the dialog.
		dialog.setButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Registered last, once the dialog exists, so row clicks reach onItemClicked.
		setDialogListener();
		
	}

	@Override
	public Bitmap getIcon() {
		return ResourceHelper.getBitmapById(R.drawable.share_btn_more);
	}

	@Override
	public void execute() {
		// The stat is recorded before the base execute runs and before the chooser opens.
		StatCollector.getInstance().recordAction(272);
		super.execute();
		showShareChooser();
	}

	@Override
	public void ensureReady() {

	}
}
