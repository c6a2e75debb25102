/*
 * Pops up a drop-down list of saved accounts just below an anchor view and keeps it in step with
 * the account data. The constructor builds a window whose only content is an AccountListView.
 * showAt places the window under the anchor and caps the list height before showing it.
 * updateAccounts replaces the rows, resizes the open window, or dismisses it when an open list
 * gets no accounts. onTouchEvent reports ACTION_DOWN presses inside a registered screen rectangle,
 * and cancels the dialog on presses outside its decor view.
 */
package com.tencent.mtt.browser.account;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.browserirob.R;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.uifw2.base.ui.widget.ViewBackgroundHelper;

import java.util.ArrayList;

public class AccountListDialog extends BaseDialog
{

    /**
     * Theme key for the rows' background, passed as the first image key to the list's
     * setNormalImages.
     */
    private String selectedBackground = "account_list_selected_bg";
    private OnTouchInsideListener touchListener = null;
    /**
     * Screen-coordinate rectangle that onTouchEvent tests raw touch points against; while null, no
     * inside-touch callback fires.
     */
    private Rect touchArea = null;
    private AccountListView listView;
    private FrameLayout root;
    /**
     * Set by showAt; updateAccounts only re-measures the open list once this is non-null, because
     * it needs the anchor's width.
     */
    private View anchorView = null;

    public AccountListDialog( Context context )
    {
        super( context, R.style.account_list_dialog );
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        Window win = getWindow();
        win.setWindowAnimations( R.style.account_list_dialog_anim );
        // Makes the window's focusable flag act in reverse for the input method, so showing this
        // drop-down does not change which window the soft keyboard is tied to.
        win.addFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );

        setCanceledOnTouchOutside( true );

        initContent();
    }

    private void initContent()
    {
        root = new FrameLayout( this.getContext() );
        root.setLayoutParams( new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT ) );

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );

        listView = new AccountListView( this.getContext() );
        // Gives every row the shared background key from selectedBackground before any account is
        // added.
        listView.setNormalImages( selectedBackground, ViewBackgroundHelper.NONE );
        root.addView( listView, llp );

        this.setContentView( root );
    }

    public void setTouchArea(
            Rect rc,
            OnTouchInsideListener l )
    {
        // Stores a copy, so later changes the caller makes to rc do not move the touch area.
        touchArea = new Rect( rc );
        touchListener = l;
    }

    public void setItemClickListener( View.OnClickListener l )
    {
        listView.setOnItemClickListener( l );
    }

    public void showAt(
            View anchor,
            int left,
            int bottom )
    {
        // Replaces the animation style set in the constructor; the replacement stays on the window
        // for every later show.
        this.getWindow().setWindowAnimations( R.style.account_list_dialog_show_anim );

        anchorView = anchor;

        int[] loc = new int[2];
        // Screen position of the anchor's top-left corner; adding its height below moves y to the
        // anchor's bottom edge.
        anchor.getLocationOnScreen( loc );
        loc[1] += anchor.getHeight();

        int l = loc[0] + left;
        int statusBarHeight = 0;
        // Window y is measured below the status bar when the browser is not fullscreen, so the
        // status bar height is taken off. Example: an anchor bottom at 260, bottom 10 and a 50 px
        // status bar give t = 200.
        if (BrowserEngine.getInstance().getSettingsLoader().isWindowNotFullscreen( (Window) null ))
            statusBarHeight = BrowserEngine.getInstance().getStatusBarHeightInternal();
        int t = loc[1] - bottom - statusBarHeight;

        // Caps the list height to the content height left below the dialog's top. The list reports
        // this cap back through getListHeight().
        int maxHeight = BrowserEngine.getInstance().getContentHeight() - Math.abs( t );
        listView.setMaxHeight( maxHeight );

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = anchor.getWidth();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // With top-left gravity, x and y are offsets from the screen's top-left corner, and the
        // window is exactly as wide as the anchor.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = l;
        layoutParams.y = t;
        getWindow().setAttributes( layoutParams );

        super.show();
    }

    public void updateAccounts( ArrayList<WloginLoginInfo_x> vInfos )
    {
        // An open dialog only takes a non-empty list. A closed one takes any list, and setAccounts
        // ignores null or empty lists anyway. An empty or null list while showing goes to the else
        // branch and dismisses.
        if ( vInfos != null && vInfos.size() > 0 || !isShowing() )
        {
            listView.setAccounts( vInfos );
            if ( anchorView != null && isShowing() )
            {
                // Re-measures with the anchor width and the capped list height as upper bounds.
                // Requesting layout on both the list and the root lets the wrap-content window
                // grow or shrink to the new row count.
                listView.measure(
                        View.MeasureSpec.makeMeasureSpec( anchorView.getWidth(), View.MeasureSpec.AT_MOST ),
                        View.MeasureSpec.makeMeasureSpec( listView.getListHeight(), View.MeasureSpec.AT_MOST ) );
                listView.requestLayout();
                listView.invalidate();

                root.requestLayout();
                root.invalidate();
            }
        }
        else
            dismiss();
    }

    /**
     * x and y come from getX/getY, which are relative to this dialog's window. A point left of or
     * above the decor view, or beyond its width or height, counts as outside.
     */
    public boolean isOutside( MotionEvent e )
    {
        int x = (int) e.getX();
        int y = (int) e.getY();

        View rv1 = getWindow().getDecorView();
        if ( x < 0 || y < 0 || x > rv1.getWidth() || y > rv1.getHeight() )
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        if ( event.getAction() == MotionEvent.ACTION_DOWN && touchArea != null )
        {
            // Raw coordinates are screen-based, matching the rectangle given to setTouchArea.
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            if ( touchArea.contains( x, y ) && touchListener != null )
                touchListener.onTouchInside( x, y );
        }
        // A press outside the window cancels the dialog, which also fires any cancel listener, and
        // the event is consumed; every other event returns false.
        if ( event.getAction() == MotionEvent.ACTION_DOWN && isOutside( event ) )
        {
            cancel();
            return true;
        }
        return false;
    }

    @Override
    public void show()
    {
        super.show();
    }

    /**
     * Callback for presses inside the area set by setTouchArea, given in raw screen coordinates.
     */
    public interface OnTouchInsideListener
    {
        public void onTouchInside(
                int x,
                int y );
    }

}
