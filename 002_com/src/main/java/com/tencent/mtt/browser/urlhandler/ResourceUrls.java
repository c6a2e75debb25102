/*
 * Holds the app center URL, read from a string resource when the class loads.
 */
package com.tencent.mtt.browser.urlhandler;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

public class ResourceUrls {
    public static final String APP_CENTER_URL = ResourceHelper.getStringById(R.string.a62);
}
