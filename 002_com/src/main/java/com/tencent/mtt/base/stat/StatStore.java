/*
 * Keeps timing and value data for the current start-up in one record and carries earlier records
 * through a binary file. load reads the file's records into memory and then save writes the
 * current record followed by those records, so stored records pile up across runs until
 * clearAndSave empties the list. markEnd and onHomePageActive measure from startTime, which
 * markStart sets.
 */
package com.tencent.mtt.base.stat;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.BrowserFileHelper;
import com.tencent.mtt.browser.Loadable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StatStore implements Loadable {

	private static StatStore instance = null;
	
	public long startTime = 0;
	private boolean loaded = false;
	/**
	 * Records read by load; the current record is never placed in this list, only written ahead of
	 * it.
	 */
	private ArrayList<StatEntry> records = null;
	private int version = 1;
	private StatEntry currentRecord = null;
	
	private StatStore() {
		records = new ArrayList<StatEntry>();
		currentRecord = new StatEntry();
	}
	
	public static StatStore getInstance() {
		if(instance == null) {
			instance = new StatStore();
		}
		return instance;
	}
	
	public synchronized void setRecordType(int type) {
		currentRecord.type = type;
	}
	
	public synchronized void putValue(String key, float value) {
		currentRecord.putValue(key, value);
	}
	
	public synchronized void setLoginSucceeded(boolean flag) {
		currentRecord.flag = flag;
	}
	
	public void markStart() {
		startTime = System.currentTimeMillis();
	}
	
	public synchronized void markEnd() {
		long endTime = System.currentTimeMillis();
		currentRecord.costTime = (endTime - startTime);
	}
	
	private boolean homeActiveRecorded = false;

	/**
	 * Once per run, the milliseconds from markStart until the start page became active go into the
	 * current record as "home_active". Nothing is recorded before markStart.
	 */
	public synchronized void onHomePageActive() {
		if (homeActiveRecorded || startTime == 0) {
			return;
		}
		homeActiveRecorded = true;
		putValue("home_active", System.currentTimeMillis() - startTime);
	}

	public synchronized boolean isLoaded() {
		return loaded;
	}
	
	public synchronized void save() {

		// The current record goes first, so the next load reads it back as the first element of
		// records.
		File path = BrowserFileHelper.getBootStatFile();
		ArrayList<StatEntry> rcds = new ArrayList<StatEntry>();
		rcds.add(currentRecord);
		if(records.size() > 0) {
			rcds.addAll(records);
		}
		
		if(path == null) return;
		DataOutputStream stream = null; 
		try {
			if(!path.exists()) {
				path.createNewFile();
			}

			stream = new DataOutputStream(FileUtils.openOutputStream(path));
			// Layout: int version, int record count, then per record a long cost time, int type,
			// boolean flag, int value count and that many UTF key and float pairs; load reads the
			// fields in the same order.
			stream.writeInt(version);
			int size = rcds.size();
			stream.writeInt(size);

			for(int i = 0; i < size; i ++) {
				StatEntry rcd = rcds.get(i);
				stream.writeLong(rcd.costTime);
				stream.writeInt(rcd.type);
				stream.writeBoolean(rcd.flag);
				
				HashMap<String, Float> vs = rcd.values;
				stream.writeInt(vs.size());
				for(Map.Entry<String, Float> entry : vs.entrySet()) {
					stream.writeUTF(entry.getKey());
					stream.writeFloat(entry.getValue());
				}
			}
			
		} catch (Exception e) {
			
		} catch (OutOfMemoryError e) {
			
		} finally {
			if(stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
				stream = null;
			}
		}
	}

	/**
	 * Returns the live list, so callers see and change the stored records directly.
	 */
	public synchronized ArrayList<StatEntry> getRecords() {
		return records;
	}
	
	public synchronized void clearAndSave() {
		records.clear();
		save();
	}
	
	@Override
	public synchronized void load() {
		File path = BrowserFileHelper.getBootStatFile();
		if(path == null) return;
		DataInputStream stream = null; 
		try {
			if(!path.exists()) {
				return;
			}
			stream = new DataInputStream(FileUtils.openInputStream(path));
			int v = stream.readInt();
			// A file of another version or with no records loads nothing and leaves loaded false;
			// the save in the finally block then overwrites it with what is in memory.
			if(v != version) {
				return;
			}
			int count = stream.readInt();
			if(count <= 0) {
				return;
			}
			
			for(int i = 0; i < count; i ++) {
				StatEntry rcd = new StatEntry();
				long costTime = stream.readLong();
				int type = stream.readInt();
				boolean flag = stream.readBoolean();
				
				int num = stream.readInt();
				for(int k = 0; k < num; k ++) {
					String key = stream.readUTF();
					float val = stream.readFloat();
					rcd.putValue(key, val);
				}
				
				rcd.costTime = costTime;
				rcd.type = type;
				rcd.flag = flag;
				
				records.add(rcd);
			}
			// Set only after every record was read; a failure partway keeps the records read so
			// far but leaves loaded false.
			loaded = true;
		} catch (Exception e) {
			
		} catch (OutOfMemoryError e) {
			
		} finally {
			// the current record is always written back, whatever was read
			try {
				save();
				if(stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
			stream = null;
		}
	}
}
