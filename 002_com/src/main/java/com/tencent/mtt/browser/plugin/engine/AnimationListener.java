package com.tencent.mtt.browser.plugin.engine;

/** Start and end of the floating-widget animation the host plays for a plug-in. */
public interface AnimationListener
{
    void onAnimationStart();

    void onAnimationEnd();
}
