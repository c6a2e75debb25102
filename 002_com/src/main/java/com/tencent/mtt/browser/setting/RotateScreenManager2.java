/*
 * Keeps a per-activity orientation lock with one saved earlier lock, and turns the result into
 * Activity.setRequestedOrientation calls. Callers lock through setActivityOrientation, directly or
 * through its many same-signature wrappers, and release through resetActivityOrientation. Each
 * change ends in applyLockedOrientation, which maps lock codes to Android orientations and falls
 * back to the user's orientation preference when no lock applies. handleRotation receives a
 * Configuration orientation, adjusts the menu, toolbar and address bar when the activity is the
 * main one, and then notifies the registered listeners. The manager is a lazily created singleton
 * holding two lists: registered activity states and listeners.
 */
package com.tencent.mtt.browser.setting;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.toolbar2.AddressBarController;

import java.util.ArrayList;
import java.util.Iterator;

public class RotateScreenManager2 {
    private static String TAG = "RotateScreenManager";
    private static RotateScreenManager2 instance;
    /**
     * Only setActivityOrientation adds entries and only removeActivity removes them; lookups match
     * activities by identity.
     */
    private ArrayList<ActivityOrientation> activityStates = new ArrayList<ActivityOrientation>();
    /**
     * Notified on every handleRotation call for any activity; addListener keeps entries unique.
     */
    private ArrayList<OrientationListener> listeners = new ArrayList<OrientationListener>();

    public interface OrientationListener {
        public void onOrientationChanged(Activity activity, int orientation);
    }

    /**
     * orientation holds a lock code, not an ActivityInfo constant, and 0 means unlocked; lockMode
     * is compared numerically when a lock is released, and mode 2 is not displaced by another
     * mode-2 request.
     */
    public class OrientationState {
        public int orientation = 0;
        public int lockMode = 0;

        public void set(int orientation, int lockMode) {
            this.orientation = orientation;
            this.lockMode = lockMode;
        }

        public void reset() {
            orientation = 0;
            lockMode = 0;
        }

        public void copyFrom(OrientationState state) {
            this.orientation = state.orientation;
            this.lockMode = state.lockMode;
        }
    }

    /**
     * lockState is the lock in force; userState holds the lock it displaced, which is restored
     * when the active lock is released, a stack one level deep.
     */
    public class ActivityOrientation {
        public Activity activity;
        public OrientationState lockState;
        public OrientationState userState;

        public ActivityOrientation(Activity activity) {
            this.activity = activity;
            lockState = new OrientationState();
            userState = new OrientationState();
        }
    }

    private RotateScreenManager2() {
    };

    /**
     * From API 9, fixed portrait and landscape become their sensor variants, which still allow the
     * 180-degree flip; other values such as UNSPECIFIED pass through unchanged.
     */
    private int toSdkOrientation(int orientation) {
        int sdkVer = DeviceUtils2.getSdkVersion();
        if (sdkVer >= 9) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
        }
        return orientation;
    }

    /**
     * Created on first use.
     */
    public static RotateScreenManager2 getInstance() {
        if (instance == null) {
            instance = new RotateScreenManager2();
        }
        return instance;
    }

    /**
     * A null activity means the current one. Finishing activities are skipped, and the request is
     * made only when it differs from the current request.
     */
    private void setOrientation(Activity activity, int orientation) {
        if (activity == null) {
            activity = FunctionWindowManager.getInstance().getCurrentActivity();
        }
        if (activity != null && activity.isFinishing() == false) {
            if (activity.getRequestedOrientation() != orientation) {
                activity.setRequestedOrientation(orientation);
            }
        }
    }

    /**
     * Preference 2 maps to portrait, 3 to landscape, and any other value to unspecified.
     */
    private void applySettingOrientation(Activity activity) {
        int settingOrientation = BrowserEngine.getInstance().getPreferences().getOrientationSetting();
        if (settingOrientation == 2) {
            setOrientation(activity, toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        } else if (settingOrientation == 3) {
            setOrientation(activity, toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        } else {
            setOrientation(activity, toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        }
    }

    private void applyLockedOrientation(Activity activity) {
        // An unregistered activity gets a fresh entry with lock code 0 here, so it follows the
        // user setting.
        ActivityOrientation activityState = getActivityState(activity);
        if (activityState != null) {
            OrientationState lockState = activityState.lockState;
            // lock codes 0 and 6 leave the orientation to the user setting
            if (lockState.orientation == 0 || lockState.orientation == 6) {
                int settingOrientation = BrowserEngine.getInstance().getPreferences().getOrientationSetting();
                if (settingOrientation == 2) {
                    setOrientation(activityState.activity, toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                } else if (settingOrientation == 3) {
                    setOrientation(activityState.activity, toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                } else {
                    setOrientation(activityState.activity, toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
                }
            } else if (lockState.orientation == 3) {
                setOrientation(activityState.activity, toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            } else if (lockState.orientation == 4) {
                setOrientation(activityState.activity, toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
            } else if (lockState.orientation == 5) {
                // For example, if the engine reports landscape when a lock with code 5 is applied,
                // the activity is held in sensor landscape until the lock changes.
                if (BrowserEngine.getInstance().isLandscape()) {
                    setOrientation(activityState.activity, toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                } else {
                    setOrientation(activityState.activity, toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                }
            }
        }
    }

    /**
     * Resolves null to the current activity and returns null only when there is none. An
     * unregistered activity gets a new entry with zeroed states that is not added to
     * activityStates, so changes made to it are lost unless setActivityOrientation registers it.
     */
    public ActivityOrientation getActivityState(Activity activity) {
        if (activity == null) {
            activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity == null)
                return null;
        }
        for (Iterator<ActivityOrientation> i = activityStates.iterator(); i.hasNext();) {
            ActivityOrientation state = i.next();
            if (state.activity == activity) {
                return state;
            }
        }
        return new ActivityOrientation(activity);
    }

    /**
     * orientation here is a Configuration.ORIENTATION_* value, not a lock code; the toolbar and
     * menu work is done only when the given activity is the main activity.
     */
    public void handleRotation(Activity activity, int orientation) {
        ActivityOrientation activityState = getActivityState(activity);
        if (activityState != null) {
        	Activity mainActivity = FunctionWindowManager.getInstance().getMainActivity();
            if (activity == mainActivity) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // In landscape the menu page is hidden only on screens wider than 320 pixels.
                    // Address bar flag 128 is set here and released in the portrait branch below.
                    if (BrowserEngine.getInstance().getScreenWidth() > 320) {
                        BrowserEngine.getInstance().getMenuPage().setVisibility(View.GONE);
                    }
                    AddressBarController.getInstance().showAddressBarFor(128);
                } else {
                	BrowserEngine.getInstance().getTabManager().getCurrentTab().onRotate();
                	
	                // visibility becomes 1 when any of bits 0x1, 0x2, 0x10, 0x20 or 0x800 is set
	                // and 0x80 is clear; for example flags 0x2 give 1 and flags 0x82 give 0.
	                int flags = BrowserEngine.getInstance().getSettingsLoader().getWindowFlags((Window) null);
	                int visibility = 0;
	                if(((flags & 0x2) != 0 
	        				|| (flags & 0x800) != 0
	        				|| (flags & 0x1) != 0
	        				|| (flags & 0x10) != 0
	        				|| (flags & 0x20) != 0)
	                	&& (flags & 0x80) == 0) {
	                	visibility = 1;
	                }
	                
	                if (visibility == 0) {
	                	// With visibility 0 the menu page is shown except on large screens, and
	                	// the toolbar is shown.
	                	BrowserEngine.getInstance().getMenuPage().setVisibility(DeviceUtils2.isLargeScreen() ? View.GONE : View.VISIBLE);
	                	BrowserEngine.getInstance().getTabManager().showToolbar();
	                } else { 
	                	BrowserEngine.getInstance().getMenuPage().setVisibility(View.GONE);
	                	// In this branch 0x80 is already known to be clear, so only 0x1, 0x20 or
	                	// 0x100 count: flags 0x2 lead to updateToolbar, while flags 0x1 leave the
	                	// toolbar alone.
	                	boolean bFullScreen = ((flags & 0x1) != 0) 
	                							|| ((flags & 0x20) != 0) 
	                							|| ((flags & 0x80) != 0) 
	                							|| ((flags & 0x100) != 0); 
	                	if(!bFullScreen) {
	                		BrowserEngine.getInstance().getTabManager().updateToolbar();
	                	}
	                	
	                }

                    AddressBarController.getInstance().releaseFlags(128);
                }
                // hasInstance is checked first so that a menu is only told about the rotation when
                // one already exists.
                if (BrowserMenu.hasInstance()) {
                	BrowserMenu.getInstance().hide(false);
                    BrowserMenu.getInstance().screenRotated();
                }
            }
            StatManager3.getInstance().reportBehaviorOnce("N50");
            // Listeners are called on a copy, so a listener that adds or removes listeners during
            // the callback does not disturb the iteration.
            ArrayList<OrientationListener> listenersCopy = (ArrayList<OrientationListener>) listeners.clone();
            for (Iterator<OrientationListener> i = listenersCopy.iterator(); i.hasNext();) {
                OrientationListener l = i.next();
                l.onOrientationChanged(activity, orientation);
            }
        }
    }

    /**
     * Registers the activity on its first lock request. With no lock in force the request becomes
     * the lock. When the current lock has mode 2, another mode-2 request returns early without
     * reapplying, and any other request is saved in userState under the current lock. Otherwise
     * the current lock moves to userState, overwriting what was there, and the request takes its
     * place. Example: lock (3,1) then request (4,1) gives lock (4,1) and user (3,1).
     */
    public void setActivityOrientation(Activity activity, int orientation, int lockMode) {
        ActivityOrientation activityState = getActivityState(activity);
        if (activityState != null) {
            if (!activityStates.contains(activityState)) {
                activityStates.add(activityState);
            }
            OrientationState lockState = activityState.lockState;
            OrientationState userState = activityState.userState;
            if (lockState.orientation == 0) {
                /**
                 * 未锁定
                 */
                lockState.set(orientation, lockMode);
            } else {
                if (lockState.lockMode == 2) {
                    if (lockMode == 2) {
                        return;
                    } else {
                        // The mode-2 lock stays in force, and this request waits in userState
                        // until that lock is released.
                        userState.set(orientation, lockMode);
                    }
                } else {
                    userState.copyFrom(lockState);
                    lockState.set(orientation, lockMode);
                }
            }

            // The original argument is passed, so a null activity is resolved to the current one
            // again inside.
            applyLockedOrientation(activity);

        }
    }

    public void addListener(OrientationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Every window's activity follows the user setting again unless it is registered with a lock
     * code other than 0 or 6; unregistered activities always follow the setting.
     */
    public void refreshOrientations() {
        int n = FunctionWindowManager.getInstance().getWindowCount();
        for (int i = 0; i < n; i++) {
            Activity activity = FunctionWindowManager.getInstance().getActivityAt(i);
            if (activity != null) {
                boolean found = false;
                for (Iterator<ActivityOrientation> j = activityStates.iterator(); j.hasNext();) {
                    ActivityOrientation state = j.next();
                    if (state.activity == activity) {
                        OrientationState lockState = state.lockState;
                        if (lockState.orientation == 0
                                || lockState.orientation == 6) {
                            applySettingOrientation(state.activity);
                        }
                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    applySettingOrientation(activity);
                }
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        // iterate over a copy to avoid concurrent modification
        ArrayList<ActivityOrientation> stateCopy = new ArrayList<ActivityOrientation>(activityStates);
        for (Iterator<ActivityOrientation> i = stateCopy.iterator(); i.hasNext();) {
            ActivityOrientation state = i.next();
            if (state.activity == activity) {
                state.activity = null;
                activityStates.remove(state);
            }
        }
    }

    /**
     * Does nothing when no lock is in force. A release matching the active lock's code with a mode
     * at least the lock's mode restores the saved lock; one matching the saved lock clears it.
     * Example: lock (4,1) and user (3,1), then reset (4,1) gives lock (3,1) and user (0,0); a
     * second reset (3,1) leaves lock (0,0), so the user setting applies.
     */
    public void resetActivityOrientation(Activity activity, int orientation, int lockMode) {
        ActivityOrientation activityState = getActivityState(activity);
        if (activityState != null) {

            OrientationState lockState = activityState.lockState;
            OrientationState userState = activityState.userState;
            if (lockState.orientation != 0) {
                if (lockState.orientation == orientation && lockMode >= lockState.lockMode) {
                    /**
                     * 当前使用的锁屏方向重置,使用前一次的重置
                     */
                    lockState.copyFrom(userState);
                    userState.reset();
                } else if (userState.orientation == orientation && lockMode >= userState.lockMode) {
                    /**
                     * 重置之前重置过的
                     */
                    userState.reset();
                }
                // Reapplied even when neither branch matched, for example a release with mode 0
                // against a lock with mode 1.
                applyLockedOrientation(activity);
            }
        }

    }

    public void removeListener(OrientationListener listener) {
        listeners.remove(listener);
    }
    
    /**
     * Returns the lock code of the current activity, which is 0 when there is no activity, no
     * lock, or no registered entry.
     */
    public int getCurrentOrientation() {
        ActivityOrientation activityState = getActivityState(null);
        return activityState == null ? 0 
                : activityState.lockState.orientation;
    }

    /**
     * Applies the preference directly, ignoring any lock, and skips the finishing and unchanged
     * checks that setOrientation makes.
     */
    public void applyUserOrientation(Activity activity) {
        if (activity != null) {
            int settingOrientation = BrowserEngine.getInstance().getPreferences().getOrientationSetting();
            if (settingOrientation == 2) {
                activity.setRequestedOrientation(toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
            } else if (settingOrientation == 3) {
                activity.setRequestedOrientation(toSdkOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    // Callers lock and release an activity's orientation under these names; a null activity is the current one.

    public void lockOrientation(Activity activity, int orientation, int lockMode) {
        // The lock wrappers from here to showGestureTips all forward unchanged to
        // setActivityOrientation.
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void requestOrientationLock(Activity activity, int orientation, int lockMode) {
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void applyActivityMode(Activity activity, int orientation, int lockMode) {
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void applySetting(Activity activity, int orientation, int lockMode) {
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void register(Activity activity, int orientation, int lockMode) {
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void onPageEnter(Activity activity, int orientation, int lockMode) {
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void setScreenMode(Activity activity, int orientation, int lockMode) {
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void applyFullscreen(Activity activity, int orientation, int lockMode) {
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void updateState(Activity activity, int orientation, int lockMode) {
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void notifyChanged(Activity activity, int orientation, int lockMode) {
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void showGestureTips(Activity activity, int orientation, int lockMode) {
        setActivityOrientation(activity, orientation, lockMode);
    }

    public void unlockOrientation(Activity activity, int orientation, int lockMode) {
        // The release wrappers forward to resetActivityOrientation; a release changes state only
        // when it names the locked orientation code with a mode at least the stored one.
        resetActivityOrientation(activity, orientation, lockMode);
    }

    public void releaseOrientationLock(Activity activity, int orientation, int lockMode) {
        resetActivityOrientation(activity, orientation, lockMode);
    }

    public void restoreActivityMode(Activity activity, int orientation, int lockMode) {
        resetActivityOrientation(activity, orientation, lockMode);
    }

    public void revertSetting(Activity activity, int orientation, int lockMode) {
        resetActivityOrientation(activity, orientation, lockMode);
    }

    public void unregister(Activity activity, int orientation, int lockMode) {
        resetActivityOrientation(activity, orientation, lockMode);
    }

    public void onPageLeave(Activity activity, int orientation, int lockMode) {
        resetActivityOrientation(activity, orientation, lockMode);
    }

    public void restoreFullscreen(Activity activity, int orientation, int lockMode) {
        resetActivityOrientation(activity, orientation, lockMode);
    }

    public void hideGestureTips(Activity activity, int orientation, int lockMode) {
        resetActivityOrientation(activity, orientation, lockMode);
    }

    public void addOrientationListener(OrientationListener listener) {
        // Same as addListener, so duplicates are ignored.
        addListener(listener);
    }

    public void removeOrientationListener(OrientationListener listener) {
        removeListener(listener);
    }

    public int getCurrentMode() {
        // Like getScreenMode below, this returns the lock code, not a Configuration or
        // ActivityInfo orientation.
        return getCurrentOrientation();
    }

    public int getScreenMode() {
        return getCurrentOrientation();
    }

    public void autoRotate(Activity activity) {
        // Follows the user preference regardless of any lock held for the activity.
        applyUserOrientation(activity);
    }

    public void releaseActivity(Activity activity) {
        // Drops the activity's stored lock state; a null activity is ignored.
        removeActivity(activity);
    }

    /** The orientation setting changed: every window follows it again. */
    public void notifySettingsChanged() {
        refreshOrientations();
    }

    public void apply() {
        // Same as notifySettingsChanged.
        refreshOrientations();
    }

    public boolean isNightMode() {
        // Reads the engine settings directly and does not touch the orientation state.
        return BrowserEngine.getInstance().getSettings().isDarkMode();
    }

    public void setCacheCleared(boolean cleared) {
        // Passes the flag straight to the engine settings.
        BrowserEngine.getInstance().getSettings().setCacheCleared(cleared);
    }
}
