package com.tencent.mtt.external.yiya.inhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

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

    /** Creates the voice plug-in's entry by name; null when the plug-in is not there. */
    public static IYiyaEntry loadEntry() {
        try {
            return (IYiyaEntry) Class.forName(IYiyaEntry.ENTRY_CLASS).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            return null;
        }
    }
}
