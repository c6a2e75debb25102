package com.tencent.mtt.browser.splash;

/**
 * The first-run guide shown in place of the splash image (BeginnerViewBeta or
 * BeginnerViewContainer).
 */
public interface IBeginnerView {
    void setOnSplashDrawLisener(SplashManager.OnSplashDrawLisener lisener);

    void showEnterBtn();

    void recyle();
}
