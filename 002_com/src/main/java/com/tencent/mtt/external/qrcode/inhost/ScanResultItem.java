package com.tencent.mtt.external.qrcode.inhost;

public class ScanResultItem {

	public static final int MAX_PORT = 65535;
	
	public String content;
	public String format;
	public String extra;
	public boolean flag = false;
	/** A WIFI:S:..;T:..;P:..;H:..;; code: network name, password, encryption and whether it is hidden. */
	public String ssid;
	public String password;
	public String encryption;
	public boolean hidden;
	
	/**
	 * flag defaults to false. Argument order is format, content, extra.
	 */
	public ScanResultItem(String fmt, String cont, String ext) {
		this(fmt, cont, ext, false);
	}
	
	public ScanResultItem(String fmt, String cont, String ext, boolean f) {
		content = cont;
		format = fmt;
		extra = ext;
		flag = f;
	}
	
}
