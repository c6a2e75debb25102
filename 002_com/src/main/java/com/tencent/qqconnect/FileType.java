/*
 * Guesses an image format from its first ten bytes by matching fixed bytes at fixed offsets,
 * checked in order: offsets 1-3 give png, 0-2 give gif, 6-9 give jpg; anything else yields null.
 */
package com.tencent.qqconnect;

import java.io.IOException;
import java.io.InputStream;

public class FileType {
	
	public static String getFileType(InputStream in) throws IOException {
		byte buf[] = new byte[10];
		
		in.read(buf, 0, buf.length);
		return getType(buf);
	}
	
	
	public static String getType(byte buf[]) {
		String type = null;
		
		if (buf[1] == 0x50 && buf[2] == 0x4E && buf[3] == 0x47) {
			type = "png";
		} else if (buf[0] == 0x47 && buf[1] == 0x49 && buf[2] == 0x46) {
			type = "gif";
		} else if (buf[6] == 0x4A && buf[7] == 0x46 && buf[8] == 0x49
				&& buf[9] == 0x46) {
			type = "jpg";
		}
		return type;
	}
}
