package com.tencent.mtt.browser.file;

/**
 * The file-system side of FileQueryManager's requests. FileQueryManager keeps a size-count
 * callback per request id; nothing in the code counts sizes through it yet, so the callback
 * declares no method.
 */
public class FileSystemProxy
{
  public interface CountFileSizeCallback
  {
  }
}
