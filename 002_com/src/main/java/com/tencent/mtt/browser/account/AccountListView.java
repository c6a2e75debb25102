/*
 * Shows a vertical list of account rows, one AccountItemView per WloginLoginInfo_x, and reports
 * clicks to one external listener. setAccounts rebuilds the rows on every call. Existing rows are
 * kept aside and reused when their tagged account string matches an incoming item, and new rows
 * are built for the rest. The row count from the last non-empty setAccounts, times the fixed row
 * height, capped by maxHeight, is what getListHeight reports to the hosting dialog.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.SkinLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;
import java.util.List;

public class AccountListView extends SkinLinearLayout implements View.OnClickListener
{
    /**
     * Fixed height in pixels of every row; getListHeight multiplies it by itemCount.
     */
    private final int itemHeight = ResourceHelper.getDimensionPixelOffset( R.dimen.account_list_item_height );
    /**
     * Despite its name, this is used as both the width and the height of each row's icon.
     */
    private final int itemPadding = ResourceHelper.getDimensionPixelOffset( R.dimen.account_list_icon_size );
    /**
     * Starts at Integer.MAX_VALUE, so until setMaxHeight is called getListHeight is just
     * itemHeight times itemCount.
     */
    public int maxHeight = Integer.MAX_VALUE;

    public final String nameKey = "account_select_list_name_normal";
    public final String idKey = "account_select_list_id_normal";
    private final String clearFgKey = "theme_adrbar_input_btn_clear_fg_normal";

    private int itemCount = 0;
    private View.OnClickListener clickListener = null;
    /**
     * Holds the previous rows only while setAccounts runs; it is emptied at the end of each
     * rebuild.
     */
    private List<View> recycledViews = null;

    public AccountListView( Context context )
    {
        super( context );
        setOrientation( LinearLayout.VERTICAL );
    }

    /**
     * Example: a 48 px row height and 3 accounts give 144. With maxHeight set to 100 the result is
     * 100.
     */
    public int getListHeight()
    {
        int h = itemHeight * itemCount;
        return Math.min( h, maxHeight );
    }

    /**
     * Linear search of the kept rows by the account string in each row's tag. It returns the first
     * match. Rows whose tagged account is empty never match, and an item with a null mAccount
     * matches nothing.
     */
    public View findViewByAccount( WloginLoginInfo_x item )
    {
        if ( recycledViews == null )
            return null;

        int cnt = recycledViews.size();
        View v = null;
        for ( int i = 0; i < cnt; i++ )
        {
            v = recycledViews.get( i );
            if ( v.getTag() instanceof WloginLoginInfo_x )
            {
                String vid = ( ( (WloginLoginInfo_x) v.getTag() ).mAccount );
                if ( !StringUtils.isEmpty( vid ) )
                {
                    if ( vid.equals( item.mAccount ) )
                        return v;
                }
            }
        }
        return null;
    }

    public void setMaxHeight(
            int max )
    {
        maxHeight = max;
    }

    public void setOnItemClickListener( View.OnClickListener l )
    {
        clickListener = l;
    }

    @SuppressWarnings( "deprecation" )
    public void addAccountView(
            WloginLoginInfo_x info,
            boolean canShowLine )
    {
        String acctid = info.mAccount;
        String iconUrl = info.mFaceUrl;

        // Shows the nickname from the quick-login proxy when there is one and it is not empty;
        // otherwise the raw account string is shown.
        IWTQuickLoginProxy userCenterProxy = BrowserEngine.getInstance().getUserCenter().getQuickLoginProxy();
        String nick = null;
        if ( userCenterProxy != null )
            nick = userCenterProxy.getUserNickName( info.mAccount );
        String uid = StringUtils.isEmpty( nick ) ? info.mAccount : nick;

        AccountItemView v = new AccountItemView( this.getContext(), iconUrl, uid, acctid );
        v.setIconSize( itemPadding, itemPadding );
        // The tag holds the account, which lets findViewByAccount match this row on a later
        // rebuild and lets click handlers read the account from the clicked view.
        v.setTag( info );
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, itemHeight );
        v.setLayoutParams( lp );
        // The row carries id 10011 and 10012 is passed along with the arrow listener. Both route
        // to this view's onClick, so the outer listener receives the clicked view and can check
        // its id.
        v.setId( 10011 );
        v.setBackgroundNormalPressIds( ViewBackgroundHelper.NONE, ViewBackgroundHelper.NONE, "uifw_theme_styledbtn_bg_pressed",
                ViewBackgroundHelper.NONE );
        v.setShowLine( canShowLine );
        v.setOnClickListener( this );
        v.setIconImageIds( clearFgKey, "theme_common_color_b1" );
        v.setArrowClickListener( this, 10012 );
        v.setTextThemes( nameKey, idKey );
        addView( v );
    }

    public void setAccounts( ArrayList<WloginLoginInfo_x> vItems )
    {
        // Null or empty input returns at once, leaving the current rows and itemCount as they are.
        if ( vItems == null || vItems.size() <= 0 )
            return;
        if (recycledViews == null )
            recycledViews = new ArrayList<View>();

        int cnt0 = this.getChildCount();
        for ( int i = 0; i < cnt0; i++ )
        {
            recycledViews.add( this.getChildAt( i ) );
        }
        // Every old child is kept in recycledViews before removal, so findViewByAccount can hand
        // it back for a matching account.
        this.removeAllViews();

        WloginLoginInfo_x item = null;
        for ( int i = 0; i < vItems.size(); i++ )
        {
            item = vItems.get( i );
            View v = findViewByAccount( item );
            if ( v != null )
            {
                // A reused row gets its separator from its new position, with none on the last
                // row, just as new rows do.
                v.setTag( item );
                if ( v instanceof AccountItemView )
                    ( (AccountItemView) v ).setShowLine( i != vItems.size() - 1 );
                this.addView( v );
            }
            else
                addAccountView(  item, ( i != vItems.size() - 1 ) );
        }

        // Kept rows that matched no account are dropped here, so they are not offered again on the
        // next rebuild.
        if (recycledViews != null )
            recycledViews.clear();

        // itemCount drives the height returned by getListHeight().
        itemCount = vItems.size();
    }

    /**
     * Every row and row-arrow click passes through here unchanged; nothing happens until
     * setOnItemClickListener has given a listener.
     */
    @Override
    public void onClick(
            View v )
    {
        if ( clickListener != null )
            clickListener.onClick( v );
    }

}
