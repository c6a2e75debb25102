// Stand-in for the app-market plug-in jar's page (qb://market/...): a plain list of what the app center tells of an
// app. qb://market/detail?id=N asks the app center for app N (appcenter.getAppDetail, through the host's
// FastLinkManager) and lists the reply's title and address; a tap opens the address. The market's own catalogue has no
// server here, so a page without an app id lists nothing.
package com.tencent.mtt.external.market.outhost;

import MTT.AppDetailInfo;
import MTT.AppDetailRsp;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.account.fastlink.FastLinkManager;
import com.tencent.mtt.base.page.PageContainer;
import com.tencent.mtt.base.page.PageView;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine;

public class QQMarketContainer extends PageContainer {
    private final ListPage list;
    private String url;

    public QQMarketContainer(Context context) {
        super(context);
        list = new ListPage(context, this);
        addPage(list);
        forward();
    }

    @Override
    public void loadUrl(String address) {
        url = address;
        list.rows.removeAllViews();
        int appId = StringUtils.parseInt(UrlUtils2.getUrlParamValue(address, "id"), -1);
        if (appId < 0) {
            return;
        }
        FastLinkManager.getInstance().requestAppDetail(0, appId, new IWUPRequestCallBack() {
            @Override
            public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
                Object rsp = response.get("rsp");
                final AppDetailInfo detail = rsp instanceof AppDetailRsp ? ((AppDetailRsp) rsp).detail : null;
                if (detail != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            list.add(detail.title, detail.url);
                        }
                    });
                }
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase request) {
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
    }

    @Override
    public boolean isMarketContainer() {
        return true;
    }

    static class ListPage extends PageView {
        final LinearLayout rows;

        ListPage(Context context, PageContainer parent) {
            super(context, new FrameLayout.LayoutParams(-1, -1), parent);
            rows = new LinearLayout(context);
            rows.setOrientation(LinearLayout.VERTICAL);
            addView(rows, new FrameLayout.LayoutParams(-1, -1));
        }

        void add(String title, final String address) {
            TextView row = new TextView(getContext());
            row.setText(title + "\n" + address);
            row.setPadding(16, 16, 16, 16);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserEngine.getInstance().loadUrl(address, (byte) 0, 60);
                }
            });
            rows.addView(row);
        }

        @Override
        public String getUrl() {
            return ((QQMarketContainer) listener).url;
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
        loadUrl(url);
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
