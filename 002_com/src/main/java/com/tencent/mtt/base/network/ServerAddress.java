/*
 * Holds a host and port, parsed from a "host[:port]" string or given directly, plus connect and
 * read timeouts, retry counts and the length-prefix size, which other code reads through getters.
 */
package com.tencent.mtt.base.network;

import java.net.MalformedURLException;

public class ServerAddress {

	private String host;
	private int port;
	/**
	 * Both timeouts start at 120000, unchanged unless a setter is called.
	 */
	private int connectTimeout = 120000;
	private int readTimeout = 120000;
	private int retryCount = 1;
	private int maxRetries = 2;
	/** Bytes of the length prefix in front of each packet: 2 (a short) or 4 (an int). */
	private int headerSize = 2;

	/**
	 * "example.org:8080" gives host example.org and port 8080, and "example.org" gives port 80.
	 * Any parse failure, such as "example.org:" or "example.org:abc", or a null addr, is rethrown
	 * as MalformedURLException.
	 */
	public ServerAddress(String addr) throws MalformedURLException {
		try {
			int index = addr.indexOf(':');
			if (index != -1) {
				host = addr.substring(0, index);
				port = Integer.parseInt(addr.substring(index+1));
			}
			else {
				host = addr;
				port = 80;
			}
		}
		catch (Exception e) {
			throw new MalformedURLException("Invalid address: " + addr);
		}
	}
	
	/**
	 * Keeps the default timeouts, retryCount and headerSize, and sets only host, port and
	 * maxRetries.
	 */
	public ServerAddress(String host, int port, int maxRetries ){
		this.host = host;
		this.port = port;
		this.maxRetries = maxRetries;
	}
	
	public int getHeaderSize() {
		return headerSize;
	}

	public String getHost() {
		return host;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setConnectTimeout(int timeout) {
		connectTimeout = timeout;
	}

	public int getMaxRetries() {
		return maxRetries;
	}
	
	public void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}
	
	public void setRetryCount(int count) {
		retryCount = count;
	}

	public int getReadTimeout() {
		return readTimeout;
	}
	
	public int getRetryCount() {
		return retryCount;
	}

}
