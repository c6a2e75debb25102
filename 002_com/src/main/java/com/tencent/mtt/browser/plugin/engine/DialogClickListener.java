package com.tencent.mtt.browser.plugin.engine;

/** Which button of a dialog the host showed for a plug-in was pressed. */
public interface DialogClickListener
{
    void onOK();

    void onCancel();

    void onOther();
}
