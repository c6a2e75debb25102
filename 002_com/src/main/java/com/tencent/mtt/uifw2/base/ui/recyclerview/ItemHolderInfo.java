package com.tencent.mtt.uifw2.base.ui.recyclerview;

/**
 * What a swipe knows of the item it starts on: its type.
 */
public class ItemHolderInfo {
    public int type;
}
