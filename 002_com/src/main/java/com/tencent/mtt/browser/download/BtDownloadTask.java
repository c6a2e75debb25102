/*
 * Runs one BitTorrent download as a DownloadTask2 whose actual transfer is delegated to the plugin
 * manager reached through manager.getXLPluginManager(). startTask has three paths. A task with
 * progress or a plugin id is resumed. If a non-empty seed file is already in the save folder, the
 * plugin is asked to create a BT task from the chosen file indexes. Otherwise the plugin is asked
 * to fetch the seed first. The plugin's reports arrive as DownloadTaskInfo objects through
 * updateFromInfo and the apply*Info methods, which copy speed, id, name and sizes and move status.
 * The chosen indexes persist in a hidden temp file beside the download, so every constructor
 * reloads them through init().
 */
package com.tencent.mtt.browser.download;

import com.android.browserirob.R;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.galdara.downloadplatforms.DownloadTaskInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Status is set to 2 by startTask and running updates, 3 by applyFinishedInfo and 5 by
 * setStateError; pause() calls the plugin only while status is 1 or 2.
 */
public class BtDownloadTask extends DownloadTask2 {
	

	private String tempName = "";//临时下载的名字 
	/**
	 * Stays -1 until a constructor argument or a plugin report sets it; startTask treats any value
	 * of 0 or more as a task the plugin can resume.
	 */
	private int taskId = -1;//dl组件内部分配的ID
	private float downloadSpeed = 0;//下载速度
	private int errorCode = -1;//下载出错的原因
	/**
	 * Used by updateFromInfo to send at most one running-state notification per 1000 ms.
	 */
	private long lastUpdateTime = 0; //上次更新任务的时间 
	/**
	 * Indexes into the seed's file list chosen by the user; null until set or loaded, and stored
	 * as given, not copied.
	 */
	private int[] fileIndexes = null;//记录任务目标文件的索引 
	

	
		
	public BtDownloadTask(int id, byte type, String url, String dir,String temp_name,
			String filename, long file_size, long downloaded_size, boolean silent,
			String userAgent, int nFlag, boolean isPauseNeeded, long nDownloadDuration, String cookies, int task_id) {
		
		super(id, type, url, filename, dir, file_size, downloaded_size, silent, userAgent, 
				nFlag,isPauseNeeded,nDownloadDuration,cookies); 
		this.taskId = task_id;
		tempName = temp_name;
		// Must run after tempName is assigned, because the temp file path it reads is built from
		// tempName and the folder set by super.
		init();
	}

	public BtDownloadTask(int id, String url, String dir,String temp_name,String filename, long file_size,
			long downloaded_size, boolean isChunked, String userAgent, int nFlag, boolean isPauseNeeded,int task_id) {
		
		super(id,url,filename,dir,file_size,downloaded_size,isChunked,userAgent,nFlag,isPauseNeeded); 
		this.taskId = task_id;
		tempName = temp_name;
		init();
	}
	
	public BtDownloadTask(String url, String dir,String temp_name,String filename, long file_size, String userAgent,int task_id) {
		
		super(url,filename,dir,file_size,userAgent); 
		this.taskId = task_id;
		tempName = temp_name;
		init();
	}
	
	private void init() {
		setFlags(getFlags() | 0x1000000);//标志这是一个bt任务 
		loadFileIndexes();//读取文件索引
	}

	
	/**
	 * Hidden file named "." + tempName + ".btdltmp" in the save folder, separate from the seed
	 * file, which is named tempName itself; e.g. tempName "abc" gives ".abc.btdltmp".
	 */
	private File getTempFile() {
		return new File(fileFolderPath,"." + tempName + ".btdltmp");
	}
	
	/*
	 * 文件索引信息格式 条数N：4字节；值A[0],A[1]...A[N]：4字节
	 * A[0]-> A[N-1] 表示索要下载的文件在原始种子里的文件索引
	 * 
	 */
		
	/*
	 * 保存所要下载文件的索引信息
	 */
	private void saveFileIndexes() {
		
		// A null or empty array writes nothing, so any earlier file keeps its old indexes.
		if(fileIndexes != null && fileIndexes.length>0) {
			File file = getTempFile();
			if(!file.exists()) {
				try {
					file.createNewFile();//创建文件
				} catch (IOException e) {
					return;
				}
			}
			
			RandomAccessFile raf = null;
			try {
			
				if(file != null && file.exists()) {
					raf = new RandomAccessFile(file, "rw");//打开  方式是 rw 读写方式 
				} else {
					raf = null;
				}
				if(raf != null) {
					// Writes from offset 0 without truncating; bytes left over from a longer
					// earlier list are never read, because loadFileIndexes stops at the count in
					// the first int. E.g. {2, 5} writes 12 bytes: 2, 2, 5, each as a big-endian
					// int.
					raf.seek(0);//起始位置 
					raf.writeInt(fileIndexes.length);
					for(int i=0; i < fileIndexes.length; i++) {
						raf.writeInt(fileIndexes[i]);
					}
				}
			} catch(Exception e) {
				
			} finally {
				if(raf != null)
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * 读取临时文件里文件索引信息
	 */
	private void loadFileIndexes() {
		
		File file = getTempFile();
		if(file != null && file.exists()) {
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file, "r");
			} catch (FileNotFoundException e) {
				raf = null;
			}
			if(raf != null) {
				try {
					// A file shorter than four bytes, or shorter than its count claims, throws
					// EOFException, which the catch swallows, leaving fileIndexes as it was (null
					// during construction).
					int len = raf.readInt();
					// A negative count passes this check but makes new int[len] throw, and that is
					// swallowed the same way.
					if(len < 1000) {//条数过大时不读取
						int[] indexes = new int[len];
						for(int i=0; i < len; i++) {
							indexes[i] = raf.readInt();
						}
						// Assigned only after every entry is read, so a partial read never
						// replaces the field.
						fileIndexes = indexes;
					}
				} catch(Exception e) {
					
				} finally {
					if(raf != null)
						try {
							raf.close();
						} catch (IOException e) {
						}
				}
			}
		}
	}
	
	/**
	 * Returns 101 for every input; the switch's only case, -1, does nothing.
	 */
	private int toStatusCode(int error) {
		int state = 101;
		switch(error) {
		case -1://未知错误
			break;
		}
		return state;
	}
	
	@Override
	public int getTaskType() {
		return 1;
	}


	/*
	 * 暂停任务 
	 */
	@Override
	public void pause() {
		if(stopped) {
			return; //保护一下，避免暂停多次
		} 
		stopped = true;
		// In any other status the stopped flag is still set and listeners are notified, but the
		// plugin is not called.
		if(status == 1 || status == 2) {
			manager.getXLPluginManager().pauseTask(this);
			notifyStateChanged();//通知任务状态改变 
		} else {
			notifyStateChanged();//通知任务状态改变  
		}
	}
	
	//设置任务出错状态 
	public void applyErrorInfo(DownloadTaskInfo info) {
		downloadSpeed = info.getDownloadSpeed();
		taskId = info.getTaskId();
		errorCode = info.getErrorCode();
		// toStatusCode yields 101 here, then setStateError sets status 5 and notifies listeners.
		statusCode = toStatusCode(errorCode);

		setStateError();
	}
	
	/*
	 * 设置用户选择的文件索引信息
	 */
	public void setFileIndexes(int[] indexes) {
		// Saved to the temp file so a task rebuilt later reloads the same choice; null or empty is
		// kept in memory only.
		fileIndexes = indexes;
		saveFileIndexes();//保存到临时文件里 
	}
	
	
	/* 
	 * 恢复暂停后的任务 
	 */
	@Override
	public void resume() {
		if(stopped) {//如果已经被停止，直接通知任务状态 
			notifyStateChanged();
		} else {
			// startTask sends tasks with progress or a plugin id here instead of creating a new
			// plugin task.
			manager.getXLPluginManager().resumeTask(this);
		}
	}
	
	@Override
	public void onIdle() {
	}

	/*
	 * 得到当前的下载速度 
	 */
	@Override
	public float getDownloadSpeed() {
		return downloadSpeed;
	}

	@Override
	public void onRemoved() {
	}

	/**
	 * 获取错误信息 。
	 */
	@Override
	public String getErrorMessage() {
		// Maps errorCode to a string resource: -1, 1 and 3 through 26 each have their own entry,
		// while 0, 2 and any other code get the default.
		String message;

		switch(errorCode) {
		case -1://未知错误
			message = ResourceHelper.getStringById(R.string.alw);
			break;
		case 1:
			message = ResourceHelper.getStringById(R.string.aly);
			break;
		case 3:
			message = ResourceHelper.getStringById(R.string.alz);
			break;
		case 4:
			message = ResourceHelper.getStringById(R.string.am0);
			break;
		case 5:
			message = ResourceHelper.getStringById(R.string.am1);
			break;
		case 6:
			message = ResourceHelper.getStringById(R.string.am2);
			break;
		case 7:
			message = ResourceHelper.getStringById(R.string.am3);
			break;
		case 8:
			message = ResourceHelper.getStringById(R.string.am4);
			break;
		case 9:
			message = ResourceHelper.getStringById(R.string.am5);
			break;
		case 10:
			message = ResourceHelper.getStringById(R.string.am6);
			break;
		case 11:
			message = ResourceHelper.getStringById(R.string.am7);
			break;
		case 12:
			message = ResourceHelper.getStringById(R.string.am8);
			break;	
		case 13:
			message = ResourceHelper.getStringById(R.string.am9);
			break;
		case 14:
			message = ResourceHelper.getStringById(R.string.am_);
			break;
		case 15:
			message = ResourceHelper.getStringById(R.string.ama);
			break;
		case 16:
			message = ResourceHelper.getStringById(R.string.amb);
			break;
		case 17:
			message = ResourceHelper.getStringById(R.string.amc);
			break;
		case 18:
			message = ResourceHelper.getStringById(R.string.amd);
			break;
		case 19:
			message = ResourceHelper.getStringById(R.string.ame);
			break;	
		case 20:
			message = ResourceHelper.getStringById(R.string.amf);
			break;
		case 21:
			message = ResourceHelper.getStringById(R.string.amg);
			break;
		case 22:
			message = ResourceHelper.getStringById(R.string.amh);
			break;
		case 23:
			message = ResourceHelper.getStringById(R.string.ami);
			break;
		case 24:
			message = ResourceHelper.getStringById(R.string.amj);
			break;	
		case 25:
			message = ResourceHelper.getStringById(R.string.amk);
			break;
		case 26:
			message = ResourceHelper.getStringById(R.string.aml);
			break;
		default:
			message = ResourceHelper.getStringById(R.string.amm);
			break;
		}
		return message;
	}
	
	/**
	 * For plugin task type 2 it updates name and size but keeps the current values when the
	 * reported name is empty or the size is 0; type 1 replaces url. Status and listeners are left
	 * alone.
	 */
	public void updateFromTaskInfo(DownloadTaskInfo info) {
		downloadSpeed = info.getDownloadSpeed();
		taskId = info.getTaskId();
		
		if(info.getTaskType() == 2) {//文件
			String filename = info.getFileName();
			if (!StringUtils.isEmpty(filename)) {
				this.fileName = filename;
			}
			
			if(info.getFileSize() != 0) {
				totalSize = info.getFileSize();
			}
		}
		
		if(info.getTaskType() == 1) {//种子
			url = info.getUrl();
		}
	}
	
	public void deleteTempFile() {
		File file = getTempFile();
		if(file != null && file.exists()) {
			file.delete();
		}
	}
	
	public String getTempName() {
		return tempName;
	}
	
	public void addFlagBit2() {
		// Adds bit 0x2000000 on top of the 0x1000000 set in init; markSeedTask calls this.
		setFlags(getFlags() | 0x2000000);
	}
	
	public int getXLTaskId() {
		return taskId;
	}
	
	protected void setStateError() {
		// updateFromInfo and applyFinishedInfo check for 5 so error handling is not repeated.
		status = 5;
		notifyStateChanged();
	}
	
	public void applyPausedInfo(DownloadTaskInfo info) {
		downloadSpeed = info.getDownloadSpeed();
		taskId = info.getTaskId();
		if(info.getTaskType() == 2) {//文件
			fileName = info.getFileName();
		}
			
		// Unlike updateFromTaskInfo, this overwrites totalSize even with 0, and neither status nor
		// listeners change.
		totalSize = info.getFileSize();
	}
	
	public void applyStartedInfo(DownloadTaskInfo info) {
		downloadSpeed = info.getDownloadSpeed();
		taskId = info.getTaskId();
		if(info.getTaskType() == 2) {//文件 
			fileName = info.getFileName();
		}
		
		totalSize = info.getFileSize();
	}
	
	public void applyFinishedInfo(DownloadTaskInfo info) {
		// Ignored once status is 3 or 5, so a late report cannot turn a failed task into a
		// finished one or notify twice.
		if (status != 3 &&  status != 5) {
			// The index temp file is deleted once the download completes.
			if(hasPartialData()) {
				clearPartialData();
			}
			totalSize = info.getFileSize();
			downloadedSize = info.getDownloadedSize();
			fileName = info.getFileName();
			status = 3;
			notifyStateChanged();
			
		}
	}
	
	
	/**
	 * 从一条DownloadTaskInfo更新一个BtDownloadTask的信息。
	 */
	public void updateFromInfo(DownloadTaskInfo info) {
		// Tries in order: finished, plugin error state 4, plugin paused state 2, then a throttled
		// running update. Each branch is skipped when status already matches, so repeated reports
		// do not repeat the work.
		downloadSpeed = info.getDownloadSpeed();
		taskId = info.getTaskId();
		// A reported 0 keeps the progress already recorded.
		if(info.getDownloadedSize() != 0) {
			downloadedSize = info.getDownloadedSize();
		}
		fileName = info.getFileName();
		totalSize = info.getFileSize();
		// E.g. 500 of 500 bytes with status 2 completes, while 0 of 0 does not, because of the
		// nonzero check.
		if (downloadedSize != 0 && downloadedSize==totalSize && status != 3) {
			applyFinishedInfo(info);
		} else if (info.getTaskState() == 4 && status != 5) {
			applyErrorInfo(info);
		} else if (info.getTaskState() == 2 && status != 6) {
			applyPausedInfo(info);
		} else {
			long now = System.currentTimeMillis();
			// lastUpdateTime starts at 0, so the first report passes; after that, a report 600 ms
			// after the last notification is dropped and one 1200 ms after goes through. A stopped
			// task is never set back to 2 here.
			if(!stopped && now - lastUpdateTime > 1000) {
				if(info.getTaskState() == 1 ||
						info.getTaskState() == 0) {
					lastUpdateTime = now;
					status = 2;
					notifyStateChanged();
				}
			}
		}
		
	}
	
	public void setXLTaskId(int taskId) {
		this.taskId = taskId;
	}
	
	@Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void markHidden(boolean hidden) {
        this.hidden = hidden;
    }

	@Override
	public void startTask() {
		// A task stopped by pause() is not restarted.
		if(stopped) {
			return;
		}
		// Status is set and announced before any plugin call, so a creation failure below later
		// changes it to 5.
		status = 2; //设定状态
		notifyStateChanged();
		// Downloaded bytes or a plugin id both mean the plugin already holds this task.
		if(downloadedSize > 0 || taskId >= 0) {//有部分数据 
			resume();
		} else {
			File saveDirFile = new File(fileFolderPath);//创建目录 
			if(!saveDirFile.exists()){ 
				// mkdir creates only the last level of the path.
				saveDirFile.mkdir(); 
			}
			if(isSeedReady()) {//种子新就绪
				if(fileIndexes != null && fileIndexes.length > 0) {//如果用户已选中文件索引
					// The first chosen index is passed as getSeedFlags(), and the returned id is
					// what resume() and later reports use.
					taskId = manager.getXLPluginManager().createBtTask(fileFolderPath, tempName, fileIndexes, getSeedFlags());
				} else {
					// A seed that is present but has no chosen files is treated as an error.
					setStateError();
				}

			} else {//种子还没准备好
				try {
					// Any exception from the plugin becomes status 5 instead of propagating.
					manager.getXLPluginManager().createTask(this);//下载种子
				} catch (Exception e) {
					setStateError();
				}
			}
			// If pause() ran during the plugin calls, listeners are notified again so the stopped
			// state is the last one they see.
			if(stopped) {
				notifyStateChanged();
			}
		}
	}


	


	public String getSaveDir() {
		return fileFolderPath;
	}

	/** The seed (torrent) file is kept under the temp name in the save folder. */
	public String getSeedFileName() {
		return tempName;
	}

	public void markSeedTask() {
		addFlagBit2();
	}

	public boolean isSeedReady() {
		// A missing, non-regular or empty seed file means not ready, as does isSeedTask()
		// returning false.
		File seed = new File(fileFolderPath, tempName);
		return isSeedTask() && seed.isFile() && seed.length() > 0;
	}

	/** The plugin's default file index: the first one the user chose. */
	public int getSeedFlags() {
		// E.g. {4, 9} gives 4; null or empty gives 0.
		return fileIndexes != null && fileIndexes.length > 0 ? fileIndexes[0] : 0;
	}

	public boolean hasPartialData() {
		// True while the index temp file exists; applyFinishedInfo uses this to decide whether to
		// delete it.
		return getTempFile().exists();
	}

	public void clearPartialData() {
		deleteTempFile();
	}
}
