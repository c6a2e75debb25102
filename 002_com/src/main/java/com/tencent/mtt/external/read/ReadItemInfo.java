/*
 * Wraps one ReadArticleInfo with a selection flag and integer offset, size, index, position and
 * state.
 */
package com.tencent.mtt.external.read;

public class ReadItemInfo {
    public ReadArticleInfo article;
    public boolean selected = false;
    public int offset;
    public int size;
    public int index;
    public int position = 0;
    public int itemState = 0;
}
