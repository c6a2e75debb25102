/*
 * Shows one upload as a picture tile: the thumbnail from the parent view, a bottom mask, a close
 * button, and either a progress bar or a state label. The upload callbacks only send message codes
 * to a handler on the main looper; handleMessage adjusts the bar and posts refreshState, which
 * copies the bound UploadItem's state and byte counts into the fields that dispatchDraw reads.
 * bindItem has to come before any refresh, since refreshState reads the item with no null check.
 * Taps on the tile or the close button are passed to the UploadListener2 given to setListener.
 */
package com.tencent.mtt.browser.file.weiyun;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.file.FileListUtils;
import com.tencent.mtt.browser.file.FilePicItemView;
import com.tencent.mtt.uifw2.base.ui.draw.DrawUtils;
import com.tencent.mtt.uifw2.base.ui.widget.NightMaskProgressView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class UploadStatusView extends FilePicItemView implements Handler.Callback, View.OnClickListener,
        UploadListener {
    private UploadItem item;
    private QBImageView2 closeButton = null;
    private NightMaskProgressView progressBar;
    Paint paint2 = new Paint();

    private int margin = ResourceHelper.getDimensionPixelSize(R.dimen.tq);

    private UploadListener2 listener = null;
    /**
     * Starts at 3, so a tile draws the done label until an item is bound.
     */
    private int state = 3;// 1 时显示进度条，其余状态显示文字
    private int iconSize = ResourceHelper.getDimensionPixelSize(R.dimen.tr);
    private int textSize = ResourceHelper.getDimensionPixelSize(R.dimen.hg);
    private int textBottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.ts);
    private Drawable maskDrawable = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable
            .picwall_item_upload_mask_normal);
    private int maskHeight;
    /**
     * Byte counts copied by refreshState; dispatchDraw turns them into the bar's percentage.
     */
    private long uploadedBytes = 0L;
    private long totalBytes = 0L;
    private int stateTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color
            .weiyun_picwall_upload_state_text);
    private int failedTextColor = ResourceHelper.getColor(com.tencent.mtt.R.color
            .weiyun_picwall_upload_failed_text);
    private String textPending = ResourceHelper.getStringById(R.string.z2);
    private String textPaused = ResourceHelper.getStringById(R.string.w_);
    private String textFailed = ResourceHelper.getStringById(R.string.z3);
    private String textDone = ResourceHelper.getStringById(R.string.wa);
    /**
     * Bound to the main looper with this view as callback, so message handling runs on the UI
     * thread whatever thread sends the message.
     */
    Handler handler = null;
    Rect maskBounds = new Rect(0, 0, 0, 0);

    public UploadStatusView(Context c) {
        super(c);
        handler = new Handler(Looper.getMainLooper(), this);

        maskHeight = ResourceHelper.getDimensionPixelSize(R.dimen.adm);

        closeButton = new QBImageView2(c);
        closeButton.setBackgroundNormalIds("home_nav_push_barnner_close", ViewBackgroundHelper
                .NONE);
        // Id 1 is how onClick tells the close button apart from the tile itself.
        closeButton.setId(1);
        Drawable d = ResourceHelper
                .getDrawable(com.tencent.mtt.R.drawable.home_nav_push_barnner_close);
        // Centers the icon in an iconSize box: iconSize 40 with a 24-pixel drawable gives 8 pixels
        // of padding on each side.
        int padding = (iconSize - d.getIntrinsicWidth()) / 2;
        int paddingy = (iconSize - d.getIntrinsicHeight()) / 2;
        closeButton.setPadding(padding, paddingy, padding, paddingy);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin, margin, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(params);
        addView(closeButton);
        this.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        progressBar = new NightMaskProgressView(c);
        d = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable.theme_progress_bkg_normal);
        Drawable fore = ResourceHelper.getDrawable(com.tencent.mtt.R.drawable
                .theme_progress_fg_normal);
        // Only the bar's background is dimmed with the theme alpha; the foreground drawable is
        // passed on as loaded.
        if (d != null)
            d.setAlpha(ResourceHelper.getAlpha(com.tencent.mtt.R.color
                    .theme_common_128_alpha));
        progressBar.setDrawables(fore, d);
        params = new RelativeLayout.LayoutParams(ResourceHelper.getDimensionPixelSize(R.dimen.tt),
                ResourceHelper.getDimensionPixelSize(R.dimen.tu));
        params.bottomMargin = ResourceHelper.getDimensionPixelSize(R.dimen.tv);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressBar.setLayoutParams(params);
        addView(progressBar);
    }

    @Override
    public void onStart(UploadItem item) {
        // Message codes: 1 start, 2 finished, 3 failed, 4 progress; the callbacks do not use their
        // item argument, as refreshState reads the bound item.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onFailed(UploadItem item, String errorMsg) {
        handler.sendEmptyMessage(3);
    }

    public void setListener(UploadListener2 l) {
        listener = l;
    }

    @Override
    public void onCancelled(UploadItem item) {

    }

    public void postRefreshState() {
        // Queues the refresh on the view's UI thread, then asks for a redraw so the new state is
        // drawn.
        post(new Runnable() {

            @Override
            public void run() {
                refreshState();
                postInvalidate();
            }
        });
    }

    public void refreshState() {
        this.state = item.uploadState;
        // The current chunk counts as sent: uploadedSize 256K plus chunkSize 128K of a 1024K file
        // draws 37 percent.
        uploadedBytes = item.uploadedSize + item.chunkSize;
        totalBytes = item.fileSize;
        // Hidden only for state 0, the same state in which onClick ignores taps; INVISIBLE keeps
        // its layout space.
        closeButton.setVisibility(item.uploadState != 0 ? VISIBLE : INVISIBLE);
        progressBar.setVisibility(state == 1 ? VISIBLE : GONE);
    }

    @Override
    public void onUpdate(UploadItem item) {
        postRefreshState();
    }

    @Override
    public void onProgress(UploadItem item) {

        handler.sendEmptyMessage(4);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Children draw first, so the mask and label land over the thumbnail, close button and
        // bar.
        super.dispatchDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        //绘制遮罩
        maskBounds.set(0, h - maskHeight, w, h);
        if (maskDrawable != null) {
            maskDrawable.setBounds(maskBounds);
            maskDrawable.draw(canvas);
        }

        //绘制进度条或者状态文本
        if (state != 1) {
            String text = null;
            int textColor = stateTextColor;
            paint2.setTextSize(textSize);
            // 0 pending, 2 paused, 3 done; any other value apart from 1 shows the failed text in
            // the failed color.
            switch (state) {
                case 0:
                    text = textPending;
                    break;
                case 2:
                    text = textPaused;
                    break;
                case 3:
                    text = textDone;
                    break;
                default:
                    text = textFailed;
                    textColor = failedTextColor;
                    break;
            }

            // The label is centered across and lifted above the bottom: on a 200-pixel tile with
            // text height 20 and margin 10, textY is 170.
            int textHeight = DrawUtils.getTextHeight(paint2, textSize);

            //计算文本的x,y轴的位置
            int textY = h - textHeight - textBottomMargin;
            int textWidth = DrawUtils.measureTextWidthWithSize(text, textSize);
            int textX = (w - textWidth) / 2;

            //绘制文本
            paint2.setColor(textColor);
            DrawUtils.drawText(canvas, paint2, textX, textY, text);
            
        } else {
            // Long math before the cast, and a zero total gives 0 rather than dividing: 512 of
            // 2048 bytes gives 25.
            int progress = totalBytes > 0L ? (int) (100 * uploadedBytes / totalBytes) : 0;
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onFinished(UploadItem item) {
        handler.sendEmptyMessage(2);
    }

    /**
     * The item is stored before the refresh is posted, because the posted refreshState reads it.
     */
    public void bindItem(UploadItem item) {
        this.item = item;
        postRefreshState();
        super.bindFile(FileListUtils.fromWeiyunFile(item));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 2, 3 and 5 hide the bar and 1 and 4 set its state byte; all but 5 then refresh
        // from the item. Returning false lets the Handler's own handleMessage run as well.
        switch (msg.what) {
            case 1: {
                if (progressBar != null)
                    progressBar.setState((byte) 0);
                postRefreshState();
                break;
            }
            case 2: {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                postRefreshState();
                break;
            }
            case 3: {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                postRefreshState();
                break;
            }
            case 4: {
                if (progressBar != null)
                    progressBar.setState((byte) 1);
                postRefreshState();
                break;
            }
            case 5: {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps go to the listener only when one is set and the item's state is not 0: the close
        // button calls onUploadFinished, a tap elsewhere on the tile calls onUploadStarted.
        if (v.getId() == 1) {
            if (listener != null && this.item.uploadState != 0) {
                listener.onUploadFinished(item);
            }
        } else if (v == this) {
            if (listener != null && this.item.uploadState != 0) {
                listener.onUploadStarted(item);
            }
        }
    }
}
