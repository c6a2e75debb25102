/*
 * Maps symbolic int keys to resource ids that the host supplies through initRes, and hands out
 * rotating voice tips. Keys are numbered from SEED in declaration order, so each key is an index
 * into the array given to initRes, and that array must list ids in the same order. getResId
 * returns 0 when the array is missing or the key falls outside it. getOneTip prefers the
 * pipe-separated "yiyaTips" preference and falls back to the string array found under
 * key_yiya_op_tips, cycling with one shared counter. The show and getVoiceDialog entry points
 * return null.
 */
package com.tencent.mtt.external.yiya.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.base.ui.dialog.manager.BaseDialog;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.inputmethod.InputMethodTarget;
import com.tencent.mtt.external.yiya.inhost.IYiyaEntry;

/**
 * 语音相关的资源索引管理
 */
public class VoiceResMgr implements IYiyaEntry 
{
    /**
     * Created lazily by getInstance and reused by every caller afterward.
     */
    private static VoiceResMgr instance = null;
	/**
	 * Set only by initRes; getResId reads it without copying it.
	 */
	private int[] mResID = null;
	// 临时的索引编号
	private static int SEED = 0;
	/**
	 * Advanced by each getOneTip call that finds tips, and shared by the preference and resource
	 * sources.
	 */
	private int mTipCount = 0;
	// 设置资源ID 可能网络失败 相关提示
	public static final int key_yiya_voice_cancel_failed = SEED++;
	public static final int key_yiya_voice_cancel_succ = SEED++;
	public static final int key_yiya_voice_start_record_failed = SEED++;
	public static final int key_yiya_voice_start_record_succ = SEED++;
	// 语音开始
	public static final int key_yiya_voice_unrecogernize_tip = SEED++;
	public static final int key_error_network = SEED++;
	public static final int key_yiya_voice_start = SEED++;
	public static final int key_yiya_voice_deal_tip = SEED++;
	public static final int key_yiya_system_voice_timeout = SEED++;
	public static final int key_yiya_system_voice_retry = SEED++;
	public static final int key_yiya_voice_speak_tip = SEED++;
	public static final int key_yiya_no_net_tips_print = SEED++;
	public static final int key_yiya_voice_recording_tip = SEED++;
	public static final int key_yiya_voice_recorder_read_error = SEED++;
	public static final int key_FloatDlgStyle = SEED++;
	public static final int key_yiya_voice_dialog_width = SEED++;

	public static final int key_yiya_voice_dialog_height = SEED++;
	public static final int key_common_dialog_background = SEED++;
	public static final int key_alertdialogAnimation = SEED++;
	public static final int key_yiya_voice_dialog_y = SEED++;
	// 语音图标ID
	public static final int key_theme_yiya_microphone_bank = SEED++;
	public static final int key_theme_yiya_microphone_normal = SEED++;
	public static final int key_theme_yiya_microphone_input = SEED++;
	public static final int key_yiya_voice_btn_bg_color = SEED++;
	public static final int key_theme_yiya_microphone_input_fg = SEED++;
	public static final int key_yiya_voice_btn_bg_inputting_max = SEED++;
	public static final int key_yiya_voice_btn_bg_max = SEED++;
	public static final int key_yiya_voice_btn_bg_min = SEED++;
	public static final int key_theme_yiya_voice_processing = SEED++;
	public static final int key_yiya_voice_btn_fg_max = SEED++;
	// 按钮样式取高宽屏的统一大小
	public static final int key_yiya_voice_btn_fg_min = SEED++;
	public static final int key_yiya_voice_btn_fg_step = SEED++;
	public static final int key_dialog_button_height = SEED++;
	// 取消按钮资源ID
	public static final int key_theme_common_color_d4 = SEED++;
	public static final int key_theme_dialog_btn_pressed = SEED++;
	public static final int key_theme_common_color_a1 = SEED++;
	// 显示TextView提示语的资源ID
	public static final int key_yiya_voicedialog_tiptxt_top_margin = SEED++;
	public static final int key_common_fontsize_t4 = SEED++;
	public static final int key_theme_common_color_a4 = SEED++;
	public static final int key_yiya_voicedialog_hinttxt_top_margin = SEED++;
	public static final int key_common_fontsize_t2 = SEED++;
	public static final int key_theme_dialog_content_bkg_normal = SEED++;

	// 语音组件列表页面资源ID
	public static final int key_cancel = SEED++;
	public static final int key_yiya_voice_btn_panel_height = SEED++;
	public static final int key_yiya_voice_bg_color = SEED++;
	public static final int key_yiya_nativepage_title = SEED++;
	public static final int key_yiya_op_tips = SEED++;
	
	// 其他共享资源ID
	public static final int key_yiya_shadow = SEED++;
	public static final int key_yiya_voice_btn_size = SEED++;
	//语音结束
	public static final int key_yiya_voice_timeout_tip = SEED++;
    public static final int key_yiya_voice_audio_end = SEED++;
    
    // 语音横屏相关
    public static final int key_yiya_voice_dialog_height_H = SEED++;
    public static final int key_dialog_button_height_H = SEED++;
    
    public static final int key_yiya_voicedialog_tiptxt_top_margin_H = SEED++;
    public static final int key_yiya_voicedialog_hinttxt_top_margin_H = SEED++;
    
    public static final int key_yiya_voice_btn_offset = SEED++;
    public static final int key_yiya_voice_btn_search = SEED++;
    public static final int key_yiya_voice_continue_speak_tip = SEED++;
    public static final int key_yiya_voice_stop_btn = SEED++;
    // 底部条height
    public static final int key_input_method_ext_bar_height = SEED++;
    //右上角按钮资源ID
    public static final int key_close_btn_top_margine = SEED++;
    //关闭按钮的右边距
    public static final int key_close_btn_right_margine = SEED++;
    public static final int key_dp_4 = SEED++;
    //剪切板动画
    public static final int key_clipborad_animation = SEED++;
	/**
	 * Private, so getInstance is the only way to get an instance.
	 */
	private VoiceResMgr() {

	}

	public static VoiceResMgr getInstance() {
		if(instance == null) {
			instance = new VoiceResMgr();
		}
		return instance;
	}

	// 显示语音提示按钮对话框
	public Dialog show(Context context,int startType,InputMethodTarget inputMethodTarget)
	{
	    return null;
	}
	
	
	public void initRes(int[] resID) {
		mResID = resID;
	}

	/**
	 * Bounds-checked lookup: a negative key, an index past the array or a missing array all yield
	 * 0 rather than throwing.
	 */
	public int getResId(int keyID) {
		if(mResID != null && keyID >= 0 && keyID < mResID.length) {
			return mResID[keyID];
		} else {
			return 0;
		}
	}

	public String getOneTip() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BrowserEngine.getInstance()
		        .getApplicationContext());
		
		String[] result = null;
		// The preference holds tips separated by '|'; a null or empty value switches to the
		// resource fallback.
		String data = sharedPreferences.getString("yiyaTips", null);
		LogUtils.d("voicetips", "[getOneTip] data:" + data);
		
		if (!TextUtils.isEmpty(data)) {
		    // The pipe is escaped because split takes a regex, and an unescaped "|" would split
		    // between every character. Trailing empty pieces are dropped by split, but "a||b"
		    // still yields an empty middle tip.
		    result = data.split("\\|");
		}
		if (null != result) {
            for (int i = 0; i < result.length; i++) {
                LogUtils.d("voicetips", "[getOneTip] result " + i + " :" + result[i]);
            }
		}
		
		String strTip = "";
		
        if (null != result && result.length > 0) {
            // Round-robin choice: with data "a|b|c" and mTipCount 4, index 4 % 3 = 1 returns "b"
            // and the counter becomes 5.
            strTip = result[mTipCount++ % result.length];
        } else {
		    String[] strTipsArr = ResourceHelper
	                .getStringArray(getInstance().getResId(VoiceResMgr.key_yiya_op_tips));
	        
	        if (strTipsArr != null && strTipsArr.length > 0) {
	            // Used only when the preference gives no tips, cycling with the same counter. The
	            // method returns "" when neither source has entries, and in that case the counter
	            // is left as it was.
	            strTip = strTipsArr[mTipCount++ % strTipsArr.length];
	        }
        }
		
		LogUtils.d("voicetips", "[getOneTip] strTip:" + strTip);
		return strTip;
	}

    public BaseDialog getVoiceDialog(int type)
    {
        return null;
    }
}
