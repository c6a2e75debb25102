/*
 * Animates a loading bar for the address bar. A byte state machine raises a percentage over time,
 * turns it into a pixel position against the view width, and fades the bar once loading completes.
 * Callers drive it through setMode or setProgress. Each entry point changes state and calls
 * advance, which steps the current state by at most 30 ms of elapsed time and then reposts itself
 * on a main-looper handler every frameDelay ms until the state is idle. Ramp speeds come from two
 * singleton estimators that average measured phase durations. The view reads position, head width,
 * alpha and state when it draws.
 */
package com.tencent.mtt.browser.addressbar;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.common.http.Apn;
import com.tencent.mtt.browser.file.Refreshable;

public class AddressBarProgressController {
    /**
     * Milliseconds between animation frames; it is static, so every controller uses the same
     * value.
     */
    public static int frameDelay = 20;

    /**
     * The PHASE states ramp at full speed, and their SLOWING states continue at reduced speed
     * after the phase limit is crossed. HELD freezes the percent, FINISHING runs to 100 while
     * fading, and IDLE stops the frame loop. RESETTING lasts one frame before RESETTING2.
     */
    public static final byte STATE_PHASE_ONE = 0;
    public static final byte STATE_PHASE_ONE_SLOWING = 1;
    public static final byte STATE_PHASE_TWO = 2;
    public static final byte STATE_PHASE_TWO_SLOWING = 3;
    public static final byte STATE_PHASE_HELD = 4;
    public static final byte STATE_FINISHING = 5;
    public static final byte STATE_IDLE = 6;
    public static final byte STATE_RESETTING = 7;
    public static final byte STATE_RESETTING2 = 8;
    public static final byte STATE_RESETTING3 = 9;

    private AddressBarProgressView view;

    /**
     * While this is IDLE, advance only invalidates the view and posts no further frame.
     */
    private byte state = STATE_IDLE;
    /**
     * Percent of maxWidth, from 0 to 100; reaching 100 returns the bar to idle on the next frame.
     */
    private float percent;
    /**
     * Pixel position, not a percent: setIdle computes it as initialPercent of maxWidth, and
     * startRampUp copies it into progressPos.
     */
    private float startPercent;
    private long lastUpdateTime;
    /**
     * Percent per millisecond, multiplied by the clamped frame delta.
     */
    private float speed;
    /**
     * Percent that RESETTING2 uses to move the bar from fadeStartX toward maxWidth.
     */
    private int progressTarget;
    /**
     * Width in pixels, pushed in by the view. While it is 0, every computed position is 0.
     */
    private int maxWidth = 0;

    //进度头偏移速度
    private float offsetAmount;
    /**
     * Percent per millisecond for the moving head, measured on its own clock (lastOffsetTime).
     */
    private float offsetSpeed;
    //进度头消失速度
    private float fadeRate;
    /**
     * Foreground alpha from 0 to 255, read by the view and lowered only in FINISHING.
     */
    private int alpha = 255;
    //进度条结束时 不消失而是满了就不在变化
    private boolean holdAtEnd = false;
    private int initialPercent = 0;
    /**
     * With the default 2000 ms duration, phase one runs at 20 / 2000 = 0.01 % per ms. After
     * crossing 20 % it slows to 0.01 / 5 = 0.002 % per ms.
     */
    private float phaseOneLimit = 20;
    private int slowdownFactor = 5;
    private float phaseTwoLimit = 80;
    private int slowdownFactor2 = 20;
    /**
     * Ceiling at which the phase-one slowing state parks the bar in PHASE_HELD.
     */
    private int cappedPercent = 98;
    /**
     * Pixel position captured on the single RESETTING frame; it is the left end of the RESETTING2
     * interpolation.
     */
    private float fadeStartX;
    private float progressWidth;

    private float progressPos;

    private long lastOffsetTime;

    /**
     * Last requested mode, or -1 before any request. startProgress and completeSoon check it so
     * that repeated requests are ignored.
     */
    private byte mode = -1;
    public static final byte MODE_RAMPING = 0; // ramp up to the holding place
    public static final byte MODE_FINISHING = 1; // finish the rest of the way and disappear
    public static final byte MODE_SECOND_PHASE = 2; // start the 2nd phase of ramping
    public static final byte MODE_DISAPPEARING = 3;
    public static final byte MODE_TO_IDLE = 4; // disappear now, abruptly

    /**
     * Ramp duration in ms. It is replaced by an estimator value only when that value is positive;
     * otherwise the previous one is kept.
     */
    private int duration = 2 * 1000;

    private Refreshable listener;

    /**
     * Runs on the main looper, so every advance triggered by a frame message runs on the main
     * thread.
     */
    private Handler handler = new ProgressMessageHandler();

    private static final int MSG_REFRESH = 100;


    /**
     * Caps a frame's elapsed time at 30 ms, so a late frame or a long pause advances the bar by at
     * most 30 ms of speed. For example, a 500 ms gap at 0.01 % per ms adds 0.3 %, not 5 %.
     * Negative deltas pass through unchanged.
     */
    private long clampDelta(long delta) {
        if (delta > 30)
            delta = 30;

        return delta;
    }

    /**
     * Because the state is idle when advance runs here, advance only invalidates the view. Any
     * frame message already queued finds the idle state and stops.
     */
    private void reset() {
        mode = MODE_TO_IDLE;
        progressTarget = 0;

        setIdle();
        advance();
    }

    /**
     * The next advance copies progressPos into fadeStartX and moves on to RESETTING2. The bar then
     * stays at that position until a progress target moves it.
     */
    private void startFinishing() {
        mode = MODE_DISAPPEARING;
        state = STATE_RESETTING;
        alpha = 255;
        lastUpdateTime = System.currentTimeMillis();

        advance();
    }

    /**
     * Ignores repeated ramp requests, so the bar is not restarted while it is already ramping.
     */
    private void startProgress() {
        if (mode != MODE_RAMPING) {
            mode = MODE_RAMPING;
            startRampUp();
        }
    }

    /**
     * Completion starts only from ramping or the second phase, but the mode becomes FINISHING in
     * every case. A second call therefore starts nothing new.
     */
    private void completeSoon() {
        if (mode == MODE_RAMPING || mode == MODE_SECOND_PHASE) {
            beginCompletion();
        }

        mode = MODE_FINISHING;
    }

    public int getProgressWidth() {
        return (int) progressWidth;
    }

    /**
     * Unknown mode values are ignored. MODE_SECOND_PHASE has no guard and restarts the phase-two
     * speed on every call.
     */
    public void setMode(byte mode) {
        switch (mode) {
            case MODE_RAMPING:
                startProgress();
                break;
            case MODE_FINISHING:
                completeSoon();
                break;
            case MODE_SECOND_PHASE:
                beginSecondPhase();
                break;
            case MODE_DISAPPEARING:
                startFinishing();
                break;
            case MODE_TO_IDLE:
                reset();
                break;
        }
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    /**
     * Animated: 0 starts the disappearing path, 100 or more goes idle at once, and anything else
     * only sets the target used by RESETTING2. Not animated: only 100 or more has an effect; it
     * starts completion and forces an extra frame, and other values are ignored.
     */
    public void setProgress(int progress, boolean animated) {
        if (animated) {
            if (progress == 0) {
                setMode(MODE_DISAPPEARING);
            } else if (progress >= 100) {
                setMode(MODE_TO_IDLE);
            } else {
                setProgressTarget(progress);
            }
        } else {
            if (progress >= 100) {
                setMode(MODE_FINISHING);
                advance();
            }
        }
    }

    public void setView(AddressBarProgressView view) {
        this.view = view;
    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    public byte getState() {
        return state;
    }

    public void setProgressTarget(int progressTarget) {
        this.progressTarget = progressTarget;
    }

    public float getProgressPos() {
        return progressPos;
    }

    public int getAlpha() {
        return alpha;
    }

    public byte getMode() {
        return mode;
    }

    /**
     * Uses the WIFI-kind estimator and records the query time that beginSecondPhase later measures
     * against. It resets percent and head, shows the view and starts the frame loop.
     */
    public void startRampUp() {
        int estimatedDuration = NetworkTimeEstimator.getInstance(NetworkTimeEstimator.WIFI).estimateTimeout();
        if (estimatedDuration > 0) {
            duration = estimatedDuration;
        }
        if (duration <= 0) {
            duration = NetworkTimeEstimator.getInstance(NetworkTimeEstimator.WIFI).getTimeout();
        }

        if (state != STATE_RESETTING || state != STATE_RESETTING2
                || state != STATE_RESETTING3) {
            // Covers phaseOneLimit percent in duration ms, e.g. 20 / 2000 = 0.01 % per ms.
            speed = (float) phaseOneLimit / (float) duration;
            // The head starts 10 % left of the origin and moves at 50 / 3000 ≈ 0.0167 % per ms.
            offsetAmount = -10;
            offsetSpeed = (float) 50 / 3000;
            percent = initialPercent;
            // The listener is told only when a running bar is restarted, not on a fresh start from
            // idle.
            if (state != STATE_IDLE && listener != null) {
                listener.refresh();
            }
            state = STATE_PHASE_ONE;
            progressPos = startPercent;

            alpha = 255;

            lastOffsetTime = System.currentTimeMillis();

            lastUpdateTime = System.currentTimeMillis();

            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
            advance();
        }
    }

    /**
     * Ends the phase-one measurement by recording a WIFI-kind sample, then takes the phase-two
     * duration from the MOBILE-kind estimator. Percent is not reset, so phase two continues from
     * wherever phase one left it.
     */
    public void beginSecondPhase() {
        NetworkTimeEstimator.getInstance(NetworkTimeEstimator.WIFI).recordSample();
        int estimatedDuration = NetworkTimeEstimator.getInstance(NetworkTimeEstimator.MOBILE).estimateTimeout();
        if (estimatedDuration > 0) {
            duration = estimatedDuration;
        }
        if (duration <= 0) {
            duration = NetworkTimeEstimator.getInstance(NetworkTimeEstimator.MOBILE).getTimeout();
        }
        // Covers the 60 points between the limits in duration ms; for example, 6000 ms gives 0.01
        // % per ms.
        speed = (float) (phaseTwoLimit - phaseOneLimit) / (float) duration;

        lastUpdateTime = System.currentTimeMillis();
        state = STATE_PHASE_TWO;
        mode = MODE_SECOND_PHASE;
        advance();
    }

    /**
     * Records the phase-two sample, then picks a finishing speed and fade rate from the current
     * percent. The head moves three times faster while finishing.
     */
    public void beginCompletion() {
        NetworkTimeEstimator.getInstance(NetworkTimeEstimator.MOBILE).recordSample();

        lastUpdateTime = System.currentTimeMillis();
        state = STATE_FINISHING;

        speed = (float) 8 / 60;
        offsetSpeed *= 3;
        if (percent <= 60) {
            // For example, at 20 %: speed = ((60 − 20) × 0.5 + 40) / 300 = 0.2 % per ms. At 49/60
            // ≈ 0.82 alpha per ms, the bar fades out in about 312 ms.
            speed = ((60 - percent) * 0.5f + 40) / 300f;

            fadeRate = (float) 49 / 60;
        }

        else {
            // The rate is chosen so that about 245 alpha is lost by the time percent reaches 100.
            // For example, from 80 % at 8/60 % per ms, the bar needs 150 ms, giving 245 × 0.133 /
            // 20 ≈ 1.63 alpha per ms.
            fadeRate = 245f * speed / (100 - percent);
        }

        advance();
    }

    /**
     * Stops the frame loop and restores full alpha. startPercent is recomputed from the current
     * maxWidth.
     */
    public void setIdle() {
        state = STATE_IDLE;
        percent = initialPercent;
        startPercent = (int) (percent * maxWidth / 100f);
        alpha = 255;
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Runs one animation frame, either from the handler or directly after a state change.
     */
    protected void advance() {
        if (state != STATE_IDLE) {
            long time = System.currentTimeMillis();

            // This path still runs the head update and posts one more frame below; that frame sees
            // IDLE and stops.
            if (percent >= 100) {
                setIdle();
                if (listener != null) {
                    listener.refresh();
                }
            } else {
                switch (state) {
                    case STATE_PHASE_ONE:
                        percent += clampDelta(time - lastUpdateTime) * speed;
                        lastUpdateTime = time;

                        // The limit is crossed without clamping percent, so the overshoot is kept;
                        // only the speed is divided.
                        if (percent >= phaseOneLimit) {
                            lastUpdateTime = time;
                            state = STATE_PHASE_ONE_SLOWING;
                            speed /= slowdownFactor;
                        }

                        progressPos = maxWidth * percent / 100f;
                        break;
                    case STATE_PHASE_ONE_SLOWING:
                        percent += clampDelta(time - lastUpdateTime) * speed;
                        lastUpdateTime = time;
                        // Parks the bar exactly at cappedPercent and zeroes speed until completion
                        // is requested.
                        if (percent >= cappedPercent) {
                            lastUpdateTime = time;
                            state = STATE_PHASE_HELD;
                            percent = cappedPercent;
                            speed = 0;
                        }

                        progressPos = maxWidth * percent / 100f;
                        break;
                    case STATE_PHASE_TWO:
                        percent += clampDelta(time - lastUpdateTime) * speed;
                        lastUpdateTime = time;
                        if (percent >= phaseTwoLimit) {
                            lastUpdateTime = time;
                            state = STATE_PHASE_TWO_SLOWING;
                            // For example, 0.01 % per ms becomes 0.0005 % per ms after the 80 %
                            // mark.
                            speed /= slowdownFactor2;
                        }

                        progressPos = maxWidth * percent / 100f;
                        break;
                    case STATE_PHASE_TWO_SLOWING:
                        percent += clampDelta(time - lastUpdateTime) * speed;
                        lastUpdateTime = time;
                        if (percent >= cappedPercent) {
                            lastUpdateTime = time;
                            state = STATE_PHASE_HELD;
                            speed = 0;
                        }
                        progressPos = maxWidth * percent / 100f;
                        break;
                    case STATE_PHASE_HELD:
                        // Only the position is recomputed, so a width change from layout is still
                        // applied while held.
                        progressPos = maxWidth * percent / 100f;
                        break;
                    case STATE_FINISHING:
                        long delta = clampDelta(time - lastUpdateTime);
                        percent += delta * speed;
                        lastUpdateTime = time;

                        progressPos = maxWidth * percent / 100f;
                        // With holdAtEnd set, the bar keeps full alpha and its position is clamped
                        // to the width instead of fading.
                        if (holdAtEnd) {
                            if (progressPos >= maxWidth) {
                                progressPos = maxWidth;
                            }
                        } else {
                            alpha -= (int) (delta * fadeRate);

                            // Fading out ends the animation; the idle state stops further frames.
                            if (alpha <= 0) {
                                setIdle();
                                alpha = 0;
                                if (listener != null) {
                                    listener.refresh();
                                }
                            }
                        }
                        break;
                    // A one-frame step: it zeroes the target so the first RESETTING2 frame draws
                    // at the captured position.
                    case STATE_RESETTING:
                        state = STATE_RESETTING2;
                        progressTarget = 0;
                        fadeStartX = progressPos;
                        break;
                    case STATE_RESETTING2:

                        // For example, with fadeStartX 100, maxWidth 500 and target 50: 100 + 400
                        // × 50 / 100 = 300 px.
                        progressPos = fadeStartX
                                + (maxWidth - fadeStartX) * progressTarget / 100f;
                        break;
                }
            }

            // The head advances on its own clock. Once it is more than 10 points ahead of percent,
            // it wraps to 60 points behind: at 30 %, a head past 40 jumps to −30.
            offsetAmount += clampDelta(time - lastOffsetTime) * offsetSpeed;
            lastOffsetTime = time;
            progressWidth = offsetAmount * maxWidth / 100f;

            if (offsetAmount > percent + 10) {
                offsetAmount = -60 + percent;
            }

            // Removing before posting keeps at most one frame pending, even when setters call
            // advance between handler frames.
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessageDelayed(MSG_REFRESH, frameDelay);
        }

        // Invalidates even when idle, so the view redraws and skips the bar.
        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * Two lazily created singletons, chosen by kind, each keep a three-slot ring of measured
     * durations. estimateTimeout starts a measurement and returns the average, or a default when
     * Apn's 2G check changes. recordSample closes the measurement and stores a capped, padded
     * sample. The controller queries one kind for phase one and the other for phase two.
     */
    private static class NetworkTimeEstimator {
        public static final int WIFI = 0;
        public static final int MOBILE = 1;

        private static int MOVING_AVERAGE_WINDOW = 3;
        private static int LONG_READ_AMPLIFICATION_SCALE = 3;
        private static float SMALL_READ_HEADROOM_RATIO = 1.2f;
        private static int TIME_TO_FIRST_READ_SMALL = 9 * 1000;
        private static int TIME_TO_FIRST_READ_LARGE = 6 * 1000;

        private static int TIME_TO_FIRST_READ_SMALL_WIFI = 1800;
        private static int TIME_TO_FIRST_READ_LARGE_WIFI = 1200;
        private static int MIN_READ_TIME = 100;

        /**
         * 0 before the first estimate, 1 when Apn reports 2G mode, and 2 otherwise. Only 1 selects
         * slowTimeout.
         */
        private int networkType = 0;
        private int networkKind = 0;
        /**
         * The WIFI kind defaults to 9000 ms (slow) and 1800 ms (fast); the MOBILE kind defaults to
         * 6000 ms and 1200 ms.
         */
        private int slowTimeout = TIME_TO_FIRST_READ_SMALL;
        private int fastTimeout = TIME_TO_FIRST_READ_SMALL_WIFI;
        private int sampleIndex;
        /**
         * A slot holding 0 counts as empty in averageSample.
         */
        private int[] samples = new int[MOVING_AVERAGE_WINDOW];
        private long lastQueryTime;

        private static NetworkTimeEstimator wifiEstimator = null;
        private static NetworkTimeEstimator mobileEstimator = null;

        private NetworkTimeEstimator(int networkKind) {
            networkType = 0;
            this.networkKind = networkKind;
            if (this.networkKind == 0) {
                slowTimeout = TIME_TO_FIRST_READ_SMALL;
                fastTimeout = TIME_TO_FIRST_READ_SMALL_WIFI;
            } else {
                slowTimeout = TIME_TO_FIRST_READ_LARGE;
                fastTimeout = TIME_TO_FIRST_READ_LARGE_WIFI;
            }
            lastQueryTime = 0;
            sampleIndex = 0;
            samples = new int[MOVING_AVERAGE_WINDOW];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = 0;
            }
        }

        /**
         * Any kind other than WIFI returns the MOBILE instance.
         */
        public static NetworkTimeEstimator getInstance(int networkKind) {
            if (networkKind == WIFI) {
                if (wifiEstimator == null) {
                    wifiEstimator = new NetworkTimeEstimator(WIFI);
                }
                return wifiEstimator;
            } else {
                if (mobileEstimator == null) {
                    mobileEstimator = new NetworkTimeEstimator(MOBILE);
                }
                return mobileEstimator;
            }
        }

        /**
         * Integer mean of the non-zero slots, e.g. {1200, 0, 1800} gives 1500. When every slot is
         * empty the result is 0.
         */
        private int averageSample() {
            int count = 0;
            int total = 0;

            for (int i = 0; i < samples.length; i++) {
                if (samples[i] > 0) {
                    count++;
                    total += samples[i];
                }
            }
            return (count > 0 ? total / count : 0);
        }

        private void clearSamples() {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = 0;
            }
            sampleIndex = 0;
        }

        /**
         * Before any estimate, networkType is 0, so the fast default is returned.
         */
        public int getTimeout() {
            return (1 == networkType ? slowTimeout : fastTimeout);
        }

        /**
         * The first call always counts as a switch because networkType starts at 0. A switch
         * returns the default and clears the samples; otherwise it returns the average, which is 0
         * when empty, and the caller then keeps its previous duration.
         */
        int estimateTimeout() {
            lastQueryTime = System.currentTimeMillis();
            // if network switched, get new defaults, and a new sampling window
            int newNetworkType = Apn.is2GMode() ? 1 : 2;
            boolean switched = (networkType != newNetworkType);
            networkType = newNetworkType;
            int duration;
            if (switched) {
                duration = (networkType == 1 ? slowTimeout : fastTimeout);
                // reset the estimator, since it's looking at old samples - network is different
                clearSamples();
            } else {
                duration = averageSample();
                if (duration <= 0)
                    duration = 0;
            }

            return duration;
        }

        /**
         * The sample is the time since the last estimateTimeout on this instance. Results of 100
         * ms or less are discarded, and the rest are capped at three times the average, or three
         * times the default when the window is empty. For example, with an 1800 ms default and no
         * samples, 8000 ms is capped to 5400 and stored as 6480. The oldest slot is overwritten.
         */
        void recordSample() {
            int duration = (int) (System.currentTimeMillis() - lastQueryTime);
            int windowContents = averageSample();
            int defaultDuration = ((1 == networkType) ? slowTimeout : fastTimeout);
            // estimate for amplification of response time for larger data
            int readTimeEstimate = (windowContents == 0 ?
                    defaultDuration * LONG_READ_AMPLIFICATION_SCALE :
                    windowContents * LONG_READ_AMPLIFICATION_SCALE);
            if (duration > MIN_READ_TIME) // discard sub 100ms results
            {
                int durationUse = (duration <= readTimeEstimate
                        ? duration : readTimeEstimate);
                samples[sampleIndex] = (int) (durationUse * SMALL_READ_HEADROOM_RATIO);
                sampleIndex = (sampleIndex + 1) % MOVING_AVERAGE_WINDOW;
            }
        }
    }

    /**
     * An inner class, so each frame message calls advance on the owning controller.
     */
    private class ProgressMessageHandler extends Handler {

        public ProgressMessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    advance();
                    break;
                default:
                    break;
            }
        }
    }
}
