/*
 * Sorts WifiAccessPoint entries by delegating to their compareTo, so the strongest signal comes
 * first.
 */
package com.tencent.mtt.base.location;

import java.util.Comparator;

@SuppressWarnings("unchecked")
public class SignalComparator implements Comparator
{   

	public final int compareEntries( WifiAccessPoint c1, WifiAccessPoint c2 )
    {
		return c1.compareTo( c2 );
    }

	@Override
	public int compare(Object o1, Object o2)
	{
		return compareEntries((WifiAccessPoint)o1,(WifiAccessPoint)o2);
	}
}
