/*
 * Loads a skin's name, title and thumb icons, description and type from the "skin" section of an
 * INI file opened through FileCopyUtils.
 */
package com.tencent.mtt.base.resource;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.utils.FileCopyUtils;

import java.io.File;
import java.io.InputStream;

public class SkinInfo {
	public String name = null;
	public String titleIcon = null;
	public String thumbIcon = null;
	public String description = null;
	public int type;
	private String skinDir;
	private String fileName;

	/**
	 * Returns true only when a non-empty name is found and either the type is 6 or the description
	 * is non-empty. Fields may already be overwritten even when the result is false.
	 */
	public boolean load(String skinDir, String fileName) {
		boolean result = false;

		File skinFile = new File(skinDir, fileName);
		// The limit is 5 × 1024 × 1024 = 5,242,880 bytes, and a file of exactly that size passes.
		// A missing file skips this check and is left to openStream.
		if (skinFile != null && skinFile.exists() && skinFile.length() > 5 * 1024 * 1024)
			return result;

		InputStream is = FileCopyUtils.openStream(skinDir, fileName);
		if (is != null) {
			IniFileParser.IniDocument doc = new IniFileParser().parseStream(is);
			if (doc != null) {
				String str = doc.getValue("skin", "name");
				if (!StringUtils.isEmpty(str)) {
					this.name = str;
					this.skinDir = skinDir;
					this.fileName = fileName;

					this.titleIcon = doc.getValue("skin", "title_icon");
					this.thumbIcon = doc.getValue("skin", "thumb_icon");
					this.description = doc.getValue("skin", "description");
					this.type = doc.getInt("skin", "type");
					if (this.type == 6 || !StringUtils.isEmpty(description)) {
						result = true;
					}
				}
			}
		}
		FileCopyUtils.closeStream();

		return result;
	}

}
