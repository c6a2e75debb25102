/*
 * Turns a ToolbarModel snapshot into display state for the address bar and hands it to the host
 * view. update sorts the model's current URL into a type, writes a display title back into the
 * model, copies type-specific values into the one shared AddressBarState, and then calls
 * host.updatePageState. refresh runs the same apply step with no model. Each apply step also
 * pauses or resumes the AddressBarController's auto-hide under flag 4096. fillTitle must run
 * before applyState, because applyState copies mod.title into the state.
 */
package com.tencent.mtt.browser.addressbar;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.security.SecurityInfo;
import com.tencent.mtt.browser.toolbar2.AddressBarController;
import com.tencent.mtt.browser.toolbar2.ToolbarModel;
import com.tencent.mtt.uifw2.base.ui.draw.DeviceInfo;

public class AddressBarManager {

    /**
     * Resolved once, when the class loads. fillTitle puts homeTitle on every home page, replacing
     * any title the model had.
     */
    public static final String homeTitle = ResourceHelper.getStringById(R.string.u);

    public static final String defaultTitle = ResourceHelper.getStringById(R.string.abw);


    /**
     * Used by fillTitle only when a voice page arrives with an empty title.
     */
    public static final String voiceTitle = ResourceHelper.getStringById(R.string.an0);


    private AddressBarView2 host;
    /**
     * One instance is reused for every update, and the host always receives the same object. A
     * field that the chosen branch does not set keeps its value from the previous call.
     */
    AddressBarManager.AddressBarState state;


    public AddressBarManager(AddressBarView2 host2) {
        this.host = host2;
        this.state = new AddressBarState();
    }

    /**
     * Both helpers use the same flag, 4096. A pause set by a favorite page therefore lasts until a
     * later applyState takes a branch that resumes it.
     */
    private void pauseAutoHide() {
        AddressBarController.getInstance().showAddressBarFor(4096);
    }

    private void resumeAutoHide() {
        AddressBarController.getInstance().releaseFlags(4096);
    }

    byte classifyUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("qb://home")) {
                return AddressBarState.URLTYPE_HOME;
            } else if (url.startsWith("qb://ext/voice")) {
                return AddressBarState.URLTYPE_VOICE;
            } else if (url.equals("restore")) {
                return AddressBarState.URLTYPE_RESTORE;
            }
            // A non-empty title from the bookmark lookup marks the URL as FAVORITE.
            String title = BrowserEngine.getInstance().getBookmarkManager().getBookmarkTitle(url);
            if (!TextUtils.isEmpty(title)) {
                return AddressBarState.URLTYPE_FAVORITE;
            }
        }
        return AddressBarState.URLTYPE_NORMAL;
    }

    /**
     * No model is passed, so url, title, summary and both arrow fields keep the values from the
     * last update. Only type, icon (7), masterType (5) and mode (5) change before the host is
     * told.
     */
    public void refresh() {
        applyState(AddressBarState.TYPE_REFRESH, null);
        host.updatePageState(state);
    }

    // type is a url type from classifyUrl or TYPE_REFRESH
    void applyState(byte type, ToolbarModel mod) {
        // The type is stored before the switch, so an early return below still leaves it recorded.
        state.type = type;
        if (mod != null) {
            state.url = mod.currentUrl;
        }
        switch (type) {
            case AddressBarState.URLTYPE_HOME:
                if (DeviceInfo.hideHomeIcon) {
                    // -1 matches the initial iconType and the value the voice and restore branches
                    // set.
                    state.iconType = -1;
                } else {
                    state.iconType = 6;
                }
                state.masterType = 4;
                if (mod != null) {
                    state.title = mod.title;
                }
                state.mode = 0;
                resumeAutoHide();
                break;

            case AddressBarState.TYPE_REFRESH:
                state.iconType = 7;
                state.masterType = 5;
                state.mode = 5;
                resumeAutoHide();
                break;
            case AddressBarState.URLTYPE_NORMAL:
                state.masterType = 2;
                if (mod != null) {
                    // Model mode 0 maps to 2 and model mode 1 maps to 3. Any other value leaves
                    // state.mode as it was before.
                    if (mod.getMode() == 0) {
                        state.mode = 2;
                    } else if (mod.getMode() == 1) {
                        state.mode = 3;
                    }

                    state.title = mod.title;
                    state.extras = mod.extras;
                    state.iconType = mod.iconType;
                    state.securityInfo = mod.securityInfo;
                    resumeAutoHide();
                } else {
                    // The early return skips the auto-hide call and the arrow and refresh block
                    // below. Only type and masterType have changed at this point.
                    return;
                }

                break;

            case AddressBarState.URLTYPE_VOICE:

                state.masterType = 3;
                state.iconType = -1;
                if (mod != null) {
                    if (mod.getMode() == 0) {
                        state.mode = 2;
                    } else if (mod.getMode() == 1) {
                        state.mode = 3;
                    }
                    state.title = mod.title;
                    resumeAutoHide();
                } else {
                    return;
                }

                break;

            case AddressBarState.URLTYPE_FAVORITE:

                state.masterType = 0;
                // Mode defaults to 1 here. The model can turn it into 2 (model mode 0), or leave
                // it at 1 (model mode 1 or any other value).
                state.mode = 1;
                if (mod != null) {
                    if (mod.getMode() == 0) {
                        state.mode = 2;
                    } else if (mod.getMode() == 1) {
                        state.mode = 1;
                    }
                    state.extras = mod.extras;
                    state.iconType = mod.iconType;
                    state.title = mod.title;
                    // This is the only branch that pauses auto-hide rather than resuming it.
                    pauseAutoHide();
                } else {
                    return;
                }

                break;

            case AddressBarState.URLTYPE_RESTORE:

                state.masterType = 3;
                state.iconType = -1;
                state.mode = 0;
                if (mod != null) {
                    state.title = mod.title;
                    resumeAutoHide();
                } else {
                    return;
                }

                break;
        }
        if (mod != null) {
            // For example, a favorite page with no forward history gets ARROW_FAVORITE even when
            // it can go back. A non-favorite page that can go back gets ARROW_ENABLED.
            if (mod.isFavorite() && !mod.canGoForward()) {
                state.arrowState = AddressBarState.ARROW_FAVORITE;
            } else {
                state.arrowState = mod.canGoBack() ? AddressBarState.ARROW_ENABLED : AddressBarState.ARROW_DISABELD;
            }

            if (mod.isFavorite()) {
                // Only favorite pages carry a summary. For every other page the summary is
                // cleared, so a previous page's text does not remain.
                state.summary = mod.getPageTitle();
            } else {
                state.summary = "";
            }
            // canStop is checked first, so canRefresh matters only when stop is unavailable.
            if (mod.canStop()) {
                state.refreshState = AddressBarState.ARROW_STOP;
            } else {
                state.refreshState = mod.canRefresh() ? AddressBarState.ARROW_ENABLED : AddressBarState.ARROW_DISABELD;
            }
        }

    }


    /**
     * A null model is ignored completely, and the host is not notified. fillTitle changes the
     * caller's model before applyState reads it.
     */
    public void update(ToolbarModel mod) {
        if (mod != null) {
            byte urlType = classifyUrl(mod.currentUrl);
            fillTitle(mod, urlType);
            applyState(urlType, mod);
            host.updatePageState(state);
        }
    }

    void fillTitle(ToolbarModel mod, byte typeIndex) {
        if (typeIndex == AddressBarState.URLTYPE_HOME) {
            mod.title = homeTitle;
        } else if (typeIndex == AddressBarState.URLTYPE_VOICE) {
            if (TextUtils.isEmpty(mod.title)) {
                mod.title = voiceTitle;
            }
        } else if (typeIndex == AddressBarState.URLTYPE_FAVORITE) {
            // This repeats the lookup done in classifyUrl. The else branch handles a lookup that
            // comes back empty.
            String titleFromFav = BrowserEngine.getInstance().getBookmarkManager().getBookmarkTitle(mod.currentUrl);
            if (!TextUtils.isEmpty(titleFromFav)) {
                mod.title = titleFromFav;
            } else {
                if (TextUtils.isEmpty(mod.title)) {
                    mod.title = mod.currentUrl;
                }
            }
        } else if (typeIndex == AddressBarState.URLTYPE_RESTORE) {
            mod.title = "";
        } else if (typeIndex == AddressBarState.URLTYPE_NORMAL) {
            if (TextUtils.isEmpty(mod.title)) {
                mod.title = mod.currentUrl;
            }
        }
    }


    /**
     * An inner (non-static) class, so each instance belongs to a manager; the constructor creates
     * the only one. The URL type codes 0–4 and TYPE_REFRESH (5) share the type field.
     */
    public class AddressBarState {
        public static final byte TYPE_REFRESH = 0x05;

        public static final byte URLTYPE_HOME = 0x0;
        public static final byte URLTYPE_VOICE = 0x2;
        public static final byte URLTYPE_NORMAL = 0x01;
        public static final byte URLTYPE_FAVORITE = 0x3;
        public static final byte URLTYPE_RESTORE = 0x4;

        /**
         * arrowState and refreshState use these codes. ARROW_FAVORITE and ARROW_STOP are both 2,
         * and they are told apart only by which field holds the value.
         */
        public static final byte ARROW_ENABLED = 0x0;
        public static final byte ARROW_DISABELD = 0x1;
        public static final byte ARROW_FAVORITE = 0x02;
        public static final byte ARROW_STOP = 0x02;

        Bundle extras;
        String url;
        String title;
        /**
         * Starts at 4, the same value as URLTYPE_RESTORE, until the first applyState.
         */
        byte type = 4;
        byte masterType = 0;
        SecurityInfo securityInfo = null;
        byte iconType = -1;
        byte mode = 0;
        byte arrowState = 0;
        byte refreshState = 0;
        String summary = "";

    }
}
