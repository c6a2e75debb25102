package com.galdara.downloadplatforms;

/**
 * 解析种子后的返回信息，包含种子中文件的路径
 */
public class TorrentSeedInfo {
	/**
	 * 文件名称
	 */
	private String mFileName;

	/**
	 * 文件路径
	 */
	private String mFilePath;

	/**
	 * 文件大小
	 */
	private long mFileSize;

	/**
	 * 对应种子中的文件列表序号
	 */
	private int mFileIndex;

	/**
	 * 缺省构造函数
	 */
	public TorrentSeedInfo() {
	}

	/**
	 * 不含大小及序号的构造函数
	 * @param fileName    文件名称
	 * @param filePath    文件路径
	 */
	public TorrentSeedInfo(String fileName, String filePath) {
		// Size and file index stay 0 here, so a 0 index cannot be told apart from a real index 0.
		this.mFileName = fileName;
		this.mFilePath = filePath;

	}

	/**
	 * 构造函数
	 * 
	 * @param fileName  文件名称
	 * @param filePath  文件路径
	 * @param fileSize  文件大小
	 * @param fileIndex 种子中的文件序号
	 */
	public TorrentSeedInfo(String fileName, String filePath, int fileSize,
	int fileIndex) {
		this.mFileName = fileName;
		this.mFilePath = filePath;
		// fileSize arrives as an int, so this constructor cannot take sizes above
		// Integer.MAX_VALUE; setFileSize accepts the full long range.
		this.mFileSize = fileSize;
		this.mFileIndex = fileIndex;

	}

	public int getFileIndex() {
		return mFileIndex;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileIndex(int fileIndex) {
		this.mFileIndex = fileIndex;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.mFilePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.mFileSize = fileSize;
	}
}
