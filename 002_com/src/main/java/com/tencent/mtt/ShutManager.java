/*
 * Coordinates app exit. performShutdown tears down modules, marks the exit and closes databases.
 * The process is then killed only after that work and any pending stat upload have both finished.
 * Two volatile flags, shutdownPrepared and statsChecked, gate tryFinish. When both hold, tryFinish
 * queues RoutineDaemon2's shutdown task, which later calls onActivityDestroyed on the daemon
 * thread, and then calls onServiceDestroyed directly. exitProcess kills the process at once when
 * restartOnExit is 1, after arming a relaunch alarm. Otherwise it kills only after both of those
 * callbacks have set their flags. buildModules gathers the shutdown hooks into a
 * ShutdownDispatcher.
 */
package com.tencent.mtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.base.database.AccountDatabase;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.stat.StatCheck;
import com.tencent.mtt.base.stat.StatManager2;
import com.tencent.mtt.base.stat.StatManager3;
import com.tencent.mtt.base.wup.WupCostRecorder;
import com.tencent.mtt.browser.FeatureFlags;
import com.tencent.mtt.browser.ShutdownDispatcher;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.EngineConfig;
import com.tencent.mtt.browser.engine.abnormalrecovery.AbnormalRecoveryManager;
import com.tencent.mtt.browser.file.weiyun.WeiyunManager;
import com.tencent.mtt.browser.homepage.HomePageBase;
import com.tencent.mtt.browser.plugin.engine.PluginRegistry;
import com.tencent.mtt.browser.plugin.jar.JarPluginLoader;
import com.tencent.mtt.browser.push.tips.PushServiceClient;
import com.tencent.mtt.browser.setting.SettingShutdownHook;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;
import com.tencent.mtt.browser.video.player.VideoPlayerManager;
import com.tencent.mtt.browser.x5.metrics.MetricsManager;
import com.tencent.mtt.external.browsermanagement.BrowserManagementLoader;
import com.tencent.mtt.external.market.inhost.MarketInfoManager;
import com.tencent.mtt.external.market.inhost.QQMarketManager;
import com.tencent.mtt.external.reader.ReaderManager;

public class ShutManager {
  private static String TAG = "ShutManager";
  /**
   * Starts at -1, and performShutdown sets it to 1.
   */
  public static volatile int exitMode = -1;
  public static int restartOnExit = 0;
  public static int shutdownStep = 0;
  public static boolean exitRequested = false;
  
  private static volatile boolean shutdownPrepared = false;
  private static volatile boolean statsChecked = false;
  private static volatile boolean activityFinished = false;
  private static volatile boolean serviceFinished = false;
  
  public static int getExitType() {
    return exitMode;
  }
  
  public static void setExitType(int exitType) {
    exitMode = exitType;
  }
  
  public static int getShutdownStep() {
    return shutdownStep;
  }
  
  public static void setRestartOnExit(int restart) {
    restartOnExit = restart;
  }
  
  public static void performShutdown() {
    // When stats are still pending, the final step waits for this listener. Either callback
    // reporting success sets statsChecked and retries tryFinish, while a false result leaves the
    // flag unset.
    if (BrowserEngine.getInstance().getWupFactory().hasPendingStats())
    {
      StatCheck.StatCheckListener statListener = new StatCheck.StatCheckListener() {
        @Override
        public void onUploadResult(boolean uploaded) {
          if (uploaded) {
            ShutManager.statsChecked = true;
            ShutManager.tryFinish();
          } 
        }
        
        @Override
        public void onCheckResult(boolean passed) {
          if (passed) {
            ShutManager.statsChecked = true;
            ShutManager.tryFinish();
          } 
        }
      };
      StatManager3.getInstance().addWupListener(true, statListener);
    } else {
      statsChecked = true;
    } 
    BrowserManagementLoader.destroy(BrowserEngine.getInstance().getContext());
    
    setExitType(1);
    AbnormalRecoveryManager.getInstance().markDirtyExit();
    // A step of 1 is kept, and any other value becomes 2.
    if (getShutdownStep() != 1) {
      setShutdownStep(2);
    }
    // Video players are torn down only when the manager already exists, so shutdown does not
    // create one.
    if (VideoPlayerManager.hasInstance()) {
      VideoPlayerManager.getInstance().destroyAllPlayers();
      VideoPlayerManager.getInstance().quitService();
      VideoPlayerManager.getInstance().onAppExit();
    } 
    // Failures in the exit task, Errors included, are swallowed so the remaining steps and the
    // final kill still run.
    try {
      Runnable exitTask = BrowserEngine.getInstance().getProxy().buildModules();
      exitTask.run();
    } catch (Error ignoredError) {
    
    } catch (Exception ignored) {}
    if (BrowserEngine.getInstance().getSettings().isExitFlagSet())
    {
      BrowserEngine.getInstance().getSettings().setExitFlag(false);
    }
    
    BrowserEngine.getInstance().getProxy().closeDatabases();
    
    // This flag is set last, after the databases close, so tryFinish can proceed only once every
    // step above has run. If stats are still pending, the listener's later tryFinish call
    // completes the exit.
    shutdownPrepared = true;
    tryFinish();
  }
  
  public static void setShutdownStep(int step) {
    shutdownStep = step;
  }
  
  // Runs once both the shutdown work and the stat upload are done
  static void tryFinish() {
    // If either flag is still false this returns without effect, so whichever of performShutdown
    // or the stat listener sets its flag last triggers the finish.
    if (shutdownPrepared && statsChecked)
    {
      RoutineDaemon2.getInstance().shutdown();
      
      onServiceDestroyed();
    } 
  }
  public static void onActivityDestroyed()
  {
    activityFinished = true;
    exitProcess();
  }
  
  public static void onServiceDestroyed()
  {
    serviceFinished = true;
    exitProcess();
  }
  
  public static void exitProcess() {
    // A restart request skips waiting for the destroy callbacks: the alarm is armed and the
    // process is killed on the first call.
    if (restartOnExit == 1) {
      Context context = BrowserEngine.getInstance().getContext();
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
      
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 268435456);
      
      // relaunch the app shortly after the process is killed
      alarmManager.set(1, System.currentTimeMillis() + 200L, pendingIntent);
      android.os.Process.killProcess(android.os.Process.myPid());
    } else if ((activityFinished) && (serviceFinished)) {
      android.os.Process.killProcess(android.os.Process.myPid());
    } 
  }
  private ShutdownDispatcher modules;
  /**
   * Builds a fresh dispatcher on every call, replacing the previous one in modules, and registers
   * hooks in a fixed sequence. The home page and video player join only when present, and the WUP
   * cost recorder only when featureDebug is on.
   */
  public ShutdownDispatcher buildModules() { this.modules = new ShutdownDispatcher();
    HomePageBase homePage = BrowserEngine.getInstance().getTabManager().getTabContainer().getHomePage();
    if (homePage != null)
    {
      this.modules.addShutdownHook(homePage);
    }
    

    this.modules.addShutdownHook(StatManager2.getInstance());
    

    this.modules.addShutdownHook(QQMarketManager.getInstance());
    

    this.modules.addShutdownHook(PushServiceClient.getInstance());
    

    this.modules.addShutdownHook(new SettingShutdownHook(BrowserEngine.getInstance().getSettings()));
    

    this.modules.addShutdownHook(BrowserEngine.getInstance().getBookmarkEngine());
    

    this.modules.addShutdownHook(BrowserEngine.getInstance().getPluginManager());
    

    this.modules.addShutdownHook(WeiyunManager.getInstance());
    

    this.modules.addShutdownHook(BrowserEngine.getInstance().getDownloadManager());
    

    this.modules.addShutdownHook(BrowserEngine.getInstance().getDataStorage());
    

    this.modules.addShutdownHook(BrowserEngine.getInstance().getCacheManager());
    

    this.modules.addShutdownHook(PluginRegistry.getInstance());
    

    this.modules.addShutdownHook(EngineConfig.getInstance());
    

    this.modules.addShutdownHook(BrowserEngine.getInstance().getTabManager());
    

    this.modules.addShutdownHook(FastSpreadManager.getInstance());
    

    this.modules.addShutdownHook(MarketInfoManager.getInstance(BrowserEngine.getInstance().getContext()));
    


    this.modules.addShutdownHook(MetricsManager.getInstance());
    

    this.modules.addShutdownHook(BrowserEngine.getInstance().getBookmarkHelper());
    

    this.modules.addShutdownHook(BrowserEngine.getInstance().getKeyEventHelper());
    

    this.modules.addShutdownHook(ReaderManager.getInstance());
    

    if (VideoPlayerManager.hasInstance())
    {
      this.modules.addShutdownHook(VideoPlayerManager.getInstance());
    }
    

    this.modules.addShutdownHook(JarPluginLoader.getInstance());
    

    this.modules.addShutdownHook(BrowserEngine.getInstance().getHomepageManager());
    

    if (FeatureFlags.featureDebug)
    {
      this.modules.addShutdownHook(WupCostRecorder.getInstance());
    }
    
    return this.modules;
  }
  
  /**
   * Releases the main activity from the browser loader, then closes the account and main database
   * connections. An exception at any step skips the steps after it and is not reported.
   */
  public void closeDatabases() {
    try {
      BrowserEngine.getInstance().getBrowserLoader().releaseActivity(FunctionWindowManager.getInstance().getMainActivity());
      

      AccountDatabase.getInstance().closeConnection();
      MainDatabase.getInstance().closeConnection();
    } catch (Exception ignored) {
    
    }
  }
}
