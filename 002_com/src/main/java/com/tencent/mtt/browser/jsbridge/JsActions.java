package com.tencent.mtt.browser.jsbridge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.CommonDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.browser.pay.PayCallback;
import com.tencent.mtt.browser.pay.PayConfig;
import com.tencent.mtt.browser.pay.PayLauncher;

import org.json.JSONException;
import org.json.JSONObject;

/** What x5mtt's top-level calls do once the page was found allowed: share, pay, a message, browser settings. */
public class JsActions {
    private final JsBridgeHost host;

    public JsActions(JsBridgeHost host) {
        this.host = host;
    }

    private static JSONObject parse(String params) {
        try {
            return params == null ? null : new JSONObject(params);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Shares {"title", "url", "description", "img_url"} of the page. */
    public void share(String params) {
        JSONObject json = parse(params);
        if (json != null && host != null) {
            host.share(json);
        }
    }

    /** As share(params); extra's {"to_app"} is added to the share. */
    public void share(String params, String extra) {
        JSONObject json = parse(params);
        JSONObject more = parse(extra);
        if (json != null && more != null) {
            try {
                json.put("to_app", more.optInt("to_app", -1));
            } catch (JSONException e) {
                // keeps the page's own fields
            }
        }
        if (json != null && host != null) {
            host.share(json);
        }
    }

    /**
     * Pays through the payment service: params {"offerId", "saveValue"}; the page function named by extra gets
     * "success", "error" or "needLogin".
     */
    public void pay(String params, final String extra) {
        JSONObject json = parse(params);
        Activity activity = FunctionWindowManager.getInstance().getCurrentActivity();
        if (json == null || activity == null) {
            return;
        }
        PayConfig config = new PayConfig(json.optString("offerId"), json.optString("saveValue"));
        new PayLauncher().start(activity, null, config, new PayCallback() {
            @Override
            public void onSuccess() {
                reply("success");
            }

            @Override
            public void onError() {
                reply("error");
            }

            @Override
            public void onNeedLogin() {
                reply("needLogin");
            }

            private void reply(String result) {
                if (extra != null && extra.length() > 0) {
                    host.callJs(extra, new Object[]{result});
                }
            }
        });
    }

    /** Shows the page's message {"title", "message"} with one button. */
    public void showDialog(String params) {
        final JSONObject json = parse(params);
        if (json == null) {
            return;
        }
        host.post(new Runnable() {
            @Override
            public void run() {
                DialogBuilder builder = new DialogBuilder();
                builder.setTitle(json.optString("title"));
                builder.setButton1(ResourceHelper.getStringById(com.android.browserirob.R.string.bv), CommonDialog.ButtonType.GREEN);
                final CommonDialog dialog = builder.build();
                dialog.addContentText(json.optString("message"),
                        ResourceHelper.getColor(com.tencent.mtt.R.color.theme_dialog_text_normal),
                        ResourceHelper.getDimensionPixelOffset(com.android.browserirob.R.dimen.hn));
                dialog.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /** Opens the settings at the default-browser item. */
    public void setDefaultBrowser() {
        Bundle params = new Bundle();
        params.putInt("ViewID", 1);
        params.putInt("showSecondView", 13);
        FunctionWindowManager.getInstance().openFunctionWindowAnimated(104, params, false);
    }

    /** Opens the settings page where the browser that opens links is chosen. */
    public void switchToDevicePage() {
        setDefaultBrowser();
    }
}
