/*
 * Forwards a share (SEND) intent to the browser's main activity by retargeting that same intent,
 * and finishes for any other launch; it also finishes whenever paused.
 */
package com.tencent.mtt.external.collect.inhost;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.QbActivityBase;

/**
 * 收到分享（SEND）的 Intent 时转交给浏览器主界面处理，否则直接关闭。
 */
public class CollectActivity extends QbActivityBase {
	private static final String TAG = "CollectActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null && Intent.ACTION_SEND.equals(getIntent().getAction())) {
			Intent it = getIntent();
			// Only the component changes; the shared data and extras travel along.
			it.setClassName("com.android.browserirob", "com.tencent.mtt.MainActivity");
			super.startActivity(it);
		}
		else
			super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		super.finish();
	}

}
