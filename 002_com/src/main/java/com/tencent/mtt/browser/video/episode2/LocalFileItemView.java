/*
 * One row of the local file list: a play icon and a name label on the left, and an arrow on the
 * right that is shown for folders. initViews builds the views once. bind copies an FSFileInfo into
 * the label and into public fields that a click handler can read from the view. setPlaying
 * switches the icon and the label colour and records the state in selected. The row height comes
 * from the same dimension the list adapter uses for item heights.
 */
package com.tencent.mtt.browser.video.episode2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.file.FSFileInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.ScrollbarRecyclerView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class LocalFileItemView
        extends QBFrameLayout {
    /**
     * Copied from the bound file's extraInfo.
     */
    public String title;
    /**
     * Mirrors the last value passed to setPlaying.
     */
    public boolean selected;
    private Context context;
    private QBRelativeLayout contentLayout = null;
    private SkinLinearLayout infoLayout = null;
    private QBImageView2 playIcon = null;
    private QBImageView2 arrowIcon = null;
    private ThemeTextView nameLabel = null;
    /**
     * Holds the bound file's full path, not its name.
     */
    public String fileName = "";
    /**
     * True when the bound entry is a directory.
     */
    public boolean isFolder = false;
    public String path = null;

    public LocalFileItemView(Context context, ScrollbarRecyclerView recyclerView) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * A null info leaves the row unchanged.
     */
    public void bind(FSFileInfo info) {
        if (info != null) {
            if (this.nameLabel != null) {
                if (info.isDirectory) {
                    // A directory shows its name followed by the all-episodes text, plus the
                    // arrow; a file shows only its name.
                    this.nameLabel.setText(info.fileName + " " + ResourceHelper.getStringById(R.string.video_all_episode_text));
                    this.arrowIcon.setVisibility(View.VISIBLE);
                } else {
                    this.nameLabel.setText(info.fileName);
                    this.arrowIcon.setVisibility(View.GONE);
                }
            }
            this.isFolder = info.isDirectory;
            this.fileName = info.filePath;
            this.title = info.extraInfo;
        }
    }

    void initViews() {
        setLayoutParams(new RelativeLayout.LayoutParams(-1, ResourceHelper.getDimensionPixelSize(R.dimen.video_local_list_item_height)));
        // Transparent normally, with a pressed background while touched.
        setBackgroundNormalPressIds(ViewBackgroundHelper.NONE, "transparent", ViewBackgroundHelper.NONE, "video_local_item_pressed_bg");
        this.contentLayout = new QBRelativeLayout(this.context);
        this.contentLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.infoLayout = new SkinLinearLayout(this.context);
        // A horizontal row whose children are centred vertically by gravity 16.
        this.infoLayout.setOrientation(0);
        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(-2, -1);
        // Rule 9 pins the info layout to the parent's left edge.
        infoParams.addRule(9, -1);
        this.infoLayout.setGravity(16);
        addView(this.infoLayout, infoParams);
        this.playIcon = new QBImageView2(this.context);
        this.playIcon.setImageSize(ResourceHelper.getDimensionPixelSize(R.dimen.video_local_list_item_playing_btn_width), ResourceHelper.getDimensionPixelSize(R.dimen.video_local_list_item_play_height));
        this.playIcon.setPressed(false);
        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.video_local_list_item_playing_btn_width), ResourceHelper.getDimensionPixelSize(R.dimen.video_local_list_item_play_height));
        this.infoLayout.addView(this.playIcon, playParams);
        this.nameLabel = new ThemeTextView(this.context);
        this.nameLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
        this.nameLabel.setGravity(16);
        this.nameLabel.setSingleLine(true);
        // Long names are shortened in the middle, so both the start and the end stay visible.
        this.nameLabel.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(-2, -1);
        nameParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6r);
        this.infoLayout.addView(this.nameLabel, nameParams);
        // The arrow is sized to its bitmap and starts hidden until bind sees a directory.
        Bitmap arrowBitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.theme_item_arrow_normal);
        this.arrowIcon = new QBImageView2(this.context);
        this.arrowIcon.setImageSize(arrowBitmap.getWidth(), arrowBitmap.getHeight());
        this.arrowIcon.setImageBitmap(arrowBitmap);
        this.arrowIcon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(-2, -2);
        // Rules 11 and 15 place the arrow at the right edge, centred vertically.
        arrowParams.addRule(11, -1);
        arrowParams.addRule(15, -1);
        arrowParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.a6r);
        this.contentLayout.addView(this.arrowIcon, arrowParams);
        // contentLayout is added after infoLayout, so this frame draws it on top.
        addView(this.contentLayout);
    }

    public void setPlaying(boolean playing) {
        // When playing, the play drawable goes behind the icon and the name takes the playing
        // colour. Otherwise the icon background is transparent and the text is white (-1).
        if (playing) {
            this.playIcon.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.video_episode_gridview_button_play));
            this.nameLabel.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.video_episode_list_item_text_playing));
        } else {
            this.playIcon.setBackgroundDrawable(ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.transparent));
            this.nameLabel.setTextColor(-1);
        }
        this.selected = playing;
    }
}
