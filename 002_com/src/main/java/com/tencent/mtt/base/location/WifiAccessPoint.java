/*
 * Holds one WiFi scan entry's SSID, BSSID and signal level, ordered by level so that sorting puts
 * stronger signals first.
 */
package com.tencent.mtt.base.location;

public class WifiAccessPoint implements Comparable 
{
	private String ssid;
	private String bssid;
	private int level;	

	public WifiAccessPoint( String ssid, String bssid, int level )
	{
		this.ssid = ssid;
		this.bssid = bssid;
		this.level = level;
	}
	
	public String getSsid()
	{
		return ssid;
	}
	
	public String getBssid()
	{
		return bssid;
	}
	
	public int getLevel()
	{
		return level;
	}

	// Orders by signal level, strongest first
	@Override
	public int compareTo( Object obj) 
	{
		WifiAccessPoint o = (WifiAccessPoint)obj;
		// Equal levels compare as 0, so Collections.sort keeps their scan order; an argument that
		// is not a WifiAccessPoint throws ClassCastException.
		if( getLevel() < o.getLevel() )
		{
			return 1;
		}
		else if( getLevel() > o.getLevel() )
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}
}
