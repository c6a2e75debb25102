// Stand-in for the archive plug-in jar's archive objects: a zip file and its entries, read with java.util.zip.
package com.tencent.archiver.manager;

import com.tencent.mtt.external.archiver.IMttArchiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipArchive implements IMttArchiver
{
  private final String archivePath;
  private final String tempPath;
  private final ZipArchive root;
  private final String entryName;
  private final boolean directory;
  private final long size;
  private final long time;
  private ZipFile zip;
  private List<ZipArchive> entries;
  private String unpackedPath;
  private String lastFileName;
  private int error;
  private boolean encrypted;

  ZipArchive(String archivePath, String tempPath)
  {
    this.archivePath = archivePath;
    this.tempPath = tempPath;
    this.root = this;
    this.entryName = null;
    this.directory = false;
    File f = new File(archivePath);
    this.size = f.length();
    this.time = f.lastModified();
  }

  private ZipArchive(ZipArchive root, String entryName, boolean directory, long size, long time)
  {
    this.archivePath = root.archivePath;
    this.tempPath = root.tempPath;
    this.root = root;
    this.entryName = entryName;
    this.directory = directory;
    this.size = size;
    this.time = time;
  }

  @Override
  public boolean isRoot()
  {
    return root == this;
  }

  /** A file whose first bytes are the zip local header signature. */
  @Override
  public boolean isArchive()
  {
    if (!isRoot())
      return entryName.toLowerCase().endsWith(".zip");
    byte[] head = new byte[4];
    try (InputStream in = new FileInputStream(archivePath))
    {
      return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
    }
    catch (IOException e)
    {
      return false;
    }
  }

  private synchronized boolean openZip()
  {
    if (zip != null)
      return true;
    try
    {
      zip = new ZipFile(archivePath);
      entries = new ArrayList<ZipArchive>();
      Enumeration<? extends ZipEntry> e = zip.entries();
      while (e.hasMoreElements())
      {
        ZipEntry z = e.nextElement();
        entries.add(new ZipArchive(this, trimSlash(z.getName()), z.isDirectory(), Math.max(0, z.getSize()), z.getTime()));
      }
      // a folder that has no entry of its own (as many tools write zips) stands for its entries' paths
      Set<String> names = new HashSet<String>();
      for (ZipArchive entry : entries)
        names.add(entry.entryName);
      for (int i = 0; i < entries.size(); i++)
      {
        String name = entries.get(i).entryName;
        String parent = name.substring(0, Math.max(0, name.lastIndexOf('/')));
        if (parent.length() > 0 && names.add(parent))
          entries.add(new ZipArchive(this, parent, true, 0, entries.get(i).time));
      }
      error = 0;
      return true;
    }
    catch (ZipException e)
    {
      // java.util.zip refuses archives with encrypted entries
      encrypted = String.valueOf(e.getMessage()).contains("encrypted");
      error = encrypted ? 7 : 1;
    }
    catch (IOException e)
    {
      error = 1;
    }
    return false;
  }

  private static String trimSlash(String name)
  {
    return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
  }

  @Override
  public int openFile()
  {
    if (!root.openZip())
    {
      error = root.error;
      return root.encrypted ? 14 : error;
    }
    if (isRoot())
      return 8;
    if (directory)
      return 8;
    File dir = new File(tempPath != null ? tempPath : System.getProperty("java.io.tmpdir"));
    int r = extract(dir.getAbsolutePath());
    if (r != 0)
      return r;
    unpackedPath = lastFileName;
    return 8;
  }

  @Override
  public synchronized void closeFile()
  {
    if (isRoot() && zip != null)
    {
      try
      {
        zip.close();
      }
      catch (IOException e)
      {
        // already closed
      }
      zip = null;
      entries = null;
    }
  }

  @Override
  public boolean isDirectory()
  {
    return directory;
  }

  @Override
  public boolean isEncrypted()
  {
    return root.encrypted;
  }

  @Override
  public void setPassword(String password)
  {
    // java.util.zip cannot decrypt; encrypted archives keep error 7
  }

  @Override
  public int getError(int kind)
  {
    if (kind == 1)
      return root.encrypted ? 1 : 0;
    return isRoot() ? error : (error != 0 ? error : root.error);
  }

  /** A folder's path is the archive's, a colon and the folder's name, as the browser opens a folder's page. */
  @Override
  public String getPath()
  {
    return unpackedPath != null ? unpackedPath : directory ? archivePath + ":" + entryName : archivePath;
  }

  /** The entry of that name, or null. */
  ZipArchive entry(String name)
  {
    if (openZip())
      for (ZipArchive e : entries)
        if (e.entryName.equals(name))
          return e;
    return null;
  }

  @Override
  public String getLongName()
  {
    return isRoot() ? new File(archivePath).getName() : entryName;
  }

  @Override
  public String getExtension()
  {
    String name = getLongName();
    int dot = name.lastIndexOf('.');
    return dot >= 0 ? name.substring(dot + 1) : "";
  }

  @Override
  public int getVersion()
  {
    return 0;
  }

  @Override
  public long getTimer()
  {
    return time;
  }

  @Override
  public long size()
  {
    return size;
  }

  @Override
  public List<IMttArchiver> subDirContentList()
  {
    List<IMttArchiver> result = new ArrayList<IMttArchiver>();
    if (!root.openZip() || (!isRoot() && !directory))
      return result;
    String prefix = isRoot() ? "" : entryName + "/";
    for (ZipArchive e : root.entries)
    {
      if (e.entryName.startsWith(prefix) && e.entryName.length() > prefix.length()
          && e.entryName.indexOf('/', prefix.length()) < 0)
        result.add(e);
    }
    return result;
  }

  @Override
  public List<IMttArchiver> childrens()
  {
    List<IMttArchiver> result = new ArrayList<IMttArchiver>();
    if (!root.openZip())
      return result;
    String prefix = isRoot() ? "" : entryName + "/";
    for (ZipArchive e : root.entries)
    {
      if (e.entryName.startsWith(prefix) && e.entryName.length() > prefix.length())
        result.add(e);
    }
    return result;
  }

  /** Writes this entry (the whole archive for the root) under targetDir, keeping the entry paths. */
  @Override
  public int extract(String targetDir)
  {
    if (!root.openZip())
      return error = root.error;
    List<ZipArchive> todo = new ArrayList<ZipArchive>();
    if (isRoot())
      todo.addAll(root.entries);
    else
      todo.add(this);
    for (ZipArchive e : todo)
    {
      File out = new File(targetDir, e.entryName);
      if (!out.toPath().normalize().startsWith(new File(targetDir).toPath().normalize()))
        return error = 2;
      if (e.directory)
      {
        out.mkdirs();
        continue;
      }
      out.getParentFile().mkdirs();
      try (InputStream in = root.zip.getInputStream(root.zip.getEntry(e.entryName));
          OutputStream os = new FileOutputStream(out))
      {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
          os.write(buf, 0, n);
      }
      catch (IOException ex)
      {
        error = String.valueOf(ex.getMessage()).contains("No space") ? 10 : 2;
        return error;
      }
      lastFileName = out.getAbsolutePath();
    }
    error = 0;
    return 0;
  }

  @Override
  public String getLastFileName()
  {
    return lastFileName;
  }
}
