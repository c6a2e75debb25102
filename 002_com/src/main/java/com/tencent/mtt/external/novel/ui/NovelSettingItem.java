/*
 * Adds null-checked setters to the base setting row for the arrow's visibility and for the title
 * and description text colour keys. Each setter does nothing when its view is null.
 */
package com.tencent.mtt.external.novel.ui;

import android.content.Context;

import com.tencent.mtt.browser.setting.SettingItemView;

public class NovelSettingItem extends SettingItemView {

	public NovelSettingItem(Context context, int accessId) {
		super(context, accessId);
	}

	public void setArrowVisibility(int visibility) {

		if (arrowIcon != null) {
			arrowIcon.setVisibility(visibility);
		}

	}

	public void setTitleColorKey(String colorKey) {
		if (titleView != null) {
			titleView.setTextColorKey(colorKey);
		}
	}

	public void setDescriptionColorKey(String colorKey) {
		if (descriptionView != null) {
			descriptionView.setTextColorKey(colorKey);
		}
	}

}
