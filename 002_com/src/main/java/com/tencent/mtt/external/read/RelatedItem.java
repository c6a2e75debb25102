package com.tencent.mtt.external.read;

import java.util.ArrayList;

/**
 * itemId is a boxed Long, so it may be null.
 */
public class RelatedItem {

	public Long itemId;
	public String title;
	public String summary;
	public ArrayList<String> tags;
	
}
