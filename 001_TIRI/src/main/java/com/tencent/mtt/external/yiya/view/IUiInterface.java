/*
 * Declares what a voice dialog must answer: volume level, numeric states, tip and hint views,
 * recognized strings, an onWinxinSdkMsg error code, and queries for its bid and whether it adds
 * the message itself.
 */
package com.tencent.mtt.external.yiya.view;

import java.util.ArrayList;

public abstract interface IUiInterface
{
	public abstract void setVolume(int progress);

	public abstract void setState(int state);

	public abstract void setState(int state, boolean bSaveState);
	
	public abstract void showTipView(String strTips, String strHint);
	
	public abstract void dismissTipView();
	
	public abstract void dismissHintView();
	
	/**
	 * 获取回掉的ArrayList
	 *
	 */
	public abstract void onResult(ArrayList<String> arraylist);
	
	/**
	 * 获取bid
	 * @return bid
	 */
	public int getBid();
	
	/**
	 * 是否需要直接添加亿芽消息体,而不是通过sdk返回的string再添加
	 */
	public boolean needAddYIYAMessage();
	
	public void onWinxinSdkMsg(int errCode);
	
}
