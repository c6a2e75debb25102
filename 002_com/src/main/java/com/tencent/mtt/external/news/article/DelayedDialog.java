/*
 * Hosts a view above an optional fixed-height spacer in an untitled dialog and tells a Listener
 * once, through message 0 on its Handler, that it is ready. The constructor picks how message 0 is
 * scheduled from the SDK level. The listener is checked only when the message runs, so a message
 * that arrives with no listener set is dropped.
 */
package com.tencent.mtt.external.news.article;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.CompatUtils;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.read.ReadInstance;

public class DelayedDialog extends Dialog {
    private final byte stateIdle = 0;
    private final byte stateShown = 1;

    /**
     * Public, so code outside the class can post message 0 to it; no other message code does
     * anything.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (listener != null) {
                        listener.onReady();
                    }
                    break;
            }
        }
    };

    public interface Listener {
        void onReady();
    }

    private boolean compact = false;
    Listener listener;
    private boolean dismissable = false;

    public void setWindowAnimation(int aniResId) {
        getWindow().setWindowAnimations(aniResId);
    }

    public void setContentWithFooter(View view) {
        LinearLayout layout = new LinearLayout(BrowserEngine.getInstance().getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // setContentView is called first with the empty layout; children added afterwards still
        // appear because that same layout object is what gets installed.
        setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams layoutParams;

        //add content
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With weight 1 the content takes the height left after the spacer; for example a 1000 px
        // window and a 100 px spacer leave the content 900 px.
        layoutParams.weight = 1;
        layout.addView(view, layoutParams);
        //spacer
        if (!compact) {
            LinearLayout spacer = new LinearLayout(BrowserEngine.getInstance().getContext());
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceHelper.getDimensionPixelOffset(R.dimen.ez));
            layoutParams.weight = 0;
            layout.addView(spacer, layoutParams);
        }
    }


    /**
     * canDismiss is only stored in dismissable; compactLayout is read later by
     * setContentWithFooter to decide whether the spacer is added.
     */
    public DelayedDialog(Context context, boolean compactLayout, boolean canDismiss, ReadInstance dataSource) {
        super(context, R.style.o);
        this.dismissable = canDismiss;

        compact = compactLayout;

        // Window features have to be requested before setContentWithFooter sets any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setWindowAnimation(R.style.bm);

        // From FROYO on, onReady comes 200 ms after the dialog shows. Older systems get it 200 ms
        // after construction, and only if a listener is set by then.
        if (DeviceUtils2.getSdkVersion() >= android.os.Build.VERSION_CODES.FROYO) {
            CompatUtils.showHandlerDelayed(this);
        } else {
            //旧系统延迟通知Ready
            handler.sendEmptyMessageDelayed(0, 200);
        }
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
