/*
 * Checked exception raised when the service is already bound; the int constructor stores an error
 * code.
 */
package com.galdara.downloadplatforms.exception;

/**   
 * 服务已经绑定
 */
public class ServiceBindedExeception extends Exception {

	static final long serialVersionUID = 1L;
	
	/**  
	* 错误码 
	*/
	public int merrorCode;
	
	/**
	 * Leaves merrorCode at 0.
	 */
	public ServiceBindedExeception(String string) {
		super(string);
	}

	public ServiceBindedExeception(int errorCode) {
		super("服务已经绑定过了,并且下载库已经初始化");
		merrorCode = errorCode;
	}
}
