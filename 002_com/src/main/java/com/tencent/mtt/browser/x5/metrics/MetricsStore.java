/*
 * Keeps metric amounts in a database table metrics, one row per date, session id, APN name and
 * metric type. Each recorded amount goes both into an in-memory snapshot for the current session
 * and into pendingRecords, which holds the running row totals until flushPending writes them.
 * Every query flushes first, so queries also see unwritten amounts. recordFlow turns a traffic
 * report into one or more typed amounts according to its from code.
 */
package com.tencent.mtt.browser.x5.metrics;

import android.database.Cursor;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.DBHelper;
import com.tencent.mtt.base.database.MainDatabase;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.setting.PublicSettings;
import com.tencent.mtt.browser.x5.readmode.ReadModeManager;

import java.util.HashMap;

public class MetricsStore {
	/**
	 * Keyed by buildKey; each record holds the full total for its row, including what was already
	 * in the table when the key first appeared.
	 */
	private HashMap<String, MetricsRecord> pendingRecords;
	/**
	 * Adds up every amount recorded since this store was created, grouped only by APN category and
	 * type, never by date or session.
	 */
	private MetricsSnapshot snapshot;
	/**
	 * Type key for the total passed flow of a report.
	 */
	public static final Long TOTAL_KEY= -100l;

    public static final String TAG = MetricsStore.class.getSimpleName();

	/**
	 * Rows with a null APN name are skipped; any database exception ends the loop and returns what
	 * was read so far.
	 */
	private MetricsSnapshot loadSnapshot(String queryCondition)
	{
		Cursor c=null;
		MetricsSnapshot snapshot=new MetricsSnapshot();
		try {
            DBHelper db = MainDatabase.getInstance();
			c=db.query("metrics",queryCondition);
			while(c.moveToNext())
			{
				String apnName=c.getString(c.getColumnIndex("apn"));
				long type= c.getLong(c.getColumnIndex("type"));
				long value= c.getLong(c.getColumnIndex("value"));
				if(apnName!=null)
				{
					addToSnapshot(snapshot,apnName,type,value);
				}
			}
		}
		catch(Exception ex)
		{
		}
		finally{
			try{
				if(c!=null)
					c.close();
			}
			catch(Exception ex)
			{}
		}
		return snapshot;
	}

	/**
	 * For example, "2024-01-05", 1700000000000, "wifi", 5 give "2024-01-05#1700000000000#wifi#5".
	 */
	private String buildKey(String date,long sessionId,String apnName,long type)
	{
		StringBuilder key=new StringBuilder();
		key.append(date).append("#").append(sessionId).append("#").append(apnName).append("#").append(type);
		return key.toString();
	}

	//Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value)
	{
		return value==null?null:value.replace("'","''");
	}

	/**
	 * Adds value into the map chosen by Apn.getType(apnName); names of any other category are
	 * ignored, yet the method returns true.
	 */
	private boolean addToSnapshot(MetricsSnapshot target,String apnName,long type,long value)
	{
		long newValue;
		switch(Apn.getType(apnName))
		{
			case 4:
				newValue=target.type4Flow.containsKey(type)?target.type4Flow.get(type)+value:value;
				target.type4Flow.put(type,newValue);
				break;
			case 1:
				newValue=target.type1Flow.containsKey(type)?target.type1Flow.get(type)+value:value;
				target.type1Flow.put(type,newValue);
				break;
			case 2:
				newValue=target.type2Flow.containsKey(type)?target.type2Flow.get(type)+value:value;
				target.type2Flow.put(type,newValue);
				break;
			case 0:
				newValue=target.type0Flow.containsKey(type)?target.type0Flow.get(type)+value:value;
				target.type0Flow.put(type,newValue);
				break;
		}
		return true;
	}

	/**
	 * Type 3 amounts are first passed on to ReadModeManager.scheduleDismiss. For example, with 500
	 * stored for a row, recording 200 creates a record of 700; another 100 before the flush makes
	 * it 800.
	 */
	private boolean recordPending(String date,long sessionId,String apnName,long type,long value)
	{
		if (type == 3)
			ReadModeManager.getInstance().scheduleDismiss(value);

		String key;
		MetricsRecord record;

		recordSnapshot(date,sessionId,apnName,type,value);

		key=buildKey(date,sessionId,apnName,type);
		record=pendingRecords.get(key);
		if(record==null)
		{
			record=new MetricsRecord(date,sessionId,apnName,type,value);

			// Finds the stored row for this key, so its value is added to the new record's total.
			String queryCondition="date='"+escapeSql(date.toString())+"' and sessionid="+sessionId+" and apn ='"+escapeSql(apnName)+"' and type = "+type;
			Cursor c=null;
			try {
                DBHelper db = MainDatabase.getInstance();
                c=db.query("metrics",queryCondition);
				while(c.moveToNext())
				{
					long dbValue= c.getLong(c.getColumnIndex("value"));
					record.value+=dbValue;
				}
			}
			catch(Exception ex)
			{
			}
			finally{
				try{
					if(c!=null)
						c.close();
				}
				catch(Exception ex)
				{}
			}

			try
			{
				pendingRecords.put(key,record);
			}
			catch(Exception ex)
			{}
		}
		else
		{
			record.value+=value;
		}
		return true;
	}

	private boolean recordSnapshot(String date,long sessionId,String apnName,long type,long value)
	{
		addToSnapshot(snapshot,apnName,type,value);
		return true;
	}

	/**
	 * Writes each record's total as the row value, overwriting rather than adding. Failed writes
	 * are skipped, and all pending records are cleared either way.
	 */
	private boolean flushPending()
	{
		String sql,sql2;
		for(MetricsRecord record:pendingRecords.values())
		{
			// The primary key makes this insert create the row only once; the update then sets the
			// value.
			sql="insert or ignore into metrics ( date,sessionid,apn,type) values ('"
					+ escapeSql(record.date.toString()) + "'," + record.sessionId + ",'" + escapeSql(record.apnName)
					+ "',"+ record.type+");";
			sql2= "update metrics set value="+ record.value + " where date = '"+ escapeSql(record.date.toString()) + "' and sessionid = " + record.sessionId + " and apn = '" + escapeSql(record.apnName) + "' and type = " + record.type +";";
            DBHelper db = MainDatabase.getInstance();
			try {
                db.execSQL(sql);
                db.execSQL(sql2);
			}
			catch(Exception ex)
			{

			}
		}
		pendingRecords.clear();
		return true;
	}

	/**
	 * Must run before any recording because it also creates pendingRecords and snapshot; the
	 * constructor calls it.
	 */
	private void ensureTable()
	{
		boolean isCreate=false;
        PublicSettings settings = BrowserEngine.getInstance().getSettings();
		DBHelper db = MainDatabase.getInstance();
		try {
            // A stored version below 3 drops the table; an error, such as when no table exists, is
            // ignored.
            if (settings.getMetricsDatabaseVersion() < 3) {
				db.execSQL("DROP TABLE metrics");
			}
		} catch (Exception ignore) {
		}

		String sql="CREATE TABLE metrics(date TEXT, sessionid bigint, apn TEXT, type bigint, value bigint default 0, PRIMARY KEY (date,sessionid,apn,type))";
		try {
			if(!db.exist("metrics"))
			{
				db.execSQL(sql);
				isCreate=true;
			}
		} catch (Exception ignore) {
		}

		// The version is stored only when the table was created here, so a failed creation leads
		// to another drop on the next start.
		if(isCreate) {
            settings.setMetricsDatabaseVersion(3);
        }
		pendingRecords =new HashMap<String, MetricsRecord>();
		snapshot=new MetricsSnapshot();
	}

	public MetricsSnapshot queryAll()
	{
		flushPending();

		return loadSnapshot("1=1");
	}

	/**
	 * sessionId is not used; this returns the live in-memory snapshot, which callers copy.
	 */
	public MetricsSnapshot getSnapshot(long sessionId)
	{
		flushPending();
		return snapshot;
	}

	public MetricsSnapshot queryRange(String startDate,String endDate)
	{
		flushPending();

		return loadSnapshot("date >= '"+escapeSql(startDate)+"' and date <= '"+escapeSql(endDate)+"'");

	}

	public MetricsStore() {
		ensureTable();
	}

	public boolean recordAdAndPopup(String date,long sessionId,String apnName,int adCount,int popupCount)
	{
		recordPending(date,sessionId,apnName,5,adCount);
		recordPending(date,sessionId,apnName,6,popupCount);
		return true;
	}

	//This function will never be called on UI thread
	public boolean recordFlow(String date,long sessionId,String apnName,long passFlow,String reducedFlow,int from)
	{
		recordPending(date,sessionId,apnName, TOTAL_KEY,passFlow);
		if(from==1)
		{
			long reduced=0;
			try {
				reduced=Integer.parseInt(reducedFlow);
			}
			catch(NumberFormatException ex)
			{}
			if(reduced!=0)
			{
				recordPending(date,sessionId,apnName,100,reduced);
			}
		}
		else if(from==4)
		{
			long reduced=0;
			try {
				reduced=Integer.parseInt(reducedFlow);
			}
			catch(NumberFormatException ex)
			{}
			if(reduced!=0)
			{
				recordPending(date,sessionId,apnName,101,reduced);
			}
		}
		else if(from==2)
		{
			if(passFlow!=0)
				recordPending(date,sessionId,apnName,-99,passFlow);
		}
		else if(from==3)
		{
			if(passFlow!=0)
				recordPending(date,sessionId,apnName,-98,passFlow);
		}
		else if(from==0)
		{
			if(reducedFlow==null)
				return false;
			// For example, "3=120,7=40" records 120 under type 3 and 40 under type 7; a plain
			// number such as "80" records 80 under type -1.
			if(reducedFlow.contains("="))
			{
				//Type=amount,Type=amount,...
				String[] records=reducedFlow.split(",");
				if(records!=null && records.length>0)
				{
					for(String record:records)
					{
						String[] nameAndFlow=record.split("=");
						if(nameAndFlow.length<2)
							continue;

						long type= TOTAL_KEY;
						long value=0;
						try
						{
							// Integer.parseInt rejects anything beyond int range; if either part
							// fails, value stays 0 and the entry is skipped.
							type=Integer.parseInt(nameAndFlow[0]);
							value=Integer.parseInt(nameAndFlow[1]);
						}
						catch(NumberFormatException ex)
						{}
						if(value!=0)
							recordPending(date,sessionId,apnName,type,value);
					}
				}

			}
			else
			{
				long type= -1;
				long value=0;
				try {
					value=Integer.parseInt(reducedFlow);
				}
				catch(NumberFormatException ex)
				{}
				if(value!=0)
					recordPending(date,sessionId,apnName,type,value);
			}
		}
		return true;
	}

	/**
	 * Only the table changes; pending records and the in-memory snapshot keep their amounts, so
	 * the next flush writes pending totals back.
	 */
	public void deleteOtherRecords()
	{
		String sql="delete from metrics where type not in (5,6)";
        DBHelper db =  MainDatabase.getInstance();
		try {
			if(db.exist("metrics"))
				db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	public void deleteAdRecords()
	{
		String sql="delete from metrics where type in (5,6)";
        DBHelper db =  MainDatabase.getInstance();
		try {
			if(db.exist("metrics"))
				db.execSQL(sql);
		} catch (Exception e) {
	    }
	}

	/**
	 * Returns false if flushPending throws.
	 */
	public boolean tryFlush()
	{
		boolean flushResult=false;
		try{
			flushResult=flushPending();
		}
		catch(Exception ex)
		{}
		return flushResult;
	}

}
