package com.tencent.mtt.external.yiya.inhost;

/**
 * The voice result page as the host sees it: when a new result comes while it is shown, the
 * result is added to the page instead of opening another.
 */
public interface IYiyaNativeContainer {
    void appendContent();
}
