/*
 * Frame layout whose only child is a full-size HomepageSnapshotView. getContent exposes that view,
 * and reload only reapplies its night mode.
 */
package com.tencent.mtt.browser.homepage.content;

import android.content.Context;
import android.widget.FrameLayout;

public class HotWordContainer extends FrameLayout {

    private HomepageSnapshotView content = null;

    public HotWordContainer(Context context) {
        super(context);
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);        
        content = new HomepageSnapshotView(context);
        addView(content,layoutParams);
    }
    
    public HomepageSnapshotView getContent() {
        return content;
    }
    
    public void reload() {
        content.applyNightMode();
    }

}
