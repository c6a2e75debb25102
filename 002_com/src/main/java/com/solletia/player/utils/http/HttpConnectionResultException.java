package com.solletia.player.utils.http;

import java.io.IOException;

/** A request the server answered with an error status. */
public class HttpConnectionResultException extends IOException
{
  private final int errorCode;

  public HttpConnectionResultException(int errorCode)
  {
    super("HTTP " + errorCode);
    this.errorCode = errorCode;
  }

  /** The HTTP status. */
  public int getErrorCode()
  {
    return errorCode;
  }
}
