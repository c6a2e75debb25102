/*
 * Builds the browser's settings home screen as a vertical stack: a profile row, four grouped
 * sections of setting rows, each group normally preceded by a separator header, and a trailing
 * view. One refresh routine lazily creates rows and reloads their state from the browser engine,
 * preferences and the two config objects. It runs from the constructor, from onShelfRefreshed,
 * from onStart and after a reset. Clicks are debounced and routed by view id: plain rows dispatch
 * sub-page events and switch rows toggle, and onCheckedChanged applies each toggle to engine
 * state. Listeners are registered during refresh and removed on detach, and a pad-mode reset can
 * make onStop relaunch the app and end the process.
 */
package com.tencent.mtt.browser.setting;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.android.browserirob.R;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.stat.StatCollector;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.ui.ToastHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.base.utils.FileUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.homepage.fastlink.HomeNavPage;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SwitchView;

public class SettingHomeView extends SettingsPanelBase implements View.OnClickListener, AccountManager2.HeadImageListener,
		AppSettings.ChangeListener, SwitchView.OnCheckedChangeListener {
  private SettingItemView debugItem;
  private SkinLinearLayout topGroupContainer;
  private SettingItemView autoUpdateItem;
  private SettingItemView downloadPathItem;
  private SettingItemView feedbackItem;
  private AvatarItemView userInfoView;
  private SettingItemView pictureModeItem;
  private SettingItemView inPrivateItem;
  private SettingItemView noImageItem;
  private SettingItemView immersiveItem;
  private SettingItemView fontSizeItem;
  private SettingItemView defaultEngineItem;
  private SettingItemView textModeItem;
  private SettingItemView historyItem;
  private SettingItemView aboutItem;
  private SettingItemView wifiDownloadItem;
  private SettingItemView homeSwitchItem;
  private SettingItemView extraItem; 
  private SkinLinearLayout secondGroupContainer;
  private SkinLinearLayout thirdGroupContainer;
  private SkinLinearLayout fourthGroupContainer;
  private SkinLinearLayout profileContainer;
  private SkinLinearLayout firstGroupHeader, secondGroupHeader,
				   thirdGroupHeader, fourthGroupHeader;
  /**
   * Guards against registering this view twice as a head-image and config listener. Detach clears
   * it, so a later refresh registers again.
   */
  private boolean listenerRegistered = false;
  private SkinLinearLayout footerView;
  /**
   * Set only by the delayed runnable in the reset-all dialog, and read in onStop to decide whether
   * to schedule a relaunch and kill the process.
   */
  boolean shouldRestart = false;

  public SettingHomeView(Context context, Bundle args) {
    super(context);
    // The rows must exist before the pulse below, since pictureModeItem is created by this
    // refresh.
    onRefreshStopped();
    
 	  // A "button" extra of 9 matches pictureModeItem's view id, so that row is highlighted when
 	  // the page opens.
 	  if (args != null && args.getInt("button") == 9) {
      pulseView(pictureModeItem);
    }
  }

  /**
   * This is an idempotent refresh. Every row and container is created only while null and attached
   * only while it has no parent, so calls from the constructor, onShelfRefreshed, onStart
   * and the reset dialog update values without duplicating views. The on-screen order follows the
   * order of the addView calls.
   */
  private void onRefreshStopped() {
  	
    if(!listenerRegistered) {
    	BrowserEngine.getInstance().getAccountManager().addHeadImageListener(this);
      this.themeConfig.addListener(this);
      listenerRegistered = true;
    }

    // 创建个人信息容器
    if(profileContainer == null) profileContainer = createItemLayout(0);
    if(userInfoView == null) {
      userInfoView = new AvatarItemView(getContext());
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          ResourceHelper.getDimensionPixelSize(R.dimen.abt));
      userInfoView.setLayoutParams(lp);
      userInfoView.setId(19);
      userInfoView.setOnClickListener(this);
      profileContainer.addView(userInfoView);
    }
    // onLoginSuccess writes into userInfoView, so it must run after the profile row has been
    // created above.
    if(profileContainer.getParent() == null) addView(profileContainer);
    onLoginSuccess();

    // 创建显示设置容器
    if(topGroupContainer == null) topGroupContainer = createItemLayout(2);
    if(noImageItem == null) {
      noImageItem = new SettingItemView(getContext(), 100, 100);
      noImageItem.setId(26);
      noImageItem.setOnClickListener(this);
      noImageItem.showLoading(true, this);
      noImageItem.setTitle(ResourceHelper.getStringById(R.string.i6));
      // Set only when the row is first created. The inverted value means the switch shows on while
      // images are disabled. Later updates come from onWindowFocusChanged.
      noImageItem.setLoading(!BrowserEngine.getInstance().getSettings().isImageEnabled());
      topGroupContainer.addView(noImageItem);
    }
    if(immersiveItem == null) {
      immersiveItem = new SettingItemView(getContext(), 100, 101);
      immersiveItem.setId(28);
      immersiveItem.setOnClickListener(this);
      immersiveItem.showLoading(true, this);
      immersiveItem.setTitle(ResourceHelper.getStringById(R.string.ko));
      topGroupContainer.addView(immersiveItem);
    }
    // Unlike the no-image row, this state is re-read on every refresh because it sits outside the
    // creation block.
    immersiveItem.setLoading(BrowserEngine.getInstance().getPreferences().isFullScreen());
    if(inPrivateItem == null) {
      inPrivateItem = new SettingItemView(getContext(), 100, 102);
      inPrivateItem.setId(16);
      inPrivateItem.setOnClickListener(this);
      inPrivateItem.showLoading(true, this);
      inPrivateItem.setTitle(ResourceHelper.getStringById(R.string.lc));
      topGroupContainer.addView(inPrivateItem);
    }
    inPrivateItem.setLoading(BrowserEngine.getInstance().getSettings().isPrivateMode());
    // The header is created and added only once. If the container were detached while the header
    // remained, only the container would be re-added. On the first build the header is added just
    // before its container.
    if(topGroupContainer.getParent() == null) {
    	if(firstGroupHeader == null) {
    		firstGroupHeader = createGroupWithSeparator();
      	addView(firstGroupHeader);
    	}
    	addView(topGroupContainer);
    }


    if(secondGroupContainer == null) secondGroupContainer = createItemLayout(2);
    if(textModeItem == null) {
      textModeItem = new SettingItemView(getContext(), 100);
      textModeItem.setId(1);
      textModeItem.setOnClickListener(this);
      textModeItem.setTitle(ResourceHelper.getStringById(R.string.ib));
      secondGroupContainer.addView(textModeItem);
    }
    String desc = "";
    // Both -1 and 1 map to the same string. A value outside -1..3 leaves the description empty;
    // for example, 7 shows a blank description.
    if (this.settingsConfig.getFontSize() == -1) {
      desc = ResourceHelper.getStringById(R.string.ij);
    } else if (this.settingsConfig.getFontSize() == 0) {
      desc = ResourceHelper.getStringById(2131493205);
    } else if (this.settingsConfig.getFontSize() == 1) {
      desc = ResourceHelper.getStringById(R.string.ij);
    } else if (this.settingsConfig.getFontSize() == 2) {
      desc = ResourceHelper.getStringById(R.string.ik);
    } else if (this.settingsConfig.getFontSize() == 3) {
      desc = ResourceHelper.getStringById(R.string.il);
    }
    textModeItem.setDescription(desc);

    if(defaultEngineItem == null) {
      defaultEngineItem = new SettingItemView(getContext(), 101);
      defaultEngineItem.setId(0);
      defaultEngineItem.setOnClickListener(this);
      defaultEngineItem.setTitle(ResourceHelper.getStringById(R.string.i7));
      secondGroupContainer.addView(defaultEngineItem);
    }
    String engine =  BrowserEngine.getInstance().getSearchEngineManager().getCurrentName();
    defaultEngineItem.setDescription(engine);

    if(downloadPathItem == null) {
      downloadPathItem = new SettingItemView(getContext(), 101);
      downloadPathItem.setId(18);
      downloadPathItem.setOnClickListener(this);
      downloadPathItem.setTitle(ResourceHelper.getStringById(R.string.lg));
      // The row is always created but is shown only outside simple mode. This keeps the
      // description update below free of null checks.
      if(!DeviceUtils2.isSimpleMode()) secondGroupContainer.addView(downloadPathItem);
    }
    desc = "";
    // Any path type other than 1, 2 or 3 clears the description.
    switch(this.themeConfig.getDownloadPathType()) {
      case 1: desc = ResourceHelper.getStringById(R.string.lh);
        break;
      case 2: desc = ResourceHelper.getStringById(R.string.li);
        break;
      case 3: desc = ResourceHelper.getStringById(R.string.lj);
        break;
    }
    downloadPathItem.setDescription(desc);

    if(pictureModeItem == null) {
      pictureModeItem = new SettingItemView(getContext(), 102);
      pictureModeItem.setId(9);
      pictureModeItem.setOnClickListener(this);
      pictureModeItem.showLoading(true, this);
      pictureModeItem.setTitle(ResourceHelper.getStringById(R.string.is));
      secondGroupContainer.addView(pictureModeItem);
    }
    pictureModeItem.setLoading(this.themeConfig.isPictureModeOn());

    if(secondGroupContainer.getParent() == null) {
    	if(secondGroupHeader == null) {
    		secondGroupHeader = createGroupWithSeparator();
      	addView(secondGroupHeader);
    	}
    	addView(secondGroupContainer);
    }


    if(this.thirdGroupContainer == null) this.thirdGroupContainer = createItemLayout(2);
    // The debug row is built only if the engine config exists and has debug enabled at that
    // moment. If debugging is enabled later, a subsequent refresh adds the row.
    if(debugItem == null && EngineConfig.peekInstance() != null && EngineConfig.peekInstance().isDebugEnabled()) {
      debugItem = new SettingItemView(getContext(), 100);
      debugItem.setId(20);
      debugItem.setOnClickListener(this);
      debugItem.setTitle(ResourceHelper.getStringById(R.string.ju));
      thirdGroupContainer.addView(debugItem);
    }

	  // Without external storage this row is never created or updated. A storage state other than
	  // 0, 1 or 2 keeps the previous description.
	  if(FileUtils2.hasExternalStorage() && FileUtils2.getExternalStorageDir() != null) {
	    if(extraItem == null) {
	      extraItem = new SettingItemView(getContext(), 100);
			  extraItem.setId(17);
			  extraItem.setOnClickListener(this);
			  extraItem.setTitle(ResourceHelper.getStringById(R.string.i1));
			  thirdGroupContainer.addView(extraItem);
	    }
      switch(this.themeConfig.getStorageState()) {
        case 0: extraItem.setDescription(ResourceHelper.getStringById(R.string.i2));
          break;
        case 1:
        case 2: extraItem.setDescription(ResourceHelper.getStringById(R.string.i3));
          break;
      }
    }

	  if(EngineConfig.getInstance().isWifiDownloadSupported()) {
	    if(wifiDownloadItem == null) {
	      wifiDownloadItem = new SettingItemView(getContext(), 101);
			  wifiDownloadItem.setId(8);
			  wifiDownloadItem.setOnClickListener(this);
			  wifiDownloadItem.setTitle(ResourceHelper.getStringById(R.string.ir));
			  thirdGroupContainer.addView(wifiDownloadItem);
	    }

      // The row reads one string when downloads are limited to Wi-Fi and another otherwise. Its
      // description is refreshed on every pass.
      if(this.themeConfig.isWifiOnlyDownload()) wifiDownloadItem.setDescription(ResourceHelper.getStringById(R.string.lo));
      else wifiDownloadItem.setDescription(ResourceHelper.getStringById(R.string.a7));
	  }

    if(fontSizeItem == null) {
      fontSizeItem = new SettingItemView(getContext(), 102);
		  fontSizeItem.setId(7);
		  fontSizeItem.setOnClickListener(this);
		  fontSizeItem.setTitle(ResourceHelper.getStringById(R.string.i0));
		  thirdGroupContainer.addView(fontSizeItem);
    }
    // Level 4 is normalised: it is written back as 0, the engine gets a stop message, and the row
    // shows the level-0 label. Any other unlisted level leaves the description unchanged.
    switch (this.themeConfig.getTextSizeLevel()) {
			case 0:
				fontSizeItem.setDescription(ResourceHelper.getStringById( R.string.ax0));
			  break;
			case 1:
				fontSizeItem.setDescription(ResourceHelper.getStringById( R.string.ax1));
			  break;
			case 2:
				fontSizeItem.setDescription(ResourceHelper.getStringById( R.string.ax2));
			  break;
			case 3:
				fontSizeItem.setDescription(ResourceHelper.getStringById( R.string.ax4));
				break;
			case 4:
				this.themeConfig.setTextSizeLevel(0);
	      BrowserEngine.getInstance().sendStopMessage();
				fontSizeItem.setDescription(ResourceHelper.getStringById(R.string.ax0));
				break;
    }

	  if(feedbackItem == null) {
	  	// The row's second constructor argument depends on simple mode. That mode also hides the
	  	// download-path row in the second group.
	  	if(DeviceUtils2.isSimpleMode()) feedbackItem = new SettingItemView(getContext(), 101);
	  	else feedbackItem = new SettingItemView(getContext(), 102);

			feedbackItem.setId(23);
			feedbackItem.setOnClickListener(this);
			feedbackItem.setTitle(ResourceHelper.getStringById(R.string.a9p));
			thirdGroupContainer.addView(feedbackItem);
	  }

	  if(thirdGroupContainer.getParent() == null) {
    	if(thirdGroupHeader == null) {
    		thirdGroupHeader = createGroupWithSeparator();
      	addView(thirdGroupHeader);
    	}
    	addView(thirdGroupContainer);
    }


    if(fourthGroupContainer == null) fourthGroupContainer = createItemLayout(2);
    if(homeSwitchItem == null) {
      homeSwitchItem = new SettingItemView(getContext(), 100, 100);
      homeSwitchItem.setId(29);
      homeSwitchItem.setOnClickListener(this);
      homeSwitchItem.showLoading(true, this);
      homeSwitchItem.setTitle(ResourceHelper.getStringById(R.string.j9));
      fourthGroupContainer.addView(homeSwitchItem);
    }
    homeSwitchItem.setLoading(this.themeConfig.isHomeSwitchOn());

    if(historyItem == null) {
      historyItem = new SettingItemView(getContext(), 101);
      historyItem.setId(4);
      historyItem.setOnClickListener(this);
      historyItem.setTitle(ResourceHelper.getStringById(R.string.j8));
      fourthGroupContainer.addView(historyItem);
    }

    if(autoUpdateItem == null) {
      autoUpdateItem = new SettingItemView(getContext(), 101);
      autoUpdateItem.setId(10);
      autoUpdateItem.setOnClickListener(this);
      autoUpdateItem.setTitle(ResourceHelper.getStringById(R.string.js));
      fourthGroupContainer.addView(autoUpdateItem);
    }
    // The title is styled when an update is either available or already downloaded.
    boolean b = BrowserEngine.getInstance().getSettings().isUpdateAvailable() || BrowserEngine.getInstance().getSettings().isUpdateDownloaded();
    autoUpdateItem.setTitleStyled(b, (String) null);

    if(aboutItem == null) {
      aboutItem = new SettingItemView(getContext(), 101, 102);
      aboutItem.setId(6);
      aboutItem.setOnClickListener(this);
      aboutItem.setTitle(ResourceHelper.getStringById(R.string.jb));
      fourthGroupContainer.addView(aboutItem);
    }

    if(fourthGroupContainer.getParent() == null) {
    	if(fourthGroupHeader == null) {
    		fourthGroupHeader = createGroupWithSeparator();
      	addView(fourthGroupHeader);
    	}
    	addView(fourthGroupContainer);
    }

    // Added last on the first build, so it stays below all four groups.
    if(footerView == null) {
	    footerView = createHeader();
	    addView(footerView);
    }
  }

  @Override
  public void onShelfRefreshed() {
    onRefreshStopped();
  }

  @Override
  public void onCheckedChanged(View view, boolean isChecked) {
    // The private, no-image, full-screen and home-switch cases derive the new value by inverting
    // the current engine or preference state rather than using isChecked. Picture mode and tab
    // option use isChecked directly.
    switch (view.getId()) {
      case 9:
        themeConfig.setPictureModeOn(isChecked);
        break;
      case 16:
        boolean inPrivate = BrowserEngine.getInstance().getSettings().isPrivateMode();
        inPrivate = !inPrivate;
        if (inPrivate) {
          // Actions are recorded from the new value: 350 when private mode turns on, 351 when it
          // turns off.
          StatCollector.getInstance().recordAction(350);
        } else {
          StatCollector.getInstance().recordAction(351);
        }

        BrowserEngine.getInstance().getTabManager().setPrivateMode(inPrivate);
        StatManager3.getInstance().reportBehaviorOnce("H122");
        break;

			case 21:
		  	if(isChecked) { // 打开悬浮窗
			  	PushSettingStore.putBoolean("floatView", true);

		      Intent startServiceIntent = new Intent();
		      getContext().startService(startServiceIntent);
			  } else {//关闭悬浮窗
			  	PushSettingStore.putBoolean("floatView", false);
			  }
			  break;
      case 26:
        // Actions are recorded from the old value: 62 when images were enabled and are now being
        // turned off, 63 otherwise.
        boolean b = BrowserEngine.getInstance().getSettings().isImageEnabled();
        if (b) {
          StatCollector.getInstance().recordAction(62);
        } else {
          StatCollector.getInstance().recordAction(63);
        }

        boolean enable = !b;
        // The inverted value goes to the tabs controller. The row itself is resynced from engine
        // state when the window regains focus.
        BrowserEngine.getInstance().getTabsController().setImageEnabled(enable, true);
        StatManager3.getInstance().reportBehaviorOnce("N206");
        break;
      case 27:
        themeConfig.setTabOptionEnabled(isChecked);
        if (isChecked) {
          BrowserEngine.getInstance().getTabManager().enableTabOption();
        } else {
          BrowserEngine.getInstance().getTabManager().disableTabOption();
        }
        break;
      case 28:
        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
        // Without a main activity this toggle changes no state, because the window flag cannot be
        // applied.
        if (activity != null) {
          boolean fullscreen = BrowserEngine.getInstance().getPreferences().isFullScreen();
		      fullscreen = !fullscreen;
		      if (fullscreen) {
		        StatCollector.getInstance().recordAction(64);
		        // Full screen is applied by adding window flag 16 to the main activity's window.
		        // The off branch removes the same flag.
		        BrowserEngine.getInstance().getSettingsLoader().addWindowFlag(activity.getWindow(), 16);
		      } else {
		        StatCollector.getInstance().recordAction(65);
		        BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(activity.getWindow(), 16);
		      }
		      StatManager3.getInstance().reportBehaviorOnce("N131");
        }
        break;
      case 29:
        if (FunctionWindowManager.getInstance().getMainActivity() != null) {
          boolean hide = BrowserEngine.getInstance().getPreferences().isHomeSwitchOn();
	        hide = !hide;
	        this.themeConfig.setHomeSwitchOn(hide);
	        // A navigation home page in the current tab is asked to refresh so the new setting
	        // shows without reopening it.
	        HomePageBase homePageBase = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
	        if ((homePageBase instanceof HomeNavPage)) {
	          ((HomeNavPage)homePageBase).requestRefresh();
	        }
        }
        break;
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    onRefreshStopped();
  }

  @Override
  public void onClick(View view) {
    // ignore clicks that follow the previous one within a second
    long curTime = System.currentTimeMillis();
    // For example, a click at 5000 ms sets the timestamp, so clicks at 5800 and 6000 ms are
    // dropped and one at 6001 ms is handled.
    if(curTime - lastClickTime <= 1000) return;
    lastClickTime = curTime;

    // Most row ids open a sub page through dispatchItemEvent. The switch rows (9, 16, 26, 28, 29)
    // call toggle on the row instead.
    switch (view.getId()) {
    	case 0:
        dispatchItemEvent(6, null);
        break;
      case 1:
        dispatchItemEvent(3, null);
        break;
      case 2:
        dispatchItemEvent(26, null);
        break;
      case 3:
        dispatchItemEvent(29, null);
        break;
      case 4:
        dispatchItemEvent(2, null);
        break;
      case 6:
      	// Id 6 is the last row of the fourth group. Its click opens a confirmation dialog that
      	// resets all settings, instead of a sub page.
      	StatCollector.getInstance().recordAction(381);

        DialogBuilder builder = new DialogBuilder();
        builder.setButton1(R.string.bp, CommonDialog.ButtonType.RED);
        builder.setButton2(R.string.be);
        builder.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Only a click on the view with id 100 runs the reset. Any other id returns with
            // nothing changed.
            if(v.getId() != 100) return;

            PushSettingStore.setPushEnabled(true);
            StatManager3.getInstance().reportBehaviorOnce("N89");

            if (BrowserEngine.getInstance().getSettings().isResidentNotificationEnabled()) {}

            settingsConfig.resetSkinSettings();

  				  // The resident notification is re-shown by broadcast only when it is enabled and
  				  // the SDK level is at least 14.
  				  if (BrowserEngine.getInstance().getSettings().isResidentNotificationEnabled() && DeviceUtils2.getSdkVersion() >= 14) {
  					  Intent i = new Intent();
  					  i.setAction("com.android.browserirob.action.residentnotification.show");
  					  i.putExtra("key", true);
  		        BrowserEngine.getInstance().getAppContext().sendBroadcast(i);
  				  }

		        BrowserEngine.getInstance().getSearchEngineManager().resetEngine();
		        BrowserEngine.getInstance().getPreferences().resetHoverButtonPosition();
		        BrowserEngine.getInstance().getTabManager().setPrivateMode(false);

		        // The old font size is captured before the reset so that listeners receive both
		        // the old value and the new default of -1.
		        int oldFontSize = settingsConfig.getFontSize();
            themeConfig.resetAll();
		        settingsConfig.setLoadImage(true);
            BrowserEngine.getInstance().getTabsController().setAutoImageMode(false);
            JarPluginLoader.getInstance().showAllPlugins();

		  			settingsConfig.setFontSize(-1);
            BrowserEngine.getInstance().getViewController().notifyListeners(false, oldFontSize, settingsConfig.getFontSize());
		  			BrowserEngine.getInstance().getReaderSettings().setEnabled(BrowserEngine.getInstance().getSettings().isReaderEnabled());

		        MainActivity activity = FunctionWindowManager.getInstance().getMainActivity();
		        if (activity != null) {
		          // Full screen is cleared by removing the same window flag the immersive switch
		          // adds.
		          BrowserEngine.getInstance().getSettingsLoader().removeWindowFlag(activity.getWindow(), 16);
		        }

		          HomePageBase homePageBase = BrowserEngine.getInstance().getTabManager().getCurrentTab().getHomePage();
		        if (homePageBase instanceof HomeNavPage) {
		          ((HomeNavPage)homePageBase).requestRefresh();
		        }

		        BrowserEngine.getInstance().sendSavePasswordModeMessage();
		        BrowserEngine.getInstance().sendStopMessage();

		        BrowserEngine.getInstance().getSearchEngineManager().saveState();
		        BrowserEngine.getInstance().getPreferences().resetDefaults();

		        BrowserEngine.getInstance().getSettings().setFlowSavingAsk(true);
		        BrowserEngine.getInstance().sendPreloadMessage();
		        FlowSavingSettingPage.isHorizontal();
		        BrowserEngine.getInstance().getSettings().setFlowSavingMode(-1);
		        // Message 260 with arg1 set to -1 is posted to the engine handler after the
		        // flow-saving mode has also been set to -1.
		        Message msg = BrowserEngine.getInstance().getHandler().obtainMessage(260);
		        msg.arg1 = -1;
		        msg.sendToTarget();

				    ToastHelper.showBottomToast(ResourceHelper.getStringById(R.string.hx), 1);
				    FastPageSetting.isFastPageEnabled();

				    BrowserEngine.getInstance().getFastPageController().setSuspended(false);
				    BrowserEngine.getInstance().getFastPageController().scheduleUpdate();

				    // 恢复默认PAD模式
				    boolean originPadMode = settingsConfig.getForcePadV1() == 0;
				    if(DeviceUtils2.isPad() && !originPadMode) {
		          BrowserEngine.getInstance().getPreferences().commit();

				      new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
				      		settingsConfig.setForcePadV1(0);
				      		if(getContext() instanceof Activity) {
				      			shouldRestart = true;
				      			((Activity)getContext()).moveTaskToBack(true);
				      		}
				      	}
				      }, 100);
				    }

		        // This refresh runs immediately, before any delayed pad-mode runnable, so the rows
		        // show the reset values at once.
		        onRefreshStopped();
          }

        });

        // The message is chosen by the same pad condition that triggers the restart path, so the
        // dialog text matches what the reset will do.
        if(DeviceUtils2.isPad() && settingsConfig.getForcePadV1() != 0) {
      		builder.setMessage(R.string.jk);
      	} else {
      		builder.setMessage(R.string.jj);
      	}
        builder.build().show();
        break;
      case 7:
        dispatchItemEvent(9, null);
        break;
      case 8:
        dispatchItemEvent(12, null);
        break;
      case 9:
        pictureModeItem.toggle();
        break;
      case 10:
        dispatchItemEvent(5, null);
        break;
      case 11:
        dispatchItemEvent(13, null);
        break;
      case 12:
      	dispatchItemEvent(4, null);
        break;
      case 13:
        dispatchItemEvent(10, null);
        break;
      case 16:
        inPrivateItem.toggle();
        break;
      case 17:
        dispatchItemEvent(25, null);
        break;
      case 18:
        dispatchItemEvent(27, null);
        break;
	  	case 19:
        FunctionWindowManager.getInstance().startFunctionInCurrentById(106);
	  		break;
      case 20:
        dispatchItemEvent(7, null);
        break;
      case 23:
        dispatchItemEvent(31, null);
        break;
      case 24:
        dispatchItemEvent(33, null);
        break;
      case 25:
        dispatchItemEvent(36, null);
        break;
      case 26:
      	noImageItem.toggle();
      	break;
      case 28:
      	immersiveItem.toggle();
      	break;
      case 29:
        homeSwitchItem.toggle();
      	break;
    }
	}

	@Override
	protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The flag is cleared before unregistering, so the next refresh after reattachment adds both
    // listeners again.
    this.listenerRegistered = false;
    themeConfig.removeListener(this);
    BrowserEngine.getInstance().getAccountManager().removeHeadImageListener(this);
  }

  @Override
  public void onGetHeadImage(String userid, byte[] headimage) {

		// The userid and image bytes are ignored. The bitmap is fetched again from the account
		// manager at the avatar size and posted to the main looper so the row is updated on the UI
		// thread.
		int size = ResourceHelper.getDimensionPixelOffset(R.dimen.abu);
		final Bitmap headBitmap = BrowserEngine.getInstance().getAccountManager().getUserBitmap(false, size, size);
		if(headBitmap != null) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable(){
				@Override
				public void run() {
					userInfoView.setAvatar(headBitmap);
				}
			});
		}
  }

  @Override
  public void onLoginFailed(int statusCode, String error) { }

	@Override
	public void onLoginSuccess() {
    AccountManager2 accountManager = BrowserEngine.getInstance().getAccountManager();
    AccountInfo info = accountManager.getCurrentAccount();

    String title, desc;
    Bitmap headBitmap = null;
    int size = ResourceHelper.getDimensionPixelOffset(R.dimen.abu);
    // A missing or logged-out account shows a prompt and the default unlogged icon. Otherwise the
    // nickname is used, and when it is empty the QQ number or the account id is used instead,
    // depending on account type.
    if(info == null || !info.isLogined()) {
    	title = ResourceHelper.getStringById(R.string.a5r);
    	desc = ResourceHelper.getStringById(R.string.hi);
    	headBitmap = ResourceHelper.getBitmapById(com.tencent.mtt.R.drawable.setting_icon_unlogin);
    } else {
    	String nick = info.nickName;
    	if(!info.isWXAccount()) {//QQ
        title = TextUtils.isEmpty(nick)? info.qq : nick;
        desc = ResourceHelper.getStringById(R.string.a5z);
			} else {
        title = TextUtils.isEmpty(nick)? info.qbId : nick;
        desc = ResourceHelper.getStringById(R.string.a60);
			}

			headBitmap = accountManager.getUserBitmap(false, size, size);
    }

    this.userInfoView.setAvatarAndTexts(headBitmap, title, desc);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The profile texts and avatar are reapplied whenever the view's size changes.
    onLoginSuccess();
  }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
    // This resync keeps the no-image switch in line with engine state changed elsewhere, for
    // example by the toggle handler or another screen.
    if(this.noImageItem != null && hasFocus)
    	this.noImageItem.setLoading(!BrowserEngine.getInstance().getSettings().isImageEnabled());
  	super.onWindowFocusChanged(hasFocus);
  }

	@Override
	public void onStop() {
		if(shouldRestart) {
			// schedule a relaunch of the main activity, then end this process
			AlarmManager mgr = (AlarmManager)getContext().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(getContext(), MainActivity.class);
			// The alarm fires 300 ms after the current time. FLAG_CANCEL_CURRENT replaces any
			// earlier pending intent for the same target, so only one relaunch is scheduled.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300,
					PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void switchSkin() {
		super.switchSkin();
	}

}
