/*
 * Deletes, for each non-empty path in the array, the file named by that path plus a fixed suffix,
 * through FileUtil.delete, and logs each target first.
 */
package com.solletia.player.core.file;

import com.solletia.player.utils.FileUtil;
import com.solletia.player.utils.Logger;

import java.io.File;

/**
 * 文件清理
 * 
 */
public final class FileCleaner {

	/**
	 * 删除每个路径加上后缀后对应的文件
	 * 
	 * @param taskPaths
	 *            路径列表
	 * @param suffix
	 *            追加到每个路径后的后缀
	 */
	public static void deletePaths(String[] taskPaths,String suffix) {
		if (taskPaths == null || taskPaths.length == 0
				|| suffix == null) {
			return;
		}
		for (String taskPath : taskPaths) {
			// Null or empty entries are skipped, so the suffix alone never becomes a target; "a/b"
			// with ".tmp" deletes "a/b.tmp".
			if (taskPath != null && taskPath.length() != 0) {
				taskPath = taskPath + suffix;
				Logger.info("QFileUtil", "delete p2p path:" + taskPath);
				FileUtil.delete(new File(taskPath));
			}
		}
	}
}
