// Stand-in for the QQ Connect SDK's helpers: empty checks, a file-name-safe digest, and thumbnail preparation.
// CustomSSLSocketFactory is the SDK's own code as the project holds it; MyX509TrustManager stands in for the SDK's.
package com.tencent.qqconnect.util;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

import android.os.Looper;

public class Util
{
    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    /** The MD5 of s in hex, used to name files after their source. */
    public static String encrypt(String s)
    {
        try
        {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : d)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            return Integer.toHexString(String.valueOf(s).hashCode());
        }
    }

    /** Makes a small copy of the picture at imagePath off the main thread and reports it to callback on the main thread. */
    public static void prepareThumbnail(String imagePath, AsynLoadImageCallBack callback)
    {
        new Thread(new ThumbnailCompressTask(imagePath, new CallbackMessageHandler(Looper.getMainLooper(), callback))).start();
    }

    /**
     * 使用自定义X509信任管理器的SSLSocketFactory
     */
    public static class CustomSSLSocketFactory extends SSLSocketFactory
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
        public CustomSSLSocketFactory(KeyStore truststore) throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
        {
            super(truststore);
            MyX509TrustManager truest = null;
            try
            {
                truest = new MyX509TrustManager();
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

    /** Stand-in: checks server certificates with the platform's own trust store. */
    public static class MyX509TrustManager implements X509TrustManager
    {
        private final X509TrustManager platform;

        public MyX509TrustManager() throws Exception
        {
            TrustManagerFactory f = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            f.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager tm : f.getTrustManagers())
                if (tm instanceof X509TrustManager)
                    found = (X509TrustManager) tm;
            if (found == null)
                throw new IllegalStateException("no X509 trust manager");
            platform = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            platform.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            platform.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            return platform.getAcceptedIssuers();
        }
    }
}
