/*
 * Shows a bottom-docked voice input panel sized to sit over the soft keyboard, and sends the first
 * recognized string to the InputMethodTarget passed to show. Its height is the input method height
 * plus a toolbar strip, with a floor of 213dp. While started it listens for keyboard events. It
 * closes when the keyboard hides, the orientation changes, the close button is pressed or a touch
 * lands outside. Stopping removes the listener and drops the target through a main-thread message.
 */
package com.tencent.mtt.external.yiya.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.resource.ResourceHelper;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.clipboard.FeatureFlags;
import com.tencent.mtt.browser.inputmethod.InputMethodTarget;
import com.tencent.mtt.uifw2.base.res.DensityUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView2;

import java.util.ArrayList;

public class VoiceInputDialog extends VoiceDialog implements FeatureFlags.InputMethodListener {

	 private InputMethodTarget mInputMethodTarget;
	 private ArrayList<String> mResult;
	 private int extra_H = 0;   //输入法附带的toolbar的高度    
	 private int mOffsetThreshold;
	 private int mMinDlgHeight;
	 
	 public VoiceInputDialog(Context context) {
	    	super(context);
	 }
	    
	@Override
	protected void initUI() {
		
		// Toolbar height; getDlgHeight may reset it to 0 when no usable keyboard height is known.
		extra_H = ResourceHelper.getDimensionPixelSize(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_input_method_ext_bar_height));
		mOffsetThreshold = DensityUtils.dpToPx(293);
		mMinDlgHeight = DensityUtils.dpToPx(213);
		
		// Centres the content within a 293dp reference height: a 213dp dialog gives an offset of
		// (293 - 213) / 2 = 40dp, and dialogs of 293dp or taller keep the inherited offset. This
		// is set before super.initUI() runs.
		if (mOffsetThreshold > getDlgHeight()) {
			offset_H_L_DPI = (mOffsetThreshold - getDlgHeight()) / 2;
		}
		
		super.initUI();
		
		showTipView(ResourceHelper.getString(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_speak_tip)), "");
	}
	
	@Override
	protected void initTopView() {
		RelativeLayout topView = new RelativeLayout(getContext());   
		// Strip as tall as the keyboard toolbar, holding a 2px divider and the close button.
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, extra_H);
		topView.setLayoutParams(topParams);
		mContainer.addView(topView);

		QBImageView2 devider = new QBImageView2(getContext());
		if (!BrowserEngine.getInstance().getSkinManager().isNightMode()) {
			devider.setBackgroundColor(0xffc3cfd1);
		} else {
			devider.setBackgroundColor(0xff2c2b3b);
		}
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2);
		devider.setLayoutParams(dividerParams);
		topView.addView(devider);

		int rightMargine = ResourceHelper.getDimensionPixelOffset(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_close_btn_right_margine));
		int topMargine = ResourceHelper.getDimensionPixelOffset(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_close_btn_top_margine));
		//close btn
		QBImageView2 closeBtn = new QBImageView2(getContext());
		closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		closeBtn.setImageNormalIds("yiya_input_btn_close_normal");
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shutdown();
			}
		});
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtn.setLayoutParams(closeParams);
		closeBtn.setPadding(0, topMargine, rightMargine, 0);
		topView.addView(closeBtn);
	}
	
	@Override
	protected int getDlgWidth() {
		return BrowserEngine.getInstance().getWidth();
	}
	
	public void show(int style, InputMethodTarget aTarget) {       
		mInputMethodTarget = aTarget;
		super.show(style);
	}
	
	@Override
	public void onResult(ArrayList<String> arraylist) {
		mResult = arraylist;
		if (mInputMethodTarget != null) {
			if (mInputMethodTarget.getBid() == 2101) {
				// Bid 2101 gets a trailing space after the text. Only the first list entry is
				// sent, and results are dropped when no target is set.
				mInputMethodTarget.onGetClipText(arraylist.get(0) + " ");
			} else {
				mInputMethodTarget.onGetClipText(arraylist.get(0));
			}
		}
	}
	
	@Override
	protected int getDlgHeight() {
		int y = 0;
		int dlgH = 0;
		int h = BrowserEngine.getInstance().getHeight();
		FeatureFlags imsm = BrowserEngine.getInstance().getViewManager();
		dlgH = imsm.getInputMethodHeight();
		
		// No keyboard height, or one that fills the whole screen, falls back to the base height
		// with no toolbar strip. Otherwise, for example, a 600px keyboard plus a 40px toolbar
		// gives 640px, raised to the 213dp minimum if smaller.
		if (dlgH < 1 || dlgH >= h) {
			extra_H = 0;
			return super.getDlgHeight();
		}
		
		y = dlgH + extra_H;
		if (y < mMinDlgHeight) {
			y = mMinDlgHeight;
		}
		
		return y;
		
	}

	@Override
	protected void initWindow(int H) {
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = H;
		
		win.setAttributes(lp);
		win.setWindowAnimations(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_clipborad_animation));
		
		// Not focusable, so key input focus stays with the window behind. Not touch-modal, so
		// touches outside reach the page behind. Watch-outside, so onTouchEvent gets
		// ACTION_OUTSIDE and closes the panel.
		win.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		win.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		win.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		 
		// Copies the browser's fullscreen state onto this window.
		if(BrowserEngine.getInstance().getFullScreenManager().isWindowNotFullscreen(null)){
			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		}

		
		
	}

	public boolean onTouchEvent(MotionEvent aEvent)
	{
		if (aEvent.getAction() == MotionEvent.ACTION_OUTSIDE)
		{
			shutdown();
		}
		return super.onTouchEvent(aEvent);
	}
	
	@Override
	protected Drawable initBgDrawableAndPadding() {
		Drawable d = null;
		if (!BrowserEngine.getInstance().getSkinManager().isNightMode())
			d = new ColorDrawable(0xFFebecee);
		else
			d = new ColorDrawable(0xFF1d1e2a);
		d.getPadding(padding);
		return d;
	}
	

	@Override
	protected String getBottomBtnText() {
		String strBtn = null;
		// The button shows the target's confirm word, or a cancel label when there is no target.
		if (mInputMethodTarget != null) {
			strBtn = mInputMethodTarget.getConfirmWord();
		} else {
			strBtn = ResourceHelper.getString(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_cancel));        
		}
		
		return strBtn;
	}
	
	@Override
	protected void onBottomBtnClick() {
		// The panel closes unless the target handles the confirm click and returns true.
		if (mInputMethodTarget == null || !mInputMethodTarget.onClickConfirm()) {
			shutdown();
		}
	}

	@Override
	public void setState(int state) {
		super.setState(state);
		// States 0, 4 and 5 prompt to continue speaking, 1 and 2 prompt to speak, and 3 shows the
		// recording tip; other values only reach the base class.
		switch (state) {
		case 0:
			showTipView(ResourceHelper.getString(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_continue_speak_tip)), "");
			break;
		case 1:
		case 2:
			showTipView(ResourceHelper.getString(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_speak_tip)), "");
			break;
		case 3:
			showTipView(ResourceHelper.getString(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_recording_tip)), "");
			break;
		case 4:
		case 5:
			showTipView(ResourceHelper.getString(VoiceResMgr.getInstance().getResId(VoiceResMgr.key_yiya_voice_continue_speak_tip)), "");
			break;
		}
	} 

	@Override
	public int getBid() {
		// 2103 when no target is set, otherwise the target's bid.
		int aBid = 2103;
		if (mInputMethodTarget != null) {
			aBid = mInputMethodTarget.getBid();
		}
		LogUtils.d("younggao", "BID:" + aBid);
		return aBid; 
	}

	@Override
	protected void onStart() {
		super.onStart();
		FeatureFlags imsm = BrowserEngine.getInstance().getViewManager();
		// Registered on start; removed again via mHandler after onStop.
		imsm.addInputMethodListener(this);
	}
	
	@Override
	public boolean needAddYIYAMessage() {
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing any pending removal first leaves at most one queued. The handler unregisters
		// the listener and nulls the target on the main thread.
		mHandler.removeMessages(MSG_REMOVE_INPUTMETHOD_LISTENER);
		mHandler.sendEmptyMessage(MSG_REMOVE_INPUTMETHOD_LISTENER);
	}
	
	private final int MSG_REMOVE_INPUTMETHOD_LISTENER = 0;
	
	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_REMOVE_INPUTMETHOD_LISTENER) {
				FeatureFlags imsm = BrowserEngine.getInstance().getViewManager();
				imsm.removeInputMethodListener(VoiceInputDialog.this);
				mInputMethodTarget = null;
			}
		}
	};

	@Override
	public void onShowInputMethod() {

	}

	@Override
	public void onHiddenInputMethod() {
		// The panel is sized to the keyboard, so it closes when the keyboard hides.
		shutdown();
	}

	@Override
	public void onInputMethodViewSizeChange(int width, int height, int new_width, int new_height) {
		;
	}
	
	@Override
	public void onOrientationChanged(Activity activity, int orientation) {
		super.onOrientationChanged(activity, orientation);
		// Closes after the base class handles the rotation.
		shutdown();
	}
    
}
