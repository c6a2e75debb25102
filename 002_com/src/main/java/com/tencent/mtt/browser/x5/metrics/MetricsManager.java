/*
 * Collects traffic reports and ad and popup counts and hands them to a MetricsStore on one
 * background looper thread named "MetricsStatistic", so store work is serialised on that thread,
 * except the direct flush in shutdown. Report methods post a message and return at once. Fetch
 * methods post a message carrying an empty MetricsSnapshot, then block for up to two seconds until
 * the handler fills it and notifies. handler stays null until the thread builds it: reports sent
 * before then are dropped, while fetches wait on lock. A self-rescheduling message flushes pending
 * records every five minutes.
 */
package com.tencent.mtt.browser.x5.metrics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.android.browserirob.R;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.ShutdownHandler;
import com.tencent.mtt.browser.engine.BrowserEngine;

import java.text.DecimalFormat;

public class MetricsManager implements ShutdownHandler
{
	/**
	 * Created in the constructor before the thread starts; everything except shutdown reaches it
	 * through handler messages.
	 */
	MetricsStore store;
	/**
	 * Wall-clock milliseconds at construction, used as the session id in every stored record and
	 * when fetching the session snapshot.
	 */
	long sessionStart;
	/**
	 * Assigned on the background thread; null until that thread has reached its Handler creation.
	 */
	Handler handler;
	private static MetricsManager instance;
	/**
	 * Monitor the background thread notifies once handler is set; the fetch methods wait on it.
	 */
	final Object lock=new Object();

	private MetricsManager()
	{
		store=new MetricsStore();
		//create background thread to handle statistics
		Thread statisticThread=new Thread(new Runnable() {

				public void run() {
					// Looper.prepare must run before the Handler is built so the handler binds to
					// this thread's queue instead of failing for lack of a looper.
					Looper.prepare();
					handler=new Handler() {
							@Override
							public void handleMessage(Message msg) {
								Bundle data;
								switch(msg.what)
								{
									case 0:
										String date;
										long sessionid;
										String apnName;
										long flow;
										String reduce;
										int from;
										data=msg.getData();
										date=data.getString("date");
										sessionid=data.getLong("sessionid");
										apnName=data.getString("apnName");
										flow=data.getLong("usedFlow");
										reduce=data.getString("reducedflow");
										from=data.getInt("from");
										store.recordFlow(date,sessionid,apnName,flow,reduce,from);
										break;
									case 1:	{
										//Message from: fetchSessionSnapshot
										long sessionId=msg.getData().getLong("sessionid");
										// The caller's snapshot is filled in place; copyFrom
										// replaces its maps with copies, so the caller does not
										// share the store's live session maps.
										MetricsSnapshot snapshot=(MetricsSnapshot)msg.obj;
										snapshot.copyFrom(store.getSnapshot(sessionId));
										// The fetching thread already holds this monitor and only
										// releases it inside wait, so this notify cannot come
										// before the wait begins.
										synchronized (msg) {
											msg.notify();
										}
									}
										break;
									case 2: {
										MetricsSnapshot snapshot=(MetricsSnapshot)msg.obj;
										String startDate=msg.getData().getString("startdate");
										String endDate=msg.getData().getString("enddate");
										snapshot.copyFrom(store.queryRange(startDate,endDate));
										synchronized (msg) {
											msg.notify();
										}
									}
										break;
									case 6:
										//Message from: requestDeleteOthers
										store.deleteOtherRecords();
										break;
                                    case 7:
                                        //Periodic flush, rescheduled each time
                                        store.tryFlush();
                                        // Rescheduling here keeps the flush repeating every 300000
                                        // ms (five minutes) for the life of the looper.
                                        handler.sendEmptyMessageDelayed(7,300000l);
                                        break;
                                    case 8:
										//Message from: fetchSnapshot
										MetricsSnapshot snapshot=(MetricsSnapshot)msg.obj;
										snapshot.copyFrom(store.queryAll());
										synchronized (msg) {
											msg.notify();
										}
										break;
									case 9:
										//Message from: reportAdAndPopup
										data=msg.getData();
										String apnName2=data.getString("apnName");
										int adFiltered=data.getInt("adFiltered");
										int popupBlocked=data.getInt("popupBlocked");
										// Unlike reportFlow, the date is taken here when the
										// message is handled, not when it was posted.
										java.sql.Date currentDate=new java.sql.Date(System.currentTimeMillis());
										store.recordAdAndPopup(currentDate.toString(),sessionStart,apnName2,adFiltered,popupBlocked);
										break;
									case 10:
										//Message came from: requestDeleteAds
										store.deleteAdRecords();
										break;
								}
							}
						};

					// Wakes every fetch call blocked in the handler==null loop.
					synchronized (lock) {
						lock.notifyAll();
					}

					// The first periodic flush runs five minutes after the thread starts.
					handler.sendEmptyMessageDelayed(7,300000l);

					Looper.loop();
				}
			},"MetricsStatistic");
		statisticThread.start();
		sessionStart=System.currentTimeMillis();
	}

	/**
	 * Synchronized so that concurrent first calls create only one manager and one background
	 * thread.
	 */
	public synchronized static MetricsManager getInstance()
	{
		if(instance==null)
		{
			instance=new MetricsManager();
		}
		return instance;
	}

	/**
	 * Divides the sum of general-type flow by that sum plus the TOTAL_KEY totals, across the
	 * category 0, 1 and 2 maps of all stored rows. For example, general 3072 and totals 1024 give
	 * 3072/4096 = 0.75.
	 */
	public synchronized float getFlowRatio(long[] details)
	{
		float ratio=0;
		MetricsSnapshot snapshot=fetchSnapshot();
		long type1Flow=snapshot.sumType1Flow()+snapshot.sumType0Flow()+snapshot.sumType2Flow();
		long reduced=snapshot.getBaseType1() +snapshot.getBaseType0()+snapshot.getBaseType2();
		// Below 1024 the ratio stays 0, which also avoids dividing by zero when both values are 0.
		if(type1Flow>=1024) //Count only from 1024 on
			ratio=(float)type1Flow/(type1Flow+reduced);
		// A non-null details array must hold at least two elements.
		if(details!=null)
		{
			details[0] = type1Flow;
			details[1] = reduced;
		}
		return ratio;
	}

	public void reportAdAndPopup(String apnName,int adFiltered,int popupBlocked)
	{
		// Dropped silently while handler is still null.
		if(handler!=null)
		{
			Message msg=handler.obtainMessage(9);
			Bundle data=msg.getData();
			data.putString("apnName",apnName);
			data.putInt("adFiltered",adFiltered);
			data.putInt("popupBlocked",popupBlocked);
			msg.sendToTarget();
		}
	}

	public void reportFlow(String apnName,long usedFlow,String reducedflow,int from)
	{
		java.sql.Date date=new java.sql.Date(System.currentTimeMillis());
		if(handler!=null)
		{
			Message msg=handler.obtainMessage(0);
			Bundle data=msg.getData();
			data.putString("date",date.toString());
			data.putLong("sessionid",sessionStart);
			data.putString("apnName",apnName);
			data.putLong("usedFlow",usedFlow);
			data.putString("reducedflow",reducedflow);
			data.putInt("from",from);
			msg.sendToTarget();
		}
	}

	/**
	 * Flushes pending records, then aggregates every stored row. After a timeout or interrupt it
	 * returns whatever the handler has filled so far, possibly nothing.
	 */
	public MetricsSnapshot fetchSnapshot()
	{
		MetricsSnapshot result=new MetricsSnapshot();

		if(handler==null)
		{
			synchronized (lock) {
				try {
					while(handler==null)
						lock.wait();
				} catch (InterruptedException ignore) {
					return result;
				}
			}
		}

		Message msg=handler.obtainMessage(8,result);
		// The lock is taken before sending so the handler's notify cannot be lost before wait
		// starts.
		synchronized (msg) {
			msg.sendToTarget();
			try {
				msg.wait(2000l);
			} catch (InterruptedException e) {
			}
		}
		return result;
	}

	public MetricsSnapshot fetchSessionSnapshot()
	{
		MetricsSnapshot result=new MetricsSnapshot();

		if(handler==null)
		{
			synchronized (lock) {
				try {
					while(handler==null)
						lock.wait();
				} catch (InterruptedException ignore) {
					return result;
				}
			}
		}

		Message msg=handler.obtainMessage(1,result);
		// sessionStart goes in the message, though getSnapshot on the store does not use it.
		msg.getData().putLong("sessionid",sessionStart);
		synchronized (msg) {
			msg.sendToTarget();
			try {
				msg.wait(2000l);
			} catch (InterruptedException e) {
			}
		}
		return result;
	}

	public void requestDeleteOthers()
	{
		if(handler!=null)
			handler.obtainMessage(6).sendToTarget();
	}

	public void requestDeleteAds()
	{
		if(handler!=null)
			handler.obtainMessage(10).sendToTarget();
	}

	public void showSavedToast()
	{
		// Converts this session's general flow from bytes to whole KB. For example, 300000 bytes
		// gives 292 KB, shown as "292" with the KB unit; 2000000 bytes gives 1953 KB, shown as
		// 1953/1024.0 formatted to "1.9" with the MB unit.
		MetricsSnapshot snapshot=fetchSessionSnapshot();
		long real= snapshot.sumType1Flow() +snapshot.sumType2Flow()+snapshot.sumType0Flow();
		real/=1024;
		if(real>=200) //Show savings message only from 200K on
		{
			String valueStr,typeStr;
			if(real<1024)
			{
				valueStr=String.valueOf(real);
				typeStr= ResourceHelper.getStringById(R.string.flow_unit_kb);
			}
			else
			{
				valueStr=new DecimalFormat("0.0").format(real/1024.0);
				typeStr= ResourceHelper.getStringById(R.string.flow_unit_mb);
			}
			String message= ResourceHelper.getStringById(R.string.flow_saved_prefix)+valueStr+typeStr+ ResourceHelper.getStringById(R.string.flow_saved_suffix);
			try{
				// Any exception from getting the context or showing the toast is swallowed.
				Toast.makeText(BrowserEngine.getInstance().getContext(),message,Toast.LENGTH_SHORT).show();
			}
			catch(Exception ex)
			{}
		}
	}

	@Override
	public void shutdown() {
		// Runs on the caller's thread, not through the handler.
		store.tryFlush();
	}
	}
