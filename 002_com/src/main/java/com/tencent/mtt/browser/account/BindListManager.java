/*
 * Keeps the list of devices bound to the signed-in account, fed by FastSpreadManager callbacks,
 * and asks the owning AccountWindow to reload whenever the list changes. The constructor registers
 * with FastSpreadManager and unregister removes the callback. refresh loads cached items for the
 * current user and asks the server for fresh ones, which arrive in onMbResponse. Bind changes,
 * unbinds and received ids then add or remove items matched by their hex id. bindList is read and
 * written only under lock, and getItems hands out a copy.
 */
package com.tencent.mtt.browser.account;

import MTT.GetMbResponse;
import MTT.Group;
import MTT.MbItem;
import MTT.MessageBindChange;

import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager2;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.share.fastspread.FastSpreadCallback;
import com.tencent.mtt.browser.share.fastspread.FastSpreadManager;

import java.util.ArrayList;
import java.util.Iterator;

public class BindListManager implements FastSpreadCallback
{
    public static final String TAG = BindListManager.class.getName();

    private AccountWindow callback = null;
    private ArrayList<MbItem> bindList = null;
    private Object lock = new Object();
    /**
     * Read once in the constructor and used by refresh for sign-in state and the current user id.
     */
    private AccountManager2 accountManager = null;
    
    public BindListManager(AccountWindow wnd)
    {
        accountManager = BrowserEngine.getInstance().getAccountManager();
        
        callback = wnd;
        
        FastSpreadManager.getInstance().addCallback(this);
    }
    
    public void unregister()
    {
        FastSpreadManager.getInstance().removeCallback(this);
    }
    
    @Override
    public void onSelectionChanged( int cnt )
    {
    }    

    /**
     * Each non-null group's items become bindList in turn until a group of type 1 is found; that
     * group is saved and a reload is scheduled. A null group stops the loop, and if no type-1
     * group appears bindList keeps the last group's items with no reload.
     */
    @Override
    public void onMbResponse( GetMbResponse response, int status )
    {        
        if ( response != null )
        {
            Iterator<Group> it = response.groups.iterator();
            while ( it.hasNext() )
            {
                Group g = it.next();
                if ( g == null ) 
                    break;
                int groupType = g.type;
                synchronized (lock) {
					bindList = g.items;
				}
                
                // stop at the first group of type 1
                if ( groupType == 1 )
                {
                	synchronized (lock) {
						FastSpreadManager.getInstance().saveDeviceItems( g.extra,
								bindList );
					}
                    callback.scheduleReload();
                    break;
                }
            }
        }        
    }

    /**
     * Only bindType 1 is handled. Action 1 removes the item whose hex id matches, and a missing
     * match removes nothing. Action 0 adds the new item only when its id is not present yet. The
     * list is saved and a reload requested in both cases.
     */
    @Override
    public void onBindChange( MessageBindChange msg )
    {
        if ( msg != null && msg.bindType == 1 )
        {            
            synchronized (lock) {
				MbItem bindedItem = msg.item;
				String hexId = StringUtils.byteToHexString(bindedItem.id);

				// Add or Remove
				MbItem ed = null;
				if (bindList != null) {
					// The loop does not break, so with duplicate ids the last match is the one
					// removed.
					for (MbItem item : bindList) {
						if (StringUtils.byteToHexString(item.id).equals(hexId))
							ed = item;
					}
					if (msg.action == 1)
						bindList.remove(ed);
					else if (msg.action == 0) {
						if (ed == null)
							bindList.add(bindedItem);
					}
				}
				FastSpreadManager.getInstance().saveDeviceItems( msg.extra,
						bindList );
			}            
                    
            callback.scheduleReload();
        }
    }

    /**
     * The MbItem comes from the tag of the clicked view's parent. An unbind carrying the current
     * account's QQ number is sent, and the item is then dropped locally at once.
     */
    public void unbindItemView( View it )
    {
        if ( it != null && it.getParent() != null )
        {
            Object tag = ( (ViewGroup) it.getParent() ).getTag();
            if ( tag instanceof MbItem )
            {
                AccountInfo current = BrowserEngine.getInstance()
                        .getAccountManager().getCurrentAccount();
                if ( current != null )
                {
                    String qq = current.qq;
                    byte[] id = ( (MbItem) tag ).id;
                    FastSpreadManager.getInstance().sendUnbindWithData( qq, id );
                    removeByHex(StringUtils.byteToHexString(id));
                }
            }
        }
    }
    
    /**
     * Removes only the first item whose hex id equals id; a reload is scheduled only when
     * something was removed.
     */
    public void removeByHex(String id)
    {
    	synchronized (lock) {
    		
    		if(bindList==null || bindList.size()<=0)
    			return;
    		
			int index = -1;
			for (int i = 0; i < bindList.size(); i++) {
				if (StringUtils.byteToHexString(bindList.get(i).id).equals(id)) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				bindList.remove(index);
				callback.scheduleReload();
			}
		}
    }

    @Override
    public void onStateToggled( boolean bFastBindingOn )
    {
    }

    @Override
    public void onDataReceived( byte[] data )
    {
        // The received bytes are treated as a device id and removed the same way as a local
        // unbind.
        removeByHex(StringUtils.byteToHexString(data));
    }

    public void refresh()
    {        
        // When nobody is signed in the list is dropped, and no reload is scheduled.
        if ( !accountManager.isLogined2() )
        {
        	synchronized (lock) {
                bindList = null;
			}          
        }
        else
        {        
            // Server items arrive later in onMbResponse; meanwhile the cached items for the
            // current user are shown.
            FastSpreadManager.getInstance().requestMbItems( 1 );          
            String currentAccountId= accountManager.getCurrentUserId();
            
            synchronized (lock) {
                bindList = FastSpreadManager.getInstance().getDeviceItems( currentAccountId );          
			}
            callback.scheduleReload();
        }    
    }

    /**
     * Returns a new list holding the same MbItem objects, so callers can iterate it while
     * callbacks change bindList; it returns null when there is no list.
     */
    public synchronized ArrayList<MbItem> getItems()
    {
    	synchronized (lock) {
    		if(bindList!=null)
			{ 
				ArrayList<MbItem> items = new ArrayList<MbItem>();
				for( MbItem item : bindList )
				{
					items.add(item);
				}
				return items; 
			}
            return null;
		}        
    }

    @Override
    public void onItemsLoaded( ArrayList<MbItem> items )
    {
    }

    @Override
    public void onShow()
    {
    }
    
    /**
     * Empties the current list in place rather than dropping it, then asks the window to redraw.
     */
    @Override
    public void onHide()
    {
        synchronized (lock) {
			if(bindList!=null)
				bindList.clear();
		}
        callback.scheduleReload();
    }
}
