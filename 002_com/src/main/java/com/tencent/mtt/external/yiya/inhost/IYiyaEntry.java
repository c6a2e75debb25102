package com.tencent.mtt.external.yiya.inhost;

import android.app.Dialog;
import android.content.Context;

import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.inputmethod.InputMethodTarget;

/**
 * What the host calls on the voice plug-in: initRes hands it the host's resource ids in the order
 * of the plug-in's keys, show opens a voice dialog (style 0 or 1 to search by voice, 2 to type
 * by voice into target) and getVoiceDialog returns the dialog of a style that is open, or null.
 */
public interface IYiyaEntry {
    /** The plug-in class that the host creates by name as its entry. */
    String ENTRY_CLASS = "com.tencent.mtt.external.yiya.view.VoiceDialogManager";
    /** The plug-in's resource table, which takes the host's ids through initRes. */
    String RES_CLASS = "com.tencent.mtt.external.yiya.view.VoiceResMgr";
    /**
     * The host resources the plug-in asks for, as "type/name", in the order of its keys (VoiceResMgr):
     * initRes gets their ids in this order, 0 for one the host does not have.
     */
    String[] RES_NAMES = {
            "string/yiya_voice_cancel_failed",
            "string/yiya_voice_cancel_succ",
            "string/yiya_voice_start_record_failed",
            "string/yiya_voice_start_record_succ",
            "string/yiya_voice_unrecogernize_tip",
            "string/error_network",
            "raw/yiya_voice_start",
            "string/yiya_voice_deal_tip",
            "string/yiya_system_voice_timeout",
            "string/yiya_system_voice_retry",
            "string/yiya_voice_speak_tip",
            "string/yiya_no_net_tips_print",
            "string/yiya_voice_recording_tip",
            "string/yiya_voice_recorder_read_error",
            "style/FloatDlgStyle",
            "dimen/yiya_voice_dialog_width",
            "dimen/yiya_voice_dialog_height",
            "drawable/common_dialog_background",
            "style/alertdialogAnimation",
            "dimen/yiya_voice_dialog_y",
            "drawable/theme_yiya_microphone_bank",
            "drawable/theme_yiya_microphone_normal",
            "drawable/theme_yiya_microphone_input",
            "color/yiya_voice_btn_bg_color",
            "drawable/theme_yiya_microphone_input_fg",
            "dimen/yiya_voice_btn_bg_inputting_max",
            "dimen/yiya_voice_btn_bg_max",
            "dimen/yiya_voice_btn_bg_min",
            "drawable/theme_yiya_voice_processing",
            "dimen/yiya_voice_btn_fg_max",
            "dimen/yiya_voice_btn_fg_min",
            "dimen/yiya_voice_btn_fg_step",
            "dimen/dialog_button_height",
            "color/theme_common_color_d4",
            "drawable/theme_dialog_btn_pressed",
            "color/theme_common_color_a1",
            "dimen/yiya_voicedialog_tiptxt_top_margin",
            "dimen/common_fontsize_t4",
            "color/theme_common_color_a4",
            "dimen/yiya_voicedialog_hinttxt_top_margin",
            "dimen/common_fontsize_t2",
            "drawable/theme_dialog_content_bkg_normal",
            "string/cancel",
            "dimen/yiya_voice_btn_panel_height",
            "color/yiya_voice_bg_color",
            "string/yiya_nativepage_title",
            "array/yiya_op_tips",
            "drawable/yiya_shadow",
            "dimen/yiya_voice_btn_size",
            "string/yiya_voice_timeout_tip",
            "raw/yiya_voice_audio_end",
            "dimen/yiya_voice_dialog_height_H",
            "dimen/dialog_button_height_H",
            "dimen/yiya_voicedialog_tiptxt_top_margin_H",
            "dimen/yiya_voicedialog_hinttxt_top_margin_H",
            "dimen/yiya_voice_btn_offset",
            "drawable/yiya_voice_btn_search",
            "string/yiya_voice_continue_speak_tip",
            "drawable/yiya_voice_stop_btn",
            "dimen/input_method_ext_bar_height",
            "dimen/close_btn_top_margine",
            "dimen/close_btn_right_margine",
            "dimen/dp_4",
            "style/clipborad_animation"
    };

    void initRes(int[] resId);

    Dialog show(Context context, int style, InputMethodTarget target);

    BaseDialog getVoiceDialog(int style);
}
