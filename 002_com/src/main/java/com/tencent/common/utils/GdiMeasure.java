package com.tencent.common.utils;

/** Text measuring at a set font size. */
public interface GdiMeasure {
    void setFontSize(int size);

    int getStringWidth(String s);

    int getStringWidthInt(String s);
}
