/*
 * Routes share requests inside the browser through one lazily created instance. A share, whether
 * given directly as a ShareInfo or sent in an Intent made by createIntent and read back by
 * parseIntent, goes either straight to file sharing, to a ShareMenuDialog, or to one ShareTarget
 * from ShareHandlerFactory, as decided by directShare and the target app. The manager also holds
 * the current menu dialog, which onDismiss clears, and a one-shot progress callback, which
 * notifyResult clears. It also builds the share service URLs and fills in default sub-type and
 * limit values.
 */
package com.tencent.mtt.browser.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class ShareManager implements DialogInterface.OnDismissListener {

    private ProgressListener callback;
    private ShareMenuDialog dialog;
    private static ShareManager instance = null;
    /**
     * While this is true, share and handleIntent skip the menu and the per-app targets and hand
     * the request to FileShareHelper.
     */
    private boolean directShare = true;

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * A dialog that is already open gets dismissed before the new one is built, so only one menu
     * shows at a time. The method returns null when there is no current activity.
     */
    private ShareMenuDialog showDialog(ShareInfo info) {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
        if (this.dialog == null) {
            Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
            if (activity != null) {
                this.dialog = new ShareMenuDialog(activity);
                this.dialog.setShareInfo(info);
                // Registering the manager as dismiss listener lets onDismiss clear the stored
                // dialog when the user closes it.
                this.dialog.setOnDismissListener(this);
                this.dialog.show();
            }
        }
        return this.dialog;
    }

    /**
     * The extra keys here have to match the ones parseIntent reads. The intent targets
     * MainActivity with the SHARE action.
     */
    public Intent createIntent(int type, String title, String customText, String url, String description, String srcPath, boolean validUrl, int targetApp) {
        Intent intent = new Intent(BrowserEngine.getInstance().getContext(), MainActivity.class);
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed because the intent is built
        // from the engine context rather than from an activity.
        intent.addFlags(268435456);
        intent.setAction("com.android.browserirob.action.SHARE");
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("customTxt", customText);
        intent.putExtra("url", url);
        intent.putExtra("srcPath", srcPath);
        intent.putExtra("des", description);
        intent.putExtra("validurl", validUrl);
        intent.putExtra("toApp", targetApp);
        return intent;
    }

    /**
     * The callback fires at most once, because it is cleared after each result, including when
     * none was set.
     */
    public void notifyResult(int result, int type) {
        if (this.callback != null) {
            this.callback.onProgress(result, type);
        }
        this.callback = null;
    }

    public void handleIntent(Intent intent) {
        if (intent != null) {
            if (this.directShare) {
                shareDirect(parseIntent(intent));
                return;
            }
            // -1 means the intent named no target app, so the menu is shown.
            int targetApp = intent.getIntExtra("toApp", -1);
            if (targetApp == -1) {
                showDialog(parseIntent(intent));
                return;
            }
            ShareTarget target = ShareHandlerFactory.create(targetApp);
            // Nothing happens when the factory returns a DefaultShare.
            if (!(target instanceof DefaultShare)) {
                target.handleIntent(intent);
            }
        }
    }

    public void setCallback(ProgressListener callback) {
        this.callback = callback;
    }

    public void shareDirect(ShareInfo info) {
        if (info != null) {
            if (info.getType() != -1) {
                FileShareHelper.getInstance().shareFile(info);
            }
        }
    }

    public ShareInfo parseIntent(Intent intent) {
        // A missing type extra becomes 0, not the -1 that would make share ignore the request.
        ShareInfo info = new ShareInfo(intent.getIntExtra("type", 0));
        info.setTitle(intent.getStringExtra("title"));
        info.setCustomText(intent.getStringExtra("customTxt"));
        info.setUrl(intent.getStringExtra("url"));
        info.setSrcPath(intent.getStringExtra("srcPath"));
        info.setDescription(intent.getStringExtra("des"));
        info.setValidUrl(intent.getBooleanExtra("validurl", false));
        info.setTargetApp(intent.getIntExtra("toApp", -1));
        return info;
    }

    public String getBaseUrl() {
        // A configured server URL gets a trailing slash appended, and an empty one falls back to
        // the built-in base.
        return StringUtils.isEmpty(WupConfig.getShareServerUrl()) ? "http://share-service.example/fx/" : WupConfig.getShareServerUrl() + "/";
    }

    public void share(ShareInfo info) {
        if (info != null) {
            // A request whose type is still -1 is dropped silently.
            if (info.getType() != -1) {
                if (this.directShare) {
                    shareDirect(info);
                } else if (info.getTargetApp() == -1) {
                    showDialog(info);
                } else {
                    ShareTarget target = ShareHandlerFactory.create(info.getTargetApp());
                    if (!(target instanceof DefaultShare)) {
                        target.shareTo(info);
                        target.execute();
                    }
                }
            }
        }
    }

    public String getShareUrl() {
        // Environment type 2 returns a fixed URL instead of building one from getBaseUrl.
        if (BrowserEngine.getInstance().getSettings().getEnvType() == 2) {
            return "http://share.test-env.example/u?r=";
        }
        return getBaseUrl() + "t?r=";
    }

    /**
     * Only fields still at -1 are filled: type 0 gets sub-type 1, type 1 gets sub-type 3, both get
     * a limit of 100, and any other type is left unchanged.
     */
    public void fillDefaults(ShareInfo shareInfo) {
        switch (shareInfo.getType()) {
            case 0:
                if (shareInfo.getSubType() == -1) {
                    shareInfo.setSubType(1);
                }
                if (shareInfo.getLimit() == -1) {
                    shareInfo.setLimit(100);
                    return;
                }
                return;
            case 1:
                if (shareInfo.getSubType() == -1) {
                    shareInfo.setSubType(3);
                }
                if (shareInfo.getLimit() == -1) {
                    shareInfo.setLimit(100);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public String getMusicShareUrl() {
        if (BrowserEngine.getInstance().getSettings().getEnvType() == 2) {
            return "http://share.test-env.example/u?r=";
        }
        return getBaseUrl() + "music?r=";
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The identity check keeps a late dismiss of an old dialog from clearing the reference to
        // a newer one.
        if (dialog == this.dialog) {
            this.dialog = null;
        }
    }
}
