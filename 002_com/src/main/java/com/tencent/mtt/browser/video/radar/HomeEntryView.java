/*
 * A home-screen entry row, built on VideoItemView2, that shows a label, a count hint in
 * parentheses, an optional badge and a trailing arrow, chosen by the row's viewType. bindData
 * copies viewType into position and fills the parts for specific positions: 5 uses plugin task
 * counts and a badge, 6 counts cached files, and 7 counts favorite videos unless an update marker
 * is drawn instead. Positions 4 and 11 drop the left margin and keep the arrow hidden. The
 * inherited container receives the row built here.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.ItemTextView;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.file.cache.FileCacheManager;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

import java.util.ArrayList;

public class HomeEntryView extends VideoItemView2 {

    protected ItemTextView titleView = null;
    protected ItemTextView subtitleView = null;

    protected SkinLinearLayout container2 = null;

    private Context viewContext;
    private ThemeTextView hintView;

    FrameLayout.LayoutParams layoutParams;

    public HomeEntryView(Context context, EditableListView recyclerView) {
        super(context, recyclerView);

        viewContext = context;

        // The inherited padding and size fields are set before buildLayout runs.
        leftPadding = ResourceHelper.getDimensionPixelSize(R.dimen.video_item_padding_left);
        bottomPadding = ResourceHelper.getDimensionPixelSize(R.dimen.video_item_padding_bottom);
        rightPadding = ResourceHelper.getDimensionPixelSize(R.dimen.video_item_padding_right);
        topPadding = ResourceHelper.getDimensionPixelSize(R.dimen.video_item_padding_top);

        iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.video_item_icon_size);
        textSize = ResourceHelper.getDimensionPixelSize(R.dimen.video_item_text_size);

        buildLayout();
    }

    private void buildLayout() {
        initViews();

        // An anonymous subclass draws the marker after its children, so the marker sits on top of
        // them.
        container2 = new SkinLinearLayout(viewContext) {

            private Drawable promptDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.menu_intercalate_right_prompt);

            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);

                // Draws the update marker on the favorites entry
                if (position == 7 && BrowserEngine.getInstance().getVideoDataManager().hasVideoUpdated() && promptDrawable != null) {
                    // Flush right and vertically centred; for example, a height of 100 and an
                    // intrinsic height of 20 give a top of 40 and a bottom of 60.
                    promptDrawable.setBounds(getWidth() - promptDrawable.getIntrinsicWidth(),
                            (getHeight() - promptDrawable.getIntrinsicHeight()) / 2,
                            getWidth(), (getHeight() - promptDrawable.getIntrinsicHeight()) / 2 + promptDrawable.getIntrinsicHeight());
                    promptDrawable.draw(canvas);
                }
            }
        };
        // Kept as a field so bindData can change the left margin later.
        layoutParams = new FrameLayout.LayoutParams(-1, -1);

        container2.setLayoutParams(layoutParams);
        container2.setOrientation(SkinLinearLayout.HORIZONTAL);

        label = new QBImageTextView(viewContext);
        label.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.item_text_size));

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                -2, -1);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        lParams.leftMargin = ResourceHelper
                .getDimensionPixelSize(R.dimen.video_favorite_item_icon_margin_left);
        label.setTextId("theme_history_title_text_normal");
        label.setClickable(false);

        container2.addView(label, lParams);

        hintView = new ThemeTextView(viewContext);
        hintView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

        // Weight 1 lets the hint take the free width, which pushes the badge and arrow to the
        // right end.
        lParams = new LinearLayout.LayoutParams(-1, -1, 1.0f);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        lParams.leftMargin = ResourceHelper.getDimensionPixelSize(R.dimen.video_update_hint_icon_margin_left);
        container2.addView(hintView, lParams);

        detailLabel = new QBImageTextView(viewContext);
        lParams = new LinearLayout.LayoutParams(-2, -2);
        lParams.gravity = Gravity.CENTER_VERTICAL;
        container2.addView(detailLabel, lParams);

        titleLabel = new QBImageTextView(viewContext);
        lParams = new LinearLayout.LayoutParams(-2, -1);
        lParams.setMargins(
                0,
                0,
                ResourceHelper
                        .getDimensionPixelSize(R.dimen.item_margin_horizontal),
                0);
        titleLabel.setLayoutParams(lParams);

        titleLabel.setClickable(false);
        titleLabel.setImageId("theme_item_arrow_normal");
        // INVISIBLE keeps the arrow's space; bindData makes it visible for every position except 4
        // and 11.
        titleLabel.setVisibility(View.INVISIBLE);
        container2.addView(titleLabel);

        container.addView(container2);
    }

    @Override
    public void bindData(HistoryItem data) {
        this.data = data;
        this.itemHeight = data.itemHeight;
        this.position = data.viewType;
        label.setText(this.data.title);

        // Computed on every bind but used only for position 5.
        int count = BrowserEngine.getInstance().getPluginManager().getTaskCount(262144);
        if (position == 5) {
            ArrayList<DownloadTask2> list = BrowserEngine.getInstance().getPluginManager().getTaskList(false);
            int com = 0;
            if (list != null) {

                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).hasFlag(262144))
                        com++;
                }
            }
            // For example, a count of 2 plus 3 flagged tasks in the list shows "(5)".
            int complete = count + com;
            hintView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.item_text_size));
            hintView.setTextColorName("theme_color_mainsetting_item_default");
            hintView.setText("(" + complete + ")");
        }

        // Shown only for position 6 and only when non-negative; otherwise the hint text is left as
        // it was.
        int  n = FileCacheManager.getInstance().countFiles((byte) 3);
        if ( position == 6) {
            if (n >= 0) {
                hintView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.item_text_size));
                hintView.setTextColorName("theme_color_mainsetting_item_default");
                hintView.setText("(" + n + ")");
            }
        }
        if (position == 7) {
            // When an update exists, the hint is left alone and dispatchDraw paints the marker
            // instead.
            if (!BrowserEngine.getInstance().getVideoDataManager().hasVideoUpdated()) {
                Cursor cursor = BrowserEngine.getInstance().getVideoDataManager().getFavoriteVideos();
                int favoriteCount = cursor != null ? cursor.getCount() : 0;

                if (cursor != null) {
                    // The cursor is only needed for its row count, so it is closed right away.
                    cursor.close();
                }
                hintView.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.item_text_size));
                hintView.setTextColorName("theme_color_mainsetting_item_default");
                hintView.setText("(" + favoriteCount + ")");
            }
        }

        if (position == 5) {
            String string = count + "";

            // Badge width is the text width at badge size plus the vertical item margin; the
            // bounds below take the larger of this and the drawable's intrinsic width, so a text
            // width of 10 plus a margin of 8 gives 18, raised to 24 if the drawable is 24 wide.
            int len =  StringUtils.getStringWidth(string, ResourceHelper.getDimensionPixelSize(R.dimen.badge_text_size)) + ResourceHelper.getDimensionPixelSize(R.dimen.item_margin_vertical);

            Drawable backDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_icon_new_bkg_normal);
            if (backDrawable != null) {
                backDrawable.setBounds(0, 0, (len < backDrawable.getIntrinsicWidth()?backDrawable.getIntrinsicWidth():len) , backDrawable.getIntrinsicHeight());

                detailLabel.setText(count + "");
                detailLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.badge_text_size));
                detailLabel.setTextId("theme_common_color_a5");
                detailLabel.setBackgroundDrawable(backDrawable);
                detailLabel.setClickable(false);

            }
            if (count <= 0) {
                // A count of zero or less hides the badge but keeps its space.
                detailLabel.setVisibility(View.INVISIBLE);
            } else {
                detailLabel.setVisibility(View.VISIBLE);
            }

            // Asks for a fresh measure, since the badge text and size may have changed.
            container2.forceLayout();
        }


        if (position == 4 || position == 11) {
            // Changes the stored params in place; they take effect on the next layout.
            layoutParams.setMargins(0, 0, 0, 0);
        }
         else
            layoutParams.setMargins(ResourceHelper.getDimensionPixelSize(R.dimen.item_margin_horizontal), 0, 0, 0);

        // The arrow stays hidden for 4 and 11; bindData only ever makes it visible.
        if (position == 4 || position == 11) {

        } else {
            titleLabel.setVisibility(View.VISIBLE);
        }
    }

}
