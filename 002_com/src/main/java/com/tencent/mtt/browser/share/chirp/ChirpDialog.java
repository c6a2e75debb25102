/*
 * Broadcasts a ChirpMessage as sound from a share dialog. The constructor starts background
 * encoding in ChirpEngine. When the samples are ready, the engine's onSend callback starts a loop
 * in which timerHandler plays them and reposts itself every 3000 ms. The fly button toggles
 * startChirping and stopChirping, which flip the running flag, swap the two stacked labels and
 * start or stop the WaveView pulse. Losing window focus or dismissing the dialog stops the loop,
 * and the volume keys are routed to the music stream the samples play on.
 */
package com.tencent.mtt.browser.share.chirp;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class ChirpDialog extends ShareDialogBase implements ChirpListener {
    ThemeTextView activeLabel;
    ChirpFlyView button;
    ChirpEngine chirpEngine;
    final int initialState;
    ThemeTextView inactiveLabel;
    QBFrameLayout contentLayout2;
    WaveView waveView;
    ChirpMessage shareInfo;
    private SkinLinearLayout wrapper;
    final Handler timerHandler;
    /**
     * True while the replay loop is scheduled; timerHandler reposts only while it is set, and
     * stopChirping clears it.
     */
    boolean running;

    public ChirpDialog(Context context, ChirpMessage msg, String subject) {
        super(context, ResourceHelper.getStringById(R.string.pt));
        initialState = 0;
        chirpEngine = new ChirpEngine();
        running = false;
        // Each message plays the samples once and, while running, posts the next one 3000 ms
        // later, so the chirp repeats every three seconds until stopChirping removes the pending
        // message.
        timerHandler = new Handler() { // from class: com.tencent.mtt.browser.share.chirp.ChirpDialog.1
            @Override // android.os.Handler
            public void handleMessage(Message msg2) {
                super.handleMessage(msg2);
                ChirpDialog.this.chirpEngine.playChirp(ChirpDialog.this.shareInfo);
                if (ChirpDialog.this.running) {
                    Message msg3 = ChirpDialog.this.timerHandler.obtainMessage();
                    msg3.what = 0;
                    ChirpDialog.this.timerHandler.sendMessageDelayed(msg3, 3000L);
                }
            }
        };
        // shareInfo must be set before generateSound encodes it and before initLabels reads its
        // mode.
        this.shareInfo = msg;
        this.chirpEngine.generateSound(this.shareInfo);
        this.chirpEngine.setListener(this);
        // Order matters: initButton creates waveView and initLabels creates contentLayout2, and
        // layoutContent adds both to the dialog.
        initLabels();
        initButton();
        layoutContent();
    }

    private void layoutContent() {
        // The wrapper is built only on the first call, so waveView is never added to a second
        // wrapper.
        if (this.wrapper == null) {
            this.wrapper = new SkinLinearLayout(getContext());
            this.wrapper.setGravity(17);
            this.wrapper.addView(this.waveView);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = 17;
        lp.topMargin = this.verticalMargin / 2;
        lp.bottomMargin = this.verticalMargin / 2;
        this.wrapper.setLayoutParams(lp);
        addToContent(this.wrapper);
        addToContent(this.contentLayout2);
    }

    private void initButton() {
        this.button = new ChirpFlyView(getContext());
        // Maps the loader's 0 to 255 background alpha onto the 0 to 1 view alpha; for example, 255
        // gives 1.0 and 128 gives about 0.5.
        ViewAlphaHelper.setAlpha(this.button, BrowserEngine.getInstance().getLoader().getBackgroundAlpha() / 255.0f);
        this.button.setOnClickListener(new View.OnClickListener() { // from class: com.tencent.mtt.browser.share.chirp.ChirpDialog.2
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (ChirpDialog.this.running) {
                    ChirpDialog.this.stopChirping();
                } else {
                    ChirpDialog.this.startChirping();
                }
            }
        });
        this.waveView = new WaveView(getContext(), this.button);
        this.waveView.setExpanding(true);
    }

    private void initLabels() {
        String chirpMode = ResourceHelper.getStringById(R.string.ag6);
        // Modes 1 and 3 choose their own wording; any other mode, including the default 0, keeps
        // the first string.
        if (this.shareInfo.mode == 1) {
            chirpMode = ResourceHelper.getStringById(R.string.ag7);
        } else if (this.shareInfo.mode == 3) {
            chirpMode = ResourceHelper.getStringById(R.string.ag8);
        }
        this.activeLabel = createLabel(ResourceHelper.getString(R.string.po, chirpMode));
        this.inactiveLabel = createLabel(ResourceHelper.getString(R.string.pp, chirpMode));
        // Both labels share one centered slot in contentLayout2 and only one is visible at a time;
        // visibility 4 (INVISIBLE) hides the inactive label but keeps its space.
        this.inactiveLabel.setVisibility(4);
        this.contentLayout2 = new QBFrameLayout(getContext());
        // Height is fixed at three times the dimension also used as the label text size.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, ResourceHelper.getDimensionPixelSize(R.dimen.adz) * 3);
        lp.gravity = 17;
        lp.topMargin = this.verticalMargin / 2;
        lp.bottomMargin = this.verticalMargin / 2;
        this.contentLayout2.setLayoutParams(lp);
        this.contentLayout2.addView(this.activeLabel);
        this.contentLayout2.addView(this.inactiveLabel);
    }

    private ThemeTextView createLabel(String text) {
        ThemeTextView view = new ThemeTextView(getContext());
        view.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
        view.setText(text);
        view.setTextColor(ResourceHelper.getColor(com.tencent.mtt.R.color.theme_common_color_a3));
        view.setGravity(17);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = 17;
        view.setLayoutParams(lp);
        return view;
    }

    @Override // com.tencent.mtt.browser.share.chirp.ChirpListener
    public void onResult(ChirpMessage msg) {
    }

    @Override // com.tencent.mtt.browser.share.chirp.ChirpListener
    public void onPlay(ChirpMessage msg) {
    }

    @Override // com.tencent.mtt.browser.share.chirp.ChirpListener
    public void onSend() {
        startChirping();
    }

    @Override // com.tencent.mtt.browser.share.chirp.ChirpListener
    public void onListen() {
    }

    void stopChirping() {
        this.running = false;
        // Pausing playback and removing pending what=0 messages together ensure no replay runs
        // after running is cleared.
        this.chirpEngine.pausePlayback();
        this.timerHandler.removeMessages(0);
        this.activeLabel.setVisibility(4);
        this.inactiveLabel.setVisibility(0);
        this.button.stopFlying();
        this.waveView.stopPulse();
    }

    void startChirping() {
        this.running = true;
        Message msg = this.timerHandler.obtainMessage();
        msg.what = 0;
        // Sent with no delay, so the first play happens when the looper reaches it; later plays
        // come from the handler's own 3000 ms reposts.
        msg.sendToTarget();
        this.activeLabel.setVisibility(0);
        this.inactiveLabel.setVisibility(4);
        this.button.startFlying();
        this.waveView.startPulse();
    }

    @Override // android.app.Dialog
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        AudioManager audioMgr = (AudioManager) getContext().getSystemService("audio");
        // Key codes 24 and 25 are volume up and down. They step stream 3, the music stream
        // playChirp's AudioTrack uses, with flags 5 (show UI and play sound), and the key counts
        // as handled.
        switch (keyCode) {
            case 24:
                audioMgr.adjustStreamVolume(3, 1, 5);
                break;
            case 25:
                audioMgr.adjustStreamVolume(3, -1, 5);
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override // android.app.Dialog
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stops the broadcast when focus is lost; regaining focus does not restart it.
        if (this.running && !hasFocus) {
            stopChirping();
        }
    }

    @Override // android.app.Dialog
    public void show() {
        super.show();
    }

    @Override // android.app.Dialog, android.content.DialogInterface
    public void dismiss() {
        super.dismiss();
        // The behaviour report below runs on every dismiss, whether or not the loop was running.
        if (this.running) {
            stopChirping();
        }
        StatManager3.getInstance().reportBehaviorOnce("N166");
    }
}
