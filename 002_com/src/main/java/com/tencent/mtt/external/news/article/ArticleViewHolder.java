/*
 * Recycler item holder for one article row that keeps the row's data, image and watermark. On a
 * layout change with screen id 100 it refreshes the image's load setting and the watermark's
 * half-strength night mask, skipping either view when it is null.
 */
package com.tencent.mtt.external.news.article;

import com.tencent.mtt.external.read.ReadItemInfo;
import com.tencent.mtt.external.read.ReadUrlHelper;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemBase;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

public class ArticleViewHolder extends EditableItemBase
{
	public ReadItemInfo article;
	public ArticleImageView imageView;
	public QBImageView2 watermark;

	public ArticleViewHolder()
	{
	}

	@Override
	public void onLayoutChanged(int screenId, int param)
	{
		super.onLayoutChanged(screenId, param);

		if (100 == screenId && imageView != null)
		{
			imageView.applyShader();
		}

		if (100 == screenId && watermark != null)
		{
			ReadUrlHelper.enableNightMask(watermark, 0.5f);
		}
	}

}
