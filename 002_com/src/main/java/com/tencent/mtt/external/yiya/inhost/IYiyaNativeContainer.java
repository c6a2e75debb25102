package com.tencent.mtt.external.yiya.inhost;

/**
 * The voice result page as the host sees it: when a new result comes while it is shown, the
 * result is added to the page instead of opening another.
 */
public interface IYiyaNativeContainer {
    /** The plug-in class of the page, which the host creates by name (constructor (Context)). */
    String CONTAINER_CLASS = "com.tencent.mtt.external.yiya.view.YiyaContainer";

    void appendContent();

    /** Adds a result page, filled from the first cached result if there is one, and shows it. */
    void addNewPage();
}
