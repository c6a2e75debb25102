// Stand-in for the archive plug-in jar (ZIPReader.jar, loaded by name): hands the work on to java.util.zip.
package com.tencent.archiver.manager;

import com.tencent.mtt.external.archiver.IMttArchiver;
import com.tencent.mtt.external.archiver.IMttArchiverManager;

public class MttArchiveManager implements IMttArchiverManager
{
  private String tempPath;

  public MttArchiveManager()
  {
  }

  @Override
  public void setLibsPath(String path)
  {
    // java.util.zip needs no native libraries
  }

  @Override
  public void setTempPath(String path)
  {
    this.tempPath = path;
  }

  @Override
  public IMttArchiver createArchive(String filePath)
  {
    if (filePath == null)
      return null;
    int colon = filePath.indexOf(':'); // "pack.zip:inner" names a folder in the archive
    ZipArchive zip = new ZipArchive(colon > 0 ? filePath.substring(0, colon) : filePath, tempPath);
    return colon > 0 ? zip.entry(filePath.substring(colon + 1)) : zip;
  }
}
