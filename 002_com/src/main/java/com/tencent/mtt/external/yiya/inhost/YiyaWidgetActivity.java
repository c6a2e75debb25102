package com.tencent.mtt.external.yiya.inhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.toolbar2.PageEventListener;

/**
 * Opened by the home-screen widgets' voice button (action VOICEINPUT, extra KEY_PID "widget"):
 * shows the voice plug-in's search dialog over the home screen. The plug-in starts the browser
 * with the result and finishes this activity; closing the dialog finishes it too.
 */
public class YiyaWidgetActivity extends Activity implements DialogInterface.OnDismissListener {
    public static final String KEY_PID = "KEY_PID";

    private String mKeyPID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mKeyPID = getIntent() != null ? getIntent().getStringExtra(KEY_PID) : null;
        IYiyaEntry entry = loadEntry();
        Dialog dialog = entry != null ? entry.show(this, 0, null) : null;
        if (dialog == null) {
            finish();
        } else {
            dialog.setOnDismissListener(this);
        }
    }

    /** Where this voice search was started from: "widget", "notification" or null. */
    public String getIntentKeyPID() {
        return mKeyPID;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Creates the voice plug-in's entry by name, after handing the plug-in the host's resource ids;
     * null when the plug-in is not there.
     */
    public static IYiyaEntry loadEntry() {
        try {
            initPluginRes();
            return (IYiyaEntry) Class.forName(IYiyaEntry.ENTRY_CLASS).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    /**
     * The voice result page (qb://ext/voice=N): the plug-in's container created by name, told of the
     * tab's page events, with its first result page added; null when the plug-in is not there.
     */
    public static PageContainer loadContainer(Context context, PageEventListener client) {
        try {
            initPluginRes();
            Object page = Class.forName(IYiyaNativeContainer.CONTAINER_CLASS).getConstructor(Context.class).newInstance(context);
            if (!(page instanceof PageContainer) || !(page instanceof IYiyaNativeContainer)) {
                return null;
            }
            ((PageContainer) page).setWebViewClient(client);
            ((IYiyaNativeContainer) page).addNewPage();
            return (PageContainer) page;
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    private static void initPluginRes() throws Exception {
        Object res = Class.forName(IYiyaEntry.RES_CLASS).getMethod("getInstance").invoke(null);
        Context context = BrowserEngine.getInstance() != null ? BrowserEngine.getInstance().getContext() : null;
        if (res instanceof IYiyaEntry && context != null) {
            ((IYiyaEntry) res).initRes(resolveResIds(context, IYiyaEntry.RES_NAMES));
        }
    }

    /** The ids of "type/name" resources of the app, 0 for each that is missing. */
    static int[] resolveResIds(Context context, String[] names) {
        Resources resources = context.getResources();
        int[] ids = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            ids[i] = resources.getIdentifier(names[i], null, context.getPackageName());
        }
        return ids;
    }
}
