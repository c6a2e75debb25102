/*
 * Forwards a command and its argument to the set EventCallback, and drops it when none is set.
 */
package com.tencent.mtt.external.reader.overlay;

public class CallbackRelay
{
	EventCallback callback = null;
	
	public void setCallback(EventCallback callback)
	{
		this.callback = callback; 
	}
	
	public void dispatch(int cmd,Object arg)
	{
		if (callback != null)
		{
			callback.handleEvent(cmd,arg,null);
		}
	}
}
