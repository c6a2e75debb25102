/*
 * Shows an AddressBarInputView as a full-screen search activity. onCreate closes at once when
 * ShutManager reports an exit type. Otherwise it lets the window show over the lock screen and
 * builds the input view from the launch intent. It then starts a QBServiceProxy login when the
 * channel id is empty or differs from the stored one. The activity is the view's input-window
 * listener, so a stopped input window finishes it. mCreate tells the first onResume after creation
 * apart from later ones, which reapply the input text.
 */
package com.tencent.mtt.browser.addressbar;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.android.browserirob.R;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.ShutManager;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.utils.ChannelInfo;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.BrowserIpcService;
import com.tencent.mtt.browser.addressbar.input.AddressBarInputView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;

public class SearchActivity extends QbActivityBase implements AddressBarInputView.InputWindowListener {
    
    /**
     * 日志TAG
     */
    private static final String TAG = "SearchActivity";
    
    /**
     * Created in initUI. It stays null when onCreate finishes early, which is why onResume checks
     * it before use.
     */
    AddressBarInputView mInputView = null;
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    /**
     * True only between onCreate and the first onResume. That first resume keeps the input view
     * enabled, and every later resume calls reapplyInputText() on it.
     */
    boolean mCreate = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onInputWindowDismiss(AddressBarInputView inputView) {
        
    }

    @Override
    public void onInputWindowStop(AddressBarInputView inputView) {
        // Stopping the input window closes the activity; initUI registers this listener.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if(null != mInputView) {
            // Runs on every resume that has a view, including the first one after onCreate.
            mInputView.scheduleAddressBarRefresh(false);
            
            if(!mCreate) {
                mInputView.reapplyInputText();
            }
            else {
                mCreate = false;
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A non-negative exit type closes the activity before mCreate is set or any view is built,
        // so mInputView stays null.
        if(ShutManager.getExitType() >= 0) {
            finish();
            this.overridePendingTransition(R.anim.l, R.anim.u);
            return;
        }
        
        mCreate = true;
        
        Window window = this.getWindow();
        // Lets the search window appear over the keyguard and dismiss it.
        window.addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);
        
        DeviceUtils2.init(this);
        
        initUI();
        
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
        String id = ChannelInfo.getChannelId();
        String lastId = settings.getLastLoginDate();
        // Login runs when there is no channel id or it does not match the stored value, ignoring
        // case. Only when they match is a shortcut launch reported, once.
        if (TextUtils.isEmpty(id) || !id.equalsIgnoreCase(lastId)) {
            QBServiceProxy qbServiceProxy = QBServiceProxy.getInstance(this);
            qbServiceProxy.setLoacalService(new BrowserIpcService());
            qbServiceProxy.doLogin((byte)33);
        } else if (getIntent() != null && getIntent().hasExtra("shortcut_type")) {
            StatManager3.getInstance().reportBehaviorOnce("H70");
        }
        
    }
    
    private void initUI() {
        
        BrowserEngine.getInstance().getLoader();
        
        mInputView = new AddressBarInputView(this, 3);
        mInputView.launchIntent = getIntent();
        Intent intent = mInputView.launchIntent;
        String pid = "";
        if (null != intent) {
            //判断是否是从widget来的
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getString gives null for a missing key, so pid is checked for null again below.
                pid = extras.getString("KEY_PID");
            }
            if (pid != null && pid.equalsIgnoreCase("widget")) {
                String entrance = "";
                if (extras != null) {
                    entrance = extras.getString("key_entrance");
                }
                // Only a widget launch with the widget-search entrance sends the hotword refresh
                // broadcast, through the engine's context.
                if (entrance != null && entrance.equalsIgnoreCase("key_entrance_widget_search")) {
                    //发送广播给widget
                    Intent mIntent = new Intent("com.android.browserirob.widget.hotword_refresh");
                    BrowserEngine.getInstance().getContext().sendBroadcast(mIntent);
                }
            }
        }
        this.setContentView(mInputView);
        
        // This registration is what routes onInputWindowStop to finish().
        mInputView.addInputWindowListener(this);
        
        mInputView.updateInputState(false, false);
    }
}
