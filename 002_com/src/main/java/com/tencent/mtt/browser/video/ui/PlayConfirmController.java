/*
 * Builds and tracks four confirmation dialogs chosen by an int type: 1 a two-button download
 * prompt, and 2, 3 and 4 three-item dialogs with the same title and labels whose picks go to the
 * continue-play, play and prepare callbacks. Each click dismisses its dialog and forwards to the
 * OnPlayConfirmListener; the fields keep the latest instance of each type so isShowing,
 * isAlertDialogShowing and dismiss can query or close them.
 */
package com.tencent.mtt.browser.video.ui;

import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.ButtonClickCallback;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.ItemDialog;
import com.tencent.mtt.base.ui.dialog.ItemDialogBuilder;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;

public class PlayConfirmController implements IPlayConfirmController {

    /**
     * Called directly from every click handler, so it must be non-null.
     */
    protected OnPlayConfirmListener listener;
    protected ItemDialog continuePlayDialog;
    protected CommonDialog downloadConfirmDialog;
    protected ItemDialog playConfirmDialog;
    protected ItemDialog prepareConfirmDialog;

    public PlayConfirmController(OnPlayConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Closes whichever of the four dialogs is currently showing.
     */
    @Override
    public void dismiss() {
        if (prepareConfirmDialog != null && prepareConfirmDialog.isShowing()) {
            this.prepareConfirmDialog.dismiss();
        }
        if (continuePlayDialog != null && continuePlayDialog.isShowing()) {
            continuePlayDialog.dismiss();
        }
        if (playConfirmDialog != null && playConfirmDialog.isShowing()) {
            playConfirmDialog.dismiss();
        }
        if (downloadConfirmDialog != null && downloadConfirmDialog.isShowing()) {
            downloadConfirmDialog.dismiss();
        }
    }

    @Override
    public boolean isAlertDialogShowing() {
        // Checks types 1, 2 and 3; the type 4 prepare dialog is not counted here, unlike in
        // dismiss and isShowing.
        return ((downloadConfirmDialog != null && downloadConfirmDialog.isShowing())
                || (continuePlayDialog != null && continuePlayDialog.isShowing()) || (playConfirmDialog != null && playConfirmDialog
                .isShowing()));

    }

    @Override
    public boolean isShowing(int type) {
        if (type == 2) {
            return (continuePlayDialog != null && continuePlayDialog.isShowing());
        }
        if (type == 1)
            return (downloadConfirmDialog != null && downloadConfirmDialog
                    .isShowing());

        if (type == 3) {
            return (playConfirmDialog != null && playConfirmDialog.isShowing());
        }
        
        if (type == 4) {
            return (prepareConfirmDialog != null && prepareConfirmDialog.isShowing());
        }

        // Unknown types report false.
        return false;
    }

    /**
     * The branches are separate ifs over distinct values, so at most one dialog is built per call
     * and unknown types show nothing; ver is used only by type 1.
     */
    @Override
    public void showConfirmDlg(int type, String ver) {
        if (type == 1) {
            // An already showing download dialog is closed before the field is replaced.
            if (downloadConfirmDialog != null && downloadConfirmDialog.isShowing()) {
                downloadConfirmDialog.dismiss();
            }
            DialogBuilder builder = new DialogBuilder();
            builder.setButton1(ResourceHelper.getStringById(R.string.sm), CommonDialog.ButtonType.GREEN);
            builder.setButton2(ResourceHelper.getStringById(R.string.be), CommonDialog.ButtonType.DEFAULT);
            downloadConfirmDialog = builder.build();
            // An empty or null ver selects the generic message.
            if (TextUtils.isEmpty(ver)) {
                downloadConfirmDialog.addCenteredText(ResourceHelper.getStringById(R.string.video_download_qvod_so_confirm), true);
            } else {
                // A non-empty ver must parse as a float, or parseFloat throws
                // NumberFormatException; e.g. "2.1" reaches the message as the float 2.1.
                float version = Float.parseFloat(ver);
                downloadConfirmDialog.addCenteredText(ResourceHelper.getString(R.string.video_download_so_confirm, new Object[]{version}), true);
            }
            downloadConfirmDialog.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					// 100 confirms and 101 cancels; the dialog is dismissed before the listener
					// runs.
					case 100:
						downloadConfirmDialog.dismiss();
						listener.onDownloadSoConfirmed();
						break;
					case 101:
						downloadConfirmDialog.dismiss();
						listener.onDownloadSoCanceled();
						break;
					}
				}
            });
            downloadConfirmDialog.show();
        }

        if (type == 2) {
            // As with type 1, a showing instance is closed before being replaced.
            if (continuePlayDialog != null && continuePlayDialog.isShowing()) {
                continuePlayDialog.dismiss();
            }
            ItemDialogBuilder builder = new ItemDialogBuilder();
            builder.setTitle(ResourceHelper
                    .getStringById(R.string.video_play_confirm_msg));
            builder.setLabels(new String[] {
                    ResourceHelper.getStringById(R.string.video_play_confirm),
                    ResourceHelper.getStringById(R.string.video_2g3g_confirm_and_donot_show),
                    ResourceHelper.getStringById(R.string.be) });
            builder.setItemClickListener(new ButtonClickCallback() {
                @Override
                public void onItemClick(int index) {
                    // Items 0 and 1 both confirm and pass their index on, so the listener can tell
                    // them apart; item 2 cancels.
                    switch (index) {
                    case 0:
                    case 1:
                        continuePlayDialog.dismiss();
                        listener.onContinuePlay(index);
                        break;
                    case 2:
                        // Here the cancel callback runs before dismiss, the reverse of every other
                        // branch.
                        listener.onContinuePlayCanceled();
                        continuePlayDialog.dismiss();
                        break;
                    }
                }
            });
            // The click callback reads this field only when an item is clicked, which happens
            // after this assignment and show.
            continuePlayDialog = builder.build();
            // The first item gets theme color b1 and the other two a1.
            continuePlayDialog.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
            continuePlayDialog.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
            continuePlayDialog.setItemTextColor(2, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
            continuePlayDialog.show();
        }

        // Types 3 and 4 build a new dialog without closing a showing one first; the field then
        // refers to the new instance only.
        if (type == 3) {
            ItemDialogBuilder builder = new ItemDialogBuilder();
            builder.setTitle(ResourceHelper
                    .getStringById(R.string.video_play_confirm_msg));
            builder.setLabels(new String[] {
                    ResourceHelper.getStringById(R.string.video_play_confirm),
                    ResourceHelper.getStringById(R.string.video_2g3g_confirm_and_donot_show),
                    ResourceHelper.getStringById(R.string.be) });
            builder.setItemClickListener(new ButtonClickCallback() {
                @Override
                public void onItemClick(int index) {
                    switch (index) {
                    case 0:
                    case 1:
                        playConfirmDialog.dismiss();
                        // Same index rule as type 2, forwarded to onPlayConfirmed.
                        listener.onPlayConfirmed(index);
                        break;
                    case 2:
                        playConfirmDialog.dismiss();
                        listener.onPlayCanceled();
                        break;
                    }
                }
            });
            playConfirmDialog = builder.build();
            playConfirmDialog.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
            playConfirmDialog.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
            playConfirmDialog.setItemTextColor(2, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
            playConfirmDialog.show();
        }
        
        if (type == 4) {
            ItemDialogBuilder builder = new ItemDialogBuilder();
            builder.setTitle(ResourceHelper
                    .getStringById(R.string.video_play_confirm_msg));
            builder.setLabels(new String[] {
                    ResourceHelper.getStringById(R.string.video_play_confirm),
                    ResourceHelper.getStringById(R.string.video_2g3g_confirm_and_donot_show),
                    ResourceHelper.getStringById(R.string.be) });
            builder.setItemClickListener(new ButtonClickCallback() {
                @Override
                public void onItemClick(int index) {
                    switch (index) {
                    case 0:
                    case 1:
                    	prepareConfirmDialog.dismiss();
                        // Same index rule, forwarded to onPrepareConfirmed; item 2 calls
                        // onPrepareCanceled.
                        listener.onPrepareConfirmed(index);
                        break;
                    case 2:
                    	prepareConfirmDialog.dismiss();
                        listener.onPrepareCanceled();
                        break;
                    }
                }
            });
            prepareConfirmDialog = builder.build();
            prepareConfirmDialog.setItemTextColor(0, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_b1));
            prepareConfirmDialog.setItemTextColor(1, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
            prepareConfirmDialog.setItemTextColor(2, ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a1));
            prepareConfirmDialog.show();
        }
    }
}
