package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 web engine's IX5WebHistoryItem. */
public interface IX5WebHistoryItem {

    int getId();

    String getUrl();

    String getOriginalUrl();

    String getTitle();

    android.graphics.Bitmap getFavicon();

    boolean getIsSubmitForm();

    boolean canDrawBaseLayer();
}
