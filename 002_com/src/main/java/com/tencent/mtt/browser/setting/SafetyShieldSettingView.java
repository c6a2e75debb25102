/*
 * Settings page for the security shield that stacks a shield view, a centered description and an
 * action button, and keeps them in step with the state from SecurityHelper.getPimSecureState().
 * endTouch() is the single refresh path. It runs from buildViews(), onCreate() and the install and
 * remove callbacks, and it caches the last state so that only changes repaint, except while
 * uninstalled. onClick() starts a download or launches the app depending on the live state. The
 * task callbacks turn download progress into button progress, throttled by MINIMUN_PROGRESS_GAP.
 * The listeners registered in onCreate() and onClick() are all removed in onStart().
 */
package com.tencent.mtt.browser.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.task.NetTask;
import com.tencent.mtt.base.task.TaskListener;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.security.SafetySettingManager;
import com.tencent.mtt.browser.security.SafetySettingManager.SafetyStateListener;
import com.tencent.mtt.browser.security.SafetySettingManager.TaskResultListener;
import com.tencent.mtt.browser.security.SecurityHelper;
import com.tencent.mtt.browser.security.SecurityHelper.PimSecureState;
import com.tencent.mtt.browser.setting.SafetyShieldView.ShieldRow;
import com.tencent.mtt.external.appdownload.AppTreasureDownloader;
import com.tencent.mtt.uifw2.base.ui.widget.StyledButton;
import com.tencent.mtt.uifw2.base.ui.widget.ThemeTextView;

public class SafetyShieldSettingView extends SettingsPanelBase implements View.OnClickListener, TaskListener, TaskResultListener, SafetyStateListener
{
    public static final String TAG = SafetyShieldSettingView.class.getSimpleName();
    
    /**
     * Created by the first endTouch() that runs its switch and reused afterwards, so the shield
     * view gets only one description row.
     */
    ThemeTextView statusTitle = null;
    ThemeTextView descLabel = null;
    StyledButton actionButton = null;
    SafetyShieldView shieldView;
    /**
     * Last percentage pushed to the button; onTaskProgress() measures its gap from this value.
     */
    int progress;
    /**
     * Minimum forward step, in percent, before the button is updated again.
     */
    final int MINIMUN_PROGRESS_GAP = 4;
    SafetySettingManager securityManager;
    /**
     * May be null; onTaskResult() checks it before closing the window.
     */
    PageStack functionWindow;
    
    public SafetyShieldSettingView(Context context, Bundle bundle, PageStack functionWindow )
    {
        super(context);  
        
        this.functionWindow = functionWindow;
        this.securityManager = SafetySettingManager.getInstance();
        buildViews();
    }
   
    /**
     * Stores the percentage as the baseline for the next gap check and shows it on the button.
     */
    private void onCardClicked(int progress)
    {
        this.progress = progress;
        
        actionButton.setProgress(progress);
    }
    
    @Override
    public void onPimInstalled()
    {
        endTouch();
    }
    
    @Override
    public void onTaskResult(NetTask task)
    {
        if (SecurityHelper.isSecurityAppTask(task))
        {
            if (functionWindow != null)
                functionWindow.exitWindow();
        }
    }
    
    @Override
    public void onPimRemoved()
    {
        endTouch();
    }
    
    public void buildViews()
    {
    	shieldView = new SafetyShieldView(getContext());
        addView(shieldView);
        
        descLabel = new ThemeTextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.nb);
        layoutParams.rightMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.nb);
        layoutParams.topMargin = ResourceHelper.getDimensionPixelOffset(R.dimen.or);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        descLabel.setLayoutParams(layoutParams);        
        descLabel.setGravity(Gravity.CENTER);
        descLabel.setTextSize(ResourceHelper.getDimensionPixelSize(R.dimen.adz));
        descLabel.setTextColorKey("theme_color_setting_push_text_normal");
        addView(descLabel);
        
        // Style 13 is the same style the UNINSTALL branch restores when no download exists, and id
        // 40 is the value onClick() checks.
        actionButton = new StyledButton(getContext(), 13);
        actionButton.setClickable(true);
        actionButton.setId(40);
        int actionButtonHeight = ResourceHelper.getDimensionPixelSize(R.dimen.ot);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, actionButtonHeight);
        layoutParams.leftMargin = layoutParams.rightMargin = ResourceHelper.getDimensionPixelSize(R.dimen.mu);
        layoutParams.topMargin = ResourceHelper.getDimensionPixelSize(R.dimen.os);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        actionButton.setLayoutParams(layoutParams);        
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setOnClickListener(this);
        actionButton.setFocusable(true);
        addView(actionButton);
              
        // Fills the views for the current state once all of them exist.
        endTouch();
    }
    
    public void endTouch()
    {
        // Guards against a call before buildViews() has created the three views.
        if (shieldView == null || descLabel == null || actionButton == null)
            return;
        
        PimSecureState state = SecurityHelper.getPimSecureState();
        
        // While uninstalled, refresh every time so the download progress stays current
        if (state != PimSecureState.UNINSTALL && state == lastShieldState)
            return;
        
        switch(state)
        {
            case UNINSTALL:
                shieldView.setShieldTitle( "setting_safety_shield_red_bg" );
                shieldView.setIconImage("setting_safety_shield_defense_off");
                
                if (statusTitle != null) {
                	statusTitle.setText(ResourceHelper.getStringById(R.string.a_1));
                }
                else {
                    // The returned text view is kept, so later refreshes only change its text.
                    statusTitle = shieldView.addDescription( ShieldRow.DEEP_DEFENSE_OFF, 0.0f );
                }
                
                descLabel.setText(ResourceHelper.getStringById(R.string.a_3));

                actionButton.setText(ResourceHelper.getStringById(R.string.a_6));

                // An existing task means a download is already under way: the button is disabled
                // and its progress is replayed through onTaskProgress(). Otherwise the button is
                // reset to zero progress, style 13 and clickable.
                NetTask securityAppTask = BrowserEngine.getInstance().getPluginManager().getTaskByUrl("http://security-app.example/s?aid=index&g_f=470");

                if (securityAppTask != null)
                {
                    actionButton.setClickable(false);
                    this.onTaskProgress(securityAppTask);
                }
                else
                {
                    actionButton.setProgress(0);
                    actionButton.setStyle(13);
                    actionButton.setClickable(true);
                }
                
                break;
                
            case INSTALL_OFF:   
                shieldView.setShieldTitle( "setting_safety_shield_red_bg" );
                shieldView.setIconImage("setting_safety_shield_defense_off");
                
                if (statusTitle != null) {
                	statusTitle.setText(ResourceHelper.getStringById(R.string.a_1));
                }
                else {
                    statusTitle = shieldView.addDescription( ShieldRow.DEEP_DEFENSE_OFF, 0.0f );
                }
                
                descLabel.setText(ResourceHelper.getStringById(R.string.a_4));

                actionButton.setText(ResourceHelper.getStringById(R.string.a_7));
                
                break;
                
            case INSTALL_ON:
                shieldView.setShieldTitle( "setting_safety_shield_green_bg" );
                shieldView.setIconImage("setting_safety_shield_defense_on");
                
                if (statusTitle != null) {
                	statusTitle.setText(ResourceHelper.getStringById(R.string.a_2));
                }
                else {
                	statusTitle = shieldView.addDescription( ShieldRow.DEEP_DEFENSE_ON, 0.0f );
                }

                descLabel.setText(ResourceHelper.getStringById(R.string.a_5));

                actionButton.setText(ResourceHelper.getStringById(R.string.a_8));

                break;
        }

        // Recorded after the switch so that the next call can skip an unchanged state.
        lastShieldState = state;
    }

    @Override
    public void onCreate()
    {
        // Refreshes first, then subscribes to state changes and task results from securityManager.
        super.onCreate();
        
        endTouch();
        securityManager.addStateListener(this);
        securityManager.setResultListener(this);
    }
    
    @Override
    public void onStart()
    {
        // Unsubscribes from everything this view registers: the state and result listeners added
        // in onCreate() and the task listener added in onClick().
        super.onStart();
        
        securityManager.removeStateListener(this);
        securityManager.clearResultListener();
        BrowserEngine.getInstance().getPluginManager().removeTaskListener(this);
    }
    
    @Override
    public void onClick(View view)
    {
        // 40 is the action button's id from buildViews().
        if (view.getId() == 40)
        {
            // The state is read fresh here instead of from lastShieldState, so the action matches
            // the current install state.
            switch(SecurityHelper.getPimSecureState())
            {
                case UNINSTALL:
                    // The task listener is added before the download starts, so that
                    // onTaskStarted() and onTaskProgress() reach this view.
                    BrowserEngine.getInstance().getPluginManager().addTaskListener(this);
                    StatManager3.getInstance().reportBehaviorOnce("H143");
                    AppTreasureDownloader.getInstance().startDownload(AppTreasureDownloader.TYPE_PHONE_MANAGER);
                    break;

                case INSTALL_OFF:
                    StatManager3.getInstance().reportBehaviorOnce("H144");
                    SecurityHelper.launchPimSecure(BrowserEngine.getInstance().getContext(), 7798785);
                    break;
                case INSTALL_ON:
                    StatManager3.getInstance().reportBehaviorOnce("N459");
                    SecurityHelper.launchPimSecure(BrowserEngine.getInstance().getContext(), 8716289);
                    break;
                    
            }
        }
    }
    
    /**
     * Completion, creation, extension events and failures need no handling here; these methods
     * exist to satisfy TaskListener.
     */
    @Override
    public void onTaskCompleted(NetTask task)
    {
    }

    @Override
    public void onTaskCreated(NetTask task)
    {
    }

    @Override
    public void onTaskExtEvent(NetTask task)
    {
    }

    @Override
    public void onTaskFailed(NetTask task)
    {
    }
    
    /**
     * Null until the first endTouch() runs its switch, so that first call always repaints.
     */
    PimSecureState lastShieldState;
    
    @Override
    public void onTaskProgress(NetTask task)
    {
        // Other downloads reported to this listener are ignored.
        if (SecurityHelper.isSecurityAppTask(task))
        {
            DownloadTask2 downloadTask = (DownloadTask2)task;
            long totalSize = downloadTask.getTotalSize();
            // Gives the percentage of bytes downloaded, or 0 while the total size is 0, which also
            // avoids dividing by zero. For example, 500,000 of 2,000,000 bytes gives
            // 100*500000/2000000 = 25.
            int curProgress = totalSize != 0 ? (int)(100*downloadTask.getDownloadedSize()/totalSize) : 0;
            
            // A value of 100 percent never updates the button here.
            if (curProgress != 100)
            {
                // Skip small forward steps to limit button updates
                int diff = curProgress - progress;
                // With progress at 10, a value of 13 is skipped (gap 3) and 14 is shown (gap 4). A
                // drop such as 5 after a restart gives a negative gap and is always shown.
                boolean isLarger =  (diff >= 0 && diff < MINIMUN_PROGRESS_GAP);
                if (!isLarger)
                    onCardClicked(curProgress);
            }
        }
    }

    @Override
    public void onTaskStarted(NetTask task)
    {
        // The button is made unclickable once the security app download starts, so it cannot start
        // the download again.
        if (SecurityHelper.isSecurityAppTask(task))
        {
            actionButton.setClickable(false);
        }
    }

}
