package com.tencent.mtt.browser.security.data;

/** What the core found about an https page that loads parts over plain http: the part's address and its level. */
public class WebsiteHttpsMixedContentJudgement {
    public String url;
    public int level;
}
