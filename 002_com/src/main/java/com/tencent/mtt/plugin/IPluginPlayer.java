/*
 * Lists the Activity callbacks the stub activity passes on to the plug-in: creation, resume, saved
 * state, activity results, keys, dialogs, options menus and search, plus the input method being
 * shown and its view's size. getStubActivity and getIntent give the plug-in the activity it runs
 * in and the intent that started it.
 */
package com.tencent.mtt.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

/** A plug-in that runs as a full activity (a player), hosted in a stub activity of the browser. */
public interface IPluginPlayer extends IPluginBase
{
    Activity getStubActivity();

    Intent getIntent();

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onAttachedToWindow();

    boolean dispatchKeyEvent(KeyEvent event);

    boolean onKeyDown(int keyCode, KeyEvent event);

    Dialog onCreateDialog(int id);

    void onPrepareDialog(int id, Dialog dialog);

    boolean onCreateOptionsMenu(Menu menu);

    boolean onPrepareOptionsMenu(Menu menu);

    boolean onMenuOpened(int featureId, Menu menu);

    boolean onSearchRequested();

    void onShowInputMethod();

    void onInputMethodViewSizeChange(int left, int top, int right, int bottom);
}
