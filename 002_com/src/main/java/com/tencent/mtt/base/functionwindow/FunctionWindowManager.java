/*
 * Tracks each attached activity in an ordered vector of records, where a record holds the
 * activity, a window id, foreground or background state, a result flag, a dialog manager and
 * queued runnables. Activities join through attachActivityWithId, which also makes them current.
 * The resume, background and destroy hooks then update visibility and the current record.
 * destroyActivity removes a record, falls back to the last remaining one and runs that record's
 * queued actions. The open methods build an intent for MttFunctionActivity or its pad variant,
 * mark the current record as background, and start the intent from the current record's activity.
 * Activity results fan out to registered listeners, and one lazily created instance holds all of
 * this state.
 */
package com.tencent.mtt.base.functionwindow;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.StatusBarTinter;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.DialogManager;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.launch.LaunchStep;
import com.tencent.mtt.browser.launch.SplashLaunchState;
import com.tencent.mtt.browser.toolbar2.BrowserPage;
import com.tencent.mtt.browser.video.H5VideoThrdcallActivity;
import com.tencent.mtt.browser.video.VideoActivity;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.external.novel.ui.NovelContentActivity;
import com.tencent.mtt.external.novel.ui.NovelContentActivityTransparentBg;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class FunctionWindowManager {

    private static FunctionWindowManager instance;
    private static Object lock = new Object();

    /**
     * Whether a record's activity is on screen; records start as background and become foreground
     * on attach or resume.
     */
    public enum ActivityState {
        background, foreground
    };

    /**
     * Bookkeeping for one attached activity; records are matched to activities by reference (==),
     * never by equals.
     */
    private static class ActivityRecord {
        /**
         * Set on every attach; attachActivity stores -1. finishCurrentActivity also uses it as the
         * result code.
         */
        int windowId;
        private ActivityState visibility = ActivityState.background;
        private boolean hasResult = false;

        /**
         * Created on the first add; null means nothing is queued. The queue runs once, when
         * destroyActivity removes the record.
         */
        ArrayList<Runnable> pendingActions = null;

        private Activity activity;

        private DialogManager dialogHolder;

        public ActivityRecord(Activity activity) {
            this.activity = activity;
            dialogHolder = new DialogManager();
        }

        public void setWindowId(int windowId) {
            this.windowId = windowId;
        }

        public void setVisibility(ActivityState visibility) {
            this.visibility = visibility;
        }

        /**
         * Ignores null and any runnable already queued according to equals, so one instance runs
         * at most once per destroy.
         */
        public void addPendingAction(Runnable action) {
            if (action != null) {
                if (pendingActions == null) {
                    pendingActions = new ArrayList<Runnable>();
                }

                if (!(pendingActions.contains(action))) {
                    pendingActions.add(action);
                }

            }
        }

        public void setHasResult(boolean b) {
            hasResult = b;
        }

        public boolean isForeground() {
            return (visibility == ActivityState.foreground);
        }

        public Activity getActivity() {
            return activity;
        }

        public DialogManager getDialog() {
            return dialogHolder;
        }

        public int getWindowId() {
            return windowId;
        }

        public boolean hasResultSet() {
            return hasResult;
        }

        /**
         * Detaches the list before running it. A runnable that queues more work therefore starts a
         * fresh list instead of changing the one being iterated, and that new work is not run
         * here.
         */
        public void runPendingActions() {
            ArrayList<Runnable> actions = pendingActions;
            pendingActions = null;

            if (actions != null) {
                for (Runnable runnable : actions) {
                    runnable.run();
                }
            }
        }
    };

    /**
     * Chooses how closeActivity ends an activity: true goes through finishActivity with its
     * transition or pad snapshot, false calls plain finish.
     */
    public static class ExitPolicy {
        public boolean finishOnClose = true;
    };

    private Context context;

    /**
     * Record treated as on top. Attach, resume, switchToActivity and resumeActivity set it, and
     * destroyActivity moves it to the last record when the current one goes; null before the first
     * attach.
     */
    private ActivityRecord currentRecord;
    /**
     * Attached activities in attach order, so index 0 is the earliest; a record leaves only
     * through destroyActivity.
     */
    private Vector<ActivityRecord> records = new Vector<ActivityRecord>();

    /**
     * Set when the current activity goes to background without finishing; resetPendingState clears
     * it on focus, or on a resume that already has focus.
     */
    private boolean resumePending = false;

    private ExitPolicy exitPolicy = new ExitPolicy();

    public interface ActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    /**
     * A set, so adding the same listener twice keeps one entry and one removal drops it.
     */
    private HashSet<ActivityResultListener> listeners = new HashSet<FunctionWindowManager.ActivityResultListener>();

    /**
     * Every registered listener gets every result; the call order follows the HashSet and is not
     * defined.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (!listeners.isEmpty()) {
            // must copy listeners to avoid concurrent mod.
            ActivityResultListener[] copiedListeners = listeners.toArray(new ActivityResultListener[listeners
                    .size()]);
            for (ActivityResultListener l : copiedListeners) {
                l.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Reads the context once from the engine; every system-service lookup and intent in this class
     * uses it.
     */
    private FunctionWindowManager() {
        context = BrowserEngine.getInstance().getContext();

    }

    /**
     * Checks instance again inside the lock, so two threads racing on the first call do not each
     * build a manager.
     */
    public static FunctionWindowManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FunctionWindowManager();
                }
            }
        }

        return instance;
    }

    /**
     * Looks only at the most recent task and matches by substring of its top activity's class
     * name, so a longer name containing className also matches. An empty list, a null task or
     * name, or any exception gives false.
     */
    private boolean isTopActivityClass(String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        try {
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            if (taskInfo != null && taskInfo.size() > 0) {
                ActivityManager.RunningTaskInfo task = taskInfo.get(0);
                if (task != null) {
                    ComponentName name = task.topActivity;
                    if (name != null) {
                        if (name.getClassName().contains(className)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the system always-finish-activities setting; the open methods pick the pad activity
     * class when it is on, and openNovelActivity picks the transparent-background class.
     */
    public static boolean isAlwaysFinishActivities() {
        return (Settings.System.getInt(BrowserEngine.getInstance().getContext().getContentResolver(),
                Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) != 0);
    }

    /**
     * On the home page the window opens with withAnimation false and fromwhere 1, so phones get
     * the y/y transition. Elsewhere it opens with animation and fromwhere 0.
     */
    public void startFunctionWindow(int windowId) {
        // last argument is the "fromwhere" source passed to the function window
        BrowserPage current = BrowserEngine.getInstance().getCurrentPage();
        if (current != null && current.isHomePage()) {
            openFunctionWindowInternal(windowId, null, false, 1);
        } else {
            openFunctionWindowInternal(windowId, null, true, 0);
        }
    }

    public void openFunctionWindow(int windowId, Bundle extras) {
        openFunctionWindowInternal(windowId, extras, true, 0);
    }

    public void openFunctionWindowAnimated(int windowId, Bundle extras, boolean animation) {
        openFunctionWindowInternal(windowId, extras, animation, 0);
    }

    /**
     * Starts for a result and stores the request code under RequestCode. Unlike
     * openFunctionWindowInternal it sets no NEW_TASK flag and no withanimation or fromwhere extra,
     * and it does nothing without a current record.
     */
    public void openFunctionWindowWithRequest(int windowId, Bundle extras, int requestCode, boolean animation) {
        Intent intent = new Intent();
        if (isAlwaysFinishActivities() || DeviceUtils2.isPad()) {
            intent.setClass(context, MttFunctionActivityForPad.class);
        }else{
            intent.setClass(context, MttFunctionActivity.class);
        }
        intent.putExtra("WindowID", windowId);
        intent.putExtra("RequestCode", requestCode);

        if (extras != null) {
            // Caller extras go in after WindowID, so an extras key named WindowID replaces the id.
            intent.putExtras(extras);
        }

        if (currentRecord != null) {
            currentRecord.setVisibility(ActivityState.background);
            Activity currentActivity = currentRecord.getActivity();
            currentActivity.startActivityForResult(intent, requestCode);
            if (animation) {
                currentActivity.overridePendingTransition(R.anim.r, R.anim.k);
            }
        }
    }

    public void openFunctionWindowForResult(int windowId, Bundle extras, int source) {
        openFunctionWindowInternal(windowId, extras, true, source);
    }

    /**
     * Picks the pad activity when the always-finish setting is on, the device is a pad, or extras
     * carry the force-for-pad flag; otherwise it picks the phone activity. Without a current
     * record the intent is built but not started, though the stack trim below still runs.
     */
    public void openFunctionWindowInternal(int windowId, Bundle extras, boolean withAnimation, int source) {
        boolean bIsOpenForPad = false;
        if (extras != null) {
            bIsOpenForPad = extras.getBoolean("ActivityHandler.OPT_FORCE_ACTVITY_FOR_PAD", false);
        }
        Intent intent = new Intent();
        if (isAlwaysFinishActivities() || DeviceUtils2.isPad() || bIsOpenForPad) {
            intent.setClass(context, MttFunctionActivityForPad.class);
        }else{
            intent.setClass(context, MttFunctionActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("WindowID", windowId);

        if (extras != null) {
            intent.putExtras(extras);
        }

        // Caps the stack: with more than four records, if the record at index 1 is a function
        // activity it is finished silently. Example: with records [main, fn, fn, fn, fn], the fn
        // at index 1 finishes before the new one opens. Its record stays until destroyActivity
        // runs for it.
        if (records.size() > 4 && records.get(1).getActivity() instanceof MttFunctionActivity) {
            FunctionWindowManager.finishSilently(records.get(1).getActivity());
        }

        if (currentRecord != null) {
            currentRecord.setVisibility(ActivityState.background);
            Activity currentActivity = currentRecord.getActivity();
            // Put after the caller's extras, so withanimation and fromwhere always match the
            // arguments.
            intent.putExtra("withanimation", withAnimation);
            intent.putExtra("fromwhere", source);
            currentActivity.startActivity(intent);
            // Transition: a pad always gets y/y; a phone with animation gets r/k only when source
            // is 0 and the system default otherwise; a phone without animation gets y/y.
            if (DeviceUtils2.isPad()) {
                currentActivity.overridePendingTransition(R.anim.y, R.anim.y);
            } else if (withAnimation) {
                if (source == 0) {
                    currentActivity.overridePendingTransition(R.anim.r, R.anim.k);
                }
            } else {
                currentActivity.overridePendingTransition(R.anim.y, R.anim.y);
            }
        }
    }

    public void openFunctionWindowWithUrl(int windowId, String url) {
        Bundle extras = null;
        // A null or empty url sends no extras at all, not an empty url string.
        if (!TextUtils.isEmpty(url)) {
            extras = new Bundle();
            extras.putString("url", url);
        }
        openFunctionWindowInternal(windowId, extras, true, 0);
    }

    /**
     * Finishes with the y/y transition, the same pair used for non-animated opens; null is
     * ignored.
     */
    public static void finishSilently(Activity activity) {
        if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(R.anim.y, R.anim.y);
        }
    }

    /**
     * A function activity whose window is a PadFunctionWindow is not finished here; only
     * captureMainSnapshot is called on its window. Any other activity finishes with the l/u
     * transition.
     */
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            if (activity instanceof MttFunctionActivity &&
                ((MttFunctionActivity)activity).getFunctionWindow() instanceof PadFunctionWindow) {
                ((PadFunctionWindow)((MttFunctionActivity)activity).getFunctionWindow()).captureMainSnapshot();
            } else {
                activity.finish();
                activity.overridePendingTransition(R.anim.l, R.anim.u);
            }
        }
    }

    /**
     * Only QbActivityBase activities carry a tinter; any other activity, or a null tinter, is
     * skipped. The two methods below follow the same rule.
     */
    public static void enableSystemBarFlag(Activity activity) {
        if (activity != null && activity instanceof QbActivityBase) {
            StatusBarTinter manager = ((QbActivityBase) activity).getSystemBarColorManager();
            if (manager != null)
                manager.applyBlurredBackground(true);
        }
    }

    public static void disableSystemBarFlag(Activity activity) {
        if (activity != null && activity instanceof QbActivityBase) {
            StatusBarTinter manager = ((QbActivityBase) activity).getSystemBarColorManager();
            if (manager != null)
                manager.applyDefaultTint();
        }
    }

    public static void refreshSystemBar(Activity activity) {
        if (activity != null && activity instanceof QbActivityBase) {
            StatusBarTinter manager = ((QbActivityBase) activity).getSystemBarColorManager();
            if (manager != null) {
                manager.reset();
            }
        }
    }

    /**
     * Clears the pending-resume flag and sets engine status 0, the counterpart of the status 1 set
     * in onActivityBackgrounded.
     */
    private void resetPendingState(Activity activity) {
        if (resumePending) {
            resumePending = false;
        }
        BrowserEngine.getInstance().setCurrentStatus(0);
    }

    /**
     * Linear search by reference; null or an unattached activity gives null, which turns the
     * lifecycle hooks into no-ops for activities never attached.
     */
    private ActivityRecord findRecord(Activity activity) {
        if (activity != null) {
            for (ActivityRecord r : records) {
                if (r.getActivity() == activity) {
                    return r;
                }
            }
        }

        return null;
    }

    public void onActivityPreCreate(Activity activity, Bundle bundle) {
    }

    public void onActivityCreated(Activity activity) {

    }

    public void onActivityStarted(Activity activity) {
        BrowserEngine.getInstance().sendFlushMessage();
    }

    /**
     * Only attached activities count: the resumed one becomes current and foreground.
     */
    public void onActivityResumed(Activity activity) {
        ActivityRecord r = findRecord(activity);
        if (r != null) {
            currentRecord = r;
            r.setVisibility(ActivityState.foreground);

            if (VideoPlayerManager.hasInstance()){
                VideoPlayerManager.getInstance().onActivityResume(activity);
            }
            // Status is reset here only if the activity already has focus; otherwise
            // onActivityFocusChanged resets it when focus arrives.
            if (activity.hasWindowFocus()) {
                resetPendingState(activity);
            }

            // A current launch step of type 1 is cast to SplashLaunchState, so each resume of an
            // attached activity gives that step a chance to advance.
            LaunchStep step = BrowserEngine.getInstance().getPageController().getCurrentTask();
            if(step != null && step.getType() == 1) {
                ((SplashLaunchState)step).maybeAdvance();
            }
        }
    }

    public void onActivityFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            resetPendingState(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
    }

    /**
     * Queues work to run when the activity's record is destroyed; the work is dropped if the
     * activity is not attached.
     */
    public void addPendingAction(Activity activity, Runnable pendingAction) {
        ActivityRecord r = findRecord(activity);
        if (r != null) {
            r.addPendingAction(pendingAction);
        }
    }

    /**
     * Acts on an attached, non-finishing activity that was foreground by marking it background. If
     * it was the current record, the app counts as leaving the screen: status 1, resumePending
     * set, video told the app stopped, and mThirdCallMode cleared on every function activity.
     */
    public void onActivityBackgrounded(Activity activity) {
        ActivityRecord r = findRecord(activity);
        if (r != null) {
            if (!(activity.isFinishing())) {
                if (r.isForeground()) {
                    r.setVisibility(ActivityState.background);

                    if (currentRecord == r) {
                        resumePending = true;

                        BrowserEngine.getInstance().setCurrentStatus(1);
                        if (VideoPlayerManager.hasInstance()){
                            VideoPlayerManager.getInstance().onAppStop();
                        }
                        Iterator<ActivityRecord> iterator = records.iterator();
                        while (iterator.hasNext()) {
                            ActivityRecord record = iterator.next();
                            Activity recordActivity = record.getActivity();
                            if (recordActivity instanceof MttFunctionActivity) {
                                ((MttFunctionActivity) recordActivity).mThirdCallMode = false;
                            }
                        }
                    }
                }
            }

            // Reached even for finishing activities, which the branch above skips, so a finishing
            // main or video activity still sets status 1.
            if ((activity instanceof MainActivity || activity instanceof VideoActivity)
                    && activity.isFinishing()) {
                BrowserEngine.getInstance().setCurrentStatus(1);
            }
        }
    }

    public void onActivitySaveState(Activity activity, Bundle outState) {
    }

    public void onActivityRestoreState(Activity activity, Bundle savedState) {
    }

    /** A low-memory call from any activity frees the engine's caches. */
    public void onActivityLowMemory(Activity activity) {
        BrowserEngine.getInstance().sendFlushMessage();
    }

    public void onActivityDestroyed(Activity activity) {
        BrowserEngine.getInstance().sendFlushMessage();
    }

    public void addListener(ActivityResultListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ActivityResultListener listener) {
        listeners.remove(listener);
    }

    public void setExitPolicy(ExitPolicy policy) {
        exitPolicy = policy;
    }

    /**
     * Position in attach order, or -1 when the activity is absent or nothing is attached.
     */
    public int indexOfActivity(Activity activity) {
        if (records == null || records.size() == 0)
            return -1;
        for (int i = 0; i < records.size(); i++)
            if (records.get(i).getActivity() == activity) {
                return i;
            }
        return -1;
    }

    /**
     * currentRecord is non-null whenever activity is, because activity comes from it. isOpenWindow
     * true uses the l/u transition, and false uses y/y.
     */
    public void finishCurrentActivity(Intent intent, boolean isOpenWindow) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // Only records attached with withResult true set a result, using the window id as the
            // result code.
            if (currentRecord.hasResultSet())
                activity.setResult(currentRecord.windowId, intent);
            activity.finish();
            int enterAnim = isOpenWindow ? R.anim.l : R.anim.y;
            int exitAnim = isOpenWindow ? R.anim.u : R.anim.y;
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public void finishWithResult(Intent intent) {
        finishCurrentActivity(intent, true);
    }

    /**
     * Starts H5VideoThrdcallActivity with the Uri stored under data. Null extras return early, and
     * nothing starts without a current record.
     */
    public void openVideoActivity(Bundle extras) {
        if (extras == null)
            return;
        Intent intent = new Intent();
        final Uri uri = extras.getParcelable("data");
        intent.setData(uri);
        intent.setClass(context, H5VideoThrdcallActivity.class);

        if (currentRecord != null) {
            currentRecord.setVisibility(ActivityState.background);
            Activity currentActivity = currentRecord.getActivity();
            currentActivity.startActivity(intent);
            currentActivity.overridePendingTransition(R.anim.r, R.anim.k);
        }
    }

    /**
     * Starts from the first attached MainActivity rather than the current one, with request code
     * 6, so the result returns to that main activity. Nothing happens if no MainActivity is
     * attached. The caller's bundle is changed because main_activity_screen_port is added to it.
     */
    public void openNovelActivity(Bundle extras, boolean withAnimation, int animIn, int animOut) {
        MainActivity activity = getMainActivity();
        if (activity != null) {

            Intent intent;
            if (isAlwaysFinishActivities()) {
                intent = new Intent(activity, NovelContentActivityTransparentBg.class);
            }else{
                intent = new Intent(activity, NovelContentActivity.class);
            }
            // 存储 mainactivity 对应的横竖屏状态
            extras.putInt("main_activity_screen_port",
                    activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
                            : Configuration.ORIENTATION_PORTRAIT);
            intent.putExtras(extras);
            activity.startActivityForResult(intent, 0x6);
            if (withAnimation) {
                activity.overridePendingTransition(animIn, animOut);
            }

        }
    }

    public void closeActivity(Activity activity) {
        if (activity != null) {
            if (exitPolicy.finishOnClose) {
                FunctionWindowManager.finishActivity(activity);
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Moves only the current pointer and leaves visibility alone, so isActiveWindow can still be
     * false afterwards.
     */
    public void switchToActivity(Activity activity) {
        ActivityRecord r = findRecord(activity);
        if (r != null) {
            currentRecord = r;
        }
    }

    public void finishTopActivity() {
        closeActivity(getCurrentActivity());
    }

    /**
     * Order: remove from settings, clear dialogs, drop the record, repoint current, then run
     * queued actions, so those actions see the manager without this record.
     */
    public void destroyActivity(Activity activity) {
        ActivityRecord r = findRecord(activity);
        if (r != null) {
            BrowserEngine.getInstance().getSettingManager().removeActivity(activity);

            DialogManager dialog = getDialogManager(activity);
            if (dialog != null) {
                dialog.clearDialogs();
            }

            records.remove(r);
            if (currentRecord == r) {
                // Falls back to the last record in attach order, or null when none remain.
                if (records.size() > 0)
                    currentRecord = records.get(records.size() - 1);
                else currentRecord = null;
            }

            r.runPendingActions();

        }
    }

    /**
     * True only when the current record has this window id and is foreground; after
     * onActivityBackgrounded it stays false until a resume.
     */
    public boolean isActiveWindow(int windowId) {
        if (currentRecord != null) {
            if (currentRecord.getWindowId() == windowId && currentRecord.isForeground()) {
                return true;
            }
        }

        return false;
    }

    public Activity getCurrentActivity() {
        if (currentRecord != null) {
            return currentRecord.getActivity();
        }

        return null;
    }

    /**
     * First MainActivity in attach order, or null if none is attached.
     */
    public MainActivity getMainActivity() {
        for (ActivityRecord r : records) {
            Activity activity = r.getActivity();
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }

        return null;
    }

    /**
     * Same lookup as findRecord; null for an unattached activity.
     */
    public DialogManager getDialogManager(Activity activity) {
        for (ActivityRecord r : records) {
            if (r.getActivity() == activity) {
                return r.getDialog();
            }
        }

        return null;
    }

    public void attachActivity(Activity activity) {
        attachActivityWithId(activity, -1, false);
    }

    /**
     * Re-attaching keeps the record's place in the list, its queued actions and its dialog
     * manager, but overwrites window id, result flag and visibility, and makes it current again.
     */
    public void attachActivityWithId(Activity activity, int windowId, boolean withResult) {

        if (activity != null) {
            ActivityRecord r = findRecord(activity);
            if (r == null) {
                r = new ActivityRecord(activity);
                records.add(r);
            }
            r.setHasResult(withResult);
            r.setVisibility(ActivityState.foreground);
            r.setWindowId(windowId);

            currentRecord = r;
        }
    }

    /**
     * First match in attach order; several records can share an id, for example every activity
     * attached through attachActivity with -1.
     */
    public Activity getActivityById(int windId) {
        for (ActivityRecord r : records) {
            if (r.windowId == windId) {
                return r.getActivity();
            }

        }
        return null;
    }

    public boolean isMainActivityOnTop() {
        return isTopActivityClass(MainActivity.class.getName());
    }

    public int getWindowCount() {
        return records.size();
    }

    public Activity getActivityAt(int index) {
        if (index >= getWindowCount()) {
            return null;
        }

        if (records.get(index) != null) {
            return records.get(index).getActivity();
        }

        return null;
    }

    /**
     * Only id 106 gets extras, a single int whose key and value come from resources; other ids
     * pass null.
     */
    public void startFunctionInCurrentById(int functionId) {
        Bundle extras = null;
        if (functionId == 106) {
            extras = new Bundle();
            extras.putInt(ResourceHelper.getStringById(R.string.ao1), ResourceHelper.getInteger(R.integer.a));
        }
        startFunctionInCurrent(functionId, extras);
    }

    /**
     * Requires a current record; only a current function activity starts the new function, and
     * other activities are skipped.
     */
    public void startFunctionInCurrent(int functionId, Bundle extras) {
        Activity activity = currentRecord.getActivity();
        if (activity instanceof MttFunctionActivity) {
            ((MttFunctionActivity) activity).startNewFunctionInWindow(functionId, extras);
        }
    }

    /**
     * The flag is used as the request code, and the window always opens with animation.
     */
    public void openFunctionWindowWithFlag(int windowId, Bundle extras, int flag) {
        openFunctionWindowWithRequest(windowId, extras, flag, true);
    }

    /**
     * Only function activities are told about the skin change; other records are skipped.
     */
    public void notifySkinChanged() {
        for (ActivityRecord r : records) {
            Activity activity = r.getActivity();
            if (activity instanceof MttFunctionActivity) {
                ((MttFunctionActivity) activity).onSwitchSkin();
            }
        }
    }

    /**
     * Only attached activities are passed on; any throwable from the video manager is swallowed.
     */
    public void stopVideoForActivity(Activity activity) {
        try {
            if (findRecord(activity) != null) {
                if (VideoPlayerManager.hasInstance()){
                    VideoPlayerManager.getInstance().onActivityDestroy(activity);
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Compares the current activity's task id with the most recent running task. No current
     * activity, no tasks or any exception gives false.
     */
    public boolean isTaskForeground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            @SuppressWarnings("deprecation")
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            if (runningTaskInfo != null && runningTaskInfo.size() > 0) {
                ActivityManager.RunningTaskInfo rti = runningTaskInfo.get(0);
                Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
                if (rti != null && activity != null) {
                    if (activity.getTaskId() == rti.id) {
                        return true;
                    }
                }
            }

            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public void closeAllFunctionActivities() {
        int count = getWindowCount();
        // iterate backwards because destroyActivity removes records
        for (int i = count - 1; i >= 0; --i) {
            Activity activity = getActivityAt(i);
            if (activity instanceof MttFunctionActivity) {
                // destroyActivity is called at once instead of waiting for the lifecycle callback,
                // so queued actions run and currentRecord moves before the loop ends.
                finishSilently(activity);
                destroyActivity(activity);
            }
        }
    }

    /**
     * finish all function activities; the top one with the close animation, the others silently
     */
    public void finishBackgroundActivities() {
        // Finishing does not remove records, so count read once stays valid; "top" here means the
        // last record in attach order.
        int count = getWindowCount();
        for (int i = 0; i < count; ++i) {
            Activity activity = getActivityAt(i);
            if (activity instanceof MttFunctionActivity) {
                if (i == (count - 1)) {
                    finishActivity(activity);
                }else{
                    finishSilently(activity);
                }
            }
        }
    }

    public void resumeActivity(Activity activity) {
        ActivityRecord r = findRecord(activity);
        if (r != null) {
            currentRecord = r;
        }
    }

    /**
     * Finishes only the first record with this id, using the y/y transition; the record stays
     * until destroyActivity.
     */
    public void finishById(int windowId) {
        for (ActivityRecord r : records) {
            if (r.windowId == windowId) {
                Activity activity = r.getActivity();
                activity.finish();
                activity.overridePendingTransition(R.anim.y, R.anim.y);
                break;
            }
        }
    }
}
