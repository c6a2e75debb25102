/*
 * Integer codes for JavaScript call results and recording states; VoiceRecordController sends the
 * STATUS_ codes to the page as the "status" field of recordStatusChange calls.
 */
package com.tencent.mtt.external.yiya.manager;

public interface ServerStatus {
	
	public static int JS_CALL_SUCCESS = 0;
	public static int JS_CALL_FAILED = 2;
	
	public static int STATUS_START_RECORD = 1;
	public static int STATUS_RECORD_FINISH = 2;
	public static int STATUS_PROCESS_FINISH = 3;
	public static int STATUS_VOLUME = 4;
	public static int STATUS_FAILED_PROCESS_TIMEOUT = 5;
	public static int STATUS_FAILED_VOICE_WEEK = 6;
	public static int STATUS_FAILED_WEIXIN_SDK = 7;
}
