/*
 * Serves HTTP on one port with Apache HttpCore and passes every request to a single
 * HttpServerListener. start builds a ListenerThread, whose constructor opens the ServerSocket and
 * the handler chain. That thread then accepts sockets and gives each one to a daemon
 * ConnectionThread, which handles requests until the connection closes. The volatile stopped flag,
 * read by both loops, together with closing the server socket in stop, ends the server.
 */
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

public class LocalHttpServer
{
  private ListenerThread serverThread;
  private final String serverName = "HttpServer";
  /**
   * Volatile because the caller's thread writes it while the listener and worker threads read it
   * on each loop pass.
   */
  public volatile boolean stopped = false;
  /**
   * Read when the ListenerThread is built, to register the handler, and afterwards on every accept
   * and request for callbacks.
   */
  HttpServerListener requestListener;

  public LocalHttpServer(HttpServerListener listener)
  {
    this.requestListener = listener;
  }

  /**
   * stop needs a serverThread, so it must follow a start. Closing the socket makes the blocked
   * accept throw, which ends the listener loop; workers see the flag only after their current
   * request returns.
   */
  public void stop()
  {
    this.stopped = true;
    this.serverThread.closeSocket();
  }

  /**
   * Returns false when the ServerSocket cannot be created, for example when the port is already
   * taken.
   */
  public boolean start(int port)
  {
    this.stopped = false;
    try
    {
      this.serverThread = new ListenerThread(port);
      this.serverThread.setName("HttpServer RequestListenerThread");
      this.serverThread.setDaemon(false);
      this.serverThread.start();
      return true;
    }
    catch (IOException e)
    {
    }
    return false;
  }

  public class ConnectionThread extends Thread
  {
    private final HttpServerConnection connection;
    private final HttpService service;

    public ConnectionThread(HttpService service, HttpServerConnection connection)
    {
      this.service = service;
      this.connection = connection;
    }

    @Override
    public void run()
    {
      System.out.println("New connection thread");
      // One context is reused for every request on this connection, and it is what the listener
      // callbacks receive.
      BasicHttpContext context = new BasicHttpContext(null);
      try
      {
        while ((!Thread.interrupted()) && (this.connection.isOpen()) && (!LocalHttpServer.this.stopped))
        {
          this.service.handleRequest(this.connection, context);
          if (LocalHttpServer.this.requestListener != null)
            LocalHttpServer.this.requestListener.onRequestHandled(context);
        }
      }
      catch (ConnectionClosedException e)
      {
        // A closed connection or a socket error counts as a failed request; other I/O and HTTP
        // errors end the loop silently.
        if (LocalHttpServer.this.requestListener != null)
          LocalHttpServer.this.requestListener.onRequestFailed(context);
      }
      catch (SocketException e)
      {
        if (LocalHttpServer.this.requestListener != null)
          LocalHttpServer.this.requestListener.onRequestFailed(context);
      }
      catch (IOException e)
      {
      }
      catch (HttpException e)
      {
      }
      finally
      {
        try
        {
          // Runs on every exit path, including a normal loop end once the server stops.
          this.connection.shutdown();
        }
        catch (IOException e)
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

    public ListenerThread(int port)
      throws IOException
    {
      this.serverSocket = new ServerSocket(port);
      BasicHttpProcessor processor = new BasicHttpProcessor();
      processor.addResponseInterceptor(new ResponseDate());
      processor.addResponseInterceptor(new ResponseServer());
      // Replaces the stock content interceptor. A chunked entity on HTTP/1.1 or later gets
      // Transfer-Encoding: chunked; otherwise a length of 0 or more becomes Content-Length, and a
      // length of -1 adds neither. Content-Type and Content-Encoding are copied only if the
      // handler did not set them.
      processor.addResponseInterceptor(new ResponseContent()
      {
        public void process(HttpResponse response, HttpContext context)
          throws HttpException, IOException
        {
          if (response == null)
            throw new IllegalArgumentException("HTTP request may not be null");
          if (response.containsHeader("Transfer-Encoding"))
            throw new ProtocolException("Transfer-encoding header already present");
          ProtocolVersion version = response.getStatusLine().getProtocolVersion();
          HttpEntity entity = response.getEntity();
          if (entity != null)
          {
            long l = entity.getContentLength();
            if ((entity.isChunked()) && (!version.lessEquals(HttpVersion.HTTP_1_0)))
              response.addHeader("Transfer-Encoding", "chunked");
            else if (l >= 0L)
              response.addHeader("Content-Length", Long.toString(entity.getContentLength()));
            if ((entity.getContentType() != null) && (!response.containsHeader("Content-Type")))
              response.addHeader(entity.getContentType());
            if ((entity.getContentEncoding() != null) && (!response.containsHeader("Content-Encoding")))
              response.addHeader(entity.getContentEncoding());
            return;
          }
          // With no entity, statuses 204, 205 and 304 get no length header; any other status gets
          // Content-Length 0 unless one is already set.
          int i = response.getStatusLine().getStatusCode();
          if ((i == 204) || (i == 304) || (i == 205) || (response.containsHeader("Content-Length")))
            return;
          response.addHeader("Content-Length", "0");
        }
      });
      processor.addResponseInterceptor(new ResponseConnControl());
      this.params = new BasicHttpParams();
      // 8 KB socket buffer, stale-connection check off and Nagle's algorithm disabled.
      this.params.setIntParameter("http.socket.buffer-size", 8192).setBooleanParameter("http.connection.stalecheck", false).setBooleanParameter("http.tcp.nodelay", true).setParameter("http.origin-server", "HttpComponents/1.1");
      HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
      // The one handler serves every path; with no listener, nothing is registered.
      if (LocalHttpServer.this.requestListener != null)
        registry.register("*", LocalHttpServer.this.requestListener);
      this.service = new HttpService(processor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
      this.service.setParams(this.params);
      this.service.setHandlerResolver(registry);
    }

    public void closeSocket()
    {
      try
      {
        if (this.serverSocket != null)
          this.serverSocket.close();
      }
      catch (IOException e)
      {
      }
    }

    /**
     * Any accept failure ends this thread, including the one caused by closeSocket during stop.
     */
    @Override
    public void run()
    {
      while ((!Thread.interrupted()) && (!LocalHttpServer.this.stopped))
      {
        try
        {
          Socket socket = this.serverSocket.accept();
          DefaultHttpServerConnection connection = new DefaultHttpServerConnection();
          // The client address is reported before the connection is bound or any request is read.
          if ((LocalHttpServer.this.requestListener != null) && (socket.getInetAddress() != null))
            LocalHttpServer.this.requestListener.onClientConnected(socket.getInetAddress().getHostAddress());
          System.out.println("Incoming connection from " + socket.getInetAddress());
          connection.bind(socket, this.params);
          Thread worker = new ConnectionThread(this.service, connection);
          worker.setName("HttpServer WorkerThread");
          // Workers are daemons, so only the non-daemon listener thread keeps the process alive.
          worker.setDaemon(true);
          worker.start();
        }
        catch (IOException e)
        {
          return;
        }
      }
    }
  }
}
