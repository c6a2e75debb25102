package com.tencent.mtt.external.read;

import java.util.ArrayList;

/**
 * An article related to the one being read. id is a boxed Long, so it may be null.
 */
public class RelatedItem {

	public Long id;
	public String title;
	public String source;
	public ArrayList<String> pictureUrls;
	
}
