/*
 * Holds a static map from "uifw_"-prefixed resource names to the resource names used in their
 * place, filled once by the static initializer.
 */
package com.tencent.mtt.base.resource;

import java.util.HashMap;

public class SkinResourceNames {
	/**
	 * The map is public and mutable, so any caller can add or replace entries after
	 * initialization.
	 */
	public static HashMap<String, String> resourceNameMap = new HashMap<String, String>();

	/**
	 * Each put replaces an existing value, so calling this again resets these keys but leaves
	 * other entries in place.
	 */
	public static void initNameMap() {
		resourceNameMap.put("uifw_theme_list_item_bg_normal", "theme_list_item_bg_normal");
		// Not every value is the key minus its prefix; here the pressed background maps to a color
		// name with a different wording.
		resourceNameMap.put("uifw_theme_list_item_bg_pressed", "theme_list_item_pressed_color");
		resourceNameMap.put("uifw_theme_recyclerview_refresh_text_color", "refresh_text_color");
		resourceNameMap.put("uifw_focus_ui_focused_color", "focus_ui_focused_color");

		resourceNameMap.put("uifw_theme_common_color_a1", "theme_common_color_a1");
		resourceNameMap.put("uifw_theme_common_color_a2", "theme_common_color_a2");
		resourceNameMap.put("uifw_theme_common_color_a3", "theme_common_color_a3");
		resourceNameMap.put("uifw_theme_common_color_a4", "theme_common_color_a4");
		resourceNameMap.put("uifw_theme_common_color_a5", "theme_common_color_a5");
		resourceNameMap.put("uifw_theme_common_color_a6", "theme_common_color_a6");

		resourceNameMap.put("uifw_theme_common_color_b1", "theme_common_color_b1");
		resourceNameMap.put("uifw_theme_common_color_b2", "theme_common_color_b2");

		resourceNameMap.put("uifw_theme_common_color_c1", "theme_common_color_c1");
		resourceNameMap.put("uifw_theme_common_color_c2", "theme_common_color_c2");
		resourceNameMap.put("uifw_theme_common_color_c4", "theme_common_color_c4");

		resourceNameMap.put("uifw_theme_common_color_d2", "theme_common_color_d2");
		resourceNameMap.put("uifw_theme_common_color_d3", "theme_common_color_d3");
		resourceNameMap.put("uifw_theme_common_color_d4", "theme_common_color_d4");

		resourceNameMap.put("uifw_transparent", "transparent");

		// Two refresh icons map to names that start with novel_nav_shelf instead of the key's own
		// wording.
		resourceNameMap.put("uifw_recycler_refresh_arrow", "list_refresh_arrow");
		resourceNameMap.put("uifw_recycler_refresh_fail", "novel_nav_shelf_refresh_failed");
		resourceNameMap.put("uifw_recycler_refresh_progress", "list_refresh_progress");
		resourceNameMap.put("uifw_recycler_refresh_suc", "novel_nav_shelf_refresh_succ");

		resourceNameMap.put("uifw_theme_indicator_checked_fg_normal", "theme_indicator_checked_fg_normal");
		resourceNameMap.put("uifw_theme_indicator_unchecked_fg_normal", "theme_indicator_unchecked_fg_normal");

		resourceNameMap.put("uifw_theme_checkbox_off_fg_normal", "theme_checkbox_off_fg_normal");
		resourceNameMap.put("uifw_theme_checkbox_on_fg_normal", "theme_checkbox_on_fg_normal");
		resourceNameMap.put("uifw_theme_checkbox_off_disable_fg_normal", "theme_checkbox_off_disable_fg_normal");
		resourceNameMap.put("uifw_theme_checkbox_on_disable_fg_normal", "theme_checkbox_on_disable_fg_normal");

		// The checked radio button foreground maps to a generic selected-item resource.
		resourceNameMap.put("uifw_theme_radiobutton_on_fg", "theme_item_selected_normal");

		// The three button states map to unrelated names: a pressed item background, longtxt_bg,
		// and an unavailable-button resource.
		resourceNameMap.put("uifw_theme_styledbtn_bg_pressed", "theme_item_bg_pressed");
		resourceNameMap.put("uifw_theme_styledbtn_bg_normal", "longtxt_bg");
		resourceNameMap.put("uifw_theme_styledbtn_bg_disable", "theme_common_button_unavailable");

		resourceNameMap.put("uifw_fast_scroller", "fast_scroller");

		resourceNameMap.put("uifw_theme_scrollbar_vertical_fg_normal", "theme_scrollbar_vertical_fg_normal");

		//阅读页面 章节加载中显示图标
		resourceNameMap.put("uifw_read_summary_loading_icon", "read_summary_loading_icon");

		resourceNameMap.put("uifw_theme_setting_switch_front_normal", "theme_setting_switch_front_normal");
		resourceNameMap.put("uifw_theme_setting_switch_btn_normal", "theme_setting_switch_btn_normal");
		resourceNameMap.put("uifw_theme_setting_switch_bkg_normal", "theme_setting_switch_bkg_normal");
	}

	static {
		// Runs once when the class is initialized, so the map is filled before any code reads
		// resourceNameMap through this class.
		initNameMap();
	}
}
