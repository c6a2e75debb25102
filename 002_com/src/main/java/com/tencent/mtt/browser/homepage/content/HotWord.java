/*
 * Plain holder for one hot word: text, link, type and rank.
 */
package com.tencent.mtt.browser.homepage.content;

public class HotWord {
    public String text = "";
    public String url = "";
    public int type = 0;
    public int rank = 0;
}
