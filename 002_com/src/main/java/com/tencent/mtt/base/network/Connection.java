/*
 * Manages one TCP connection to the host and port from a ServerAddress. open() connects with the
 * configured connect and read timeouts, then startThreads hands the socket streams to a
 * PacketReader thread and a PacketWriter thread. Inbound packets go from the reader's decoder to
 * the PacketHandler given to setListener. Outbound packets go through send, either queued for the
 * writer thread or written at once. Failures from either thread come back through onError, which
 * tears everything down in closeStreams and then notifies each registered ErrorCallback;
 * setOptions must come before open, since connect and the reader both read the options.
 */
package com.tencent.mtt.base.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class Connection
{
  private String host = null;

  private int port = 0;

  private Socket socket = null;

  private boolean connected = false;

  private PacketWriter writer = null;

  private PacketReader reader = null;

  private OutputStream output = null;

  private InputStream input = null;

  private PacketHandler listener = null;

  private ConnectionListener errorListener = null;

  /**
   * Copy-on-write so onError can iterate while other threads add callbacks.
   */
  private CopyOnWriteArrayList<ErrorCallback> listeners = new CopyOnWriteArrayList<ErrorCallback>();

  private ServerAddress options = null;

  /**
   * Copied into each new reader's decoder when it starts, and pushed to a live reader by
   * setHeaderInBody.
   */
  private boolean headerInBody = false;
  
  public String label = "";
  
  public boolean keepAlive = false;

  /**
   * Only one of the two catch blocks below handles a given exception. Each closes the half-opened
   * socket, reports to errorListener and rethrows so open() fails. onConnected fires only after
   * both threads have started.
   */
  private void connect(ServerAddress options)
    throws Exception
  {
    this.host = options.getHost();
    this.port = options.getPort();
    try
    {
      InetSocketAddress addr;
      this.socket = new Socket();
      addr = new InetSocketAddress(this.host, this.port);
      if (this.socket != null)
      {
        // Blocks for up to the connect timeout. Once the read timeout is set, a blocked read
        // throws an IOException, which the reader reports as a connection error.
        this.socket.connect(addr, options.getConnectTimeout());
        this.socket.setSoTimeout(options.getReadTimeout());
        this.input = this.socket.getInputStream();
        this.output = this.socket.getOutputStream();
      }

    }
    catch (IOException e)
    {
      if (this.socket != null)
        try
        {
          this.socket.close();
        }
        catch (Throwable t)
        {
        }
      if (errorListener != null)
        errorListener.onError(e);
      throw e;
    }
    catch (Exception e)
    {
      if (this.socket != null)
        try
        {
          this.socket.close();
        }
        catch (Throwable t)
        {
        }
      if (errorListener != null)
        errorListener.onError(e);
      throw e;
    }

    try
    {
      startThreads();
      if (errorListener != null)
        errorListener.onConnected();
    }
    catch (Exception e)
    {
      if (errorListener != null)
        errorListener.onError(e);
      throw e;
    }

  }

  /**
   * On any failure, every reader, writer, stream and socket is stopped or closed and nulled,
   * connected is cleared and the exception is rethrown, so nothing is left half-open.
   */
  private void startThreads() throws Exception
  {
    boolean launchThreads = false;
    try
    {
      // existing reader and writer are restarted instead of recreated
      if ((this.reader != null) && (this.writer != null))
        launchThreads = true;
      if (launchThreads)
      {
        this.writer.startWriter();
        this.reader.startReader();
      }
      else
      {
        this.writer = new PacketWriter(this);
        this.reader = new PacketReader(this);
      }
      
      // Reapplied because a freshly built reader has a new decoder with no handler.
      if(this.listener != null)
      {
          setListener(listener);
      }
      
      // Set last, so send and the read loop only act once both threads exist.
      this.connected = true;
    }
    catch (Exception e)
    {
      if (this.writer != null)
        try
        {
          this.writer.stop();
        }
        catch (Throwable t)
        {
        }
        finally
        {
          this.writer = null;
        }
      if (this.reader != null)
        try
        {
          this.reader.stop();
        }
        catch (Throwable t)
        {
        }
        finally
        {
          this.reader = null;
        }

      if (this.input != null)
      {
        try
        {
          this.input.close();
        }
        catch (Throwable t)
        {
        }
        finally
        {
          this.input = null;
        }
      }

      if (this.output != null)
        try
        {
          this.output.close();
        }
        catch (Throwable t)
        {
        }
        finally
        {
          this.output = null;
        }
      if (this.socket != null)
        try
        {
          this.socket.close();
        }
        catch (Throwable t)
        {
        }
        finally
        {
          this.socket = null;
        }
      this.connected = false;
      throw e;
    }

  }

  public String getHost()
  {
    return this.host;
  }

  public void setOptions(ServerAddress options)
  {
    this.options = options;
  }
  
  /**
   * Null callbacks and ones already present (by equals) are ignored; the isConnected check has no
   * effect.
   */
  public void addListener(ErrorCallback ec)
  {
      if((!isConnected()))
      {

      }
      if(null == ec)
    	  return;
      
      if(!listeners.contains(ec))
      {
          listeners.add(ec);
      }
  }

  public void setListener(PacketHandler phl)
  {
    if (this.reader != null)
      this.reader.setListener(phl);
    this.listener = phl;
  }

  public void setErrorListener(ConnectionListener t)
  {
    this.errorListener = t;
  }

  /**
   * Called from the reader and writer threads. Streams are closed before the callbacks run, so a
   * callback sees isConnected() as false. An exception thrown by one callback does not stop the
   * others.
   */
  void onError(Exception e)
  {
    closeStreams();
    Iterator<ErrorCallback> iterator = this.listeners.iterator();
    
    while(iterator.hasNext())
    {
        ErrorCallback cb = iterator.next();
        try
        {
            cb.onError(e);
        }
        catch (Throwable t)
        {

        }
    }
  }

  public void setHeaderInBody(boolean b)
  {
    if (this.reader != null)
      this.reader.setHeaderInBody(b);
    this.headerInBody = b;
  }

  /**
   * Writes on the calling thread instead of through the queue; timePoint decides whether the write
   * is recorded in connection stats. Returns true once the write was attempted: a failing write is
   * reported via onError, not through this result.
   */
  public boolean send(Packet p ,int timePoint)
  {
    boolean success = false;
    if (p == null)
      return success;
    PacketWriter w = this.writer;
    if ((isConnected()) && (w != null))
    {
      w.writePacket(p,timePoint);
      success = true;
    }
    return success;
  }

  /**
   * Queues the packet for the writer thread. Returns false for null, when not connected, or when
   * the writer refuses it, and may block while the writer's queue is full.
   */
  public boolean send(Packet p)
  {
    boolean success = false;
    if (p == null)
      return success;
    PacketWriter w = this.writer;
    if ((isConnected()) && (w != null))
    {
      success = w.enqueue(p);
    }
    return success;
  }

  OutputStream getOutputStream()
  {
    return this.output;
  }

  InputStream getInputStream()
  {
    return this.input;
  }

  public int getPort()
  {
    return this.port;
  }

  public boolean isConnected()
  {
    return this.connected;
  }

  /**
   * connected is cleared first, so send refuses new packets and the read loop stops calling the
   * decoder. Reader and writer are nulled, so a later startThreads builds new ones; the socket is
   * closed but its reference is kept.
   */
  protected void closeStreams()
  {
    this.connected = false;
    if (this.reader != null)
    {
      this.reader.stop();
      this.reader = null;
    }
    if (this.writer != null)
    {
      this.writer.stop();
      this.writer = null;
    }
    if (this.input != null)
    {
      try
      {
        this.input.close();
      }
      catch (Throwable t)
      {
      }
      finally
      {
        this.input = null;
      }
    }
    if (this.output != null)
    {
      try
      {
        this.output.close();
      }
      catch (Throwable t)
      {
      }
      finally
      {
        this.output = null;
      }
    }

    if (this.socket != null)
    {
      try
      {
        this.socket.close();
      }
      catch (Throwable t)
      {
      }
      finally
      {
      }
    }
  }

  /**
   * Does nothing unless both reader and writer exist, so a second reset, or one after onError, has
   * no effect.
   */
  synchronized public void reset()
  {
    if ((this.reader == null) || (this.writer == null))
      return;
    closeStreams();
  }

  public ServerAddress getOptions()
  {
    return this.options;
  }

  /**
   * Exceptions pass through unchanged; any other Throwable, such as an Error, is wrapped in an
   * Exception.
   */
  public void open() throws Exception
  {
	try
	{
      connect(this.options);
	}
    catch (Exception e)
    {
	  throw e;
	}
	catch(Throwable t)
	{
	  throw new Exception(t);
	}
  }

  public boolean isHeaderInBody()
  {
    return this.headerInBody;
  }
}
