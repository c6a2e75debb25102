// Stand-in for the favourites plug-in jar (com.tencent.mtt.collect.jar): its favourites page (qb://ext/collect/), a
// plain list of the favourites kept on the device (CollectManager), the newest first; a tap opens one.
package com.tencent.mtt.external.collect.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.external.collect.model.CollectManager;

import org.json.JSONObject;

import java.util.List;

public class CollectView extends PageContainer {
    public CollectView(Context context) {
        super(context);
        addPage(new ListPage(context, this));
        forward();
    }

    static class ListPage extends PageView {
        ListPage(Context context, PageContainer parent) {
            super(context, new FrameLayout.LayoutParams(-1, -1), parent);
            LinearLayout rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            List<JSONObject> items = CollectManager.getInstance().getFavorites();
            for (int i = items.size() - 1; i >= 0; i--) {
                final String url = items.get(i).optString("url");
                TextView row = new TextView(context);
                row.setText(items.get(i).optString("title") + "\n" + url);
                row.setPadding(16, 16, 16, 16);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BrowserEngine.getInstance().loadUrl(url, (byte) 0, 60);
                    }
                });
                rows.addView(row);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(rows);
            addView(scroll, new FrameLayout.LayoutParams(-1, -1));
        }

        @Override
        public String getUrl() {
            return "qb://ext/collect/";
        }

        @Override
        public boolean pageUp(boolean smooth) {
            return false;
        }

        @Override
        public boolean pageDown(boolean smooth) {
            return false;
        }

        @Override
        public void switchSkin() {
        }

        @Override
        public void destroy() {
        }
    }

    @Override
    public void switchSkin() {
    }

    @Override
    public void reload() {
    }

    @Override
    public void loadUrl(String url) {
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void playAudio() {
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void removeSelectionView() {
    }
}
