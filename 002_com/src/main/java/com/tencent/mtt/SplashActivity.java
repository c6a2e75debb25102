package com.tencent.mtt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the home-screen shortcut: hands the launch on to MainActivity, which shows the splash
 * itself, and closes.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
