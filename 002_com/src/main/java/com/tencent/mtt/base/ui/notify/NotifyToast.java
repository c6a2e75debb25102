/*
 * Shows a single floating notification bar above the current activity through WindowManager, with
 * a white message part and a blue click-text part. All view and window state is static, so every
 * NotifyToast instance drives the same container, text view and layout params. Constructing a
 * toast reuses or builds those views, and setting text or a listener overwrites what an earlier
 * toast set. show posts message 0 to a main-looper handler, which adds or updates the window and
 * queues message 1 to hide it after the stored duration. hideWindow detaches the view and drops
 * all shared views, so the next toast rebuilds them.
 */
package com.tencent.mtt.base.ui.notify;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

public class NotifyToast {
    private final int paddingH = ResourceHelper.getDimensionPixelSize(R.dimen.ra);
    private final int paddingV = ResourceHelper.getDimensionPixelSize(R.dimen.rd);

    /**
     * Shared across toasts. -1 means no automatic hide, 0 and 1 are codes for the default
     * durations, and larger values are milliseconds. Once setDuration has stored a value, no
     * negative value can replace it.
     */
    private static int duration = -1;
    /**
     * Set once a click listener is attached; showWindow uses it to decide whether the window
     * accepts touches.
     */
    private static boolean clicked = false;
    private static boolean showing = false;

    private static SkinLinearLayout container;
    private static ThemeTextView textView;
    private static WindowManager.LayoutParams layoutParams;

    /**
     * Message 0 shows and message 1 hides. Both run on the main thread, whichever thread called
     * show.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showWindow();
                    break;
                case 1:
                    hideWindow();
                    break;
                default:
                    break;
            }
        }
    };

    public NotifyToast() {
        createViews();
        // Anchored at the bottom and raised by the navigation bar height plus a fixed margin, so
        // the toast sits above that bar.
        setPosition(Gravity.BOTTOM, 0, BrowserEngine.getInstance().getNavBarHeight()
            + ResourceHelper.getDimensionPixelSize(R.dimen.ym));
    }

    public NotifyToast(String message, String clickMessage, int dur) {
        this();
        setDuration(dur);
        setMessageSpans(message, clickMessage);
    }

    private void setMessageSpans(String normalStr, String blueStr) {
        // Nulls are treated as empty strings, and the joined text is trimmed before the spans are
        // placed.
        String str = ((normalStr == null ? "" : normalStr) + (blueStr == null ? "" : blueStr)).trim();
        SpannableStringBuilder ss = new SpannableStringBuilder(str);

        int normalStart = 0;
        // Clamped because trimming can shorten the text: normal "Done " with an empty blue part
        // gives "Done", so the end is min(5, 4) = 4. With normal "Saved，" and blue "Open", the
        // white span covers 0-6 and the blue span covers 6-10.
        int normalEnd = normalStr == null ? 0 : Math.min(normalStr.length(), str.length());
        int blueStart = normalEnd;
        int blueEnd = str == null ? 0 : str.length();

        ss.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(com.tencent.mtt.R.color.notify_text_white)),
                normalStart, normalEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!TextUtils.isEmpty(blueStr)) {
            ss.setSpan(new ForegroundColorSpan(ResourceHelper.getColor(com.tencent.mtt.R.color.notify_text_blue)),
                    blueStart, blueEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // An instance kept after hideWindow finds the shared views cleared, so its text is
        // dropped.
        if (textView != null) {
            textView.setText(ss);
        }
    }

    private void setGravity(int gravity) {
        if (layoutParams != null) {
            layoutParams.gravity = gravity;
        }
    }

    private void setOffsetX(int x) {
        if (layoutParams != null) {
            layoutParams.x = x;
        }
    }

    private void setOffsetY(int y) {
        if (layoutParams != null) {
            layoutParams.y = y;
        }
    }

    /**
     * Builds the shared container and text view only when none exists. The padding fields of
     * whichever instance builds them set the text margins.
     */
    private void createViews() {
        if (container == null) {
            container = new SkinLinearLayout(BrowserEngine.getInstance().getContext());
            LinearLayout.LayoutParams cParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(cParams);
            container.setNormalImages("theme_notification_toast_bkg_normal",
                    ViewBackgroundHelper.NONE);

            textView = new ThemeTextView(BrowserEngine.getInstance().getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(paddingH, paddingV, paddingH, paddingV);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(R.dimen.ae0));

            container.addView(textView);
        } else {
            // When the container is reused, the previous toast's listener and touch flag are
            // cleared. The new toast then stays untouchable until it sets its own listener.
            clicked = false;
            container.setOnClickListener(null);
        }

        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.windowAnimations = R.style.aq;
            // When DeviceUtils2.useAppWindowType() is true and the parsed SDK level is 16 or
            // higher, the toast is an ordinary application window. Otherwise it is a phone-type
            // window with a fresh Binder as its token.
            if (DeviceUtils2.useAppWindowType() && Integer.parseInt(Build.VERSION.SDK) >= 16) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            } else {
                layoutParams.token = new Binder();
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // Not touch modal, so touches outside the toast reach the windows behind it. Together
            // with the not-focusable flag, this means the toast never takes key focus.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSPARENT;
        }
    }

    private static void resetState() {
        clicked = false;
        container = null;
        textView = null;
        layoutParams = null;
    }

    private static WindowManager getWindowManager() {
        return (WindowManager) (FunctionWindowManager.getInstance().getCurrentActivity()
                .getSystemService(Context.WINDOW_SERVICE));
    }

    public static void showWindow() {
        if (container == null) {
            return;
        }

        // WindowManager errors are swallowed. Even then, showing is set and the hide is scheduled.
        try {
            WindowManager wm = getWindowManager();
            // only a toast with a click listener receives touches
            if (clicked) {
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            } else {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            }
            // A container still attached from an earlier show is updated in place instead of being
            // added a second time.
            if (container.getParent() != null) {
                wm.updateViewLayout(container, layoutParams);
            } else {
                wm.addView(container, layoutParams);
            }
        } catch (Exception e) {
        }

        showing = true;

        if (duration > -1) {
            // 0 and 1 select the short and long default durations
            if (duration == 0) {
                // The converted value is written back into the shared field, so later toasts that
                // never call setDuration reuse 2000 or 4000.
                duration = 2000;
            } else if (duration == 1) {
                duration = 4000;
            }
            // Example: a toast built with 3000 queues message 1 for 3000 ms later, and that
            // message calls hideWindow.
            handler.sendEmptyMessageDelayed(1, duration);
        }
    }

    public static void hideWindow() {
        if (container == null)
            return;

        try {
            // Removes the view only when it is attached. The shared views are still cleared if
            // removal throws, so the next toast starts with a new container. Queued hide messages
            // are left in place.
            if (container.getParent() != null) {
                getWindowManager().removeView(container);
            }
        } catch (Exception e) {
        }

        resetState();
        showing = false;
    }

    public static boolean isShowing() {
        return showing;
    }

    public void show() {
        // Cancels any queued hide from an earlier toast so it cannot close this one early, then
        // posts the show to the main thread.
        handler.removeMessages(1);
        handler.sendEmptyMessage(0);
    }

    public void setMessageRes(int resid) {
        setMessageSpans(ResourceHelper.getStringById(resid), "");
    }

    public void setMessage(String message) {
        setMessageSpans(message, "");
    }

    public void setPosition(int gravity, int x, int y) {
        setGravity(gravity);
        setOffsetX(x);
        setOffsetY(y);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // Has no effect once the shared container has been reset, for example on an instance used
        // after hideWindow.
        if (container != null) {
            clicked = true;
            container.setOnClickListener(listener);
        }
    }

    public void setDuration(int dur) {
        // Negative values are ignored and keep the previous shared duration.
        if (dur > 1) {
            duration = dur;
        } else if (dur == 0) {
            duration = 0;
        } else if (dur == 1) {
            duration = 1;
        }
    }
}
