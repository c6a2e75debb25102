/*
 * Plain holder for a title, an image address and a link.
 */
package com.tencent.mtt.external.read;

public class ReadMeta {

	public String title;
	public String imageUrl;
	public String linkUrl;
	
}
