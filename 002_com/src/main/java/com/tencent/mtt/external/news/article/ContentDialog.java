/*
 * Wraps a view in a full-window untitled dialog and tells a Listener when the content has been
 * drawn and when the dialog has been dismissed, both via its Handler. The wrapper built by
 * setContentWithSpacer posts message 2 on its first draw, so onShown fires about 50 ms after the
 * content first renders. scheduleDismiss posts message 1, which dismisses and then posts message 0
 * for onDismissed. The listener is read when each message runs, so it may be set at any time
 * before then.
 */
package com.tencent.mtt.external.news.article;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;

public class ContentDialog extends Dialog {
    private final byte modeNone = 0;
    private final byte modeVisible = 1;
    private final byte modeClosing = 2;
    public boolean shown = false;
    boolean contentDrawn = false;
    SkinLinearLayout contentLayout;

    public interface Listener {
        void onShown();

        void onDismissed();
    }

    /**
     * Created on the constructing thread's looper, so dismiss and the listener calls run there.
     * Message 0 reports dismissal, 1 dismisses and schedules 0, and 2 reports that the content was
     * drawn.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (listener != null) {
                        listener.onDismissed();
                    }
                    break;
                case 1:
                    dismiss();
                    // onDismissed therefore arrives about 200 ms after dismiss() returns, not
                    // during it.
                    handler.sendEmptyMessageDelayed(0, 200);
                    break;
                case 2:
                    if (listener != null) {
                        listener.onShown();
                    }
                    break;
            }
        }
    };


    private boolean compact = false;
    Listener listener;

    public void setWindowAnimation(int aniResId) {
        getWindow().setWindowAnimations(aniResId);
    }

    public void setContentWithSpacer(View view) {
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout = new SkinLinearLayout(BrowserEngine.getInstance().getContext()){
            @Override
            public void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // shown is set true in the constructor and never cleared here, so contentDrawn
                // alone makes this fire once per dialog, on the first draw after content is set.
                if (shown && !contentDrawn) {
                    //作为dialog内容渲染结束的标志
                    handler.sendEmptyMessageDelayed(2, 50);
                    contentDrawn = true;
                }
            }
        };
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentLayout.setBackgroundColor(0xffff0000);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams;

        SkinLinearLayout container = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        //add content
        container.addView(view);
        contentLayout.addView(container);
        //spacer
        if (!compact) {
            SkinLinearLayout spacer = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelOffset(R.dimen.ez));
            layoutParams.weight = 1;
            spacer.setLayoutParams(layoutParams);
            contentLayout.addView(spacer);
        }

        setContentView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    public ContentDialog(Context context, boolean compactLayout, ReadInstance dataSource) {
        super(context, R.style.o);

        compact = compactLayout;

        // Android requires window features to be requested before any content is set, so this has
        // to run ahead of setContentWithSpacer.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setWindowAnimation(R.style.bh);

        shown = true;
    }

    public void scheduleDismiss() {
        handler.sendEmptyMessage(1);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        DialogManager.layoutDialogWindow(this, false);
    }
}
