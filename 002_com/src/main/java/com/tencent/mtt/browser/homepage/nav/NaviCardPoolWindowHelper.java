/*
 * Hosts one card pool page in a PageStack function window and keeps its pages' lifecycle in step.
 * The constructor registers this helper as the stack and page-change listener, then builds the
 * first page from the saved state's url. The pool id and title are read from that url's query, a
 * HomeCardFlipper is created and registered, and a titled page with no back button is pushed. On
 * page changes, views implementing SettingsPageLifecycle are made inactive or active. On a
 * backward move, the old flipper's page index is handed to the new flipper and the flipper left
 * behind is destroyed after a delay. A skin change destroys every flipper and asks the card shelf
 * for the pool again through RoutineDaemon2.
 */
package com.tencent.mtt.browser.homepage.nav;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.android.browserirob.R;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.RoutineDaemon2;
import com.tencent.mtt.base.account.cache.CardManager;
import com.tencent.mtt.base.functionwindow.MttFunctionActivity;
import com.tencent.mtt.base.functionwindow.PageStack;
import com.tencent.mtt.base.functionwindow.WindowLayout;
import com.tencent.mtt.base.functionwindow.WindowListener;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.utils.DeviceUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.SettingsPageLifecycle;

import java.util.HashMap;

/*
 * shows the navi card pool page inside a function window
 */
public class NaviCardPoolWindowHelper implements WindowListener, PageStack.StackListener,
    PageStack.PageChangeListener {
  public static final String TAG = NaviCardPoolWindowHelper.class.getSimpleName();
  public static final String DEFAULT_TITLE = ResourceHelper.getStringById(R.string.ac8);


  private MttFunctionActivity activity = null;
  private PageStack functionWindow = null;
  /**
   * Runs on the main looper and schedules the delayed destruction of flippers left behind.
   */
  private Handler handler = new Handler(Looper.getMainLooper());

  public NaviCardPoolWindowHelper(MttFunctionActivity activity, PageStack w) {
    this.activity = activity;
    this.functionWindow = w;

    w.setStackListener(this);
    w.setPageChangeListener(this);

    updateWithBundle(w.getSavedState());
  }

  /**
   * Returns -1 unless the url has the pool prefix and a poolId parameter that parses as an int.
   * For example, poolId=12 gives 12, and poolId=x gives -1.
   */
  private static int parsePoolId(String url) {
    int poolId = -1;
    if (!TextUtils.isEmpty(url) && url.startsWith("qb://navicardpool")) {
      HashMap<String, String> param = UrlUtils.getUrlParam(url);
      if (null != param && param.containsKey("poolId")) {
        String s = param.get("poolId");
        if (!TextUtils.isEmpty(s)) {
          try {
            poolId = Integer.parseInt(s);
          } catch (NumberFormatException e) {
          }
        }
      }
    }
    return poolId;
  }

  /**
   * Falls back to DEFAULT_TITLE for other urls and for a missing or empty poolName. Otherwise it
   * uses the value as UrlUtils.getUrlParam returns it.
   */
  private static String parsePoolTitle(String url) {
    String ret = DEFAULT_TITLE;
    if (!TextUtils.isEmpty(url) && url.startsWith("qb://navicardpool")) {
      HashMap<String, String> param = UrlUtils.getUrlParam(url);
      if (null != param && param.containsKey("poolName")) {
        String s = param.get("poolName");
        if (!TextUtils.isEmpty(s)) {
          ret = s;
        } else {
          ret = DEFAULT_TITLE;
        }
      }
    }

    return ret;
  }

  private WindowLayout.WindowStyle buildPageInfo(String title) {
    WindowLayout.WindowStyle p = new WindowLayout.WindowStyle();
    p.customTitle = title;
    p.showTitle = true;
    p.showBack = false;
    return p;
  }

  @Override
  public void onEnter() {
    if (functionWindow.getTopView() instanceof SettingsPageLifecycle) {
      ((SettingsPageLifecycle) functionWindow.getTopView()).onActive();
    }
  }

  @Override
  public void onWindowEvent(int id, int extra) {
  }

  @Override
  public void onWindowResult(int viewId, int resId, Intent it) {

  }

  @Override
  public void onPageChanged(int index, WindowLayout lastPage, int curIndex,
      WindowLayout curPage) {
    // The page being left is made inactive before the new page is made active.
    if (lastPage.getContentView() instanceof SettingsPageLifecycle) {
      ((SettingsPageLifecycle) lastPage.getContentView()).onInactive();
    }

    if (curPage.getContentView() instanceof SettingsPageLifecycle) {
      ((SettingsPageLifecycle) curPage.getContentView()).onActive();
    }

    // Only a move from a higher index to a lower one, that is, going back, passes the old index
    // and schedules the old flipper's destruction.
    if (index > curIndex) {
      if (curPage.getContentView() instanceof HomeCardFlipper &&
          lastPage.getContentView() instanceof HomeCardFlipper) {
        int lp = ((HomeCardFlipper) lastPage.getContentView()).getPageIndex();
        ((HomeCardFlipper) curPage.getContentView()).notifyHistoryBack(lp);
      }

      if (lastPage.getContentView() instanceof HomeCardFlipper) {
        final HomeCardFlipper page = (HomeCardFlipper) lastPage.getContentView();
        // The delay is 1000 ms by default and 50 ms when getDeviceLevel is above 460. Until then,
        // the outgoing flipper is still alive.
        long delayDestroyByDeviceLevel = 1000;
        if (DeviceUtils2.getDeviceLevel() > 460) {
          delayDestroyByDeviceLevel = 50;
        }

        handler.postDelayed(new Runnable() {

          @Override
          public void run() {
            if (page != null) {
              page.destroy();
            }
          }
        }, delayDestroyByDeviceLevel);
      }
    }
  }

  /**
   * Does nothing while the host is active. savedState must be non-null and is expected to carry
   * "url". The page is pushed first so that updateTopView places the flipper in it. With more than
   * one page, enterWindow is used; otherwise onEnter activates the top view directly.
   */
  public synchronized void updateWithBundle(Bundle savedState) {

    if (!functionWindow.isHostActive()) {
      String url = savedState.getString("url");

      int poolId = parsePoolId(url);

      HomeCardFlipper flipper = new HomeCardFlipper(activity, poolId);
      flipper.registerListener();

      String title = parsePoolTitle(url);

      WindowLayout.WindowStyle p = buildPageInfo(title);
      functionWindow.pushNewPage(p);
      functionWindow.updateTopView(flipper);

      if (functionWindow.getPageCount() > 1) {
        functionWindow.enterWindow();
      } else {
        onEnter();
      }
    }

  }

  @Override
  public boolean onBackPressed(int keyCode) {
    return false;
  }

  @Override
  public boolean isInterceptBack() {
    return false;
  }

  @Override
  public boolean canClose() {
    return true;
  }

  @Override
  public void onExit() {
    if (functionWindow.getTopView() instanceof SettingsPageLifecycle) {
      ((SettingsPageLifecycle) functionWindow.getTopView()).onInactive();
    }
  }

  @Override
  public void onWindowStateChanged(int state) {
    // Passes the new state to every flipper in the stack, not only to the top page.
    for (int i = 0; i < functionWindow.getPageCount(); i++) {
      View v = functionWindow.getPageView(i);
      if (v instanceof HomeCardFlipper) {
        ((HomeCardFlipper) v).onPageHidden(state);
      }
    }
  }

  @Override
  public void onWindowShow() {

  }

  @Override
  public void onWindowHide() {

  }

  @Override
  public void onWindowPause() {

  }

  @Override
  public void onWindowResume() {

  }

  @Override
  public void onSkinChanged() {
    // The destroyed flippers stay in the stack. The pool is then requested again with -1 through
    // the CardManager's shelf.
    for (int i = 0; i < functionWindow.getPageCount(); i++) {
      View v = functionWindow.getPageView(i);
      if (v instanceof HomeCardFlipper) {
        ((HomeCardFlipper) v).destroy();
      }
    }

    RoutineDaemon2.getInstance().post(new Runnable() {

      @Override
      public void run() {
        CardManager cm = BrowserEngine.getInstance().getCardManager();
        cm.getShelf().requestCardPool(-1);
      }
    });
  }

  @Override
  public void onWindowRelease() {
  }
}
