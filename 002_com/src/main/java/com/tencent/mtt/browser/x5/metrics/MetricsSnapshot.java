/*
 * Holds metric amounts in four maps, one per APN category 0, 1, 2 and 4, each keyed by metric type
 * with the summed amount as value. Reserved keys hold totals (TOTAL_KEY), ad and popup counts (5,
 * 6) and two more amounts (-99, -98); every other key counts as general flow.
 */
package com.tencent.mtt.browser.x5.metrics;

import java.util.HashMap;
import java.util.Map;

public class MetricsSnapshot {
	public HashMap<Long,Long> type4Flow=new HashMap<Long,Long>();
	public HashMap<Long,Long> type1Flow=new HashMap<Long,Long>();
	public HashMap<Long,Long> type2Flow=new HashMap<Long, Long>();
	public HashMap<Long,Long> type0Flow=new HashMap<Long,Long>();

	/**
	 * Returns 0 for a null map or an absent key.
	 */
	private long valueOrZero(HashMap<Long,Long> map,long key)
	{
		if(map!=null && map.containsKey(key))
			return map.get(key);
		else
			return 0;
	}

	/**
	 * False only for the five reserved keys; every other type, such as 100, 101 or -1, counts as
	 * general.
	 */
	public static boolean isGeneralType(long type)
	{
		return type!=MetricsStore.TOTAL_KEY && type!=5 && type!=6 && type!=-99 && type!=-98;
	}

	/**
	 * Adds only general keys. For example, {TOTAL_KEY:5000, 100:300, 5:2, -99:40} sums to 300.
	 */
	public long sumType1Flow()
	{
		long sum=0;
		for(Map.Entry<Long,Long> entry:type1Flow.entrySet())
		{
			long key=entry.getKey();
			long value=entry.getValue();
			if(isGeneralType(key))
				sum+=value;
		}
		return sum;
	}

	/**
	 * The general flow recorded on Wi-Fi (Apn type 4). getFlowRatio counts only types 0, 1 and 2,
	 * so this is the traffic of no counted type.
	 */
	public long sumType4Flow()
	{
		long sum=0;
		for(Map.Entry<Long,Long> entry:type4Flow.entrySet())
		{
			if(isGeneralType(entry.getKey()))
				sum+=entry.getValue();
		}
		return sum;
	}

	/**
	 * A null source leaves this snapshot unchanged. Otherwise each map is replaced by a new copy,
	 * so later changes to the source do not show here.
	 */
	public void copyFrom(MetricsSnapshot snapshot)
	{
		if(snapshot!=null)
		{
			type4Flow=new HashMap<Long,Long>(snapshot.type4Flow);
			type1Flow=new HashMap<Long, Long>(snapshot.type1Flow);
			type2Flow=new HashMap<Long, Long>(snapshot.type2Flow);
			type0Flow=new HashMap<Long, Long>(snapshot.type0Flow);
		}
	}

	public long sumType2Flow()
	{
		long sum=0;
		for(Map.Entry<Long,Long> entry:type2Flow.entrySet())
		{
			long key=entry.getKey();
			long value=entry.getValue();
			if(isGeneralType(key))
				sum+=value;
		}
		return sum;
	}

	public long sumType0Flow()
	{
		long sum=0;
		for(Map.Entry<Long,Long> entry:type0Flow.entrySet())
		{
			long key=entry.getKey();
			long value=entry.getValue();
			if(isGeneralType(key))
				sum+=value;
		}
		return sum;
	}

	/**
	 * The TOTAL_KEY entry, which the sum methods leave out.
	 */
	public long getBaseType1()
	{
		return valueOrZero(type1Flow,MetricsStore.TOTAL_KEY);
	}

	public long getBaseType2()
	{
		return valueOrZero(type2Flow,MetricsStore.TOTAL_KEY);
	}

	public long getBaseType0()
	{
		return valueOrZero(type0Flow,MetricsStore.TOTAL_KEY);
	}

	public long getAdFiltered()
	{
		// Here, in getPopupBlocked and in sumType4Flow type4Flow contributes.
		return valueOrZero(type4Flow,5)+valueOrZero(type1Flow,5)+valueOrZero(type2Flow,5)+valueOrZero(type0Flow,5);
	}

	public long getPopupBlocked()
	{
		return valueOrZero(type4Flow,6)+valueOrZero(type1Flow,6)+valueOrZero(type2Flow,6)+valueOrZero(type0Flow,6);
	}

	/**
	 * Adds the -99 entries of categories 1, 2 and 0.
	 */
	public long getReducedType1Total()
	{
		return getReducedType1()+getReducedType2()+getReducedType0();
	}

	public long getReducedType1()
	{
		return valueOrZero(type1Flow,-99);
	}

	public long getReducedType2()
	{
		return valueOrZero(type2Flow,-99);
	}

	public long getReducedType0()
	{
		return valueOrZero(type0Flow,-99);
	}

	public long getBlockedTotal()
	{
		return getBlockedType1()+getBlockedType2()+getBlockedType0();
	}

	public long getBlockedType1()
	{
		return valueOrZero(type1Flow,-98);
	}

	public long getBlockedType2()
	{
		return valueOrZero(type2Flow,-98);
	}

	public long getBlockedType0()
	{
		return valueOrZero(type0Flow,-98);
	}
}
