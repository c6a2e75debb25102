package com.tencent.mtt.external.archiver;

import java.util.List;

/**
 * An archive file, or one entry in it, as the archive plugin hands it out. openFile() gives 8
 * when the archive is open (an entry: when it was unpacked to getPath()), 14 when a password is
 * needed first; other codes are errors. getError(0) is the last error (0 none, 1 not readable,
 * 2 read or write failed, 7 password needed or wrong, 10 out of space); getError(1) is 1 while a
 * password is needed. extract returns 0 on success, else the error.
 */
public interface IMttArchiver
{
  int openFile();

  void closeFile();

  boolean isArchive();

  boolean isRoot();

  boolean isDirectory();

  boolean isEncrypted();

  void setPassword(String password);

  int getError(int kind);

  /** The archive's path, or the path an opened entry was unpacked to. */
  String getPath();

  /** The entry's path inside the archive ("a/b/c.txt"); the file name for the archive itself. */
  String getLongName();

  String getExtension();

  int getVersion();

  long getTimer();

  long size();

  /** The entries right under this one (the top level for the archive). */
  List<IMttArchiver> subDirContentList();

  /** Every entry below this one. */
  List<IMttArchiver> childrens();

  int extract(String targetDir) throws java.io.IOException;

  /** The path of the last file extract wrote. */
  String getLastFileName();
}
