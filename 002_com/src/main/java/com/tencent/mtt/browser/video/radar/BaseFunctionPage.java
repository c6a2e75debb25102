/*
 * An abstract page that is hosted by a RadarController: a subclass supplies the list view, page
 * type and view binding, and this class wraps that list in a full-size layout and passes title,
 * bar and back-stack actions to the host. Page settings live in one WindowParams object, which
 * getState refreshes through the prepare hook before returning it. Several hooks here are empty,
 * so a subclass overrides only the ones it needs.
 */
package com.tencent.mtt.browser.video.radar;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.functionwindow.WindowLayout.WindowParams;
import com.tencent.mtt.base.functionwindow.WindowLayout.WindowStyle;
import com.tencent.mtt.browser.video.H5VideoProxyImpl;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableListView;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

public abstract class BaseFunctionPage {
    protected EditableListView contentView;
    protected QBRelativeLayout rootLayout;
    public EditableAdapter contentHolder;
    protected String title = null;
    protected Context context = null;
    protected int pageType = 0;
    /**
     * Created up front so getState and resetToDefault always have an object to read, even if
     * prepare fills nothing.
     */
    protected WindowParams state = new WindowParams();
    protected RadarController host;
    protected boolean stopped = false;

    /**
     * Both -1 sizes are MATCH_PARENT, so the root fills its parent and the list fills the root.
     * The root is built only once, but contentView must already be set before this runs, and the
     * host title is updated as a side effect.
     */
    protected View createContentView() {
        if (this.rootLayout == null) {
            this.rootLayout = new QBRelativeLayout(this.context);
        }
        this.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(-1, -1);
        this.rootLayout.addView(this.contentView, contentViewParams);
        this.host.setTitle(this.title);
        return this.rootLayout;
    }

    protected void prepare() {
    }

    public BaseFunctionPage(Context context, RadarController radarController) {
        this.host = radarController;
        this.context = context;
    }

    public void onSizeChanged(int i, int i2) {
    }

    public abstract void bindView(View view);

    public void onResume() {
    }

    /**
     * prepare runs first so a subclass can fill state just before the caller reads it.
     */
    public WindowParams getState() {
        prepare();
        return this.state;
    }

    public void navigate(WindowStyle previousStyle, WindowStyle nextStyle) {
        this.host.setBars(previousStyle, nextStyle);
    }

    /**
     * Hands the new page to the host as an observer, then hides this page's content.
     */
    public void openPage(BaseFunctionPage functionPage) {
        this.host.addObserver(functionPage);
        this.host.hideContent();
    }

    public void onDismiss() {
    }

    public abstract int getPageType();

    /**
     * The back decision belongs to the host: this returns the host's enabled flag, and popPage
     * clears it through disable.
     */
    public boolean canGoBack() {
        return this.host.isEnabled();
    }

    public void popPage() {
        this.host.disable();
    }

    public void onScroll(int dy, int distance) {
    }

    /**
     * Passes only the item's historyInfo to the video proxy singleton to resume playback, so
     * historyItem must not be null.
     */
    public void sendRequest(HistoryItem historyItem) {
        H5VideoProxyImpl.getInstance().resumeHistory(historyItem.historyInfo);
    }

    protected void onVisibilityChanged(boolean z) {
    }

    /**
     * Puts the alternate params from state back on the host's top bar.
     */
    public void resetToDefault() {
        this.host.setTopBar(this.state.alternateParams);
    }

    /**
     * Only sets the flag and tears nothing down.
     */
    public void stop() {
        this.stopped = true;
    }

    public WindowStyle getPrevState() {
        return this.host.getTopBar();
    }

    public WindowStyle getNextState() {
        return this.host.getBottomBar();
    }
}
