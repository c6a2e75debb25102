package com.tencent.qqconnect.util;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 使用自定义X509信任管理器的SSLSocketFactory
 */
public class Util$CustomSSLSocketFactory extends SSLSocketFactory
{
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	/**
	 * 构造方法 用于初始化
	 * 
	 * @param truststore
	 *            证书库
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 * @throws KeyStoreException
	 * @throws UnrecoverableKeyException
	 */
	public Util$CustomSSLSocketFactory(KeyStore truststore) throws KeyManagementException,
		KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
	{
		super(truststore);
		Util$MyX509TrustManager truest = null;
		try
		{
			truest = new Util$MyX509TrustManager();
		}
		catch(Exception e)
		{
			// 创建失败时以null初始化
		}
		sslContext.init(null, new TrustManager[] { truest }, null);
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}

	// 重写createSocket()方法
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
		throws IOException
	{
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
