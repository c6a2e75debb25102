/*
 * Forwards item lifecycle callbacks from the editable recycler to its content view when that view
 * is a SkinDownloadBar: preparing calls onShown, recycling calls onPause, and layout events 69633
 * and 69634 call checkPress and stopTimer. Each hook acts on the bar first and then calls the
 * superclass.
 */
package com.tencent.mtt.browser.skin;

import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;

public class SkinRecyclerView extends EditableItemBase {

    @Override
    public void onPrepare() {

        if( contentView != null && contentView instanceof SkinDownloadBar) {
            ((SkinDownloadBar) contentView).onShown();
        }

        super.onPrepare();
    }

    @Override
    public void onLayoutChanged(int whomToNotify, int param) {

        switch (whomToNotify) {

            case 69633:
                if (contentView != null && contentView instanceof SkinDownloadBar) {
                    ((SkinDownloadBar) contentView).checkPress();
                }
                break;
            case 69634:
                if (contentView != null && contentView instanceof SkinDownloadBar) {
                    ((SkinDownloadBar) contentView).stopTimer();
                }
                break;
            default:
                break;
        }

        // Every event, including ones no case matches, still reaches the base class after the bar
        // has been handled.
        super.onLayoutChanged(whomToNotify, param);
    }

    @Override
    public void onRecycle() {

        if (contentView != null && contentView instanceof SkinDownloadBar) {
            ((SkinDownloadBar) contentView).onPause();
        }

        super.onRecycle();
    }
}
