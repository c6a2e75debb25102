package com.tencent.mtt.browser.share.lanfile;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpServerConnection;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.ProtocolVersion;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * One listener thread accepts connections, and each connection is served on its own worker thread.
 * All paths go to requestListener.
 */
public class LocalHttpServer
{
  private ListenerThread serverThread;
  private final String serverName = "HttpServer";
  /**
   * Checked by both thread loops. stop also closes the server socket, so a blocked accept throws
   * and the listener thread ends.
   */
  public volatile boolean stopped = false;
  HttpServerListener requestListener;

  public LocalHttpServer(HttpServerListener paramHttpServerListener)
  {
    this.requestListener = paramHttpServerListener;
  }

  public void stop()
  {
    this.stopped = true;
    // Needs a prior successful start, since serverThread is set only there.
    this.serverThread.closeSocket();
  }

  /**
   * Returns false when the port cannot be bound. The listener thread is non-daemon and keeps the
   * process alive until stop.
   */
  public boolean start(int paramInt)
  {
    this.stopped = false;
    try
    {
      this.serverThread = new ListenerThread(paramInt);
      this.serverThread.setName("HttpServer RequestListenerThread");
      this.serverThread.setDaemon(false);
      this.serverThread.start();
      return true;
    }
    catch (IOException localIOException)
    {
    }
    return false;
  }

  /**
   * Serves requests until the connection closes, the thread is interrupted or the server stops.
   * Other IO and HTTP errors end the connection without a callback.
   */
  public class ConnectionThread extends Thread
  {
    private final HttpServerConnection connection;
    private final HttpService service;

    public ConnectionThread(HttpService paramHttpService, HttpServerConnection paramHttpServerConnection)
    {
      this.service = paramHttpService;
      this.connection = paramHttpServerConnection;
    }

    @Override
    public void run()
    {
      System.out.println("New connection thread");
      // One context is shared by every request on this connection.
      BasicHttpContext localBasicHttpContext = new BasicHttpContext(null);
      try
      {
        while ((!Thread.interrupted()) && (this.connection.isOpen()) && (!LocalHttpServer.this.stopped))
        {
          this.service.handleRequest(this.connection, localBasicHttpContext);
          if (LocalHttpServer.this.requestListener != null)
            LocalHttpServer.this.requestListener.onRequestHandled(localBasicHttpContext);
        }
      }
      catch (ConnectionClosedException localConnectionClosedException)
      {
        if (LocalHttpServer.this.requestListener != null)
          LocalHttpServer.this.requestListener.onRequestFailed(localBasicHttpContext);
      }
      catch (SocketException localSocketException)
      {
        if (LocalHttpServer.this.requestListener != null)
          LocalHttpServer.this.requestListener.onRequestFailed(localBasicHttpContext);
      }
      catch (IOException localIOException)
      {
      }
      catch (HttpException localHttpException)
      {
      }
      finally
      {
        // The connection is shut down on every exit path.
        try
        {
          this.connection.shutdown();
        }
        catch (IOException localIOException1)
        {
        }
      }
    }
  }

  public class ListenerThread extends Thread
  {
    private final HttpParams params;
    private final ServerSocket serverSocket;
    private final HttpService service;

    public ListenerThread(int paramInt)
      throws IOException
    {
      this.serverSocket = new ServerSocket(paramInt);
      BasicHttpProcessor localBasicHttpProcessor = new BasicHttpProcessor();
      localBasicHttpProcessor.addResponseInterceptor(new ResponseDate());
      localBasicHttpProcessor.addResponseInterceptor(new ResponseServer());
      // Unlike the base interceptor, an existing Content-Length is not rejected; only an existing
      // Transfer-Encoding is.
      localBasicHttpProcessor.addResponseInterceptor(new ResponseContent()
      {
        public void process(HttpResponse paramAnonymousHttpResponse, HttpContext paramAnonymousHttpContext)
          throws HttpException, IOException
        {
          if (paramAnonymousHttpResponse == null)
            throw new IllegalArgumentException("HTTP request may not be null");
          if (paramAnonymousHttpResponse.containsHeader("Transfer-Encoding"))
            throw new ProtocolException("Transfer-encoding header already present");
          ProtocolVersion localProtocolVersion = paramAnonymousHttpResponse.getStatusLine().getProtocolVersion();
          HttpEntity localHttpEntity = paramAnonymousHttpResponse.getEntity();
          if (localHttpEntity != null)
          {
            long l = localHttpEntity.getContentLength();
            // Chunked encoding is used only above HTTP/1.0. A chunked entity of unknown length
            // (-1) on 1.0 gets neither header.
            if ((localHttpEntity.isChunked()) && (!localProtocolVersion.lessEquals(HttpVersion.HTTP_1_0)))
              paramAnonymousHttpResponse.addHeader("Transfer-Encoding", "chunked");
            else if (l >= 0L)
              paramAnonymousHttpResponse.addHeader("Content-Length", Long.toString(localHttpEntity.getContentLength()));
            if ((localHttpEntity.getContentType() != null) && (!paramAnonymousHttpResponse.containsHeader("Content-Type")))
              paramAnonymousHttpResponse.addHeader(localHttpEntity.getContentType());
            if ((localHttpEntity.getContentEncoding() != null) && (!paramAnonymousHttpResponse.containsHeader("Content-Encoding")))
              paramAnonymousHttpResponse.addHeader(localHttpEntity.getContentEncoding());
            return;
          }
          int i = paramAnonymousHttpResponse.getStatusLine().getStatusCode();
          // 204, 205 and 304 carry no body, so they get no Content-Length of 0.
          if ((i == 204) || (i == 304) || (i == 205) || (paramAnonymousHttpResponse.containsHeader("Content-Length")))
            return;
          paramAnonymousHttpResponse.addHeader("Content-Length", "0");
        }
      });
      localBasicHttpProcessor.addResponseInterceptor(new ResponseConnControl());
      this.params = new BasicHttpParams();
      // 8 KB buffers, no stale check, Nagle disabled.
      this.params.setIntParameter("http.socket.buffer-size", 8192).setBooleanParameter("http.connection.stalecheck", false).setBooleanParameter("http.tcp.nodelay", true).setParameter("http.origin-server", "HttpComponents/1.1");
      HttpRequestHandlerRegistry localHttpRequestHandlerRegistry = new HttpRequestHandlerRegistry();
      // The handler is registered only if a listener existed when the thread was built.
      if (LocalHttpServer.this.requestListener != null)
        localHttpRequestHandlerRegistry.register("*", LocalHttpServer.this.requestListener);
      this.service = new HttpService(localBasicHttpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
      this.service.setParams(this.params);
      this.service.setHandlerResolver(localHttpRequestHandlerRegistry);
    }

    public void closeSocket()
    {
      try
      {
        if (this.serverSocket != null)
          this.serverSocket.close();
      }
      catch (IOException localIOException)
      {
      }
    }

    @Override
    public void run()
    {
      // Any accept failure, including the socket being closed by stop, ends the loop.
      while ((!Thread.interrupted()) && (!LocalHttpServer.this.stopped))
      {
        try
        {
          Socket localSocket = this.serverSocket.accept();
          DefaultHttpServerConnection localDefaultHttpServerConnection = new DefaultHttpServerConnection();
          if ((LocalHttpServer.this.requestListener != null) && (localSocket.getInetAddress() != null))
            LocalHttpServer.this.requestListener.onClientConnected(localSocket.getInetAddress().getHostAddress());
          System.out.println("Incoming connection from " + localSocket.getInetAddress());
          localDefaultHttpServerConnection.bind(localSocket, this.params);
          Thread localConnectionThread = new ConnectionThread(this.service, localDefaultHttpServerConnection);
          localConnectionThread.setName("HttpServer WorkerThread");
          // Workers are daemons, so open connections don't keep the process alive.
          localConnectionThread.setDaemon(true);
          localConnectionThread.start();
        }
        catch (IOException localIOException)
        {
          return;
        }
      }
    }
  }
}
