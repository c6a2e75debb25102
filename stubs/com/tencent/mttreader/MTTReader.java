// Stand-in for the novel reader plug-in (mttreader.jar, loaded by name as com.tencent.mttreader.MTTReader), whose
// engine lays chapters out in pages and draws them: a renderer, not rebuilt. This plain one shows the chapter that
// action 19 hands it ("Content") as one page of text under the host's root view, tells the host the page is shown
// and which chapter it is in (callbacks 12, 10) and hands it the taps on the page; a next page (action 17) or
// previous page (18) leaves the chapter, asking the host first whether it is the last (callback 14) or the first
// (13), and else for the next or previous chapter (15). Other actions (fonts, colours, sizes, drawing into a bitmap)
// change nothing in it.
package com.tencent.mttreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

public class MTTReader implements IReader {
    private ViewGroup root;
    private TextView page;
    private IReaderCallbackListener listener;
    private int chapterId;

    @Override
    public void setActivity(Activity activity) {
    }

    @Override
    public void setRootView(ViewGroup rootView) {
        root = rootView;
    }

    @Override
    public void setLibsPath(String libPath, String tempPath) {
    }

    @Override
    public void setListener(IReaderCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public Object doAction(int actionId, Object arg, Object extra) {
        if (actionId == 19 && root != null) {
            Bundle chapter = (Bundle) arg;
            chapterId = chapter.getInt("ChapterID");
            if (page == null) {
                page = new TextView(root.getContext());
                page.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                            listener.onSingleTap((int) event.getX(), (int) event.getY());
                        }
                        return true;
                    }
                });
                root.addView(page, new ViewGroup.LayoutParams(-1, -1));
            }
            page.setText(chapter.getString("Content"));
            if (listener != null) {
                listener.callbackAction(12, null, null);
                listener.callbackAction(10, chapterId, null);
            }
        } else if ((actionId == 17 || actionId == 18) && listener != null) {
            Bundle ask = new Bundle();
            ask.putInt("ChapterId", chapterId);
            listener.callbackAction(actionId == 17 ? 14 : 13, ask, null);
            if (!ask.getBoolean("ret")) {
                ask.putInt("ChapterId", chapterId + (actionId == 17 ? 1 : -1));
                listener.callbackAction(15, ask, null);
            }
        }
        return null;
    }

    @Override
    public void toFinish() {
        if (page != null) {
            root.removeView(page);
        }
    }
}
