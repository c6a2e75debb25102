/*
 * Holds four mutable edge values, left, top, right and bottom, all set at once by the constructor.
 */
package com.tencent.mtt.external.news.article;

public class Insets {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
