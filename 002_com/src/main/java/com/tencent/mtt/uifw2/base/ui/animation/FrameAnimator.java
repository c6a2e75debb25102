package com.tencent.mtt.uifw2.base.ui.animation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

/**
 * Calls back once every frame interval on the main thread, with the target views, until stopped.
 * Stopping tells the frame callback to reset and the listener that the animation has ended.
 */
public class FrameAnimator {

    public interface FrameCallback {
        void onReset();

        void onFrame(ArrayList<View> views);
    }

    public interface Listener {
        void onFrame(ArrayList<View> views);

        void onAnimationEnd();
    }

    private static final long DEFAULT_INTERVAL = 16L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<View> targets = new ArrayList<View>();
    private long interval = DEFAULT_INTERVAL;
    private FrameCallback frameCallback;
    private Listener listener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            if (frameCallback != null) frameCallback.onFrame(targets);
            if (listener != null) listener.onFrame(targets);
            if (running) handler.postDelayed(this, interval);
        }
    };

    public void addTarget(View view) {
        if (view != null && !targets.contains(view)) targets.add(view);
    }

    public void setFrameDuration(long millis) {
        interval = millis > 0 ? millis : DEFAULT_INTERVAL;
    }

    public void setFrameInterval(long millis) {
        setFrameDuration(millis);
    }

    public void setFrameCallback(FrameCallback callback) {
        frameCallback = callback;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts ticking; the first frame comes one interval later. Starting twice does nothing. */
    public void start() {
        if (running) return;
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        if (!running) return;
        running = false;
        handler.removeCallbacks(tick);
        if (frameCallback != null) frameCallback.onReset();
        if (listener != null) listener.onAnimationEnd();
    }
}
