package com.tencent.mtt.external.archiver;

/**
 * The archive plugin's entry: opens archive files; native libraries and temporary unpacked files
 * live under the given folders.
 */
public interface IMttArchiverManager
{
  void setLibsPath(String path);

  void setTempPath(String path);

  IMttArchiver createArchive(String filePath);
}
