/*
 * Lets the user choose where downloads are stored, from two options: internal storage, and
 * external or SD storage. Each option shows its free and total space. The list's starting
 * selection comes from the download directory type in themeConfig. Picking an option calls
 * applySelection, which stores the new type and tells the download notifier only when the type
 * really changed. On KitKat and later with external storage present, picking the second option
 * first asks for confirmation, and a hint line is shown under the list.
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.StringUtils;
import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.download.DownloadManager2;
import com.tencent.mtt.browser.download.engine.DownloadObserver;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.OptionListView;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class StorageSettingsItem extends SettingsPanelBase implements OptionListView.OnSelectListener {
    /**
     * Resolved once when the class loads and reused by every instance.
     */
    static final String titleText = ResourceHelper.getStringById(R.string.i4);
    DownloadManager2 storageManager = BrowserEngine.getInstance().getPluginManager();
    private ThemeTextView pushHintView;

    /**
     * Builds the explain text as available size, then a separator string, then total size, each
     * with one decimal of precision.
     */
    private String formatSizeSummary(String dir) {
        FileUtils2.StorageSize sizes = FileUtils2.getStorageSize(dir);

        String text = StringUtils.getSizeStringByPrecision(sizes.availableSize, 1);
        text += ResourceHelper.getStringById(R.string.yn);
        text += StringUtils.getSizeStringByPrecision(sizes.totalSize, 1);

        return text;
    }


    private void buildViews(Context context) {
        OptionListView list = new OptionListView(context, this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The horizontal margins use itemHeight, not a padding value, so the list is inset from
        // both sides by a full row height.
        lp.topMargin = SEPARATOR_LINE_HEIGHT;
        lp.bottomMargin = SEPARATOR_LINE_HEIGHT;
        lp.rightMargin = itemHeight;
        lp.leftMargin = itemHeight;

        list.setBackgroundNormalIds("theme_item_bg_normal", ViewBackgroundHelper.NONE);
        list.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        list.setLayoutParams(lp);
        addView(list);

        String item = ResourceHelper.getStringById(R.string.i2);
        // The first row's title is one string with the R.string.l_ text appended; the highlight
        // below depends on that suffix.
        item += ResourceHelper.getStringById(R.string.l_);

        list.addTextItem(item);
        list.addTextItem(ResourceHelper.getStringById(R.string.i3));

        FileUtils2.StorageInfo info = FileUtils2.getStorageInfo();

        list.setItemExplain(0, formatSizeSummary(info.internalPath));
        // The second row receives null when externalPaths is empty, so the text shown depends on
        // how getStorageSize handles a null directory.
        list.setItemExplain(1, formatSizeSummary(info.externalPaths.size() > 0 ? info.externalPaths.get(0) : null));

        list.optionItemAt(0).titleView.setTextColorNormalPressIds("theme_color_setting_item_text", "theme_color_setting_item_text");
        list.optionItemAt(1).titleView.setTextColorNormalPressIds("theme_color_setting_item_text", "theme_color_setting_item_text");

        // Each row gets its own pressed background, top or bottom, so the two rows look like one
        // grouped block when pressed.
        list.optionItemAt(0).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                "theme_setting_item_top_bkg_pressed", ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, 255);
        list.optionItemAt(1).setBackgroundNormalPressDisableIds(ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE,
                "theme_setting_item_bottom_bkg_pressed", ViewBackgroundHelper.NONE,
                ViewBackgroundHelper.NONE, 255);
        // The suffix's parentheses are escaped with backslashes so they are matched literally when
        // the appended text is highlighted.
        list.optionItemAt(0).titleView.setHighlightIds(ResourceHelper.getStringById(R.string.l_).replace("(", "\\(").replace(")", "\\)"),
                "theme_color_setting_item_explain_text");


        int storageType = themeConfig.getDownloadDirType();
        // Type 0 selects the first row and any other value selects the second; applySelection
        // stores 1 or 2 for the second row, so both map back to it.
        int direction = storageType == 0 ? 0 : 1;

        if (direction == 0) list.setSelectedIndex(0);
        else if (direction == 1) list.setSelectedIndex(1);

        // A separator follows the first row only; the second row's padding is cleared.
        addSeparator(list.optionItemAt(0));
        list.optionItemAt(1).setPadding(0, 0, 0, 0);

        // Extra hint below the list on KitKat and later when external storage is present
        if (DeviceUtils2.getSdkVersion() >= Build.VERSION_CODES.KITKAT
                && FileUtils2.hasExternalStorage() && pushHintView == null) {
            pushHintView = new ThemeTextView(getContext());
            pushHintView.setTextSize(ResourceHelper.getDimension(R.dimen.hj));
            pushHintView.setText(titleText);
            LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pushHintView.setLayoutParams(paramsText);
            // The margins are set on the params object after it is attached; the view holds the
            // same instance, so they apply at the next layout.
            paramsText.setMargins(0, ResourceHelper.getDimensionPixelSize(R.dimen.o8), 0, 0);
            pushHintView.setTextColorNormalIds("theme_color_setting_push_text_normal");
            pushHintView.setGravity(Gravity.CENTER);
            addView(pushHintView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The notifier's observer is cleared every time this panel starts.
        storageManager.getNotifier().setObserver((DownloadObserver) null);
    }

    public StorageSettingsItem(Context context) {
        super(context);
        buildViews(context);
    }

    @Override
    public void onSelect(final int index) {
        // Only the second row, on KitKat or later with external storage present, asks for
        // confirmation; every other choice is applied at once.
        if (DeviceUtils2.getSdkVersion() >= Build.VERSION_CODES.KITKAT
                && index == 1 && FileUtils2.hasExternalStorage()) {

            final DialogBuilder sdCardWarningBuilder = new DialogBuilder();
            sdCardWarningBuilder
                    .setButton1(ResourceHelper.getStringById(R.string.video_switch_message),
                            CommonDialog.ButtonType.GREEN);

            sdCardWarningBuilder.setButton2(ResourceHelper.getStringById(R.string.be),
                    CommonDialog.ButtonType.DEFAULT);

            final CommonDialog dialog = sdCardWarningBuilder.build();
            dialog.addDefaultText(ResourceHelper.getStringById(R.string.vp));

            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Id 100 applies the choice and closes the dialog, 101 closes it without
                    // saving, and any other id leaves it open.
                    switch (view.getId()) {
                        case 100:
                            applySelection(index);
                            dialog.dismiss();
                            break;
                        case 101:
                            dialog.dismiss();
                            break;
                    }
                }
            });
            dialog.show();
            // Returning here means the stored type stays unchanged until the user confirms in the
            // dialog.
            return;
        }

        applySelection(index);
    }

    /**
     * Writes the directory type for the chosen row; any index other than 0 or 1 changes nothing.
     */
    void applySelection(int index) {
        boolean changed = true;
        int oldDir = themeConfig.getDownloadDirType();

        switch (index) {
            case 0:
                // For example, with a stored type of 2, choosing row 0 gives changed = true,
                // stores 0 and notifies; with a stored type of 0 nothing is notified.
                changed = oldDir != 0;
                themeConfig.setDownloadDirType(0);
                if (changed) storageManager.getNotifier().notifyDirChanged();
                break;
            case 1:
                // The second row stores 2 when external storage is present and 1 otherwise; for
                // example, a stored 1 becomes 2 once external storage appears, and that counts as
                // a change.
                if (FileUtils2.hasExternalStorage()) {
                    changed = oldDir != 2;
                    themeConfig.setDownloadDirType(2);
                } else {
                    changed = oldDir != 1;
                    themeConfig.setDownloadDirType(1);
                }
                // Listeners are told only when the stored type actually changed, so choosing the
                // current option again sends no notification.
                if (changed) storageManager.getNotifier().notifyDirChanged();
                break;
        }
    }
}
