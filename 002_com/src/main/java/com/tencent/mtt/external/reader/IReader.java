package com.tencent.mtt.external.reader;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The document-reader plug-in (mttreader.jar, loaded by name from the plug-in folder): the host
 * gives it an activity, a root view, its library folders and a listener, then drives it with
 * numbered actions, each with up to two arguments.
 */
public interface IReader {
    void setActivity(Activity activity);

    void setRootView(ViewGroup rootView);

    void setLibsPath(String libPath, String tempPath);

    void setListener(IReaderCallbackListener listener);

    Object doAction(int actionId, Object arg, Object extra);

    void toFinish();
}
