package com.tencent.mtt;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/**
 * Base of the browser's own activities. Each one is tracked by FunctionWindowManager from
 * onCreate to onDestroy and reports its lifecycle there; its status bar is tinted once it has a
 * content view.
 */
public class QbActivityBase extends Activity {
    protected StatusBarTinter mSystemBarColorManager;

    public StatusBarTinter getSystemBarColorManager() {
        return mSystemBarColorManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FunctionWindowManager.getInstance().onActivityPreCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        FunctionWindowManager.getInstance().attachActivity(this);
        FunctionWindowManager.getInstance().onActivityCreated(this);
    }

    /** Whether the status bar behind this activity is tinted; a subclass may decline. */
    protected boolean shouldTintSystemBarColor() {
        return true;
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (mSystemBarColorManager == null && shouldTintSystemBarColor() && StatusBarTinter.supportsTint(this)) {
            mSystemBarColorManager = new StatusBarTinter(this, view);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FunctionWindowManager.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FunctionWindowManager.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FunctionWindowManager.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FunctionWindowManager.getInstance().onActivityBackgrounded(this);
    }

    @Override
    protected void onDestroy() {
        FunctionWindowManager.getInstance().destroyActivity(this);
        FunctionWindowManager.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    }
}
