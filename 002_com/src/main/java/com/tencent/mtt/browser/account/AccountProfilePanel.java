package com.tencent.mtt.browser.account;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;

/**
 * The page of the signed-in user in the account window: picture and name, then the rows that open
 * the cloud disk (10002), the bound devices (10003) and sign out (11000). Rows report their id to
 * the listener.
 */
public class AccountProfilePanel extends AccountLoginView3
{
    public static final int LEFT_MARGIN = SIDE_MARGIN;
    /** Space above the content, also kept clear by the login page when it scrolls. */
    public static final int margin = ITEM_SPACING;

    private View.OnClickListener listener;
    private final LinearLayout rows;

    public AccountProfilePanel(Context context, View.OnClickListener listener)
    {
        super(context);
        this.listener = listener;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
        lp.topMargin = margin;
        contentRoot.addView(rows, lp);
        refreshContent();
    }

    public void setListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    private void addRow(int id, String iconName, String title)
    {
        AccountItemView row = new AccountItemView(context, iconName, title, null);
        row.setId(id);
        row.setOnClickListener(this);
        rows.addView(row, new LinearLayout.LayoutParams(-1, -2));
    }

    /** Rebuilds the page for the current account. */
    @Override
    public void refreshContent()
    {
        rows.removeAllViews();
        AccountInfo info = BrowserEngine.getInstance().getAccountManager().getCurrentAccount();
        String iconUrl = info == null || info.iconUrl == null ? "" : info.iconUrl;
        String name = info == null ? "" : info.nickName;
        rows.addView(createItemView(iconUrl, name));
        addRow(10002, "account_icon_weiyun_disk", ResourceHelper.getStringById(R.string.account_profile_disk));
        addRow(10003, "account_icon_device_android", ResourceHelper.getStringById(R.string.account_profile_devices));
        addRow(11000, "account_icon_login", ResourceHelper.getStringById(R.string.account_profile_logout));
    }

    @Override
    public void onClick(View view)
    {
        if (listener != null)
            listener.onClick(view);
    }
}
