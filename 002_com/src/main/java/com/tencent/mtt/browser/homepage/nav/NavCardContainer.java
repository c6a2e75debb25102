package com.tencent.mtt.browser.homepage.nav;

/**
 * A view that holds navigation cards and tells which kind of place they show in; a card passes
 * that type on with each page it opens.
 */
public interface NavCardContainer {
    byte getContainerType();
}
