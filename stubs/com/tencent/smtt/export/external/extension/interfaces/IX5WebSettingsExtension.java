/*
 * Declares only part of the X5 SDK's settings-extension methods.
 */
package com.tencent.smtt.export.external.extension.interfaces;

/** Stand-in for the X5 web engine's IX5WebSettingsExtension: the engine's own page settings. */
public interface IX5WebSettingsExtension {

    void setDayOrNight(boolean day);

    void setFitScreen(boolean fit);

    boolean isFitScreen();

    void setPreFectch(boolean enabled);

    void setWapSitePreferred(boolean preferred);

    void setShouldTrackVisitedLinks(boolean track);

    void setRememberScaleValue(boolean remember);

    void setEnableUnderLine(boolean underline);

    void setOnlyDomTreeBuild(boolean only);

    void setReadModeWebView(boolean readMode);

    void setPageSolarEnableFlag(boolean enabled);
}
