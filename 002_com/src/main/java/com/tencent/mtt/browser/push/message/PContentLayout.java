/*
 * Content node that adds only a shared item spacing, read in pixels from a dimension resource when
 * the class loads.
 */
package com.tencent.mtt.browser.push.message;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;

public class PContentLayout extends PContent {

    public static final int itemSpacing = ResourceHelper.getDimensionPixelSize(R.dimen.hj);

}
