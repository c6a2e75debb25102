/*
 * A picture cell for the list adapter that remembers its bound item and ignores its own layout
 * requests, because requestLayout is overridden to do nothing.
 */
package com.tencent.mtt.external.news.article;

import android.content.Context;

import com.tencent.mtt.external.read.ReadInstance;
import com.tencent.mtt.external.read.ReadItemInfo;

public class ReadPicItemView extends ArticleImageView
{
	public ReadItemInfo item;
	public ReadPicItemView(Context c, ReadInstance info) {
		super(c, info);
	}
	public void requestLayout()
	{
	}
}
